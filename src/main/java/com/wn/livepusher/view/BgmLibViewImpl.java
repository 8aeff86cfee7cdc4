package com.wn.livepusher.view;

import android.app.Activity;
import android.widget.GridView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.wn.cutvideo.R;
import com.wn.livepusher.Contract;
import com.wn.livepusher.adapter.BgmDyGridAdapter;
import com.wn.livepusher.adapter.BgmLibAdapter;
import com.wn.livepusher.model.BgmItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The music library screen: "my music" (the library's checked items) in a grid over the whole
 * library list; save hands both to the presenter and leaves.
 */
public class BgmLibViewImpl extends Contract.BgmLibView {

    /**
     * The grid adapter is backed by this same list object, so it is changed in place and never
     * replaced.
     */
    private final List<BgmItem> mMyList = new ArrayList<>();
    private final BgmDyGridAdapter mMyAdapter;
    private final BgmLibAdapter mLibAdapter;

    public BgmLibViewImpl(Activity activity, Contract.BgmLibPresenter presenter) {
        super(activity, presenter);
        GridView myGrid = activity.findViewById(R.id.gv_bgm_my);
        mMyAdapter = new BgmDyGridAdapter(activity, mMyList, 3);
        myGrid.setAdapter(mMyAdapter);

        RecyclerView libList = activity.findViewById(R.id.rv_bgm_lib);
        libList.setLayoutManager(new LinearLayoutManager(activity));
        mLibAdapter = new BgmLibAdapter(activity);
        libList.setAdapter(mLibAdapter);
        // Checking a row adds it to (or removes it from) mMyList itself; a deleted row leaves it
        // and the library list is redrawn.
        mLibAdapter.setOnBgmItemCheckChangeListener((action, item) -> mMyAdapter.notifyDataSetChanged());
        // A full redraw of the library also redraws the grid, so a renamed item shows in both.
        mLibAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mMyAdapter.notifyDataSetChanged();
            }
        });

        activity.findViewById(R.id.iv_bgm_lib_back).setOnClickListener(v -> getPresenter().bye());
        activity.findViewById(R.id.tv_bgm_lib_save).setOnClickListener(v -> {
            // Copies, so later edits to either list don't change what the presenter holds.
            getPresenter().applySave(new ArrayList<>(mMyList), new ArrayList<>(mLibAdapter.getData()));
            getPresenter().bye();
        });
    }

    @Override
    public void setupDyGridView(List<BgmItem> items) {
        mMyList.clear();
        mMyList.addAll(items);
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * My music's items are taken from the library where they stand in it, so a rename shows in
     * both.
     */
    @Override
    public void setupBgmListView(List<BgmItem> items) {
        for (int i = 0; i < mMyList.size(); i++) {
            // indexOf uses BgmItem.equals, so an item is found by id alone. Items absent from the
            // library stay as they were.
            int index = items.indexOf(mMyList.get(i));
            if (index >= 0) {
                mMyList.set(i, items.get(index));
            }
        }
        // Only items already in mMyList are swapped, so this has to follow setupDyGridView.
        mLibAdapter.setData(items, mMyList);
    }

    @Override
    public void setMediaEntityBeanList(List<MediaEntityBean> list) {
        mLibAdapter.setMediaEntityList(list);
    }
}
