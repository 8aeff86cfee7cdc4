/*
 * Records a voice-over while the video plays. A long press on the start button mutes the editor,
 * starts the audio recorder and playback, and starts a one-second handler tick that updates the
 * elapsed time. Releasing the finger stops the recorder, keeps the file path, pauses playback and
 * restores sound. Confirm passes the path and the playback start time to the registered listener,
 * while cancel and dismiss release the recorder and reset all state. The window must be opened
 * through showAtLocation, because that call creates the handler the press handlers use.
 */
package com.bridatix.editvideo.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.common.util.ToastUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.lansosdk.box.LSOAudioRecorder;

/**
 * 音频录制弹框
 *
 */

public class VoiceRecordingPopupWindow extends BasePopupWindow {
    Handler handler;
    Message message;
    /**
     * True only between a long press that started recording and the next finger release; the touch
     * listener checks it so that an ordinary release does nothing.
     */
    boolean recording = false;

    private onVideoRecordingAddedListener onVideoRecordingAddedListener;


    private float volume;

    public onVideoRecordingAddedListener getOnVideoRecordingAddedListener() {
        return onVideoRecordingAddedListener;
    }

    public void setOnVideoRecordingAddedListener(VoiceRecordingPopupWindow.onVideoRecordingAddedListener onVideoRecordingAddedListener) {
        this.onVideoRecordingAddedListener = onVideoRecordingAddedListener;
    }

    /**
     * Receives the recorded file path and the player time, in microseconds, at which recording
     * began.
     */
    public interface onVideoRecordingAddedListener {
        void onAudioAdded(String path, long startTime);
    }

    ImageView confirm; // 确认
    ImageView cancel; // 取消
    ImageView start;  // 开始录制
    TextView time;    // 录制时间
    /**
     * Elapsed recording time in milliseconds, advanced by 1000 per tick; after three ticks it is
     * 3000.
     */
    int countMs = 0;
    LSOAudioRecorder lsoAudioRecorder;
    /**
     * Null means nothing has been recorded and allows a long press; any other value, including the
     * empty string set after confirming, blocks a new recording until dismiss resets it to null.
     */
    String path;
    long startTime = 0L;

    public long getStartTime() {
        return startTime;
    }

    /**
     * Each 2101 message adds one second and reposts itself one second later, so the count keeps
     * running until removeMessages(2101) is called; if time is null, the chain stops.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2101) {
                    countMs += 1000;
                    if (time != null) {
                        time.setText(TimeUtil.msToSecond(countMs));
                        message = handler.obtainMessage();
                        message.what = 2101;
                        handler.sendMessageDelayed(message, 1000);
                    }
                }
            }
        };
    }


    public VoiceRecordingPopupWindow(View popView, int width, int height, Activity context) {
        super(popView, width, height, context);
        // Scales the start button from 1 to 1.3 over 300ms when recording begins; reverse() on
        // release shrinks it back.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.3f).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                start.setScaleX( (float) animation.getAnimatedValue());
                start.setScaleY((float) animation.getAnimatedValue());
            }
        });
        lsoAudioRecorder = new LSOAudioRecorder();
        confirm = popView.findViewById(R.id.voice_recording_iv_confirm);
        cancel = popView.findViewById(R.id.voice_recording_iv_close);
        start = popView.findViewById(R.id.voice_recording_start_im);
        time = popView.findViewById(R.id.voice_recording_time_tv);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty path is reported, so confirming without a finished recording
                // just closes; a listener must be set before a recording is confirmed.
                if (path != null && !path.isEmpty()) {
                    onVideoRecordingAddedListener.onAudioAdded(path, startTime);
                    path = "";
                }
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a recording in progress before releasing the recorder; its output is
                // dropped because path is not updated here.
                if (lsoAudioRecorder.isRecording()) {
                    lsoAudioRecorder.stop();
                }
                lsoAudioRecorder.release();
                dismiss();
            }
        });


        start.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A finished recording is already pending, so further long presses are consumed
                // without starting another.
                if (path != null) {
                    return true;
                }
                ((VideoOperateActivity)context).getPresenter().setMute();
                recording = true;
                animator.start();
                // The first tick is posted one second ahead, so the display first changes after
                // one full second.
                message = handler.obtainMessage();
                message.what = 2101;
                handler.sendMessageDelayed(message, 1000);
                if (lsoAudioRecorder != null) {
                    // A failed start shows a toast and consumes the press. On success, startTime
                    // is read after the recorder starts and then playback begins, so the clip is
                    // placed at the timeline position where recording began.
                    try {

                        lsoAudioRecorder.start();
                    } catch (Exception e) {
                        ToastUtil.toastShortShow(context, context.getResources().getString(R.string.jianying_popup_VoiceRecordingPopupWindow_recode_fail));
                        
                        return true;
                    }
                    //时间
                    startTime = ((VideoOperateActivity) context).getEditPlayer().getCurrentTimeUs();
                    ((VideoOperateActivity) context).play();
                    return true;
                }
                // Reached only when the recorder field is null.
                ToastUtil.toastLongShow(context, context.getResources().getString(R.string.jianying_popup_VoiceRecordingPopupWindow_recode_fail));
                return true;
            }
        });
        start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The false returned below leaves the event to the view so that long-press
                // detection still runs; only a release that ends an active recording is handled
                // here.
                if (event.getAction() == MotionEvent.ACTION_UP && recording) {
                    // 取消计时
                    handler.removeMessages(2101);
                    recording = false;
                    animator.reverse();
                    //给path赋值
                    path = lsoAudioRecorder.stop();
                    //暂停画面 和 声音
                    ((VideoOperateActivity) context).pause();
                    ((VideoOperateActivity) context).getPresenter()
                            .cancelMute();
                }
                return false;
            }

        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Creates the handler on each showing because dismiss clears it, pauses the player, and makes
     * a new recorder because dismiss released the previous one.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        initHandler();
        ((VideoOperateActivity)activity).pause();
        lsoAudioRecorder = new LSOAudioRecorder();
    }

    @Override
    public void dismiss() {
        // Resets the label and clears the pending tick, recorder, path, start time and counter, so
        // the next showing starts from zero.
        time.setText(activity.getResources().getString(R.string.jianying_popup_VoiceRecordingPopupWindow_recode));
        if (handler != null) {
            handler.removeMessages(2101);
            handler = null;
        }
        if (message != null) {
            message = null;
        }
        if (lsoAudioRecorder != null) {
            lsoAudioRecorder.release();
            lsoAudioRecorder = null;
        }
        path = null;
        startTime = 0;
        countMs = 0;
        super.dismiss();
    }
}
