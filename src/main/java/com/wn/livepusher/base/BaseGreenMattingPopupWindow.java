/*
 * Base popup window for the live view. Its show helpers place the window at the bottom, top or
 * right with a matching animation, register it with the base view so the view can dismiss it on
 * destroy, and notify the visibility listener. Messages sent to handler go to the
 * afterCompletionExecute hook, and dismiss discards any still pending.
 */
package com.wn.livepusher.base;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.wn.cutvideo.R;

public class BaseGreenMattingPopupWindow extends PopupWindow {
    protected BaseGreenMattingLiveView baseView;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the window must be
     * created on a thread that has one, normally the main thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            afterCompletionExecute(msg);
        }

    };

    public BaseGreenMattingPopupWindow(View contentView, int width, int height, BaseGreenMattingLiveView baseView) {
        super(contentView, width, height);
        this.baseView = baseView;
        // Stops the soft keyboard from resizing or panning the window.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public void cancelEnable(boolean touch) {
        setTouchable(true);
        // Touch stays on; the one-argument form always leaves the window unfocusable.
        setFocusable(false);
        setOutsideTouchable(touch);
    }

    public void cancelEnable(boolean touch, boolean focus) {
        setTouchable(true);
        setFocusable(focus);
        setOutsideTouchable(touch);
    }

    /***
     * 设置背景样式
     *
     * @param color 为-1时不设置
     */
    public void setBackgroundStyle(int color) {
        // -1 is the ARGB value 0xFFFFFFFF, so opaque white cannot be set through this method.
        if (color != -1) {
            ColorDrawable bg = new ColorDrawable(color);
            setBackgroundDrawable(bg);
        }
    }

    /**
     * 出现在底部
     */
    public void setBottomPopup(View mView) {
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
            baseView.addPopupWindow(this);
        }
        if (onPopupWindowVisibleListener != null) {
            onPopupWindowVisibleListener.onShowWindow();
        }
    }

    /**
     * 出现在顶部
     */
    public void setTopPopup(View mView) {
        setAnimationStyle(R.style.CommonDialogTopAnim);
        showAtLocation(mView, Gravity.TOP, 0, 0);
        if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
            baseView.addPopupWindow(this);
        }
        if (onPopupWindowVisibleListener != null) {
            onPopupWindowVisibleListener.onShowWindow();
        }
    }

    /**
     * 出现在右侧
     */
    public void setRightPopup(View mView) {
        setAnimationStyle(R.style.CommonRightAnim);
        // Here the listener runs before registration, the reverse of the other show helpers.
        showAtLocation(mView, Gravity.RIGHT, 0, 0);
        if (onPopupWindowVisibleListener != null) {
            onPopupWindowVisibleListener.onShowWindow();
        }
        if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
            baseView.addPopupWindow(this);
        }
    }

    /**
     * 出现在底部，不裁剪，可超出屏幕
     */
    public void setClippingBottomPopup(View mView, int popHeight) {
        // Without clipping, the window may extend past the screen edges.
        setClippingEnabled(false);
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        // With bottom gravity, popHeight raises the window that many pixels above the bottom edge.
        showAtLocation(mView, Gravity.BOTTOM, 0, popHeight);
        if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
            baseView.addPopupWindow(this);
        }
        if (onPopupWindowVisibleListener != null) {
            onPopupWindowVisibleListener.onShowWindow();
        }

    }

    @Override
    public void dismiss() {
        // The listener runs after the window is gone, then pending messages are dropped so
        // afterCompletionExecute cannot fire for a closed window.
        super.dismiss();
        if (onPopupWindowVisibleListener != null) {
            onPopupWindowVisibleListener.onDismissWindow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnPopupWindowVisibleListener {
        void onShowWindow();

        void onDismissWindow();
    }

    private OnPopupWindowVisibleListener onPopupWindowVisibleListener;

    public void setOnPopupWindowVisibleListener(OnPopupWindowVisibleListener listener) {
        this.onPopupWindowVisibleListener = listener;
    }

    /**
     * Empty by default; subclasses override it to react to messages posted to handler.
     */
    public void afterCompletionExecute(Message msg) {

    }

}
