/*
 * Drives a camera screen built on LSOCamera that records videos in segments, limited to 60 seconds
 * or 60 minutes, or takes single photos, with green-screen matting, foreground and background
 * layers, filters, a beauty level, stickers and background music. Button taps and timers post
 * messages to mHandler. initHandler then starts recording (1110) or takes a picture (1111), and
 * after the camera reports a finished recording or a captured bitmap (1101, 1102) it opens the
 * matching preview screen for a result. Camera startup is split: initView runs initCamera, whose
 * onCreateAsync callback calls startCamera, and onResume calls startCamera again, which the
 * isRunning guard makes a no-op once the camera runs. Popups are created lazily and hide the
 * controls while shown, and onActivityResult applies picked audio or picked background and
 * foreground media, or hands a composed result back to the caller.
 */
package com.bridatix.shoot;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.hb.dialog.myDialog.MyAlertDialog;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.common.view.FocusImageView;
import com.bridatix.common.view.StartShootView;
import com.bridatix.common.view.TimeProgressView;
import com.bridatix.common.view.stickerview.DrawableResourceSticker;
import com.bridatix.common.view.stickerview.StickerView;
import com.bridatix.common.view.tabView.ShootTabManager;
import com.bridatix.common.view.tabView.ShootTabView;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.bridatix.shoot.adapter.ShootFilterAdapter;
import com.bridatix.shoot.adapter.ShootSpecialAdapter;
import com.bridatix.shoot.adapter.StickerAdapter;
import com.bridatix.shoot.dialog.ProgressDialog;
import com.bridatix.shoot.dialog.ShootStickerDialog;
import com.bridatix.shoot.download.DownloadListener;
import com.bridatix.shoot.download.MaterialDownloader;
import com.bridatix.shoot.popup.ShootAttributePopupWindow;
import com.bridatix.shoot.popup.ShootFilterPopupWindow;
import com.bridatix.shoot.popup.ShootSelectMusicPopupWindow;
import com.bridatix.shoot.popup.ShootSpecialPopupWindow;
import com.bridatix.shoot.util.DemoUtil;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.lansosdk.box.LSOCamRelativeLayout;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnRecordCompletedListener;
import com.lansosdk.box.OnRecordProgressListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.box.OnTakePictureListener;
import com.lansosdk.videoeditor.LSOCamera;
import com.lansosdk.videoeditor.oldVersion.LanSongUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera state lives in lsoCamera, and the booleans below mostly track which icon is shown. View
 * fields are filled by ButterKnife from the ids in activity_shoot_video, so they are usable once
 * initView runs.
 */
public class CameraRecordActivity extends BaseActivity {
    private Context mContext;

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.shoot_tab_view)
    ShootTabView shootTabView;

    @BindView(R.id.start)
    StartShootView startShootView;

    //垂直录制按钮,包括完成和删除
    @BindView(R.id.carmera_complete_ll)
    LinearLayout carmera_complete_ll;
    LinearLayout del_complete_ll;

    @BindView(R.id.recorder_complete)
    ImageView recorder_complete;

    @BindView(R.id.recorder_delete)
    ImageView recorder_delete;

    @BindView(R.id.time_progress_view)
    TimeProgressView timeProgressView;

    /**
     * Shared by two dialogs: the delete-last-segment confirmation and the camera-start failure
     * dialog. Each assignment replaces the previous reference.
     */
    MyAlertDialog myAlertDialog = null;

    @BindView(R.id.lsoCamRelativeLayout)
    LSOCamRelativeLayout lsoCamRelativeLayout;

    @BindView(R.id.focus_view)
    FocusImageView focusView;

    @BindView(R.id.lsoCamera)
    LSOCamera lsoCamera;


    ShootAttributePopupWindow shootAttributePopupWindow;
    ShootFilterPopupWindow filterWindow;
    ShootSpecialPopupWindow specialWindow;
    ShootSelectMusicPopupWindow musicWindow;

    private ShootStickerDialog stickerDialog;

    @BindView(R.id.stickerView)
    StickerView stickerView;

    @BindView(R.id.count_down_tv)
    TextView count_down_tv;

    //下面底部菜单栏
    @BindView(R.id.operate_ll)
    LinearLayout operate_ll;

    @BindView(R.id.videoBeauty_ll)
    LinearLayout videoBeauty_ll;

    @BindView(R.id.videoFilter_ll)
    LinearLayout videoFilter_ll;

    @BindView(R.id.videoCountDown_ll)
    LinearLayout videoCountDown_ll;

    @BindView(R.id.videoMatting_ll)
    LinearLayout videoMatting_ll;

    @BindView(R.id.videoSticker_ll)
    LinearLayout videoSticker_ll;

    @BindView(R.id.videoSpecial_ll)
    LinearLayout videoSpecial_ll;

    @BindView(R.id.videoOverTurn_ll)
    LinearLayout videoOverTurn_ll;

    @BindView(R.id.videoFlashLight_ll)
    LinearLayout videoFlashLight_ll;

    @BindView(R.id.video_count_down_img)
    ImageView video_count_down_img;


    @BindView(R.id.matting_img)
    ImageView matting_img;

    @BindView(R.id.flashLight_img)
    ImageView flashLight_img;

    @BindView(R.id.selectMusic)
    LinearLayout selectMusic;

    @BindView(R.id.hide_menu_ll)
    LinearLayout hide_menu_ll;



    /**
     * animatorHideMenu runs while recording and leaves the shoot button visible. animatorHideAll
     * also fades the shoot button and runs while a popup is open.
     */
    ValueAnimator animatorHideMenu, animatorHideAll;


    @BindView(R.id.specialText)
    TextView specialText;


    /**
     * Beauty level from the last finished drag on the beauty seek bar. It is restored into the
     * seek bar each time the beauty popup opens, because the camera keeps its own value and the
     * popup does not.
     */
    float lastBeautyLevel = 0.0f;
    /**
     * Tracks only which flash icon is shown. Both branches of the flash click handler call the
     * same changeFlash toggle.
     */
    boolean flashLight = false;
    boolean sound = true;               // 录制声音
    boolean matting = true;             // 去抠图，默认开启
    /**
     * Holds the last captured photo. It is static and public so that it outlives the capture
     * callback; the picture-preview intent carries only isVip and no image. onDestroy recycles it
     * and sets it to null.
     */
    public static Bitmap resultBitmap;  // 拍照得到的图片
    /**
     * True while the controls are fully shown. hideAllView and showAllView use it so that
     * animatorHideAll only starts when the controls are visible and only reverses when they are
     * hidden; repeated calls then do not replay the fade.
     */
    boolean allViewShow = true;         // 各个按钮的显示和隐藏
    boolean hasChamfer = false;
    /**
     * Output file reported by onRecordCompleted. It is read in initHandler when the video preview
     * is launched.
     */
    private String dstPath = null;
    /**
     * 0 shows the change-background label and hides the matting toggle. 1 shows the matting
     * toggle, and once the camera is created it turns green matting on with the default
     * background.
     */
    private int shootType = 0;
    /**
     * 1 puts the picture tab first and starts the shoot button in photo mode. Any other value uses
     * the 60 s, 60 min, picture order.
     */
    private int photoType = 0;
    /**
     * Background video used for green matting. When it is null or empty, setDefaultBitmap falls
     * back to the default bitmap from shootResourceUtil.
     */
    private String mGreenVideoPath = "";
    private PowerManager.WakeLock wakeLock;
    private ShootResourceUtil shootResourceUtil;

    /**
     * Read from the launch intent and passed unchanged to both preview screens.
     */
    private int mIsVip = 0;  //是否是vip

    //跳转
    public static void launchActivity(Activity activity, int shootType, int photoType, int isVip, String greenVideoPath, int requestCode) {
        // The Activity parameter type means the instanceof check is satisfied for any caller, so
        // the new-task flag branch is not taken. The four extras are read back in initView under
        // the same keys, and the caller gets the result through requestCode.
        Intent intent = new Intent(activity, CameraRecordActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("shootType", shootType);
        intent.putExtra("photoType", photoType);  //正常进入拍照类型
        intent.putExtra("isVip", isVip);
        intent.putExtra("greenVideoPath", greenVideoPath);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Hands the layout id to BaseActivity, which inflates it before initView runs.
     */
    public CameraRecordActivity() {
        super(R.layout.activity_shoot_video);
    }

    @Override
    protected boolean customImmersive() {
        return false;
    }

    @Override
    protected void initHandler(Message msg) {
        // 1101 follows a finished recording and 1102 follows a captured photo; both dismiss the
        // loading dialog and open a preview for a result (2000 or 2010). 1110 and 1111 are posted
        // by the shoot button and the countdown, so recording and capture start here rather than
        // inside the listener callback.
        if (msg.what == 1101) {
            if (loadingUtil != null) {
                loadingUtil.dismiss();
            }
            Intent intent = new Intent(CameraRecordActivity.this, PreviewShootVideoActivity.class);
            intent.putExtra("videoPath", dstPath);
            intent.putExtra("isVip", mIsVip);
            startActivityForResult(intent, 2000);

        } else if (msg.what == 1102) {
            if (loadingUtil != null) {
                loadingUtil.dismiss();
            }
            // The capture callback posts 1102 only for a non-recycled bitmap. The check is
            // repeated here because onDestroy can recycle or clear the static bitmap before the
            // message is handled.
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                Intent intent = new Intent(CameraRecordActivity.this, PreviewPictureActivity.class);
                intent.putExtra("isVip", mIsVip);
                startActivityForResult(intent, 2010);

            } else {
                toastUtil.toastLongShow("拍照失败,请重试");
            }

        } else if (msg.what == 1110) {
            // The shoot button and the countdown post this with a 10 ms delay after clearing the
            // sticker selection.
            startRecord();
        } else if (msg.what == 1111) {
            getOnePicture();
        }
    }

    @Override
    public void initView() {
        mContext = this;
        // Created and prepared only once per activity instance. onDestroy releases it and sets it
        // to null.
        if (shootResourceUtil == null) {
            shootResourceUtil = ShootResourceUtil.getInstance(activity);
            shootResourceUtil.prepareBgResAndFilters();
        }
        stickerView.configDefaultIcons();
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // Missing int extras default to 0, which means video-first tabs, no green matting and
        // non-VIP.
        shootType = getIntent().getIntExtra("shootType", 0);
        photoType = getIntent().getIntExtra("photoType", 0);  //正常进入类型
        mIsVip = getIntent().getIntExtra("isVip", 0);
        mGreenVideoPath = getIntent().getStringExtra("greenVideoPath");
        // Other shootType values leave the label and menu visibility as the layout defines them.
        if (shootType == 0) {
            specialText.setText(getResources().getString(R.string.change_background));
            videoMatting_ll.setVisibility(View.GONE);
            hide_menu_ll.setVisibility(View.GONE);
        } else if (shootType == 1) {
            specialText.setText("背景");
            videoMatting_ll.setVisibility(View.VISIBLE);
            hide_menu_ll.setVisibility(View.GONE);
        }

        // initCamera must run before initMenu: the tab listener calls lsoCamera.setRecordDuration,
        // and tabs are added, which may fire the listener, inside initMenu.
        initCamera();
        initMenu();
        initAnimation();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Analytics event marking that the camera screen was shown.
        StatUtils.upload(getApplicationContext(), "show_camera_record");
    }

    private void initAnimation() {
        // Animates a value from 1 to 0 over 300 ms; reverse() replays it from 0 back to 1 to show
        // the menu.
        animatorHideMenu = ValueAnimator.ofFloat(1.0f, 0.0f);
        animatorHideMenu.setDuration(300);
        animatorHideMenu.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The bar slides right while the other views fade. With value v, the bar moves (1
                // - v) * 200 px, so v = 0.5 gives 100 px and v = 0 gives 200 px, while alpha
                // equals v.
                operate_ll.setTranslationX((1.0f - (float) animation.getAnimatedValue()) * 200f);
                videoSpecial_ll.setAlpha((float) animation.getAnimatedValue());
                close.setAlpha((float) animation.getAnimatedValue());
                shootTabView.setAlpha((float) animation.getAnimatedValue());
                selectMusic.setAlpha((float) animation.getAnimatedValue());
                carmera_complete_ll.setAlpha((float) animation.getAnimatedValue());
                // The close button is disabled only when the fade reaches exactly 0 and enabled
                // again only at exactly 1, so it stays unclickable while the menu is hidden.
                if ((float) animation.getAnimatedValue() == 0f)
                    close.setClickable(false);
                if ((float) animation.getAnimatedValue() == 1f)
                    close.setClickable(true);
            }
        });

        // Same slide and fade as animatorHideMenu, but it also fades the shoot button and does not
        // touch the close button's clickability; hideAllView and showAllView set that directly.
        animatorHideAll = ValueAnimator.ofFloat(1.0f, 0.0f);
        animatorHideAll.setDuration(300);
        animatorHideAll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                operate_ll.setTranslationX((1.0f - (float) animation.getAnimatedValue()) * 200f);
                videoSpecial_ll.setAlpha((float) animation.getAnimatedValue());
                close.setAlpha((float) animation.getAnimatedValue());
                startShootView.setAlpha((float) animation.getAnimatedValue());
                shootTabView.setAlpha((float) animation.getAnimatedValue());
                selectMusic.setAlpha((float) animation.getAnimatedValue());
                carmera_complete_ll.setAlpha((float) animation.getAnimatedValue());
            }
        });

    }

    /**
     * 初始化拍摄功能菜单
     */
    private void initMenu() {
        // Tab indices are turned into shoot-button modes: 0 is 60 seconds, 1 is 60 minutes and 2
        // is a photo. Music and the progress bar are hidden in photo mode.
        shootTabView.setOnSelectChangeListener(new ShootTabManager.OnSelectChangeListener() {
            @Override
            public void onSelectChange(int selectIndex) {
                // In photo-first order the tabs are picture, 60 s, 60 min, so tab 0 maps to mode
                // 2, tab 1 to mode 0 and tab 2 to mode 1. Later code then only sees modes.
                if (photoType == 1) {//如果是拍照，进入就不一样了
                    if (selectIndex == 0) selectIndex = 2;
                    else if (selectIndex == 1) selectIndex = 0;
                    else if (selectIndex == 2) selectIndex = 1;
                }
                startShootView.changeMode(selectIndex);
                if (2 == selectIndex) {  //拍照
                    selectMusic.setVisibility(View.GONE);
                    timeProgressView.setVisibility(View.GONE);
                } else if (0 == selectIndex) { //60秒
                    selectMusic.setVisibility(View.VISIBLE);
                    timeProgressView.setVisibility(View.VISIBLE);
                    timeProgressView.setMaxTime(60);
                    // The camera limit is in microseconds: 60 * 1,000,000 = 60,000,000 µs. The
                    // progress bar takes seconds.
                    lsoCamera.setRecordDuration(60 * 1000000L);
                } else { //60分钟
                    selectMusic.setVisibility(View.VISIBLE);
                    timeProgressView.setVisibility(View.VISIBLE);
                    timeProgressView.setMaxTime(60 * 60);
                    // 60 * 60 * 1,000,000 = 3,600,000,000 µs, one hour. The long suffix keeps the
                    // product from overflowing int. The progress bar gets 3,600 s.
                    lsoCamera.setRecordDuration(60 * 60 * 1000000L);
                }
            }
        });
        // Tab order must match the remapping in the listener above. The initial changeMode matches
        // the first tab, 0 for video-first and 2 for photo-first.
        if (photoType == 0) { //默认，如果是正常状态进入，那就默认
            startShootView.changeMode(0);
            shootTabView.addTab(getResources().getString(R.string.shoot_60_s));
            shootTabView.addTab(getResources().getString(R.string.shoot_60_m));
            shootTabView.addTab(getResources().getString(R.string.take_a_picture));
        } else { //如果是拍照进入
            startShootView.changeMode(2);
            shootTabView.addTab(getResources().getString(R.string.take_a_picture));
            shootTabView.addTab(getResources().getString(R.string.shoot_60_s));
            shootTabView.addTab(getResources().getString(R.string.shoot_60_m));
        }

        // Starts at the 60-second scale; the tab listener changes it when another duration tab is
        // selected.
        timeProgressView.setMaxTime(60);
        timeProgressView.setOnTimeProgressListener(new TimeProgressView.OnTimeProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // When the progress bar reaches its maximum, the shoot button is stopped and the
                // recording is finalized as if complete had been tapped.
                startShootView.stop();
                stopCamera();
            }
        });
        startShootView.setOnStartListener(new StartShootView.OnStartListener() {
            @Override
            public void onStart() {
                if (stickerView != null) {
                    stickerView.clearCurrentStickerSelect();
                }
                // Uses the activity's shared message field. The delayed 1110 message makes
                // initHandler call startRecord.
                message = mHandler.obtainMessage();
                message.what = 1110;
                mHandler.sendMessageDelayed(message, 10);
                // 通知统计开始录制
                StatUtils.upload(getApplicationContext(), "click_camera_record_start");
            }

            @Override
            public void onsEnd() {
                // Releasing the shoot button pauses after the current segment rather than
                // finishing. Complete or the time limit finishes the recording.
                pauseRecord();
            }

            @Override
            public void onPhotograph() {    //拍照
                if (stickerView != null) {
                    stickerView.clearCurrentStickerSelect();
                }
                message = mHandler.obtainMessage();
                message.what = 1111;
                mHandler.sendMessageDelayed(message, 10);
                // 通知统计开始拍照
                StatUtils.upload(getApplicationContext(), "click_camera_photo_start");
            }
        });
        recorder_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, the last recorded segment and its progress separator are
                // both removed so that the camera and the progress bar stay in step.
                myAlertDialog = new MyAlertDialog(CameraRecordActivity.this).builder().
                        setTitle(getResources().getString(R.string.jianying_popup_SubmenuPopupWindow_XML_delete)).
                        setMsg(getResources().getString(R.string.delete_alert)).
                        setPositiveButton(getResources().getString(R.string.jianying_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lsoCamera.deleteLastRecord();
                                timeProgressView.deleteLastSeparate();
                                // Once no recorded duration is left, the screen returns to its
                                // pre-recording state: tabs, music and vertical-edit entry shown,
                                // complete and delete hidden.
                                if (lsoCamera.getRecordDurationUs() == 0) {
                                    shootTabView.setVisibility(View.VISIBLE);
                                    selectMusic.setVisibility(View.VISIBLE);
                                    carmera_complete_ll.setVisibility(View.VISIBLE);
                                    recorder_complete.setVisibility(View.INVISIBLE);
                                    recorder_delete.setVisibility(View.INVISIBLE);
                                }
                            }
                        }).setNegativeButton(getResources().getString(R.string.jianying_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                myAlertDialog.show();
            }
        });


        // Stops the shoot button first if it is still held, then stopCamera finalizes
        // asynchronously, and onRecordCompleted later opens the preview.
        recorder_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startShootView.isShooting())
                    startShootView.stop();
                stopCamera();
                StatUtils.upload(getApplicationContext(), "click_camera_record_complete");
            }
        });
        videoFlashLight_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon and field differ between the branches; the camera flash is toggled
                // by changeFlash either way.
                if (flashLight) {
                    flashLight_img.setImageResource(R.drawable.icon_shoot_no_flashlight);
                    flashLight = false;
                    if (lsoCamera != null) {
                        lsoCamera.changeFlash();
                    }
                } else {
                    flashLight_img.setImageResource(R.drawable.icon_shoot_flashlight);
                    flashLight = true;
                    if (lsoCamera != null) {
                        lsoCamera.changeFlash();
                    }
                }
            }
        });
        videoCountDown_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count_down_tv.setVisibility(View.VISIBLE);
                // A 3-second countdown with 1-second ticks, after which recording or a photo
                // starts depending on the shoot button's current mode.
                new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division plus one rounds the remaining seconds up: with 2,400 ms
                        // left, 2400 / 1000 + 1 shows 3.
                        count_down_tv.setText("" + (millisUntilFinished / 1000 + 1));
                    }

                    @Override
                    public void onFinish() {
                        // Modes 0 and 1 start video through startShootView.start, which is
                        // expected to reach the same onStart listener as a tap. Mode 2 posts 1111
                        // directly.
                        if (startShootView.getCurrentType() == 0
                                || startShootView.getCurrentType() == 1) {
                            startShootView.start();
                        } else if (startShootView.getCurrentType() == 2) { //拍照模式
                            if (stickerView != null) {
                                stickerView.clearCurrentStickerSelect();
                            }
                            message = mHandler.obtainMessage();
                            message.what = 1111;
                            mHandler.sendMessageDelayed(message, 10);
                        }
                        count_down_tv.setVisibility(View.GONE);
                    }
                }.start();
            }
        });

        videoMatting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the camera's matting state, not the matting field. Turning
                // matting off clears both layers, unselects resource index -1 and clears any group
                // selection in the effects popup.
                if (lsoCamera.isGreenMatting()) {
                    matting_img.setImageResource(R.drawable.icon_shoot_no_matting);
                    matting = false;
                    if (lsoCamera.isGreenMatting()) {
                        lsoCamera.cancelGreenMatting();
                        lsoCamera.removeBackGroundLayer();
                        lsoCamera.removeForeGroundLayer();
                        shootResourceUtil.selectedResByIndex(-1);
                        if (specialWindow != null) {
                            specialWindow.cancelGroupSelected();
                        }
                    }

                } else {
                    // Turning matting on applies the default background through setDefaultBitmap;
                    // that method does nothing unless matting is already on, so setGreenMatting
                    // must come first.
                    matting_img.setImageResource(R.drawable.icon_shoot_matting);
                    matting = true;
                    if (!lsoCamera.isGreenMatting()) {
                        lsoCamera.setGreenMatting();
                        setDefaultBitmap();
                    }
                }
            }
        });
        videoOverTurn_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lsoCamera != null) {
                    // Switches between front and back cameras; startCamera sets the front camera
                    // when it starts.
                    lsoCamera.changeCamera();
                }
            }
        });
        videoBeauty_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShootBeautyPopupWindow();
            }
        });

        videoFilter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShootFilterPopupWindow();
            }
        });
        videoSpecial_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShootSpecialPopupWindow();
            }
        });
        videoSticker_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initStickerDialog();
            }
        });
        selectMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music can only be chosen before any footage exists. The picker returns
                // resultCode 2004 for requestCode 1666, which onActivityResult checks.
                if (lsoCamera.getRecordDurationUs() != 0) {
                    toastUtil.toastLongShow(getResources().getString(R.string.cannt_add_music));
                } else {
                    Intent intent = new Intent(CameraRecordActivity.this, ShootSelectorAudioResActivity.class);
                    intent.putExtra("result_code", 2004);
                    startActivityForResult(intent, 1666);
                }
            }
        });
       // Opens the media picker limited to one item; the result arrives as requestCode 60000 and
       // is applied as the background.
       carmera_complete_ll.setOnClickListener(new View.OnClickListener() { //垂直编辑
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CameraRecordActivity.this, VideoEditSelectorResActivity.class);
            intent.putExtra("max_count", 1);
            startActivityForResult(intent, 60000);
        }
    });
        // Hides everything, including the shoot button. The toast tells the user that a double tap
        // restores the menu.
        hide_menu_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                toastUtil.toastLongShow(" 双击屏幕可以恢复显示菜单哦 ");
            }
        });
    }

    /**
     * The popup object is created once, but its seek-bar listener and visibility listener are
     * attached again on every open, each replacing the previous one.
     */
    private void initShootBeautyPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_shoot_beauty, null);
        // The popup height is 30 percent of the bottom menu bar: a 1,000 px bar gives a 300 px
        // popup. If the bar is not laid out yet its height is 0.
        int height = (int) (operate_ll.getHeight() * 0.30f);//修改BOTTOM，对应的高度height
        if (shootAttributePopupWindow == null) {
            shootAttributePopupWindow = new ShootAttributePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, this);
            shootAttributePopupWindow.cancelEnable(true, true);
        }
        shootAttributePopupWindow.setBottomPopup(startShootView);
        // Restores the level from the last finished drag, because the popup does not keep it
        // between openings.
        shootAttributePopupWindow.seekBar.setProgress(lastBeautyLevel);
        shootAttributePopupWindow.seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Applied on every move so the preview updates live. The value is saved only when
                // the drag ends.
                lsoCamera.setBeautyLevel(seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                lastBeautyLevel = seekBar.getProgressFloat();
            }
        });
        // While the popup is shown all controls are hidden, and they return when it is dismissed.
        shootAttributePopupWindow.setOnPopupWindowVisibleListener(new BasePopupWindow.OnPopupWindowVisibleListener() {
            @Override
            public void onShowWindow() {
                hideAllView();
            }

            @Override
            public void onDismissWindow() {
                showAllView();
            }
        });
    }

    /**
     * The dialog is created once. The selection listener is set on each open.
     */
    private void initStickerDialog() {
        if (stickerDialog == null) {
            stickerDialog = new ShootStickerDialog(this, true, R.layout.dialog_shoot_sticker, false);
        }
        stickerDialog.mAdapterContent.setOnStickerSelectListener(new StickerAdapter.OnStickerSelectListener() {
            @Override
            public void onSelected(ImageView imageView, int postion, StickerBean data) {
                // Only non-GIF stickers are added, using the drawable from the tapped cell. GIF
                // entries are ignored.
                if (!data.isGif) { //如果不是gif就用一般的
                    final DrawableResourceSticker sticker = new DrawableResourceSticker(imageView.getDrawable());
                    stickerView.addSticker(sticker);
                }
            }
        });
        stickerDialog.setBottom();
        stickerDialog.show();
    }

    private void initShootFilterPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_shoot_filter, null);
        int height = (int) (operate_ll.getHeight() * 0.30f);//修改BOTTOM，对应的高度height
        if (filterWindow == null) {
            filterWindow = new ShootFilterPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, this);
            filterWindow.cancelEnable(true, true);
        }
        // The filter list comes from shootResourceUtil on every open. Choosing a filter applies it
        // to the camera at once.
        filterWindow.setFilters(shootResourceUtil.getFilters());
        filterWindow.setBottomPopup(startShootView);
        filterWindow.setOnSelectFilterListener(new ShootFilterAdapter.OnSelectFilterListener() {
            @Override
            public void onSelected(int position, FilterBean data) {
                lsoCamera.setFilter(data.getFilter());
            }
        });
        filterWindow.setOnPopupWindowVisibleListener(new BasePopupWindow.OnPopupWindowVisibleListener() {
            @Override
            public void onShowWindow() {
                hideAllView();
            }

            @Override
            public void onDismissWindow() {
                showAllView();
            }
        });
    }

    private void initShootSpecialPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow_shoot_special, null);
        // Uses 43 percent of the menu bar's height, taller than the beauty and filter popups.
        int height = (int) (operate_ll.getHeight() * 0.43f);//修改BOTTOM，对应的高度height
        if (musicWindow == null) {
            specialWindow = new ShootSpecialPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, this);
        }
        // The popup is told the shoot type and loads its resources. The selection listener is
        // attached only in onSuccess, so nothing is selectable when loading fails.
        specialWindow.setOnlyShoot(shootType);
        specialWindow.prepare(new ShootSpecialPopupWindow.OnResourceLoadListener() {
            @Override
            public void onSuccess() {
                specialWindow.cancelEnable(true, true);
                specialWindow.setBottomPopup(startShootView);
                specialWindow.setOnSpecialSelectListener(new ShootSpecialAdapter.OnSpecialSelectListener() {
                    @Override
                    public void onSelect(int position, SpecailBean data) {
                        // Negative positions and a missing camera are ignored. Position 0 in each
                        // category clears that layer; for types 2 and 4, position 1 opens the
                        // media picker.
                        if (position < 0 || lsoCamera == null) {
                            return;
                        }
                        // Types 1 and 2 set the foreground (bitmap or video), types 3 and 4 set
                        // the background (bitmap or video), and type 5 is a group that sets both.
                        switch (data.type) {
                            case 1:
                                // Picking a single foreground while a group is active removes the
                                // group's background, clears the group selection and restores the
                                // default matting background. Otherwise only the previous
                                // foreground selection is cleared.
                                if (specialWindow.findGroupSelected() != -1) {
                                    lsoCamera.removeBackGroundLayer();
                                    specialWindow.cancelGroupSelected();
                                    setDefaultBitmap();
                                } else {
                                    specialWindow.cancelFgSelected();
                                }
                                if (position == 0) {
                                    lsoCamera.removeForeGroundLayer();
                                } else {
                                    lsoCamera.setForeGroundBitmap(data.path);
                                    specialWindow.selected(data, position);
                                }
                                break;
                            case 2:
                                if (specialWindow.findGroupSelected() != -1) {
                                    lsoCamera.removeBackGroundLayer();
                                    specialWindow.cancelGroupSelected();
                                    setDefaultBitmap();
                                } else {
                                    specialWindow.cancelFgSelected();
                                }
                                if (position == 0) {
                                    lsoCamera.removeForeGroundLayer();
                                } else if (position == 1) {
                                    Intent intent = new Intent(CameraRecordActivity.this, VideoEditSelectorResActivity.class);
                                    intent.putExtra("max_count", 1);
                                    startActivityForResult(intent, 60001);
                                } else {
                                    // A foreground video is given as two files, a colour clip and
                                    // a mask clip.
                                    lsoCamera.setForeGroundVideoPath(data.colorMvPath, data.maskMvPath);
                                    specialWindow.cancelFgSelected();
                                    specialWindow.selected(data, position);
                                }
                                break;
                            case 3:
                                // Mirror of the foreground cases: an active group loses its
                                // foreground, otherwise only the previous background selection is
                                // cleared.
                                if (specialWindow.findGroupSelected() != -1) {
                                    lsoCamera.removeForeGroundLayer();
                                    specialWindow.cancelGroupSelected();
                                } else {
                                    specialWindow.cancelBgSelected();
                                }
                                if (position == 0) {
                                    lsoCamera.removeBackGroundLayer();
                                    setDefaultBitmap();
                                } else {
                                    lsoCamera.setBackGroundBitmapPath(data.path);
                                    specialWindow.selected(data, position);
                                }
                                break;
                            case 4:
                                if (specialWindow.findGroupSelected() != -1) {
                                    lsoCamera.removeForeGroundLayer();
                                    specialWindow.cancelGroupSelected();
                                } else {
                                    specialWindow.cancelBgSelected();
                                }
                                if (position == 0) {
                                    lsoCamera.removeBackGroundLayer();
                                    setDefaultBitmap();
                                } else if (position == 1) {
                                    Intent intent = new Intent(CameraRecordActivity.this, VideoEditSelectorResActivity.class);
                                    intent.putExtra("max_count", 1);
                                    startActivityForResult(intent, 60000);
                                } else {
                                    // Any path containing "http" anywhere is treated as remote. It
                                    // is marked selected at once and applied as the background
                                    // when the download ends.
                                    if (data.mvPath.indexOf("http") != -1){
                                        specialWindow.selected(data, position);
                                        startVideoDownload(data);
                                    }else {
                                        lsoCamera.setBackGroundVideoPath(data.mvPath);
                                        specialWindow.selected(data, position);
                                    }
                                }
                                break;
                            case 5:
                                // Position 0 clears both layers and returns to the default
                                // background. Any other group sets a background path and a
                                // two-file foreground video together.
                                if (position == 0) {
                                    lsoCamera.removeBackGroundLayer();
                                    lsoCamera.removeForeGroundLayer();
                                    setDefaultBitmap();
                                    specialWindow.cancelGroupSelected();
                                } else {
                                    lsoCamera.setBackGroundPath(data.mvPath);
                                    lsoCamera.setForeGroundVideoPath(data.colorMvPath, data.maskMvPath);
                                    specialWindow.cancelGroupSelected();
                                    specialWindow.selected(data, position);
                                }
                                break;
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        });

        specialWindow.setOnPopupWindowVisibleListener(new BasePopupWindow.OnPopupWindowVisibleListener() {
            @Override
            public void onShowWindow() {
                hideAllView();
            }

            @Override
            public void onDismissWindow() {
                showAllView();
            }
        });
        // Category changes need no action here; the listener body is empty.
        specialWindow.setOnCategorySelectListener(new ShootSpecialPopupWindow.OnCategorySelectListener() {
            @Override
            public void onSelect(int position) {
            }
        });
    }

    /**
     * Downloads a remote background clip as .mp4 and applies it as the background when done. A
     * progress dialog is created on the first progress callback and reused.
     */
    private void startVideoDownload(final SpecailBean specailBean) {
        new MaterialDownloader(mContext, specailBean.title, specailBean.mvPath, ".mp4").start(new DownloadListener() {
            private ProgressDialog mProgressDialog;

            @Override
            public void onDownloadSuccess(final String path) {
                // Storing the local path back into the bean means choosing the same item again
                // takes the local branch, as long as the saved path contains no "http".
                specailBean.mvPath = path;
                // The download listener may be called off the UI thread, so the dialog and camera
                // calls are posted with runOnUiThread.
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        lsoCamera.setBackGroundVideoPath(specailBean.mvPath);
                    }
                });
            }

            @Override
            public void onDownloadFail(final String errorMsg) {
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        toastUtil.toastShortShow(errorMsg);
                    }
                });
            }

            @Override
            public void onDownloadProgress(final int progress) {
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("WN", "onDownloadProgress, progress = " + progress);
                        // The dialog is created lazily on the first progress report, and its text
                        // shows the percentage, e.g. "45%".
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog();
                            mProgressDialog.createLoadingDialog(mContext);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.show();
                        }
                        mProgressDialog.setMsg(progress + "%");
                    }
                });
            }
        });
    }

    private void initCamera() {
        // Hides the system navigation bar before the camera starts.
        LanSongUtil.hideBottomUIMenu(this);

        // Without recording permission a toast is shown and the activity is finished.
        if (!LanSongUtil.checkRecordPermission(getBaseContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_permissions), Toast.LENGTH_LONG).show();
            finish();
        }
        // Camera creation is asynchronous. startCamera and the green-matting setup run only in
        // this callback, once the camera is ready.
        lsoCamera.onCreateAsync(new OnCreateListener() {
            @Override
            public void onCreate() {
                startCamera();
                // For shootType 1, matting is switched on first so that setDefaultBitmap, which
                // requires matting, applies the default background.
                if (shootType == 1) {
                    lsoCamera.setGreenMatting();
                    setDefaultBitmap();
                }
            }
        });
    }

    // 拍摄单张照片
    private void getOnePicture() {
        if (lsoCamera != null) {
            lsoCamera.takePictureAsync(new OnTakePictureListener() {
                @Override
                public void onTakePicture(Bitmap bitmap) {
                    // Only a usable bitmap is stored and forwarded as 1102. A null or recycled
                    // result produces no message, so initHandler does not open a preview.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        resultBitmap = bitmap;
                        message = mHandler.obtainMessage();
                        message.what = 1102;
                        mHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Slides the menu away and starts or continues a segment. complete is hidden only when no
     * footage exists yet, and the progress listener shows it after 3 s. Tabs, delete, music and
     * vertical edit stay hidden until a pause.
     */
    private void startRecord() {
        hideMenu();
        if (lsoCamera != null) {
            lsoCamera.startRecord();
            // A duration of 0 here means this is the first segment.
            if (lsoCamera.getRecordDurationUs() == 0) {
                recorder_complete.setVisibility(View.INVISIBLE);
            }
        }
        shootTabView.setVisibility(View.INVISIBLE);
        recorder_delete.setVisibility(View.INVISIBLE);
        selectMusic.setVisibility(View.INVISIBLE);
        carmera_complete_ll.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the menu again and makes complete and delete available, then pauses the progress bar
     * and the camera recording.
     */
    private void pauseRecord() {
        showMenu();
        recorder_complete.setVisibility(View.VISIBLE);
        recorder_delete.setVisibility(View.VISIBLE);
        timeProgressView.pause();
        lsoCamera.pauseRecord();
    }

    private void startCamera() {
        // Returns at once when the camera is already running, so the calls from onCreate and
        // onResume do not register listeners or start the camera twice.
        if (lsoCamera.isRunning()) {
            return;
        }

        lsoCamera.setFrontCamera(true);
        lsoCamera.setCameraFocusListener(new LSOCamera.OnFocusEventListener() {
            @Override
            public void onFocus(int left, int top) {
                if (focusView != null)
                    focusView.startFocus(left, top);
            }
        });

        // presentUS is the recorded position in microseconds and drives the progress bar.
        lsoCamera.setOnRecordProgressListener(new OnRecordProgressListener() {
            @Override
            public void onRecordProgress(long totalUS, long presentUS) {
                // 3,000,000 µs is 3 seconds; shorter recordings cannot be completed from this
                // button.
                if (presentUS >= 3000000) { //3秒以后才显示完成按钮。
                    recorder_complete.setVisibility(View.VISIBLE);
                }
                timeProgressView.setProgress(presentUS);
            }
        });

        lsoCamera.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int error) {
                // Camera errors are shown to the user as a dialog with the numeric code.
                DemoUtil.showDialog(CameraRecordActivity.this, "执行错误,错误码是:" + error);
            }
        });

        lsoCamera.setOnRecordCompletedListener(new OnRecordCompletedListener() {
            @Override
            public void onRecordCompleted(String videoPath) {
                // The path is saved for initHandler, which opens the video preview when it handles
                // message 1101.
                dstPath = videoPath;
                message = mHandler.obtainMessage();
                message.what = 1101;
                mHandler.sendMessage(message);
                shootTabView.setVisibility(View.VISIBLE);

            }
        });

        // If start fails, both dialog buttons finish the activity, and the preview layout is never
        // attached.
        if (!lsoCamera.start()) {
            myAlertDialog = new MyAlertDialog(this).builder().
                    setTitle("Error").
                    setMsg("绿幕相机开启失败！").
                    setPositiveButton(getResources().getString(R.string.jianying_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myAlertDialog != null) {
                                myAlertDialog.dismiss();
                            }
                            finish();
                        }
                    }).setNegativeButton(getResources().getString(R.string.jianying_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myAlertDialog != null) {
                        myAlertDialog.dismiss();
                    }
                    finish();
                }
            });
            myAlertDialog.show();
            return;
        }
        // The preview layout is attached only after a successful start.
        lsoCamera.setRelativeLayout(lsoCamRelativeLayout, true);
    }

    private void stopCamera() {
        // Only a running camera is asked to stop. The loading text is set here, and the 1101
        // handler dismisses the loading dialog after onRecordCompleted.
        if (lsoCamera != null && lsoCamera.isRunning()) {
            lsoCamera.stopRecordAsync();
            loadingUtil.setMessage(getResources().getString(R.string.jianying_dialog_SpecialEffectsDialog_message_loading));
        }
    }

    // 设置免抠的默认背景
    private void setDefaultBitmap() {
        // Does nothing while green matting is off, so callers must enable matting first. Any
        // resource selection is cleared (index -1) and the old background removed before the new
        // one is set.
        if (lsoCamera.isGreenMatting()) {
            shootResourceUtil.selectedResByIndex(-1);
            lsoCamera.removeBackGroundLayer();
            // TextUtils.isEmpty is true for null and for "", so both fall back to the default
            // bitmap.
            if (!TextUtils.isEmpty(mGreenVideoPath)) {
                Log.d("GreenVideoPath:", mGreenVideoPath);
                lsoCamera.setBackGroundVideoPath(mGreenVideoPath);
            } else {
                Log.d("GreenVideoPath:", "default");
                lsoCamera.setBackGroundBitmapPath(shootResourceUtil.getDefaultBitmapPath());
            }
            matting_img.setImageResource(R.drawable.icon_shoot_matting);
        }
    }

    /**
     * 隐藏按钮
     */
    public void hideAllView() {
        // The fade only starts when the controls are currently shown, but clickability is cleared
        // on every call.
        if (animatorHideAll != null && allViewShow) {
            animatorHideAll.start();
        }
        operate_ll.setClickable(false);
        videoSpecial_ll.setClickable(false);
        close.setClickable(false);
        allViewShow = false;
    }

    /**
     * 显示按钮
     */
    public void showAllView() {
        // Reverses the fade only when hidden, so a dismiss without an earlier show does not replay
        // it.
        if (animatorHideAll != null && (!allViewShow)) {
            animatorHideAll.reverse();
        }
        operate_ll.setClickable(true);
        videoSpecial_ll.setClickable(true);
        close.setClickable(true);
        allViewShow = true;
    }

    /**
     * 隐藏按钮
     */
    public void hideMenu() {
        // Unlike hideAllView, this has no shown/hidden flag; startRecord and pauseRecord
        // alternate, which keeps start and reverse paired.
        if (animatorHideMenu != null) {
            animatorHideMenu.start();
        }
        operate_ll.setClickable(false);
        videoSpecial_ll.setClickable(false);
        close.setClickable(false);
    }

    /**
     * 显示按钮
     */
    public void showMenu() {
        if (animatorHideMenu != null) {
            animatorHideMenu.reverse();
        }
        operate_ll.setClickable(true);
        videoSpecial_ll.setClickable(true);
        close.setClickable(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1666 is the music picker, and resultCode 2004 matches the result_code it was given. The
        // selection is copied before cancelSelected clears it in the shared loader.
        if (requestCode == 1666 && resultCode == 2004) {
            List<MediaEntityBean> selectAudios = new ArrayList<>();
            selectAudios.addAll(localMediaLoader.getSelects());
            // An empty selection returns before anything is cleared or muted.
            if (selectAudios.size() == 0) {
                return;
            }
            localMediaLoader.cancelSelected();
            // Only the first selected item is used. A path containing "http" is downloaded first;
            // a local path is applied straight away with its loop flag set to true.
            if (selectAudios.get(0).path.indexOf("http") != -1) {
                startMediaDownload(selectAudios.get(0));
            } else {
                lsoCamera.setAudioLayer(selectAudios.get(0).path, true);
                toastUtil.toastLongShow("设置音乐成功");
            }
            // Mutes the background layer's own audio once music is chosen, even while the download
            // is still running, when a background layer exists.
            if (lsoCamera.getBackGroundLayer() != null) {
                lsoCamera.getBackGroundLayer().setAudioVolume(0);
            }
        } else if (requestCode == 60000) {
            // Media picked for the background through the vertical-edit entry or background-video
            // position 1. The loader's selection is cleared in both cases.
            if (localMediaLoader.getSelects().size() > 0) {
                lsoCamera.setBackGroundPath(localMediaLoader.getSelects().get(0).path);
            }
            localMediaLoader.cancelSelected();
        } else if (requestCode == 60001) {
            if (localMediaLoader.getSelects().size() > 0) {
                // A picked item whose type contains "video" is used as both colour and mask clip
                // for the foreground; anything else is treated as a still image.
                if (localMediaLoader.getSelects().get(0).type.indexOf("video") != -1) {
                    lsoCamera.setForeGroundVideoPath(localMediaLoader.getSelects().get(0).path, localMediaLoader.getSelects().get(0).path);
                } else {
                    lsoCamera.setForeGroundBitmap(localMediaLoader.getSelects().get(0).path);
                }
            }
            localMediaLoader.cancelSelected();
        } else if (resultCode == 32131) {       //预览合成
            // A preview that returns resultCode 32131 with data causes that data to be passed to
            // this screen's caller as result 1000, and the camera screen then finishes.
            if (data != null) {
                setResult(1000, data);
                finish();
            }
        }

    }

    /**
     * Same flow as startVideoDownload, but it saves the file as .mp3 and sets it as the looping
     * audio layer on success.
     */
    private void startMediaDownload(final MediaEntityBean mediaEntityBean) {
        new MaterialDownloader(mContext, mediaEntityBean.name, mediaEntityBean.path, ".mp3").start(new DownloadListener() {
            private ProgressDialog mProgressDialog;

            @Override
            public void onDownloadSuccess(final String path) {
                // The downloaded local path replaces the remote one in the bean before it is
                // applied.
                mediaEntityBean.path = path;
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        lsoCamera.setAudioLayer(mediaEntityBean.path, true);
                        toastUtil.toastLongShow("设置音乐成功");
                    }
                });
            }

            @Override
            public void onDownloadFail(final String errorMsg) {
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        toastUtil.toastShortShow(errorMsg);
                    }
                });
            }

            @Override
            public void onDownloadProgress(final int progress) {
                CameraRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("WN", "onDownloadProgress, progress = " + progress);
                        if (mProgressDialog == null) {
                            mProgressDialog = new ProgressDialog();
                            mProgressDialog.createLoadingDialog(mContext);
                            mProgressDialog.setCancelable(true);
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            mProgressDialog.show();
                        }
                        mProgressDialog.setMsg(progress + "%");
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wake lock is taken on resume and released on pause.
        if (wakeLock == null) {
            // The lock is only created when none is held, and onPause releases it and sets it to
            // null, so each resume holds at most one lock.
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CameraMatting");
            wakeLock.acquire();
        }

        // startCamera returns early if the camera already runs. The complete and delete buttons
        // are then set from whether any footage or recorded files exist.
        lsoCamera.onResumeAsync(new OnResumeListener() {
            @Override
            public void onResume() {
                try {
                    startCamera();
                    // Both checks must show nothing recorded before the buttons are hidden; any
                    // duration or any file keeps them visible.
                    if (lsoCamera.getRecordDurationUs() <= 0&&lsoCamera.getRecordFiles().size()==0) { //没有录制
                        recorder_complete.setVisibility(View.INVISIBLE);
                        recorder_delete.setVisibility(View.INVISIBLE);
                    } else {
                        recorder_complete.setVisibility(View.VISIBLE);
                        recorder_delete.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the screen lock only if it is still held, then drops the reference so onResume
        // makes a new one.
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        // The camera is paused first, then an active recording is paused through pauseRecord,
        // which also restores the menu and the segment buttons.
        lsoCamera.onPause();
        if (lsoCamera.isRecording()) {
            pauseRecord();
        }
        startShootView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hide-all animator is cancelled only if it is still running, so no update reaches
        // views after destroy.
        if (animatorHideAll != null && animatorHideAll.isRunning()) {
            animatorHideAll.cancel();
            animatorHideAll = null;
        }
        lsoCamera.onDestroy();
        timeProgressView.reset();
        startShootView.stop();
        if (specialWindow != null) {
            specialWindow.dismiss();
            specialWindow = null;
        }
        if (musicWindow != null) {
            musicWindow.dismiss();
            musicWindow = null;
        }
        if (filterWindow != null) {
            filterWindow.dismiss();
            filterWindow = null;
        }
        if (shootResourceUtil != null) {
            shootResourceUtil.release();
            shootResourceUtil = null;
        }
        // Recycling the shared static photo here makes it unusable for any screen still holding
        // the reference.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }
}
