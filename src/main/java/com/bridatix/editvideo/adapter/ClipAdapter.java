/*
 * Shows clip operations as an icon and a title. Rows whose item is not editable are disabled and
 * drawn faded, so they cannot be picked.
 */
package com.bridatix.editvideo.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.ClipBean;
import com.bridatix.editvideo.R;

import java.util.List;

public class ClipAdapter extends BaseQuickAdapter<ClipBean, BaseViewHolder> {


    public ClipAdapter(int layoutResId, @Nullable List<ClipBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClipBean item) {

        ((ImageView) helper.getView(R.id.clip_dialog_img_icon)).setImageResource(item.getIconID());
        helper.setText(R.id.clip_dialog_tv_title, item.getTitleName());
        // An editable item gets an enabled row with opaque white text and a fully opaque icon.
        // Otherwise the row is disabled, the text drops to about half alpha (0x80) and the icon to
        // 0.5.
        if (item.isEdit) {
            helper.itemView.setEnabled(true);
            helper.setTextColor(R.id.clip_dialog_tv_title, 0xffffffff);
            helper.setAlpha(R.id.clip_dialog_img_icon, 1f);

        } else {
            helper.itemView.setEnabled(false);
            helper.setTextColor(R.id.clip_dialog_tv_title, 0x80ffffff);
            helper.setAlpha(R.id.clip_dialog_img_icon, 0.5f);

        }

    }

}
