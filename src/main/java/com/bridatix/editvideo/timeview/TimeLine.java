/*
 * Models one draggable, resizable bar on a multi-row timeline: a body rectangle plus a handle
 * rectangle on each side, kept aligned whenever the body moves or changes width. Touch code
 * hit-tests the three rectangles, then calls offsetLeft or offsetRight to resize within horizontal
 * limits and width bounds, or offsetAll to shift the bar sideways and hop it between rows spaced
 * by body height plus spaceY. setType picks the fill colours, and the show methods paint body,
 * handles and the layer description onto a caller's Canvas and Paint. setControlSize builds the
 * handles from the body's current edges, so it needs the body to exist first.
 */
package com.bridatix.editvideo.timeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bridatix.editvideo.manager.TotalLayer;

public class TimeLine {

    /**
     * Smallest top the body may reach when offsetAllY hops it up a row.
     */
    private int startTop = 10;

    /**
     * Bottom edge that downward row hops in offsetAllY are clamped against; it is 0 until
     * setEndBottom is called.
     */
    private int endBottom = 0;

    //主体Rect
    private RectF body;
    //左侧控制Rect
    private RectF leftControl;
    //右侧控制Rect
    private RectF rightControl;
    //body是否选中
    private boolean checkBody = false;

    //最小宽度 防止画不画不可以
    private int minBodyWidth = 10;
    //最大宽度
    private int maxBodyWidth = -1;

    //左侧移动控制点的宽度
    private int controlWidth = 0;
    //选中边框的宽度
    private float bodyBorderWidth = 0.0f;

    // 左侧 限制左侧移动的scrollX项,如果在左侧限制内左侧部分不能移动
    private int leftLimit = 0;
    // 同上
    private int rightLimit = 0;
    /**
     * Layer behind this bar; showTimeLineInfo reads its description, so it has to be set before
     * text is drawn.
     */
    private TotalLayer totalLayer;

    //左侧累计偏移量
    private float leftOnceOffset;
    //右侧累计偏移量
    private float rightOnceOffset;

    /**
     * When false, offsetLeft and offsetRight return at once and the bar cannot be resized;
     * offsetAll ignores this flag.
     */
    private boolean clipEnable = true;
    //水平与垂直间距
    private int spaceX = 0;
    /**
     * Vertical gap between rows: each hop in offsetAllY moves the body by its own height plus this
     * gap.
     */
    private int spaceY = 0;
    private String type;
    private boolean longPress = false;

    /**
     * Colour strings assigned by setType and parsed with Color.parseColor in showBody; the second
     * one is used while longPress is true.
     */
    private String bodyColor = "";
    private String bodyLongPressColor = "";

    public boolean isClipEnable() {
        return clipEnable;
    }

    public void setClipEnable(boolean clipEnable) {
        this.clipEnable = clipEnable;
    }

    /**
     * offsetLeft only ever adds to this total, so this setter is the way to reset it.
     */
    public void setLeftOnceOffset(float leftOnceOffset) {
        this.leftOnceOffset = leftOnceOffset;
    }

    public void setRightOnceOffset(float rightOnceOffset) {
        this.rightOnceOffset = rightOnceOffset;
    }

    public float getLeftOnceOffset() {
        return leftOnceOffset;
    }

    public float getRightOnceOffset() {
        return rightOnceOffset;
    }

    /**
     * Rebuilds both handles from the body as it is now: each is controlWidth wide, sits flush
     * against its side of the body and reaches width above and below it. Example: body
     * (100,20,300,60) with setControlSize(30,5) gives a left handle (70,15,100,65) and a right
     * handle (300,15,330,65).
     */
    public void setControlSize(int controlWidth, int width) {
        this.controlWidth = controlWidth;
        //边框的宽度
        this.bodyBorderWidth = width;

        float lc1X = body.left - this.controlWidth;
        float lc1Y = body.top - this.bodyBorderWidth;

        float lc2X = body.left;
        float lc2Y = body.bottom + this.bodyBorderWidth;

        float rc1X = body.right;
        float rc1Y = body.top - this.bodyBorderWidth;

        float rc2X = body.right + this.controlWidth;
        float rc2Y = body.bottom + this.bodyBorderWidth;

        this.leftControl = new RectF(lc1X, lc1Y, lc2X, lc2Y);
        this.rightControl = new RectF(rc1X, rc1Y, rc2X, rc2Y);
    }

    public void setSpaceX(int spaceX) {
        this.spaceX = spaceX;
    }

    public void setSpaceY(int spaceY) {
        this.spaceY = spaceY;
    }

    /**
     * The last argument becomes the bottom coordinate, not a height. controlWidth and
     * bodyBorderWidth are still 0 at this point, so both handles start as zero-width rects on the
     * body edges until setControlSize widens them.
     */
    public TimeLine(int startX, int startY, int bodyEndX, int entireHeight) {
        int controlWidth = this.controlWidth;
        int y = startY;
        float f = this.bodyBorderWidth;

        body = new RectF(startX, startY, bodyEndX, entireHeight);
        leftControl = new RectF(startX - controlWidth, y - f, startX, entireHeight + f);
        rightControl = new RectF(bodyEndX, y - f, bodyEndX + controlWidth, entireHeight + f);
    }


    /**
     * Copies the given rect's edges, so later moves do not alter the caller's RectF; the handles
     * are not created here and are first built by setControlSize.
     */
    public TimeLine(RectF body) {
        float lc1X = body.left;
        float lc1Y = body.top;

        float lc2X = body.right;
        float lc2Y = body.bottom;
        this.body = new RectF(lc1X, lc1Y, lc2X, lc2Y);
    }

    public RectF getBody() {
        return body;
    }

    public RectF getLeftControl() {
        return leftControl;
    }

    public RectF getRightControl() {
        return rightControl;
    }

    /**
     * Limits are stored shifted inward by spaceX and shifted back by the getters: with spaceX 4,
     * setLeftLimit(100) stores 104 and getLeftLimit returns 100, but changing spaceX in between
     * changes what the getter returns. A limit of 0 means no limit in offsetLeft, offsetRight and
     * offsetAll.
     */
    public void setLeftLimit(int leftLimit) {
        this.leftLimit = leftLimit + spaceX;
    }

    public void setRightLimit(int rightLimit) {
        this.rightLimit = rightLimit - spaceX;
    }

    public int getLeftLimit() {
        return leftLimit - spaceX;
    }

    public int getRightLimit() {
        return rightLimit + spaceX;
    }

    public boolean isCheckBody() {
        return checkBody;
    }

    public void setCheckBody(boolean checkBody) {
        this.checkBody = checkBody;
    }

    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }

    public boolean isLongPress() {
        return longPress;
    }

    public int getEndBottom() {
        return endBottom;
    }

    public void setEndBottom(int endBottom) {
        this.endBottom = endBottom;
    }

    /**
     * Sets both colours for the six known type names; any other name leaves the colours as they
     * were.
     */
    public void setType(String type) {
        this.type = type;
        switch (type) {
            case "sticker":
                bodyColor = "#FFFFFF00";
                bodyLongPressColor = "#CCFFD700";
                break;
            case "water_mark":
                bodyColor = "#FF0000FF";
                bodyLongPressColor = "#CC398fde";
                break;
            case "subtitle":
                bodyColor = "#CC00FF00";
                bodyLongPressColor ="#FF31b070";
                break;
            case "audio":
                bodyColor = "#FF6f389f";
                bodyLongPressColor = "#CC66389f";
                break;
            case "effect":
                bodyColor = "#FF195170";
                bodyLongPressColor = "#CC155170";
                break;
            case "pip":
                bodyColor = "#3d5afe";
                bodyLongPressColor = "#5c6bc0";
                break;

        }
    }

    public String getType() {
        return type;
    }

    public TotalLayer getTotalLayer() {
        return totalLayer;
    }

    public void setTotalLayer(TotalLayer totalLayer) {
        this.totalLayer = totalLayer;
    }

    /**
     * 主体是否包含当前手指点击位置
     */
    public boolean whetherInBodyRectF(float currentX, float currentY) {
        // RectF.contains includes the left and top edges but not the right and bottom, so a point
        // exactly on a shared edge between body and handle counts for the rect on its right only.
        return body.contains(currentX, currentY);
    }

    /**
     * 左侧是否包含当前手指点击位置
     */
    public boolean whetherInLeftRectF(float currentX, float currentY) {
        return leftControl.contains(currentX, currentY);
    }

    /**
     * 右侧是否包含当前手指点击位置
     */

    public boolean whetherInRightRectF(float currentX, float currentY) {
        return rightControl.contains(currentX, currentY);
    }

    /**
     * 左移控制点 bodyStart + offset
     * offset < 0，body变大
     * offset > 0，body减小
     */
    public void offsetLeft(float offset) {
        if (!clipEnable) {
            return;
        }
        // Order matters: the early returns stop a drag that is already pinned at the maximum
        // width, minimum width or left limit before any clamping is tried.
        if (offset != 0) {
            //已达最大宽度时不能再向左扩展
            if ((int) body.width() == maxBodyWidth && offset < 0) {
                return;
            }
            //已达最小宽度时不能再向右收缩
            if (body.width() == minBodyWidth && offset > 0) {
                return;
            }
            if (body.left == getLeftLimit() && offset < 0) {
                return;
            }
            // Only one clamp applies per call, tried in order: left limit, minimum width, maximum
            // width (-1 meaning none). Example: body 100..300, left limit 50, offset -80 gives 20
            // < 50, so offset becomes -50 and left lands on 50. With offset +195 the width would
            // be 5, so offset becomes 190 and the width stops at 10.
            if ((getLeftLimit() != 0) && body.left + offset < getLeftLimit()) {
                offset = getLeftLimit() - body.left;
            } else if (body.width() - offset <= minBodyWidth) {//向右滑动，宽度小于最小值
                offset = body.width() - minBodyWidth;
            } else if (maxBodyWidth != -1 && offset < 0) {
                if (body.width() + offset > maxBodyWidth) {
                    offset = maxBodyWidth - body.width();
                }
            }

            // Only the left edge moves; the left handle follows while keeping its top, and the
            // clamped shift, not the requested one, is added to leftOnceOffset.
            body.left += offset;
            leftControl.offsetTo(body.left - controlWidth, leftControl.top);
            leftOnceOffset += offset;
        }

    }

    /**
     * 滑动右侧控制点，改变主体的宽度
     * offset < 0,body减小
     * offset > 0,body变大
     */
    public void offsetRight(float offset) {

        // Mirror of offsetLeft for the right edge, without the zero-offset check; a zero offset
        // passes through and changes nothing.
        if (!clipEnable) {
            return;
        }


        //已达最大宽度时不能再向右扩展
        if ((int) body.width() == maxBodyWidth && offset > 0) {
            return;
        }
        //已达最小宽度时不能再向左收缩
        if (body.width() == minBodyWidth && offset < 0) {
            return;
        }
        if (body.right == getRightLimit() && offset > 0) {
            return;
        }
        // Example: body 100..300, right limit 320, offset +50 would reach 350, so offset becomes
        // 20 and right stops at 320. A drag of -195 would leave width 5, so offset becomes 10 -
        // 200 = -190 and the width stops at 10.
        if ((getRightLimit() != 0) && body.right + offset > getRightLimit()) {
            offset = getRightLimit() - body.right;
        } else if (body.width() + offset <= minBodyWidth) {//向左滑动，宽度小于最小值
            offset = minBodyWidth - body.width();
        } else if (maxBodyWidth != -1 && offset > 0) {
            if (body.width() + offset > maxBodyWidth) {
                offset = maxBodyWidth - body.width();
            }
        }
        body.right += offset;
        rightControl.offsetTo(body.right, rightControl.top);
        rightOnceOffset += offset;//右侧移动

    }

    /**
     * 移动到具体位置
     */
    public void offsetLeftTo(float positionLeft) {
        // Sets the left edge directly with no limit or width checks; skipped when the body or the
        // handle has no area.
        if (body.isEmpty() || leftControl.isEmpty()) return;
        body.left = positionLeft;
        leftControl.offsetTo(positionLeft - controlWidth, leftControl.top);
    }

    /**
     * 移动到具体位置
     */
    public void offsetRightTo(float positionRight) {
        // Same as offsetLeftTo for the right edge and right handle.
        if (body.isEmpty() || rightControl.isEmpty()) return;
        body.right = positionRight;
        rightControl.offsetTo(positionRight, rightControl.top);
    }

    /**
     * 同时移动三个rectF
     */
    public boolean offsetAll(float offset, float moveY) {

        // The width is kept: a move past the right limit snaps the right edge onto it, a move past
        // the left limit snaps the left edge onto it, and the right check wins if both would
        // apply. Example: body 400..500, right limit 520, offset 40 would reach 540, so the body
        // becomes 420..520.
        if ((getRightLimit() != 0) && body.right + offset > getRightLimit()) {
            body.offsetTo(getRightLimit() - body.width(), body.top);
        } else if ((getLeftLimit() != 0) && body.left + offset < getLeftLimit()) {
            body.offsetTo(getLeftLimit(), body.top);
        } else {
            body.offset(offset, 0);
        }


        // Handles are realigned to the new body edges before the vertical step, which reads their
        // left positions.
        leftControl.offsetTo(body.left - controlWidth, leftControl.top);
        rightControl.offsetTo(body.right, rightControl.top);
        // Returns whether the bar changed rows.
        return offsetAllY(moveY);
    }

    /**
     * Moves by whole rows only: nothing happens until the drag reaches one body height, then the
     * body jumps one row (height plus spaceY) in the drag direction and true is returned so the
     * caller can restart its measure. Example: height 40, spaceY 8, top 58, moveY -45: 58 - 40 - 8
     * = 10 is not above startTop 10, so the top snaps to 10.
     */
    private boolean offsetAllY(float moveY) {
        if (Math.abs(moveY) < body.height()) {
            return false;
        }
        if (moveY < 0) {
            if ((body.top - body.height() - spaceY) <= startTop) {
                body.offsetTo(body.left, startTop);
                // Handles keep their own left and take a top of body.top minus the border width,
                // matching the layout from setControlSize.
                leftControl.offsetTo(leftControl.left, body.top - bodyBorderWidth);
                rightControl.offsetTo(rightControl.left, body.top - bodyBorderWidth);
                return true;
            }
            body.offsetTo(body.left, body.top - body.height() - spaceY);
            leftControl.offsetTo(leftControl.left, body.top - bodyBorderWidth);
            rightControl.offsetTo(rightControl.left, body.top - bodyBorderWidth);
            return true;
        }
        if (moveY > 0) {
            if ((body.bottom + body.height() + spaceY) >= endBottom) {
                // Clamped so the body's bottom ends up spaceY above endBottom.
                body.offsetTo(body.left, endBottom - spaceY - body.height());
                leftControl.offsetTo(leftControl.left, body.top - bodyBorderWidth);
                rightControl.offsetTo(rightControl.left, body.top - bodyBorderWidth);
                return true;
            }
            body.offsetTo(body.left, body.top + body.height() + spaceY);
            leftControl.offsetTo(leftControl.left, body.top - bodyBorderWidth);
            rightControl.offsetTo(rightControl.left, body.top - bodyBorderWidth);
            return true;
        }
        return false;
    }

    /**
     * Places the body's top-left corner at the given point without any limit checks, then realigns
     * both handles around it.
     */
    public void offsetAllTo(float positionLeft, float positionTop) {
        body.offsetTo(positionLeft, positionTop);
        leftControl.offsetTo(body.left - controlWidth, body.top - bodyBorderWidth);
        rightControl.offsetTo(body.right, body.top - bodyBorderWidth);
    }

    /**
     * 显示滑动控制部分
     */
    public void showControl(Canvas canvas, Paint paint) {
        // Selected: white handles plus two lines of the border width joining them along the top
        // and bottom, inset by the border width so they overlap the handles. The stroke width
        // stays set on the caller's Paint.
        if (checkBody) {
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(leftControl, 5, 5, paint);
            canvas.drawRoundRect(rightControl, 5, 5, paint);
            paint.setStrokeWidth(bodyBorderWidth);
            canvas.drawLine(leftControl.right - bodyBorderWidth, leftControl.top + bodyBorderWidth, rightControl.left + bodyBorderWidth, rightControl.top + bodyBorderWidth, paint);
            canvas.drawLine(leftControl.right - bodyBorderWidth, leftControl.bottom - bodyBorderWidth, rightControl.left + bodyBorderWidth, rightControl.bottom - bodyBorderWidth, paint);
        } else {
            // Unselected handles are still drawn, but in a transparent colour, so nothing shows.
            paint.setColor(Color.TRANSPARENT);
            canvas.drawRoundRect(leftControl, 5, 5, paint);
            canvas.drawRoundRect(rightControl, 5, 5, paint);
        }

    }

    /**
     * 显示主体部分
     */
    public void showBody(Canvas canvas, Paint paint) {
        if (longPress) {
            paint.setColor(Color.parseColor(bodyLongPressColor));
            canvas.drawRoundRect(body, 5, 5, paint);
        } else {
            paint.setColor(Color.parseColor(bodyColor));
            canvas.drawRoundRect(body, 5, 5, paint);
        }
    }

    /**
     * 根据左右侧的移动位置，更新主体Rect的宽度
     */
    public void updateBody(float bodyLeft, float bodyRight) {
        // Replaces both edges with no limit checks and without moving the handles; ignored when
        // the body is empty or the new edges are less than 10 px apart.
        if (body.isEmpty()) {
            return;
        }
        if (Math.abs(bodyLeft - bodyRight) < 10) {
            return;
        }

        body.left = bodyLeft;
        body.right = bodyRight;
    }

    /**
     * 在主体内绘制图层描述文字
     */
    public void showTimeLineInfo(Canvas canvas, Paint paint) {
        if (body.isEmpty()) {
            return;
        }
        paint.setAntiAlias(true);
        // Text is half the body height and the baseline sits one full font height (bottom minus
        // top) below the body top; the clip keeps long descriptions inside the body.
        paint.setTextSize(body.height() / 2);
        paint.setColor(Color.BLACK);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        canvas.save();
        float height = fontMetrics.bottom - fontMetrics.top;
        canvas.clipRect(body);
        // An empty description draws nothing.
        if (!"".equals(totalLayer.getDescription())) {
            canvas.drawText(totalLayer.getDescription(), body.left, body.top + height, paint);
        }

        // reset clears every setting on the shared Paint and restore drops the clip, so later
        // drawing starts from defaults.
        paint.reset();
        canvas.restore();
    }


}
