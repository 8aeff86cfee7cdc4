/*
 * Presents filters in a horizontal RecyclerView inside a popup, with a close icon that dismisses
 * it. The constructor creates the ShootFilterAdapter before initView attaches it, and setFilters
 * and setOnSelectFilterListener pass the list and the selection callback straight to that adapter.
 */
package com.bridatix.shoot.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.shoot.R;
import com.bridatix.shoot.adapter.ShootFilterAdapter;

import java.util.List;

public class ShootFilterPopupWindow extends BasePopupWindow {
    private ShootFilterAdapter shootFilterAdapter;
    private RecyclerView filterList;
    private ImageView close;

    /**
     * The filter list can be set at any time after construction; it goes to the same adapter the
     * RecyclerView shows.
     */
    public void setFilters(List<FilterBean> filters) {
        if (shootFilterAdapter != null) {
            shootFilterAdapter.setFilters(filters);
        }
    }

    public ShootFilterPopupWindow(View contentView, int width, int height, Activity act) {
        super(contentView, width, height, act);
        shootFilterAdapter = new ShootFilterAdapter(act);
        initView(contentView);
    }

    private void initView(View contentView) {
        filterList = contentView.findViewById(R.id.filter_list);
        // Uses the inherited activity for the layout manager; items run left to right, not
        // reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(shootFilterAdapter);

        close = (ImageView) contentView.findViewById(R.id.filter_popup_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    /**
     * Selection events come from the adapter, so the listener is stored there rather than in this
     * popup.
     */
    public void setOnSelectFilterListener(ShootFilterAdapter.OnSelectFilterListener onSelectFilterListener) {
        if (shootFilterAdapter != null) {
            shootFilterAdapter.setOnSelectFilterListener(onSelectFilterListener);
        }
    }
}
