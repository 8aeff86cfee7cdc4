/*
 * Popup that lists in, out or group animations so the user can pick one. setType stores the kind
 * and calls init, which rebuilds the list: a "none" entry at index 0, followed by the names and
 * drawables from VideoEditResourceUtil for that kind. The adapter is created once and reused on
 * later calls. Each pick updates the visibility of the timing row and is forwarded to
 * OnAddAnimationListener with the list position. The owner reads the public seek bar and timing
 * views directly.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.TransitionBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.AnimationAddAdapter;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

public class AnimationAddPopupWindow extends BasePopupWindow {

    private VideoEditResourceUtil videoEditResourceUtil;
    private RecyclerView animation_recycler;
    public RelativeLayout group_times_rl;
    public TextView times_current;
    public LinearLayout animation_time_ll;
    private TextView title;
    private ImageView confirm;
    private ImageView cancel;
    public IndicatorSeekBar animation_time;
    public AnimationAddAdapter animationAddAdapter;
    private List<TransitionBean> transitionBeans = new ArrayList<>();
    /**
     * Values accepted by setType. Any other value leaves the list with only the "none" entry and
     * keeps the previous title.
     */
    public static final int ANIMATION_IN = 5000;
    public static final int ANIMATION_OUT = 5001;
    public static final int ANIMATION_GROUP = 5002;
    private OnAddAnimationListener onAddAnimationListener;
    private int type;


    public AnimationAddPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);

        // Fetches the shared resource helper from the activity when the window is built; init
        // reads the animation arrays from it.
        if (videoEditResourceUtil == null) {
            videoEditResourceUtil = VideoEditResourceUtil.getInstance(activity);
        }

        group_times_rl = contentView.findViewById(R.id.group_animation_times_rl);
        times_current = contentView.findViewById(R.id.times_current);
        animation_time_ll = contentView.findViewById(R.id.animation_add_time_ll);
        animation_recycler = contentView.findViewById(R.id.animation_add_reyclerview);
        animation_time = contentView.findViewById(R.id.animation_add_start_time_seek);
        title = contentView.findViewById(R.id.animation_add_pop_setting_title);
        confirm = contentView.findViewById(R.id.animation_add_pop_iv_confirm);
        cancel = contentView.findViewById(R.id.animation_add_pop_iv_close);


        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void init() {
        // Clears the previous list first, so repeated setType calls do not stack entries.
        if (transitionBeans != null && transitionBeans.size() != 0) {
            transitionBeans.clear();
        }
        transitionBeans.add(new TransitionBean(activity.getResources().getString(R.string.none_status), R.drawable.icon_none_selector));

        if (type == ANIMATION_OUT) {
            // The name at index i is paired with the drawable at index i, so each name array must
            // be at least as long as its drawable array. For example, three out animations produce
            // a list of four items, and position 1 is the first out animation.
            for (int i = 0; i < videoEditResourceUtil.animationOut.length; i++) {
                transitionBeans.add(new TransitionBean(videoEditResourceUtil.getOutAnimationName()[i], videoEditResourceUtil.animationOut[i]));
            }
            // Only group animations show the repeat-times row. INVISIBLE keeps the space it
            // occupies so the layout does not shift between types.
            group_times_rl.setVisibility(View.INVISIBLE);
            title.setText(activity.getResources().getString(R.string.jianying_popup_AnimationAddPopupWindow_XML_out_animation));
        } else if (type == ANIMATION_IN) {
            for (int i = 0; i < videoEditResourceUtil.animationIn.length; i++) {
                transitionBeans.add(new TransitionBean(videoEditResourceUtil.getInAnimationName()[i], videoEditResourceUtil.animationIn[i]));
            }
            group_times_rl.setVisibility(View.INVISIBLE);
            title.setText(activity.getResources().getString(R.string.jianying_popup_AnimationAddPopupWindow_XML_in_animation));
        } else if (type == ANIMATION_GROUP) {
            for (int i = 0; i < videoEditResourceUtil.animationCombination.length; i++) {
                transitionBeans.add(new TransitionBean(videoEditResourceUtil.getGroupAnimationName()[i], videoEditResourceUtil.animationCombination[i]));
            }
            group_times_rl.setVisibility(View.VISIBLE);
            title.setText(activity.getResources().getString(R.string.jianying_popup_AnimationAddPopupWindow_XML_group_animation));

        }

        // The adapter and the horizontal layout manager are attached only on the first init; later
        // calls only replace the data.
        if (animationAddAdapter == null) {
            animationAddAdapter = new AnimationAddAdapter(activity);
            animation_recycler.setAdapter(animationAddAdapter);
            animation_recycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        }
        animationAddAdapter.setAnimations(transitionBeans);

        // This listener is set again on every init and replaces the previous one.
        animationAddAdapter.setOnAnimationClickListener(new AnimationAddAdapter.OnAnimationClickListener() {
            @Override
            public void OnClickAnimation(int position) {
                // Position 0 is the "none" entry, so the timing row is hidden for it and shown for
                // any real animation.
                if (position != 0) {
                    animation_time_ll.setVisibility(View.VISIBLE);
                } else {
                    animation_time_ll.setVisibility(View.INVISIBLE);
                }
                if (onAddAnimationListener != null) {
                    onAddAnimationListener.OnAddAnimation(position);
                }
            }
        });

    }

    /**
     * Call this before showing the popup; it is the only path in this class that fills the list.
     */
    public void setType(int type) {
        this.type = type;
        init();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * 选择动画时的回调
     */
    public interface OnAddAnimationListener {
        /**
         * position is the adapter index, which includes "none" at 0, so position - 1 is the index
         * into the matching VideoEditResourceUtil arrays.
         */
        void OnAddAnimation(int position);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnAddAnimationListener(OnAddAnimationListener onAddAnimationListener) {
        this.onAddAnimationListener = onAddAnimationListener;
    }
}
