/*
 * Dialog base using the CommonDialogTheme style. It sets its layout and cancelability in the
 * constructor and offers chained setters for bottom or centred placement, with an optional dim
 * level and animation. Inside a BaseActivity it registers on show and unregisters on dismiss, so
 * the activity can close any dialog left open when it is destroyed. show and dismiss catch
 * exceptions and only print them.
 */
package com.bridatix.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bridatix.common.R;
import com.bridatix.common.util.NotchAdapter;

public class BaseDialog extends Dialog {
    protected Activity mActivity;
    protected Resources resources;
    public BaseDialog(Activity activity,boolean cancel,int layoutId) {
        super(activity, R.style.CommonDialogTheme);
        mActivity=activity;
        resources=activity.getResources();
        // Since the layout is set here, subclasses can look up views right after calling super.
        setContentView(layoutId);
        setCancelable(cancel);

    }
    /**
     * Spans the full width, wraps the content height and sits at the bottom. dim is applied only
     * from 0 to 1, so passing -1 keeps the theme's dim. animate applies the bottom slide
     * animation.
     */
    public BaseDialog setBottom(float dim,boolean animate){
        Window window =getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if(dim>=0&&dim<=1){
            window.setDimAmount(dim);//设置昏暗度
        }
        if(animate){
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    public BaseDialog setBottom(){
        // Shorthand for no dimming (0) with animation.
        setBottom(0f,true);
        return this;
    }

    public BaseDialog setCenter(float dim,boolean animate){
        Window window =getWindow();
        window.setGravity(Gravity.CENTER);
        // Same sizing as setBottom but centred, and it reuses the bottom animation style.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if(dim>=0&&dim<=1){
            window.setDimAmount(dim);//设置昏暗度
        }
        if(animate){
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    public BaseDialog setCenter(float dim,boolean animate,int width,int height){
        Window window =getWindow();
        window.setGravity(Gravity.CENTER);
        // width and height go straight to Window.setLayout, so they are pixels or the MATCH_PARENT
        // and WRAP_CONTENT constants.
        window.setLayout(width,height);
        if(dim>=0&&dim<=1){
            window.setDimAmount(dim);//设置昏暗度
        }
        if(animate){
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        }
        return this;
    }

    @Override
    public void show() {
        // Registration comes before super.show, so the dialog is recorded even if showing then
        // throws. addDialog ignores it while the activity is finishing.
        try {
            //添加
            if(mActivity!=null       &&
                    mActivity instanceof BaseActivity
            ) {
                ((BaseActivity)mActivity).addDialog(this);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if(NotchAdapter.isHasNotch()){
                //刘海屏沉浸
                NotchAdapter.notchNoImmersive(getWindow(),getContext().getResources().getColor(R.color.colorPrimary));
            }else {
                NotchAdapter.immersiveShowStatusBar(getWindow());
            }
			super.show();
            // The flag has to be cleared after super.show; while it is set, the dialog cannot take
            // focus or keyboard input.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        // Unregisters first, so the activity no longer holds this dialog once it is closed.
        try {
            //移除
            if (mActivity != null &&
                    mActivity instanceof BaseActivity
            ) {
                ((BaseActivity) mActivity).removeDialog(this);
            }

            super.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
