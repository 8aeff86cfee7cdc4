/*
 * Plays a recorded video, given by the videoPath intent extra, in a looping preview, and lets a
 * member save it to the photo album. initView probes the file with MediaInfo first. Only if that
 * succeeds does the texture listener create a MediaPlayer once the surface becomes available, and
 * the probed width and height size the view after the player is prepared. onPause, onResume and
 * onDestroy pause, restart and release that player. Saving runs on a worker thread that reports
 * back through mHandler with 1103 or 1104, and initHandler finishes with result 2001 after either.
 */
package com.bridatix.shoot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.NotchAdapter;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.oldVersion.TextureRenderView2;

import java.io.IOException;

public class PreviewShootVideoActivity extends BaseActivity {
    private TextureRenderView2 textureView;
    /**
     * Set in initView before the texture listener is installed, so the listener sees the final
     * value. When it is false, no player is ever created.
     */
    private boolean isSupport;
    private String path = null;
    private MediaInfo mediaInfo;
    private ImageView close;
    private Button next;
    private TextView title;
    /**
     * Stays null until the surface is available and the file was supported, hence the null checks
     * in the lifecycle methods.
     */
    private MediaPlayer mediaPlayer = null;
    private int mAEType;

    private Button mVipBtn; //会员按钮

    private boolean mCanSave = false; //可以保存
    private int mIsVip = 0;

    public PreviewShootVideoActivity() {
        super(R.layout.activity_preview_shoot_video);
    }

    @Override
    protected boolean customImmersive() {
        if (NotchAdapter.isHasNotch()) {
            NotchAdapter.notchNoImmersive(getWindow(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void initView() {
        super.initView();
        path = getIntent().getStringExtra("videoPath");
        mIsVip = getIntent().getIntExtra("isVip", 0);
        close = (ImageView) findViewById(R.id.preview_image_close);
        mVipBtn = (Button) findViewById(R.id.vip_btn);
        // Only isVip equal to 1 hides the member button and enables saving; a missing extra counts
        // as 0.
        if (mIsVip == 1) {
            mVipBtn.setVisibility(View.GONE);
        } else {
            mVipBtn.setVisibility(View.VISIBLE);
            mVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //带参跳转页面
                    Intent intent = new Intent();
                    intent.putExtra("respond", "我是原生页面");
                    // Ends the activity with result 32131 and a "respond" extra instead of saving.
                    setResult(32131, intent);
                    finish();
                }
            });
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2001);
                finish();
            }
        });

        next = (Button) findViewById(R.id.next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtils.upload(getApplicationContext(), "click_camera_record_save");
                if (mIsVip == 1) {
                    processVideo();
                } else {
                    toastUtil.toastShortShow("开通会员后即可保存");
                }
            }
        });

        textureView = (TextureRenderView2) findViewById(R.id.surface_preview);
        mediaInfo = new MediaInfo(path);
        // The result of prepare() decides whether playback is tried at all. On failure only a hint
        // dialog is shown and the preview stays empty.
        if (mediaInfo.prepare()) {
            isSupport = true;
        } else {
            showHintDialog();
            isSupport = false;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (isSupport) {
                    // Wraps the new SurfaceTexture in a Surface and hands it to the player, which
                    // attaches it only once prepared.
                    startVPlayer(new Surface(surface));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

        });


    }

    private void processVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The boolean from FileUtil.dirIfNotExist chooses the branch. True saves the file
                // to the album and posts 1103; false posts 1104 without saving.
                boolean temp = FileUtil.dirIfNotExist(path);
                if (temp) {
                    FileUtil.saveFileToAlbum(PreviewShootVideoActivity.this, path);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1103;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1104;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected void initHandler(Message msg) {
        super.initHandler(msg);
        // Both outcomes show a toast and finish with result 2001 after 1000 ms, so the caller
        // cannot tell success from failure by the result code.
        if (msg.what == 1103) {
            Toast.makeText(this, "  保存成功！", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(2001);
                    finish();
                }
            }, 1000);
        } else if (msg.what == 1104){
            Toast.makeText(this, " 拍摄文件不存在,保存失败！", Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(2001);
                    finish();
                }
            }, 1000);
        }
}

    private void startVPlayer(final Surface surface) {
        mediaPlayer = new MediaPlayer();
        try {
            // An IOException here is only printed, and setup continues.
            mediaPlayer.setDataSource(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs after prepareAsync finishes. The surface is attached, the view is sized
                // from the MediaInfo width and height with display ratio 0, and a layout pass is
                // requested before playback starts and is set to loop.
                mediaPlayer.setSurface(surface);
                textureView.setVideoSize(mediaInfo.getWidth(), mediaInfo.getHeight());
                textureView.setDisplayRatio(0);
                textureView.requestLayout();
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(PreviewShootVideoActivity.this, "视频播放完毕 ", Toast.LENGTH_SHORT).show();
            }
        });

        // Prepares in the background and returns at once; playback begins in onPrepared.
        mediaPlayer.prepareAsync();
    }

    /**
     * 当不支持预览编辑的视频,提示对话框
     */
    private void showHintDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("抱歉,暂时不支持当前视频格式").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mediaPlayer is null when the file was unsupported or the surface never became available.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While mCanSave is true, each resume starts another save.
        if (mCanSave) {
            processVideo();
        }
        // Resumes the preview that onPause paused.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, then nulls it so no later call reaches the released
        // object.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
