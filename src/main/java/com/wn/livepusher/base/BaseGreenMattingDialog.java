/*
 * Base dialog tied to a live view. It registers itself with that view on show and unregisters on
 * dismiss, so the view can close it when destroyed. setBottom and setCenter configure the window's
 * gravity, size, dim and animation, and return this so they can be chained before show.
 */
package com.wn.livepusher.base;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bridatix.common.util.NotchAdapter;
import com.wn.cutvideo.R;

public class BaseGreenMattingDialog extends Dialog {
    /**
     * Resources are cached from the activity at construction for subclasses to use.
     */
    protected Activity mActivity;
    protected BaseGreenMattingLiveView baseView;
    protected Resources resources;

    public BaseGreenMattingDialog(Activity activity, BaseGreenMattingLiveView baseView, boolean cancel, int layout) {
        super(activity, R.style.CommonDialogTheme);
        this.mActivity = activity;
        this.baseView = baseView;
        resources = activity.getResources();
        // The layout is set in the constructor, so subclasses can look up views right after
        // calling super.
        setContentView(layout);
        setCancelable(cancel);
    }

    /**
     * 底部弹出
     *
     * @param alpha     背景暗度，0~1之外不设置
     * @param animSpeed 是否使用弹出动画
     */
    public BaseGreenMattingDialog setBottom(float alpha, boolean animSpeed) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Values outside 0 to 1 leave the theme's dim unchanged; for example, -1 or 1.5 keep it,
        // while 0 removes the dim entirely.
        if (alpha >= 0 && alpha <= 1)
            window.setDimAmount(alpha);
        if (animSpeed)
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        return this;
    }

    public BaseGreenMattingDialog setBottom() {
        // Uses no dim and the slide animation.
        setBottom(0, true);
        return this;
    }

    /**
     * 居中弹出
     *
     * @param alpha     背景暗度，0~1之外不设置
     * @param animSpeed 是否使用弹出动画
     */
    public BaseGreenMattingDialog setCenter(float alpha, boolean animSpeed) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (alpha >= 0 && alpha <= 1)
            window.setDimAmount(alpha);
        if (animSpeed)
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        return this;
    }

    public BaseGreenMattingDialog setCenter(float alpha, boolean animSpeed, int width, int height) {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Unlike the two-argument form, the caller's width and height replace MATCH_PARENT and
        // WRAP_CONTENT.
        window.setLayout(width, height);
        if (alpha >= 0 && alpha <= 1)
            window.setDimAmount(alpha);
        if (animSpeed)
            window.setWindowAnimations(R.style.CommonDialogBottomAnim);
        return this;
    }

    @Override
    public void show() {
        try {
            // Registration comes first, so the view can dismiss this dialog on destroy even if
            // showing fails below.
            if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
                baseView.addDialog(this);
            }

            // The window is non-focusable only during super.show() and focusable again right
            // after, so it appears without taking focus at that moment but still accepts input
            // afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (NotchAdapter.isHasNotch()) {
                NotchAdapter.notchNoImmersive(getWindow(), getContext().getResources().getColor(R.color.colorPrimary));
            } else {
                NotchAdapter.immersiveShowStatusBar(getWindow());
            }
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            // Any failure is only printed; the dialog may then stay registered without being
            // shown.
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            if (baseView != null && baseView instanceof BaseGreenMattingLiveView) {
                // Unregistering before super.dismiss keeps the view's list in step with visible
                // dialogs.
                baseView.removeDialog(this);
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
