/*
 * Runs the video editing screen: media chosen in a selector, or the clips of a saved draft, become
 * a playing editor preview, a scrollable thumbnail track of main-track clips, and a row of time
 * lines for added layers (stickers, watermarks, subtitles, audio, effects, picture-in-picture).
 * The presenter owns the composition. This activity forwards user actions to it and implements the
 * contract callbacks it uses to ask for thumbnails, time lines, key-frame markers and scroll
 * positions to be updated. initView expects mSelectedList to hold the media already; the time
 * views, clip connection and preview are built only in init, which runs when the player's
 * asynchronous create finishes. Scroll offset and play time convert into each other through the
 * scroll view's min/max distance and the presenter's total duration, and track widths use
 * Constant.PERBITMAP_SIZE pixels per second of video.
 */
package com.bridatix.editvideo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.bean.ClipBean;
import com.bridatix.common.bean.Constant;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.bean.SpecialEffectsBean;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.common.bean.TextInfo;
import com.bridatix.common.bean.VideoOperateBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.util.SoftInputUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.common.view.CustomText;
import com.bridatix.common.view.MosaicView2;
import com.bridatix.editvideo.adapter.ClipAdapter;
import com.bridatix.editvideo.adapter.StickerAdapter;
import com.bridatix.editvideo.adapter.SubtitleEditColorAdapter;
import com.bridatix.editvideo.adapter.TextColorAdapter;
import com.bridatix.editvideo.adapter.VideoOperateAdapter;
import com.bridatix.editvideo.contract.EditVideoContract;
import com.bridatix.editvideo.dialog.BackgroundDialog;
import com.bridatix.editvideo.dialog.ExportProgressDialog;
import com.bridatix.editvideo.dialog.FilterDialog;
import com.bridatix.editvideo.dialog.SpecialEffectsDialog;
import com.bridatix.editvideo.dialog.StickerDialog;
import com.bridatix.editvideo.dialog.VideoAdjustDialog;
import com.bridatix.editvideo.dialog.VideoBeautyDialog;
import com.bridatix.editvideo.dialog.VideoNoTransparentDialog;
import com.bridatix.editvideo.dialog.VideoSizeRatioDialog;
import com.bridatix.editvideo.dialog.VolumeDialog;
import com.bridatix.editvideo.manager.CommonLayer;
import com.bridatix.editvideo.manager.ConnectLayer;
import com.bridatix.editvideo.manager.RecordLayerOperation;
import com.bridatix.editvideo.manager.RecordPlayerOperation;
import com.bridatix.editvideo.manager.TotalLayer;
import com.bridatix.editvideo.popup.AdjustAttributePopupWindow;
import com.bridatix.editvideo.popup.AnimationAddPopupWindow;
import com.bridatix.editvideo.popup.AnimationPopupwindow;
import com.bridatix.editvideo.popup.CoverPopupWindow;
import com.bridatix.editvideo.popup.CropPopupWindow;
import com.bridatix.editvideo.popup.ExportPopupWindow;
import com.bridatix.editvideo.popup.MosaicPopupWindow;
import com.bridatix.editvideo.popup.QuitEditPopupWindow;
import com.bridatix.editvideo.popup.SoundEffectsPopupWindow;
import com.bridatix.editvideo.popup.SubmenuPopupWindow;
import com.bridatix.editvideo.popup.SubtitlePopupWindow;
import com.bridatix.editvideo.popup.TextStylePopupWindow;
import com.bridatix.editvideo.popup.TransitionPopupWindow;
import com.bridatix.editvideo.popup.VariableSpeedPopupwindow;
import com.bridatix.editvideo.popup.VoiceRecordingPopupWindow;
import com.bridatix.editvideo.presenter.EditVideoPresenter;
import com.bridatix.editvideo.timeview.CustomHorizontalScrollView;
import com.bridatix.editvideo.timeview.ThumbnailStrip;
import com.bridatix.editvideo.timeview.ThumbnailsManager;
import com.bridatix.editvideo.timeview.ThumbnailsView;
import com.bridatix.editvideo.timeview.TimeLine;
import com.bridatix.editvideo.timeview.TimeLineView;
import com.bridatix.editvideo.timeview.TimeLinesManager;
import com.bridatix.editvideo.util.DemoUtil;
import com.bridatix.editvideo.util.VideoCacheConfiguration;
import com.bridatix.editvideo.util.VideoEditResourceUtil;
import com.lansosdk.box.ILayerInterface;
import com.lansosdk.box.LSOAsset;
import com.lansosdk.box.LSOExportType;
import com.lansosdk.box.LSOFileNotSupportException;
import com.lansosdk.box.LSOLayer;
import com.lansosdk.box.LSORatioType;
import com.lansosdk.box.LSORect;
import com.lansosdk.box.OnCreateListener;
import com.lansosdk.box.OnBridaTixSDKBeforeRenderFrameListener;
import com.lansosdk.box.OnBridaTixSDKDurationChangedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKExportCompletedListener;
import com.lansosdk.box.OnBridaTixSDKExportProgressListener;
import com.lansosdk.box.OnBridaTixSDKLayerTouchEventListener;
import com.lansosdk.box.OnBridaTixSDKPlayProgressListener;
import com.lansosdk.box.OnBridaTixSDKThumbnailBitmapListener;
import com.lansosdk.box.OnResumeListener;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.lansosdk.videoeditor.LSOLayerTouchView;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑操作页面
 */
public class VideoOperateActivity extends BaseActivity<EditVideoPresenter> implements EditVideoContract.View {

    /**
     * Draft operations parsed by loadRecordedVideo. The field is static so the data survives from
     * the static launcher into the new activity instance. While it is non-null, getIntentData
     * builds the clip list from it and initEditPlayer may take the player size from it. onDestroy
     * sets it back to null so a later ordinary launch is not treated as a draft.
     */
    private static RecordPlayerOperation recordPlayerOperation;
    /**
     * Configuration whose JSON path holds the draft cache; saveVideoCache passes it to the
     * presenter when the user quits or an export completes. getIntentData sets it to null for a
     * non-draft launch, and onExportSuccessSaveCache replaces it with the configuration the
     * presenter reports.
     */
    private static VideoCacheConfiguration cacheConfiguration;
    /*--------主要UI容器 start--------*/
    @BindView(R.id.rlContainer)
    RelativeLayout rlContainer;
    @BindView(R.id.container)
    RelativeLayout container;
    /**
     * Whole editing area; the crop popup hides it while open and shows it again on dismiss.
     */
    @BindView(R.id.container_all)
    RelativeLayout container_all;
    /*========== 屏幕中心基准线 ===========*/
    @BindView(R.id.center_horizontal)
    RelativeLayout centerHorizontal;
    /**
     * Guide shown while a dragged layer's center is within 5 px of the player's vertical middle;
     * centerHorizontal above is the same guide for the horizontal middle (the x distance). Both
     * are hidden again on touch-up.
     */
    @BindView(R.id.center_vertical)
    RelativeLayout centerVertical;
    /**
     * Shows the current rotation in degrees with one decimal during scale/rotate gestures; it is
     * hidden 2 seconds after the gesture ends.
     */
    @BindView(R.id.rotation_angle)
    TextView rotationAngle;

    /*---------视轨相关  start------------- */
    @BindView(R.id.thumbnailsView)
    ThumbnailsView thumbnailsView;//缩略图控件
    /**
     * Scroll container for the thumbnail track; its scroll offset is mapped to play time in
     * distanceTransTimeAndSeekTo and back in getScrollLengthByTime.
     */
    @BindView(R.id.customHorizontalScrollView)
    CustomHorizontalScrollView customHorizontalScrollView;//自定义的监听
    @BindView(R.id.timeLineView)
    TimeLineView timeLineView;//时间轴图标视图
    /**
     * Created in initTimeView, which runs only after the player has been created, so it is null
     * until then; code reached from earlier UI events dereferences it directly.
     */
    ThumbnailsManager thumbnailsManager;//轨道管理类
    /**
     * Manages the time lines of added layers; its total width follows thumbnailsManager's total
     * width, less 10 px once onTotalWidthChange fires.
     */
    TimeLinesManager timeLinesManager;//所有轨道管理类
    /*---------视轨相关  end------------- */

    @BindView(R.id.editPlayer)
    LSOEditPlayer editPlayer; //播放界面
    @BindView(R.id.tv_time_current)
    TextView tvTimeCurrent;
    @BindView(R.id.tv_time_total)
    TextView tvTimeTotal;
    @BindView(R.id.v_play)
    ImageView vPlay;
    /**
     * Decides how a result with code 1998 is used: true (set by the add icon) appends or inserts
     * the selection, false (set by clip menu item 1) replaces the current clip with the first
     * selected item.
     */
    private boolean isAddVideo;
    /*-------- 其他 ----------*/
    @BindView(R.id.finish_iv)
    ImageView finishIv; //退出
    @BindView(R.id.export_tv)
    TextView exportTv; //底部 + 导出

    /**
     * Mosaic drawing overlay, sized to the player in init and again in setMosaicViewSize; it is
     * visible only while the mosaic popup is open.
     */
    @BindView(2131427675)
    MosaicView2 mosaicView; // 马赛克编辑View
    @BindView(R.id.rlTime)
    RelativeLayout rlTime;
    /* 片段修改相关 start */
    @BindView(R.id.rlClip)
    RelativeLayout rlClip;
    /* 片段修改相关 end */
    /*声音编辑部分*/
    @BindView(R.id.ll_sound)
    LinearLayout llSound;

    @BindView(R.id.iv_add_video)
    ImageView addVideoIcon;
    /**
     * Touch overlay above the player that selects, drags, scales, rotates and deletes layers;
     * resetLayerTouchView keeps its size equal to the player's view size.
     */
    @BindView(R.id.custom_view)
    LSOLayerTouchView layerTouchView;

    @BindView(R.id.confirm)
    ImageView confirm;
    @BindView(R.id.font_adjust_tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.attribute_adjust_seek_bar)
    IndicatorSeekBar attributeAdjustSeekBar;

    @BindView(R.id.fontEntiretyList)
    RecyclerView fontEntiretyList;
    @BindView(R.id.font_entirety_container)
    LinearLayout fontEntiretyContainer;

    @BindView(R.id.fontColorsList)
    RecyclerView fontColorsList;
    @BindView(R.id.font_color_container)
    RelativeLayout fontColorContainer;
    @BindView(R.id.font_attribute_adjust_container)
    LinearLayout fontAttributeAdjustContainer;
    @BindView(R.id.font_attribute_title)
    TextView fontAttributeTitle;

    @BindView(R.id.textStyleEditContainer)
    LinearLayout textStyleEditContainer;
    @BindView(R.id.textColorTitle)
    TextView textColorTitle;
    @BindView(R.id.textBorderTitle)
    TextView textBorderTitle;
    @BindView(R.id.textBackgroundTitle)
    TextView textBackgroundTitle;
    @BindView(R.id.textShadowTitle)
    TextView textShadowTitle;
    @BindView(R.id.input_text)
    EditText inputText;
    /**
     * Subtitle layer being edited. It is set when a subtitle is created or selected and set to
     * null on confirm; while it is null the style controls and text watcher do nothing.
     */
    LSOLayer textLayer;
    /**
     * Half the screen height, set in initSubtitleEditPopupView; it is both the style panel's
     * height and the translationY that keeps the panel hidden below its place.
     */
    int containerHeight = 0;
    /**
     * Slides the style panel down from 0 to containerHeight, hiding it; started by
     * hideSubtitleEditPopup.
     */
    ValueAnimator subtitleEditAnimatorInPop;
    /**
     * Slides the style panel up from containerHeight to 0, showing it; started by
     * showSubtitleEditPopup.
     */
    ValueAnimator subtitleEditAnimatorOutPop;
    /**
     * Created once in initSubtitleEditPopupView; it reports keyboard visibility into showSoftInput
     * and hides the keyboard when the style panel closes.
     */
    private SoftInputUtil softInputUtil;

    //数据部分
    VideoEditResourceUtil videoEditResourceUtil; //数据类
    /**
     * Media to open at startup, filled by getIntentData, wrapped as player assets in initView and
     * handed to the presenter in initVideo, which then clears it.
     */
    List<MediaEntityBean> mSelectedList = new ArrayList<>();//传过来的路径
    /**
     * Resource path of the last animation chosen in the animation add popup; it is passed straight
     * to the layer's set-animation call.
     */
    String animationPath;//动画的磁盘路径
    /**
     * Player time captured when the effects dialog opens; MV effects are added at this time, so
     * the playhead position at selection does not matter.
     */
    private long addEffectTimeUs = 0;

    //取消
    boolean isExportCanceled = false;

    //吸附振动
    private boolean hasCenterVibrate = true;
    /**
     * Each vibrate flag is true once its snap has vibrated, and leaving the snap zone sets it
     * false, so each entry into a zone vibrates once. hasCenterVibrate and hasHorizontalVibrate
     * start true, so the first center snap after opening vibrates only after the layer has left
     * that zone once.
     */
    private boolean hasHorizontalVibrate = true;
    private boolean hasVibrate = true;

    /**
     * Player time when the cover popup opened; its dismiss listener seeks back here when the value
     * is 0 or more.
     */
    long lastCurrentTimeUs;// 处理封面监听

    /**
     * Set by any move, scale or rotate of a layer; on touch-up it causes exactly one automatic key
     * frame and is then cleared.
     */
    boolean hasPropertyChange = false;
    /* popup */
    SubtitlePopupWindow subtitlePopupWindow;   // 字幕
    TransitionPopupWindow transitionPopupWindow;// 转场
    AnimationAddPopupWindow animationAddPopupWindow;//添加动画
    AnimationPopupwindow animationPopupwindow;  //动画
    SubmenuPopupWindow submenuPopupWindow;//水印,背景图  字幕,动画配置
    CoverPopupWindow coverPopupWindow;//封面
    VoiceRecordingPopupWindow voiceRecordingPopupWindow;//录音
    CropPopupWindow cropPopupWindow;//裁剪
    MosaicPopupWindow mosaicPopupWindow;//马赛克
    TextStylePopupWindow textStylePopupWindow;//字体编辑
    ExportPopupWindow exportPopupWindow;//视频导出
    SoundEffectsPopupWindow soundEffectsPopupWindow; //音效
    AdjustAttributePopupWindow adjustAttributePopupWindow;// 弹出属性调整
    QuitEditPopupWindow quitEditPopupWindow;//退出编辑
    VariableSpeedPopupwindow variableSpeedPopupwindow;//变速
    /* dialog */
    VideoAdjustDialog videoAdjustDialog;
    BackgroundDialog backgroundDialog;  //弹出的背景dialog
    FilterDialog filterDialog;  //弹出的滤镜dialog
    SpecialEffectsDialog specialEffectsDialog; //特效Dialog
    StickerDialog stickerDialog;//贴图dialog
    VideoSizeRatioDialog videoSizeRatioDialog;//比例
    VideoBeautyDialog videoBeautyDialog;//美颜
    VideoNoTransparentDialog videoNoTransparentDialog;//不透明度
    VolumeDialog volumeDialog;//音量
    //************************************* Start 字体相关
    CustomText customText = new CustomText();
    /**
     * Mirrors keyboard visibility from the SoftInputUtil callback; hideSubtitleEditPopup sets it
     * false.
     */
    boolean showSoftInput = false; //软键盘是否显示
    /**
     * Which style tab the colour list and seek bar act on: 4000 text colour and alpha, 4001 border
     * colour and width, 4002 background colour, 4003 shadow colour. It starts on text colour.
     */
    int textStyleType = 4000;
    //************************************* End 字体相关
    /*----------视频编辑部分的工具类----------*/
    /* adapter */
    VideoOperateAdapter mVideoOperateAdapter;//主菜单
    /**
     * One adapter serves both the main-track clip menu and the picture-in-picture menu;
     * refreshClipAdapterItem and refreshPipClipAdapterItem swap its data and click listener.
     */
    ClipAdapter clipAdapter;//弹出的使tab层
    /* views */
    @BindView(R.id.rvVideoOperate)
    RecyclerView rvVideoOperate; //主选单
    @BindView(R.id.saveFrame)
    ImageView saveFrame; //保存当前帧
    @BindView(R.id.deleteFrame)
    ImageView deleteFrame; //删除当前帧
    @BindView(R.id.rvClip)
    RecyclerView rvClip;//片段菜单
    @BindView(R.id.sound_return_iv)
    ImageView soundReturnIv;//声音返回

    @BindView(R.id.return_iv)
    ImageView returnIv;//片段修改页面返回
    @BindView(R.id.musicLL)
    LinearLayout musicLL; //添加音乐
    @BindView(R.id.sound_effects_ll)
    LinearLayout soundEffectsLL;//音效
    @BindView(R.id.sound_recording_ll)
    LinearLayout soundRecordingLL;//录音
    //*----------视频编辑部分的的数据----------*/
    List<VideoOperateBean> mVideoOperateBeanList;

    //片段菜单数据
    List<ClipBean> clipList, pipList;

    /**
     * Passes the layout to BaseActivity, which sets it as the content view.
     */
    public VideoOperateActivity() {
        super(R.layout.activity_video_operate);
    }

    public RecyclerView getRvVideoOperate() {
        return rvVideoOperate;
    }

    public LSOEditPlayer getEditPlayer() {
        return editPlayer;
    }

    /**
     * Contract accessor that gives the presenter the same player this activity drives.
     */
    @Override
    public LSOEditPlayer getLSOEditPlayer() {
        return editPlayer;
    }

    /**
     * Lets the presenter ask for the touch overlay to be resized after the player's view size has
     * changed.
     */
    @Override
    public void onResetLayerTouchView() {
        resetLayerTouchView();
    }

    /**
     * 加载草稿视频,解析成功后跳转到VideoOperateActivity
     * @param context
     * @param cacheConfiguration
     */
    public static void loadRecordedVideo(Context context, VideoCacheConfiguration cacheConfiguration) {
        // A null configuration is ignored and nothing is launched.
        if (cacheConfiguration == null) {
            return;
        }
        // Stored before parsing so that saveVideoCache later writes back to the same draft.
        VideoOperateActivity.cacheConfiguration = cacheConfiguration;
        // The cached JSON text is read from the configuration's path and parsed into
        // RecordPlayerOperation with fastjson.
        String cache = FileUtil.readVideoCache(cacheConfiguration.getJsonPath());
        recordPlayerOperation = JSON.parseObject(cache, RecordPlayerOperation.class);
        // When parsing gives null no activity is started, and the static field holds null, so a
        // later launch behaves as a normal one.
        if (recordPlayerOperation != null) {
            Intent intent = new Intent(context, VideoOperateActivity.class);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; from an Activity the new screen joins its task.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Called once the thumbnails of every newly connected clip have loaded, so the presenter
     * applies the draft's stored operations to clips that already exist.
     */
    private void loadingVideoCache() {
        if (!inspectPresenterHasNull()) {
            mPresenter.loadVideoCache(recordPlayerOperation);
        }
    }

    /**
     * 保存视频缓存
     */
    private void saveVideoCache() {
        // The first bitmap of the first thumbnail strip goes with the configuration, so this needs
        // at least one strip with at least one loaded thumbnail.
        if (!inspectPresenterHasNull()) {
            mPresenter.saveVideoCache(cacheConfiguration, thumbnailsManager.getThumbnailStripByIndex(0).getThumbnail().get(0));
        }
    }

    //contract  ***************************************************************************************
    /**
     * 获取跳转到该Activity所携带的参数
     */
    @Override
    public void getIntentData() {
        // Draft launch: one MediaEntityBean per stored layer operation, holding only its path, is
        // appended to mSelectedList in stored order.
        if (recordPlayerOperation != null) {  // 草稿创建数据
            if (mSelectedList == null) {
                mSelectedList = new ArrayList<>();
            }
            for (int i = 0; i < recordPlayerOperation.getLayerOperations().size(); i++) {
                MediaEntityBean mediaEntityBean = new MediaEntityBean();
                mediaEntityBean.path = recordPlayerOperation.getLayerOperations().get(i).getPath();
                mSelectedList.add(mediaEntityBean);
            }
            // Loading indicator for the draft; the error listener registered in startPreview
            // dismisses the indicator if the player fails.
            showLoading(" 正在加载草稿...");
        } else { //传递数据创建
            // Ordinary launch: cacheConfiguration from an earlier draft is cleared so caching does
            // not write into it. The selector's selection is copied in and then cancelled so the
            // next selector starts empty.
            cacheConfiguration = null;
            mSelectedList.addAll(localMediaLoader.getSelects());
            localMediaLoader.cancelAllSelectedOrAdded();
        }
    }


    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // The presenter is created and attached before everything else because the listeners set
        // below call it through inspectPresenterHasNull checks.
        mPresenter = new EditVideoPresenter();
        mPresenter.attachView(this);
        initClickEvent();
        // The touch overlay's listener must be attached before initEditPlayer links the overlay to
        // the player.
        initLayerTouchView();
        // Sizes the style panel and parks it off-screen before any subtitle can be opened.
        initSubtitleEditPopupView();
        //数据准备
        videoEditResourceUtil = VideoEditResourceUtil.getInstance(VideoOperateActivity.this);
        // One asset per selected path, in selection order; this order becomes the order of the
        // main track.
        List<LSOAsset> lsoAssets = new ArrayList<>();

        // Any exception while wrapping a path stops setup here with a dialog; the player is then
        // never created and init never runs.
        try {
            for (int i = 0; i < mSelectedList.size(); i++) {
               lsoAssets.add(new LSOAsset((mSelectedList.get(i)).path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DemoUtil.showDialog(VideoOperateActivity.this, "视频加载失败.请查看打印信息");
            return;
        }

        // An empty selection is handled the same way: dialog and no player.
        if (lsoAssets.isEmpty()) {
            DemoUtil.showDialog(VideoOperateActivity.this, "视频加载失败.请查看打印信息");
            return;
        }

        // The add icon opens the selector with -1/-1, which jumpToSelectorAc turns into the
        // defaults of up to 20 items and result code 1998.
        addVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAddVideo = true;
                jumpToSelectorAc(-1, -1);
            }
        });

        //播放器初始化
        initEditPlayer(lsoAssets);

        // Menu entries come from the resource util's parallel icon and title arrays; the two
        // arrays must have the same length, since the loop is sized by the titles.
        mVideoOperateBeanList = new ArrayList<>();
        for (int i = 0; i < videoEditResourceUtil.getVideoMenuTitle().length; i++) {
            mVideoOperateBeanList.add(new VideoOperateBean(videoEditResourceUtil.getVideoMenuIcon()[i], videoEditResourceUtil.getVideoMenuTitle()[i]));
        }

        mVideoOperateAdapter = new VideoOperateAdapter(mVideoOperateBeanList,VideoOperateActivity.this);
        rvVideoOperate.setAdapter(mVideoOperateAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvVideoOperate.setLayoutManager(layoutManager);

        // Main menu: the position number decides the tool, as listed in the switch below.
        mVideoOperateAdapter.setOnClickListener(new VideoOperateAdapter.OnClickListener() {
            @Override
            public void onClickListener(int position, String videoMenuTitle) {

                // Clears the overlay's layer selection first so a tool never starts with the frame
                // of a previously selected layer.
                if (layerTouchView != null) {
                    layerTouchView.clearAllLayers(); // 每次点击之前先清除当前选择的layer
                }
                switch (position) {
                    case 0://片段
                        // Clip tool: time-line selection is cleared, the main-track menu data is
                        // restored, and the presenter's current clip is highlighted on the
                        // thumbnail track.
                        timeLinesManager.clearCheck();
                        refreshClipAdapterItem(true);
                        rlClip.setVisibility(View.VISIBLE);
                        saveFrame.setVisibility(View.VISIBLE);
                        deleteFrame.setVisibility(View.GONE);
                        // The index is -1 when the presenter is missing; in that case only a toast
                        // is shown and no strip is checked.
                        int index = inspectPresenterHasNull() ? -1 : mPresenter.getCurrentVideoIndex();
                        if (index != -1) {
                            thumbnailsManager.checkThumbnailsStrip(index);
                        } else {
                            onToast(" 选中主轴视频传入索引不正确 ", false);
                        }
                        break;
                    case 1://字幕
                        // Subtitle tool: opens the text entry popup; the layer is created once the
                        // text bitmap has been rendered.
                        initSubtitlePopupWindow();
                        break;
                    case 2://配音
                        // Dubbing tool: shows the sound menu and hides the clip panel and
                        // key-frame buttons.
                        llSound.setVisibility(View.VISIBLE);
                        rlClip.setVisibility(View.GONE);
                        saveFrame.setVisibility(View.GONE);
                        deleteFrame.setVisibility(View.GONE);
                        break;
                    case 3://贴图

                        // The sticker dialog is created once and reused; its selection listener is
                        // replaced on every opening.
                        if (stickerDialog == null) {
                            stickerDialog = new StickerDialog(VideoOperateActivity.this, true, R.layout.dialog_sticker, true);
                        }
                        stickerDialog.mAdapterContent.setOnStickerSelectListener(new StickerAdapter.OnStickerSelectListener() {
                            @Override
                            public void onSelected(ImageView imageView, int pos, StickerBean stickerBean) {
                                LSOLayer addLayer = null;
                                // Static stickers go through addBitmapLayer with the sticker id,
                                // GIFs through addGifLayer with their path; both are tagged
                                // "sticker", and the resulting layer is read from
                                // getLsoConcatVideoLayer.
                                if (!stickerBean.isGif) {
                                        if (!inspectPresenterHasNull()) {
                                            addLayer = mPresenter.addBitmapLayer(stickerBean.id, "sticker", getResources().getString(R.string.jianying_dialog_StickerDialog_XML_textView_sticker)).getLsoConcatVideoLayer();
                                        }

                                } else {
                                    if (!inspectPresenterHasNull()) {
                                        addLayer = mPresenter.addGifLayer(stickerBean.path, "sticker", getResources().getString(R.string.jianying_dialog_StickerDialog_XML_textView_sticker)).getLsoConcatVideoLayer();
                                    }
                                }

                                // A null layer, from a missing presenter or a failed add, gives a
                                // failure toast and leaves the dialog open.
                                if (addLayer == null) {
                                    onToast(getResources().getString(R.string.jianying_VideoOperateActivity_add_sticker_fail), true);
                                    return;
                                }
                                LSOLayer bitmapLayer = addLayer;
                                // Selection waits until the dialog closes. Each pick replaces the
                                // dismiss listener, so after several picks only the last added
                                // sticker is selected.
                                stickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (bitmapLayer != null) {
                                            selectLayer(bitmapLayer);
                                        }
                                    }
                                });
                            }
                        });
                        stickerDialog.setBottom();
                        stickerDialog.show();
                        break;
                    case 4://特效
                        // The effects dialog is created once; its listener is replaced on every
                        // opening so it uses the time captured below.
                        if (specialEffectsDialog == null) {
                            specialEffectsDialog = new SpecialEffectsDialog(VideoOperateActivity.this, false, R.layout.dialog_specialeffects);
                        }
                        // MV effects are placed at the time the dialog opened, not at the playhead
                        // when an effect is tapped.
                        addEffectTimeUs = editPlayer.getCurrentTimeUs();
                        specialEffectsDialog.setOnSpecialEffectsAddListener(new SpecialEffectsDialog.OnSpecialEffectsAddListener() {
                            @Override
                            public void OnSpecialEffectsAdd(int position, SpecialEffectsBean specialEffectsBean) {
                                if (inspectPresenterHasNull()) {
                                    return;
                                }
                                // Tapping an effect adds a preview; OnConfirm finalizes it and
                                // OnCancel removes it, split between MV effects and JSON-described
                                // effects.
                                if (specialEffectsBean.isMv) {
                                    mPresenter.addLSOMvEffectPreview(specialEffectsBean.colorPath, specialEffectsBean.maskPath, addEffectTimeUs);
                                } else {
                                    int addTimesMS = mPresenter.addLSOEffectPreview(specialEffectsBean.jsonPath, true);
                                    // -1 from addLSOEffectPreview signals failure and is shown as
                                    // a toast; other values are ignored here.
                                    if (addTimesMS == -1) {
                                        onToast(getResources().getString(R.string.add_fail), false);
                                    }
                                }
                            }

                            @Override
                            public void OnConfirm(boolean isMv) {

                                if (inspectPresenterHasNull()) {
                                    return;
                                }
                                if (isMv) {
                                    mPresenter.addLSOMvEffectComplete();
                                } else {
                                    mPresenter.addLSOEffectComplete();
                                }
                            }

                            @Override
                            public void OnCancel(boolean isMv) {

                                if (inspectPresenterHasNull()) {
                                    return;
                                }
                                if (isMv) {
                                    mPresenter.cancelLSOMvEffect();
                                } else {
                                    mPresenter.cancelLSOEffect();
                                }
                            }
                        });
                        specialEffectsDialog.setBottom();
                        specialEffectsDialog.show();
                        break;
                    case 5://水印
                        // Watermark tool: the selector allows one item and returns code 2000,
                        // which onActivityResult turns into a bitmap layer tagged "water_mark".
                        jumpToSelectorAc(1, 2000);
                        break;
                    case 6: // 马赛克
                        // Created once at 180 dp high; cancelEnable(false) is applied only at
                        // creation.
                        if (mosaicPopupWindow == null) {
                            mosaicPopupWindow = new MosaicPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_mosaic, null), ViewGroup.LayoutParams.MATCH_PARENT, MeasureUtil.dip2px(VideoOperateActivity.this, 180), VideoOperateActivity.this);
                            mosaicPopupWindow.cancelEnable(false);
                        }
                        mosaicPopupWindow.setType(1);
                        // Mosaic needs a current layer; without one the tool returns before the
                        // popup is shown or any layer is locked.
                        LSOLayer currentLayer = inspectPresenterHasNull() ? null : mPresenter.getCurrentLayer();
                        if (currentLayer == null) {
                            return;
                        }
                        mosaicPopupWindow.setCurrentLayer(currentLayer);
                        mosaicPopupWindow.setBottomPopup(rvVideoOperate);
                        mosaicPopupWindow.setOnMosaicClickListener(new MosaicPopupWindow.OnMosaicClickListener() {
                            @Override
                            public void onMosaicClick(int type, float progress) {

                            }
                        });
                        // Dismissing the popup unlocks the layers locked below and hides the
                        // mosaic overlay again.
                        mosaicPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mPresenter.unLockAllLayer();
                                mosaicView.setVisibility(View.GONE);
                            }
                        });
                        // All layers are locked while mosaic is edited, then the overlay is sized
                        // over the player and limited to the current layer's rectangle.
                        mPresenter.lockAllLayer();
                        setMosaicViewSize();
                        break;
                    case 7://画中画
                        // Picture-in-picture: one item with result code 1999, added in
                        // onActivityResult at the current play time.
                        jumpToSelectorAc(1, 1999);
                        break;
                    case 8://比例
                        // The ratio dialog is rebuilt on every opening; the chosen LSORatioType
                        // goes to the presenter, and the width/height scale values are not used.
                        videoSizeRatioDialog = new VideoSizeRatioDialog(VideoOperateActivity.this, true, R.layout.dialog_proportion);
                        videoSizeRatioDialog.setBottom();
                        videoSizeRatioDialog.show();
                        videoSizeRatioDialog.setOnCheckVideoRatioListener(new VideoSizeRatioDialog.OnCheckVideoRatioListener() {
                            @Override
                            public void onCheckRatio(float widthScale, float heightScale, LSORatioType widthHeightType) {
                                if (inspectPresenterHasNull()) return;
                                mPresenter.setVideoSizeRatio(widthHeightType);
                            }
                        });
                        break;
                    case 9: // 背景
                        // Background dialog is created once; with no presenter or no current clip
                        // the tool returns without showing it.
                        if (backgroundDialog == null) {
                            backgroundDialog = new BackgroundDialog(VideoOperateActivity.this, true, R.layout.dialog_background);
                        }
                        if (inspectPresenterHasNull()) return;
                        ConnectLayer connectLayer = mPresenter.getCurrentConnectLayer();
                        if (connectLayer == null) {
                            return;
                        }
                        // The seek bar starts at the current clip's blur level, and dragging
                        // applies the blur live, to every clip when the dialog's apply-all option
                        // is on.
                        backgroundDialog.indicatorSeekBar.setProgress(connectLayer.getBackgroundBlurLevel());
                        backgroundDialog.indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
                            @Override
                            public void onSeeking(SeekParams seekParams) {
                                mPresenter.setVirtualBackground(seekParams.progressFloat, backgroundDialog.isApplyAll());
                            }

                            @Override
                            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                            }
                        });
                        backgroundDialog.setBottom();
                        backgroundDialog.show();
                        break;
                }

            }
        });

        // Toggles playback from the player's own playing state rather than a local flag.
        vPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        // The clip menu is built last; its menu data needs videoEditResourceUtil, which was
        // obtained above.
        initClipRv();
    }

    /**
     * handle
     *
     * @param msg
     */
    @Override
    protected void initHandler(Message msg) {
        // 1104 is sent by the quit popup after the draft cache has been saved, so finishing always
        // follows the save.
        if (msg.what == 1104) {
            finish();
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClickEvent() {
        //撤销
        returnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves clip editing: hides the clip panel and key-frame buttons and clears every
                // thumbnail, time-line and overlay selection.
                rlClip.setVisibility(View.GONE);
                saveFrame.setVisibility(View.GONE);
                deleteFrame.setVisibility(View.GONE);
                thumbnailsManager.cancelCheck();
                timeLinesManager.clearCheck();
                layerTouchView.clearAllLayers();
            }
        });

        //点击右上角关闭
        finishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback is paused before asking whether to quit.
                pause();
                initQuitEditPopupWindow(); //退出提示弹出框
            }
        });

        //输出视频
        exportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Export flow: the resolution popup starts the export, and a progress dialog plus
                // progress/completion listeners are re-created on every click of the export
                // button.
                initExportPopupWindow(); //选择弹出分辨率
                //导出进度框
                ExportProgressDialog exportProgressDialog = new ExportProgressDialog(VideoOperateActivity.this);
                exportProgressDialog.setOnClickCloseListener(new ExportProgressDialog.OnClickCloseListener() {
                    @Override
                    public void onClose() {
                        // Closing the progress dialog cancels the player's export and raises
                        // isExportCanceled so the next progress update does not write a message.
                        editPlayer.cancelExport(); //取消导出
                        isExportCanceled = true;
                    }
                });
                //进度回调
                editPlayer.setOnExportProgressListener(new OnBridaTixSDKExportProgressListener() {
                    @Override
                    public void onBridaTixSDKExportProgress(long currentTimeUs, int percent) {
                        // After a cancel, exactly one progress callback is skipped and the flag is
                        // reset, so a later export reports progress again.
                        if (!isExportCanceled) {
                            exportProgressDialog.setMessage("  " + percent + "%  " + getResources().getString(R.string.jianying_VideoOperateActivity_tips_loading));
                        } else {
                            isExportCanceled = false;
                        }
                    }
                });
                //完成回调 exportPath: 导出的视频文件路径
                editPlayer.setOnExportCompletedListener(new OnBridaTixSDKExportCompletedListener() {
                    @Override
                    public void onBridaTixSDKExportCompleted(String exportPath) {
                        // The draft cache is saved first; then the exported file is previewed if
                        // it exists, otherwise an import-failure dialog is shown, and the progress
                        // dialog is closed either way.
                        saveVideoCache();
                        if (LanSongFileUtil.fileExist(exportPath)) {
                            DemoUtil.startPreviewVideo(VideoOperateActivity.this, exportPath);
                        } else {
                            DemoUtil.showDialog(VideoOperateActivity.this, VideoOperateActivity.this.getResources().getString(R.string.jianying_VideoOperateActivity_tips_importFail));
                        }
                        exportProgressDialog.dismiss();
                    }
                });

            }
        });


        //配音左上角的关闭
        soundReturnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes the sound menu and brings the main menu back.
                llSound.setVisibility(View.GONE);
                rvVideoOperate.setVisibility(View.VISIBLE);
            }
        });

        //背景音乐
        musicLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The audio selector is started with result code 2004, which onActivityResult
                // routes to addAudioByVideo.
                Intent intent =new Intent(VideoOperateActivity.this, VideoEditSelectorAudioResActivity.class);
                intent.putExtra("result_code",2004);
                startActivityForResult(intent, 1666);
            }
        });

        //音效
        soundEffectsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSoundEffectsPopupWindow();
            }
        });

        //录音
        soundRecordingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initVoiceRecordingPopupWindow();
            }
        });

        //触摸非编辑边框点击的空白取消裁剪
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping blank space clears layer selection, dismisses the submenu and text style
                // popups, hides the clip panel and clears both track selections.
                if (layerTouchView != null) {
                    layerTouchView.clearAllLayers();
                }
                if (submenuPopupWindow != null) {
                    submenuPopupWindow.dismiss();
                }
                if (textStylePopupWindow != null) {
                    textStylePopupWindow.dismiss();
                }
                rlClip.setVisibility(View.GONE);
                thumbnailsManager.cancelCheck();
                timeLinesManager.clearCheck();
            }
        });
    }

    /**
     * 初始化视频
     */
    private void initVideo() throws IOException, LSOFileNotSupportException {
        // Runs only when there is media to add; an empty or null list leaves the composition
        // untouched.
        if (mSelectedList != null && mSelectedList.size() > 0) {
            try {
                // Resource preparation runs on AsyncTask's serial executor so it does not block
                // the UI thread while the clips are connected below.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        VideoEditResourceUtil.getInstance(VideoOperateActivity.this).prepare();
                    }
                });
                if (inspectPresenterHasNull()) return;
                // The presenter connects the selected media as main-track clips; its thumbnails
                // arrive later through onAsyncLoadVideoThumbnailBitmaps.
                mPresenter.connectLayer(mSelectedList);
            } catch (Exception e) {
                e.printStackTrace();
                onToast(activity.getResources().getString(R.string.add_fail), true);
            }
            // Cleared after connecting, even when connecting threw, so a later initVideo call does
            // not add the same media again.
            mSelectedList.clear();
        }
    }

    //图标View**************************************************************************************************************
    // 初始化时间轴图标
    private void initTimeView() {
        // The thumbnails manager is built first because the time-line manager takes its initial
        // total width from it.
        thumbnailsManager = new ThumbnailsManager(this, thumbnailsView);
        thumbnailsView.setThumbnailsManager(thumbnailsManager);

        //所有时间轴初始化
        timeLinesManager = new TimeLinesManager(timeLineView);
        timeLinesManager.setTotalWidth(thumbnailsManager.getTotalWidth());
        timeLineView.setTimeLinesManager(timeLinesManager);

        //选中轨道监听
        thumbnailsManager.setOnCheckedThumbnailStripListener(new ThumbnailsManager.OnCheckedThumbnailStripListener() {
            // A thumbnail strip was tapped: time-line selection is cleared, the presenter's
            // current clip becomes this position, and the overlay frames that clip's layer.
            @Override
            public void onChecked(int position) {
                timeLinesManager.clearCheck();
                if (inspectPresenterHasNull()) {
                    return;
                }

                mPresenter.setCheckLayer(position);
                layerTouchView.setLayer(editPlayer, mPresenter.getCurrentLayer());
                // Restores main-track menu data in case the pip menu was showing, then opens the
                // clip panel if it was closed.
                refreshClipAdapterItem(true);
                if (rlClip.getVisibility() == View.GONE) {
                    rlClip.setVisibility(View.VISIBLE);
                    llSound.setVisibility(View.GONE);
                    saveFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                }

                if (submenuPopupWindow != null) {
                    submenuPopupWindow.dismiss();
                }
                if (textStylePopupWindow != null) {
                    textStylePopupWindow.dismiss();
                }
                // Playback pauses so the selected clip stays where it is.
                pause();
            }

            @Override
            public void onCancelChecked(int position) {
                rlClip.setVisibility(View.GONE);
                saveFrame.setVisibility(View.GONE);
                deleteFrame.setVisibility(View.GONE);
                layerTouchView.clearAllLayers();
            }
        });

        //转场点击监听
        thumbnailsManager.setOnTransitionIconClickListener(new ThumbnailsManager.OnTransitionIconClickListener() {
            @Override
            public void onTransitionClick(int position) {
                //为点击的转场赋值
                if (transitionPopupWindow == null) {
                    View view = getLayoutInflater().inflate(R.layout.popupwindow_transtion, null);
                    int height = customHorizontalScrollView.getHeight() + rvVideoOperate.getHeight();
                    transitionPopupWindow = new TransitionPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, VideoOperateActivity.this);
                }
                transitionPopupWindow.cancelEnable(false);
                transitionPopupWindow.setBottomPopup(rvVideoOperate);

                transitionPopupWindow.setPosition(position);
                transitionPopupWindow.setOnTransitionClickListener(new TransitionPopupWindow.OnTransitionClickListener() {
                    @Override
                    public void onTransitionClick(String type, int code, long durationUs) {
                        // Code 0 means "no transition" and removes the marker; any other code sets
                        // the marker with the chosen duration.
                        if (code != 0) {
                            thumbnailsManager.setTransitionStatus(position, durationUs);
                        } else {
                            thumbnailsManager.removeTransitionStatus(position);
                        }
                    }

                    @Override
                    public void onDurationChange(long durationUs) {

                        // A duration change updates the marker only when the strip already shows a
                        // transition and the duration is non-zero.
                        if (durationUs != 0 && thumbnailsManager.getThumbnailStrips().get(position).isHasTransition()) {
                            thumbnailsManager.setTransitionStatus(position, durationUs);
                        }
                    }
                });
            }
        });

        //转场时间长度
        thumbnailsManager.setOnTransitionDurationChangeListener(new ThumbnailsManager.OnTransitionDurationChangeListener() {
            @Override
            public void onTransitionChange(int position, long durationUs) {
                if (inspectPresenterHasNull()) {
                    return;
                }
                // Dragging the transition duration on the track is reported to the presenter for
                // that junction.
                mPresenter.setChangeTransitionDuration(position, durationUs, false);
            }
        });

        //裁剪位置监听
        thumbnailsManager.setOnLimitChangeListener(new ThumbnailsManager.OnLimitChangeListener() {
            @Override
            public void onPrepare(int position) {

            }

            @Override//左侧位置发生改变
            public void onLeftChange(int position, float leftDistance, float perBitmapWidth) {
            }

            @Override//左侧位置改变结束
            public void onLeftChangeEnd(int position, float leftDistance, boolean isUpDataLayer) {
                // A zero distance means the left edge did not move, so nothing is trimmed.
                if (leftDistance == 0) {
                    return;
                }
                if (inspectPresenterHasNull()) {
                    return;
                }
                long cutStarTimeUs = mPresenter.getCutStarTimeUs();
                long cutEndTimeUs = mPresenter.getCutEndTimeUs();
                // A -1 from either cut getter is only logged; the trim calculation still continues
                // with those values.
                if (cutStarTimeUs == -1 || cutEndTimeUs == -1) {
                    Log.e(" Langsong Error  ", "onLeftChangeEnd error :  getCutStarTimeUs == -1  or  getCutEndTimeUs == -1 ");
                }
                // Pixels become microseconds at PERBITMAP_SIZE pixels per second; a drag of 1.5 ×
                // PERBITMAP_SIZE gives 1,500,000 us.
                long stepTimeUs = (long) (leftDistance / Constant.PERBITMAP_SIZE * 1000 * 1000);
                long tempCutStarTimeUs = cutStarTimeUs + stepTimeUs;// 裁剪后的开始时间
                // Scroll limits and the drawn time text follow the new left edge; the flag tells
                // the scroll view whether the trimmed clip is the first one.
                customHorizontalScrollView.setMinScrollOffsetDistance(leftDistance, position == 0);
                customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
                // When isUpDataLayer is false only the views change and the presenter's cut times
                // stay as they were.
                if (isUpDataLayer) {
                    long currentDuration = mPresenter.getDuration();
                    long cliped_time_us = currentDuration - stepTimeUs;
                    // The new start is clamped at 0; the duration shrinks by the same step, so 10
                    // s with a 1.5 s step becomes 8.5 s.
                    mPresenter.setCutoffLayerDuration(tempCutStarTimeUs >= 0 ? tempCutStarTimeUs : 0, cutEndTimeUs, cliped_time_us);
                    timeLinesManager.updateTimeLineStartTimeMapStrip(leftDistance, position == 0);
                }
            }


            @Override//右侧位置发生改变
            public void onRightChange(int position, float rightDistance, float perBitmapWidth) {
            }


            @Override//右侧位置改变结束
            public void onRightChangeEnd(int position, float rightDistance, boolean isUpDataLayer) {
                // A zero distance means the right edge did not move.
                if (rightDistance == 0) return;
                if (inspectPresenterHasNull()) {
                    return;
                }
                long cutStarTimeUs = mPresenter.getCutStarTimeUs();
                long cutEndTimeUs = mPresenter.getCutEndTimeUs();
                if (cutStarTimeUs == -1 || cutEndTimeUs == -1) {
                    Log.e(" Langsong Error  ", " onRightChangeEnd error :  getCutStarTimeUs == -1  or  getCutEndTimeUs == -1 ");
                }
                // Same pixels-to-microseconds conversion as the left edge; a negative distance
                // gives a negative step.
                long stepTimeUs = (long) (rightDistance / Constant.PERBITMAP_SIZE * 1000 * 1000); // 裁剪后的结束时间
                long tempCutEndTimeUs = cutEndTimeUs + stepTimeUs;
                customHorizontalScrollView.setMaxScrollOffsetDistance(rightDistance);
                customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
                if (isUpDataLayer) {
                    long currentDuration = mPresenter.getDuration();
                    // The end and the duration both move by the step: a step of -2,000,000 us
                    // turns end 10 s into 8 s and duration 10 s into 8 s.
                    long cliped_time_us = currentDuration + stepTimeUs;
                    mPresenter.setCutoffLayerDuration(cutStarTimeUs, tempCutEndTimeUs, cliped_time_us);
                    timeLinesManager.updateTimeLineStartTimeMapStrip(rightDistance, false);
                }
            }

            @Override//总长度发生改变
            public void onTotalWidthChange(int totalWidth, final boolean resetDistance) {
                // Both the scroll view and the time lines use the track width less 10 px.
                customHorizontalScrollView.setTotalWidth(totalWidth - 10);
                timeLinesManager.setTotalWidth(totalWidth - 10);
                if (resetDistance) {
                    // When the manager asks for a reset, the minimum scroll goes back to 0.
                    customHorizontalScrollView.setMinScrollDistance(0);
                }
            }
        });

        //偏移重新设置 position0 或者最后一个的 设置
        thumbnailsManager.setOnResetDistanceListener(new ThumbnailsManager.OnResetDistanceListener() {
            @Override
            public void onRest(float min, float max) {
                // The manager reports new limits after the first or last clip changes; the maximum
                // is reduced by the same 10 px used for the total width.
                customHorizontalScrollView.setMinScrollDistance((int) min);
                customHorizontalScrollView.setMaxScrollDistance(((int) max) - 10);
            }
        });

        //时间轴点击监听
        timeLinesManager.setOnTimeLineClickListener(new TimeLinesManager.OnTimeLineClickListener() {
            @Override
            public void onClickTimeLine(TimeLine timeLine) {
                // Tapping a time line clears the thumbnail selection, the overlay and the clip
                // panel before the layer's own menu opens.
                thumbnailsManager.cancelCheck();
                layerTouchView.clearAllLayers();
                rlClip.setVisibility(View.GONE);
                saveFrame.setVisibility(View.GONE);
                deleteFrame.setVisibility(View.GONE);
                // The time line's type string is mapped to a number; unknown types give -1 and
                // match no case below.
                int type;
                switch (timeLine.getType()) {
                    case "sticker":
                        type = 0;

                        break;
                    case "water_mark":
                        type = 1;
                        break;
                    case "audio":
                        type = 2;
                        break;
                    case "subtitle":
                        type = 3;
                        break;
                    case "effect":
                        type = 4;
                        break;
                    case "pip":
                        type = 5;
                        break;
                    default:
                        type = -1;
                        break;
                }
                switch (type) {
                    case 0://贴图
                        // Stickers, watermarks and subtitles open the settings submenu and are
                        // framed on the overlay; audio and effects open only the submenu, since
                        // they have no visual layer to frame.
                        initSettingPopupWindow(getString(R.string.jianying_dialog_StickerDialog_XML_textView_sticker), "sticker", timeLine.getTotalLayer());
                        layerTouchView.setLayer(editPlayer, timeLine.getTotalLayer().getLsoLayer());
                        break;
                    case 1://水印
                        initSettingPopupWindow(getString(R.string.jianying_popup_AdjustAttributePopupWindow_XML_waterMark), "water_mark", timeLine.getTotalLayer());
                        layerTouchView.setLayer(editPlayer, timeLine.getTotalLayer().getLsoLayer());
                        break;
                    case 2://音频
                        initSettingPopupWindow(getString(R.string.jianying_dialog_SoundDialog_XML_textView_music), "audio", timeLine.getTotalLayer());
                        break;
                    case 3://字幕
                        initSettingPopupWindow(getString(R.string.jianying_popup_SubtitlePopupWindow_XML_subtitle), "subtitle", timeLine.getTotalLayer());
                        layerTouchView.setLayer(editPlayer, timeLine.getTotalLayer().getLsoLayer());
                        break;
                    case 4://特效
                        initSettingPopupWindow(getString(R.string.jianying_dialog_SpecialEffectsDialog_title), "effect", timeLine.getTotalLayer());
                        break;
                    case 5://画中画
                        if (submenuPopupWindow != null) {
                            submenuPopupWindow.dismiss();
                        }
                        if (textStylePopupWindow != null) {
                            textStylePopupWindow.dismiss();
                        }
                        // Picture-in-picture clips use the clip panel with pip menu data instead
                        // of the settings submenu.
                        refreshPipClipAdapterItem(timeLine.getTotalLayer());
                        timeLine.getTotalLayer().getLsoLayer().setSelected(true);
                        layerTouchView.setLayer(editPlayer, timeLine.getTotalLayer().getLsoLayer());
                        rlClip.setVisibility(View.VISIBLE);
                        saveFrame.setVisibility(View.GONE);
                        deleteFrame.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onCancelChecked(TimeLine timeLine) {
                // The attribute popup closes first. With a time line, only the popups are closed;
                // with null, the thumbnail selection is also cancelled.
                if (adjustAttributePopupWindow != null && adjustAttributePopupWindow.isShowing()) {
                    adjustAttributePopupWindow.dismiss();
                }
                if (timeLine != null) {
                    if (submenuPopupWindow != null) {
                        submenuPopupWindow.dismiss();
                    }
                    if (textStylePopupWindow != null) {
                        textStylePopupWindow.dismiss();
                    }
                } else {
                    thumbnailsManager.cancelCheck();
                }
                rlClip.setVisibility(View.GONE);
                layerTouchView.clearAllLayers();
            }
        });

        //时间轴长按
        timeLinesManager.setOnTimeLineLongClickListener(new TimeLinesManager.OnTimeLineLongClickListener() {

            @Override
            public void onSuccessChange(TimeLine timeLine, float startX, float endX) {
                if (inspectPresenterHasNull()) {
                    return;
                }
                // startX is in seconds of composition time and is converted to microseconds for
                // the layer's new start.
                mPresenter.setAddedLayerStartTimeOfComp(timeLine.getTotalLayer(), (long) (startX * 1000 * 1000));
            }

            @Override
            public void onLongClickStop(TimeLine timeLine) {

            }

            @Override
            public void onLongClickTimeLine(TimeLine timeLine) {

            }
        });

        //时间轴发生移动变化
        timeLinesManager.setOnTimeLineChangeListener(new TimeLinesManager.OnTimeLineChangeListener() {
            @Override
            public void onChangeStop(TimeLine timeLine, float timeLineStart, float timeLineEnd, float leftLimit, float rightLimit) {
                // Despite its name, this value is the time line's length in microseconds, (end -
                // start) × 1,000,000.
                long cutStarTime = (long) ((timeLineEnd - timeLineStart) * 1000 * 1000);

                if (inspectPresenterHasNull()) {
                    return;
                }
                //时间轴裁剪时间去除
                mPresenter.setAddedLayerDuration(timeLine.getTotalLayer(),
                        (long) (timeLineStart * 1000 * 1000), cutStarTime,
                        (long) (leftLimit * 1000 * 1000), (long) (rightLimit * 1000 * 1000),
                        false);
            }

            @Override
            public void onChangeTimeLine(TimeLine timeLine) {

            }

            @Override
            public void onDelete(TimeLine timeLine, int position) {
                if (inspectPresenterHasNull()) {
                    return;
                }
                // Deleting a time line deletes the presenter's added layer; the presenter then
                // calls back onDeleteAddedLayerInTimeView.
                mPresenter.deleteAddedLayer(timeLine.getTotalLayer());
            }
        });
    }

    /**
     * 初始化自定义滑动控件
     */
    private void initCustomHorizontalScrollView() {
        customHorizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Every scroll, whether by the user or by scrollToTime, is routed through the time
                // mapping; the mapping ignores scrolls while the player is playing.
                distanceTransTimeAndSeekTo(scrollX);
            }
        });

        customHorizontalScrollView.setOnTouchScrollListener(new CustomHorizontalScrollView.OnTouchScrollListener() {
            @Override
            public void onTouchScroll() {
                // Touching the track pauses playback so that the scroll seeks instead of following
                // playback.
                if (editPlayer.isPlaying()) {
                    pause();
                }
            }
        });

        customHorizontalScrollView.setOnLimitChangeListener(new CustomHorizontalScrollView.OnLimitChangeListener() {
            @Override
            public void onMinLimitChange(float minLimit, boolean needChange) {
                // Time-line limits are measured from the track start, which sits half a screen to
                // the right; on a 1080 px screen a scroll minimum of 100 becomes 640.
                int timeLinesManagerMinLimit = (int) (minLimit + (MeasureUtil.getScreenWidth(VideoOperateActivity.this) / 2));
                timeLinesManager.setEntiretyLeftLimit(timeLinesManagerMinLimit, needChange);
            }

            @Override
            public void onMaxLimitChange(float maxLimit) {
                int timeLinesManagerMaxLimit = (int) (maxLimit + (MeasureUtil.getScreenWidth(VideoOperateActivity.this) / 2));
                timeLinesManager.setEntiretyRightLimit(timeLinesManagerMaxLimit);
            }
        });
        // The add-cover button on the scroll view is hidden from the start.
        customHorizontalScrollView.hideAddCoverView();
    }

    /**
     * 初始化视频操作
     */
    private void initCompositionManager() {
        if (inspectPresenterHasNull()) {
            return;
        }
        // Presenter listeners are set up before the time views exist; saveFrame writes a key frame
        // for the current clip at the playhead.
        mPresenter.initListener();
        saveFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inspectPresenterHasNull()) {
                    return;
                }
                mPresenter.setKeyFrameManual(editPlayer.getCurrentTimeUs());
            }
        });
    }

    /**
     * 根据滑动距离计算时间并且跳到该秒
     * 0  - thumbnailsManager的视频总长度
     */
    public void distanceTransTimeAndSeekTo(float scrollX) {

        // Scrolls that arrive while playing or with a negative offset are ignored, so the
        // progress-driven scroll in scrollToTime does not seek back.
        if (editPlayer == null || editPlayer.isPlaying() || customHorizontalScrollView == null || tvTimeCurrent == null || scrollX < 0) {
            return;
        }

        // Offset within the usable range over the range length, clamped to 0..1: min 100, max 1100
        // and scrollX 600 give 0.5, which on a 10,000,000 us composition seeks to 5,000,000 us.
        float scrollLength = scrollX - customHorizontalScrollView.getMinScrollDistance();
        float totalLength = customHorizontalScrollView.getMaxScrollDistance() - customHorizontalScrollView.getMinScrollDistance();
        float percent = (scrollLength * 1.0f) / (totalLength * 1.0f);
        percent = percent > 1.0f ? 1.0f : percent;
        percent = percent < 0.0f ? 0.0f : percent;
        long totalDurationUs = mPresenter.getTotalDurationUs();
        long seekTime = (long) (percent * totalDurationUs);
        editPlayer.seekToTimeUs(seekTime);
        tvTimeCurrent.setText(TimeUtil.generateTime(seekTime));
    }

    private void resetLayerTouchView() {
        ViewGroup.LayoutParams params = layerTouchView.getLayoutParams();
        // Layout params are replaced only when height or width differs, so an unchanged size does
        // not trigger a relayout.
        if (params.height != editPlayer.getViewHeight() || params.width != editPlayer.getViewWidth()) {
            params.height = editPlayer.getViewHeight();
            params.width = editPlayer.getViewWidth();
            layerTouchView.setLayoutParams(params);
        }
    }

    private void initLayerTouchView() {
        if (layerTouchView != null) {
            // Selection lines on the overlay are kept enabled.
            layerTouchView.setDisableSelectLine(false);
            layerTouchView.setOnLayerTouchListener(new LSOLayerTouchView.OnLayerTouchListener() {
                @Override
                public void onLayerSelected(ILayerInterface layer) {
                    LSOLayer lsoLayer = (LSOLayer) layer;
                    // Layers tagged "effect" are never selected from the overlay.
                    if ("effect".equalsIgnoreCase(lsoLayer.getTag())) {  //特效图层不处理选中
                        return;
                    }
                    selectLayer(lsoLayer);
                }

                @Override
                public void onLayerMove(ILayerInterface layer, float px, float py) {
                    hasPropertyChange = true;
                    // Distance from the player's center to the touch point; within 5 px on an axis
                    // the layer is shifted by exactly that distance, snapping it to the center
                    // line.
                    float spaceWidth = editPlayer.getWidth() / 2 - px;
                    float spaceHeight = editPlayer.getHeight() / 2 - py;
                    if (Math.abs(spaceWidth) < 5) {
                        if (!hasHorizontalVibrate) {
                            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vib != null) {
                                vib.vibrate(200);
                                hasHorizontalVibrate = true;
                            }
                        }
                        layerTouchView.updatePos(spaceWidth, 0);
                        if (centerHorizontal.getVisibility() == View.GONE) {
                            centerHorizontal.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (centerHorizontal.getVisibility() == View.VISIBLE) {
                            centerHorizontal.setVisibility(View.GONE);
                        }
                        // Leaving the zone re-arms the vibration for the next snap.
                        if (hasHorizontalVibrate) {
                            hasHorizontalVibrate = false;
                        }
                    }
                    if (Math.abs(spaceHeight) < 5) {
                        if (!hasCenterVibrate) {
                            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vib != null) {
                                vib.vibrate(200);
                                hasCenterVibrate = true;
                            }
                        }
                        layerTouchView.updatePos(0, spaceHeight);
                        if (centerVertical.getVisibility() == View.GONE) {
                            centerVertical.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (centerVertical.getVisibility() == View.VISIBLE) {
                            centerVertical.setVisibility(View.GONE);
                        }
                        if (hasCenterVibrate) {
                            hasCenterVibrate = false;
                        }
                    }
                }

                @Override
                public void onLayerScaleRotate(ILayerInterface layer, float px, float py, float angle) {
                    hasPropertyChange = true;
                    if (rotationAngle.getVisibility() == View.GONE) {
                        rotationAngle.setVisibility(View.VISIBLE);
                    }
                    // Absolute angle modulo 360, floored to one decimal: -123.46 shows as 123.4.
                    float showAngle = (float) (Math.floor(Math.abs(angle % 360) * 10) * 1.0 / 10);
                    rotationAngle.setText(showAngle + "°");
                    // n counts whole quarter turns; the nearer multiple of 90 on either side gives
                    // the correction. For 89.5, n = 0, the distances are 89.5 and 0.5, and the
                    // correction is 0.5.
                    int n = (int) Math.abs(angle / 90);
                    float fixRotation;
                    // For negative angles both distances are signed; -89.5 gives -89.5 and -0.5,
                    // and max picks -0.5, the smaller correction.
                    if (angle < 0) {
                        float toLeftAngle = n * -90 + angle;
                        float toRightAngle = (n + 1) * -90 - angle;
                        fixRotation = Math.max(toLeftAngle, toRightAngle);
                    } else {
                        float toLeftAngle = angle - n * 90;
                        float toRightAngle = (n + 1) * 90 - angle;
                        fixRotation = Math.min(toLeftAngle, toRightAngle);
                    }
                    // Within 1 degree of a quarter turn the rotation snaps: vibrate once, then
                    // rotate by the correction in the direction that lands on a multiple of 90.
                    if (Math.abs(fixRotation) < 1) {
                        if (!hasVibrate) {
                            Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                            if (vib != null) {
                                vib.vibrate(200);
                                hasVibrate = true;
                            }
                        }

                        // Only the sign whose result is an exact multiple of 90 is used; 89.5 +
                        // 0.5 + 90 = 180 matches, so updateRotate(0.5) is used.
                        if ((angle + fixRotation + 90) % 90 == 0) {
                            layerTouchView.updateRotate(fixRotation);
                        } else if ((angle - fixRotation + 90) % 90 == 0) {
                            layerTouchView.updateRotate(-fixRotation);
                        }
                    } else {
                        if (hasVibrate) {
                            hasVibrate = false;
                        }
                    }
                    // Guides also appear when the layer's center sits exactly on the player's
                    // middle during scaling or rotating.
                    if ((editPlayer.getWidth() / 2 == layer.getCenterPositionInView().x)) {
                        if (centerHorizontal.getVisibility() == View.GONE) {
                            centerHorizontal.setVisibility(View.VISIBLE);
                        }
                    }
                    if ((editPlayer.getHeight() / 2 == layer.getCenterPositionInView().y)) {
                        if (centerVertical.getVisibility() == View.GONE) {
                            centerVertical.setVisibility(View.VISIBLE);
                        }
                    }

                }

                @Override
                public void onLayerDeleted(ILayerInterface layerInterface) {

                    LSOLayer layer = (LSOLayer) layerInterface;
                    // An empty tag marks a main-track clip; tagged layers are added layers and are
                    // looked up among them.
                    if ("".equalsIgnoreCase(layer.getTag())) {
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Deletion is refused when only one clip remains, so the composition keeps
                        // at least one main-track clip.
                        if (mPresenter.getConnectLayersSize() == 1) {//不能全部删除
                            onToast(" 最后一段视频不能删除哦~ ", true);
                        } else {
                            int layerIndex = mPresenter.findConnectLSOLayer(layer);
                            if (layerIndex != -1) {
                                mPresenter.deleteConnectLayer(layerIndex);
                            }
                        }
                    } else {
                        // Added layers not known to the presenter are left untouched, but the
                        // selection and popups are still cleared below.
                        TotalLayer addLayer = mPresenter.findAddedLSOLayer(layer);
                        if (addLayer != null) {
                            mPresenter.deleteAddedLayer(addLayer);
                        }
                    }
                    thumbnailsManager.cancelCheck();
                    timeLinesManager.clearCheck();
                    if (submenuPopupWindow != null) {
                        submenuPopupWindow.dismiss();
                    }
                    if (textStylePopupWindow != null) {
                        textStylePopupWindow.dismiss();
                    }
                    if (rlClip.getVisibility() == View.VISIBLE) {
                        rlClip.setVisibility(View.GONE);
                    }
                    // Closing the text style panel also hides the keyboard and shows the scroll
                    // view again.
                    if (textStyleEditContainer != null) {
                        //隐藏字体编辑菜单
                        hideSubtitleEditPopup();
                    }
                    layerTouchView.clearAllLayers();
                }

                @Override
                public void onTouchOutSide() {
                    // Touching outside any layer clears both track selections and closes popups
                    // and the clip panel, but leaves the overlay's own state alone.
                    thumbnailsManager.cancelCheck();
                    timeLinesManager.clearCheck();
                    if (submenuPopupWindow != null) {
                        submenuPopupWindow.dismiss();
                    }
                    if (textStylePopupWindow != null) {
                        textStylePopupWindow.dismiss();
                    }
                    if (rlClip.getVisibility() == View.VISIBLE) {
                        rlClip.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLayerTouchUp() {
                    // One automatic key frame per gesture, at the current play time, and only if
                    // the gesture changed something.
                    if (hasPropertyChange) {
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        mPresenter.setKeyFrameAuto(editPlayer.getCurrentTimeUs());
                        hasPropertyChange = false;
                        if (rotationAngle.getVisibility() == View.VISIBLE) {
                            // The angle label is hidden 2 seconds after release, while the center
                            // guides are hidden immediately.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rotationAngle.setVisibility(View.GONE);
                                }
                            }, 2 * 1000);
                        }
                        if (centerHorizontal.getVisibility() == View.VISIBLE) {
                            centerHorizontal.setVisibility(View.GONE);
                        }
                        if (centerVertical.getVisibility() == View.VISIBLE) {
                            centerVertical.setVisibility(View.GONE);
                        }
                        // Re-arms rotation snap vibration so the first snap of the next gesture
                        // does not vibrate until the angle leaves the snap range.
                        hasVibrate = true;
                    }
                }

            });
        }
    }

    /**
     * 初始化播放器
     *
     * @param lsoAssets
     */
    private void initEditPlayer(List<LSOAsset> lsoAssets) {
        // The overlay reads layer geometry from this player.
        layerTouchView.setTouchPlayer(editPlayer);
        //回调传过来的时长为连接视频总时长
        editPlayer.setOnDurationChangedListener(new OnBridaTixSDKDurationChangedListener() {
            @Override
            public void onDurationChanged(final long duration) {
                // The duration reported is that of all connected clips; the total-time label and
                // the scroll view's time marks are refreshed from the presenter.
                if (inspectPresenterHasNull()) {
                    return;
                }
                refreshTime();
                customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
            }
        });

        editPlayer.setOnBeforeRenderFrameListener(new OnBridaTixSDKBeforeRenderFrameListener() {
            @Override
            public void onBeforeRenderFrame(long presentationTimeUs) {
                // Before each frame the presenter first updates which clip is current, then
                // applies key-frame values at this time, then looks for a key frame here; the
                // second and third steps act on the clip picked by the first.
                if (inspectPresenterHasNull()) {
                    return;
                }
                //当前播放视频那个片段的信息
                mPresenter.autoChangeCurrentPosition(presentationTimeUs);//拖动自动切换当前片段
                mPresenter.setValueAtTimeUs(presentationTimeUs);//根据该片段的i帧和当前时间计算赋值的值并返回结果
                mPresenter.findKeyFrame(presentationTimeUs);//时间轴前进到该帧的时候的处理
            }
        });

        // Player-level touch events only mark a property change; key frames are written from the
        // overlay's touch-up handler.
        editPlayer.setOnLayerTouchEventListener(new OnBridaTixSDKLayerTouchEventListener() {
            @Override
            public void onLayerTouchDown(LSOLayer layer) {
            }

            @Override
            public void onLayerTouchMove(LSOLayer layer, float px, float py) {
                hasPropertyChange = true;
            }

            @Override
            public void onLayerTouchRotate(LSOLayer layer, float angle) {
            }

            @Override
            public void onLayerTouchRotate3D(LSOLayer layer, float rotateX, float rotateY, float rotateZ) {
            }

            @Override
            public void onLayerTouchScale(LSOLayer layer, float scaleX, float scaleY) {
                hasPropertyChange = true;
            }

            @Override
            public void onLayerTouchUp() {

            }
        });

        //根据草稿的宽高设置播放器的宽高
        if (recordPlayerOperation == null || recordPlayerOperation.getWidth() == 0 || recordPlayerOperation.getHeight() == 0) {
            // Without a draft, or with a draft that stored no width or height, the player chooses
            // its size from the assets; otherwise the draft's width and height are used.
            editPlayer.onCreateAsync(lsoAssets, new OnCreateListener() {
                @Override
                public void onCreate() {
                    try {
                        // init runs in the create callback; any exception from it becomes an error
                        // toast and leaves the screen without time views.
                        VideoOperateActivity.this.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onToast(getResources().getString(R.string.jianying_VideoOperateActivity_tips_errorMessage), true);
                    }
                }
            });
        } else {
            editPlayer.onCreateAsync(lsoAssets, recordPlayerOperation.getWidth(), recordPlayerOperation.getHeight(), new OnCreateListener() {
                @Override
                public void onCreate() {
                    try {
                        VideoOperateActivity.this.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onToast(getResources().getString(R.string.jianying_VideoOperateActivity_tips_errorMessage), true);
                    }
                }
            });
        }

    }

    /**
     * 初始化
     *
     * @throws IOException
     * @throws LSOFileNotSupportException
     */
    private void init() throws IOException, LSOFileNotSupportException {
        // The overlay and mosaic view take the player's now-known size before anything else reads
        // it.
        resetLayerTouchView();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(editPlayer.getWidth(), editPlayer.getHeight());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mosaicView.setVisibility(View.GONE);
        mosaicView.setLayoutParams(layoutParams);
        // Touches go to the overlay, not to the player itself.
        editPlayer.setDisableTouchEvent(true);//禁止播放器中的触摸事件
        // Presenter listeners come before the time views, and the time views come before
        // initVideo, because connecting clips calls back into thumbnailsManager.
        initCompositionManager();
        initTimeView();//初始化时间轴
        initCustomHorizontalScrollView();//初始化自定义滑动箱
        initVideo();//添加视频
        // Preview starts only after the clips have been handed to the presenter.
        startPreview();//开始预览
    }


    private void selectLayer(LSOLayer lsoLayer) {

        // A non-empty tag means an added layer; null or empty-tag layers go to the main-track
        // branch below.
        if (lsoLayer != null && !lsoLayer.getTag().isEmpty()) {
            if (inspectPresenterHasNull()) {
                return;
            }
            // A tagged layer must be known to the presenter and have a time line; otherwise a
            // toast explains which lookup failed and nothing is selected.
            TotalLayer addLayer = mPresenter.findAddedLSOLayer(lsoLayer);
            if (addLayer == null) {
                onToast(getResources().getString(R.string.jianying_VideoOperateActivity_check_no_add), true);
                return;
            }

            int index = mPresenter.findAddedLSOLayerPosition(lsoLayer);
            if (index == -1) {
                onToast(getResources().getString(R.string.jianying_VideoOperateActivity_check_no_timer_shaft), true);
                return;
            }

            thumbnailsManager.cancelCheck();
            // The matching time line is checked by its index in the added-layer list.
            timeLinesManager.setCheckBodyByIndex(index, true);

            if (lsoLayer.getTag().equals("sticker")) {//贴纸
                initSettingPopupWindow(getResources().getString(R.string.jianying_dialog_StickerDialog_XML_textView_sticker), "sticker", addLayer);
                layerTouchView.setLayer(editPlayer, lsoLayer);
            } else if (lsoLayer.getTag().equals("water_mark")) {//水印
                initSettingPopupWindow(getString(R.string.jianying_popup_AdjustAttributePopupWindow_XML_waterMark), "water_mark", addLayer);
                layerTouchView.setLayer(editPlayer, lsoLayer);
            } else if (lsoLayer.getTag().equals("subtitle")) {
                // Subtitles open the text style panel with the TextInfo stored as the layer's user
                // object instead of the settings submenu.
                textLayer = addLayer.getLsoLayer();
                showSubtitleEditPopup((TextInfo) addLayer.getLsoLayer().getUserObject());
                layerTouchView.setLayer(editPlayer, lsoLayer);
            } else if (lsoLayer.getTag().equals("pip")) {
                if (submenuPopupWindow != null) {
                    submenuPopupWindow.dismiss();
                }
                if (textStylePopupWindow != null) {
                    textStylePopupWindow.dismiss();
                }
                // Pip layers swap in the pip menu and open the clip panel.
                refreshPipClipAdapterItem(addLayer);
                rlClip.setVisibility(View.VISIBLE);
                layerTouchView.setLayer(editPlayer, lsoLayer);
            }
        } else {
            // Main-track clip: its index must exist in the presenter's connected layers.
            int layerIndex = mPresenter.findConnectLSOLayer(lsoLayer);
            if (layerIndex == -1) {
                onToast(getResources().getString(R.string.jianying_VideoOperateActivity_check_no_add_video), true);
                return;
            }


            layerTouchView.setLayer(editPlayer, lsoLayer);
            // When that clip is already checked, only the overlay frame is refreshed and the
            // panels stay as they are.
            if (thumbnailsManager.getCheckedIndex() == layerIndex) {
                return;
            }
            thumbnailsManager.checkThumbnailsStrip(layerIndex);
            refreshClipAdapterItem(true);
            rlClip.setVisibility(View.VISIBLE);
            saveFrame.setVisibility(View.VISIBLE);
            deleteFrame.setVisibility(View.GONE);

            if (submenuPopupWindow != null) {
                submenuPopupWindow.dismiss();
            }
            if (textStylePopupWindow != null) {
                textStylePopupWindow.dismiss();
            }
        }
    }

    private void setMosaicViewSize() {
        // The overlay takes the player's current size and becomes visible.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mosaicView.getLayoutParams();
        layoutParams.width = editPlayer.getWidth();
        layoutParams.height = editPlayer.getHeight();
        mosaicView.setLayoutParams(layoutParams);
        mosaicView.setVisibility(View.VISIBLE);
        // The mosaic is limited to the current layer's rectangle in view coordinates: x/y become
        // left/top and width/height are added for right/bottom.
        RectF limitRect = new RectF();
        LSORect layerRect = mPresenter.getCurrentLayer().getCurrentRectInView();
        limitRect.left = layerRect.x;
        limitRect.top = layerRect.y;
        limitRect.right = limitRect.left + layerRect.width;
        limitRect.bottom = limitRect.top + layerRect.height;
        mosaicView.setLimitRectF(limitRect);
        mosaicView.setOnMoveListener(new MosaicView2.onMoveListener() {
            // The latest mosaic rectangle is kept only in this listener's field.
            LSORect mosaicRect = new LSORect(0, 0, 0, 0);

            @Override
            public void onMove(float x, float y, float width, float height) {
                mosaicRect.x = x;
                mosaicRect.y = y;
                mosaicRect.width = width;
                mosaicRect.height = height;
            }
        });
    }

    /**
     * 初始化导出选择分辨率
     */
    public void initExportPopupWindow() {
        // Created once: 160 dp plus the time row plus the scroll view height.
        if (exportPopupWindow == null) {
            int height = customHorizontalScrollView.getHeight();
            height = MeasureUtil.dip2px(this, 160) + rlTime.getHeight() + height;
            exportPopupWindow = new ExportPopupWindow(
                    getLayoutInflater().inflate(R.layout.dialog_export_choose_resolution, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            exportPopupWindow.cancelEnable(true);
        }
        // A second request while the popup is showing is ignored.
        if (exportPopupWindow.isShowing()) return;
        exportPopupWindow.setBottomPopup(rvVideoOperate);
        // Each resolution button closes the popup and starts the export; progress and completion
        // go to the listeners set by the export button.
        exportPopupWindow.btn480.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPopupWindow.dismiss();
                editPlayer.startExport(LSOExportType.TYPE_480P);
            }
        });
        exportPopupWindow.btn544.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPopupWindow.dismiss();
                editPlayer.startExport(LSOExportType.TYPE_540P);
            }
        });
        exportPopupWindow.btn720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPopupWindow.dismiss();
                editPlayer.startExport(LSOExportType.TYPE_720P);
            }
        });
        exportPopupWindow.btn1088.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPopupWindow.dismiss();
                editPlayer.startExport(LSOExportType.TYPE_1080P);
            }
        });
    }

    /**
     * 初始化字幕菜单
     */
    private void initSubtitlePopupWindow() {
        // Created once with the main menu's height.
        if (subtitlePopupWindow == null) {
            int height = rvVideoOperate.getHeight();
            subtitlePopupWindow = new SubtitlePopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_subtitle, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            subtitlePopupWindow.cancelEnable(true);
        }
        subtitlePopupWindow.setBottomPopup(rvVideoOperate);
        subtitlePopupWindow.setOnCreateSubtitleListener(new SubtitlePopupWindow.OnCreateSubtitleListener() {
            @Override
            public void OnCreateSubtitle(String content) {
                // Flow: typed text becomes a TextInfo, CustomText renders it asynchronously, and
                // the layer is added on the UI thread before the style panel opens for it.
                subtitlePopupWindow.dismiss();
                TextInfo textInfo = new TextInfo(content);
                customText.loadTextInfo(textInfo);
                customText.getTextBitmapAsync(new CustomText.OnCreateBitmapListener() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inspectPresenterHasNull()) {
                                    return;
                                }
                                // The layer is added from CustomText's rendered bitmap rather than
                                // from the callback's argument.
                                textLayer = mPresenter.addTextLayer(customText.getTextBitmap(), textInfo, true).getLsoLayer();
                                if (textLayer == null) {
                                    onToast(" 文字添加失败！", true);
                                } else {
                                    showSubtitleEditPopup(textInfo);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
    }

    /**
     * 打开贴纸水印配乐背景弹窗
     */
    private void initSettingPopupWindow(String title, String type, TotalLayer addLayer) {
        // The attribute popup must exist before the submenu is given it below.
        initAdjustAttributePopupWindowNoShow();

        // A null layer only shows a toast and returns, so no submenu opens.
        if (addLayer == null) {
            toastUtil.toastLongShow(getResources().getString(R.string.jianying_VideoOperateActivity_none_submenu));
            return;
        }
        if (submenuPopupWindow == null) {
            int height = rvVideoOperate.getHeight();

            // Created once with the main menu's height; later calls reuse it with new title, layer
            // and type.
            submenuPopupWindow = new SubmenuPopupWindow(
                    getLayoutInflater().inflate(R.layout.popupwindow_setting, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            submenuPopupWindow.cancelEnable(false);
        }
        submenuPopupWindow.setAdjustAttributePopupWindow(adjustAttributePopupWindow);
        submenuPopupWindow.setSettingTitle(title);
        submenuPopupWindow.setTotalLayer(addLayer);
        submenuPopupWindow.setMenuType(type);
        // Shown only if not already visible, so tapping another layer just updates its content.
        if (!submenuPopupWindow.isShowing()) {
            submenuPopupWindow.setBottomPopup(rvVideoOperate);
        }
        // The delete listener is set only once; it works on the layer it is passed, not on one
        // captured here.
        if (submenuPopupWindow.getOnSubmenuDeleteListener() == null) {
            submenuPopupWindow.setOnSubmenuOperationListener(new SubmenuPopupWindow.OnSubmenuOperationListener() {
                @Override
                public void onDeleteLayer(TotalLayer layer) {
                    if (inspectPresenterHasNull()) {
                        return;
                    }
                    // A layer the presenter cannot find counts as a failed delete; on success its
                    // path is also released from the selector's chosen list.
                    int position = mPresenter.findTotalLayerPosition(layer);
                    if (position == -1) {
                        onToast(getResources().getString(R.string.delete_fail), true);
                        return;
                    }
                    mPresenter.deleteAddedLayer(layer);
                    localMediaLoader.cancelSelected(layer.getPath());
                }
            });
        }
        // These two listeners are rebound on every call so they act on the layer passed in this
        // time.
        submenuPopupWindow.animation_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAnimationPopupWindow(addLayer);
            }
        });
        submenuPopupWindow.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layerTouchView.clearAllLayers();
                timeLinesManager.clearCheck();
                submenuPopupWindow.dismiss();
            }
        });
    }

    private void initAdjustAttributePopupWindowNoShow() {
        if (adjustAttributePopupWindow == null) {
            // Height is the scroll view plus the time row.
            int height = customHorizontalScrollView.getHeight();
            height += rlTime.getHeight();
            adjustAttributePopupWindow = new AdjustAttributePopupWindow(
                    getLayoutInflater().inflate(R.layout.popupwindow_adjust_attribute, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            adjustAttributePopupWindow.cancelEnable(false);
        }
    }

    /**
     * 动画菜单
     *
     * @param commonLayer
     */
    private void initAnimationPopupWindow(CommonLayer commonLayer) {
        int height = rvVideoOperate.getHeight();
        // The popup is created once; the three buttons are rebound on every call so they target
        // this layer.
        if (animationPopupwindow == null) {
            animationPopupwindow = new AnimationPopupwindow(getLayoutInflater().inflate(R.layout.popupwindow_animation, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            animationPopupwindow.cancelEnable(true);
        }
        animationPopupwindow.setBottomPopup(rvVideoOperate);
        animationPopupwindow.animation_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5000 entrance, 5001 exit, 5002 group animation, passed on to the add popup.
                initAnimationAddPopupWindow(5000, commonLayer);
            }
        });

        animationPopupwindow.animation_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAnimationAddPopupWindow(5001, commonLayer);
            }
        });

        animationPopupwindow.animation_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAnimationAddPopupWindow(5002, commonLayer);
            }
        });
    }

    /**
     * 添加动画弹框
     *
     * @param type 5000 入场, 5001 出场, 5002 组合
     * @param commonLayer
     */
    private void initAnimationAddPopupWindow(final int type, final CommonLayer commonLayer) {

        // Created once with the height of container.
        if (animationAddPopupWindow == null) {
            int height = container.getHeight();
            animationAddPopupWindow = new AnimationAddPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_animation_add, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            animationAddPopupWindow.cancelEnable(true);
        }
        if (inspectPresenterHasNull()) {
            return;
        }
        animationAddPopupWindow.setType(type);
        // The time slider works in seconds: at least 0.1 s and at most the current duration, so a
        // 12,000,000 us clip gives a 12 s maximum.
        animationAddPopupWindow.animation_time.setMin(0.1f);  //动画的秒换算
        animationAddPopupWindow.animation_time.setMax(mPresenter.getDuration() * 1.0f / 1000 / 1000);

        // An existing entrance animation restores its duration on the slider and, 200 ms later,
        // highlights the animation chosen before; exit works the same way, and group restores only
        // the duration.
        if (type == 5000 && commonLayer.getLsoAnimationIn() != null) {
            animationAddPopupWindow.animation_time.setProgress((commonLayer.getAnimationInDuration() * 1.0f) / 1000 / 1000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationAddPopupWindow.animationAddAdapter.refreshItem(commonLayer.getAnimationInIndex());
                }
            }, 200);
            animationAddPopupWindow.animation_time_ll.setVisibility(View.VISIBLE);
        } else if (type == 5001 && commonLayer.getLsoAnimationOut() != null) {
            animationAddPopupWindow.animation_time.setProgress((commonLayer.getAnimationOutDuration() * 1.0f) / 1000 / 1000);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animationAddPopupWindow.animationAddAdapter.refreshItem(commonLayer.getAnimationOutIndex());
                }
            }, 200);
            animationAddPopupWindow.animation_time_ll.setVisibility(View.VISIBLE);
        } else if (type == 5002 && commonLayer.getLsoAnimationGroup().size() != 0) {
            animationAddPopupWindow.animation_time.setProgress(commonLayer.getAnimationGroupDuration() * 1.0f / 1000 / 1000);
            animationAddPopupWindow.animation_time_ll.setVisibility(View.VISIBLE);
        } else {
            animationAddPopupWindow.animation_time_ll.setVisibility(View.INVISIBLE);
            animationAddPopupWindow.animation_time.setProgress(1.0f);
            switch (type) {
                case 5000:
                    commonLayer.setAnimationInDuration(1000 * 1000, true);
                    break;
                case 5001:
                    commonLayer.setAnimationOutDuration(1000 * 1000, true);
                    break;
                case 5002:
                    commonLayer.setAnimationGroupDuration(1000 * 1000, true);
                    break;
            }
        }

        // Any list highlight is cleared before showing; the delayed restore above runs afterwards.
        if (animationAddPopupWindow.animationAddAdapter != null) {
            animationAddPopupWindow.animationAddAdapter.cancelSelect();
        }
        animationAddPopupWindow.setBottomPopup(rvVideoOperate);

        animationAddPopupWindow.setOnAddAnimationListener(new AnimationAddPopupWindow.OnAddAnimationListener() {
            @Override
            public void OnAddAnimation(int position) {
                // Item 0 removes the animation of this type, or every group animation, and hides
                // the time row.
                if (position == 0) {
                    animationAddPopupWindow.times_current.setText("0");
                    switch (type) {
                        case 5000:
                            commonLayer.removeAnimationIn();
                            break;
                        case 5001:
                            commonLayer.removeAnimationOut();
                            break;
                        case 5002:
                            commonLayer.removeAllGroupAnimation();
                            break;
                    }
                    animationAddPopupWindow.animation_time_ll.setVisibility(View.INVISIBLE);
                    return;
                } else {
                    switch (type) {
                        case 5000:
                            // The chosen animation replaces the previous one while the duration
                            // already set is kept and applied again.
                            long duration = commonLayer.getAnimationInDuration();
                            animationPath = VideoEditResourceUtil.getAnimationIn(VideoOperateActivity.this, position);
                            commonLayer.setLsoAnimationIn(animationPath, position, false);
                            commonLayer.setAnimationInDuration(duration, true);
                            commonLayer.setAnimationInIndex(position);
                            break;
                        case 5001:
                            duration = commonLayer.getAnimationOutDuration();
                            animationPath = VideoEditResourceUtil.getAnimationOut(VideoOperateActivity.this,position);
                            commonLayer.setLsoAnimationOut(animationPath, position, false);
                            commonLayer.setAnimationOutDuration(duration, true);
                            commonLayer.setAnimationOutIndex(position);
                            break;
                        case 5002:
                            duration = commonLayer.getAnimationGroupDuration();
                            //如果长度为0,使用进度条上的时长
                            if (duration == 0) {
                                duration = (long) (animationAddPopupWindow.animation_time.getProgressFloat() * 1000 * 1000);
                            }
                            // Group animations are added only while the presenter's count stays
                            // below 20; at 20 a toast is shown and nothing is added.
                            if (mPresenter.getConnectLayerAnimationCount() < 20) {
                                animationPath = VideoEditResourceUtil.getAnimationGroup(VideoOperateActivity.this,position);
                                // Group animations are placed at the current play time; the shown
                                // count is the layer's number of group animations after adding.
                                commonLayer.setLsoAnimationGroup(animationPath, position, editPlayer.getCurrentTimeUs(), false);
                                animationAddPopupWindow.times_current.setText(commonLayer.getLsoAnimationGroup().size() + "");
                                commonLayer.setAnimationGroupDuration(duration, true);
                            } else {
                                onToast(getResources().getString(R.string.jianying_VideoOperateActivity_animation_group_max), true);
                                return;
                            }
                            break;
                    }
                }
            }
        });

        animationAddPopupWindow.animation_time.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Releasing the slider applies its value in seconds as microseconds to the
                // animation type this popup was opened for; 0.8 gives 800,000 us.
                switch (type) {
                    case 5000:
                        commonLayer.setAnimationInDuration((long) (seekBar.getProgressFloat() * 1000 * 1000), true);
                        break;
                    case 5001:
                        commonLayer.setAnimationOutDuration((long) (seekBar.getProgressFloat() * 1000 * 1000), true);
                        break;
                    case 5002:
                        commonLayer.setAnimationGroupDuration((long) (seekBar.getProgressFloat() * 1000 * 1000), true);
                        break;
                }
            }
        });
    }

    /**
     * 裁剪弹框
     */
    private void initCropPopupWindow(final CommonLayer commonLayer) {
        // Rebuilt on every call with the height of container_all, which is hidden while cropping.
        int height = container_all.getHeight();
        cropPopupWindow = new CropPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_crop, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                VideoOperateActivity.this);
        cropPopupWindow.setCommonLayer(commonLayer);
        cropPopupWindow.cancelEnable(false);
        cropPopupWindow.setClippingBottomPopup(rvVideoOperate, MeasureUtil.getNavigationBarHeight(VideoOperateActivity.this));
        container_all.setVisibility(View.GONE);
        // On dismiss the presenter restores the clip background, the editing area returns, and the
        // cropped layer is selected again.
        cropPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (inspectPresenterHasNull()) {
                    return;
                }
                mPresenter.resumeVideoBackground();
                container_all.setVisibility(View.VISIBLE);
                selectLayer(commonLayer.getLsoConcatVideoLayer());
            }
        });
    }

    /**
     * 初始化音效
     */
    private void initSoundEffectsPopupWindow() {
        if (soundEffectsPopupWindow == null) {
            // Height is the container minus the main menu; the popup is created once.
            int height = rlContainer.getHeight();
            height -= rvVideoOperate.getHeight();
            soundEffectsPopupWindow = new SoundEffectsPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_sound_effects, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            soundEffectsPopupWindow.cancelEnable(false);
        }
        if (inspectPresenterHasNull()) return;
        soundEffectsPopupWindow.soundEffectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                String path = ((MediaEntityBean) adapter.getData().get(position)).path;

                // A false result from FileUtil.dirIfNotExist is reported as file not found;
                // unsupported formats are rejected next.
                if (!FileUtil.dirIfNotExist(path)) {
                    onToast(activity.getResources().getString(R.string.add_audio_file_no_found), true);
                    return;
                }

                if (!FileUtil.supportAudioFormat(path)) {
                    onToast(activity.getResources().getString(R.string.add_audio_error), true);
                    return;
                }

                // The effect is added under its trimmed name; the popup closes only on success.
                TotalLayer audioLayer = mPresenter.addAudioLayer(path, ((MediaEntityBean) adapter.getData().get(position)).name.trim());
                // The presenter returns a TotalLayer even when adding fails, and null without an
                // editor. Failure is detected by its audio layer being null.
                if (audioLayer == null || audioLayer.getLsoAudioLayer() == null) {
                    onToast(activity.getResources().getString(R.string.add_fail) + " ", true);
                } else {
                    soundEffectsPopupWindow.dismiss();
                }
            }
        });
        soundEffectsPopupWindow.setBottomPopup(rvVideoOperate);
    }

    /**
     * 初始化音频录制
     */
    private void initVoiceRecordingPopupWindow() {

        // Rebuilt on every call with the scroll view's height.
        int height = customHorizontalScrollView.getHeight();
        voiceRecordingPopupWindow = new VoiceRecordingPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_voice_recording, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                height,
                VideoOperateActivity.this);
        voiceRecordingPopupWindow.cancelEnable(true);

        if (inspectPresenterHasNull()) return;

        voiceRecordingPopupWindow.setOnVideoRecordingAddedListener(new VoiceRecordingPopupWindow.onVideoRecordingAddedListener() {
            @Override
            public void onAudioAdded(String path, long startTimeUs) {
                if (!FileUtil.dirIfNotExist(path)) {
                    onToast(activity.getResources().getString(R.string.add_audio_file_no_found), true);
                    return;
                }
                if (!FileUtil.supportAudioFormat(path)) {
                    onToast(activity.getResources().getString(R.string.add_audio_error), true);
                    return;
                }
                // Added at the start time kept by the popup rather than the startTimeUs argument.
                TotalLayer audioLayer = mPresenter.addAudioLayer(path,
                        voiceRecordingPopupWindow.getStartTime(),
                        getResources().getString(R.string.jianying_dialog_VideoOperateActivity_XML_recording));

                // A null result or a missing audio layer is reported as a failure.
                if (audioLayer == null || audioLayer.getLsoAudioLayer() == null) {
                    onToast(" 添加失败 , 不能再结尾处直接添加哦 ", false);
                }
            }
        });
        voiceRecordingPopupWindow.setBottomPopup(rvVideoOperate);
    }

    /**
     * 退出编辑
     */
    private void initQuitEditPopupWindow() {
        if (quitEditPopupWindow == null) {
            // Created once; the confirm and cancel buttons are rebound on every call.
            quitEditPopupWindow = new QuitEditPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_quit_edit, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    VideoOperateActivity.this);

            quitEditPopupWindow.cancelEnable(false);
        }
        quitEditPopupWindow.quit_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitEditPopupWindow.dismiss();
                // The cache is saved before the finish message is posted, so the draft is written
                // before the activity ends.
                saveVideoCache();
                message = mHandler.obtainMessage();
                message.what = 1104;
                mHandler.sendMessage(message);
            }
        });
        quitEditPopupWindow.quit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitEditPopupWindow.dismiss();
            }
        });
        // Shown only if not already visible, so a repeated back key does not stack it.
        if (!quitEditPopupWindow.isShowing()) {
            quitEditPopupWindow.setBottomPopup(rvVideoOperate);
        }
    }

    /**
     * 初始化封面弹出弹框
     */
    private void initCoverPopupWindow() {
        if (coverPopupWindow == null) {
            // Created once with the height of menu, scroll view and time row.
            int height = rvVideoOperate.getHeight() + customHorizontalScrollView.getHeight() + rlTime.getHeight();
            coverPopupWindow = new CoverPopupWindow(getLayoutInflater().inflate(R.layout.popupwindow_cover, null),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height,
                    VideoOperateActivity.this);
            coverPopupWindow.cancelEnable(false);
        }
        //记录进入封面页面时的播放时间
        lastCurrentTimeUs = editPlayer.getCurrentTimeUs();
        // Layer touches are disabled and selections cleared while the cover is chosen; the dismiss
        // listener turns touches back on and returns to the saved time.
        layerTouchView.setTouchEnable(false);
        layerTouchView.clearAllLayers();
        thumbnailsManager.cancelCheck();
        //把视频的宽高传给封面页面
        coverPopupWindow.setVideoSize(editPlayer.getCompWidth(), editPlayer.getCompHeight());
        //把缩略图管理类传给封面页面
        coverPopupWindow.setThumbnailManager(thumbnailsManager);
        //把滑动栏传给封面页面
        coverPopupWindow.setTrulyCustomHorizontalScrollView(customHorizontalScrollView);
        coverPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layerTouchView.setTouchEnable(true);
                if (lastCurrentTimeUs >= 0) {
                    editPlayer.seekToTimeUs(lastCurrentTimeUs);
                }
            }
        });
        coverPopupWindow.setBottomPopup(rvVideoOperate);
    }

    /**
     * 开始预览
     *
     * @throws IOException
     * @throws LSOFileNotSupportException
     */
    private void startPreview() throws IOException, LSOFileNotSupportException {
        // Preview starts, then the error and progress listeners are attached.
        editPlayer.startPreview(true);
        //监听错误回调
        editPlayer.setOnErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorType) {
                // Any player error dismisses the loading indicator, if there is one, and shows a
                // failure dialog.
                if (loadingUtil != null) {
                    loadingUtil.dismiss();
                }
                DemoUtil.showDialog(VideoOperateActivity.this, getResources().getString(R.string.jianying_VideoOperateActivity_tips_fail));
            }
        });
        //监听播放进度
        editPlayer.setOnBridaTixSDKPlayProgressListener(new OnBridaTixSDKPlayProgressListener() {
            @Override
            public void onBridaTixSDKPlayProgress(final long currentTimeUs, int percent) {
                // Playback progress drives the scroll position and the current-time label.
                scrollToTime(currentTimeUs, percent);
                tvTimeCurrent.setText(TimeUtil.generateTime(currentTimeUs));
            }
        });
    }

    /**
     * 刷新主界面时间总长度
     */
    private void refreshTime() {
        if (inspectPresenterHasNull()) {
            return;
        }
        // Video info is refreshed before the total duration is read so the label reflects the
        // latest clips.
        mPresenter.updateVideoInfo();
        tvTimeTotal.setText(" / " + TimeUtil.generateTime(mPresenter.getTotalDurationUs()));
        tvTimeCurrent.setText(TimeUtil.generateTime(editPlayer.getCurrentTimeUs()));
    }

    public void play() {
        // Starting playback closes clip editing and cancels the thumbnail selection.
        rlClip.setVisibility(View.GONE);
        saveFrame.setVisibility(View.GONE);
        deleteFrame.setVisibility(View.GONE);
        thumbnailsManager.cancelCheck();
        if (editPlayer != null) {
            startPlayback();
        }
    }

    public void pause() {
        if (editPlayer != null) {
            pausePlayback();
        }
    }

    private void startPlayback() {
        // The play icon shows the stop image while playing and the play image while paused.
        editPlayer.start();
        vPlay.setImageResource(R.drawable.ic_video_stop);
    }

    private void pausePlayback() {
        editPlayer.pause();
        vPlay.setImageResource(R.drawable.ic_video_play);
    }

    /**
     * 回到视频开头
     */
    public void backToVideoStart() {
        if (inspectPresenterHasNull()) {
            return;
        }
        // Seeks to the first clip's cut start, not to time 0, so a trimmed start is skipped.
        editPlayer.seekToTimeUs(mPresenter.getCutStarTimeUs(0));//每次回到开头都回到裁剪时间
        customHorizontalScrollView.scrollToMinScrollDistance();
        pause();
    }

    /**
     * 根据时间计算距离
     *
     * @param seekToUs
     * @return
     */
    private int getScrollLengthByTime(long seekToUs) {
        // Returns -1 without a presenter.
        if (inspectPresenterHasNull()) {
            return -1;
        }
        float totalDistance = (customHorizontalScrollView.getMaxScrollDistance() - customHorizontalScrollView.getMinScrollDistance()) * 1f;
        double totalTime = mPresenter.getTotalDurationUs();
        double time = seekToUs * 1.0;
        // Inverse of distanceTransTimeAndSeekTo: a 1000 px range on a 10 s composition puts 2.5 s
        // at 250 px.
        return (int) ((time / totalTime) * totalDistance);
    }

    /**
     * Last scroll distance set during playback; written by scrollToTime.
     */
    int oldXX;

    private void scrollToTime(final long seekToUs, int percent) {

        int toX = getScrollLengthByTime(seekToUs);
        // The range starts at the minimum scroll distance, so that minimum is added to the
        // time-based distance.
        customHorizontalScrollView.setScrollX((int) (toX + customHorizontalScrollView.getMinScrollDistance()));
        // At 100 percent playback pauses, which also switches the icon back to play.
        if (percent == 100) {
            pause();
        } else {
            oldXX = toX;
        }
    }

    /**
     * 初始化片段菜单
     */
    private void initClipRv() {
        // Horizontal, smooth, auto-measured list; nested scrolling is turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        rvClip.setLayoutManager(layoutManager);
        rvClip.setNestedScrollingEnabled(false);
        // clipList has not been built yet at this point; the menu entries reach the adapter
        // through replaceData in refreshClipAdapterItem or refreshPipClipAdapterItem.
        clipAdapter = new ClipAdapter(R.layout.dialog_clip_item, clipList);
        rvClip.setAdapter(clipAdapter);
        initClipRvData();
        initClipAdapter();
    }

    /**
     * 主轴片段菜单与画中画菜单数据
     */
    private void initClipRvData() {
        // The main-track menu takes every clip title; the pip menu takes entries 0, 2, 3, 5, 7, 8,
        // 10, 11, 12, 13 and 14. Pip position 5 is therefore delete (clip item 8) and position 8
        // is rotate (clip item 12).
        clipList = new ArrayList<>();
        pipList = new ArrayList<>();
        for (int i = 0; i < videoEditResourceUtil.getClipMenuTitle().length; i++) {
            clipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[i], videoEditResourceUtil.getClipMenuTitle()[i], true));
        }
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[0], videoEditResourceUtil.getClipMenuTitle()[0], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[2], videoEditResourceUtil.getClipMenuTitle()[2], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[3], videoEditResourceUtil.getClipMenuTitle()[3], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[5], videoEditResourceUtil.getClipMenuTitle()[5], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[7], videoEditResourceUtil.getClipMenuTitle()[7], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[8], videoEditResourceUtil.getClipMenuTitle()[8], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[10], videoEditResourceUtil.getClipMenuTitle()[10], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[11], videoEditResourceUtil.getClipMenuTitle()[11], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[12], videoEditResourceUtil.getClipMenuTitle()[12], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[13], videoEditResourceUtil.getClipMenuTitle()[13], true));
        pipList.add(new ClipBean(videoEditResourceUtil.getClipMenuIcon()[14], videoEditResourceUtil.getClipMenuTitle()[14], true));
    }

    /**
     * 主轴片段菜单点击
     */
    private void initClipAdapter() {
        clipAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Next rotation to apply, kept in this listener: successive taps set 90, 180, 270,
            // 360, then 90 again. A new listener from refreshClipAdapterItem(true) starts over at
            // 90.
            int angle = 90;

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClipBean clipBean = clipAdapter.getItem(position);
                switch (position) {
                    case 0://绿幕抠图
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Toggles green matting on the current clip; turning it on uses level 10.
                        if (mPresenter.getCurrentLayer().isGreenMatting()) {
                            mPresenter.getCurrentLayer().cancelGreenMatting();
                            break;
                        }
                        mPresenter.getCurrentLayer().setGreenMatting();
                        mPresenter.getCurrentLayer().setGreenMattingLevel(10);
                        break;
                    case 1://替换
                        // Replacement picks one item and returns code 1998 with isAddVideo false.
                        isAddVideo = false;
                        jumpToSelectorAc(1, 1998);
                        break;
                    case 2://滤镜
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        initFilterDialog(mPresenter.getCurrentConnectLayer());
                        break;
                    case 3://调节
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        initVideoAdjustDialog(mPresenter.getCurrentConnectLayer());
                        break;
                    case 4://变速
                        // Created once with the player; later taps only show it again.
                        if (variableSpeedPopupwindow == null) {
                            View speedView = getLayoutInflater().inflate(R.layout.dialog_variable_speed, null);
                            variableSpeedPopupwindow = new VariableSpeedPopupwindow(speedView,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    VideoOperateActivity.this, editPlayer);
                        }
                        variableSpeedPopupwindow.cancelEnable(true);
                        variableSpeedPopupwindow.setBottomPopup(rvVideoOperate);
                        break;
                    case 5://音量
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        initVolumeDialog(mPresenter.getCurrentConnectLayer());
                        break;
                    case 6://美颜
                        if (videoBeautyDialog == null) {
                            videoBeautyDialog = new VideoBeautyDialog(VideoOperateActivity.this, true, R.layout.dialog_video_beauty);
                        }
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        videoBeautyDialog.setBottom();
                        videoBeautyDialog.show();
                        // The dialog and slider take the layer's current beauty level, which is
                        // written back unchanged, and dragging applies new levels live.
                        videoBeautyDialog.beauty = mPresenter.getCurrentLayer().getBeautyLevel();
                        videoBeautyDialog.seekBarSpeed.setProgress(videoBeautyDialog.beauty);
                        mPresenter.getCurrentLayer().setBeautyLevel(videoBeautyDialog.beauty);
                        videoBeautyDialog.seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
                            @Override
                            public void onSeeking(SeekParams seekParams) {
                                mPresenter.getCurrentLayer().setBeautyLevel(seekParams.progressFloat);
                            }

                            @Override
                            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                            }
                        });
                        break;
                    case 7://不透明度
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Opacity: the dialog's own slider listener is replaced here so that
                        // releasing the slider on a main-track clip also writes an automatic key
                        // frame.
                        initVideoNoTransparentDialog(mPresenter.getCurrentConnectLayer());
                        videoNoTransparentDialog.seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
                            @Override
                            public void onSeeking(SeekParams seekParams) {
                                mPresenter.getCurrentLayer().setOpacityPercent(seekParams.progressFloat);
                            }

                            @Override
                            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                                mPresenter.setKeyFrameAuto(editPlayer.getCurrentTimeUs());
                            }
                        });
                        break;
                    case 8://删除
                        // Delete only runs with more than one strip. The returned index is clamped
                        // to the last clip (deleting clip 2 of 3 returns index 2, clamped to 1),
                        // then the track scrolls to that clip.
                        if (thumbnailsManager.getThumbnailStrips().size() > 1) {
                            rlClip.setVisibility(View.GONE);
                            if (inspectPresenterHasNull()) {
                                return;
                            }
                            int currentIndex = mPresenter.deleteConnectLayer();
                            if (currentIndex >= mPresenter.getConnectLayersSize()) {
                                currentIndex = mPresenter.getConnectLayersSize() - 1;
                            }
                            int scrollDistance = (int) thumbnailsManager.getScrollDistanceByIndex(currentIndex);
                            // The strip start is placed 20 px left of screen center: a strip at
                            // 1500 px on a 1080 px screen gives a scroll of 1500 - 520 = 980.
                            customHorizontalScrollView.setScrollX(scrollDistance - (MeasureUtil.getScreenWidth(VideoOperateActivity.this) / 2 - 20));
                            mPresenter.setCurrentVideoIndex(currentIndex);
                            refreshClipAdapterItem(false);
                        }
                        break;
                    case 9://倒放
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Image clips cannot be reversed; otherwise the reverse flag is flipped
                        // and playback paused.
                        if (mPresenter.getCurrentLayer().isConcatBitmapLayer()) {
                            return;
                        }
                        mPresenter.reverseVideo(!mPresenter.getCurrentLayer().isVideoReverse());
                        pause();
                        break;
                    case 10://裁剪
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        initCropPopupWindow(mPresenter.getCurrentConnectLayer());
                        break;
                    case 11://动画
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        initAnimationPopupWindow(mPresenter.getCurrentConnectLayer());
                        break;
                    case 12://旋转
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Rotation is set as an absolute angle, then the counter advances; the
                        // overlay is re-framed to the rotated layer.
                        mPresenter.getCurrentLayer().setRotation(angle);
                        if (angle == 360) {
                            angle = 0;
                        }
                        angle += 90;
                        layerTouchView.setLayer(editPlayer, mPresenter.getCurrentLayer());
                        break;
                    case 13://水平镜像
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // Mirroring toggles: when the axis is already mirrored, cancelLayerMirror
                        // clears it; otherwise only that axis is mirrored.
                        if (mPresenter.getCurrentLayer().isMirrorX()) {
                            mPresenter.getCurrentLayer().cancelLayerMirror();
                            break;
                        }
                        mPresenter.getCurrentLayer().setLayerMirror(true, false);
                        break;
                    case 14://垂直镜像
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        if (mPresenter.getCurrentLayer().isMirrorY()) {
                            mPresenter.getCurrentLayer().cancelLayerMirror();
                            break;
                        }
                        mPresenter.getCurrentLayer().setLayerMirror(false, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 刷新主轴片段菜单的可用状态
     *
     * @param replaceData 是否切换回主轴菜单数据
     */
    private void refreshClipAdapterItem(boolean replaceData) {
        if (inspectPresenterHasNull()) {
            return;
        }
        // With one clip or fewer, delete (item 8) is disabled; image clips also disable speed,
        // volume, reverse and crop (items 4, 5, 9, 10).
        if (mPresenter.getConnectLayersSize() <= 1) {
            clipList.get(8).setEdit(false);
        } else {
            clipList.get(8).setEdit(true);
        }
        if (mPresenter.getCurrentLayer().isConcatBitmapLayer()) {
            clipList.get(4).setEdit(false);
            clipList.get(5).setEdit(false);
            clipList.get(9).setEdit(false);
            clipList.get(10).setEdit(false);
        } else {
            clipList.get(4).setEdit(true);
            clipList.get(5).setEdit(true);
            clipList.get(9).setEdit(true);
            clipList.get(10).setEdit(true);
        }
        // When switching back from the pip menu, the data and the main-track listener are
        // restored; otherwise only the enabled states are refreshed.
        if (replaceData) {
            clipAdapter.replaceData(clipList);
            initClipAdapter();
        }
        clipAdapter.notifyDataSetChanged();
    }

    /**
     * 画中画片段菜单点击
     */
    private void initPipClipAdapter(final TotalLayer pipLayer) {
        clipAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Same rotation counter as the main-track menu, separate per pip listener.
            int angle = 90;

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position) {
                    case 0://绿幕抠图
                        // Green matting toggles on the pip layer; a null layer does nothing.
                        if (pipLayer != null) {
                            if (pipLayer.getLsoLayer().isGreenMatting()) {
                                pipLayer.getLsoLayer().cancelGreenMatting();
                                break;
                            }
                            pipLayer.getLsoLayer().setGreenMatting();
                            pipLayer.getLsoLayer().setGreenMattingLevel(10);
                        }
                        break;
                    case 1://滤镜
                        initFilterDialog(pipLayer);
                        break;
                    case 2://调节
                        initVideoAdjustDialog(pipLayer);
                        break;
                    case 3://音量
                        initVolumeDialog(pipLayer);
                        break;
                    case 4://不透明度
                        initVideoNoTransparentDialog(pipLayer);
                        break;
                    case 5://删除
                        if (inspectPresenterHasNull()) {
                            return;
                        }
                        // The pip layer's path is released from the selector's chosen list before
                        // the layer and its time line are removed.
                        int layerPosition = mPresenter.findTotalLayerPosition(pipLayer);
                        if (layerPosition == -1) {
                            toastUtil.toastLongShow(getResources().getString(R.string.delete_fail));
                            return;
                        }
                        localMediaLoader.cancelSelected(((TotalLayer) mPresenter.getAddedLayers().get(layerPosition)).getPath());
                        mPresenter.deleteAddedLayer(pipLayer);
                        timeLinesManager.deleteTimeLine(pipLayer);
                        rlClip.setVisibility(View.GONE);
                        break;
                    case 6://裁剪
                        initCropPopupWindow(pipLayer);
                        break;
                    case 7://动画
                        initAnimationPopupWindow(pipLayer);
                        break;
                    case 8://旋转
                        pipLayer.getLsoLayer().setRotation(angle);
                        if (angle == 360) {
                            angle = 0;
                        }
                        angle += 90;
                        layerTouchView.setLayer(editPlayer, pipLayer.getLsoLayer());
                        break;
                    case 9://水平镜像
                        if (pipLayer.getLsoLayer().isMirrorX()) {
                            pipLayer.getLsoLayer().cancelLayerMirror();
                            break;
                        }
                        pipLayer.getLsoLayer().setLayerMirror(true, false);
                        break;
                    case 10://垂直镜像
                        if (pipLayer.getLsoLayer().isMirrorY()) {
                            pipLayer.getLsoLayer().cancelLayerMirror();
                            break;
                        }
                        pipLayer.getLsoLayer().setLayerMirror(false, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void refreshPipClipAdapterItem(TotalLayer pipLayer) {
        // Swaps in pip entries and a listener bound to this layer.
        clipAdapter.replaceData(pipList);
        initPipClipAdapter(pipLayer);
        clipAdapter.notifyDataSetChanged();
    }

    /**
     * 不透明度弹框
     */
    private void initVideoNoTransparentDialog(final CommonLayer commonLayer) {
        if (videoNoTransparentDialog == null) {
            videoNoTransparentDialog = new VideoNoTransparentDialog(this, true, R.layout.dialog_video_no_transparent);
        }
        // The dialog takes the layer's current opacity before it is shown; dragging then sets the
        // opacity live.
        videoNoTransparentDialog.percent = commonLayer.getLsoConcatVideoLayer().getOpacityPercent();
        videoNoTransparentDialog.setBottom();
        videoNoTransparentDialog.show();
        videoNoTransparentDialog.seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                commonLayer.getLsoConcatVideoLayer().setOpacityPercent(seekParams.progressFloat);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * 音量弹框,关闭时恢复原音量
     */
    private void initVolumeDialog(final CommonLayer commonLayer) {
        if (volumeDialog == null) {
            volumeDialog = new VolumeDialog(this, true, R.layout.dialog_volume);
        }
        volumeDialog.setBottom();
        volumeDialog.show();
        // The volume before editing is kept so that closing with the close button restores it;
        // confirm keeps the new value.
        final float former = commonLayer.getLsoConcatVideoLayer().getAudioVolume();
        volumeDialog.seekBarSpeed.setProgress(former);
        volumeDialog.seekBarSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
            float speed = 0.0f;

            @Override
            public void onSeeking(SeekParams seekParams) {

            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Volume is applied only when the slider is released.
                speed = seekBar.getProgressFloat();
                commonLayer.getLsoConcatVideoLayer().setAudioVolume(speed);
            }
        });
        volumeDialog.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeDialog.dismiss();
                commonLayer.getLsoConcatVideoLayer().setAudioVolume(former);
            }
        });
        volumeDialog.iv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volumeDialog.dismiss();
            }
        });
    }

    /**
     * 调节弹框
     */
    private void initVideoAdjustDialog(CommonLayer commonLayer) {
        if (videoAdjustDialog == null) {
            videoAdjustDialog = new VideoAdjustDialog(this, true, R.layout.dialog_video_adjust);
        }
        // The dialog edits the layer's concat video layer directly.
        videoAdjustDialog.setmVideoLayer(commonLayer.getLsoConcatVideoLayer());
        videoAdjustDialog.setBottom();
        videoAdjustDialog.show();
    }

    /**
     * 滤镜弹框
     */
    private void initFilterDialog(CommonLayer commonLayer) {
        if (filterDialog == null) {
            filterDialog = new FilterDialog(this, true, R.layout.dialog_filter);
        }
        // The filter dialog is created once and pointed at this layer each time.
        filterDialog.setLayer(commonLayer);
        filterDialog.setBottom();
        filterDialog.show();
    }

    /**
     * ----------------------------------视频操作部分----------------------------------
     *
     * @param mediaEntityBeanList
     */
    private void addVideo(List<MediaEntityBean> mediaEntityBeanList) {
        try {
            if (inspectPresenterHasNull()) {
                return;
            }
            // The presenter appends the clips; the clip panel is then closed and selection
            // cancelled.
            mPresenter.connectLayer(mediaEntityBeanList);
            //隐藏片段框
            rlClip.setVisibility(View.GONE);
            saveFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.GONE);
            thumbnailsManager.cancelCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void replaceVideo(MediaEntityBean replaceSelect) {
        try {
            if (inspectPresenterHasNull()) {
                return;
            }
            // Replaces the current clip; failures are shown as a toast, and success closes the
            // clip panel.
            mPresenter.replaceVideoLayer(replaceSelect);
            //隐藏片段框
            rlClip.setVisibility(View.GONE);
            saveFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.GONE);
            thumbnailsManager.cancelCheck();
        } catch (Exception e) {
            e.printStackTrace();
            onToast(getResources().getString(R.string.jianying_popup_AeReplaceResPopupWindow_XML_replace_fail), true);
        }
    }


    private void insertPicture(List<MediaEntityBean> mediaEntityBeanList) {
        try {
            if (inspectPresenterHasNull()) {
                return;
            }
            // Images go through the same connect call as videos but leave the clip panel as it is.
            mPresenter.connectLayer(mediaEntityBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            onToast(getResources().getString(R.string.jianying_VideoOperateActivity_to_add_picture_fail), false);
        }
    }

    private void addAudioByVideo(List<MediaEntityBean> mediaEntityBeanList) {
        // Only the first selected item is used as the audio source, labelled with its name.
        String audioPath = mediaEntityBeanList.get(0).path;
        if (!FileUtil.dirIfNotExist(audioPath)) {
            toastUtil.toastLongShow(activity.getResources().getString(R.string.add_audio_file_no_found));
            return;
        }
        if (!FileUtil.supportAudioFormat(audioPath)) {
            toastUtil.toastLongShow(activity.getResources().getString(R.string.add_audio_error));
            return;
        }
        if (inspectPresenterHasNull()) {
            return;
        }
        TotalLayer audioLayer = mPresenter.addAudioLayer(audioPath, getResources().getString(R.string.jianying_VideoOperateActivity_audio_come_form) + "  " + mediaEntityBeanList.get(0).name);
        if (audioLayer == null || audioLayer.getLsoAudioLayer() == null) {
            onToast(activity.getResources().getString(R.string.add_fail), false);
        }
    }

    //------------------------------------------跳转到VideoEditSelectorRes--设置各种参数--------------------------------------------------------------------------------------------------
    private void jumpToSelectorAc(int maxCount, int resultCode) {
        Intent intent = new Intent(VideoOperateActivity.this, VideoEditSelectorResActivity.class);//跳转到素材选择页面
        //设置最大选择资源数与回调结果码, 不大于零时使用默认值
        if (maxCount <= 0) {
            intent.putExtra("max_count", 20);
        } else {
            intent.putExtra("max_count", maxCount);
        }

        if (resultCode <= 0) {
            intent.putExtra("result_code", 1998);
        } else {
            intent.putExtra("result_code", resultCode);
        }

        // The selector's added-path list is rebuilt from every main-track clip plus every
        // watermark and pip layer, so the selector knows which media are already in use.
        if (localMediaLoader.getAddedPathList() != null && !inspectPresenterHasNull()) {
            localMediaLoader.getAddedPathList().clear();
            for (int i = 0; i < mPresenter.getConnectLayersSize(); i++) {
                localMediaLoader.getAddedPathList().add(mPresenter.getConnectLayerByIndex(i).getPath());
            }
            for (int i = 0; i < mPresenter.getAddedLayers().size(); i++) {   //已经被选择过的视频 需要被全部路径保存起来
                if (mPresenter.getAddedLayersByIndex(i).getLsoLayer() == null) continue;
                if (mPresenter.getAddedLayersByIndex(i).getLsoLayer().getTag().equalsIgnoreCase("water_mark") || mPresenter.getAddedLayersByIndex(i).getLsoLayer().getTag().equalsIgnoreCase("pip")) {
                    localMediaLoader.getAddedPathList().add(mPresenter.getAddedLayersByIndex(i).getPath());
                }
            }
        }
        startActivityForResult(intent, 1666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result comes with request code 1666; the result code tells what was chosen: 1998
        // clips, 1999 pip, 2000 watermark, 2002 background, 2004 audio, 2006 cover, 0 cancel.
        if (requestCode == 1666 && resultCode == 1998) {//添加视轨
            List<MediaEntityBean> mediaEntityBeanList = localMediaLoader.getSelects();
            if (mediaEntityBeanList != null && mediaEntityBeanList.size() > 0) {
                if (isAddVideo) {
                    // Only the first item's type decides whether the whole selection is inserted
                    // as pictures or appended as video.
                    if (mediaEntityBeanList.get(0).type.equalsIgnoreCase("image")) {
                        insertPicture(mediaEntityBeanList);
                    } else {
                        addVideo(mediaEntityBeanList);
                    }
                } else {
                    // Replacement uses only the first selected item.
                    replaceVideo(mediaEntityBeanList.get(0));
                }
            }

        } else if (requestCode == 1666 && resultCode == 1999) {//添加画中画
            List<MediaEntityBean> mediaEntityBeanList = localMediaLoader.getSelects();
            if (mediaEntityBeanList.size() == 0) return;
            String path = mediaEntityBeanList.get(0).path;

            if (!FileUtil.dirIfNotExist(path)) {
                onToast(" 选择的素材文件不存在 ", true);
            }

            try {
                // Pip media is added asynchronously at the current play time; the presenter
                // reports it back through onAddPIPAndSetStartX.
                if (inspectPresenterHasNull()) {
                    return;
                }
                //路径当前时间
                mPresenter.addVideoLayerAsync(path, editPlayer.getCurrentTimeUs());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1666 && resultCode == 2000) {//添加水印
            List<MediaEntityBean> mediaEntityBeanList = localMediaLoader.getSelects();
            if (mediaEntityBeanList.size() == 0) return;
            String path = mediaEntityBeanList.get(0).path;

            if (!FileUtil.dirIfNotExist(path)) {
                onToast(" 选择的素材文件不存在 ", true);
            }
            inspectPresenterHasNull();
            // Watermarks are bitmap layers tagged "water_mark"; a null layer gives a failure
            // toast, and success selects the new layer.
            LSOLayer layer = mPresenter.addBitmapLayer(path, "water_mark", getResources().getString(R.string.jianying_popup_AdjustAttributePopupWindow_XML_waterMark)).getLsoConcatVideoLayer();
            if (layer == null) {
                onToast(" 添加失败 , 不能再结尾处直接添加哦 ", true);
                return;
            }
            selectLayer(layer);

        } else if (requestCode == 1666 && resultCode == 2002) {//选择画布相关
            List<MediaEntityBean> mediaEntityBeanList = localMediaLoader.getSelects();
            if (mediaEntityBeanList.size() == 0) return;
            if (inspectPresenterHasNull()) {
                return;
            }
            // The chosen image becomes the current clip's background.
            mPresenter.getCurrentConnectLayer().setBackgroundPath(mediaEntityBeanList.get(0).path);

        } else if (requestCode == 1666 && resultCode == 2004) { //选择视轨 音频
            //用来获取选中的音频的文件名字
            List<MediaEntityBean> mediaEntityBeanList = new ArrayList<>();
            // The selection is copied into a new list before cancelSelected is called, so what
            // follows works on the copy rather than on the loader's own list.
            mediaEntityBeanList.addAll(localMediaLoader.getSelects());
            localMediaLoader.cancelSelected();

            if (mediaEntityBeanList.size() == 0) return;
            addAudioByVideo(mediaEntityBeanList);
        } else if (requestCode == 1666 && resultCode == 2006) {//选择封面
            List<MediaEntityBean> mediaEntityBeanList = new ArrayList<>();
            mediaEntityBeanList.addAll(localMediaLoader.getSelects());
            localMediaLoader.cancelSelected();
            if (mediaEntityBeanList.size() == 0) return;
            if (coverPopupWindow != null) {
                // The chosen image is shown in the cover popup if one exists.
                coverPopupWindow.setCoverImageToView(mediaEntityBeanList.get(0).path);
            }
        } else if (requestCode == 1666 && resultCode == 0) {//取消选择
            if (coverPopupWindow != null) {
                // Cancelling returns the cover popup to its first tab.
                coverPopupWindow.getTabLayout().getTabAt(0).select();
            }
        }
    }


    //生命周期**********************************************************************************************
    @Override
    protected void onResume() {
        super.onResume();
        if (editPlayer != null) {
            // After the player resumes, playback is paused, so the screen always returns paused;
            // errors become a toast.
            editPlayer.onResumeAsync(new OnResumeListener() {
                @Override
                public void onResume() {
                    try {
                        if (editPlayer.isPlaying()) {
                            editPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onToast(getResources().getString(R.string.jianying_VideoOperateActivity_tips_errorMessage), true);
                        pause();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editPlayer != null) {
            editPlayer.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (editPlayer != null) {
            editPlayer.onDestroy();
        }
        // Clearing the static draft keeps the next ordinary launch from loading it again.
        if (recordPlayerOperation != null) {
            recordPlayerOperation = null;
        }
        if (mPresenter != null) {
            // The view is detached before the composition manager is cleaned.
            mPresenter.detachView();
            mPresenter.getCompositionManager().clean();
        }

        // Pending panel animations are cancelled so their update listeners stop touching views
        // after destroy.
        if (subtitleEditAnimatorInPop != null) {
            subtitleEditAnimatorInPop.cancel();
            subtitleEditAnimatorInPop = null;
        }
        if (subtitleEditAnimatorOutPop != null) {
            subtitleEditAnimatorOutPop.cancel();
            subtitleEditAnimatorOutPop = null;
        }
    }

    /**
     * 物理返回键抬起时弹出退出编辑框
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On back-key release the quit popup is shown and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            initQuitEditPopupWindow();
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAddedLayerToTimeView(TotalLayer TotalLayer, String type) {
        // Time lines start half a screen in: on a 1080 px screen with minimum scroll 0, a layer
        // starting at 2 s sits at 540 + 2 × PERBITMAP_SIZE.
        float width = MeasureUtil.getScreenWidth(this) / 2;
        float tag = customHorizontalScrollView.getMinScrollDistance();
        int currentTime = (int) (TotalLayer.getStartTime() * 1.0f / 1000 / 1000 * Constant.PERBITMAP_SIZE);
        float startX = width + tag + currentTime;

        timeLinesManager.addTimeLine(TotalLayer, startX, type);
    }

    @Override
    public void onDeleteAddedLayerInTimeView(TotalLayer totalLayer) {
        layerTouchView.clearAllLayers();
        timeLinesManager.deleteTimeLine(totalLayer);
    }

    @Override
    public void onAddPIPAndSetStartX(TotalLayer totalLayer) {
        if (timeLinesManager == null || customHorizontalScrollView == null || totalLayer == null) {
            return;
        }
        // Same placement as onAddedLayerToTimeView, with the type fixed as "pip"; missing managers
        // or a null layer skip it.
        float startX = totalLayer.getStartTime() * 1.0f / 1000 / 1000 * Constant.PERBITMAP_SIZE;
        startX += (customHorizontalScrollView.getMinScrollDistance() + MeasureUtil.getScreenWidth(getApplicationContext()) / 2);
        timeLinesManager.addTimeLine(totalLayer, startX, "pip");
    }

    /**
     * 替换前后刷新时间轴
     *
     * @param index
     */
    @Override
    public void onReplaceVideoThumbnails(final int index) {
        if (inspectPresenterHasNull()) {
            return;
        }
        // After a replace, the total time is refreshed, the strip is resized to the new clip's
        // width, and the new clip's thumbnails are loaded asynchronously into it.
        refreshTime();
        ConnectLayer connectLayer = mPresenter.getConnectLayerByIndex(index);
        thumbnailsManager.replaceThumbnailStrip(index, connectLayer.getThumbnailsWidth(), thumbnailsManager.getTotalHeight());
        connectLayer.getLsoConcatVideoLayer().getThumbnailAsync(new OnBridaTixSDKThumbnailBitmapListener() {
            @Override
            public void onThumbnailBitmap(final Bitmap bitmap) {
                thumbnailsManager.addBitmapToThumbnailStrip(bitmap, index);
            }

            @Override
            public void onCompleted(boolean bIsCancelled) {
                customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
            }
        });
    }

    /**
     * 插入时间轴
     *
     * @param index
     */
    @Override
    public void onInsertVideoThumbnails(int index) {
        if (inspectPresenterHasNull()) {
            return;
        }
        refreshTime();
        // A clip inserted at index sits between index-1 and index, so the transition at index-1 is
        // removed in both the presenter and the track.
        mPresenter.removeTransition(index - 1);
        thumbnailsManager.removeTransitionStatus(index - 1);
    }

    /**
     * 时间轨道反转
     *
     * @param index
     */
    @Override
    public void onReverseVideoThumbnails(int index) {
        // Flips the strip's thumbnails to match a reversed clip.
        thumbnailsManager.reverseThumbnails(index);
    }

    //删除时间轨道
    @Override
    public void onDeleteVideoThumbnails(int index) {
        if (inspectPresenterHasNull()) {
            return;
        }
        refreshTime();
        // The strip is removed, time marks redrawn and the overlay cleared.
        thumbnailsManager.deleteThumbnailStrip(index);
        customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
        layerTouchView.clearAllLayers();
    }

    //插入时间轨道
    @Override
    public void onAsyncLoadVideoThumbnailBitmaps(int[] newVideoIndex) {
        if (inspectPresenterHasNull()) {
            return;
        }
        refreshTime();
        //添加缩略图
        for (int i = 0; i < newVideoIndex.length; i++) {
            // Empty strips with the right width are added for every new clip first, so every later
            // strip index exists before any bitmap arrives.
            int index = newVideoIndex[i];
            ConnectLayer connectLayer = mPresenter.getConnectLayerByIndex(index);
            thumbnailsManager.addThumbnailStrips(connectLayer.getThumbnailsWidth(), index);
        }
        //异步执行添加缩略图
        for (int i = 0; i < newVideoIndex.length; i++) {
            final int index = newVideoIndex[i];
            // Bitmaps arrive asynchronously per clip and are appended to that clip's strip.
            mPresenter.getConnectLayerByIndex(index).getLsoConcatVideoLayer().getThumbnailAsync(new OnBridaTixSDKThumbnailBitmapListener() {
                @Override
                public void onThumbnailBitmap(final Bitmap bitmap) {
                    thumbnailsManager.addBitmapToThumbnailStrip(bitmap, index);
                }

                @Override
                public void onCompleted(boolean bIsCancelled) {
                    // When the manager reports all thumbnails loaded, time marks are redrawn, the
                    // cover icon takes the first strip's first bitmap, and the draft cache is
                    // applied.
                    if (thumbnailsManager.loadOverThumbnailsBitmap(index)) {
                        customHorizontalScrollView.drawTimeText(mPresenter.getAllVideoStartTime());
                        customHorizontalScrollView.setAddCoverViewIcon(thumbnailsManager.getThumbnailStrips().get(0).getThumbnail().get(0));
                        //视频加载完成再加载视频缓存
                        loadingVideoCache();
                    }
                }
            });
        }
    }

    @Override
    public void onThumbnailsViewClip(int clipClass, long clipStart, long clipEnd, boolean addToAll) {
        if (thumbnailsManager == null) {
            return;
        }

        // Trim offsets in microseconds become pixels, clipStart first then clipEnd; 500,000 us
        // gives 0.5 × PERBITMAP_SIZE. addToAll is passed to both stop calls.
        float stepWidth = (clipStart * 1.0f / 1000.0f / 1000.0f * Constant.PERBITMAP_SIZE);
        thumbnailsManager.clipLeft(stepWidth, clipClass);
        thumbnailsManager.stopClipLeft(addToAll);

        stepWidth = (clipEnd * 1.0f / 1000.0f / 1000.0f * Constant.PERBITMAP_SIZE);
        thumbnailsManager.clipRight(stepWidth, clipClass);
        thumbnailsManager.stopClipRight(addToAll);
        thumbnailsView.invalidate();
    }

    //转场重设
    @Override
    public void onThumbnailsViewSetTransition(int transitionClass, int clipClass, long duration) {

        // transitionClass 0 removes the marker; any other value shows it with the given duration.
        if (transitionClass != 0) {
            thumbnailsManager.setTransitionStatus(clipClass, duration);
        } else {
            thumbnailsManager.removeTransitionStatus(clipClass);
        }
    }

    @Override
    public void onThumbnailsViewReverse(int position) {
        if (thumbnailsManager == null) {
            return;
        }
        thumbnailsManager.reverseThumbnails(position);
    }

    @Override
    public void onStartPreview() {
        editPlayer.startPreview(true);
    }

    @Override
    public void onCancelCheckStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rlClip.setVisibility(View.GONE);
                saveFrame.setVisibility(View.GONE);
                deleteFrame.setVisibility(View.GONE);
                thumbnailsManager.cancelCheck();
            }
        });
    }

    @Override
    public void onCheckedAutoScroll(final int index, final int formerIndex, final boolean animation) {


        // Moving forward puts the new strip's start 20 px left of screen center.
        if (formerIndex < index && animation) {
            float scrollDistance = thumbnailsManager.getScrollDistanceByIndex(index);
            if (scrollDistance != -1) {
                customHorizontalScrollView.setScrollX((int) scrollDistance - (MeasureUtil.getScreenWidth(this) / 2 - 20));
            }
        }
        // Moving backward puts the strip's end at screen center minus 20 px; the two directions
        // use different signs on the 20 px.
        if (formerIndex > index && animation) {
            float scrollDistance = thumbnailsManager.getScrollDistanceByIndex(index) + thumbnailsManager.getThumbnailStripByIndex(index).getThumbnailDstRectF().width();
            if (scrollDistance != -1) {
                customHorizontalScrollView.setScrollX((int) scrollDistance - MeasureUtil.getScreenWidth(this) / 2 - 20);
            }
        }
    }

    @Override
    public void onAddKeyFrame(int keyFrameCount, long keyTimeUs) {
        // The key frame's time in the clip becomes a pixel offset on the track.
        float stepWidth = (keyTimeUs * 1.0f / 1000.0f / 1000.0f * Constant.PERBITMAP_SIZE);
        thumbnailsManager.addKeyFrame(keyFrameCount, (int) stepWidth);
    }

    @Override
    public void onDeleteKeyFrame(int keyFrameCount) {
        thumbnailsManager.deleteKeyFrame(keyFrameCount);
    }

    @Override
    public void onDeleteAllKeyFrame() {
        thumbnailsManager.deleteAllKeyFrame();
    }

    @Override
    public void onPassKeyFrame(final boolean inKeyFrame, final int keyFrameCount, final int clipCount) {
        // Posted to the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The track marks the key frame the playhead is on; -1 clears the mark when
                // leaving a key frame with the clip panel open.
                thumbnailsManager.setInKeyFrameStatus(clipCount, keyFrameCount);
                if (inKeyFrame) {
                    if (rlClip.getVisibility() == View.VISIBLE) {
                        deleteFrame.setVisibility(View.VISIBLE);
                        // On a key frame, with the clip panel open, delete replaces save; deleting
                        // also reapplies key-frame values at the playhead.
                        deleteFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (inspectPresenterHasNull()) {
                                    return;
                                }
                                mPresenter.removeKeyFrame(keyFrameCount);
                                mPresenter.setValueAtTimeUs(editPlayer.getCurrentTimeUs());
                            }
                        });
                        saveFrame.setVisibility(View.GONE);
                    }
                } else {
                    if (rlClip.getVisibility() == View.VISIBLE) {
                        deleteFrame.setVisibility(View.GONE);
                        saveFrame.setVisibility(View.VISIBLE);
                        thumbnailsManager.setInKeyFrameStatus(clipCount, -1);
                    }
                }
            }
        });


    }

    @Override
    public void onExportSuccessSaveCache(VideoCacheConfiguration cacheConfiguration) {
        // Later cache saves write to the configuration produced by the export.
        VideoOperateActivity.cacheConfiguration = cacheConfiguration;
    }

    /***************************************************************************字体处理**************************************************************************/

    /**
     * 显示字幕编辑弹窗
     */
    private void showSubtitleEditPopup(TextInfo textInfo) {
        // Needs both an input field and a TextInfo; the TextInfo is loaded into CustomText and its
        // content placed in the field with the cursor at the end.
        if (inputText != null && textInfo != null) {
            customText.loadTextInfo(textInfo);
            inputText.setText(textInfo.getContent());
            inputText.requestFocus();
            inputText.setSelection(inputText.getText().length());
            // The panel becomes visible as the slide-up begins, and the slide starts only if the
            // panel is not already in place.
            subtitleEditAnimatorOutPop.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    textStyleEditContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if (textStyleEditContainer.getTranslationY() != 0) {
                subtitleEditAnimatorOutPop.start();
            }
            // Editing pauses playback and hides the track.
            pause();
            customHorizontalScrollView.setVisibility(View.GONE);
            inputText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (customText == null || textLayer == null) {
                        return;
                    }
                    // Unchanged text (compared ignoring case) is skipped; otherwise the content is
                    // updated and the layer re-rendered.
                    if (customText.getContent().equalsIgnoreCase(s.toString())) {
                        return;
                    }
                    customText.setContent(s.toString());
                    updateTextLayer(customText, textLayer);
                }
            });
        }
    }

    /**
     * 隐藏字幕编辑弹窗
     */
    private void hideSubtitleEditPopup() {
        // The slide-down runs only if the panel is fully shown, and the panel is set GONE when it
        // ends.
        if (textStyleEditContainer != null && customHorizontalScrollView != null) {
            subtitleEditAnimatorInPop.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    textStyleEditContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            if (textStyleEditContainer.getTranslationY() == 0) {
                subtitleEditAnimatorInPop.start();
            }
            customHorizontalScrollView.setVisibility(View.VISIBLE);
        }
        // The keyboard is hidden even when the panel views are missing.
        softInputUtil.hideSoftInput(inputText);
        showSoftInput = false;
    }

    /**
     * 初始化字体编辑页面控件
     */
    private void initSubtitleEditPopupView() {
        // Created only once; keyboard changes update showSoftInput.
        if (softInputUtil == null) {
            softInputUtil = new SoftInputUtil();
            softInputUtil.attachSoftInput(textStyleEditContainer, new SoftInputUtil.ISoftInputChanged() {
                @Override
                public void onChanged(boolean isVisible, int x, int y) {
                    showSoftInput = isVisible;
                }
            });
        }
        // Panel height is half the screen, and translationY by that height hides it below.
        containerHeight = (int) (MeasureUtil.getScreenHeight(this) * 0.5f);
        ViewGroup.LayoutParams params = textStyleEditContainer.getLayoutParams();
        params.height = containerHeight;
        textStyleEditContainer.setLayoutParams(params);
        textStyleEditContainer.setTranslationY(containerHeight);
        initShowSubtitleEditAnimator();
        // A single "style" tab is added with a custom view.
        View view = getLayoutInflater().inflate(R.layout.text_tab_item_layout, tabLayout, false);
        TextView textView = view.findViewById(R.id.text_tab_item_text);
        textView.setText("样式");
        tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        // Confirm closes the panel, writes the text into the layer's description and redraws the
        // time line, stores the TextInfo on the layer, and ends editing.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSubtitleEditPopup();
                if (textLayer != null && customText != null) {
                    if (inspectPresenterHasNull()) {
                        return;
                    }
                    mPresenter.findAddedLSOLayer(textLayer).setDescription(customText.getContent());
                    timeLineView.invalidate();
                    textLayer.setUserObject(customText.getTextInfo());
                    textLayer = null;
                }
            }
        });
        // An entire-style swatch sets the text colour together with a black 3 px border.
        SubtitleEditColorAdapter subtitleEditColorAdapter = new SubtitleEditColorAdapter(LocalMediaLoader.colors, activity);
        fontEntiretyList.setAdapter(subtitleEditColorAdapter);
        fontEntiretyList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        subtitleEditColorAdapter.setOnItemOnclick(new SubtitleEditColorAdapter.OnItemOnclick() {
            @Override
            public void OnClickColor(int color) {
                if (customText == null || textLayer == null) {
                    return;
                }
                customText.setTextColor(color);
                customText.setBorderColor(Color.BLACK);
                customText.setBorderStrokeWidth(3);
                updateTextLayer(customText, textLayer);
            }
        });
        TextColorAdapter textColorAdapter = new TextColorAdapter(LocalMediaLoader.colors, activity);
        fontColorsList.setAdapter(textColorAdapter);
        fontColorsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The colour list starts without a "none" entry for text colour; the other tabs turn it
        // on.
        textColorAdapter.setHasNone(false);
        textColorAdapter.setOnClickColorListener(new TextColorAdapter.OnClickColorListener() {
            @Override
            public void OnClickColor(int color, final int position) {
                switch (textStyleType) {
                    case 4000://文字颜色
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        customText.setTextColor(color);
                        updateTextLayer(customText, textLayer);
                        break;
                    case 4001://描边
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        // Position 0 is the "none" entry in the border, background and shadow tabs
                        // and sets colour 0.
                        if (position == 0) {
                            customText.setBorderColor(0);
                        } else {
                            customText.setBorderColor(color);
                        }
                        updateTextLayer(customText, textLayer);
                        break;
                    case 4002://背景
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        if (position == 0) {
                            customText.setBackgroundColor(0);
                        } else {
                            customText.setBackgroundColor(color);
                        }
                        updateTextLayer(customText, textLayer);
                        break;
                    case 4003://阴影
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        if (position == 0) {
                            customText.setShadowColor(0);
                        } else {
                            customText.setShadowColor(color);
                        }
                        updateTextLayer(customText, textLayer);
                        break;
                }
            }
        });
        // The slider acts only on release and only in the text-colour (alpha) and border (width)
        // tabs.
        attributeAdjustSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                switch (textStyleType) {
                    case 4000:
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        // Alpha is the slider fraction times 255: 0.5 gives 127.
                        customText.setTextAlpha((int) (255 * seekBar.getProgressFloat()));
                        updateTextLayer(customText, textLayer);
                        break;
                    case 4001:
                        if (customText == null || textLayer == null) {
                            return;
                        }
                        // Border width is the fraction times 15: 0.4 gives 6.
                        customText.setBorderStrokeWidth(15 * seekBar.getProgressFloat());
                        updateTextLayer(customText, textLayer);
                        break;
                }
            }
        });
        // The slider starts at the current text alpha as a fraction: 204 gives 0.8.
        attributeAdjustSeekBar.setProgress(customText.getTextAlpha() * 1.0f / 255.0f);
        textColorTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCheckTitle();
                // Each tab header highlights itself in yellow after clearCheckTitle resets the
                // others to white.
                textStyleType = 4000;
                textColorTitle.setTextColor(Color.YELLOW);
                textColorAdapter.setHasNone(false);
                fontAttributeAdjustContainer.setVisibility(View.VISIBLE);
                fontAttributeTitle.setText(getResources().getString(R.string.jianying_popup_AdjustAttributePopupWindow_XML_transparency));
                attributeAdjustSeekBar.setProgress(customText.getTextAlpha() * 1.0f / 255.0f);
            }
        });
        textBorderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCheckTitle();
                textStyleType = 4001;
                textBorderTitle.setTextColor(Color.YELLOW);
                textColorAdapter.setHasNone(true);
                fontAttributeAdjustContainer.setVisibility(View.VISIBLE);
                fontAttributeTitle.setText(getResources().getString(R.string.jianying_popup_TextStylePopupWindow_stroke_width));
                // Width 6 maps back to 0.4 on the slider.
                attributeAdjustSeekBar.setProgress(customText.getBorderStrokeWidth() * 1.0f / 15.0f);
            }
        });
        textBackgroundTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCheckTitle();
                textStyleType = 4002;
                textBackgroundTitle.setTextColor(Color.YELLOW);
                textColorAdapter.setHasNone(true);
                // Background and shadow have no slider, so the adjust row is hidden.
                fontAttributeAdjustContainer.setVisibility(View.GONE);
            }
        });
        textShadowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCheckTitle();
                textStyleType = 4003;
                textShadowTitle.setTextColor(Color.YELLOW);
                textColorAdapter.setHasNone(true);
                fontAttributeAdjustContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 显示字幕编辑弹窗动画
     */
    private void initShowSubtitleEditAnimator() {
        // Both animators run 0 to 1 over 200 ms; the update listeners turn that value into the
        // panel's translationY.
        subtitleEditAnimatorOutPop = ValueAnimator.ofFloat(0, 1).setDuration(200);
        subtitleEditAnimatorOutPop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (textStyleEditContainer != null) {
                    // Showing: translationY goes from containerHeight to 0; at value 0.25 with
                    // height 1000 it is 750.
                    textStyleEditContainer.setTranslationY(containerHeight - containerHeight * (float) animation.getAnimatedValue());
                }
            }
        });
        subtitleEditAnimatorInPop = ValueAnimator.ofFloat(0, 1).setDuration(200);
        subtitleEditAnimatorInPop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (textStyleEditContainer != null) {
                    // Hiding: translationY goes from 0 to containerHeight.
                    textStyleEditContainer.setTranslationY(containerHeight * (float) animation.getAnimatedValue());
                }
            }
        });
    }

    /**
     * 更新字幕图层
     *
     * @param customText
     * @param textLayer
     */
    private void updateTextLayer(final CustomText customText, final LSOLayer textLayer) {
        // Renders asynchronously and swaps the new bitmap into the layer; nothing happens when
        // either argument is null.
        if (customText == null || textLayer == null) {
            return;
        }
        customText.getTextBitmapAsync(new CustomText.OnCreateBitmapListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The layer's previous bitmap is swapped out for the new one with recycling
                // requested.
                textLayer.switchBitmapWithRecycle(bitmap, true);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Resets all four tab headers to white before one is highlighted.
     */
    private void clearCheckTitle() {
        textColorTitle.setTextColor(Color.WHITE);
        textBorderTitle.setTextColor(Color.WHITE);
        textBackgroundTitle.setTextColor(Color.WHITE);
        textShadowTitle.setTextColor(Color.WHITE);
    }

}
