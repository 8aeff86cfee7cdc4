/*
 * PopupWindow base that shows itself at the bottom, top or right edge of the window holding a
 * given view, each with its own animation style, and offers setters for touch, focus and
 * background. Each show method registers the popup with a host BaseActivity, which dismisses it on
 * destroy, and notifies an optional visibility listener. dismiss notifies the listener and clears
 * the handler's pending messages. Subclasses receive handler messages through
 * afterCompletionExecute.
 */
package com.bridatix.common.base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bridatix.common.R;

public class BasePopupWindow extends PopupWindow{
    protected Activity activity;

    public BasePopupWindow(View view, int w, int h, Activity activity) {
        super(view,w,h);
        this.activity=activity;
        // ADJUST_NOTHING leaves the popup in place when the keyboard opens.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * 开启取消
     * */
    public void cancelEnable(boolean outTouch){
        // Not focusable, so the window below keeps key and keyboard input. outTouch sets whether
        // touches outside the popup are sent to it.
        this.setTouchable(true);
        this.setFocusable(false);
        this.setOutsideTouchable(outTouch);
    }

    public void cancelEnable(boolean outTouch,boolean focus){
        this.setTouchable(true);
        this.setFocusable(focus);
        this.setOutsideTouchable(outTouch);
    }

    public void setBackgroundStyle(int color){
        // -1 means keep the current background. Opaque white is also -1 as an int (0xFFFFFFFF), so
        // it is skipped as well.
        if(color!=-1){
            setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /**
     * Every message goes to afterCompletionExecute, and dismiss clears any that are still queued.
     */
    protected Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            afterCompletionExecute(msg);
        }
    };

    public void afterCompletionExecute(Message msg){

    }

    public void setBottomPopup(View view){
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        // The position is relative to the window that holds view, not to the view itself, so
        // offsets 0,0 pin the popup to the bottom edge.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        if( activity!=null
                && activity instanceof BaseActivity){
            //确保生命周期内关闭
            ((BaseActivity)activity).addPopupWindow(this);
        }
        if(onPopupWindowVisibleListener!=null)onPopupWindowVisibleListener.onShowWindow();
    }


    public void setTopPopup(View view){
        setAnimationStyle(R.style.CommonDialogTopAnim);
        showAtLocation(view, Gravity.TOP, 0, 0);
        if( activity!=null
                && activity instanceof BaseActivity){
            //确保生命周期内关闭
            ((BaseActivity)activity).addPopupWindow(this);
        }
        if(onPopupWindowVisibleListener!=null)onPopupWindowVisibleListener.onShowWindow();
    }


    /**
     * 可以利用布局区域影响长度
     * */
    public void setRightPopup(View view){
        setAnimationStyle(R.style.CommonRightAnim);
        showAtLocation(view, Gravity.RIGHT, 0, 0);
        if(onPopupWindowVisibleListener!=null)onPopupWindowVisibleListener.onShowWindow();
        if( activity!=null
                && activity instanceof BaseActivity){
            //确保生命周期内关闭
            ((BaseActivity)activity).addPopupWindow(this);
        }

    }

    public void setClippingBottomPopup(View view,int offsetY){
        // With clipping off the popup may extend past the screen. Under BOTTOM gravity, a positive
        // offsetY lifts it that many pixels above the bottom edge.
        setClippingEnabled(false);
        setAnimationStyle(R.style.CommonDialogBottomAnim);
        showAtLocation(view, Gravity.BOTTOM, 0, offsetY);
        if( activity!=null
                && activity instanceof BaseActivity){
            //确保生命周期内关闭
            ((BaseActivity)activity).addPopupWindow(this);
        }
        if(onPopupWindowVisibleListener!=null)onPopupWindowVisibleListener.onShowWindow();
    }


    @Override
    public void dismiss() {
        // The listener and handler cleanup run after super.dismiss, including when the host
        // BaseActivity dismisses popups in onDestroy.
        super.dismiss();
        if(onPopupWindowVisibleListener!=null)onPopupWindowVisibleListener.onDismissWindow();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    private OnPopupWindowVisibleListener onPopupWindowVisibleListener;

    public void setOnPopupWindowVisibleListener(OnPopupWindowVisibleListener onPopupWindowVisibleListener) {
        this.onPopupWindowVisibleListener = onPopupWindowVisibleListener;
    }

    /**
     * onShowWindow fires after each show method and onDismissWindow after each dismiss call.
     */
    public interface OnPopupWindowVisibleListener{
        void onShowWindow();
        void onDismissWindow();
    }
}
