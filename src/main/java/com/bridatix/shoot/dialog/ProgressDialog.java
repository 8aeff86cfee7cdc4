/*
 * Builds a non-cancelable loading dialog with a spinning image and a text line, then lets callers
 * show it, dismiss it, change its message and adjust its cancel behaviour. createLoadingDialog
 * must run first, because every other method checks for a null dialog or text view and does
 * nothing until it has.
 */
package com.bridatix.shoot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatix.shoot.R;

public class ProgressDialog {
    private TextView mTextMsg;
    private Dialog mDialog;

    /**
     * Inflates the layout, starts the image animation at once and puts the inner LinearLayout into
     * a full-size dialog; calling it again replaces the dialog and text view that the other
     * methods use.
     */
    public void createLoadingDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.beauty_layout_loading_progress, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.beauty_ll_progress);// 加载布局
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.beauty_iv_progress_img);
        mTextMsg = (TextView) v.findViewById(R.id.beauty_tv_msg);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
                R.anim.beauty_load_progress_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        mDialog = new Dialog(context, R.style.BeautyLoadingDialog);// 创建自定义样式dialog
        mDialog.setCancelable(false);// 不可以用“返回键”取消
        mDialog.setContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局
    }

    public void setCancelable(boolean flag) {
        if (mDialog != null) mDialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean flag) {
        if (mDialog != null) mDialog.setCanceledOnTouchOutside(flag);
    }

    public void show() {
        if (mDialog != null) mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }

    public void setMsg(String msg) {
        if (mTextMsg == null) return;
        // A message view that is GONE is made visible, so setting text always shows it; INVISIBLE
        // is left as it is.
        if (mTextMsg.getVisibility() == View.GONE)
            mTextMsg.setVisibility(View.VISIBLE);
        mTextMsg.setText(msg);
    }
}
