/*
 * Previews one media item in a popup: images are loaded into an ImageView with Glide, while videos
 * are checked with MediaInfo and played by a MediaPlayer drawing into a TextureRenderView2.
 * setResPath picks the branch; for video, initTextureView waits for the surface, startVPlayer
 * prepares the player asynchronously, and onPrepared sizes the view and starts looping playback. A
 * positionRunnable re-posted every 100 ms on the inherited handler moves the seek bar, the manual
 * flag holds it still during a drag, and dismiss releases the player.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.view.CircleCheckView;
import com.bridatix.editvideo.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.oldVersion.TextureRenderView2;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;

/*
素材预览弹窗
 */
public class ResPreviewPopupWindow extends BasePopupWindow {
    private ImageView close;
    public CircleCheckView checkView;
    private TextureRenderView2 videoPreviewRender;
    private ImageView picPreview;
    private IndicatorSeekBar progressSeekBar;
    public TextView next;
    private ImageView videoSwitch;
    private MediaInfo mediaInfo;
    private String resPath;
    private MediaPlayer mediaPlayer = null;
    private Runnable positionRunnable;
    /**
     * True from the start of a seek-bar drag until the resulting seek completes, so position
     * updates do not move the bar under the user's finger.
     */
    private boolean manual = false;

    public ResPreviewPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        close = contentView.findViewById(R.id.res_preview_close);
        checkView = contentView.findViewById(R.id.res_preview_circle_check_view);
        videoPreviewRender = contentView.findViewById(R.id.res_preview_texture_render_view);
        picPreview = contentView.findViewById(R.id.res_preview_pic_preview_iv);
        progressSeekBar = contentView.findViewById(R.id.res_preview_video_progress_seek_bar);
        next = contentView.findViewById(R.id.res_preview_selector_tv_next);
        videoSwitch = contentView.findViewById(R.id.res_preview_video_switch);
        progressSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                // The flag is raised only when a player exists; for image previews the bar is
                // hidden and there is nothing to seek.
                if (mediaPlayer != null)
                    manual = true;
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                if (mediaPlayer != null) {
                    // Position updates stop and playback pauses before seeking; the seek-complete
                    // listener then clears manual and calls playVideo, which resumes both.
                    handler.removeCallbacks(positionRunnable);
                    mediaPlayer.pause();
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            manual = false;
                            playVideo();
                        }
                    });
                    // 8.0及以上可指定精确跳转模式
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Progress is treated as a 0–1 fraction of the duration, the scale
                        // positionRunnable writes: a 20000 ms clip at 0.25 seeks to 5000 ms.
                        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * 1f * seekBar.getProgressFloat()), MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * 1f * seekBar.getProgressFloat()));
                    }
                }
            }
        });
        videoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
        });
        checkView.setCircleColor(Color.parseColor("#FFDB3253"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public void setResPath(MediaEntityBean mediaEntityBean) {
        resPath = mediaEntityBean.path;
        // The type is matched by prefix, e.g. video/mp4 takes the video branch; a type starting
        // with neither leaves the views as they were.
        if (mediaEntityBean.type.startsWith("video")) {
            picPreview.setVisibility(View.GONE);
            videoPreviewRender.setVisibility(View.VISIBLE);
            progressSeekBar.setVisibility(View.VISIBLE);
            videoSwitch.setVisibility(View.VISIBLE);
            mediaInfo = new MediaInfo(resPath);
            // If MediaInfo cannot prepare the file, the popup closes instead of waiting for a
            // surface.
            if (mediaInfo.prepare()) {
                initTextureView();
            } else {
                Log.e("Bridatix error", " setResPath:  not support  video format  ," + resPath);
                dismiss();
            }
        } else if (mediaEntityBean.type.startsWith("image")) {
            picPreview.setVisibility(View.VISIBLE);
            videoPreviewRender.setVisibility(View.GONE);
            progressSeekBar.setVisibility(View.GONE);
            videoSwitch.setVisibility(View.GONE);
            Glide.with(activity).load(resPath).into(picPreview);
        }

    }
    /*
    加载视频的预览
     */
    private void initTextureView() {
        // Player setup waits until the TextureView has a SurfaceTexture, because the player needs
        // a Surface to draw into.
        videoPreviewRender.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startVPlayer(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }
    private void startVPlayer(final Surface surface) {
        // Built before the player so playVideo has a task to post; each run writes position /
        // duration, e.g. 3000 of 12000 ms gives 0.25, and re-posts itself after 100 ms while the
        // player exists.
        positionRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    float progress = (1.0f * mediaPlayer.getCurrentPosition()) / (1.0f * mediaPlayer.getDuration());
                    if (!manual) {
                        progressSeekBar.setProgress(progress);
                    }
                    if (handler != null)
                        handler.postDelayed(positionRunnable, 100);
                }
            }
        };
        mediaPlayer = new MediaPlayer();
        try {
            /*
             * 设置要播放的文件
             */
            mediaPlayer.setDataSource(resPath);
        } catch (IOException e) {
            e.printStackTrace();
            // A data-source failure releases the half-built player, clears the field and closes
            // the popup.
            mediaPlayer.release();
            mediaPlayer = null;
            dismiss();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Surface, video size and display ratio are applied only once preparation
                // finishes; then playback starts and is set to loop, so the empty completion
                // listener has no work.
                mediaPlayer.setSurface(surface);
                videoPreviewRender.setVideoSize(mediaInfo.getWidth(), mediaInfo.getHeight());
                videoPreviewRender.setDisplayRatio(0);
                videoPreviewRender.requestLayout();
                playVideo();
                mediaPlayer.setLooping(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        // Preparation runs asynchronously; everything after it happens in onPrepared.
        mediaPlayer.prepareAsync();
    }

    private void playVideo() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        if (handler != null) {
            videoSwitch.setImageResource(R.drawable.ic_video_stop);
            handler.postDelayed(positionRunnable, 100);
        }
    }

    private void pauseVideo() {
        // Icon and position updates change only when the player was actually playing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (handler != null) {
                videoSwitch.setImageResource(R.drawable.ic_video_play);
                handler.removeCallbacks(positionRunnable);
            }
        }
    }
    /**
     * Lets the caller set the bottom button's label, background colour and whether it reacts to
     * taps.
     */
    public void setNextBtnText(String text, int bgColor, boolean clickable) {
        if (next != null) {
            next.setText(text);
            next.setBackgroundColor(bgColor);
            next.setClickable(clickable);
        }
    }
    @Override
    public void dismiss() {
        // Every dismiss, including the failure paths above, also releases the player.
        super.dismiss();
        release();
    }

    /**
     * After the first call mediaPlayer is null, so repeated calls do nothing.
     */
    public void release(){
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
