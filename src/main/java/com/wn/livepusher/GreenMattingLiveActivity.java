/*
 * Runs the green-screen live camera screen, acting as the presenter for a view object that owns
 * the camera (lsoCamera) and three toggleable dialog fragments for settings, background music and
 * product materials. Fragment callbacks are turned into camera, layer and audio calls. Product
 * items flow from the product fragment into mCurrentGreenShowItem, which picks the background
 * video or image and the pages of the foreground pager; flings and numeric-keypad keys step
 * through those lists. A MediaPlayer plays background music apart from the background layer's own
 * audio, whose volume lives in mDefaultGreenMattingVolume. Lifecycle callbacks hold a screen wake
 * lock while resumed, pause and resume the camera, and free the player and resource helper on
 * destroy.
 */
package com.wn.livepusher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.bridatix.common.bean.SpecailBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.shoot.download.DownloadListener;
import com.bridatix.shoot.download.MaterialDownloader;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.lansosdk.box.OnSetCompletedListener;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.cutvideo.module.WnModule;
import com.wn.livepusher.adapter.FrontPagerAdapter;
import com.wn.livepusher.base.BaseGreenMattingLiveActivity;
import com.wn.livepusher.listener.OnSettingChangeListener;
import com.wn.livepusher.model.AudioSetting;
import com.wn.livepusher.model.BeautySetting;
import com.wn.livepusher.model.BgmItem;
import com.wn.livepusher.model.FlingDirection;
import com.wn.livepusher.model.GreenSetting;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.MaterialUseMode;
import com.wn.livepusher.model.OtherSetting;
import com.wn.livepusher.model.ShowItem;
import com.wn.livepusher.view.GreenMattingLiveViewImpl;
import com.wn.utils.StatUtils;

import java.io.IOException;
import java.util.List;

/**
 * Implements Contract.GreenMattingLivePresenter: the view calls back here for clicks, flings,
 * downloads and VIP state, and this class drives the view's camera and its layers in return.
 */
public class GreenMattingLiveActivity extends BaseGreenMattingLiveActivity implements Contract.GreenMattingLivePresenter {

    private static final String TAG = "GreenMattingLiveActivity";

    /**
     * 进入当前 Activity
     *
     * @param context
     */
    public static void launchActivity(Context context) {
        Intent mIntent = new Intent(context, GreenMattingLiveActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from an
        // Activity the new screen simply joins the caller's task.
        if (!(context instanceof Activity)) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(mIntent);
    }

    /**
     * Built with the looper of the thread that creates the activity, the main thread, so posted
     * runnables run on the UI thread; it carries the delayed popup setup and the front pager
     * auto-scroll ticks.
     */
    private Handler mHandler = new Handler();
    /**
     * Read by the auto-scroll runnable before each tick, so a tick already running when stop is
     * called does not post another one.
     */
    private boolean mStopAutoScroll = false;
    /**
     * Created once and reused, because removeCallbacks only removes posts of this same instance.
     */
    private Runnable mAutoScrollRunnable = null;


    /**
     * Fragment tags passed to toggle, one per dialog, so each dialog is looked up under its own
     * name.
     */
    private static final String PUSHER_COMMON_SETTING_FRAGMENT = "pusher_common_setting_fragment";
    private static final String PUSHER_AUDIO_FRAGMENT = "pusher_audio_fragment";
    private static final String PUSHER_PRO_FRAGMENT = "pusher_bg_front_fragment";


    /**
     * Created lazily by initBgmPlayer and set back to null by releaseBgmPlayer, so every use
     * checks for null first.
     */
    private MediaPlayer mBgmPlayer;
    private boolean mGreenMateMute = false; //是否静音
    /**
     * Kept so that unmuting, either from the keypad or from the mic-mute setting, restores the
     * last volume picked in settings; it is also the volume given to each new background video.
     */
    private float mDefaultGreenMattingVolume = 0.7f;//默认的音量

    /**
     * Set only when pauseBgm actually paused a playing player, and cleared by resumeBgm.
     */
    private boolean mPaused = false;

    private ShootResourceUtil shootResourceUtil;

    private Contract.GreenMattingLiveView mGreenMattingLiveView;

    /**
     * Compared with the type passed to initCurrGreenShowAtFling; when a fling switches axis, the
     * current item restarts at the first item of the other list.
     */
    private int mDirectionType = 0; // 记录滑动方向   0==上下滑动    1==左右滑动

    /**
     * Null means no product item is in use: background matting is cancelled and the front pager
     * shows every front media item.
     */
    private ShowItem mCurrentGreenShowItem;//当前滑过的页面

    /**
     * onMaterialUseModeChange compares against this value, so its toast and layer changes happen
     * only on a real change of mode.
     */
    private MaterialUseMode mLastMaterialUseMode = MaterialUseMode.EASY; //默认显示简洁模式
    private BgmDialogFragment mBgmDialogFragment;
    private SettingDialogFragment mSettingDialogFragment;
    private ProductDialogFragment mProDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.green_matting_camera_live_layout);
        // Resources are prepared before the view and the fragments; initFragment then needs
        // mGreenMattingLiveView for its listeners, so the view is built before it.
        initData();
        // Passes the green video path that getIntentData read from the intent, or the empty string
        // the field starts with.
        mGreenMattingLiveView = new GreenMattingLiveViewImpl(this, this, mGreenVideoPath);
        initFragment();
        //延迟200毫秒初始化特效弹窗
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGreenMattingLiveView.initShootSpecialPopupWindow(GreenMattingLiveActivity.this);
            }
        }, 200);
        StatUtils.upload("show_live");
    }

    @Override
    protected boolean customImmersive() {
        NotchAdapter.noNavBarImmersive(getWindow());
        NotchAdapter.immersive(getWindow());
        if(NotchAdapter.isHasNotch()){
            NotchAdapter.viewMoveToSafeInset2(mGreenMattingLiveView.close);
        }
        return true;
    }

    /**
     * Fetches and prepares the shared resource helper only when none is held, so a second call
     * does no extra work.
     */
    private void initData() {
        if (null == shootResourceUtil) {
            shootResourceUtil = ShootResourceUtil.getInstance(WnApp.getInstance());
            shootResourceUtil.prepareBgResAndFilters();
        }
    }

    @Override
    public ShootResourceUtil getShootResourceUtil() {
        if (null == shootResourceUtil) {
            shootResourceUtil = ShootResourceUtil.getInstance(WnApp.getInstance());
            shootResourceUtil.prepareBgResAndFilters();
        }
        return shootResourceUtil;
    }

    @Override
    public void applyLatestSetting() {
        mSettingDialogFragment.initMarquee();
        mSettingDialogFragment.initBeauty();
        mSettingDialogFragment.initGreen();
        mSettingDialogFragment.initAudio();
        mSettingDialogFragment.initOther();
    }

    @Override
    public void getIntentData() {
        Intent intent = getIntent();
        // A missing "is_vip" extra defaults to 0, which means not VIP; only the value 1 counts as
        // VIP.
        mVip = intent.getIntExtra("is_vip", 0) == 1;
        mGreenVideoPath = intent.getStringExtra("green_video_path");
    }

    @Override
    public void clickSetting() {
        toggleSettingDialogFragment();
    }

    @Override
    public void clickAudioEffect() {
        toggleBgmDialogFragment();
    }

    @Override
    public void clickPro() {
        toggleProDialogFragment();
    }

    /**
     * Builds each dialog fragment only when it is null, so repeated calls keep the existing
     * instances and listeners. Each dismiss or cancel listener calls showAllView to bring back the
     * views.
     */
    private void initFragment() {
        //默认设置
        if (mSettingDialogFragment == null) {
            mSettingDialogFragment = new SettingDialogFragment();
            mSettingDialogFragment.setOnDismissListener(() -> mGreenMattingLiveView.showAllView());
            mSettingDialogFragment.setOnSettingChangeListener(new OnSettingChangeListener() {
                @Override
                public void onMarqueeChange(MarqueeSetting marqueeSetting) {
                    mGreenMattingLiveView.updateMarquee(marqueeSetting);
                }

                @Override
                public void onBeautyChange(BeautySetting beautySetting) {
                    // Each setting object carries only the fields that changed; a null field means
                    // leave that part as it is.
                    if (beautySetting.getStrength() != null) {
                        mGreenMattingLiveView.lsoCamera.setBeautyLevel(beautySetting.getStrength());
                    }
                }

                @Override
                public void onGreenChange(GreenSetting greenSetting) {
                    if (greenSetting.getStrength() != null) {
                        // A strength of 0 turns matting off entirely. Any other value first turns
                        // matting on if it is off, then sets the level, so the level written last
                        // wins. For example, strength 40 with matting off calls setGreenMatting
                        // and then sets level 40.
                        if (greenSetting.getStrength() == 0) {
                            mGreenMattingLiveView.lsoCamera.cancelGreenMatting();
                        } else {
                            if (!mGreenMattingLiveView.lsoCamera.isGreenMatting()) {
                                mGreenMattingLiveView.lsoCamera.setGreenMatting();
                            }
                            if (null != mGreenMattingLiveView.lsoCamera.getCameraLayer()) {
                                mGreenMattingLiveView.lsoCamera.getCameraLayer().setGreenMattingLevel(greenSetting.getStrength());
                            }
                        }
                    }
                    // Handled after strength, so if one object carries both, this matting flag
                    // decides the final on or off state.
                    if (greenSetting.getMatting() != null) {
                        if (greenSetting.getMatting()) {
                            // setGreenMatting resets the level to 70: only when matting is off
                            if (!mGreenMattingLiveView.lsoCamera.isGreenMatting())
                                mGreenMattingLiveView.lsoCamera.setGreenMatting();
                        } else {
                            mGreenMattingLiveView.lsoCamera.cancelGreenMatting();
                        }
                    }
                    if (greenSetting.getChamfer() != null) {
                        if (greenSetting.getChamfer()) {
                            // The corner mask asset is copied to a file, decoded, and handed to
                            // the camera layer as its mask bitmap; turning chamfer off removes the
                            // mask.
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.copyAssets(getApplicationContext(), "alpha_corners.png"));
                            mGreenMattingLiveView.lsoCamera.getCameraLayer().setMaskBitmapWithRecycle(bitmap, true);
                        } else {
                            mGreenMattingLiveView.lsoCamera.getCameraLayer().cancelMaskBitmap();
                        }
                    }
                }

                @Override
                public void onAudioChange(AudioSetting audioSetting) {
                    if (audioSetting.getGreenMattingVolume() != null) {
                        // The new volume is stored before it is applied, so later unmutes restore
                        // it. For example, 0.5 is stored and applied, and mute off afterwards
                        // writes 0.5 again.
                        mDefaultGreenMattingVolume = audioSetting.getGreenMattingVolume();
                        mGreenMattingLiveView.lsoCamera.getBackGroundLayer().setAudioVolume(mDefaultGreenMattingVolume);
                    }
                    if (audioSetting.getMicMute() != null) {
                        // Mic mute is applied through the background layer's volume: 0 when muted,
                        // otherwise the stored volume.
                        mGreenMattingLiveView.lsoCamera.getBackGroundLayer().setAudioVolume(audioSetting.getMicMute() ? 0 : mDefaultGreenMattingVolume);
                    }
                }

                @Override
                public void onOtherChange(OtherSetting otherSetting) {
                    if (otherSetting.getMirror() != null) {
                        mGreenMattingLiveView.lsoCamera.getCameraLayer().setLayerMirror(otherSetting.getMirror(), false);
                    }

                }
            });
            //设置滤镜数据
            mSettingDialogFragment.setFilters(getShootResourceUtil().getFilters());
            //选择滤镜
            mSettingDialogFragment.setOnSelectFilterListener((position, item) -> mGreenMattingLiveView.lsoCamera.setFilter(item.getFilter()));
            mSettingDialogFragment.loadConfig();
        }
        //音乐效果
        if (mBgmDialogFragment == null) {
            mBgmDialogFragment = new BgmDialogFragment();
            mBgmDialogFragment.setOnCancelListener(() -> mGreenMattingLiveView.showAllView());
            // A tapped music item replaces whatever music is playing.
            mBgmDialogFragment.setOnBgmItemClickListener(bgmItem -> playBGM(bgmItem));
            mBgmDialogFragment.loadMyBgmData();
        }


        //选取特效
        if (mProDialogFragment == null) {
            mProDialogFragment = new ProductDialogFragment();
            mProDialogFragment.setOnDismissListener(() -> mGreenMattingLiveView.showAllView());
            mProDialogFragment.loadConfig();
            // When the product fragment loads its show items, the screen switches to product (PRO)
            // mode and picks a new current item from the fresh lists.
            mProDialogFragment.setOnLoadShowItemListener(new ProductDialogFragment.OnShowItemChangeListener() {
                @Override
                public void onChange() {
                    onMaterialUseModeChange(MaterialUseMode.PRO);
                    initShowGreenFrontView();
                }
            });

        }
    }

    //初始化当前页面的特效的数据   分为  默认的或者选择的
    private void initShowGreenFrontView() {
        List<ShowItem> mShowGreenVideoList = mProDialogFragment.getShowGreenVideoList();
        List<ShowItem> mShowGreenImageList = mProDialogFragment.getShowGreenImageList();
        if (mShowGreenVideoList != null && mShowGreenVideoList.size() > 0) {
            mCurrentGreenShowItem = mProDialogFragment.getShowGreenVideoList().get(0);
        } else {
            if (mShowGreenImageList != null && mShowGreenImageList.size() > 0) {
                mCurrentGreenShowItem = mProDialogFragment.getShowGreenImageList().get(0);
            } else {
                mCurrentGreenShowItem = null;
            }
        }
        setUseProGreen(mCurrentGreenShowItem);
        mGreenMattingLiveView.updateFrontViewPager(mCurrentGreenShowItem == null ? mProDialogFragment.getAllFrontMediaList() : mCurrentGreenShowItem.getRelations());
    }

    /**
     * Items of type 1 are videos and go through setBackGroundVideoPath with the stored volume; any
     * other type is loaded as a background image. A null item cancels matting.
     */
    private void setUseProGreen(ShowItem item) {
        if (item == null) {
            mGreenMattingLiveView.lsoCamera.cancelGreenMatting();
        } else {
            if (item.getType() == 1) {
                setBackGroundVideoPath(item.getPath());//视频
            } else {
                mGreenMattingLiveView.lsoCamera.setBackGroundBitmapPath(item.getPath());//图片
            }
        }
    }


    /**
     * toggle shows the dialog under its tag, or closes it if it is already showing.
     */
    private void toggleBgmDialogFragment() {
        mBgmDialogFragment.toggle(getSupportFragmentManager(), PUSHER_AUDIO_FRAGMENT);
    }

    private void toggleSettingDialogFragment() {
        mSettingDialogFragment.toggle(getSupportFragmentManager(), PUSHER_COMMON_SETTING_FRAGMENT);
    }

    private void toggleProDialogFragment() {
        mProDialogFragment.toggle(getSupportFragmentManager(), PUSHER_PRO_FRAGMENT);
    }

    @Override
    public void startAutoScrollFrontViewPager(ViewPager frontViewPager) {
        FrontPagerAdapter frontPagerAdapter = (FrontPagerAdapter) frontViewPager.getAdapter();

        if (frontPagerAdapter.getViewList() == null || frontPagerAdapter.getViewList().size() == 0 || frontPagerAdapter.getViewList().size() == 1) {
            return;
        }

        if (null == mAutoScrollRunnable) {
            // Each tick moves forward one page with animation and posts itself again. The delay is
            // read from settings on every tick, so a changed duration takes effect at the next
            // tick.
            mAutoScrollRunnable = () -> {
                if (!mStopAutoScroll) {
                    frontViewPager.setCurrentItem(frontViewPager.getCurrentItem() + 1, true);
                    mHandler.postDelayed(mAutoScrollRunnable, mSettingDialogFragment.playFrontMediaDuration());
                }
            };
        }

        // Cleared before posting, so a stop followed by a start resumes scrolling.
        mStopAutoScroll = false;

        mHandler.postDelayed(mAutoScrollRunnable, mSettingDialogFragment.playFrontMediaDuration());
    }

    @Override
    public void stopAutoScrollFrontViewPager() {
        // The flag stops a tick that is already running from posting again; removeCallbacks drops
        // the tick that is still waiting.
        mStopAutoScroll = true;
        if (null != mAutoScrollRunnable) {
            mHandler.removeCallbacks(mAutoScrollRunnable);
        }
    }

    @Override
    public void startVideoDownload(SpecailBean specialItem) {
        // Downloads the item's mvPath to a ".mp4" file named after its title. Every view update is
        // posted through runOnUiThread because the listener may be called off the UI thread.
        new MaterialDownloader(WnApp.getInstance(), specialItem.title
                , specialItem.mvPath, ".mp4")
                .start(new DownloadListener() {

                    @Override
                    public void onDownloadFail(String msg) {
                        runOnUiThread(() -> mGreenMattingLiveView.onMaterialDownloadFail(msg));
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        runOnUiThread(() -> mGreenMattingLiveView.onMaterialDownloadProgress(progress));
                    }

                    @Override
                    public void onDownloadSuccess(final String targetFile) {
                        // Writes the local file path back into the bean, so later uses of this
                        // item read the downloaded file; the path is then set as the background
                        // video on the UI thread.
                        specialItem.mvPath = targetFile;
                        runOnUiThread(() -> {
                            mGreenMattingLiveView.onMaterialDownloadSuccess(targetFile);
                            setBackGroundVideoPath(specialItem.mvPath);
                        });

                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1666 with result 2004 returns with no action. The picker branches below use only
        // the first selection, read from the base class's localMediaLoader.
        if (requestCode == 1666 && resultCode == 2004) {
            return;
        } else if (requestCode == 60000) { //选取背景素材返回
            if (localMediaLoader.getSelects().size() > 0) {
                // A selection whose type contains "video" becomes a background video at the stored
                // volume; anything else is loaded as a background image.
                if (localMediaLoader.getSelects().get(0).type.indexOf("video") != -1) {
                    setBackGroundVideoPath(localMediaLoader.getSelects().get(0).path);
                } else {
                    mGreenMattingLiveView.lsoCamera.setBackGroundBitmapPath(localMediaLoader.getSelects().get(0).path);
                }
            }
            // Clears the selection so the next picker session starts empty, even when nothing was
            // picked.
            localMediaLoader.cancelSelected();
        } else if (requestCode == 60001) { //选取前景素材返回
            if (localMediaLoader.getSelects().size() > 0) {
                if (localMediaLoader.getSelects().get(0).type.indexOf("video") != -1) {
                    // A picked foreground video passes the same path as both arguments; a picked
                    // image becomes the foreground bitmap.
                    mGreenMattingLiveView.lsoCamera.setForeGroundVideoPath(localMediaLoader.getSelects().get(0).path,
                            localMediaLoader.getSelects().get(0).path);
                } else {
                    mGreenMattingLiveView.lsoCamera.setForeGroundBitmap(localMediaLoader.getSelects().get(0).path);
                }
            }
            localMediaLoader.cancelSelected();
        }
    }

    //------BG operate
    private void initBgmPlayer() {
        // A player left over after release is null and is recreated. A live one is stopped if it
        // is playing and then reset to the idle state, because setDataSource can only be called on
        // an idle player.
        if (null == mBgmPlayer) {
            mBgmPlayer = new MediaPlayer();
        } else {
            if (mBgmPlayer.isPlaying()) {
                mBgmPlayer.stop();
            }
            mBgmPlayer.reset();
        }
    }

    private void playBGM(BgmItem item) {
        initBgmPlayer();

        // Ids below 20 are read from the app's assets. An AssetFileDescriptor with an offset and a
        // length is needed because an asset is a slice of the APK file, not a separate file.
        if (item.getId() < 20) {
            //assets本地音乐
            AssetFileDescriptor fd = null;
            try {
                fd = WnApp.getInstance().getAssets().openFd(item.getPath());
                mBgmPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Prepares without blocking, and playback starts once the prepared callback fires.
                mBgmPlayer.prepareAsync();
                mBgmPlayer.setOnPreparedListener(mp -> mBgmPlayer.start());
                // Completion or an error releases the player, so the next play creates a fresh
                // one. Returning true marks the error as handled, which keeps MediaPlayer from
                // also calling the completion listener.
                mBgmPlayer.setOnCompletionListener(mp -> releaseBgmPlayer());
                mBgmPlayer.setOnErrorListener((mp, what, extra) -> {
                    releaseBgmPlayer();
                    return true;
                });
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // MediaPlayer is done with the descriptor once setDataSource returns, so closing
                // it here is fine; the finally block also closes it when an exception occurs.
                if (null != fd) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Finally, close fd ", e);
                    }
                }
            }
        } else {
            try {
                // Any other id is treated as a path string and prepared with the blocking
                // prepare(), on the calling thread.
                mBgmPlayer.setDataSource(item.getPath());
                mBgmPlayer.prepare();
                mBgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mBgmPlayer.start();
                    }
                });
                mBgmPlayer.setOnCompletionListener(mp -> releaseBgmPlayer());
                mBgmPlayer.setOnErrorListener((mp, what, extra) -> {
                    Log.d(TAG, "Play local sound onError: " + what + ", " + extra);
                    releaseBgmPlayer();
                    return true;
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changePauseBgm() {//暂停/继续背景音乐
        // mPaused decides the direction: a paused player resumes, and anything else is asked to
        // pause.
        if (mPaused) {
            resumeBgm();
        } else {
            pauseBgm();
        }
    }

    @Override
    public void changeGreenMattingMute() {
        if (mGreenMateMute) {
            mGreenMattingLiveView.lsoCamera.getBackGroundLayer().setAudioVolume(mDefaultGreenMattingVolume);
            mGreenMateMute = false;
        } else {
            mGreenMattingLiveView.lsoCamera.getBackGroundLayer().setAudioVolume(0);
            mGreenMateMute = true;
        }
    }

    private void pauseBgm() {
        // Does nothing when no player exists or it is not playing, for example after the track
        // finished and the player was released.
        if (mBgmPlayer != null && mBgmPlayer.isPlaying()) {
            mBgmPlayer.pause();
            mPaused = true;
        }
    }

    private void resumeBgm() {
        // Restarts only a player that pauseBgm paused; a released player leaves mPaused set, and
        // this check skips the start.
        if (mBgmPlayer != null && mPaused) {
            mBgmPlayer.start();
            mPaused = false;
        }
    }

    private void stopBgm() {
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
        }
    }

    /**
     * Setting the field to null after release keeps later calls from touching a released player.
     */
    private void releaseBgmPlayer() {
        if (mBgmPlayer != null) {
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
    }

    /**
     * number is 1-based. For example, 3 with five items plays items.get(2); 7 with five items
     * plays nothing. The value is expected to be at least 1.
     */
    private void playNineBgm(int number) {
        if (null == mBgmDialogFragment) {
            return;
        }

        List<BgmItem> items = mBgmDialogFragment.getBgmItemList();
        if (items == null || items.size() == 0) {
            return;
        }

        if (number - 1 < items.size()) {
            playBGM(items.get(number - 1));
        }
    }

    //------BG operate

    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onResume() {
        super.onResume();

        // The wake lock is acquired on resume and released on pause, so it is held only while the
        // activity is in the foreground.
        if (wakeLock == null) {
            //获取唤醒锁,保持屏幕常亮
            PowerManager manager = (PowerManager) this.getSystemService(POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CameraMatting");
            wakeLock.acquire();
        }

        // On notched screens the immersive flags are applied again, since returning to the
        // activity can restore the window's bars.
        if (NotchAdapter.isHasNotch()) {
            NotchAdapter.notchNoImmersive(getWindow(), 0);
            NotchAdapter.noNavBarImmersive(getWindow());
            NotchAdapter.immersive(getWindow());
        }

        //GreenMatting
        mGreenMattingLiveView.lsoCamera.onResumeAsync(() -> mGreenMattingLiveView.startCamera());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock only if it is held, then drops it, so the next onResume creates and
        // acquires a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        mGreenMattingLiveView.lsoCamera.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tears down the camera first, then stops and releases the music player, then releases and
        // drops the shared resource helper.
        super.onDestroy();
        //GreenMatting
        mGreenMattingLiveView.lsoCamera.onDestroy();

        stopBgm();

        releaseBgmPlayer();


        if (null != shootResourceUtil) {
            shootResourceUtil.release();
            shootResourceUtil = null;
        }
    }

    @Override
    public void onProGreenFling(FlingDirection orientation) {
        switch (orientation) {

            case UP:  //下滑为向上动画  向上
                List<ShowItem> showGreenVideoList = mProDialogFragment.getShowGreenVideoList();
                initCurrGreenShowAtFling(showGreenVideoList, 0);
                loadShow(showGreenVideoList, FlingDirection.DOWN, true);
                break;
            case DOWN: //上滑为向下动画  向下
                List<ShowItem> showGreenVideoList2 = mProDialogFragment.getShowGreenVideoList();
                initCurrGreenShowAtFling(showGreenVideoList2, 0);
                loadShow(showGreenVideoList2, FlingDirection.UP, false);
                break;
            case LEFT://左滑
                List<ShowItem> showGreenImageList = mProDialogFragment.getShowGreenImageList();
                initCurrGreenShowAtFling(showGreenImageList, 1);
                loadShow(showGreenImageList, FlingDirection.LEFT, true);
                break;
            case RIGHT:
                List<ShowItem> showGreenImageList2 = mProDialogFragment.getShowGreenImageList();
                initCurrGreenShowAtFling(showGreenImageList2, 1);
                loadShow(showGreenImageList2, FlingDirection.RIGHT, false);
                break;
        }

    }


    @Override
    public void onMaterialUseModeChange(MaterialUseMode mode) {
        if (mLastMaterialUseMode != mode) {
            if (mode == MaterialUseMode.EASY) {
                mGreenMattingLiveView.toast("已为您切换简洁模式");
                mGreenMattingLiveView.updateFrontViewPager(null);
            } else {
                mGreenMattingLiveView.toast("已为您切换带货模式");
                mGreenMattingLiveView.lsoCamera.removeForeGroundLayer();
            }
            mLastMaterialUseMode = mode;
        }
    }

    @Override
    public void setBackGroundVideoPath(String bgVideoPath) {
        mGreenMattingLiveView.lsoCamera.setBackGroundVideoPath(bgVideoPath,
                mDefaultGreenMattingVolume, new OnSetCompletedListener() {
                    @Override
                    public void onSuccess(boolean start) {

                    }
                });
    }

    @Override
    public MaterialUseMode materialUseMode() {
        return mLastMaterialUseMode;
    }

    /**
     * A null current item cancels matting and returns before the list is even checked.
     */
    private void loadShow(List<ShowItem> currShowList, FlingDirection direction, boolean increase) {
        if (null == mCurrentGreenShowItem) {
            setUseProGreen(null);
            return;
        }

        boolean loadCacheWithSwitch = false;

        int type = mCurrentGreenShowItem.getType();

        // loadCacheWithSwitch is true when the current item's type does not belong to this axis
        // (type 2 on the vertical axis, type 1 on the horizontal one). In that case next stays 0
        // and the first item of the list is shown.
        if (direction == FlingDirection.UP || direction == FlingDirection.DOWN) {
            loadCacheWithSwitch = type == 2;
        } else if (direction == FlingDirection.LEFT || direction == FlingDirection.RIGHT) {
            loadCacheWithSwitch = type == 1;
        }

        // An empty list cancels matting and clears the pager.
        if (currShowList == null || currShowList.size() == 0) {
            setUseProGreen(null);
            mGreenMattingLiveView.updateFrontViewPager(null);
            return;
        }

        int currShowSize = currShowList.size();

        int next = 0;
        if (!loadCacheWithSwitch) {
            // Steps with wrap-around. For example, with size 4, index 3 going forward gives 0 and
            // index 0 going back gives 3. An item not in the list gives index -1, which goes
            // forward to 0 and back to size-1.
            int currIndex = currShowList.indexOf(mCurrentGreenShowItem);
            if (increase) {
                next = currIndex == currShowSize - 1 ? 0 : currIndex + 1;
            } else {
                next = currIndex < 1 ? currShowSize - 1 : currIndex - 1;
            }
        }
        mCurrentGreenShowItem = currShowList.get(next);
        Log.e("KKKKK", "size=" + currShowSize + "   Index=" + next + "   increasele=" + increase + "   currentIndex=" + currShowList.indexOf(mCurrentGreenShowItem));

        setUseProGreen(mCurrentGreenShowItem);

        // The pager then shows the pages related to the new current item.
        List<ShowItem> appendList = mCurrentGreenShowItem.getRelations();

        mGreenMattingLiveView.updateFrontViewPager(appendList);
    }

    /**
     * type is 0 for the vertical axis and 1 for the horizontal one. On a change of axis with a
     * non-empty list, the current item becomes the first one and the axis is recorded; an empty
     * list leaves both unchanged.
     */
    private void initCurrGreenShowAtFling(List<ShowItem> showItems, int type) {
        if (mDirectionType != type) {
            if (showItems != null && showItems.size() > 0) {
                mCurrentGreenShowItem = showItems.get(0);
                mDirectionType = type;
            }
        }
    }

    //抠图，不抠图
    private void changeMatting() {
        if (mGreenMattingLiveView.lsoCamera.isGreenMatting()) {
            mGreenMattingLiveView.lsoCamera.cancelGreenMatting();
        } else {
            mGreenMattingLiveView.lsoCamera.setGreenMatting();
        }
    }

    /**
     * Set by getIntentData and reported by vip().
     */
    private boolean mVip = false;
    private String mGreenVideoPath = "";

    @Override
    public boolean vip() {
        return mVip;
    }

    @Override
    public void buyVip() {
        Intent intent = new Intent();
        intent.putExtra("respond", "我是原生页面");
        setResult(WnModule.REQUEST_CODE, intent);
        bye();
    }

    /**
     * Starts true and flips on each numpad Enter, and the camera layer's visibility follows it.
     */
    private boolean mCameraLayerVisible = true;

    private void changeBackgroundVideoPlayState() {
        // The background video player is null when no background video is set; otherwise each call
        // alternates between pause and play.
        MediaPlayer mediaPlayer = mGreenMattingLiveView.lsoCamera.getMediaPlayer();
        if (mediaPlayer == null) {
            return;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With NumLock on, numpad 2/4/6/8 move the person by 10 pixels and numpad 0 pauses or
        // resumes the music. With NumLock off, those keys slide the pager and numpad 0 mutes or
        // unmutes the background audio instead.
        final boolean numLockOn = event.isNumLockOn();
        switch (keyCode) {

            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                mCameraLayerVisible = !mCameraLayerVisible;
                mGreenMattingLiveView.lsoCamera.getCameraLayer().setVisibility(mCameraLayerVisible); //切换摄像头图层显示
                break;
            /*
             * NumLock 开启时, 数字键盘的方向键移动人物, 1/3 缩放人物, 5 恢复初始位置
             */
            case KeyEvent.KEYCODE_DEL:
                mGreenMattingLiveView.changeShowAllView();
                break;
            case KeyEvent.KEYCODE_EQUALS:
                mGreenMattingLiveView.changeShowFrontView();
                break;
            case KeyEvent.KEYCODE_9:
                mGreenMattingLiveView.dragFrontViewPager(2);
                break;
            case KeyEvent.KEYCODE_0:
                mGreenMattingLiveView.dragFrontViewPager(3);
                break;
            case KeyEvent.KEYCODE_TAB:
                mGreenMattingLiveView.lsoCamera.changeCamera();
                return true;
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                changeMatting();
                break;
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                changeBackgroundVideoPlayState();
                break;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                mGreenMattingLiveView.flipFrontViewPager(0);
                break;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                mGreenMattingLiveView.flipFrontViewPager(1);
                break;
            case KeyEvent.KEYCODE_NUMPAD_0:
                if (numLockOn) {
                    changePauseBgm();
                } else {
                    changeGreenMattingMute();
                }
                break;

            case KeyEvent.KEYCODE_NUMPAD_4:
                if (numLockOn) {
                    mGreenMattingLiveView.movePerson(-10, 0);
                    break;
                }
                mGreenMattingLiveView.horizontalSlide(true);
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                if (numLockOn) {
                    mGreenMattingLiveView.movePerson(0, 10);
                    break;
                }
                mGreenMattingLiveView.verticalSlide(false);
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                if (numLockOn) {
                    mGreenMattingLiveView.movePerson(10, 0);
                    break;
                }
                mGreenMattingLiveView.horizontalSlide(false);
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                if (numLockOn) {
                    mGreenMattingLiveView.movePerson(0, -10);
                    break;
                }
                mGreenMattingLiveView.verticalSlide(true);
                break;

            case KeyEvent.KEYCODE_NUMPAD_5:
                if (numLockOn) {
                    mGreenMattingLiveView.resetPerson();
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                if (numLockOn) {
                    // Each press scales by 3 percent, 1.03 up on numpad 1 or 0.97 down on numpad
                    // 3, and only with NumLock on.
                    mGreenMattingLiveView.scalePerson(1.03f);
                }
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                if (numLockOn) {
                    mGreenMattingLiveView.scalePerson(0.97f);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
