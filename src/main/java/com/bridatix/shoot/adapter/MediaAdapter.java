/*
 * Fills each cell of a media grid from a MediaEntityBean. The cell height is set to a third of the
 * screen width minus a margin, and timed items get a duration label. Videos get a thumbnail built
 * from the item id, while other items are loaded by Glide from their path. A status label appears
 * only on selected items.
 */
package com.bridatix.shoot.adapter;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.shoot.R;

import java.util.List;

public class MediaAdapter extends BaseQuickAdapter<MediaEntityBean, BaseViewHolder> {

    private ContentResolver contentResolver;

    public MediaAdapter(int layoutResId, List<MediaEntityBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaEntityBean item) {

        RelativeLayout rl_parent = helper.getView(R.id.rl_parent);
        ViewGroup.LayoutParams layoutParams = rl_parent.getLayoutParams();
        // Three cells share the width left after a 60 dp margin: if getScreenWidth returns 1080
        // and dip2px returns 180, the height is (1080 - 180) / 3 = 300.
        layoutParams.height = (MeasureUtil.getScreenWidth(mContext) - MeasureUtil.dip2px(mContext, 60)) / 3;

        // Only positive durations are written; for zero or less the label keeps its current text.
        if (item.duration > 0) {
            helper.setText(R.id.tv_dur, TimeUtil.msToSecond((int) item.duration));
        }

        // The comparison ignores case, so "VIDEO" also matches; a null type throws
        // NullPointerException here.
        if (item.type.equalsIgnoreCase("video")) {
            ImageView iv_cover_pic = helper.getView(R.id.iv_cover_pic);
            Bitmap bitmap = FileUtil.getVideoThumbnail(mContext, item.id);
            iv_cover_pic.setImageBitmap(bitmap);
        } else {
            Glide.with(mContext).load(item.path).into((ImageView) helper.getView(R.id.iv_cover_pic));
        }

        // Both branches set text and visibility because holders are reused for other items.
        if (item.selected) {
            helper.getView(R.id.ae_video_selected).setVisibility(View.VISIBLE);
            helper.setText(R.id.ae_video_selected, mContext.getResources().getString(R.string.res_status));
        } else {
            helper.setText(R.id.ae_video_selected, "");
            helper.getView(R.id.ae_video_selected).setVisibility(View.GONE);
        }
    }
}
