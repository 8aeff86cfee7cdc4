/*
 * Lists saved video-editing drafts from the app's video cache folder and lets the user open,
 * rename or delete them, or start a new edit. initView binds the screen and queues initCache on
 * AsyncTask's serial executor. initCache reads each draft folder's configuration.json into
 * configurations, sorts the list and posts message 103. initHandler handles that message by
 * filling the adapter and wiring the item and check-box clicks. Renaming and deleting go through a
 * bottom popup built by initVideoCachePopupWindow, and each change to configurations is pushed
 * back into the adapter with setConfigurations; the clicked flag blocks repeated launches until
 * onResume, and hasStop makes onResume reload the list after the screen was stopped.
 */
package com.bridatix.editvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.common.util.PermissionManager;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.adapter.VideoCacheAdapter;
import com.bridatix.editvideo.dialog.InputTextDialog;
import com.bridatix.editvideo.popup.VideoCachePopupWindow;
import com.bridatix.editvideo.util.VideoCacheConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EditVideoMainActivity extends BaseActivity {
    @BindView(R.id.video_cache_finish)
    ImageView close;
    @BindView(R.id.video_cache_tab)
    TabLayout tabLayout;
    @BindView(R.id.video_cache_list)
    RecyclerView videoCacheList;

    @BindView(R.id.video_edit_entry)
    ImageView videoEditEntry;
    @BindView(R.id.video_edit_entry_container)
    RelativeLayout videoEditEntryContainer;
    @BindView(R.id.video_edit_entry_content)
    LinearLayout videoEditEntryContent;

    @BindView(R.id.video_cache_manage_ll)
    LinearLayout manager;
    @BindView(R.id.popup_manage_dismiss)
    ImageView manageDismiss;
    /**
     * Count label inside the custom tab; it is found in initView, and initHandler and
     * deleteVideoCache set it to configurations.size().
     */
    TextView itemCount;//个数
    VideoCacheAdapter videoCacheAdapter;
    VideoCachePopupWindow videoCachePopupWindow;

    /**
     * Set when an item tap or the new-edit entry launches another screen, so further taps do
     * nothing; it is cleared on each onResume.
     */
    private boolean clicked = false;
    /**
     * Drafts in display order; adapter positions index straight into this list, so deleting and
     * renaming by position rely on the two matching.
     */
    private List<VideoCacheConfiguration> configurations = new ArrayList<>();
    /**
     * Set in onStop so that the next onResume rereads the cache folder and picks up drafts changed
     * while this screen was hidden.
     */
    private boolean hasStop = false;
    /**
     * Pixel size of 169 dp; despite the name, it is passed as the popup height, and half of it is
     * used in manager mode.
     */
    int tVideoCachePopupWindowWidth;

    public EditVideoMainActivity() {
        super(R.layout.activity_edit_video_main);
    }

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only in that case.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, EditVideoMainActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * On notched devices this makes the navigation bar transparent and returns true; otherwise it
     * returns false without touching the window.
     */
    @Override
    protected boolean customImmersive() {
        if (NotchAdapter.isHasNotch()) {
            NotchAdapter.transparentNavBarImmersive(this.getWindow());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs when initCache posts message 103 with a freshly loaded list; the count, the adapter
     * data and both listeners are set again on every reload.
     */
    @Override
    protected void initHandler(Message msg) {
        if (msg.what == 103) {
            itemCount.setText("" + configurations.size());
            videoCacheAdapter.setConfigurations(configurations);
            videoCacheAdapter.setOnClickItemListener(new VideoCacheAdapter.OnClickItemListener() {
                @Override
                public void onClickItem(int position, VideoCacheConfiguration configuration) {
                    if (!clicked) {
                        clicked = true;
                        VideoOperateActivity.loadRecordedVideo(EditVideoMainActivity.this, configuration);
                    }
                }
            });
            videoCacheAdapter.setOnClickCheckListener(new VideoCacheAdapter.OnClickCheckListener() {
                @Override
                public void onClickCheck(int position) {
                    // A check tap opens the popup for that one position, not in manager mode, and
                    // switches the adapter to view type 1.
                    if (configurations.size() != 0) {
                        initVideoCachePopupWindow(position, false);
                        videoCacheAdapter.setViewType(1);
                    }
                }
            });
        }
    }

    @Override
    public void initView() {
        // The list gets a bottom margin equal to the navigation bar height so that its last rows
        // are not drawn under the bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoCacheList.getLayoutParams();
        params.bottomMargin = MeasureUtil.getNavigationBarHeight(getApplicationContext());
        // On notched screens the header container grows by the notch height and its content is
        // pushed down by the same amount, so the controls sit below the notch.
        if (NotchAdapter.isHasNotch()) {
            ViewGroup.LayoutParams layoutParams = videoEditEntryContainer.getLayoutParams();
            layoutParams.height = layoutParams.height + NotchAdapter.getNotchHeight();
            videoEditEntryContainer.setLayoutParams(layoutParams);
            videoEditEntryContent.setPadding(videoEditEntryContent.getPaddingLeft(), videoEditEntryContent.getPaddingTop() + NotchAdapter.getNotchHeight(),
                    videoEditEntryContent.getPaddingRight(), videoEditEntryContainer.getPaddingBottom());
            NotchAdapter.viewMoveToSafeInset2(close);
        }
        View view = initCustomTab();
        itemCount = view.findViewById(R.id.tab_item_text_count);
        tabLayout.addTab(tabLayout.newTab().setCustomView(view));
        videoCacheAdapter = new VideoCacheAdapter(this);
        videoCacheList.setAdapter(videoCacheAdapter);
        videoCacheList.setLayoutManager(new LinearLayoutManager(this));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Manager mode sets adapter view type 2 and opens the popup with position -1 and
        // multi-delete. The manage button is swapped for the dismiss icon until the popup closes.
        // Nothing happens when there are no drafts.
        manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configurations.size() != 0) {
                    videoCacheAdapter.setViewType(2);
                    initVideoCachePopupWindow(-1, true);
                    manager.setVisibility(View.GONE);
                    manageDismiss.setVisibility(View.VISIBLE);
                }
            }
        });
        manageDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCachePopupWindow.dismiss();
            }
        });

        // Reading the folder means file I/O and JSON parsing, so it runs off the main thread; the
        // result comes back through message 103.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                initCache();
            }
        });
        videoEditEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry needs storage permission and no launch already under way.
                if (PermissionManager.checkStorage(EditVideoMainActivity.this, 0) &&
                        !clicked) {
                    clicked = true;
                    VideoEditSelectorResActivity.launchActivity(EditVideoMainActivity.this, true);
                }
            }
        });
    }

    private View initCustomTab() {
        return LayoutInflater.from(this).inflate(R.layout.tab_item_layout,
                tabLayout,
                false);
    }

    /**
     * Does nothing without storage permission. If the cache folder is missing, message 103 is
     * still sent with the current list. If the folder exists but is empty, the method returns
     * before clearing or posting, so the list on screen stays as it was.
     */
    private void initCache() {
        if (PermissionManager.checkStorage(EditVideoMainActivity.this, 0)) {
            String folderPath = FileUtil.getVideoCachePath(getApplicationContext());
            File home = new File(folderPath);

            if (home.exists()) {
                File[] files = home.listFiles();

                if (files.length == 0)
                    return;

                if (configurations != null)
                    configurations.clear();

                for (File itemFile : files) {
                    // Each entry of the cache folder is treated as a draft folder holding
                    // configuration.json; entries whose JSON is empty or parses to null are
                    // skipped.
                    String path = folderPath + "/" + itemFile.getName();

                    VideoCacheConfiguration configuration = null;

                    String json = FileUtil.readVideoCache(path + "/" + "configuration.json");
                    if (!"".equalsIgnoreCase(json))
                        configuration = JSON.parseObject(json, VideoCacheConfiguration.class);

                    if (configuration != null)
                        configurations.add(configuration);
                }

                // Sorts newest first by update time, read in seconds so that the difference fits an int.
                Collections.sort(configurations, new Comparator<VideoCacheConfiguration>() {
                    @Override
                    public int compare(VideoCacheConfiguration left, VideoCacheConfiguration right) {
                        // For example, update times of 100 s (left) and 160 s (right) give 160 -
                        // 100 = 60, a positive result, so the older left item sorts after the
                        // newer one.
                        return (int) (TimeUtil.stringToTime(right.getUpdateTime()) - TimeUtil.stringToTime(left.getUpdateTime()));
                    }
                });
            }
            // message and mHandler are inherited. Posting hands the loaded list to initHandler on
            // the handler's thread.
            message = mHandler.obtainMessage();
            message.what = 103;
            mHandler.sendMessage(message);
        }
    }

    /**
     * position is the draft the popup acts on (-1 in manager mode), and allSelector selects
     * manager mode. The popup is built only once and then reused; each call resizes it and
     * replaces all of its click listeners, so they capture the current position.
     */
    private void initVideoCachePopupWindow(final int position, boolean allSelector) {
        if (videoCachePopupWindow == null) {
            tVideoCachePopupWindowWidth = MeasureUtil.dip2px(this, 169);
            LayoutInflater layoutInflater = getLayoutInflater();
            View contentView = layoutInflater.inflate(R.layout.popupwindow_video_cache, null);
            videoCachePopupWindow = new VideoCachePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, tVideoCachePopupWindowWidth, this);
        }
        if (allSelector) {
            videoCachePopupWindow.cancelEnable(false);
            // Manager mode uses half the height: at density 2, 169 dp is about 338 px, giving a
            // popup about 169 px tall. The list's bottom is padded by the same amount so that its
            // last rows can scroll above the popup.
            videoCachePopupWindow.setHeight(tVideoCachePopupWindowWidth / 2);
            videoCacheList.setPadding(videoCacheList.getPaddingLeft(), videoCacheList.getPaddingTop(),
                    videoCacheList.getPaddingRight(), tVideoCachePopupWindowWidth / 2);
        } else {
            videoCachePopupWindow.cancelEnable(true);
            videoCachePopupWindow.setHeight(MeasureUtil.dip2px(this, 169));
        }
        videoCachePopupWindow.isManagerMode(allSelector);
        videoCachePopupWindow.setBottomPopup(videoCacheList);
        // Deletes the draft at the captured position; deleteVideoCache ignores -1 and any position
        // outside the list.
        videoCachePopupWindow.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideoCache(position);
                videoCacheAdapter.setConfigurations(configurations);
                videoCachePopupWindow.dismiss();
            }
        });
        videoCachePopupWindow.manageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting from the last checked entry backwards keeps the remaining indices valid
                // when the checked list is in ascending order. With checks [1, 3], removing 3
                // first leaves index 1 on the same draft, whereas removing 1 first would shift the
                // old item 3 to index 2.
                if (videoCacheAdapter.getCheckItemList().size() != 0) {
                    List<Integer> list = videoCacheAdapter.getCheckItemList();
                    for (int i = list.size() - 1; i >= 0; i--) {//从后往前删除
                        deleteVideoCache(list.get(i));
                    }
                    videoCacheAdapter.setConfigurations(configurations);
                    videoCachePopupWindow.dismiss();
                }
            }
        });
        videoCachePopupWindow.rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputTextDialog dialog = new InputTextDialog(EditVideoMainActivity.this, false, R.layout.dialog_input_text);
                dialog.setEditText(configurations.get(position).getCustomName());
                dialog.setOnInputTextConfirmListener(new InputTextDialog.OnInputTextConfirmListener() {
                    @Override
                    public void onConfirm(String result) {
                        //修改配置文件
                        VideoCacheConfiguration configuration = configurations.get(position);
                        // A copy with the same fields and the new name is written over the draft
                        // folder's configuration.json and put back at the same position. The
                        // update time is kept, so the sort order does not change.
                        VideoCacheConfiguration newConfiguration = new VideoCacheConfiguration();
                        newConfiguration.setThumbnailPath(configuration.getThumbnailPath());
                        newConfiguration.setUpdateTime(configuration.getUpdateTime());
                        newConfiguration.setVideoDuration(configuration.getVideoDuration());
                        newConfiguration.setJsonFileDir(configuration.getJsonFileDir());
                        newConfiguration.setJsonPath(configuration.getJsonPath());
                        newConfiguration.setBitmapPath(configuration.getBitmapPath());
                        newConfiguration.setCustomName(result);
                        String json = JSON.toJSONString(newConfiguration);
                        if (!"".equalsIgnoreCase(json)) {
                            replaceConfig(newConfiguration.getJsonFileDir(), json);
                        }
                        configurations.set(position, newConfiguration);
                        videoCacheAdapter.setConfigurations(configurations);
                    }
                });
                dialog.show();
            }
        });
        // Any dismissal leaves manager mode: it restores the manage button, view type 1 and zero
        // bottom padding on the list.
        videoCachePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                manageDismiss.setVisibility(View.GONE);
                manager.setVisibility(View.VISIBLE);
                videoCacheAdapter.setViewType(1);
                videoCacheList.setPadding(videoCacheList.getPaddingLeft(), videoCacheList.getPaddingTop(), videoCacheList.getPaddingRight(), 0);
            }
        });
    }

    /**
     * Removes the draft folder from storage and then from the list, and updates the count; the
     * caller refreshes the adapter. Positions outside the list, such as -1, are ignored.
     */
    private void deleteVideoCache(int position) {
        if (position >= 0 && position < configurations.size()) {
            VideoCacheConfiguration configuration = configurations.get(position);
            FileUtil.deleteDir(configuration.getJsonFileDir(), true);
            configurations.remove(position);
            itemCount.setText("" + configurations.size());
        }
    }

    /**
     * Replaces configuration.json in the given draft folder by deleting the file and then saving
     * the new JSON under the same name.
     */
    private void replaceConfig(String dir, String json) {
        FileUtil.deleteFile(dir + "/" + "configuration.json");
        FileUtil.saveJson(dir, "configuration.json", json);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload after a stop runs on the same serial executor as the first load, so two loads
        // never run at the same time.
        if (hasStop) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    initCache();
                }
            });
            hasStop = false;
        }
        clicked = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        hasStop = true;
    }


}
