/*
 * Shows filters as a preview image and a title, with a coloured overlay on the chosen one. The
 * chosen index is held here and moved through refreshItem, which rebinds only the old and new
 * rows.
 */
package com.bridatix.editvideo.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.FilterBean;
import com.bridatix.editvideo.R;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterBean, BaseViewHolder> {

    /**
     * Index of the chosen filter, or -1 until one is chosen.
     */
    private int selectedPos = -1;
    private int oldPos = -1;

    public FilterAdapter(int layoutResId, @Nullable List<FilterBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterBean item) {

        helper
                .setText(R.id.tv_title, item.getTitleName())
                .setImageResource(R.id.img_icon, item.getResId());
        if (selectedPos == helper.getPosition()) {
            // A semi-transparent overlay colour (alpha 0x99) marks the chosen row; other rows get
            // a fully transparent one because holders are recycled.
            helper.setBackgroundColor(R.id.iv_filter_select, 0x99d81b60);
        } else {
            helper.setBackgroundColor(R.id.iv_filter_select, 0x00000000);
        }

    }

    /**
     * Keeps the previous choice in oldPos and rebinds it with the new one; choosing 4 after 0
     * repaints rows 0 and 4.
     */
    public void refreshItem(int selectedPos) {
        if (this.selectedPos != -1) {
            this.oldPos = this.selectedPos;
        }
        this.selectedPos = selectedPos;
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }

        notifyItemChanged(this.selectedPos);
    }

}
