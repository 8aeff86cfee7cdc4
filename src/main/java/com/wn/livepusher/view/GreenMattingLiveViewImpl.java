/*
 * Drives the green-screen live camera screen: it binds the activity's menu buttons, the camera
 * preview, a marquee banner and a front-layer ViewPager, and passes user actions to the presenter
 * while applying the presenter's results back to the views. The constructor wires touch listeners
 * and menus and then starts the camera asynchronously. Once the camera is created, green matting
 * is enabled and a default background is applied. The background/foreground popup, person
 * move/scale/rotate gestures and fling events all change layers on the same lsoCamera. allViewShow
 * and animatorHideAll together keep the menu's show/hide state consistent across every caller.
 */
package com.wn.livepusher.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.common.view.DoubleClickViewGroup;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.bridatix.shoot.adapter.ShootSpecialAdapter;
import com.bridatix.shoot.dialog.ProgressDialog;
import com.bridatix.shoot.popup.ShootSpecialPopupWindow;
import com.bridatix.shoot.util.ShootResourceUtil;
import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.videoeditor.LSOCameraLive;
import com.lansosdk.videoeditor.LSOLayerTouchView;
import com.lansosdk.videoeditor.oldVersion.LanSongUtil;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.cutvideo.widget.video.ScalableVideoView;
import com.wn.livepusher.Contract;
import com.wn.livepusher.GreenMattingRelativeLayout;
import com.wn.livepusher.adapter.FrontPagerAdapter;
import com.wn.livepusher.listener.impl.FrontViewTouchListener;
import com.wn.livepusher.listener.impl.GreenMattingAllTouchListener;
import com.wn.livepusher.listener.impl.MarqueeTextViewTouchListener;
import com.wn.livepusher.model.FlingDirection;
import com.wn.livepusher.model.MarqueeSetting;
import com.wn.livepusher.model.MaterialUseMode;
import com.wn.livepusher.model.ShowItem;
import com.wn.utils.BeautyUtils;
import com.wn.utils.GlideImageLoader;
import com.wn.utils.StatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GreenMattingLiveViewImpl extends Contract.GreenMattingLiveView
        implements ViewPager.OnPageChangeListener {

    private static final String TAG = GreenMattingLiveViewImpl.class.getSimpleName();

    private LinearLayout operate_ll;
    private LinearLayout videoOverTurn_ll;
    private LinearLayout bgFront_ll;
    private LinearLayout setting_ll;
    private LinearLayout audioEffect_ll;
    private LinearLayout hide_menu_ll;
    private LinearLayout lock_touch_ll;
    private LinearLayout reset_position;
    private DoubleClickViewGroup doubleClickViewGroup;
    private ImageView lock_touch_img;
    private TextView lock_touch_text;
    private GreenMattingRelativeLayout containerAllView_rl;
    private LSOLayerTouchView touchView;
    private LinearLayout pro_ll;

    private ShootResourceUtil shootResourceUtil;
    private ShootSpecialPopupWindow specialWindow;

    /**
     * Runs from 1 to 0 and slides the menu sideways while fading the close button; hideAllView
     * plays it forward and showAllView plays it in reverse.
     */
    private ValueAnimator animatorHideAll;
    /**
     * True while the menu is shown. showAllView and hideAllView only run the animator when this
     * flag differs from the requested state, so repeated calls do not replay the animation.
     */
    private boolean allViewShow = true;
    /**
     * Front-pager mute state flipped by changeFrontVideoMute, starting unmuted.
     */
    private boolean mIsFrontVideoMute = false;
    private FrontPagerAdapter mFrontPagerAdapter;
    /**
     * Index into the adapter's view list, not the ViewPager position. onPageSelected saves the old
     * value in mLastItemIndex so it can stop the previous page's video.
     */
    private int mCurrentItemIndex = 0;
    private int mLastItemIndex = 0;

    /**
     * Created lazily on the first progress callback and cleared on success.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Passed to the special popup through setOnlyShoot each time the popup is opened.
     */
    private int shootType = 1;
    /**
     * An empty path makes setDefaultBackgroundBitmap fall back to the bundled default bitmap
     * instead of a background video.
     */
    private String mGreenVideoPath = "";

    private FrameLayout mMarqueeLayout;
    private MarqueeTextView mMarqueeTextView;
    private ImageView mIvCloseMarquee;

    public GreenMattingLiveViewImpl(Activity activity, Contract.GreenMattingLivePresenter presenter, String mGreenVideoPath) {
        super(activity, presenter);
        this.operate_ll = activity.findViewById(R.id.shoot_video_operate_ll);
        this.videoOverTurn_ll = activity.findViewById(R.id.shoot_video_overturn_ll);
        this.bgFront_ll = activity.findViewById(R.id.shoot_bg_front_ll);
        this.setting_ll = activity.findViewById(R.id.shoot_setting_ll);
        this.audioEffect_ll = activity.findViewById(R.id.shoot_audio_effect_ll);
        this.hide_menu_ll = activity.findViewById(R.id.shoot_video_hide_menu_ll);
        this.lock_touch_ll = activity.findViewById(R.id.shoot_video_lock_touch_ll);
        this.reset_position = activity.findViewById(R.id.shoot_video_reset_position_ll);
        this.doubleClickViewGroup = activity.findViewById(R.id.shoot_video_camera_container);
        this.close = activity.findViewById(R.id.shoot_video_close);
        this.lock_touch_img = activity.findViewById(R.id.shoot_video_lock_touch_img);
        this.lock_touch_text = activity.findViewById(R.id.shoot_video_lock_touch_text);
        this.containerAllView_rl = activity.findViewById(R.id.shoot_video_container_all_view_rl);
        this.lsoCamera = activity.findViewById(R.id.shoot_video_camera);
        this.touchView = activity.findViewById(R.id.shoot_video_camera_touch_view);
        this.pro_ll = activity.findViewById(R.id.shoot_pro_ll);
        this.mGreenVideoPath = mGreenVideoPath;

        // vip is read once here, so the close button visibility, its click behaviour and marquee
        // dragging are all fixed for the life of this view.
        boolean vip = getPresenter().vip();
        mMarqueeLayout = activity.findViewById(R.id.marqueue_layout);
        mMarqueeTextView = activity.findViewById(R.id.mt_welcome);
        mIvCloseMarquee = activity.findViewById(R.id.iv_close_marquee);
        if (vip){
            mIvCloseMarquee.setVisibility(View.GONE);
        }else{
            mIvCloseMarquee.setVisibility(View.VISIBLE);
        }
        // For non-VIP users the close button opens the purchase flow rather than hiding the
        // marquee; for VIP users it is hidden, so the click does nothing.
        mIvCloseMarquee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!vip){
                    getPresenter().buyVip();
                    StatUtils.upload("click_live_pmd_close_nologin");
                }
            }
        });
        // Only VIP users get the touch listener that lets the marquee layout be moved.
        if (vip){
            mMarqueeLayout.setOnTouchListener(new MarqueeTextViewTouchListener(mMarqueeLayout));
        }

        mFrontPager = activity.findViewById(R.id.vp_front);
        mFrontPager.addOnPageChangeListener(this);
        FrontViewTouchListener frontViewTouchListener = new FrontViewTouchListener(activity, this);
        mFrontPager.setOnTouchListener(frontViewTouchListener);

        // Two strips along the bottom edge, starting 10dp above it and split at half screen width.
        // Touches there are excluded by the container and handed to the all-view touch listener as
        // separate left and right areas. For example, on a 1080x2340 screen at density 3 both
        // strips start at y 2310, one covering x 0–540 and the other x 540–1080.
        List<RectF> exceptAreas = new ArrayList<>();
        RectF camera2Area = new RectF(0,ScreenUtils.getScreenHeight(WnApp.getInstance())-ScreenUtils.dp2px(WnApp.getInstance(),10),
                ScreenUtils.getScreenWidth(WnApp.getInstance())/2, ScreenUtils.dp2px(WnApp.getInstance(), ScreenUtils.getScreenHeight(WnApp.getInstance())));
        RectF camera1Area = new RectF(ScreenUtils.getScreenWidth(WnApp.getInstance())/2,ScreenUtils.getScreenHeight(WnApp.getInstance())-ScreenUtils.dp2px(WnApp.getInstance(),10),
                ScreenUtils.getScreenWidth(WnApp.getInstance()), ScreenUtils.getScreenHeight(WnApp.getInstance()));
        exceptAreas.add(camera2Area);
        exceptAreas.add(camera1Area);
        containerAllView_rl.setInterceptAreas(exceptAreas);
        GreenMattingAllTouchListener greenMattingAllTouchListener = new GreenMattingAllTouchListener(activity, this, exceptAreas.get(0), exceptAreas.get(1));
        containerAllView_rl.setOnTouchListener(greenMattingAllTouchListener);

        // initMenu must run before initCamera, because the camera's create callback uses
        // shootResourceUtil and reset_position, and initMenu sets both up.
        initMenu(activity);
        initCamera(activity);
    }

    /**
     * The update listener maps the animated value v to a translation of 200*(1-v) pixels and an
     * alpha of v. At the midpoint of 0.5 the menu is shifted 100px and the close button is half
     * transparent; at the end it is shifted 200px and fully transparent.
     */
    private void initAnimation() {
        animatorHideAll = ValueAnimator.ofFloat(1, 0);
        animatorHideAll.setDuration(300);
        animatorHideAll.addUpdateListener(animation -> {
            operate_ll.setTranslationX(200 * (1 - (float) animation.getAnimatedValue()));
            close.setAlpha((float) animation.getAnimatedValue());
        });
    }

    /**
     * Binds the layer touch view to the camera. Moving, scaling or rotating a layer reveals the
     * reset button, which resetLayerPosition hides again.
     */
    private void initTouchView() {
        touchView.setTouchPlayer(lsoCamera, false);
        touchView.setDisableSelectLine(false);
        touchView.setOnLayerTouchListener(new LSOLayerTouchView.OnLayerTouchListener() {
            @Override
            public void onLayerSelected(ILayerInterface layer) {

            }

            @Override
            public void onLayerMove(ILayerInterface layer, float lastPositionX, float lastPositionY) {
                reset_position.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLayerScaleRotate(ILayerInterface layer, float lastScaleX, float lastScaleY, float lastRotate) {
                reset_position.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLayerDeleted(ILayerInterface layer) {

            }

            @Override
            public void onLayerTouchUp() {

            }

            @Override
            public void onTouchOutSide() {

            }
        });
    }

    /**
     * Locked state: gestures go to the camera, whose slide listener feeds horizontalSlide and
     * verticalSlide, while the layer touch view is disabled and its layers cleared. The lock
     * button reads touchView.isTouchEnable() to decide which way to toggle, so the two
     * setTouchEnable calls here and in unLockTouchView must stay opposite.
     */
    private void lockTouchView(boolean showToast) {
        lock_touch_text.setText(getResources().getString(R.string.jianying_popup_SubmenuPopupWindow_XML_lock));
        lock_touch_img.setImageResource(R.drawable.icon_shoot_touch_lock_new);
        if (showToast) {
            toast("已禁止画面缩放、移动、旋转");
        }
        lsoCamera.setTouchEnable(true);
        touchView.setTouchEnable(false);
        touchView.clearAllLayers();
    }

    /**
     * Unlocked state is the reverse of lockTouchView: the layer touch view takes gestures and the
     * camera stops receiving them.
     */
    private void unLockTouchView() {
        lock_touch_text.setText(getResources().getString(R.string.scale));
        lock_touch_img.setImageResource(R.drawable.icon_shoot_touch_unlock_new);
        lsoCamera.setTouchEnable(false);
        touchView.setTouchEnable(true);
    }

    /**
     * A null bean is ignored; otherwise the bean's filter goes straight to the camera.
     */
    private void setCameraFilter(FilterBean filterBean, boolean showToast) {
        if (filterBean == null) {
            return;
        }
        lsoCamera.setFilter(filterBean.getFilter());
        if (showToast) {
            toast("换滤镜:" + filterBean.getTitleName());
        }
    }

    /**
     * Only type 3 (bitmap path applied on the camera) and type 4 (video path routed through the
     * presenter) are handled; beans of any other type and null beans change nothing.
     */
    private void setCameraBackground(SpecailBean mediaBean, boolean showToast) {
        if (mediaBean == null) {
            return;
        }
        if (mediaBean.type == 3) {
            lsoCamera.setBackGroundBitmapPath(mediaBean.path);
            if (showToast) {
                toast("换背景图片:" + mediaBean.title);
            }
        } else if (mediaBean.type == 4) {
            getPresenter().setBackGroundVideoPath(mediaBean.mvPath);
            if (showToast) {
                toast("换背景视频:" + mediaBean.title);
            }
        }
    }


    /**
     * Restores the camera layer's default layout, then hides the reset button and clears the touch
     * view's layers. If getting or resetting the layer throws, for example before the camera layer
     * exists, a toast asks the user to re-enter the screen instead of crashing.
     */
    private void resetLayerPosition() {
        try {
            lsoCamera.getCameraLayer().resetLayout();
            reset_position.setVisibility(View.GONE);
            touchView.clearAllLayers();
        } catch (Exception e) {
            toast("初始化失败,请重新进入");
        }
    }

    /**
     * Wires every menu button. The product, setting and audio-effect buttons hide the menu before
     * calling the presenter, and a double tap on the camera container toggles it back.
     */
    private void initMenu(Activity activity) {
        shootResourceUtil = getPresenter().getShootResourceUtil();
        reset_position.setVisibility(View.GONE);
        videoOverTurn_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsoCamera != null) {
                    lsoCamera.changeCamera();
                }
                StatUtils.upload("click_live_fanzhuan");
            }
        });
        bgFront_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initShootSpecialPopupWindow(activity);
                StatUtils.upload("click_live_bg_btn");
            }
        });
        pro_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                getPresenter().clickPro();
                StatUtils.upload("click_live_product");
            }
        });
        setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                getPresenter().clickSetting();
                StatUtils.upload("click_live_setting");
            }
        });
        audioEffect_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                getPresenter().clickAudioEffect();
                StatUtils.upload("click_live_audio");
            }
        });
        hide_menu_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                toast(" 双击屏幕可以恢复显示菜单哦 ");
                StatUtils.upload("click_live_hidden");
            }
        });
        lock_touch_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchView.isTouchEnable()) {
                    lockTouchView(true);
                    StatUtils.upload("click_live_lock");
                } else {
                    unLockTouchView();
                    StatUtils.upload("click_live_lock_small");
                }
            }
        });
        // Shown only after a layer move or scale/rotate (see initTouchView), and hidden again once
        // pressed.
        reset_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLayerPosition();
            }
        });
        doubleClickViewGroup.setOnDoubleClickListener(new DoubleClickViewGroup.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                changeShowAllView();
            }
        });
        // The animator must exist before the first showAllView or hideAllView call, because both
        // skip the animation while it is null.
        initAnimation();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().bye();
                StatUtils.upload("click_live_back");
            }
        });
    }

    /**
     * Builds the popup once and keeps reusing it; height is 43% of the menu's current height, e.g.
     * 1000px gives 430px. Selection wiring happens only after prepare reports that resources
     * loaded; on error nothing is wired. While the popup is visible the menu is hidden, and
     * dismissing it shows the menu again.
     */
    @Override
    public void initShootSpecialPopupWindow(Activity activity) {
        View specialView = activity.getLayoutInflater().inflate(R.layout.popupwindow_shoot_special, null);
        int height = (int) (operate_ll.getHeight() * 0.43f);
        if (specialWindow == null) {
            specialWindow = new ShootSpecialPopupWindow(specialView, LinearLayout.LayoutParams.MATCH_PARENT, height, activity);
        }
        specialWindow.setOnlyShoot(shootType);
        specialWindow.prepare(new ShootSpecialPopupWindow.OnResourceLoadListener() {
            @Override
            public void onSuccess() {
                specialWindow.cancelEnable(true, true);
                specialWindow.setBottomPopup(containerAllView_rl);
                specialWindow.setOnSpecialSelectListener(new ShootSpecialAdapter.OnSpecialSelectListener() {
                    @Override
                    public void onSelect(int index, SpecailBean specailBean) {
                        // Any selection switches the presenter to easy mode. The bean type picks
                        // the layer: 1 is a foreground bitmap, 2 a foreground colour/mask video
                        // pair, 3 a background bitmap, 4 a background video, and 5 a foreground
                        // video selected as a group. Index 0 of each list removes that layer.
                        if (index >= 0 && lsoCamera != null) {
                            getPresenter().onMaterialUseModeChange(MaterialUseMode.EASY);
                            switch (specailBean.type) {
                                case 1:
                                    // A group selection, found through findGroupSelected not being
                                    // -1, also owns a background. Choosing a foreground therefore
                                    // first drops that background, clears the group and restores
                                    // the default background; without a group, only the previous
                                    // foreground selection is cleared.
                                    if (specialWindow.findGroupSelected() != -1) {
                                        lsoCamera.removeBackGroundLayer();
                                        specialWindow.cancelGroupSelected();
                                        setDefaultBackgroundBitmap();
                                    } else {
                                        specialWindow.cancelFgSelected();
                                    }
                                    if (index == 0) {
                                        lsoCamera.removeForeGroundLayer();
                                    } else {
                                        lsoCamera.setForeGroundBitmap(specailBean.path);
                                        specialWindow.selected(specailBean, index);
                                    }
                                    break;
                                case 2:
                                    if (specialWindow.findGroupSelected() != -1) {
                                        lsoCamera.removeBackGroundLayer();
                                        specialWindow.cancelGroupSelected();
                                        setDefaultBackgroundBitmap();
                                    } else {
                                        specialWindow.cancelFgSelected();
                                    }
                                    if (index == 0) {
                                        lsoCamera.removeForeGroundLayer();
                                        StatUtils.upload("click_live_bg_cancel");
                                    } else if (index == 1) {
                                        Intent intent = new Intent(activity, VideoEditSelectorResActivity.class);
                                        intent.putExtra("max_count", 1);
                                        activity.startActivityForResult(intent, 60001);
                                        StatUtils.upload("click_live_add_local_pre_video");
                                    } else {
                                        StatUtils.upload("click_live_add_pre_video");
                                        lsoCamera.setForeGroundVideoPath(specailBean.colorMvPath, specailBean.maskMvPath);
                                        specialWindow.cancelFgSelected();
                                        specialWindow.selected(specailBean, index);
                                    }
                                    break;
                                case 3:
                                    // The mirror case for backgrounds: an active group's
                                    // foreground layer is removed, otherwise only the previous
                                    // background selection is cleared.
                                    if (specialWindow.findGroupSelected() != -1) {
                                        lsoCamera.removeForeGroundLayer();
                                        specialWindow.cancelGroupSelected();
                                    } else {
                                        specialWindow.cancelBgSelected();
                                    }
                                    if (index == 0) {
                                        lsoCamera.removeBackGroundLayer();
                                        setDefaultBackgroundBitmap();
                                    } else {
                                        lsoCamera.setBackGroundBitmapPath(specailBean.path);
                                        specialWindow.selected(specailBean, index);
                                    }
                                    break;
                                case 4:
                                    if (specialWindow.findGroupSelected() != -1) {
                                        lsoCamera.removeForeGroundLayer();
                                        specialWindow.cancelGroupSelected();
                                    } else {
                                        specialWindow.cancelBgSelected();
                                    }
                                    if (index == 0) {
                                        lsoCamera.removeBackGroundLayer();
                                        setDefaultBackgroundBitmap();
                                        StatUtils.upload("click_live_bg_cancel");
                                    } else if (index == 1) {
                                        Intent intent = new Intent(activity, VideoEditSelectorResActivity.class);
                                        intent.putExtra("max_count", 1);
                                        activity.startActivityForResult(intent, 60000);
                                        StatUtils.upload("click_live_add_local_bg_video");
                                    } else {
                                        StatUtils.upload("click_live_add_bg_video");
                                        // local paths are applied directly, remote ones are downloaded first
                                        if (specailBean.mvPath.indexOf("http") == -1) {
                                            getPresenter().setBackGroundVideoPath(specailBean.mvPath);
                                            specialWindow.selected(specailBean, index);
                                        } else {
                                            specialWindow.selected(specailBean, index);
                                            getPresenter().startVideoDownload(specailBean);
                                        }
                                    }
                                    break;
                                case 5:
                                    // Index 0 clears the whole group: both layers go and the
                                    // default background returns. Other indexes set only the
                                    // foreground video pair, and unlike case 2 they do not clear
                                    // an existing background first.
                                    if (index == 0) {
                                        lsoCamera.removeBackGroundLayer();
                                        lsoCamera.removeForeGroundLayer();
                                        setDefaultBackgroundBitmap();
                                        specialWindow.cancelGroupSelected();
                                    } else {
                                        lsoCamera.setForeGroundVideoPath(specailBean.colorMvPath, specailBean.maskMvPath);
                                        specialWindow.cancelGroupSelected();
                                        specialWindow.selected(specailBean, index);
                                    }
                                    break;
                            }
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
        specialWindow.setOnCategorySelectListener(new ShootSpecialPopupWindow.OnCategorySelectListener() {
            @Override
            public void onSelect(int position) {

            }
        });
    }

    /**
     * Shifts the camera layer's centre by the given offsets in view coordinates, so repeated calls
     * accumulate; nothing happens while the camera or its layer is null.
     */
    @Override
    public void movePerson(float x, float y) {
        if (lsoCamera != null) {
            ILayerInterface cameraLayer = lsoCamera.getCameraLayer();
            if (cameraLayer != null) {
                cameraLayer.setCenterPositionInView(cameraLayer.getCenterPositionInView().x + x, cameraLayer.getCenterPositionInView().y + y);
                if (touchView != null)
                    touchView.clearAllLayers();
            }
        }
    }

    /**
     * Multiplies the current scale, so a factor of 1.1 on a 500 by 300 layer gives 550 by 330, and
     * repeated calls compound.
     */
    @Override
    public void scalePerson(float scale) {
        if (touchView != null) {
            ILayerInterface cameraLayer = lsoCamera.getCameraLayer();
            if (cameraLayer != null) {
                cameraLayer.setScaledValue(cameraLayer.getScaleWidth() * scale, cameraLayer.getScaleHeight() * scale);
                if (touchView != null)
                    touchView.clearAllLayers();
            }
        }
    }

    /**
     * Adds the delta to the layer's current rotation, so successive gesture steps accumulate.
     */
    @Override
    public void rotatePerson(float rotate) {
        if (lsoCamera != null) {
            ILayerInterface cameraLayer = lsoCamera.getCameraLayer();
            if (cameraLayer != null) {
                cameraLayer.setRotation(cameraLayer.getRotation() + rotate);
                if (touchView != null)
                    touchView.clearAllLayers();
            }
        }
    }

    @Override
    public void resetPerson() {
        resetLayerPosition();
    }

    /**
     * Camera creation is asynchronous. In the callback, green matting must be switched on before
     * setDefaultBackgroundBitmap, which does nothing unless isGreenMatting is true, and the
     * presenter's saved settings are applied last so they override those defaults.
     */
    private void initCamera(Activity activity) {
        LanSongUtil.hideBottomUIMenu(activity);
        if (!LanSongUtil.checkCameraPermission(WnApp.getInstance())) {
            toast(R.string.no_permissions);
            getPresenter().bye();
        }
        lsoCamera.onCreateFullScreen(new OnCreateListener() {
            @Override
            public void onCreate() {
                startCamera();
                lsoCamera.setGreenMatting();
                setDefaultBackgroundBitmap();
                getPresenter().applyLatestSetting();
            }
        });
        // Front camera is requested and slide events are wired right after creation begins; the
        // onCreate callback runs later.
        lsoCamera.setFrontCamera(true);
        initSlideEvent();
    }

    private void initSlideEvent() {
        lsoCamera.setOnSlideListener(new LSOCameraLive.OnSlideListener() {
            @Override
            public void onHorizontalSlide(boolean isLeft) {
                horizontalSlide(isLeft);
            }

            @Override
            public void onVerticalSlide(boolean isUp) {
                verticalSlide(isUp);
            }
        });
    }

    /**
     * Slides are forwarded only in PRO material mode. Selecting anything from the special popup
     * switches to EASY mode, which turns these flings off.
     */
    @Override
    public void horizontalSlide(boolean isLeft) {
        if (getPresenter().materialUseMode() == MaterialUseMode.PRO) {
            getPresenter().onProGreenFling(isLeft ? FlingDirection.LEFT : FlingDirection.RIGHT);
        }
    }

    @Override
    public void verticalSlide(boolean isUp) {
        if (getPresenter().materialUseMode() == MaterialUseMode.PRO) {
            getPresenter().onProGreenFling(isUp ? FlingDirection.UP : FlingDirection.DOWN);
        }
    }

    /**
     * Clears the resource selection with -1, removes any background layer, then plays
     * mGreenVideoPath through the presenter if it is set, or shows the default bitmap otherwise.
     * This only happens while green matting is active.
     */
    @Override
    public void setDefaultBackgroundBitmap() {
        if (lsoCamera.isGreenMatting()) {
            shootResourceUtil.selectedResByIndex(-1);
            lsoCamera.removeBackGroundLayer();

            if (!TextUtils.isEmpty(mGreenVideoPath)) {
                Log.d("GreenVideoPath:",mGreenVideoPath);
                getPresenter().setBackGroundVideoPath(mGreenVideoPath);
            } else {
                Log.d("GreenVideoPath:","default");
                lsoCamera.setBackGroundBitmapPath(shootResourceUtil.getDefaultBitmapPath());
            }
        }
    }

    /**
     * Playing the animator in reverse brings the menu back from its hidden position; clickability
     * is restored whether or not the animation ran.
     */
    @Override
    public void showAllView() {
        if (animatorHideAll != null && !allViewShow) {
            animatorHideAll.reverse();
        }
        operate_ll.setClickable(true);
        close.setClickable(true);
        allViewShow = true;
    }

    /**
     * The menu stays in the layout while hidden, so clickability is turned off to stop taps on the
     * faded controls.
     */
    @Override
    public void hideAllView() {
        if (animatorHideAll != null && allViewShow) {
            animatorHideAll.start();
        }
        operate_ll.setClickable(false);
        close.setClickable(false);
        allViewShow = false;
    }

    @Override
    public void changeShowAllView() {
        if (allViewShow) {
            hideAllView();
        } else {
            showAllView();
        }
    }

    @Override
    public void changeShowFrontView() {
        if (mFrontPager.getVisibility() == View.VISIBLE) {
            mFrontPager.setVisibility(View.GONE);
        } else {
            mFrontPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early if the camera is already running, so listeners and the touch view are not set
     * up twice. The camera starts locked, with no toast. A start failure shows a dialog whose two
     * callbacks both close the screen; on success the layer is reset to its default layout.
     */
    @Override
    public void startCamera() {
        if (lsoCamera.isRunning()) {
            return;
        }
        initTouchView();
        lockTouchView(false);
        lsoCamera.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int error) {
                showMessageDialog("提示", "执行错误,错误码是:" + error);
            }
        });

        if (!lsoCamera.start()) {
            showMessageDialog("Error", "绿幕相机开启失败！",
                    result -> getPresenter().bye(), result -> getPresenter().bye());
            return;
        }
        resetLayerPosition();
    }

    /**
     * Cancels a running hide/show animation so its update listener stops touching views after
     * destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animatorHideAll != null && animatorHideAll.isRunning()) {
            animatorHideAll.cancel();
            animatorHideAll = null;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * index is a ViewPager position, mapped through the adapter to a view-list slot. The previous
     * slot's video is stopped if it is visible and playing, and the new slot's visible video is
     * prepared and started. Image pages have a hidden video view and are skipped. Any failure,
     * such as the adapter being null before the first update, is logged and ignored.
     */
    @Override
    public void onPageSelected(int index) {
        try {
            mLastItemIndex = mCurrentItemIndex;
            mCurrentItemIndex = mFrontPagerAdapter.getIndexAtViewList(index);
            View curView = mFrontPagerAdapter.getItemView(mCurrentItemIndex);
            View lastView = mFrontPagerAdapter.getItemView(mLastItemIndex);

            ScalableVideoView curVideo = curView.findViewById(R.id.vv_product);
            ScalableVideoView lastVideo = lastView.findViewById(R.id.vv_product);

            if (lastVideo.getVisibility() == View.VISIBLE && lastVideo.isPlaying()) {
                lastVideo.stop();
            }

            if (curVideo.getVisibility() == View.VISIBLE) {
                try {
                    curVideo.prepare();
                    curVideo.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Stops auto-scroll and releases every old video before swapping in a new adapter. An empty or
     * null list hides the pager and leaves the empty adapter in place.
     */
    @Override
    public void updateFrontViewPager(List<ShowItem> items) {
        getPresenter().stopAutoScrollFrontViewPager();
        stopFrontVideoView();
        mFrontPagerAdapter = new FrontPagerAdapter();
        mFrontPager.setAdapter(mFrontPagerAdapter);
        if (items == null || items.size() == 0) {
            mFrontPager.setVisibility(View.GONE);
            return;
        }
        mFrontPager.setVisibility(View.VISIBLE);

        List<View> views = new ArrayList<>();
        boolean specialEdition = false;
        int size = items.size();
        // two items are repeated to fill four pages
        if (size == 2) {
            specialEdition = true;
            size = 4;
        }
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.livepush_layout_media, null, false);
            ShowItem showItem;
            if (specialEdition) {
                showItem = items.get(i % 2);
            } else {
                showItem = items.get(i);
            }
            ImageView iv_product = view.findViewById(R.id.iv_product);
            ScalableVideoView vv_product = view.findViewById(R.id.vv_product);
            // Type 1 is a looping video. Only a single-page list starts playback here; with more
            // pages, playback starts in onPageSelected as pages are selected.
            if (showItem.getType() == 1) {
                iv_product.setVisibility(View.GONE);
                vv_product.setVisibility(View.VISIBLE);
                try {
                    vv_product.setDataSource(showItem.getPath());
                    vv_product.setLooping(true);
                    vv_product.setRecycleAutoEnable(false);
                    if (size == 1) {
                        vv_product.prepare();
                        vv_product.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                iv_product.setVisibility(View.VISIBLE);
                vv_product.setVisibility(View.GONE);
                // Items with id 11 load their path through BeautyUtils; all other images go
                // through Glide.
                if (showItem.getId() == 11) {
                    BeautyUtils.setImageResource(iv_product, showItem.getPath());
                } else {
                    GlideImageLoader.load(iv_product, showItem.getPath());
                }
            }
            views.add(view);
        }
        mFrontPagerAdapter.setViewList(views);
        int len = views.size();
        // Starts on a multiple of the page count near the middle of the int range, leaving roughly
        // a billion positions of room on each side for index - 1 and index + 1 flips. For len 4:
        // 2147483647 / 2 = 1073741823, / 4 = 268435455, * 4 = 1073741820.
        int pos = Integer.MAX_VALUE / 2 / len * len;
        mFrontPager.setCurrentItem(pos, false);
        getPresenter().startAutoScrollFrontViewPager(mFrontPager);
    }

    /**
     * Stops and releases the video view on every page, including image pages whose video view is
     * hidden. Callers must then rebuild the pages, because released players are not prepared again
     * here.
     */
    public void stopFrontVideoView() {
        if (mFrontPagerAdapter == null) {
            return;
        }
        List<View> views = mFrontPagerAdapter.getViewList();
        if (views == null || views.size() == 0) {
            return;
        }
        for (View view : views) {
            ScalableVideoView vv_product = view.findViewById(R.id.vv_product);
            vv_product.stop();
            vv_product.release();
        }
    }

    /**
     * forward 0 flips one page back and 1 flips one page forward, both animated; any other value
     * is ignored.
     */
    @Override
    public void flipFrontViewPager(int forward) {
        int index = mFrontPager.getCurrentItem();
        if (forward == 0) {
            mFrontPager.setCurrentItem(index - 1, true);
        } else if (forward == 1) {
            mFrontPager.setCurrentItem(index + 1, true);
        }
    }

    /**
     * forward 2 raises the pager by adding 10px to its bottom margin; every other value lowers it
     * by 10px, clamped at 0. For example, a margin of 5 lowered gives -5, which becomes 0.
     */
    @Override
    public void dragFrontViewPager(int forward) {
        float dis;
        if (forward == 2) {
            dis = 10;
        } else {
            dis = -10;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mFrontPager.getLayoutParams();
        layoutParams.bottomMargin = (int) (layoutParams.bottomMargin + dis);
        if (layoutParams.bottomMargin < 0) {
            layoutParams.bottomMargin = 0;
        }
        mFrontPager.setLayoutParams(layoutParams);
    }

    /**
     * Applies the same left/right volume to every page's video view, whether or not that page is
     * currently playing.
     */
    @Override
    public void setFrontVideoVolume(float l, float r) {
        if (mFrontPagerAdapter == null) {
            return;
        }
        List<View> views = mFrontPagerAdapter.getViewList();
        if (views == null || views.size() == 0) {
            return;
        }
        for (View view : views) {
            ScalableVideoView vv_product = view.findViewById(R.id.vv_product);
            vv_product.setVolume(l, r);
        }
    }

    /**
     * Toggles between full volume (1.0) and silence (0) on all front videos and records the new
     * state.
     */
    @Override
    public void changeFrontVideoMute() {
        if (mIsFrontVideoMute) {
            setFrontVideoVolume(1.0f, 1.0f);
            mIsFrontVideoMute = false;
        } else {
            setFrontVideoVolume(0, 0);
            mIsFrontVideoMute = true;
        }
    }

    /**
     * Dismisses any progress dialog and shows the failure message to the user.
     */
    @Override
    public void onMaterialDownloadFail(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        toast(message);
    }

    /**
     * The first progress call creates and shows a cancelable dialog; later calls only update its
     * text, e.g. 42 becomes "42%".
     */
    @Override
    public void onMaterialDownloadProgress(int progress) {
        Log.i("WN", "onDownloadProgress, progress = " + progress);

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog();
            mProgressDialog.createLoadingDialog(getContext());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        mProgressDialog.setMsg(progress + "%");
    }

    /**
     * Clearing the field lets the next download's first progress call create a fresh dialog.
     */
    @Override
    public void onMaterialDownloadSuccess(String savePath) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Each setting is applied only when it is non-null, so a partial update leaves the other
     * properties as they were.
     */
    @Override
    public void updateMarquee(MarqueeSetting setting) {
        if (setting.getShow() != null) {
            mMarqueeLayout.setVisibility(setting.getShow() ? View.VISIBLE : View.GONE);
        }

        if (setting.getFontColor() != null) {
            mMarqueeTextView.setTextColor(getColor(setting.getFontColor()));
        }

        if (setting.getContent() != null) {
            mMarqueeTextView.setText(setting.getContent());
        }

        if (setting.getAlpha() != null) {
            // alpha is a percentage converted to the drawable's 0–255 range with integer maths,
            // e.g. 40 * 255 / 100 = 102. mutate keeps the change from affecting other views that
            // share the same background drawable.
            mMarqueeTextView.getBackground().mutate().setAlpha(setting.getAlpha() * 255 / 100);
        }
    }
}
