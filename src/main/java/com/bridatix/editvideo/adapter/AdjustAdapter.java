/*
 * Shows adjustment options as a title and an icon, using one of two icons for the single
 * highlighted row. The selection is held as an index and changed through refreshItem, which
 * rebinds only the old and new rows.
 */
package com.bridatix.editvideo.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.AdjustBean;
import com.bridatix.editvideo.R;

import java.util.List;

public class AdjustAdapter extends BaseQuickAdapter<AdjustBean, BaseViewHolder> {

    /**
     * Index of the highlighted row, or -1 while nothing has been highlighted.
     */
    private int selectedPos = -1;
    private int oldPos = -1;

    public AdjustAdapter(int layoutResId, @Nullable List<AdjustBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdjustBean item) {

        helper
            .setText(R.id.tv_title, item.getTitleName())
            ;
        ImageView img = helper.getView(R.id.img_icon);
        // The selected icon is used only when this holder's position equals the stored index.
        if (selectedPos == helper.getPosition()) {
            img.setImageResource(item.getIconTure());
        } else {
            img.setImageResource(item.getIconFalse());
        }

    }

    /**
     * Repaints the old and new rows: selecting 2 and then 5 stores 2 in oldPos and rebinds rows 2
     * and 5, while the first call rebinds only the new row.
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
