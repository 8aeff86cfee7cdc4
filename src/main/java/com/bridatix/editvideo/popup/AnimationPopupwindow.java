/*
 * Menu popup with three entry rows, one each for in, out and group animations. The rows are public
 * so that the owner can attach their click handling, and the back icon only dismisses the popup.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;

public class AnimationPopupwindow extends BasePopupWindow {
    /**
     * These rows have no listeners in this class, so any action on them comes from the code that
     * owns the popup.
     */
    public LinearLayout animation_in;
    public LinearLayout animation_out;
    public LinearLayout animation_group;
    ImageView back;

    public AnimationPopupwindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);

        animation_in = contentView.findViewById(R.id.animation_pop_video_in);
        animation_out = contentView.findViewById(R.id.animation_pop_video_out);
        animation_group = contentView.findViewById(R.id.animation_pop_video_group);

        back = contentView.findViewById(R.id.iv_animation_return);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
