package com.bridatix.editvideo.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bridatix.common.base.BaseDialog;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.adapter.FilterAdapter;
import com.bridatix.editvideo.manager.CommonLayer;
import com.bridatix.editvideo.util.VideoEditResourceUtil;

import java.util.List;

/**
 * 滤镜弹框: the 18 filters of VideoEditResourceUtil (index 0 is "none"). A tap applies the filter
 * to the layer at once and records its index on the CommonLayer, which the draft saves. Closing
 * with the X puts back the filter the layer had when setLayer was called.
 */
public class FilterDialog extends BaseDialog {
    private FilterAdapter mAdapter;
    private List<FilterBean> filters;
    private CommonLayer commonLayer;
    private int formerPosition;

    public FilterDialog(Activity activity, boolean cancel, int layoutId) {
        super(activity, cancel, layoutId);
        // The list is fixed at construction. Its positions are the indices the CommonLayer
        // records.
        filters = VideoEditResourceUtil.getInstance(activity).getFilters();
        RecyclerView rvFilter = findViewById(R.id.filter_dialog_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFilter.setLayoutManager(layoutManager);
        mAdapter = new FilterAdapter(R.layout.dialog_filter_item, filters);
        rvFilter.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                applyFilter(position);
            }
        });

        ImageView ivClose = findViewById(R.id.iv_close);
        ImageView ivConfirm = findViewById(R.id.iv_confirm);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The X reverts through the same path as a tap, so the layer's filter, its
                // recorded index and the highlight all go back together.
                applyFilter(formerPosition);
                dismiss();
            }
        });
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm keeps whatever the last tap applied.
                dismiss();
            }
        });
    }

    /**
     * Must be called before show(): the list highlights the layer's current filter.
     */
    public void setLayer(CommonLayer commonLayer) {
        this.commonLayer = commonLayer;
        // The filter to revert to is taken here. Call this each time before showing, or the X
        // restores the position from the previous call.
        formerPosition = commonLayer.getFilterPosition();
        mAdapter.refreshItem(formerPosition);
    }

    private void applyFilter(int position) {
        // Needs setLayer first. A position outside the list throws.
        commonLayer.getLsoConcatVideoLayer().setFilter(filters.get(position).getFilter());
        commonLayer.setFilterPosition(position);
        mAdapter.refreshItem(position);
    }
}
