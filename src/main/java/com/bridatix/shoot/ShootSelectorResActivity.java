/*
 * Media picker screen that shows local videos, pictures or both in grids, and collects the user's
 * picks in a horizontal strip backed by selectedList. getIntentData reads first, max_count and
 * result_code, and resultCode then decides in initView which grids are built. initResource asks
 * localMediaLoader to load both media kinds and feeds the results into the grid adapters from its
 * callbacks. Grid taps append to selectedList up to maxCount, and deleting from the strip clears
 * the grid item's selected flag. The next button hands selectedList to localMediaLoader, and close
 * clears the flags and returns 2005.
 */
package com.bridatix.shoot;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.base.BaseActivity;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.LocalMediaLoader;
import com.bridatix.common.util.NotchAdapter;
import com.bridatix.shoot.adapter.MediaAdapter;
import com.bridatix.shoot.adapter.SelectorResAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShootSelectorResActivity extends BaseActivity {
    @BindView(R2.id.shoot_selector_rv_pic)
    RecyclerView picResource;
    @BindView(R2.id.shoot_selector_rv_video)
    RecyclerView videoResource;
    @BindView(R2.id.shoot_selector_rv_material)
    RecyclerView selector;
    @BindView(R2.id.shoot_selector_res_tab)
    TabLayout tabLayout;
    @BindView(R2.id.shoot_selector_tv_selected_tips)
    TextView tipsTv;
    @BindView(R2.id.shoot_selector_ll_next)
    LinearLayout nextRl;
    @BindView(R2.id.shoot_selector_tv_next)
    TextView nextTv;
    @BindView(R2.id.shoot_selector_iv_finish)
    ImageView close;

    /**
     * When true, neither the next nor the close button sets a result, and next does not finish the
     * activity.
     */
    private boolean first;
    MediaAdapter videoAdapter, picAdapter;
    SelectorResAdapter selectedResAdapter;
    /**
     * Only selectedList is created here; videoList and picList stay null until the loader
     * callbacks assign them, so the grid adapters start out with no data.
     */
    private List<MediaEntityBean> videoList, picList, selectedList = new ArrayList<>();
    private boolean hasClick = false;//避免多次点击
    /**
     * maxCount defaults to 20 and resultCode to 1998, which builds both grids behind tabs.
     */
    private int maxCount = 0, resultCode;

    public ShootSelectorResActivity() {
        super(R.layout.activity_shoot_selector);
    }

    @Override
    public void getIntentData() {
        first = getIntent().getBooleanExtra("first", false);
        maxCount = getIntent().getIntExtra("max_count", 20);
        resultCode = getIntent().getIntExtra("result_code", 1998);
    }

    @Override
    protected boolean customImmersive() {
        if (NotchAdapter.isHasNotch()) {//有刘海屏
            NotchAdapter.notchNoImmersive(getWindow(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void initView() {
        selectedResAdapter = new SelectorResAdapter(selectedList, this);
        selectedResAdapter.setOnSelectedResDeleteListener(new SelectorResAdapter.OnSelectedResDeleteListener() {
            @Override
            public void onResDelete(int position) {
                // Takes the bean out before removing it so its path and type can still be checked
                // afterwards.
                MediaEntityBean mediaEntityBean = selectedList.get(position);
                selectedList.remove(position);
                boolean hasSamePath = false;
                // Checks whether another pick shares the removed entry's path, ignoring case; for
                // example, with picks A and B both on path p, deleting A leaves hasSamePath true
                // and the grid cell stays marked.
                for (int i = 0; i < selectedList.size(); i++) {
                    if (selectedList.get(i).path.equalsIgnoreCase(mediaEntityBean.path)) {
                        hasSamePath = true;
                    }
                }
                // An index of -1 only logs and skips clearing the grid flag; the strip is still
                // refreshed below.
                int itemIndex = localMediaLoader.findResIndex(mediaEntityBean);//获取此位置在相应列表中的ID
                if (itemIndex == -1) {
                    Log.e("Error ----------", " 取消选中状态失败 ");
                } else {
                    if (!hasSamePath) {
                        localMediaLoader.cancelSelected(mediaEntityBean);
                        // A type starting with "video" sends the update to the video grid, and
                        // every other type goes to the picture grid.
                        if (mediaEntityBean.type.startsWith("video")) {
                            videoList.get(itemIndex).selected = false;
                            videoAdapter.notifyItemChanged(itemIndex);
                        } else {
                            picList.get(itemIndex).selected = false;
                            picAdapter.notifyItemChanged(itemIndex);
                        }
                    }
                }
                selectedResAdapter.notifyDataSetChanged();
                // Turns the next button red and clickable when at least one pick remains.
                initNextBtn();
            }
        });
        selector.setLayoutManager(new LinearLayoutManager(ShootSelectorResActivity.this, LinearLayoutManager.HORIZONTAL, false));
        selector.setAdapter(selectedResAdapter);
        tipsTv.setText(getResources().getString(com.bridatix.common.R.string.jianying_AEVideoActivity_res_select_3));
        // selectedList starts empty, so the next button always begins grey and unclickable.
        if (selectedList.size() == 0) {
            nextTv.setClickable(false);
            nextTv.setBackgroundColor(Color.GRAY);
        }
        // 1998 shows both grids with tabs, 2000 or 2002 pictures only, and 2003 or 1999 videos
        // only; any other code builds no grid adapter.
        if (resultCode == 1998) {
            initVideoAndPicType();
        }
        if (resultCode == 2000 || resultCode == 2002) {
            initPicType();
        }
        if (resultCode == 2003|| resultCode == 1999) {
            initVideoType();
        }
        // Runs after the adapters exist, so the load callbacks find a non-null adapter and push
        // their lists into it through replaceData.
        initResource();
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedList.size() == 0) {
                    toastUtil.toastLongShow(getResources().getString(com.bridatix.common.R.string.jianying_SelectorResActivity_no_path));
                    return;
                }
                // After the first accepted tap, hasClick blocks any repeat hand-off of the
                // selection.
                if (hasClick) return;
                localMediaLoader.setSelects(selectedList);//新的选中列表交给文件选择器
                // With first set, the activity stays open and no result is set, though the
                // selection is still handed to the loader.
                if (!first) {
                    setResult(resultCode);
                    finish();
                }
                hasClick = true;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!first) {
                    setResult(2005);
                }
                // Clears the selected flag on each picked bean, since those same objects back the
                // grid cells.
                for (int i = 0; i < selectedList.size(); i++) {
                    selectedList.get(i).selected = false;
                }
                finish();
            }
        });
    }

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

    private void initVideoAndPicType() {
        videoResource.setVisibility(View.VISIBLE);
        // The video tab sits at position 0 and is shown first, so the picture grid starts hidden.
        picResource.setVisibility(View.GONE);
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Video));
        tabLayout.addTab(tabLayout.newTab().setText(com.bridatix.common.R.string.content_Picture));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tab positions 0 and 1 exist, and each one shows its own grid and hides the
                // other.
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

    private void initPicAdapter() {
        picAdapter = new MediaAdapter(R.layout.item_ae_video_and_pic, picList);
        // With no item animator, notifyItemChanged redraws a cell's selection state without a
        // change animation.
        picResource.setItemAnimator(null);
        picResource.setLayoutManager(new GridLayoutManager(this, 3));
        picResource.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The limit is checked before the duplicate test; with maxCount 20 and 20 picks,
                // any further tap only shows the toast.
                if (maxCount <= selectedList.size()) {
                    toastUtil.toastLongShow("最多选择" + maxCount + "个素材哦.");
                    return;
                }
                // Tapping an already picked item does nothing, which keeps it from being added
                // twice.
                if (selectedList.contains(picList.get(position))) return;
                if (resultCode == 1998 || resultCode == 2000 || resultCode == 2002) {
                    picList.get(position).selected = true;
                    picAdapter.notifyItemChanged(position);
                }
                selectedList.add(picList.get(position));
                selectedResAdapter.notifyDataSetChanged();
                // Scrolls the strip to the pick just appended at the end.
                selector.scrollToPosition(selectedList.size() - 1);
                initNextBtn();
            }
        });
    }

    private void initVideoAdapter() {
        videoAdapter = new MediaAdapter(R.layout.item_ae_video_and_pic, videoList);
        videoResource.setItemAnimator(null);
        videoResource.setLayoutManager(new GridLayoutManager(this, 3));
        videoResource.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (maxCount <= selectedList.size()) {
                    toastUtil.toastLongShow("最多选择" + maxCount + "个素材哦.");
                    return;
                }
                if (selectedList.contains(videoList.get(position))) return;
                // The video flag is set only for these codes; with resultCode 2003 the video grid
                // is shown, but picks are added without being marked.
                if (resultCode == 1998 || resultCode == 1999 || resultCode == 1997) {
                    videoList.get(position).selected = true;
                    videoAdapter.notifyItemChanged(position);
                }
                selectedList.add(videoList.get(position));
                selectedResAdapter.notifyDataSetChanged();
                selector.scrollToPosition(selectedList.size() - 1);
                initNextBtn();
            }
        });
    }

    private void initNextBtn() {
        if (selectedList.size() != 0) {
            nextTv.setClickable(true);
            nextTv.setBackgroundColor(getResources().getColor(com.bridatix.common.R.color.color_red));
        }
    }

    private void initResource() {
        if (picList != null || videoList != null) {
            picList.clear();
            videoList.clear();
        }
        localMediaLoader.loadVideo(new LocalMediaLoader.OnLoadMediaListener() {
            @Override
            public void onComplete() {
                // The list is reassigned from the loader, and the adapter refresh is posted to the
                // UI thread through runOnUiThread.
                videoList = localMediaLoader.getVideos();
                if (videoAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoAdapter.replaceData(videoList);
                        }
                    });
                }
                // Makes close clickable once the video load completes, if it was not clickable
                // already.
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
                // Same pattern as the video callback: take the loader's list, then replace the
                // adapter data on the UI thread.
                picList = localMediaLoader.getPictures();
                if (picAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            picAdapter.replaceData(picList);
                        }
                    });
                }

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the references to all three lists when the activity is destroyed.
        super.onDestroy();
        if (picList != null) {
            picList = null;
        }
        if (videoList != null) {
            videoList = null;
        }
        if (selectedList != null) {
            selectedList = null;
        }
    }
}
