/*
 * Lays out a horizontal strip of text tabs around a fixed centre point, draws them, and scrolls
 * them so that a chosen tab lands on that centre. Each added tab is first centred on the centre
 * point, then shifted right by the widths of the earlier tabs plus a 66-unit gap for each, so tabs
 * keep their list order left to right. Dragging moves every tab through offsetAll. On release,
 * adjustPosition or offsetIndexTo marks one tab as the only selected one and animates the strip
 * until that tab's centre meets the centre point, asking the owning view to redraw on each frame.
 * The selection listener fires only when the selected index differs from the last one reported.
 */
package com.bridatix.common.view.tabView;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShootTabManager {
    private float centerX;
    /**
     * Horizontal gap added after each existing tab when placing a new one, in the same units as
     * the rectangles.
     */
    private float space = 66;
    private float centerY;
    private ShootTabView view;
    private List<ShootTab> tabs = new ArrayList<>();

    public ShootTabManager(float centerX, float centerY, ShootTabView view) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.view = view;
    }

    /**
     * The caller's RectF is moved in place and kept, not copied; unlike the other overload, this
     * one never selects the first tab and leaves textBottom at zero.
     */
    public void addTab(RectF rectF, String content) {
        if (tabs.size() == 0) {
            //设置居中
            rectF.offsetTo(centerX - rectF.width() / 2, centerY - rectF.height() / 2);
        } else {
            rectF.offsetTo(centerX - rectF.width() / 2, centerY - rectF.height() / 2);
            // Declared int, so each compound += truncates the running float sum.
            int length = 0;
            //排在已有的所有Tab之后
            for (int i = 0; i < tabs.size(); i++) {
                length += tabs.get(i).tabRectF.width() + space;
            }
            // The shift is applied from the tab's own centred spot; with existing tabs 100 and 80
            // wide, the third tab lands 100+66+80+66 = 312 to the right of that spot.
            rectF.offset(length, 0);
        }
        ShootTab shootTab = new ShootTab();
        shootTab.tabRectF = rectF;
        shootTab.content = content;
        tabs.add(shootTab);
    }

    /**
     * Same placement as the RectF overload, but the first tab added is marked selected, so it
     * draws at full opacity before any scroll.
     */
    public void addTab(ShootTab shootTab) {
        if (tabs.size() == 0) {
            //设置居中
            shootTab.tabRectF.offsetTo(centerX - shootTab.tabRectF.width() / 2, centerY - shootTab.tabRectF.height() / 2);
            shootTab.select = true;
            tabs.add(shootTab);
        } else {
            shootTab.tabRectF.offsetTo(centerX - shootTab.tabRectF.width() / 2, centerY - shootTab.tabRectF.height() / 2);
            int length = 0;
            //排在已有的所有Tab之后
            for (int i = 0; i < tabs.size(); i++) {
                length += tabs.get(i).tabRectF.width() + space;
            }
            shootTab.tabRectF.offset(length, 0);
            tabs.add(shootTab);
        }
    }

    /**
     * Unselected tabs draw at alpha 150 and the paint goes back to 255 afterwards, so the shared
     * paint stays opaque for the next tab and for the caller. Text starts at the rectangle's left,
     * with its baseline textBottom above the rectangle's bottom.
     */
    public void showTabs(Canvas canvas, Paint paint) {
        for (int i = 0; i < tabs.size(); i++) {
            ShootTab temp = tabs.get(i);
            if(temp.select){
                canvas.drawText(temp.content, temp.tabRectF.left, temp.tabRectF.bottom - temp.textBottom, paint);
            }else{
                paint.setAlpha(150);
                canvas.drawText(temp.content, temp.tabRectF.left, temp.tabRectF.bottom - temp.textBottom, paint);
                paint.setAlpha(255);
            }
        }
    }

    /**
     * 平行移动所有object
     *
     * @param distanceX
     */
    public void offsetAll(float distanceX) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).tabRectF.offset(distanceX, 0);
        }
    }

    /**
     * 头位置坐标
     *
     * @param x
     */
    public void offsetHeadTo(float x) {
        // Requires at least one tab. Puts the first tab's left edge at x, then lays every later
        // tab end to end with a space-wide gap, all on the first tab's top.
        ShootTab head = tabs.get(0);
        head.tabRectF.offsetTo(x, head.tabRectF.top);
        float xTemp = x + head.tabRectF.width() + space;
        for (int i = 1; i < tabs.size(); i++) {
            tabs.get(i).tabRectF.offsetTo(xTemp, head.tabRectF.top);
            xTemp += space + tabs.get(i).tabRectF.width();
        }
    }

    /**
     * 尾位置坐标
     *
     * @param x
     */
    public void offsetEndTo(float x) {
        // Requires at least one tab. Puts the last tab's left edge at x, then walks backwards
        // placing earlier tabs at decreasing x on the last tab's top.
        ShootTab end = tabs.get(tabs.size() - 1);
        end.tabRectF.offsetTo(x, end.tabRectF.top);
        float xTemp = x - end.tabRectF.width() - space;
        for (int i = tabs.size() - 2; i >= 0; i--) {
            tabs.get(i).tabRectF.offsetTo(xTemp, end.tabRectF.top);
            xTemp -= space + tabs.get(i).tabRectF.width();
        }
    }

    /**
     * Index last reported to the listener; it starts at 0, so selecting tab 0 as the first
     * selection does not fire the listener.
     */
    int lastIndex = 0;
    /**
     * Distance still to travel in the running centring animation; the animator callback reads and
     * reduces it.
     */
    float distanceX;

    /**
     * object中指定一个object，使其居中
     *
     * @param index
     */
    public void offsetIndexTo(final int index) {
        final ShootTab indexTab = tabs.get(index);
        // Example: a centre of 540 and a tab centre of 700 give -160, which moves the whole strip
        // left.
        distanceX = centerX - indexTab.tabRectF.centerX();
        // Selection changes at once, before the animation runs, so the next frame already
        // highlights the target.
        cancelSelect();
        setSelect(index);
        if (distanceX == 0)
            return;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the animated fraction of whatever distance remains, then
                // subtracts that amount; at value 0.5 a remaining 100 moves 50, and the final
                // frame, at value 1, moves the whole remainder.
                float temp = distanceX * (float) animation.getAnimatedValue();
                distanceX -= temp;
                offsetAll(temp);
                view.invalidate();
            }
        });
        valueAnimator.start();
    }


    /**
     * Runs after a drag and requires at least one tab. If the first tab's centre is right of the
     * centre point, the first tab is centred. If the last tab's centre is left of it, the last tab
     * is centred. Otherwise the tab nearest the centre is centred.
     */
    public void adjustPosition(){
        if(tabs.get(0).tabRectF.centerX() > centerX){
            offsetIndexTo(0);//调整到第一项
        }else if(tabs.get(tabs.size() - 1).tabRectF.centerX() < centerX){
            offsetIndexTo(tabs.size() - 1);//调整到最后一项
        }else if(tabs.get(0).tabRectF.centerX() < centerX && tabs.get(tabs.size() - 1).tabRectF.centerX() > centerX){
            //找到离中心线最近的一项
            offsetIndexTo(findSelectTab());
        }else if(tabs.get(0).tabRectF.centerX() == centerX || tabs.get(tabs.size() - 1).tabRectF.centerX() == centerX){
            // Reached when an end tab's centre equals the centre point exactly; nothing moves and
            // the selection is unchanged.
            return;
        }
    }

    /**
     * Returns the first tab in list order whose rectangle contains the point, or -1 if none does.
     */
    public int findClickTab(float x, float y) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tabRectF.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public int findSelectTab() {
        float lastMin = Float.MAX_VALUE;
        int lastIndex = -1;
        for (int i = 0; i < tabs.size(); i++) {
            RectF temp = tabs.get(i).tabRectF;
            // The strict < keeps the earlier tab on a tie; the method returns -1 only when there
            // are no tabs.
            if (Math.abs(temp.centerX() - centerX) < lastMin) {
                lastMin = Math.abs(temp.centerX() - centerX);
                lastIndex = i;
            }
        }
        return lastIndex;
    }

    public void cancelSelect() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).select = false;
        }
    }

    /**
     * Only sets this tab's flag; callers run cancelSelect first so that just one tab stays
     * selected.
     */
    public void setSelect(int index) {
        tabs.get(index).select = true;
        //选择项改变时触发
        if(index != lastIndex){
            if(null != onSelectChangeListener) onSelectChangeListener.onSelectChange(index);
            lastIndex = index;
        }
    }

    private OnSelectChangeListener onSelectChangeListener;
    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener){
        this.onSelectChangeListener = onSelectChangeListener;
    }
    public interface OnSelectChangeListener{
        void onSelectChange(int select);
    }
}
