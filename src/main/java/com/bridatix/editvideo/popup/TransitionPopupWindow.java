/*
 * Lets the user pick a video transition between two adjacent concatenated layers and set how long
 * it lasts. The constructor builds two lists of TransitionBean from VideoEditResourceUtil, one for
 * each of the two tabs, and shows them in a 4-column grid. Both tabs share one adapter, and
 * switching tabs swaps both its list and its click handler. setPosition must run before any item
 * click, seek release or close tap, because those handlers use the ConnectLayer it looks up. The
 * seek bar works in seconds, while the ConnectLayer and the optional listener get microseconds.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.TransitionBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.adapter.TransitionAdapter;
import com.bridatix.editvideo.manager.ConnectLayer;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;

public class TransitionPopupWindow extends BasePopupWindow {
    RecyclerView rvTransAnim;
    ImageView ivClose;
    ImageView ivConfirm;
    IndicatorSeekBar durationSeekBar;
    TabLayout tabs;

    private VideoEditResourceUtil videoEditResourceUtil;
    private int position;
    ConnectLayer connectLayer;

    public TransitionAdapter transitionAdapter;
    public OnTransitionClickListener onTransitionClickListener;
    /**
     * Default of 1,000,000 µs, which is 1 second; an item pick or a seek release overwrites it
     * with the seek bar value converted from seconds.
     */
    long transitionDuration = 1000_000;

    /**
     * Replaced with fresh lists in initView; in both lists the click handlers treat index 0 as the
     * "none" entry.
     */
    ArrayList<TransitionBean> transBaseList = new ArrayList<TransitionBean>();
    ArrayList<TransitionBean> transShadeList = new ArrayList<TransitionBean>();

    /**
     * Times passed here are in microseconds; clearing a transition reports the name "无", position
     * 0 and time 0.
     */
    public interface OnTransitionClickListener {
        void onTransitionClick(String typeEnName, int position, long transitionTime);

        void onDurationChange(long time);
    }

    public TransitionPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        // The util must be fetched before initView, which reads its title and resource arrays.
        if (videoEditResourceUtil == null) {
            videoEditResourceUtil = VideoEditResourceUtil.getInstance(activity);
        }
        initView(contentView);
    }

    public void setOnTransitionClickListener(OnTransitionClickListener onTransitionClickListener) {
        this.onTransitionClickListener = onTransitionClickListener;
    }

    /// 设置当前操作的连接层
    public void setPosition(int position) {
        this.position = position ;
        // The transition needs this layer and the one after it; if either lookup returns null, the
        // popup dismisses and connectLayer may stay null.
        connectLayer = ((VideoOperateActivity) activity).getPresenter().getConnectLayerByIndex(position);
        ConnectLayer nextConnectLayer = ((VideoOperateActivity) activity).getPresenter().getConnectLayerByIndex(position + 1);
        if (connectLayer == null || nextConnectLayer == null) {
            dismiss();
        } else {
            // 转场最大时长：相邻两段中较短者减去 0.2 秒后的一半，且不超过 3 秒
            long curTransitionDuration = connectLayer.getDuration();
            long nextConnectDuration = nextConnectLayer.getDuration();
            long curNonTransitionDuration = nextConnectDuration;
            // Start of the existing transition within this layer, in microseconds (the engine
            // gives it on the composition's time line); with none placed it is the layer's length.
            long startTimeOfComp = connectLayer.getLsoConcatVideoLayer().getTransitionStartTimeOfComp()
                    - connectLayer.getLsoConcatVideoLayer().getStartTimeOfComp();
            // Example: a layer of 5,000,000 µs with startTimeOfComp 4,000,000 gives a tail of
            // 1,000,000, which is ≤ 3,000,000, so the tail is added to a next layer of 2,000,000,
            // making 3,000,000. Then min(5,000,000, 3,000,000) − 200,000 = 2,800,000, halved to
            // 1,400,000, so the bar max is 1.4 s.
            if (startTimeOfComp != 0 && curTransitionDuration - startTimeOfComp <= 3_000_000) {
                curNonTransitionDuration += curTransitionDuration - startTimeOfComp;
            }
            long maxDuration = Math.min(curTransitionDuration, curNonTransitionDuration) - 200_000;
            maxDuration /= 2;
            if (maxDuration > 3_000_000) {
                durationSeekBar.setMax(3f);
            } else {
                durationSeekBar.setMax(maxDuration * 1.0f / 1000/1000);
            }
            // Only when a transition is already set is the bar restored, to the layer length minus
            // the transition start; with the numbers above, 5,000,000 − 4,000,000 gives 1.0 s.
            if (connectLayer.getTransitionDurationUs() != 0) {
                float realDurationUs = (connectLayer.getDuration() - startTimeOfComp);
                durationSeekBar.setProgress(realDurationUs * 1.0f / 1000 / 1000);
            }

        }
    }

    private void initView(View contentView) {
        rvTransAnim = contentView.findViewById(R.id.rv_trans_anim);
        ivClose = contentView.findViewById(R.id.iv_close);
        ivConfirm = contentView.findViewById(R.id.iv_confirm);
        durationSeekBar = contentView.findViewById(R.id.transition_duration_seekbar);
        tabs = contentView.findViewById(R.id.transition_type_title);
        // Tab index 0 is the basic set and index 1 is the shade set; the tab listener below relies
        // on this order.
        tabs.addTab(tabs.newTab().setText(activity.getResources().getString(R.string.jianying_dialog_TransitionDialog_typeTitles_basicTrans)));
        tabs.addTab(tabs.newTab().setText(activity.getResources().getString(R.string.jianying_dialog_TransitionDialog_typeTitles_shadeTrans)));
        transBaseList = new ArrayList<>();
        transShadeList = new ArrayList<>();
        // Titles and resource paths are paired by index, so each transitionBase array must be at
        // least as long as its title array.
        for (int i = 0; i < videoEditResourceUtil.getBasicTransTitle().length; i++) {
            transBaseList.add(new TransitionBean(videoEditResourceUtil.getBasicTransTitle()[i], videoEditResourceUtil.transitionBase[i]));
        }

        for (int i = 0; i < videoEditResourceUtil.getShadeTransTitle().length; i++) {
            transShadeList.add(new TransitionBean(videoEditResourceUtil.getShadeTransTitle()[i], videoEditResourceUtil.transitionShade[i]));
        }
        transitionAdapter = new TransitionAdapter(activity);
        rvTransAnim.setAdapter(transitionAdapter);
        rvTransAnim.setLayoutManager(new GridLayoutManager(activity, 4));
        // The basic list is installed first to match the first tab, which TabLayout selects when
        // it is added.
        initBaseTransition();


        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0 ) {
                    initBaseTransition();
                } else {
                    initShadeTransition();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        durationSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // The progress is in seconds, so 1.5 becomes 1,500,000 µs; the layer is updated
                // only when the drag ends, not on every onSeeking call.
                transitionDuration = (long) (seekBar.getProgressFloat() * 1000 * 1000);
                connectLayer.changeTransitionDuration(transitionDuration, true);
                if(onTransitionClickListener != null) {
                    onTransitionClickListener.onDurationChange(transitionDuration);
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close removes whatever transition the popup applied, while confirm only
                // dismisses and keeps it.
                connectLayer.cancelTransition();
                dismiss();
            }
        });

        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void initBaseTransition() {
        transitionAdapter.setTransitionBeans(transBaseList);
        // A new handler is installed on each switch, so the clicked position always indexes the
        // list currently shown.
        transitionAdapter.setOnTransitionItemClick(new TransitionAdapter.onTransitionItemClick() {

            String path;

            @Override
            public void onTransitionClick(int position) {
                // Position 0 means no transition: it reports "无", clears the selection flags in
                // both lists and removes the transition from the layer.
                if(position == 0) {

                    if(onTransitionClickListener != null ) {
                        onTransitionClickListener.onTransitionClick("无", position, 0);
                    }

                    cancelBasicSelect();
                    cancelShaderSelect();
                    connectLayer.cancelTransition();
                    return;
                }

                // Clears the shade tab's flags so that only one list keeps a selected item.
                cancelShaderSelect();
                path = VideoEditResourceUtil.getBasicTransition(activity, position);
                if (connectLayer != null) {
                    // Any existing transition is removed first, so the layer holds only the newly
                    // picked one.
                    connectLayer.cancelTransition();
                }
                try {
                    // The new transition takes whatever length the seek bar currently shows.
                    transitionDuration = (long) (durationSeekBar.getProgressFloat() * 1000 * 1000);
                    connectLayer.setTransition(position, path , transitionDuration, true);
                    if (onTransitionClickListener != null) {
                        onTransitionClickListener.onTransitionClick(transBaseList.get(position).name, position, transitionDuration);
                    }
                } catch (Exception e) {
                    // A failure in setTransition is only printed, and the listener is not told of
                    // the pick.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initShadeTransition() {
        transitionAdapter.setTransitionBeans(transShadeList);
        transitionAdapter.setOnTransitionItemClick(new TransitionAdapter.onTransitionItemClick() {

            String path;
            @Override
            public void onTransitionClick(int position) {
                if(position == 0) {

                    if(onTransitionClickListener != null ) {
                        onTransitionClickListener.onTransitionClick("无", position, 0);
                    }

                    cancelBasicSelect();
                    cancelShaderSelect();
                    connectLayer.cancelTransition();
                    return;
                }

                // Mirror of the basic handler: clears the basic tab's flags, then applies the
                // shade transition at this position.
                cancelBasicSelect();
                path = VideoEditResourceUtil.getShadeTransition(activity, position);
                if( connectLayer != null) {
                    connectLayer.cancelTransition();
                }
                try {
                    transitionDuration = (long) (durationSeekBar.getProgressFloat() * 1000 * 1000);
                    // Uses the same position both as the index into transShadeList and as the
                    // value passed to setTransition.
                    connectLayer.setTransition(position, path, transitionDuration, true);
                    if(onTransitionClickListener != null) {
                        onTransitionClickListener.onTransitionClick(transShadeList.get(position).name, position, transitionDuration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears isSelect on each flagged bean and refreshes only those rows. The row index i is sent
     * to the adapter whichever list it is showing at the time.
     */
    private void cancelBasicSelect() {
        if(transBaseList == null) {
            return;
        }

        for (int i = 0; i < transBaseList.size(); i++) {
            if(transBaseList.get(i).isSelect ) {
                transBaseList.get(i).isSelect = false;
                if(transitionAdapter != null) {
                    transitionAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Same clearing pass as cancelBasicSelect, applied to the shade list.
     */
    private void cancelShaderSelect() {
        if(transShadeList == null) {
            return ;
        }

        for (int i = 0; i < transShadeList.size(); i++) {
            if(transShadeList.get(i).isSelect ) {
                transShadeList.get(i).isSelect = false;
                if(transitionAdapter != null) {
                    transitionAdapter.notifyItemChanged(i);
                }
            }
        }
    }
}
