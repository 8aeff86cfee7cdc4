/*
 * Shows background choices as thumbnails. The first two entries use built-in drawables, and the
 * rest are decoded from image files at reduced size.
 */
package com.bridatix.editvideo.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bridatix.common.bean.BackgroundBean;
import com.bridatix.editvideo.R;

import java.util.List;

public class BackgroundAdapter extends BaseQuickAdapter<BackgroundBean, BaseViewHolder> {

    public BackgroundAdapter(int layoutResId, @Nullable List<BackgroundBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BackgroundBean item) {

        ImageView img = helper.getView(R.id.background_dialog_img_icon);
        // Entries at positions 0 and 1 carry a drawable resource id, and later entries carry a
        // file path.
        if (item.getPosition() <= 1) {
            img.setImageResource(item.getIconID());
        } else {
            img.setImageBitmap(compress(4, item.getPath()));

        }

    }

    /**
     * Decodes the file at path, shrunk by n along each side; with n = 4, a 4000×3000 image comes
     * back as about 1000×750.
     */
    public Bitmap compress(int n, String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // This first pass reads only the image dimensions and returns no pixels, so its result is
        // replaced by the second decode.
        op.inJustDecodeBounds = true;
        Bitmap resultBitmap = BitmapFactory.decodeFile(path, op);
        op.inJustDecodeBounds = false;
        op.inSampleSize = n; // downsample the decoded image by this factor
        resultBitmap = BitmapFactory.decodeFile(path, op);

        return resultBitmap;

    }
}
