/*
 * Lists sound effects by name and duration, with an add button on each row. Taps on that button
 * reach the adapter's child-click listener instead of an item click.
 */
package com.bridatix.editvideo.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.R;

import java.util.List;

public class SoundEffectAdapter extends BaseQuickAdapter<MediaEntityBean, BaseViewHolder> {

    public SoundEffectAdapter(int layoutResId, @Nullable List<MediaEntityBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaEntityBean item) {

        helper.setText(R.id.sound_effect_item_title, item.name);
        helper.setText(R.id.sound_effect_item_duration, TimeUtil.msToSecond((int) item.duration));

        // Registers the add button for the adapter's child-click callback, so the caller receives
        // the tapped view and its position.
        helper.addOnClickListener(R.id.sound_effect_item_add);
    }
}
