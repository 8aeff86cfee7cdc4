/*
 * Shows a list of sound names, each with the same audio icon and a highlight overlay on the chosen
 * one. The chosen index is held here and changed through refreshItem, which rebinds only the
 * previous and new rows.
 */
package com.bridatix.editvideo.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.editvideo.R;

import java.util.List;

public class SoundAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Index of the highlighted sound, or -1 until one is chosen.
     */
    private int selectedPos = -1;
    private int oldPos = -1;

    public SoundAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {

        helper
                .setText(R.id.tv_title, item)
                .setImageResource(R.id.sound_dialog_img_icon, R.drawable.ic_operate_audio);
        // Only the row at the stored index gets the semi-transparent overlay; the rest are reset
        // to transparent because holders are recycled.
        if (selectedPos == helper.getPosition()) {
            helper.setBackgroundColor(R.id.sound_dialog_iv_select, 0x99d81b60);
        } else {
            helper.setBackgroundColor(R.id.sound_dialog_iv_select, 0x00000000);
        }

    }

    /**
     * Stores the previous choice in oldPos and rebinds both rows; choosing 2 after 6 repaints rows
     * 6 and 2.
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
