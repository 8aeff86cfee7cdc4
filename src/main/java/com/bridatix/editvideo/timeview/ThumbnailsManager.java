/*
 * Keeps an ordered list of ThumbnailStrip objects for a video timeline and lays them out left to
 * right. The first strip starts at half the screen width, and each following strip starts where
 * the previous one ends plus spaceX pixels. Selecting a strip, clipping its left or right edge,
 * adding transitions between neighbouring strips and placing key frames all edit strips in place
 * and move the others through changeStartX. Width and offset changes are reported through
 * OnLimitChangeListener and OnResetDistanceListener, and after each change the ThumbnailsView
 * given to the constructor is asked to requestLayout or invalidate. A clip drag keeps per-drag
 * totals in fields, so it needs a checked strip, then a handle hit, then clip steps, then a stop
 * call.
 */
package com.bridatix.editvideo.timeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.bridatix.common.R;
import com.bridatix.common.bean.Constant;
import com.bridatix.common.util.MeasureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbnailsManager {

    private Context context;

    /**
     * View that is asked to requestLayout after strips are added, replaced or removed, and to
     * invalidate after changes that only affect drawing, such as checks, key frames and
     * transitions.
     */
    private ThumbnailsView thumbnailsView;

    /**
     * Left edge in pixels for strip 0, set once in the constructor. reset() places strip 0 here,
     * and new strips are offset by it before they are laid out.
     */
    public int startX = 0;

    /**
     * 所有cutOffBitmapWidth 的宽度
     */
    private int totalWidth = 0;
    /**
     * 控件高度
     */
    private int totalHeight = 0;

    /**
     * 图片之间的间隔
     */
    private int spaceX = 10;

    /**
     * 多条被切的视频 List
     */
    private List<ThumbnailStrip> thumbnailStrips = new ArrayList<>();

    /**
     * 是否有视频被选中
     */
    private boolean hasOneCheck = false;

    /**
     * 被选中的视频
     */
    private int checkedIndex = -1;

    /**
     * 每一个Bitmap 的width
     */
    private int perBitmapSize = 0;


    /**
     * Height and perBitmapSize both start at Constant.PERBITMAP_SIZE. perBitmapSize is also the
     * scale that turns transition durations into pixels; only addThumbnailStrips2 and
     * deleteAllBitmapList change it later.
     */
    public ThumbnailsManager(Context context, ThumbnailsView thumbnailsView) {
        this.context = context;

        // For example, on a 1080-pixel-wide screen startX is 540.
        startX = MeasureUtil.getScreenWidth(context) / 2;
        this.thumbnailsView = thumbnailsView;
        totalHeight = Constant.PERBITMAP_SIZE;
        perBitmapSize = Constant.PERBITMAP_SIZE;
    }

    public void setSpaceX(int spaceX) {
        // Only layout and width sums done after this call use the new spacing; totalWidth already
        // counted with the old spacing is not recomputed.
        this.spaceX = spaceX;
    }

    /**
     * 通过 ThumbnailStrip list 的方式 添加thumbnailStrip 过程中不可以被选中
     *
     * @param bitmapLists
     */
    public void setThumbnailStrips(List<ThumbnailStrip> bitmapLists) {
        // Replaces the whole list and clears any selection, because the old checkedIndex would
        // point into the previous list. Unlike addThumbnailStrips, the total sums only
        // getAllBitmapWidth of each strip, with no spaceX per strip. The listener is told with
        // isFirst true. reset() must run before resetThumbnailStrip, because the latter reads the
        // positions that reset assigns.
        if (thumbnailStrips != null) {
            thumbnailStrips.clear();
        }
        hasOneCheck = false;
        checkedIndex = -1;
        // thumbnailStrips is never null here; the null check above is only defensive. totalWidth
        // is reset first, so it holds only the new total.
        this.totalWidth = 0;
        thumbnailStrips.addAll(bitmapLists);
        for (int i = 0; i < thumbnailStrips.size(); i++) {
            thumbnailStrips.get(i).setChecked(false);
            this.totalWidth += thumbnailStrips.get(i).getAllBitmapWidth();
        }

        if (onLimitChangeListener != null) {
            onLimitChangeListener.onTotalWidthChange(totalWidth, true);
        }
        reset();
        resetThumbnailStrip();
    }

    /**
     * True exactly while checkedIndex is not -1; every method here that changes one of the two
     * also changes the other.
     */
    public boolean isHasOneCheck() {
        return hasOneCheck;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * @return 获得每一个图片的宽度
     */
    public int getPerBitmapSize() {
        return perBitmapSize;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setCheckEnable(boolean b) {
        // Only forwards the flag to the view; this class keeps no copy of it.
        thumbnailsView.setCheckEnable(b);
    }

    /**
     * 通过index 获得 滑动到成为首图的距离
     *
     * @param index
     * @return
     */
    public float getScrollDistanceByIndex(int index) {
        // The destination rect's left edge serves as the scroll distance that brings this strip to
        // the front. -1 marks an out-of-range index, so callers must check for it before
        // scrolling.
        if (thumbnailStrips != null && index >= 0 && index < thumbnailStrips.size()) {
            return thumbnailStrips.get(index).getThumbnailDstRectF().left;
        }
        return -1;


    }

    public void setTotalWidth(int totalWidth) {
        // Overwrites the running total with no listener call. The add, delete and replace methods
        // keep adjusting from whatever value is set here.
        this.totalWidth = totalWidth;
    }

    public List<ThumbnailStrip> getThumbnailStrips() {
        // Returns the field itself, so changes made through it skip the width and selection
        // bookkeeping in this class.
        return thumbnailStrips;
    }

    /**
     * @return 所有视频裁剪后的总宽度（含间隔）
     */
    public float getCutTotalWidth() {
        // Sums the current destination widths, which shrink as strips are clipped, and adds one
        // spaceX per strip. For example, two strips clipped to 300 and 200 pixels with spaceX 10
        // give 300 + 200 + 2 * 10 = 520. An empty list yields -1.
        if (thumbnailStrips == null || thumbnailStrips.size() == 0) {
            return -1;
        }
        float w = 0;
        for (int i = 0; i < thumbnailStrips.size(); i++) {
            w += thumbnailStrips.get(i).getThumbnailDstRectF().width();
        }

        return w + thumbnailStrips.size() * spaceX;
    }

    /**
     * @param index 获得该下标下的ThumbnailStrip
     * @return ThumbnailStrip
     */
    public ThumbnailStrip getThumbnailStripByIndex(int index) {
        // Returns null for -1 or for an index at or past the end, so checkedIndex can be passed
        // directly.
        if (index != -1 && thumbnailStrips.size() > index) {
            return thumbnailStrips.get(index);
        } else {
            return null;
        }
    }

    /**
     * 删除所有bitmapList
     */
    public void deleteAllBitmapList() {
        // Clears the strips and the selection and restores perBitmapSize to the default. No
        // listener call and no requestLayout happen, so the caller must refresh the view and any
        // width it holds.
        if (thumbnailStrips.size() != 0) {
            thumbnailStrips.clear();
        }
        totalWidth = 0;
        perBitmapSize = Constant.PERBITMAP_SIZE;
        hasOneCheck = false;
        checkedIndex = -1;

    }

    /**
     * 通过 限制宽度 的方式 添加T humbnailStrip
     *
     * @param totalW   当前视频宽度
     * @param position 在 第几个
     */
    public void addThumbnailStrips(float totalW, int position) {
        // Builds a strip of width totalW and inserts it at position, which moves later strips up
        // one index. Its loaded flag is cleared, so loadOverThumbnailsBitmap keeps returning false
        // until this strip is reported too. A totalW of 0 or less adds nothing. position must lie
        // in 0..size, or List.add throws.
        if (totalW > 0) {
            ThumbnailStrip thumbnailStrip = new ThumbnailStrip(totalW, totalHeight, MeasureUtil.getScreenWidth(context));
            thumbnailStrip.offsetThumbnailRectF(startX, 0);
            thumbnailStrips.add(position, thumbnailStrip);
            if (thumbnailStrips.get(position).isLoadThumbnailOver()) {
                thumbnailStrips.get(position).setLoadThumbnailOver(false);
            }
            // Each added strip contributes its width plus one spaceX, the same amount
            // deleteThumbnailStrip subtracts. isFirst is false here even when position is 0.
            this.totalWidth += totalW + spaceX;
            if (onLimitChangeListener != null) {
                onLimitChangeListener.onTotalWidthChange(totalWidth, false);
            }
            thumbnailsView.requestLayout();
            adjustThumbnailsStripsLocation();

        }

    }

    /**
     * 添加图片到 thumbnailStrips中
     *
     * @param bitmap
     * @param position
     */
    public void addBitmapToThumbnailStrip(Bitmap bitmap, int position) {
        // Null bitmaps and out-of-range positions are ignored without notice; each accepted bitmap
        // triggers a redraw.
        if (bitmap != null && position >= 0 && position < thumbnailStrips.size()) {
            thumbnailStrips.get(position).addBitmapToThumbnailStrip(bitmap);
            thumbnailsView.invalidate();
        }

    }

    /**
     * 每一个ThumbnailStrip 都装载完毕
     */
    public boolean loadOverThumbnailsBitmap(int position) {
        // Marks the strip at position as loaded, then returns true only if every strip in the list
        // is marked loaded. For example, with three strips where 0 and 2 were already marked,
        // reporting 1 returns true; if 2 were still unmarked, it returns false. An out-of-range
        // position marks nothing and returns false.
        boolean thumbnailLoadOver = false;
        if (position >= 0 && position < thumbnailStrips.size()) {
            if (!thumbnailStrips.get(position).isLoadThumbnailOver()) {
                thumbnailStrips.get(position).setLoadThumbnailOver(true);
            }
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (!thumbnailStrips.get(i).isLoadThumbnailOver()) {
                    return thumbnailLoadOver;
                }

            }

            return true;
        }

        return thumbnailLoadOver;
    }

    /**
     * 调整缓存图片的位置
     */
    public void adjustThumbnailsStripsLocation() {

        // reset must come first. It places each strip from startX, and resetThumbnailStrip then
        // reads those positions to compute distances and changeStartX offsets.
        reset();
        resetThumbnailStrip();

    }

    /**
     * 替换某条视频
     *
     * @param position
     */
    public void replaceThumbnailStrip(int position, float w, float h) {
        // The total changes by the new width w minus the old strip's width, truncated to int. For
        // example, replacing a 300-pixel strip with a 250.7-pixel one lowers totalWidth by 49.
        // Transition links are cut before the old strip is overwritten, because
        // thumbnailsChangeCancelTransition reads the flags of the strip still at position.
        if (thumbnailStrips == null || position < 0 || position >= thumbnailStrips.size()) {
            return;
        }
        int diff = (int) (w - thumbnailStrips.get(position).getWidthSize());
        this.totalWidth += diff;
        // isFirst is true only when strip 0 is the one replaced.
        if (position == 0) {
            onLimitChangeListener.onTotalWidthChange(totalWidth, true);
        } else {
            onLimitChangeListener.onTotalWidthChange(totalWidth, false);
        }
        thumbnailsChangeCancelTransition(position);
        ThumbnailStrip thumbnailStrip = new ThumbnailStrip(w, h, MeasureUtil.getScreenWidth(context));
        thumbnailStrip.offsetThumbnailRectF(startX, 0);

        thumbnailStrips.set(position, thumbnailStrip);
        thumbnailsView.requestLayout();
        reset();
        resetThumbnailStrip();

    }

    /**
     * 通过bitmap list 的方式 添加thumbnailStrip 过程中不可以被选中
     *
     * @param bitmapLists
     */
    @Deprecated
    public void addThumbnailStrips2(List<List<Bitmap>> bitmapLists) {
        // Appends one strip per inner bitmap list without clearing the existing strips.
        // perBitmapSize is taken from the first bitmap of the first list, so that inner list must
        // not be empty, and the new value rescales later duration-to-pixel conversions. Each strip
        // adds its width plus spaceX to totalWidth.
        if (bitmapLists == null || bitmapLists.size() == 0) {
            return;
        }

        hasOneCheck = false;
        checkedIndex = -1;
        perBitmapSize = bitmapLists.get(0).get(0).getWidth();

        for (int i = 0; i < bitmapLists.size(); i++) {
            ThumbnailStrip thumbnailStrip = new ThumbnailStrip(bitmapLists.get(i), totalHeight);
            if (thumbnailStrips != null) {
                this.totalWidth += thumbnailStrip.getWidthSize() + spaceX;
                thumbnailStrip.offsetThumbnailRectF(startX, 0);
                thumbnailStrips.add(thumbnailStrip);
            }

        }

        if (onLimitChangeListener != null) {
            onLimitChangeListener.onTotalWidthChange(totalWidth, false);
        }

        reset();
        resetThumbnailStrip();
        thumbnailsView.requestLayout();
    }

    /**
     * 删除某条视频
     *
     * @param position
     */
    public void deleteThumbnailStrip(int position) {
        // Selection is cleared because the indexes after position shift down by one on removal.
        // Transition links must be cut before remove, while position still names the strip being
        // deleted and position ± 1 name its neighbours.
        if (thumbnailStrips == null || position < 0 || position >= thumbnailStrips.size()) {
            return;
        }
        checkedIndex = -1;
        hasOneCheck = false;
        this.totalWidth -= thumbnailStrips.get(position).getWidthSize() + spaceX;
        if (onLimitChangeListener != null) {
            if (position == 0) {
                onLimitChangeListener.onTotalWidthChange(totalWidth, true);
            } else {
                onLimitChangeListener.onTotalWidthChange(totalWidth, false);
            }

        }

        thumbnailsChangeCancelTransition(position);
        thumbnailStrips.remove(position);
        thumbnailsView.requestLayout();
        reset();
        resetThumbnailStrip();

    }


    /**
     * 逆转 视频
     *
     * @param index
     */
    public void reverseThumbnails(int index) {
        // Reverses the list returned by getThumbnail and redraws; no position, width or totalWidth
        // is recomputed.
        if (index > -1 && index < thumbnailStrips.size()) {
            Collections.reverse(thumbnailStrips.get(index).getThumbnail());
            thumbnailsView.invalidate();
        }

    }

    /**
     * 重新布局
     */
    private void reset() {
        // The local startX shadows the field and starts at 0. After strip 0 is moved to the field
        // startX, the local value becomes that strip's source right edge plus spaceX, and each
        // later strip is placed there before the value grows by its source width plus spaceX. For
        // example, if strip 0's source rect ends at 840 after the move and spaceX is 10, strip 1
        // starts at 850, and if strip 1 is 200 wide, strip 2 starts at 1060.
        if (thumbnailStrips != null) {
            int startX = 0;
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (i == 0) {
                    thumbnailStrips.get(i).offsetToThumbnailRectF(this.startX);
                    startX = (int) (startX + thumbnailStrips.get(i).getThumbnailSrcRectF().right + spaceX);
                } else {
                    thumbnailStrips.get(i).offsetToThumbnailRectF(startX);
                    startX = (int) (startX + thumbnailStrips.get(i).getThumbnailSrcRectF().width() + spaceX);
                }

            }
        }
    }

    /**
     * 当有视频被切割后 重新计算其他视频 开始位置
     */
    public void resetThumbnailStrip() {
        // With one strip, reports its left distance and a right distance equal to left distance
        // plus clipped width plus spaceX. With several, endDistance starts from every source width
        // plus spaceX. Only strips that are clipped or take part in a transition add their left
        // and right distances and move neighbours through changeStartX. Strip 0 moves only the
        // strips after it, the last strip moves only those before it, and a middle strip moves
        // both sides. An empty list reports 0 and 0.
        if (thumbnailStrips != null) {
            if (thumbnailStrips.size() == 1) {
                float leftDistance = thumbnailStrips.get(0).getLeftDistance();
                float rightDistance = thumbnailStrips.get(0).getThumbnailDstRectF().width() + spaceX + leftDistance;
                if (onResetDistanceListener != null) {
                    onResetDistanceListener.onRest(leftDistance, rightDistance);
                }
            } else {
                float startDistance = 0;
                float endDistance = 0;
                for (int i = 0; i < thumbnailStrips.size(); i++) {
                    endDistance += thumbnailStrips.get(i).getThumbnailSrcRectF().width() + spaceX;
                    // Strips without any of these three flags add only their source width and
                    // spacing.
                    if (thumbnailStrips.get(i).isHasCutOff() || thumbnailStrips.get(i).isTransitionNext() || thumbnailStrips.get(i).isHasTransition()) {
                        if (i == 0) {
                            startDistance += thumbnailStrips.get(i).getLeftDistance();
                            endDistance += thumbnailStrips.get(i).getRightDistance();
                            if (thumbnailStrips.get(i).isHasTransition()) {
                                // Taking the transition distance back off mirrors the
                                // -transitionDistance move that setTransitionStatus applies to the
                                // strips after this one.
                                endDistance -= thumbnailStrips.get(i).getTransitionDistance();
                            }
                            for (int j = i + 1; j < thumbnailStrips.size(); j++) {
                                thumbnailStrips.get(j).changeStartX(thumbnailStrips.get(i).getRightDistance() - thumbnailStrips.get(i).getTransitionDistance());
                            }
                        } else if (i == thumbnailStrips.size() - 1) {
                            startDistance += thumbnailStrips.get(i).getLeftDistance();
                            endDistance += thumbnailStrips.get(i).getRightDistance();
                            for (int j = 0; j < thumbnailStrips.size() - 1; j++) {
                                thumbnailStrips.get(j).changeStartX(thumbnailStrips.get(i).getLeftDistance());
                            }
                        } else if (i > 0 && i < thumbnailStrips.size()) {
                            startDistance += thumbnailStrips.get(i).getLeftDistance();
                            endDistance += thumbnailStrips.get(i).getRightDistance();
                            if (thumbnailStrips.get(i).isHasTransition()) {
                                endDistance -= thumbnailStrips.get(i).getTransitionDistance();
                            }
                            for (int j = i; j > 0; j--) {
                                thumbnailStrips.get(j - 1).changeStartX(thumbnailStrips.get(i).getLeftDistance());
                            }
                            for (int j = i; j < thumbnailStrips.size() - 1; j++) {
                                thumbnailStrips.get(j + 1).changeStartX(thumbnailStrips.get(i).getRightDistance() - thumbnailStrips.get(i).getTransitionDistance());
                            }
                        }
                    }
                }
                if (onResetDistanceListener != null) {
                    onResetDistanceListener.onRest(startDistance, endDistance);
                }
            }
        }
    }

    /**
     * 添加关键帧
     *
     * @param index
     * @param keyFrameDistance
     */
    public void addKeyFrame(int index, int keyFrameDistance) {
        // The half-screen offset added here matches startX, the left edge of strip 0. For example,
        // on a 1080-pixel screen a distance of 100 becomes 640.
        if (index == -1 || index >= thumbnailStrips.size()) {
            return;
        }
        thumbnailStrips.get(index).addKeyFrame(keyFrameDistance + MeasureUtil.getScreenWidth(context) / 2);
        thumbnailsView.invalidate();
    }

    /**
     * 设置 某个剪切区间的尾帧状态
     *
     * @param position 区间下标
     * @param distance 距离尾帧的像素
     */
    public void setInKeyFrameStatus(int position, int distance) {
        if (position == -1 || position >= thumbnailStrips.size()) {
            return;
        }
        // Passes the distance on unchanged, without the half-screen offset that addKeyFrame adds.
        thumbnailStrips.get(position).showKeyFrameInStatus(distance);
        thumbnailsView.invalidate();
    }

    /**
     * 删除关键帧
     *
     * @param position
     */
    public void deleteKeyFrame(int position) {
        if (position == -1 || position >= thumbnailStrips.size()) {
            return;
        }
        // The strip decides which key frame goes; this method only picks the strip and redraws.
        thumbnailStrips.get(position).deleteKeyFrame();
        thumbnailsView.invalidate();
    }

    public void deleteVideoAllKeyFrame(int position) {
        if (position == -1 || position >= thumbnailStrips.size()) {
            return;
        }
        thumbnailStrips.get(position).deleteAllKeyFrame();
        thumbnailsView.invalidate();
    }

    /**
     * 删除所有的关键帧
     */
    public void deleteAllKeyFrame() {
        // Clears every strip first and then redraws once, instead of once per strip.
        for (int i = 0; i < thumbnailStrips.size(); i++) {
            thumbnailStrips.get(i).deleteAllKeyFrame();
        }
        thumbnailsView.invalidate();

    }

    /**
     * Key frame icons, decoded from resources on the first drawKeyFrame call and kept for the life
     * of this object.
     */
    Bitmap keyFrameOut;
    Bitmap keyFrameIn;

    /**
     * 绘制所有的关键帧
     *
     * @param canvas
     * @param mPaint
     */
    public void drawKeyFrame(Canvas canvas, Paint mPaint) {
        // Both icons are decoded again if either is null, so a decode that returned null is
        // retried on the next draw.
        if (keyFrameIn == null || keyFrameOut == null) {
            keyFrameOut = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_out_key_frame);
            keyFrameIn = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_in_key_frame);
        }

        // save and restore keep canvas state changed by the strips from carrying into later
        // drawing.
        canvas.save();
        if (thumbnailStrips.size() != 0) {
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                thumbnailStrips.get(i).drawKeyFramesIcon(canvas, mPaint, keyFrameIn, keyFrameOut);
            }
        }
        canvas.restore();
    }

    /**
     * 根据position 删除某条视频的所有关键帧
     *
     * @param position
     */
    public void deleteKeyFrameByIndex(int position) {
        if (position == -1 || position >= thumbnailStrips.size()) {
            return;
        }
        thumbnailStrips.get(position).deleteAllKeyFrame();
    }

    /**
     * 绘制ThumbnailStrip
     *
     * @param canvas
     * @param mPaint
     */
    public void drawThumbnailStrip(Canvas canvas, Paint mPaint) {
        // Draws only unchecked strips. The checked strip is left to drawThumbnailChecked, so a
        // caller can paint it together with its check status after the others.
        if (thumbnailStrips.size() != 0) {
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (!thumbnailStrips.get(i).isChecked()) {
                    thumbnailStrips.get(i).drawThumbnailStrip(canvas, mPaint);
                }
            }
        }
    }

    /**
     * 绘制被选中视频
     *
     * @param canvas
     * @param mPaint
     */
    public void drawThumbnailChecked(Canvas canvas, Paint mPaint) {
        if (thumbnailStrips.size() != 0) {
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (thumbnailStrips.get(i).isChecked()) {
                    thumbnailStrips.get(i).drawThumbnailStrip(canvas, mPaint);
                    thumbnailStrips.get(i).drawCheckStatus(canvas, mPaint);
                }
            }
        }
    }

    /**
     * Transition icons, decoded lazily by drawTransitionIcon in the same way as the key frame
     * icons.
     */
    Bitmap hasTransitionIcon;
    Bitmap noTransitionIcon;

    /**
     * 绘制转场Icon
     *
     * @param canvas
     * @param mPaint
     */
    public void drawTransitionIcon(Canvas canvas, Paint mPaint) {
        // Each gap between strip i and strip i + 1 gets one icon, drawn on strip i, so the last
        // strip never gets one. The filled icon marks a gap that has a transition, and the add
        // icon marks one that has none. When either side of the gap is checked, no icon is drawn
        // and strip i's transition rect is emptied.
        if (thumbnailStrips.size() != 0) {
            if (noTransitionIcon == null || hasTransitionIcon == null) {
                noTransitionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add_transition);
                hasTransitionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_transition);
            }
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (i >= 0 && i < thumbnailStrips.size() - 1) {
                    if (!thumbnailStrips.get(i).isChecked() && !thumbnailStrips.get(i + 1).isChecked()) {
                        if (thumbnailStrips.get(i).isHasTransition()) {
                            thumbnailStrips.get(i).drawTransitionIcon(canvas, mPaint, hasTransitionIcon);
                        } else {
                            thumbnailStrips.get(i).drawTransitionIcon(canvas, mPaint, noTransitionIcon);
                        }
                    } else {
                        thumbnailStrips.get(i).setTransitionRectFEmpty();
                    }
                }
            }
        }
    }

    /**
     * 设置两段视频之间的转场状态
     *
     * @param position      当前position position 需要对前后视频同时修改
     * @param duration      TimeStamp
     */
    public void setTransitionStatus(int position, long duration) {
        // position needs a following strip, so the last strip and negative indexes are rejected.
        // Duration converts to pixels at one perBitmapSize per 1,000,000 units. For example, with
        // perBitmapSize 100, duration 500000 gives 50 pixels.
        if (position < 0 || position >= thumbnailStrips.size() - 1) {
            return;
        }
        ThumbnailStrip currentThumbnailStrip = thumbnailStrips.get(position);
        ThumbnailStrip nextThumbnailStrip = thumbnailStrips.get(position + 1);
        float transitionDistance = (duration * 1.0f / 1000 / 1000 * perBitmapSize);

        // diff is the old distance minus the new one. If the strip already has a transition, later
        // strips move by diff; for example, changing 50 to 80 passes -30. A new transition moves
        // them by the full -transitionDistance instead. The same value goes to onRightChangeEnd.
        float diff = currentThumbnailStrip.getTransitionDistance() - transitionDistance;
        if (currentThumbnailStrip.isHasTransition()) {

            for (int i = position + 1; i < thumbnailStrips.size(); i++) {
                thumbnailStrips.get(i).changeStartX(diff);
            }
            currentThumbnailStrip.setTransitionDistance(transitionDistance);
            nextThumbnailStrip.setTransitionNextDistance(transitionDistance);

            if (onLimitChangeListener != null) {
                onLimitChangeListener.onRightChangeEnd(position, diff, false);
            }
            thumbnailsView.invalidate();

        } else {
            // Both sides are linked. The current strip holds the transition, its distance and its
            // duration, and the next strip is flagged as the receiving side with the same
            // distance.
            currentThumbnailStrip.setHasTransition(true);
            currentThumbnailStrip.setTransitionDistance(transitionDistance);
            currentThumbnailStrip.setTransitionDuration(duration);
            nextThumbnailStrip.setTransitionNext(true);
            nextThumbnailStrip.setTransitionNextDistance(transitionDistance);

            for (int i = position + 1; i < thumbnailStrips.size(); i++) {
                thumbnailStrips.get(i).changeStartX(-transitionDistance);
            }

            if (onLimitChangeListener != null) {
                onLimitChangeListener.onRightChangeEnd(position, -transitionDistance, false);
            }
            thumbnailsView.invalidate();
        }

    }


    /**
     * 移除该位置视频的转场状态
     *
     * @param position
     */
    public void removeTransitionStatus(int position) {
        // Undoes setTransitionStatus. It clears the transition on position and the receiving flag
        // on the next strip, then moves later strips back by the stored, positive distance and
        // reports that distance. position must be below the strip count.
        if (position < 0) {
            return;
        }
        float distance = thumbnailStrips.get(position).getTransitionDistance();
        thumbnailStrips.get(position).setTransitionDistance(0);
        thumbnailStrips.get(position).setTransitionDuration(0);
        thumbnailStrips.get(position).setHasTransition(false);

        if ((position + 1) < thumbnailStrips.size()) {
            thumbnailStrips.get(position + 1).setTransitionNextDistance(0);
            thumbnailStrips.get(position + 1).setTransitionNext(false);
        }

        for (int i = position + 1; i < thumbnailStrips.size(); i++) {
            thumbnailStrips.get(i).changeStartX(distance);
        }


        if (onLimitChangeListener != null) {
            onLimitChangeListener.onRightChangeEnd(position, distance, false);
        }
        thumbnailsView.invalidate();

    }

    /**
     * 移除视频时 需要判断当前视频是否拥有转场效果,如果有需要取消视频外的转场效果
     *
     * @param position 视频的位置
     */
    private void thumbnailsChangeCancelTransition(int position) {
        // Runs before a strip is removed or replaced. If the strip starts a transition, the next
        // strip's receiving flag, distance and duration are cleared; if it receives one, the
        // previous strip's transition is cleared. The strip's own flags are left alone because
        // both callers discard it next. A missing neighbour is only logged.
        if (thumbnailStrips.get(position).isHasTransition()) {
            if (position + 1 < thumbnailStrips.size()) {
                if (thumbnailStrips.get(position + 1).isTransitionNext()) {
                    thumbnailStrips.get(position + 1).setTransitionNext(false);
                    thumbnailStrips.get(position + 1).setTransitionNextDistance(0);
                    thumbnailStrips.get(position + 1).setTransitionDuration(0);
                }
            } else {
                Log.e("  deleteThumbnail ", " 移除转场状态失败 请检查索引值 : " + position);
            }
        }

        if (thumbnailStrips.get(position).isTransitionNext()) {
            if (position - 1 >= 0) {
                if (thumbnailStrips.get(position - 1).isHasTransition()) {
                    thumbnailStrips.get(position - 1).setHasTransition(false);
                    thumbnailStrips.get(position - 1).setTransitionDistance(0);
                    thumbnailStrips.get(position - 1).setTransitionDuration(0);
                }
            } else {
                Log.e("  deleteThumbnail ", " 移除转场状态失败 请检查索引值 : " + position);
            }
        }
    }


    /**
     * Told about durations that the private adjustTransitionDuration shortens while a strip is
     * being clipped.
     */
    private OnTransitionDurationChangeListener onTransitionDurationChangeListener;


    public void setOnTransitionDurationChangeListener(OnTransitionDurationChangeListener onTransitionDurationChangeListener) {
        this.onTransitionDurationChangeListener = onTransitionDurationChangeListener;
    }

    /**
     * 调整转场时间
     *
     * @param position
     * @param duration
     */
    public void adjustTransitionDuration(int position, long duration) {
        // If the strip holds a transition, its distance and duration change, the next strip's
        // receiving distance follows, and later strips move by old minus new distance. If the
        // strip only receives a transition, just its receiving distance changes, and later strips
        // move the same way. A strip with neither flag is left alone.
        if (position >= 0 && position < thumbnailStrips.size()) {
            ThumbnailStrip thisPosition = thumbnailStrips.get(position);
            // Same conversion as setTransitionStatus: duration / 1,000,000 * perBitmapSize pixels.
            float themDistance = (duration * 1.0f / 1000 / 1000 * perBitmapSize);
            if (thisPosition.isHasTransition()) {
                float diff = thisPosition.getTransitionDistance() - themDistance;
                thisPosition.setTransitionDistance(themDistance);
                thisPosition.setTransitionDuration(duration);

                if (position + 1 < thumbnailStrips.size()) {
                    if (thumbnailStrips.get(position + 1).isTransitionNext()) {
                        thumbnailStrips.get(position + 1).setTransitionNextDistance(themDistance);
                    }
                }


                for (int i = position + 1; i < thumbnailStrips.size(); i++) {
                    thumbnailStrips.get(i).changeStartX(diff);
                }

                if (onLimitChangeListener != null) {
                    onLimitChangeListener.onRightChangeEnd(position, diff, false);
                }
                thumbnailsView.invalidate();
            } else if (thisPosition.isTransitionNext()) {
                // The value stored here is the new distance, as in the isHasTransition branch
                // above, which stores themDistance.
                float diff = thisPosition.getTransitionNextDistance() - themDistance;
                thisPosition.setTransitionNextDistance(themDistance);
                for (int i = position + 1; i < thumbnailStrips.size(); i++) {
                    thumbnailStrips.get(i).changeStartX(diff);
                }

                if (onLimitChangeListener != null) {
                    onLimitChangeListener.onRightChangeEnd(position, diff, false);
                }
                thumbnailsView.invalidate();
            }
        }

    }

    /**
     * 当裁剪视频时 需要调整转场时间
     *
     * @param position
     */
    private void adjustTransitionDuration(int position) {

        // Runs after every clip step so that transitions fit a strip that has become short.
        // Nothing happens if the clipped width is at least six bitmap widths or at most the
        // 0.4-bitmap minimum. Otherwise, the allowed transition is half of the width beyond that
        // minimum. For example, with perBitmapSize 100 and a width of 300, that is (300 - 40) / 2
        // = 130 pixels.
        if (position < 0 || position >= thumbnailStrips.size() || (int) thumbnailStrips.get(position).getThumbnailDstRectF().width() >= perBitmapSize * 6) {
            return;
        }


        if (thumbnailStrips.get(position).getThumbnailDstRectF().width() <= perBitmapSize * 0.4F) {
            return;
        }

        if (position >= 0 && thumbnailStrips.get(position).isHasTransition()) {

            float distance = (thumbnailStrips.get(position).getThumbnailDstRectF().width() - perBitmapSize * 0.4F) / 2.0f;

            // Only a transition longer than the allowed distance is shortened, and only while an
            // OnTransitionDurationChangeListener is set. In the example, a 150-pixel transition
            // becomes 130 pixels, which is 1.3 bitmap widths or duration 1,300,000. The public
            // overload applies it, and the listener receives the same duration. If this strip also
            // receives a transition, the previous strip's transition gets the same duration.
            if (distance < thumbnailStrips.get(position).getTransitionDistance()) {
                float pers = distance / perBitmapSize;
                if (onTransitionDurationChangeListener != null) {
                    long duration = (long) (pers * 1000 * 1000);
                    adjustTransitionDuration(position, duration);
                    onTransitionDurationChangeListener.onTransitionChange(position, duration);

                    //如果自身存在转场 同时 position-- 存在转场
                    if (thumbnailStrips.get(position).isTransitionNext()) {
                        adjustTransitionDuration(position - 1, duration);
                        onTransitionDurationChangeListener.onTransitionChange(position - 1, duration);
                    }
                }
            }
        } else if (position > 0 && thumbnailStrips.get(position).isTransitionNext()) {
            // A strip that only receives a transition caps it in the same way, but the change is
            // applied to position - 1, which stores it.
            ThumbnailStrip strip = thumbnailStrips.get(position);
            float distance = (strip.getThumbnailDstRectF().width() - perBitmapSize * 0.4F) / 2.0f;
            if (distance < strip.getTransitionNextDistance()) {
                float pers = distance / perBitmapSize;
                if (onTransitionDurationChangeListener != null) {
                    long duration = (long) (pers * 1000 * 1000);
                    adjustTransitionDuration(position - 1, duration);
                    onTransitionDurationChangeListener.onTransitionChange(position - 1, duration);
                }
            }
        }

    }

    /**
     * @param x
     * @param y
     * @return 返回是否在区间内 if -1 : 否则 返回区间所在的位置
     */
    public int whetherInThumbnailStrip(float x, float y) {
        // Returns the first strip in list order whose area contains the point.
        if (thumbnailStrips.size() != 0) {
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (thumbnailStrips.get(i).inThumbnailStrip(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pixels clipped so far in the current drag. Each is zeroed when a handle hit starts a drag
     * and again when the matching stop method ends it.
     */
    private float onceDistanceLeft;
    private float onceDistanceRight;

    /**
     * @param x
     * @param y
     * @return 是否点击中剪切区域的左侧
     */
    public boolean whetherCheckedThumbnailLeftBtn(float x, float y) {
        // Only the checked strip's handles are tested, so a strip must be selected with
        // checkThumbnailsStrip before a clip drag can start. A hit starts a new drag by zeroing
        // the left counter.
        if (thumbnailStrips.size() != 0 && checkedIndex != -1) {
            boolean check = thumbnailStrips.get(checkedIndex).whetherThumbnailLeftBtn(x, y);
            if (check) {
                onceDistanceLeft = 0;
            }
            return check;
        }
        return false;
    }

    /**
     * @param x
     * @param y
     * @return 是否点击中剪切区域的右侧
     */
    public boolean whetherCheckedThumbnailRightBtn(float x, float y) {
        if (thumbnailStrips.size() != 0 && checkedIndex != -1) {
            // Same as the left handle test, zeroing the right counter on a hit.
            boolean check = thumbnailStrips.get(checkedIndex).whetherThumbnailRightBtn(x, y);
            if (check) {
                onceDistanceRight = 0;
            }
            return check;
        }

        return false;
    }

    /**
     * @param x
     * @param y
     * @return 是否点击转场菜单, if not : -1 的Icon 返回所在片段
     */
    public int whetherThumbnailTransition(float x, float y) {

        // Returns the index of the strip whose transition icon contains the point, which is the
        // strip before the gap, or -1.
        if (thumbnailStrips.size() != 0) {
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (thumbnailStrips.get(i).whetherThumbnailTransition(x, y)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 初始化视频裁剪区间
     */
    public void prepareClip() {
        // Does nothing while no strip is checked; otherwise tells the limit listener which strip
        // is about to be clipped.
        if (checkedIndex < 0) {
            return;
        }


        if (onLimitChangeListener != null) {
            onLimitChangeListener.onPrepare(checkedIndex);
        }


    }

    /**
     * 左侧剪切 剪切当前选中视频
     *
     * @param distance 剪切距离
     */
    public void clipLeft(float distance) {
        // With no strip checked, checkedIndex is -1 and the two-argument form returns at once.
        clipLeft(distance, checkedIndex);
    }

    /**
     * 右侧剪切 剪切当前选中视频
     *
     * @param distance 剪切距离
     */
    public void clipRight(float distance) {
        clipRight(distance, checkedIndex);
    }

    /**
     * 左侧裁剪
     *
     * @param distance 剪切距离
     * @param position
     */
    public void clipLeft(float distance, int position) {
        // A positive distance moves the left edge right and shortens the strip; a negative one
        // moves it left, back toward the source rect. The strip keeps at least 0.4 of a bitmap
        // width. For example, with perBitmapSize 100 and a destination rect from 200 to 300, a
        // request of 80 would leave 20 pixels, so it is cut to 300 - 40 - 200 = 60.
        if (distance == 0 || position == -1) {
            return;
        }
        ThumbnailStrip thumbnailStrip = thumbnailStrips.get(position);
        RectF rectF = thumbnailStrip.getThumbnailDstRectF();
        RectF tempRectF = thumbnailStrip.getThumbnailSrcRectF();
        float leftDistance = perBitmapSize * 0.4F;

        /*
           不需要继续剪切 （在原有基础上向左裁剪,否则不能完全占满ScreenWidth）
         */
        if (rectF.left == tempRectF.left && distance <= 0) {
            return;
        }

        /*
          不需要继续剪切 (在原有基础上向又裁剪,否则不能大于最小剪切区间)
         */
        if (rectF.left + leftDistance == rectF.right && distance >= 0) {
            return;
        }

        /*
           当前需要剪切的区域,不能大于原始区域
         */
        if (rectF.left + distance < tempRectF.left) {
            // For example, with source left 150 and destination left 200, a request of -80 becomes
            // -50.
            distance = tempRectF.left - rectF.left;
        }

        /*
           剩余的区域
         */
        if (rectF.width() - distance < leftDistance) {
            distance = rectF.right - leftDistance - rectF.left;
        }

        if (distance == 0) {
            return;
        }

        // The width is recorded only on the first step of a drag; later steps keep dividing by it.
        if (lastThumbnailsDstWidth == 0) {
            lastThumbnailsDstWidth = rectF.width();
        }
        thumbnailStrip.clipLeft(distance);

        // Strips before this one each get the same distance through changeStartX. Strip 0 has none
        // before it, so nothing else moves.
        if (position >= 1 && position <= thumbnailStrips.size() - 1) {
            for (int i = position; i > 0; i--) {
                thumbnailStrips.get(i - 1).changeStartX(distance);
            }
        }
        onceDistanceLeft += distance;
        if (onLimitChangeListener != null) {
            // per is the cumulative clip since the drag started, divided by
            // lastThumbnailsDstWidth. That field holds the strip width before the first clip of
            // the drag and is reset to 0 when the drag ends.
            onLimitChangeListener.onLeftChange(position, distance, 1.0f * onceDistanceLeft / lastThumbnailsDstWidth);
        }

        // The strip may now be narrow enough that its transitions must be shortened.
        adjustTransitionDuration(position);
    }

    /**
     * Shared by left and right drags: both clip methods fill it, and both stop methods clear it.
     */
    private float lastThumbnailsDstWidth;

    /**
     * Mirrors clipLeft on the right edge. A positive distance extends the strip toward its source
     * end, a negative one shortens it, and the same 0.4-bitmap minimum applies. For example, with
     * perBitmapSize 100 and a destination rect from 200 to 300, a request of -80 is limited to 200
     * + 40 - 300 = -60.
     */
    public void clipRight(float distance, int position) {
        if (distance == 0 || position == -1) {
            return;
        }
        ThumbnailStrip thumbnailStrip = thumbnailStrips.get(position);
        RectF rectF = thumbnailStrip.getThumbnailDstRectF();
        RectF tempRectF = thumbnailStrip.getThumbnailSrcRectF();

        float leftDistance = perBitmapSize * 0.4F;


        /*
         不需要继续剪切 （在原有基础上向左裁剪,否则不能完全占满ScreenWidth）
         */
        if (rectF.right == tempRectF.right && distance >= 0) {
            return;
        }


        /*
          不需要继续剪切 (在原有基础上向又裁剪,否则不能大于最小剪切区间)
         */
        if (rectF.right - leftDistance == rectF.left && distance <= 0) {
            return;
        }

        /*
            当前剪切视频的 尾部,不能大于原始视频的尾部
         */
        if (rectF.right + distance > tempRectF.right) {
            distance = tempRectF.right - rectF.right;
        }

        /*
         距离不能小于 4/10 左右
          */
        if (rectF.width() + distance < leftDistance) {
            distance = rectF.left + leftDistance - rectF.right;
        }


        if (distance == 0) {
            return;
        }

        if (lastThumbnailsDstWidth == 0) {
            lastThumbnailsDstWidth = rectF.width();
        }
        thumbnailStrip.clipRight(distance);

        // Only strips after this one move, each by the same distance; the last strip has none
        // after it.
        if (position >= 0 && position < thumbnailStrips.size() - 1) {

            for (int i = position; i < thumbnailStrips.size() - 1; i++) {

                thumbnailStrips.get(i + 1).changeStartX(distance);

            }
        }
        onceDistanceRight += distance;
        if (onLimitChangeListener != null) {
            onLimitChangeListener.onRightChange(position, distance, 1.0f * onceDistanceRight / lastThumbnailsDstWidth);
        }

        adjustTransitionDuration(position);
    }

    /**
     * 左侧拖动完毕
     */
    public void stopClipLeft(boolean b) {
        // Reports the total clipped during the drag, then clears both drag values and all key
        // frames of the checked strip. All of this happens only while an OnLimitChangeListener is
        // set. b is passed to the listener as isPrepareScrolling.
        if (onLimitChangeListener != null) {
            onLimitChangeListener.onLeftChangeEnd(getCheckedIndex(), onceDistanceLeft, b);
            onceDistanceLeft = 0;
            lastThumbnailsDstWidth = 0;
            //删除关键帧
            deleteVideoAllKeyFrame(checkedIndex);
        }

    }

    /**
     * 右侧拖动完毕
     */

    public void stopClipRight(boolean b) {
        // Same as stopClipLeft for the right handle, reporting through onRightChangeEnd, the
        // callback the transition methods also use.
        if (onLimitChangeListener != null) {
            onLimitChangeListener.onRightChangeEnd(getCheckedIndex(), onceDistanceRight, b);
            onceDistanceRight = 0;
            lastThumbnailsDstWidth = 0;
            //删除关键帧
            deleteVideoAllKeyFrame(checkedIndex);
        }

    }

    /**
     * 选中当前某段 视频
     *
     * @param index
     */
    public void checkThumbnailsStrip(int index) {
        // Keeps at most one strip checked. A different strip that was checked is unchecked first
        // and reported through onCancelChecked. Selecting the checked strip again unchecks it and
        // sets checkedIndex to -1; otherwise the given strip becomes checked, with onChecked
        // called before its flag is set.
        if (index == -1 || (index >= thumbnailStrips.size())) {
            return;
        }
        if (index != checkedIndex && checkedIndex != -1) {
            thumbnailStrips.get(checkedIndex).setChecked(false);
            if (onCheckedThumbnailStripListener != null) {
                onCheckedThumbnailStripListener.onCancelChecked(checkedIndex);
            }
        }
        if (thumbnailStrips.get(index).isChecked()) {
            if (onCheckedThumbnailStripListener != null) {
                onCheckedThumbnailStripListener.onCancelChecked(index);
            }
            thumbnailStrips.get(index).setChecked(false);
            checkedIndex = -1;
            hasOneCheck = false;
        } else {
            if (onCheckedThumbnailStripListener != null) {
                onCheckedThumbnailStripListener.onChecked(index);
            }
            thumbnailStrips.get(index).setChecked(true);
            checkedIndex = index;
            hasOneCheck = true;
        }


        thumbnailsView.invalidate();

    }

    /**
     * 取消当前的选中状态
     */
    public void cancelCheck() {
        // Clears every checked flag instead of only the one at checkedIndex, and reports each
        // cleared strip. An empty list returns without touching the fields.
        if (thumbnailStrips.size() != 0) {
            this.checkedIndex = -1;
            for (int i = 0; i < thumbnailStrips.size(); i++) {
                if (thumbnailStrips.get(i).isChecked() && thumbnailStrips.get(i).isChecked()) {
                    thumbnailStrips.get(i).setChecked(false);
                    if (onCheckedThumbnailStripListener != null) {
                        onCheckedThumbnailStripListener.onCancelChecked(i);
                    }
                }
            }
            hasOneCheck = false;
            thumbnailsView.invalidate();
        }

    }

    /**
     * 返回当前视频的选中状态
     *
     * @param index
     * @return
     */
    public boolean isCheck(int index) {
        // Any index outside the list, including -1, reads as unchecked.
        if (thumbnailStrips.size() != 0 && index != -1) {
            if (index < thumbnailStrips.size()) {
                return thumbnailStrips.get(index).isChecked();
            }
        }
        return false;
    }

    /**
     * 点击转场 返回当前所在的position
     *
     * @param position
     */
    public void clickTransition(int position) {
        // Only forwards position to the listener; no transition state changes here.
        if (onTransitionIconClickListener != null) {
            onTransitionIconClickListener.onTransitionClick(position);
        }


    }

    private OnCheckedThumbnailStripListener onCheckedThumbnailStripListener;

    public void setOnCheckedThumbnailStripListener(OnCheckedThumbnailStripListener listener) {
        onCheckedThumbnailStripListener = listener;
    }

    public void setOnLimitChangeListener(OnLimitChangeListener onLimitChangeListener) {
        this.onLimitChangeListener = onLimitChangeListener;
    }

    private OnLimitChangeListener onLimitChangeListener;


    /**
     * 左右限制滑动view
     */
    public interface OnLimitChangeListener {
        //准备剪切
        void onPrepare(int position);

        //左侧开始变化
        void onLeftChange(int position, float distance, float per);

        //右侧开始变化
        void onRightChange(int position, float distance, float per);

        //左侧停止变化
        void onLeftChangeEnd(int position, float distance, boolean isPrepareScrolling);

        //右侧停止变化
        void onRightChangeEnd(int position, float distance, boolean isPrepareScrolling);

        /**
         * isFirst is true when the whole list is set or when strip 0 is replaced or deleted, and
         * false for adds and appends.
         */
        void onTotalWidthChange(int totalWidth, boolean isFirst);

    }

    /**
     * 当视频被点击 返回当前视频的 Index
     */
    public interface OnCheckedThumbnailStripListener {
        void onChecked(int position);

        /**
         * Called from checkThumbnailsStrip and for each strip cleared by cancelCheck.
         */
        void onCancelChecked(int position);
    }

    /**
     * 当转场Icon 被点击时 返回当前视频的Index
     */
    private OnTransitionIconClickListener onTransitionIconClickListener;

    public void setOnTransitionIconClickListener(OnTransitionIconClickListener onTransitionIconClickListener) {
        this.onTransitionIconClickListener = onTransitionIconClickListener;
    }

    public interface OnTransitionIconClickListener {
        /**
         * Receives the position passed to clickTransition.
         */
        void onTransitionClick(int position);
    }

    public interface OnTransitionDurationChangeListener {
        /**
         * Receives the strip holding the shortened transition and its new duration.
         */
        void onTransitionChange(int position, long duration);
    }


    private OnResetDistanceListener onResetDistanceListener;

    public void setOnResetDistanceListener(OnResetDistanceListener onResetDistanceListener) {
        this.onResetDistanceListener = onResetDistanceListener;
    }

    public interface OnResetDistanceListener {
        /**
         * Receives the start and end distances that resetThumbnailStrip computes after each
         * layout.
         */
        void onRest(float startDistance, float endDistance);
    }
}
