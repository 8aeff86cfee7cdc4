/*
 * Plays one video file full screen in a loop and lets the user save it to the photo album or jump
 * to another app to share it. onCreate reads the path from the "videopath" extra, probes it with
 * MediaInfo and shows the screen size, video size and duration in tvScreen. isSupport is set only
 * when probing succeeds, and play runs only when it is true. play starts a MediaPlayer on the
 * TextureRenderView2 surface, called from either the surface-available callback or onResume.
 * onPause and onDestroy stop and release the player and set mediaPlayer back to null.
 */
package com.bridatix.editvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.ToastUtil;
import com.bridatix.editvideo.util.DemoUtil;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.oldVersion.TextureRenderView2;

import java.io.IOException;

public class EditVideoPlayerActivity extends Activity {

    private static final String TAG = "VideoPlayerActivity";
    /**
     * When true, the probed media info is logged after a successful prepare.
     */
    private static final boolean VERBOSE = true;
    /**
     * 视频路径
     */
    String videoPath = null;

    private MediaPlayer mediaPlayer = null;
    private int screenWidth = 0, screenHeight = 0;
    private MediaInfo mediaInfo;

    private TextureRenderView2 textureView;

    /**
     * 是否支持播放此视频.
     */
    private boolean isSupport = false;
    /**
     * Shows the information line built in onCreate; play appends the player name to it.
     */
    TextView tvScreen;

    ImageView ivWechatShare;

    private String type;

    ImageView close;
    TextView complete;

    /**
     * From API 19 this hides the status and navigation bars each time the window gains focus,
     * using sticky immersive mode. Reapplying on every focus gain restores full screen after
     * dialogs or app switches.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_edit_preview_video);

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        close = (ImageView) findViewById(R.id.video_edit_preview_iv_return);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        complete = (TextView) findViewById(R.id.video_edit_video_preview_complete);
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the file into the album runs on a new thread. The toast is posted back
                // to the UI thread only when saving returns true, so a failure shows nothing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (FileUtil.saveFileToAlbum2(getApplicationContext(), videoPath)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.toastShortShow(EditVideoPlayerActivity.this, getResources().getString(com.bridatix.common.R.string.save_local));
                                }
                            });
                        }
                    }
                }).start();
            }
        });

        textureView = (TextureRenderView2) findViewById(R.id.surface1);
        videoPath = getIntent().getStringExtra("videopath");
        tvScreen = (TextView) findViewById(R.id.id_palyer_screenhinit);
        ivWechatShare = (ImageView) findViewById(R.id.iv_wechat_share);
        ivWechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another app's launcher activity by explicit component in a new task; if
                // that app is not installed, startActivity throws ActivityNotFoundException and a
                // toast is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cn);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtil.toastShortShow(EditVideoPlayerActivity.this, "检查到您的手机没有安装微信，请安装后使用该功能");
                }
            }
        });
        // Screen size in pixels, used in the info text and in play to choose the display ratio.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        String screen = "屏幕：";
        screen += String.valueOf(screenWidth);
        screen += "x";
        screen += String.valueOf(screenHeight);

        mediaInfo = new MediaInfo(videoPath);
        // A failed probe shows a dialog and leaves isSupport false, so neither the surface
        // callback nor onResume will start playback.
        if (!mediaInfo.prepare()) {
            showHintDialog();
            isSupport = false;
        } else {
            if (VERBOSE)
                Log.i(TAG, "info:\n" + mediaInfo.toString());
            isSupport = true;
            screen += ";视频：";
            screen += String.valueOf(mediaInfo.getWidth());
            screen += "x";
            screen += String.valueOf(mediaInfo.getHeight());
            screen += ";时长:";
            screen += String.valueOf(mediaInfo.vDuration);
        }

        tvScreen.setText(screen);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Starts playback when the surface becomes ready after onResume has already run,
                // since onResume only plays on a surface that is already available.
                if (isSupport) {
                    play(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // Returning false tells the view not to release the SurfaceTexture itself when the
            // surface goes away.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    private void showHintDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("VideoPlayerActivity 抱歉,暂时不支持当前视频格式")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Creates a new player each time the surface becomes available; onPause releases it, so coming
     * back from pause creates it again in onResume when the surface is still available.
     */
    public void play(Surface sur) {

        // Without a path nothing is played and mediaPlayer stays null.
        if (videoPath == null) {
            return;
        }

        String player = "播放:";
        tvScreen.setText(tvScreen.getText().toString() + ";" + player + "MediaPlayer ");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(EditVideoPlayerActivity.this,
                        "视频播放完毕!",
                        Toast.LENGTH_SHORT).show();
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);

            mediaPlayer.setSurface(sur);
            // prepare is synchronous, so this call blocks the calling thread until the file is
            // ready to play.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);

            // Ratio mode 0 is used when the probed video fits the screen in both dimensions, and
            // mode 2 otherwise. For example, a 1920x1080 video on a 1080x2340 screen fails 1080 >=
            // 1920 and gets mode 2.
            if (screenWidth >= mediaInfo.getWidth() && screenHeight >= mediaInfo.getHeight()) {
                textureView.setDisplayRatio(0);
            } else {
                textureView.setDisplayRatio(2);
            }
            // The size comes from the prepared player rather than the probe, and requestLayout
            // makes the view remeasure with it.
            textureView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
            textureView.requestLayout();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            DemoUtil.showDialog(this, "系统的MediaPlayer无法播放此视频, 请联系我们.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds playback after onPause released the player, provided the file was playable and
        // the surface still exists.
        if (mediaPlayer == null && isSupport && textureView.isAvailable()) {
            play(new Surface(textureView.getSurfaceTexture()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is released on every pause so it is not held while the screen is hidden;
        // onResume builds a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Releases a player that is still held when the activity is destroyed without onPause
        // having cleared it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
