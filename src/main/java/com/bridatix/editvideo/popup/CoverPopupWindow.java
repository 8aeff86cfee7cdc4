/*
 * Shows a popup for choosing a video cover, either from frames of the video or from an image
 * picked in the album, chosen by two tabs. The constructor binds the views and wires the tabs and
 * buttons. The host then calls setThumbnailManager to fill the frame strip, setVideoSize to enable
 * the album picker, setTrulyCustomHorizontalScrollView to name the view that receives an album
 * cover, and setCoverImageToView once a picked path comes back. Scrolling the frame strip seeks
 * the host activity to the matching time. Confirm applies the chosen image and dismisses.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.timeview.CustomHorizontalScrollView;
import com.bridatix.editvideo.timeview.ThumbnailStrip;
import com.bridatix.editvideo.timeview.ThumbnailsManager;
import com.bridatix.editvideo.timeview.ThumbnailsView;

/**
 * 封面选择窗口
 */
public class CoverPopupWindow extends BasePopupWindow {

    /**
     * Scroll view inside the popup that holds the frame strip; its scroll position drives seeking
     * in the host activity.
     */
    CustomHorizontalScrollView customHorizontalScrollView;
    ThumbnailsView thumbnailsView;
    TabLayout tabLayout;
    ImageView close;
    ImageView confirm;
    RelativeLayout horizontalScrollViewContainer;
    RelativeLayout addCoverContainer;
    TextView addCoverTips;
    RelativeLayout addCoverAlbumIcon;
    ImageView selectedImage;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    //对缩略图切割区域的限制
    int cropWidth = 0;
    /**
     * Zero in either size means no size was given, and then the album picker is never launched
     * from the tab.
     */
    int cropHeight = 0;

    //用户在相册中选中的封面
    String selectedPath = "";
    /**
     * Decoded from selectedPath on confirm and recycled before the next decode, so at most one
     * decoded album bitmap is held.
     */
    Bitmap selectedBitmap = null;

    ThumbnailsManager thumbnailsManager;
    /**
     * Scroll view outside the popup that receives the album cover on confirm.
     */
    CustomHorizontalScrollView trulyCustomHorizontalScrollView;

    /**
     * 设置裁剪界面的尺寸限制
     * @param cropWidth int
     * @param cropHeight int
     */
    public void setVideoSize(int cropWidth, int cropHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }

    public void setThumbnailManager(ThumbnailsManager thumbnailsManager) {
        // The popup's own manager is built only once. Later calls skip this block and only
        // re-register listeners and replace the strips.
        if (this.thumbnailsManager == null) {
            if (thumbnailsView == null) {
                // With no thumbnails view bound and no manager yet, the call does nothing,
                // including skipping scroll view setup.
                return;
            }
            this.thumbnailsManager = new ThumbnailsManager(activity, thumbnailsView);
            this.thumbnailsManager.setSpaceX(0);
            thumbnailsView.setCheckEnable(false);
            thumbnailsView.setShowTransitionIcon(false);
        }
        this.thumbnailsManager.setOnLimitChangeListener(new ThumbnailsManager.OnLimitChangeListener() {
            @Override
            public void onPrepare(int index) {

            }

            @Override
            public void onTotalWidthChange(int width, boolean isTrimStore) {
                // Keeps the scroll range in step with the strip width, so the strip can be
                // scrolled to its end.
                customHorizontalScrollView.setTotalWidth(width);
            }

            @Override
            public void onLeftChange(int index, float adjustLeftPX, float adjustRightPX) {
            }

            @Override
            public void onRightChange(int index, float adjustLeftPX, float adjustRightPX) {
            }

            @Override
            public void onLeftChangeEnd(int index, float offset, boolean isTrimStore) {
            }

            @Override
            public void onRightChangeEnd(int index, float offset, boolean isTrimStore) {
            }

        });
        this.thumbnailsManager.setOnResetDistanceListener(new ThumbnailsManager.OnResetDistanceListener() {
            @Override
            public void onRest(float offset, float totalWidth) {
                // Offset and total width are truncated to int, for example 12.7f and 480.9f give
                // 12 and 480.
                customHorizontalScrollView.setMinScrollDistance((int) offset);
                customHorizontalScrollView.setMaxScrollDistance((int) totalWidth);
            }

        });
        // The parameter shadows the field here, so this reads the strips of the manager that was
        // passed in and hands them to the popup's own manager.
        this.thumbnailsManager.setThumbnailStrips(thumbnailsManager.getThumbnailStrips());
        thumbnailsView.setThumbnailsManager(this.thumbnailsManager);
        // Re-run on each call, which replaces the scroll listener instead of adding another.
        initHorizontalScrollView();
    }

    public void setTrulyCustomHorizontalScrollView(CustomHorizontalScrollView horizontalScrollView) {
        this.trulyCustomHorizontalScrollView = horizontalScrollView;
    }

    /**
     * 设置相册中选中的封面
     * @param selectedPath String
     */
    public void setCoverImageToView(String selectedPath) {
        if (selectedImage != null) {
            // A null or empty path is ignored, so selectedPath keeps its last value and is never
            // null.
            if (selectedPath != null && !selectedPath.isEmpty()) {
                this.selectedPath = selectedPath;
                Glide.with(activity).load(selectedPath).into(selectedImage);
            }
        }
    }

    public CoverPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        customHorizontalScrollView = contentView.findViewById(R.id.add_cover_pop_horizontal_scroll_view);
        thumbnailsView = contentView.findViewById(R.id.add_cover_pop_thumbnails_view);
        tabLayout = contentView.findViewById(R.id.add_cover_pop_tab_layout);
        close = contentView.findViewById(R.id.add_cover_pop_iv_close);
        confirm = contentView.findViewById(R.id.add_cover_pop_iv_confirm);
        horizontalScrollViewContainer = contentView.findViewById(R.id.add_cover_pop_horizontal_container_rl);
        addCoverContainer = contentView.findViewById(R.id.add_cover_pop_album_container);
        addCoverTips = contentView.findViewById(R.id.add_cover_pop_tips);
        addCoverAlbumIcon = contentView.findViewById(R.id.add_cover_pop_album_rl);
        selectedImage = contentView.findViewById(R.id.add_cover_pop_album_image);

        // Tab position 0 is the frame tab and 1 the album tab, and the listener and confirm
        // handler depend on this order.
        tabLayout.addTab(tabLayout.newTab().setText("视频帧"));
        tabLayout.addTab(tabLayout.newTab().setText("相册导入"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    horizontalScrollViewContainer.setVisibility(View.VISIBLE);
                    addCoverContainer.setVisibility(View.GONE);
                    addCoverTips.setText("左右滑动选择封面");
                } else {
                    // The picker opens only when a crop size is set and nothing has been picked
                    // yet. Once a path is stored, switching back to this tab just shows the stored
                    // image.
                    if (cropWidth > 0 && cropHeight > 0  && selectedPath.isEmpty()) {
                        Intent intent = new Intent(activity, VideoEditSelectorResActivity.class);
                        intent.putExtra("result_code", 2006);
                        intent.putExtra("crop_max_width", cropWidth);
                        intent.putExtra("crop_max_height", cropHeight);
                        // The result comes back to the host activity under request code 1666. The
                        // crop limits travel as extras.
                        activity.startActivityForResult(intent, 1666);
                    }
                    horizontalScrollViewContainer.setVisibility(View.GONE);
                    addCoverContainer.setVisibility(View.VISIBLE);
                    addCoverTips.setText("点击替换");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        addCoverAlbumIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    // Takes the first bitmap of the first strip, so a manager must be set and hold
                    // at least one strip with one thumbnail, or this throws.
                    customHorizontalScrollView.setAddCoverViewIcon(thumbnailsManager.getThumbnailStrips().get(0).getThumbnail().get(0));
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    if (selectedBitmap != null) {
                        // Frees the previous bitmap before a new one is decoded. This also happens
                        // when no path has been stored.
                        selectedBitmap.recycle();
                    }
                    if (!selectedPath.isEmpty()) {
                        // Decodes the full file again on each confirm. The target view must
                        // already be set through setTrulyCustomHorizontalScrollView.
                        selectedBitmap = BitmapFactory.decodeFile(selectedPath);
                        trulyCustomHorizontalScrollView.setAddCoverViewIcon(selectedBitmap);
                    }
                }
                CoverPopupWindow.this.dismiss();
            }
        });

    }

    private void initHorizontalScrollView() {
        customHorizontalScrollView.setShowTextTime(false);
        customHorizontalScrollView.hideAddCoverView();
        customHorizontalScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Converts the horizontal scroll distance into a time and seeks there. The popup
                // must be created with a VideoOperateActivity, or the cast fails.
                if (activity != null) {
                    ((VideoOperateActivity)activity).distanceTransTimeAndSeekTo(scrollX);
                }
            }
        });
    }

    @Override
    public void setBottomPopup(View parent) {
        super.setBottomPopup(parent);
        // Returns the strip to its start each time the popup is shown at the bottom.
        customHorizontalScrollView.setScrollX(0);

    }

}
