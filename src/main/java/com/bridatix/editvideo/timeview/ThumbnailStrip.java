/*
 * Holds one clip's scaled thumbnail bitmaps and its geometry on a timeline, and draws them and
 * answers touch hit tests. thumbnailSrcRectF is the clip's full untrimmed span. thumbnailDstRectF
 * is the visible part, narrowed by clipLeft and clipRight. The two trim handles sit just outside
 * the visible part and move with it. Drawing lays the bitmaps side by side from startX, clips them
 * to the visible part and can cut triangular corners for transitions. The transition hit area is
 * only filled in by drawTransitionIcon, so whetherThumbnailTransition matches nothing until that
 * icon has been drawn.
 */
package com.bridatix.editvideo.timeview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一段视频的缩略图集合
 */
public class ThumbnailStrip {

    /**
     * Raw width passed to the constructor; it only seeds thumbnailSrcRectF, and getWidthSize
     * reports the rect's width instead.
     */
    private float widthSize;
    private float heightSize;
    /**
     * Stored by setScrollDistance; no other member here reads it.
     */
    private int scrollDistance;
    /**
     * Left and top edge where the first bitmap is drawn; kept equal to thumbnailSrcRectF's corner
     * by initDisplayArea and both offset methods.
     */
    private float startX;
    private float startY;
    /**
     * Absolute x positions, kept sorted ascending by addKeyFrame so an index matches left-to-right
     * order.
     */
    private List<Float> keyFrames = new ArrayList<>();//关键帧集合（on the timeline）
    private int btnWidth = 50; // 按钮宽度
    /**
     * Bitmaps already scaled by scaleRatio; they are drawn in list order, left to right.
     */
    private List<Bitmap> thumbnail = new ArrayList<>();//缩略图集合
    /**
     * Stays null until the first bitmap is added; afterwards it is reused and re-translated for
     * every bitmap drawn.
     */
    private Matrix matrix = null;
    private boolean loadThumbnailOver = true;//是否加载完缩略图
    private RectF thumbnailSrcRectF; //缩略图在时间轴中的位置
    private RectF thumbnailDstRectF; //裁剪后显示的位置
    /**
     * Signed running totals of left and right edge moves; zero means that edge is untrimmed.
     */
    private float leftDistance = 0;
    private float rightDistance = 0;
    private boolean hasCutOff = false;
    //剪切按钮
    private RectF leftBtn;
    private RectF rightBtn;
    //选中状态
    private boolean checked = false;
    //转场
    private boolean hasTransition = false;
    private float transitionDistance = 0;
    /**
     * When true, a transition from the previous clip overlaps this clip's left edge.
     */
    private boolean isTransitionNext = false;//转场是在同轨道下一片段中
    private float transitionNextDistance = 0;
    private long transitionDuration = 0;
    //transition icon
    private RectF transitionRectF = new RectF();
    private Path path = new Path();
    //device width info
    private int screenWidth = 0;
    //status key frame
    int keyFrameInStatusIndex = -1;

    /**
     * Handle width is 5% of the screen width, truncated; for example 1080 px gives 54 px.
     */
    public ThumbnailStrip(float widthSize, float heightSize, int screenWidth) {
        this.widthSize = widthSize;
        this.heightSize = heightSize;
        this.screenWidth = screenWidth;
        // Must be set before initDisplayArea, which sizes the handles from btnWidth.
        this.btnWidth = (int) (this.screenWidth * 0.05f);
        initDisplayArea();
    }

    /**
     * 此种方式已经过时
     */
    @Deprecated
    public ThumbnailStrip(List<Bitmap> thumbnail, float heightSize) {
        if (thumbnail == null && thumbnail.size() == 0) return;
        this.thumbnail = thumbnail;
        for (int i = 0; i < thumbnail.size(); i++) {
            this.widthSize += thumbnail.get(i).getWidth();
        }
        this.heightSize = heightSize;
        initDisplayArea();
    }

    public boolean isLoadThumbnailOver() {
        return loadThumbnailOver;
    }

    public void setLoadThumbnailOver(boolean loadThumbnailOver) {
        this.loadThumbnailOver = loadThumbnailOver;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isHasCutOff() {
        return hasCutOff;
    }

    public void setHasCutOff(boolean hasCutOff) {
        this.hasCutOff = hasCutOff;
    }

    public boolean isHasTransition() {
        return hasTransition;
    }

    public void setHasTransition(boolean hasTransition) {
        this.hasTransition = hasTransition;
    }

    public boolean isTransitionNext() {
        return isTransitionNext;
    }

    public void setTransitionNext(boolean transitionNext) {
        isTransitionNext = transitionNext;
    }

    public float getTransitionDistance() {
        return transitionDistance;
    }

    public void setTransitionDistance(float transitionDistance) {
        this.transitionDistance = transitionDistance;
    }

    public float getTransitionNextDistance() {
        return transitionNextDistance;
    }

    public void setTransitionNextDistance(float transitionNextDistance) {
        this.transitionNextDistance = transitionNextDistance;
    }

    public long getTransitionDuration() {
        return transitionDuration;
    }

    public void setTransitionDuration(long transitionDuration) {
        this.transitionDuration = transitionDuration;
    }

    public List<Bitmap> getThumbnail() {
        return thumbnail;
    }

    /**
     * Sums the scaled widths of the bitmaps held, which can differ from the strip's rect width; an
     * empty list gives 0.
     */
    public float getAllBitmapWidth() {
        float width = 0;
        for (int i = 0; i < thumbnail.size(); i++) {
            width += thumbnail.get(i).getWidth();
        }
        return width;
    }

    /**
     * Both rects start at the origin, identical and untrimmed. With width 300, height 60 and
     * btnWidth 54, leftBtn is [-54,0,0,60] and rightBtn is [300,0,354,60].
     */
    private void initDisplayArea() {
        this.thumbnailSrcRectF = new RectF(0, 0, widthSize, heightSize);
        this.thumbnailDstRectF = new RectF(thumbnailSrcRectF);
        this.leftBtn = new RectF();
        this.leftBtn.left = this.thumbnailDstRectF.left - btnWidth;
        this.leftBtn.top = this.thumbnailDstRectF.top;
        this.leftBtn.right = this.thumbnailDstRectF.left;
        this.leftBtn.bottom = this.thumbnailDstRectF.bottom;

        this.rightBtn = new RectF();
        this.rightBtn.left = this.thumbnailDstRectF.right;
        this.rightBtn.top = this.thumbnailDstRectF.top;
        this.rightBtn.right = this.rightBtn.left + btnWidth;
        this.rightBtn.bottom = this.thumbnailDstRectF.bottom;

        startX = (int) thumbnailSrcRectF.left;
        startY = (int) thumbnailSrcRectF.top;
    }

    public RectF getThumbnailDstRectF() {
        return thumbnailDstRectF;
    }

    public RectF getThumbnailSrcRectF() {
        return thumbnailSrcRectF;
    }

    /**
     * Returns the source rect's width, not the widthSize field, so setWidthSize does not affect
     * this value.
     */
    public float getWidthSize() {
        return thumbnailSrcRectF.width();
    }

    public void setWidthSize(int widthSize) {
        this.widthSize = widthSize;
    }

    public float getHeightSize() {
        return heightSize;
    }

    public void setScrollDistance(int scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public void setTransitionRectFEmpty() {
        if (transitionRectF != null) {
            transitionRectF.setEmpty();
        }
    }

    /**
     * A ratio of exactly 1 returns the same bitmap instance; any other ratio returns a new scaled
     * bitmap.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleRatio) {
        if (bitmap == null) return null;
        if (scaleRatio == 1.0f) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(scaleRatio, scaleRatio);
        // The source bitmap is scaled by the matrix through createBitmap; the last argument turns
        // off filtering.
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        return bm;
    }

    /**
     * 缩放比例，由添加的第一张图计算，之后的图都按此比例缩放
     */
    float scaleRatio;

    public void addBitmapToThumbnailStrip(Bitmap bitmap) {
        if (bitmap == null || thumbnail == null) return;
        // matrix is created here, on the first bitmap; drawing uses a fresh matrix until then.
        if (matrix == null) {
            matrix = new Matrix();
            // The first bitmap's scaled width becomes heightSize. For example, heightSize 60 and a
            // 120x90 frame give ratio 0.5, so the frame becomes 60x45.
            scaleRatio = (heightSize / bitmap.getWidth()) * 1.0f;//缩放后宽度等于heightSize
        }
        thumbnail.add(scaleBitmap(bitmap, scaleRatio));
    }

    /**
     * 画缩略图
     */
    public void drawThumbnailStrip(Canvas canvas, Paint paint) {
        // Local copy so the loop below can advance x without moving the strip's stored start.
        float startX = this.startX;
        float startY = this.startY;

        // save and restore scope every clip below to this call, so later drawing on the canvas is
        // not clipped.
        canvas.save();
        // The bitmaps span the full source width; clipping to the visible rect hides the trimmed
        // ends.
        canvas.clipRect(thumbnailDstRectF);
        path.reset();
        if (isTransitionNext) {
            //裁掉左侧转场三角区域
            path.moveTo(thumbnailDstRectF.left, thumbnailDstRectF.top);
            path.lineTo(thumbnailDstRectF.left + transitionNextDistance, thumbnailDstRectF.top);
            path.lineTo(thumbnailDstRectF.left, thumbnailDstRectF.bottom);
            path.close();
            // Cuts are skipped while the strip is selected, so its full rect shows.
            if (!checked) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // clipOutPath exists from API 26; older levels get the same subtraction
                    // through clipPath with DIFFERENCE.
                    canvas.clipOutPath(path);
                } else {
                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                }
            }
        }

        if (hasTransition) {
            path.reset();
            // Mirror triangle at the bottom-right corner, with a bottom edge transitionDistance
            // wide.
            path.moveTo(thumbnailDstRectF.right - transitionDistance, thumbnailDstRectF.bottom);
            path.lineTo(thumbnailDstRectF.right, thumbnailDstRectF.bottom);
            path.lineTo(thumbnailDstRectF.right, thumbnailDstRectF.top);
            path.close();
            if (!checked) {
                if (Build.VERSION.SDK_INT >= 26) {
                    canvas.clipOutPath(path);
                } else {
                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                }
            }
        }

        Matrix drawMatrix = matrix != null ? matrix : new Matrix();
        for (int i = 0; i < thumbnail.size(); i++) {
            // setTranslate replaces the previous translation, so each bitmap is placed at its own
            // x and not moved by the earlier ones.
            drawMatrix.setTranslate(startX, startY);
            canvas.drawBitmap(thumbnail.get(i), drawMatrix, paint);
            startX += thumbnail.get(i).getWidth();
        }
        canvas.restore();
    }

    public void drawCheckStatus(Canvas canvas, Paint paint) {
        // Draws nothing unless the strip is selected.
        if (checked) {
            // reset clears any state left by earlier drawing on the shared paint.
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(5.0f);
            paint.setAntiAlias(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // Inset by 5 px so the 5 px white stroke falls inside the visible rect. The float
                // overload needs API 21; older levels build a RectF. With radius 0 the result is a
                // plain rectangle.
                canvas.drawRoundRect(thumbnailDstRectF.left + 5, thumbnailDstRectF.top + 5, thumbnailDstRectF.right - 5, thumbnailDstRectF.bottom - 5, 0f, 0f, paint);
            } else {
                canvas.drawRoundRect(new RectF(thumbnailDstRectF.left + 5, thumbnailDstRectF.top + 5, thumbnailDstRectF.right - 5, thumbnailDstRectF.bottom - 5), 0f, 0f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            // Both trim handles are drawn as solid white blocks beside the outline.
            canvas.drawRoundRect(leftBtn, 5f, 5f, paint);
            canvas.drawRoundRect(rightBtn, 5f, 5f, paint);
            paint.setAntiAlias(false);
        }
    }

    /**
     * The icon is centred on the strip's right edge. With a transition it is moved left by half of
     * transitionDistance. For example, right 300, a 40 px icon and distance 20 give x = 300 - 20 -
     * 10 = 270.
     */
    public void drawTransitionIcon(Canvas canvas, Paint paint, Bitmap bitmap) {
        paint.reset();
        if (hasTransition) {
            canvas.drawBitmap(bitmap, thumbnailDstRectF.right - bitmap.getWidth() / 2 - (transitionDistance / 2), thumbnailDstRectF.centerY() - bitmap.getHeight() / 2, paint);
        } else {
            canvas.drawBitmap(bitmap, thumbnailDstRectF.right - bitmap.getWidth() / 2, thumbnailDstRectF.centerY() - bitmap.getHeight() / 2, paint);
        }
        // Rebuilds the hit rect for whetherThumbnailTransition on every draw, then applies the
        // same shift as the drawn icon: 280..320 becomes 270..310 in the example above.
        transitionRectF.left = thumbnailDstRectF.right - bitmap.getWidth() / 2;
        transitionRectF.top = thumbnailDstRectF.centerY() - bitmap.getHeight() / 2;
        transitionRectF.right = transitionRectF.left + bitmap.getWidth();
        transitionRectF.bottom = transitionRectF.top + bitmap.getHeight();
        if (transitionDistance != 0 && !transitionRectF.isEmpty() && hasTransition)//有转场
            transitionRectF.offset(-(transitionDistance / 2), 0);
    }

    /**
     * Icons are drawn only while the strip is selected. Key frames hold absolute x values, so each
     * icon is centred on its x and on the strip's vertical centre.
     */
    public void drawKeyFramesIcon(Canvas canvas, Paint paint, Bitmap mFrameIconSelected, Bitmap mFrameIcon) {
        if (isChecked() && keyFrames != null && keyFrames.size() != 0)
            for (int i = 0; i < keyFrames.size(); i++) {
                // The index set by showKeyFrameInStatus picks the highlighted icon; -1 highlights
                // none.
                if (keyFrameInStatusIndex != -1 && i == keyFrameInStatusIndex) {
                    canvas.drawBitmap(mFrameIconSelected, keyFrames.get(i) - mFrameIconSelected.getWidth() / 2, thumbnailDstRectF.centerY() - mFrameIconSelected.getHeight() / 2, paint);
                } else {
                    canvas.drawBitmap(mFrameIcon, keyFrames.get(i) - mFrameIcon.getWidth() / 2, thumbnailDstRectF.centerY() - mFrameIcon.getHeight() / 2, paint);
                }
            }

    }

    public void showKeyFrameInStatus(int index) {
        keyFrameInStatusIndex = index;
    }

    public void addKeyFrame(float left) {
        if (keyFrames != null) {
            keyFrames.add(left);
        }
        // Sorting keeps the list ascending, so indexes used for selection and deletion follow
        // screen order.
        if (keyFrames.size() > 1) {
            Collections.sort(keyFrames);
        }
    }

    public void deleteKeyFrame() {
        // Does nothing when no key frame is selected or the list is empty.
        if (keyFrameInStatusIndex == -1 || keyFrames.size() == 0) return;
        // The index is reset after a removal, so a second call removes nothing until a frame is
        // selected again.
        keyFrames.remove(keyFrameInStatusIndex);
        keyFrameInStatusIndex = -1;
    }

    public void deleteAllKeyFrame() {
        if (keyFrames != null && keyFrames.size() != 0) {
            keyFrames.clear();
        }
    }

    /**
     * 确认x,y是在缩略图区域中
     */
    public boolean inThumbnailStrip(float x, float y) {
        // RectF.isEmpty is true once left >= right, so a strip trimmed to zero width matches no
        // touch.
        if (!thumbnailDstRectF.isEmpty()) {
            return thumbnailDstRectF.contains(x, y);
        }
        return false;
    }

    /**
     * 判断触控点x, y是否在左剪切按钮中
     */
    public boolean whetherThumbnailLeftBtn(float x, float y) {
        if (!leftBtn.isEmpty()) {
            return leftBtn.contains(x, y);
        }
        return false;
    }

    /**
     * 判断触控点x, y是否在右剪切按钮中
     */
    public boolean whetherThumbnailRightBtn(float x, float y) {
        if (!rightBtn.isEmpty()) {
            return rightBtn.contains(x, y);
        }
        return false;
    }

    /**
     * 判断触控点x, y是否在转场图标中
     */
    public boolean whetherThumbnailTransition(float x, float y) {
        // The test uses transitionRectF. That rect is empty until drawTransitionIcon runs and
        // again after setTransitionRectFEmpty, and an empty rect contains no point.
        if (!thumbnailDstRectF.isEmpty()) {
            return transitionRectF.contains(x, y);
        }
        return false;
    }


    /**
     * 将缩略图区域移动到指定x位置
     */
    public void offsetToThumbnailRectF(float startX) {
        // Moves the strip so its untrimmed start is at startX, keeping the trim offsets. For
        // example, src left 100 moved to 250 gives delta 150, so a visible left of 120 becomes
        // 270.
        float vertical = startX - this.thumbnailSrcRectF.left;
        this.thumbnailSrcRectF.offsetTo(startX, this.thumbnailSrcRectF.top);
        this.thumbnailDstRectF.offset(vertical, 0);
        this.leftBtn.offset(vertical, 0);
        this.rightBtn.offset(vertical, 0);
        // Re-synced so the next draw starts the bitmaps at the new position.
        this.startX = thumbnailSrcRectF.left;
        this.startY = thumbnailSrcRectF.top;
    }

    /**
     * Relative move of the whole strip; both rects and both handles shift together, so trims are
     * kept.
     */
    public void offsetThumbnailRectF(float dx, float dy) {
        this.thumbnailSrcRectF.offset(dx, dy);
        this.thumbnailDstRectF.offset(dx, dy);
        this.leftBtn.offset(dx, dy);
        this.rightBtn.offset(dx, dy);
        this.startX = thumbnailSrcRectF.left;
        this.startY = thumbnailSrcRectF.top;
    }

    public void changeStartX(float dx) {
        offsetThumbnailRectF(dx, 0);
    }

    /**
     * 移动左边界进行裁剪
     */
    public void clipLeft(float dx) {
        // Positive dx moves the left edge right, trimming the clip's start. Only the left handle
        // follows, and once the visible rect has zero width further calls do nothing.
        if (dx == 0) return;
        if (!thumbnailDstRectF.isEmpty()) {
            thumbnailDstRectF.left += dx;
            leftBtn.offset(dx, 0);
            leftDistance += dx;

            // hasCutOff is false only when both totals are exactly zero, as after +30 then -30 on
            // an untrimmed strip.
            if (leftDistance == 0 && rightDistance == 0)
                hasCutOff = false;
            else
                hasCutOff = true;
        }
    }

    /**
     * Trims the right edge. Negative dx drags it left and shortens the clip, and only the right
     * handle follows.
     */
    public void clipRight(float dx) {
        if (dx == 0) return;
        if (!thumbnailDstRectF.isEmpty()) {
            thumbnailDstRectF.right += dx;
            rightBtn.offset(dx, 0);
            rightDistance += dx;
            if (leftDistance == 0 && rightDistance == 0)
                hasCutOff = false;
            else
                hasCutOff = true;
        }
    }

    public float getLeftDistance() {
        return leftDistance;
    }

    public float getRightDistance() {
        return rightDistance;
    }
}
