/*
 * Shows the still picture that CameraRecordActivity holds in its static resultBitmap, and lets a
 * member save it to the photo album. The isVip intent extra, read in initView, decides whether the
 * member button is shown and whether the save button writes the file or only shows a toast. Saving
 * runs on a worker thread that posts message 1103 to mHandler. initHandler then dismisses the
 * loading view, reports success and finishes with result 2011, the same code that the close button
 * and a missing bitmap return.
 */
package com.bridatix.shoot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.NotchAdapter;

public class PreviewPictureActivity extends BaseActivity {
    /**
     * Checked in onResume; while it is true, every resume starts another save.
     */
    private boolean mCanSave = false; //是否可保存
    @BindView(R.id.preview_picture_image_view)
    ImageView photoView;
    @BindView(R.id.preview_picture_next_btn)
    Button next;
    @BindView(R.id.preview_picture_close)
    ImageView close;

    private Button mVipBtn; //会员按钮

    /**
     * Only the value 1 counts as a member; a missing extra leaves it at 0.
     */
    private int mIsVip = 0;

    public PreviewPictureActivity() {
        super(R.layout.activity_preview_picture);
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
        mIsVip = getIntent().getIntExtra("isVip",0);
        mVipBtn = (Button) findViewById(R.id.vip_btn);
        if (mIsVip == 1){
            mVipBtn.setVisibility(View.GONE);
        } else {
            mVipBtn.setVisibility(View.VISIBLE);
            mVipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("respond", "我是原生页面");
                    // Returns result code 32131 with a "respond" string extra to the caller
                    // instead of saving.
                    setResult(32131, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoView must already be bound when super.onCreate returns, since it is used here. A
        // null or recycled bitmap cannot be shown, so the activity toasts an error and finishes
        // with 2011 after 1500 ms.
        if (CameraRecordActivity.resultBitmap != null && !CameraRecordActivity.resultBitmap.isRecycled()) {
            photoView.setImageBitmap(CameraRecordActivity.resultBitmap);
        } else {
            toastUtil.toastLongShow(" 图片加载异常 , 请重试  ");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(2011);
                    finish();
                }
            }, 1500);
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is recorded as a stat event before the member check, so it counts for
                // non-members too.
                StatUtils.upload(getApplicationContext(), "click_camera_photo_save");

                if (mIsVip == 1){
                    savePicture();
                } else {
                    toastUtil.toastShortShow("开通会员后即可保存");

                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2011);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCanSave) {
            savePicture();
        }
    }

    /**
     * 保存图片
     */
    private void savePicture() {
        // The album write runs off the UI thread. The UI steps after it happen only in initHandler
        // once message 1103 arrives, and the loading message set here stays up until then.
        loadingUtil.setMessage("正在保存");
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveBitmapToAlbum(PreviewPictureActivity.this, CameraRecordActivity.resultBitmap);
                Message message = mHandler.obtainMessage();
                message.what = 1103;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void initHandler(Message msg) {
        super.initHandler(msg);
        if (msg.what == 1103) {
            loadingUtil.dismiss();
            toastUtil.toastShortShow(getResources().getString(R.string.save_local));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(2011);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
