/*
 * Lets the user pick local videos and pictures from grid lists, gathers the picks in a horizontal
 * strip, then either opens VideoOperateActivity or returns a result to the caller. getIntentData
 * reads the extras, and the resultCode taken from them decides in initView which grids and tabs
 * exist. initResource then fills the grids asynchronously through localMediaLoader. Check, uncheck
 * and delete callbacks from the grids, the strip and the preview popup all go through checkPic,
 * checkVideo and removeSelectedRes. These keep selectedList and each grid item's selected and
 * selectedPosition in step, and initNextBtn refreshes the next button after each change. In mode
 * 2006 a picture tap opens UCrop instead, and onActivityResult puts the cropped file into the
 * loader's selection.
 */
package com.bridatix.editvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.view.CircleCheckView;
import com.bridatix.editvideo.adapter.MediaAdapter;
import com.bridatix.editvideo.adapter.SelectorResAdapter;
import com.bridatix.editvideo.popup.ResPreviewPopupWindow;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Activity's behaviour is driven by resultCode: it picks the layout of grids, which grid items
 * get a number badge, and the code handed back through setResult.
 */
public class VideoEditSelectorResActivity extends BaseActivity {
    /**
     * 是否为第一次打开选择模式
     */
    private boolean first;

    /**
     * 选择完成后返回的结果码
     */
    private int resultCode;

    /**
     * 关闭按钮
     */
    @BindView(R2.id.close)
    ImageView close;
    /**
     * 用于计算预览弹窗高度的容器
     */
    @BindView(R2.id.container_alllayout)
    LinearLayout containerAllView;
    /**
     * 图片资源
     */
    @BindView(R2.id.pic_resource)
    RecyclerView picResource;
    /**
     * 视频资源
     */
    @BindView(R2.id.video_resource)
    RecyclerView videoResource;
    /**
     * 图片、视频资源Tab
     */
    @BindView(R2.id.tab_layout)
    TabLayout tabLayout;
    /**
     * 备选资源
     */
    @BindView(R2.id.selector)
    RecyclerView selector;
    @BindView(R2.id.next_rl)
    LinearLayout nextRl;
    /**
     * Set once in initView to a fixed resource string.
     */
    @BindView(R2.id.tips_tv)
    TextView tipsTv;
    /**
     * Grey and unclickable while nothing is picked, red with the pick count otherwise; a tap calls
     * jumpToVideoOperationAc.
     */
    @BindView(R2.id.next_tv)
    TextView nextTv;

    /**
     * Shows selectedList in the strip; its delete callback routes to removeSelectedRes, so a strip
     * removal also clears the grid item.
     */
    SelectorResAdapter selectedResAdapter;
    /**
     * Picks in the order they were made; an entry's index plus one is the number shown on its grid
     * item. removeSelectedRes allows for more than one entry with the same path. onDestroy clears
     * it and sets it to null.
     */
    private List<MediaEntityBean> selectedList = new ArrayList<>();
    /**
     * Either adapter stays null when the mode shows only one grid, which is why removeSelectedRes
     * and resumeSelectedCount test for null.
     */
    MediaAdapter videoAdapter, picAdapter;

    /**
     * 存放图片的list
     */
    private List<MediaEntityBean> picList;
    /**
     * 存放视频的list
     */
    private List<MediaEntityBean> videoList;

    /**
     * Upper limit on picks, from the "max_count" extra with a default of 20; checkPic and
     * checkVideo refuse to add once the list size reaches it.
     */
    private int maxCount;
    /**
     * Created lazily on the first preview and reused for every later one.
     */
    ResPreviewPopupWindow resPreviewPopupWindow;
    /**
     * When false, no item-click listener is set on the grids, so tapping an item never opens the
     * preview or the cropper; only the check circle works.
     */
    private boolean previewEnable = true;
    /**
     * Crop bounds are read only in mode 2006; either one left at -1 makes toCrop show a toast
     * instead of cropping.
     */
    private int cropMaxWidth;
    private int cropMaxHeight;
    /**
     * Target file for UCrop, set in toCrop and checked in onActivityResult after request 2007
     * returns.
     */
    File outPutFile;
    /**
     * Set after the first successful run of jumpToVideoOperationAc so repeated taps before finish
     * takes effect do nothing.
     */
    private boolean hasClick = false;

    public VideoEditSelectorResActivity() {
        super(R.layout.activity_video_edit_selector);
    }

    /**
     * Puts only "first" in the intent, so the other extras fall back to their defaults: up to 20
     * picks, result code 1998 (both tabs) and preview on.
     */
    public static void launchActivity(Context context, boolean first) {
        Intent intent = new Intent(context, VideoEditSelectorResActivity.class);
        // A start from a context that is not an Activity has no task to join, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("first", first);
        context.startActivity(intent);
    }

    @Override
    public void getIntentData() {
        first = getIntent().getBooleanExtra("first", false);
        maxCount = getIntent().getIntExtra("max_count", 20);
        resultCode = getIntent().getIntExtra("result_code", 1998);
        previewEnable = getIntent().getBooleanExtra("preview_enable", true);
        // For any other mode the crop bounds stay 0 and are never used.
        if(resultCode == 2006){
            cropMaxWidth = getIntent().getIntExtra("crop_max_width", -1);
            cropMaxHeight = getIntent().getIntExtra("crop_max_height", -1);
        }
    }

    @Override
    public void initView() {
        // The strip adapter wraps the same selectedList instance, so each later change to the list
        // only needs a notify call.
        selectedResAdapter = new SelectorResAdapter(selectedList, getApplicationContext());
        selectedResAdapter.setOnSelectedResDeleteListener(new SelectorResAdapter.OnSelectedResDeleteListener() {
            @Override
            public void onResDelete(int position) {
                removeSelectedRes(position);
            }
        });
        // 选中的资源布局横向排列
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selector.setLayoutManager(layoutManager);
        selector.setAdapter(selectedResAdapter);

        tipsTv.setText(getResources().getString(com.bridatix.common.R.string.jianying_AEVideoActivity_res_select_3));

        // The list is empty on a fresh start, so the button starts grey and unclickable.
        if (selectedList.size() == 0) {
            nextTv.setClickable(false);
            nextTv.setBackgroundColor(0xff888888);
            nextTv.setText(getResources().getString(R.string.next));
        }

        // Mode choice: 1998 shows both tabs, 2000, 2002 and 2006 show pictures only, 2003 and 1999
        // show videos only. Other values create no grid adapter.
        if (resultCode == 1998) {
            initVideoAndPicType();
        }

        if (resultCode == 2000 ||
                resultCode == 2002 ||
                resultCode == 2006) {
            initPicType();
        }

        if (resultCode == 2003 ||
                resultCode == 1999) {
            initVideoType();
        }

        // Runs after the adapters exist, so the load callbacks find non-null adapters to feed.
        initResource();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop mode always cancels and skips the selection cleanup below.
                if(resultCode == 2006){
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // When opened as a sub-step (first is false), the caller gets 2005 back, meaning
                // it was closed without confirming.
                if (!first) {
                    setResult(2005);
                }
                // These beans are the same objects as in the loader's video and picture lists, so
                // their selected flag must be cleared here or it would carry over to the next
                // screen.
                for (int i = 0; i < selectedList.size(); i++) {
                    selectedList.get(i).selected = false;
                }
                finish();
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToVideoOperationAc();
            }
        });
    }

    /**
     * Hands selectedList to localMediaLoader.setSelects; VideoOperateActivity or the calling
     * screen reads the picks from the loader, not from an extra.
     */
    private void jumpToVideoOperationAc() {
        if (selectedList.size() == 0) {
            toastUtil.toastLongShow(getResources().getString(com.bridatix.common.R.string.jianying_SelectorResActivity_no_path));
            return;
        }
        // The empty check comes first, so the toast still shows on repeated taps with nothing
        // picked.
        if (hasClick) {
            return;
        }
        localMediaLoader.setSelects(selectedList);
        if (first) {
            startActivity(new Intent(this, VideoOperateActivity.class));
            finish();
        } else {
            setResult(resultCode);
            finish();
        }
        hasClick = true;
    }

    /**
     * 设置"下一步"按钮的可操作状态
     */
    private void initNextBtn() {
        // Example: with 3 picks the text becomes the "next" string followed by " (3)" on red. The
        // popup's next button is mirrored only while the popup is showing.
        if (selectedList.size() != 0) {
            nextTv.setClickable(true);
            nextTv.setBackgroundColor(getResources().getColor(com.bridatix.common.R.color.color_red));
            nextTv.setText(getResources().getString(R.string.next) + " (" + selectedList.size() + ")");
            if (resPreviewPopupWindow != null && resPreviewPopupWindow.isShowing()) {
                resPreviewPopupWindow.setNextBtnText(nextTv.getText().toString(), getResources().getColor(com.bridatix.common.R.color.color_red), true);
            }
        } else {
            nextTv.setClickable(false);
            nextTv.setBackgroundColor(0xff888888);
            nextTv.setText(getResources().getString(R.string.next));
            if (resPreviewPopupWindow != null && resPreviewPopupWindow.isShowing()) {
                resPreviewPopupWindow.setNextBtnText(nextTv.getText().toString(), 0xff888888, false);
            }
        }
    }

    /**
     * 移除选中的资源，若备选中已无相同路径的资源，则取消相册视图中的选中状态
     *
     * @param position 在备选集合中的位置
     */
    private void removeSelectedRes(int position) {
        // Rejects -1 from findSelectedRes, which the preview's uncheck path passes straight
        // through.
        if (position < 0 || selectedList.size() <= position) {
            return;
        }
        MediaEntityBean removedBean = selectedList.remove(position);
        // True when another entry still has the same path (ignoring case); the grid item then
        // stays checked and only the strip changes.
        boolean isConsistent = false;
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).path.equalsIgnoreCase(removedBean.path)) {
                isConsistent = true;
            }
        }
        selectedResAdapter.notifyDataSetChanged();
        // Index of the removed bean inside the loader's video or picture list, which matches the
        // grid's position.
        int changePosition = localMediaLoader.findResIndex(removedBean);//    在几个素材中的哪一个
        if (changePosition == -1) {
            Log.e("Error ----------", " 取消选中状态失败 ");
        } else if (!isConsistent) {
            // Removing a pick brings the count below the limit again, so the check circles that
            // checkPic or checkVideo turned off are turned back on.
            if(selectedList.size() < maxCount) {
                if (picAdapter != null) {
                    picAdapter.setCircleCheckEnable(true);
                }
                if (videoAdapter != null) {
                    videoAdapter.setCircleCheckEnable(true);
                }
            }
            // The type prefix picks the grid; both the raw list entry and the adapter's entry are
            // cleared before that single row is redrawn.
            if (removedBean.type.startsWith("video")) {
                videoList.get(changePosition).selected = false;
                videoAdapter.getDatas().get(changePosition).selectedPosition = -1;
                videoAdapter.getDatas().get(changePosition).selected = false;
                videoAdapter.notifyItemChanged(changePosition);
            } else {
                picList.get(changePosition).selected = false;
                picAdapter.getDatas().get(changePosition).selectedPosition = -1;
                picAdapter.getDatas().get(changePosition).selected = false;
                picAdapter.notifyItemChanged(changePosition);
            }
            // Renumbers the remaining picks. Example: picks A, B, C numbered 1, 2, 3; removing B
            // gives C the number 2.
            resumeSelectedCount();
        }

        // Runs even when the grid was left alone, so the button count always matches the strip.
        initNextBtn();
    }

    /**
     * Single-grid mode: one tab and no tab listener, since there is nothing to switch.
     */
    private void initVideoType() {
        videoResource.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Video));
        initVideoAdapter();
    }

    private void initPicType() {
        picResource.setVisibility(View.VISIBLE);
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Picture));
        initPicAdapter();
    }

    /**
     * The video grid starts visible to match tab 0, the first tab added.
     */
    private void initVideoAndPicType() {
        videoResource.setVisibility(View.VISIBLE);
        picResource.setVisibility(View.GONE);
        //    设置切换tab
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Video));
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Picture));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    videoResource.setVisibility(View.VISIBLE);
                    picResource.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    videoResource.setVisibility(View.GONE);
                    picResource.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        initVideoAdapter();
        initPicAdapter();
    }

    /**
     * 初始化所有图片资源适配器
     */
    private void initPicAdapter() {
        // Three-column grid; the activity is passed as context.
        picAdapter = new MediaAdapter(this);
        picResource.setItemAnimator(null);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picResource.setLayoutManager(layoutManager);
        picResource.setAdapter(picAdapter);
        //    对选中进行添加监听
        picAdapter.setOnCheckListener(new MediaAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position, MediaEntityBean mediaEntityBean) {
                // In crop mode a check opens the cropper and nothing is added to selectedList.
                if(resultCode == 2006){
                    toCrop(mediaEntityBean.path);
                }else {
                    checkPic(position);
                }
            }

            @Override
            public void onUnCheck(int position, MediaEntityBean mediaEntityBean) {
                // Looks the pick up by path, since a grid position and a strip index are different
                // numbers.
                int index = findSelectedRes(mediaEntityBean);
                if (index == -1) {
                    return;
                } else {
                    removeSelectedRes(index);
                }
            }
        });

        if (previewEnable) {
            picAdapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, MediaEntityBean mediaEntityBean) {
                    // 点击图片跳转到全屏预览
                    if(resultCode == 2006){
                        toCrop(mediaEntityBean.path);
                    }else {
                        initResPreviewPopupWindow(mediaEntityBean, position);
                    }
                }
            });
        }
    }

    /**
     * Crops into a new .png in the external cache dir, named by the current time in milliseconds.
     * The aspect ratio equals the bounds and freestyle cropping is off. Example: bounds 1080 and
     * 1920 give a 1080:1920 frame and an output of at most 1080 by 1920. Request code 2007 is
     * handled in onActivityResult.
     */
    private void toCrop(String path){

        if(!(cropMaxWidth == -1 || cropMaxHeight == -1)){
            Uri sourceUri = Uri.fromFile(new File(path));
            String outPutPath = getExternalCacheDir().getAbsolutePath();
            File file = new File(outPutPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            outPutFile = new File(file, System.currentTimeMillis()+".png");
            Uri outPutUri = Uri.fromFile(outPutFile);
            UCrop uCrop = UCrop.of(sourceUri, outPutUri);
            UCrop.Options options = new UCrop.Options();
            options.setAllowedGestures(UCropActivity.SCALE,0,UCropActivity.ALL);
            options.setHideBottomControls(true);
            options.setFreeStyleCropEnabled(false);
            options.withMaxResultSize(cropMaxWidth, cropMaxHeight);
            options.withAspectRatio(cropMaxWidth, cropMaxHeight);
            uCrop.withOptions(options);
            uCrop.start(activity, 2007);
        }else{
            toastUtil.toastLongShow(" 当前视频尺寸不正确 ");
        }
    }

    private void checkPic(int position) {
        // The limit is checked before the duplicate test. Example: with maxCount 20 and 20 picks,
        // the circles are turned off and a toast shows the limit.
        if (maxCount <= selectedList.size()) {
            picAdapter.setCircleCheckEnable(false);
            toastUtil.toastLongShow("最多选择" + maxCount + "个素材哦.");
            return;
        }
        // An item already in the list is not added twice.
        if (selectedList.contains(picList.get(position))) {
            return;
        }
        selectedList.add(picList.get(position));
        // Only these modes write the number badge; selectedPosition equals the new list size,
        // which is the 1-based number of the pick just appended.
        if (resultCode == 1998 ||
                resultCode == 2000 ||
                resultCode == 2002) {
            picAdapter.getDatas().get(position).selectedPosition = selectedList.size();
            picAdapter.getDatas().get(position).selected = true;
            picAdapter.notifyItemChanged(position);
        }
        selectedResAdapter.notifyDataSetChanged();
        // Scrolls the strip so the newest pick, at the end, is visible.
        selector.scrollToPosition(selectedList.size() - 1);

        initNextBtn();
    }

    /**
     * 初始化所有视频资源适配器
     */
    private void initVideoAdapter() {
        videoAdapter = new MediaAdapter(this);
        videoResource.setItemAnimator(null);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        videoResource.setLayoutManager(layoutManager);
        videoResource.setAdapter(videoAdapter);
        //    对选中进行添加监听
        videoAdapter.setOnCheckListener(new MediaAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position, MediaEntityBean mediaEntityBean) {
                checkVideo(position);
            }

            @Override
            public void onUnCheck(int position, MediaEntityBean mediaEntityBean) {
                int index = findSelectedRes(mediaEntityBean);
                if (index == -1) {
                    return;
                } else {
                    removeSelectedRes(index);
                }
            }
        });
        if (previewEnable) {
            videoAdapter.setOnItemClickListener(new MediaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, MediaEntityBean mediaEntityBean) {
                    // 点击视频跳转到全屏预览
                    initResPreviewPopupWindow(mediaEntityBean, position);
                }
            });
        }
    }

    /**
     * Same flow as checkPic, for the video grid and videoList.
     */
    private void checkVideo(int position) {
        if (maxCount <= selectedList.size()) {
            videoAdapter.setCircleCheckEnable(false);
            toastUtil.toastLongShow("最多选择" + maxCount + "个素材哦.");
            return;
        }
        if (selectedList.contains(videoList.get(position))) {
            return;
        }
        selectedList.add(videoList.get(position));
        // Only the listed result codes write the number badge on the video grid.
        if (resultCode == 1998 ||
                resultCode == 1999 ||
                resultCode == 1997 ||
                resultCode == 2003) {
            videoAdapter.getDatas().get(position).selectedPosition = selectedList.size();
            videoAdapter.getDatas().get(position).selected = true;
            videoAdapter.notifyItemChanged(position);
        }
        selectedResAdapter.notifyDataSetChanged();
        selector.scrollToPosition(selectedList.size() - 1);

        initNextBtn();
    }

    /**
     * 查找已选中的资源集合中有无相同路径的资源
     *
     * @param bean 需要查找的资源对象
     * @return 遍历到第几位 0--n   没找到 return -1
     */
    private int findSelectedRes(MediaEntityBean bean) {
        // Returns the index of the first entry whose path matches ignoring case, so callers can
        // map a grid item to its strip entry.
        if (selectedList == null || selectedList.size() == 0) {
            return -1;
        }
        //    video、image 在选中集合里的位置（遍历索引）
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).path.equalsIgnoreCase(bean.path)) {
                return i;
            }
        }
        return -1;
    }



    /**
     * 根据备选的集合来修正原素材集合选中状态    selected、selectedPosition
     */
    private void resumeSelectedCount() {
        // Sets selected and the number i + 1 on the grid item of every remaining pick. Items the
        // caller has already unchecked are left as they are. Types that are neither video nor
        // image are skipped.
        for (int i = 0; i < selectedList.size(); i++) {
            MediaEntityBean mediaEntityBean = selectedList.get(i);//    在备选的这一个
            int position = localMediaLoader.findResIndex(mediaEntityBean);//    在几个素材中的哪一个
            if (position == -1) {
                Log.e("Bridatix Error  ", "resumeSelectedCount:  not find mediaEntityBean   " + mediaEntityBean);
                continue;
            }
            if (mediaEntityBean.type.startsWith("video")) {
                if (videoAdapter != null) {
                    videoAdapter.getDatas().get(position).selected = true;
                    videoAdapter.getDatas().get(position).selectedPosition = i + 1;
                    videoAdapter.notifyItemChanged(position);
                }
            } else if (mediaEntityBean.type.startsWith("image")) {
                if (picAdapter != null) {
                    picAdapter.getDatas().get(position).selected = true;
                    picAdapter.getDatas().get(position).selectedPosition = i + 1;
                    picAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Starts two loads on localMediaLoader. Each onComplete resets the loader's added and selected
     * flags, takes its list, marks already added items, and hands the data to the adapter through
     * runOnUiThread.
     */
    private void initResource() {
        if (picList != null || videoList != null) {
            picList.clear();
            videoList.clear();
        }
        localMediaLoader.loadVideo(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {//    视频略缩图导入已被添加 && 选中状态
                localMediaLoader.cancelVideoAddedAndSelected();
                videoList = localMediaLoader.getVideos();
                localMediaLoader.findAddedVideo();
                if (videoAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAdapter.setDatas(videoList);
                        }
                    });
                }
                // Makes the close button clickable once the video load has completed.
                if (!close.isClickable()) {
                    close.setClickable(true);
                }
            }

            @Override
            public void onError() {

            }
        });
        localMediaLoader.loadPicture(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {
                localMediaLoader.cancelPictureAddedAndSelected();
                picList = localMediaLoader.getPictures();
                localMediaLoader.findAddedPicture();
                if (picAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picAdapter.setDatas(picList);
                        }
                    });
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * 初始化全屏预览弹窗
     *
     * @param mediaEntityBean 预览的资源
     * @param index           资源在相册列表中的位置
     */
    private void initResPreviewPopupWindow(MediaEntityBean mediaEntityBean, int index) {
        // The popup takes the container's height when it is first created; later previews reuse
        // that height.
        int height = containerAllView.getHeight();
        if (resPreviewPopupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popupwindow_res_preview, null);
            resPreviewPopupWindow = new ResPreviewPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, this);
            resPreviewPopupWindow.cancelEnable(false);
        }
        //    设置预览窗口不盖住备选栏，根据备选的布局来设置
        resPreviewPopupWindow.setClippingBottomPopup(selector, MeasureUtil.getNavigationBarHeight(this));
        resPreviewPopupWindow.setResPath(mediaEntityBean);
        initNextBtn();
        if (mediaEntityBean.type.startsWith("video")) {
            // The popup's circle copies the check state and number from the grid item at index.
            resPreviewPopupWindow.checkView.setCheck(videoAdapter.getDatas().get(index).selected);
            resPreviewPopupWindow.checkView.setCount(videoAdapter.getDatas().get(index).selectedPosition);
        } else if (mediaEntityBean.type.startsWith("image")) {
            resPreviewPopupWindow.checkView.setCheck(picAdapter.getDatas().get(index).selected);
            resPreviewPopupWindow.checkView.setCount(picAdapter.getDatas().get(index).selectedPosition);
        }
        resPreviewPopupWindow.checkView.setOnCircleCheckListener(new CircleCheckView.OnCircleCheckListener() {
            @Override
            public void onCheck() {//    选中逻辑复用
                // The circle is marked only below the limit. checkPic or checkVideo then applies
                // the limit and the duplicate test, and if the circle is checked its number
                // becomes the list size, which is the new pick's number.
                if (selectedList.size() < maxCount) {
                    resPreviewPopupWindow.checkView.setCheck(true);
                }
                if (mediaEntityBean.type.startsWith("video")) {
                    checkVideo(index);
                } else if (mediaEntityBean.type.startsWith("image")) {
                    checkPic(index);
                }
                if (resPreviewPopupWindow.checkView.isCheck()) {
                    resPreviewPopupWindow.checkView.setCount(selectedList.size());
                }
            }

            @Override
            public void onUnCheck() {//    取消逻辑复用
                // findIndex may be -1 when the path is not in the list; removeSelectedRes ignores
                // it.
                resPreviewPopupWindow.checkView.setCheck(false);
                int findIndex = findSelectedRes(mediaEntityBean);
                removeSelectedRes(findIndex);
            }
        });
        resPreviewPopupWindow.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is shown, the popup closed and the same confirm path used
                // as the main next button.
                showLoading("加载中...");
                resPreviewPopupWindow.dismiss();
                jumpToVideoOperationAc();
                loadingUtil.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls localMediaLoader.cancelSelected() on the shared loader, then empties and drops the
        // list. An open popup is dismissed so its window does not outlive the Activity.
        localMediaLoader.cancelSelected();
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
        }
        if (resPreviewPopupWindow != null && resPreviewPopupWindow.isShowing()) {
            resPreviewPopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode parameter shadows the field, hence this.resultCode below. Every outcome
        // of request 2007 finishes the Activity.
        if (requestCode == 2007) {
            if (resultCode == RESULT_OK) {
                // Clears the loader's previous selection and adds a bean that carries only the
                // cropped file's path as the sole pick.
                localMediaLoader.cancelSelected();
                if(outPutFile.exists()){
                    MediaEntityBean entityBean = new MediaEntityBean();
                    entityBean.path = outPutFile.getPath();
                    localMediaLoader.getSelects().add(entityBean);
                }
                setResult(this.resultCode);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
