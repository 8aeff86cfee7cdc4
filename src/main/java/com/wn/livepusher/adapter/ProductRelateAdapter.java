/*
 * Lists products with one checkbox each so the user can edit which of them are related to a single
 * origin product. setDataList copies the origin's relation ids into a working list. Ticks add or
 * remove ids there and record unticked products in mUnlinkedList. Nothing reaches the models until
 * flushRelateList writes the working list back to the origin and strips the origin id from each
 * unticked product's own relations. On bind, isRelated combines both directions of the link to set
 * each checkbox.
 */
package com.wn.livepusher.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.util.FileUtil;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.model.ProductItem;
import com.wn.utils.BeautyUtils;
import com.wn.utils.GlideImageLoader;
import com.wn.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductRelateAdapter extends RecyclerView.Adapter<ProductRelateAdapter.RelateViewHolder> {
    private static final String TAG = "ProductRelateAdapter";
    private List<ProductItem> mProductList;
    private ProductItem mOriginRelateItem;
    /**
     * Working copy of the origin's related ids; ticks and unticks edit this list, and the origin
     * sees it only after flushRelateList.
     */
    private List<Long> mOriginRelateList;
    /**
     * Products unticked since the last setDataList or flush; isRelated keeps them unticked even
     * while their own relations still name the origin.
     */
    private final List<ProductItem> mUnlinkedList = new ArrayList<>();

    /**
     * originRelateItem must be non-null, because its relations are read unconditionally; a null
     * list is replaced by an empty one, so getItemCount and binding never see null.
     */
    public void setDataList(List<ProductItem> list, ProductItem originRelateItem) {
        mProductList = (list == null ? new ArrayList<ProductItem>() : list);
        mOriginRelateItem = originRelateItem;
        if (mOriginRelateItem.getRelations() == null) {
            mOriginRelateList = new ArrayList<>();
        } else {
            // Copying here lets the user tick and untick freely without touching the origin's own
            // list until flushRelateList.
            mOriginRelateList = new ArrayList<>(mOriginRelateItem.getRelations());
        }
        mUnlinkedList.clear();

        notifyDataSetChanged();
    }

    public void flushRelateList() {
        // An empty working list is stored on the origin as null rather than as an empty list.
        if (mOriginRelateList.size() == 0) {
            mOriginRelateItem.setRelations(null);
        } else {
            // From here the origin holds the working list object itself, so later ticks change its
            // relations directly until the next setDataList.
            mOriginRelateItem.setRelations(mOriginRelateList);
        }
        // Unticked products that named the origin in their own relations drop that link too.
        for (ProductItem product : mUnlinkedList) {
            if (product.getRelations() != null) {
                // Long.valueOf selects remove(Object), so the origin id is removed by value
                // instead of being read as an index.
                product.getRelations().remove(Long.valueOf(mOriginRelateItem.getId()));
            }
        }
        mUnlinkedList.clear();
        Log.i(TAG, "flushRelations: " + mOriginRelateItem);
    }

    @NonNull
    @Override
    public RelateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(WnApp.getInstance()).inflate(R.layout.livepusher_product_child_relate, parent, false);
        return new RelateViewHolder(view);
    }

    /**
     * A product counts as related if its own relations name the origin id (unless unticked here),
     * or if the working list holds its id.
     */
    private boolean isRelated(ProductItem item) {
        long id = item.getId();
        List<Long> relations = item.getRelations();

        if (relations != null && relations.contains(mOriginRelateItem.getId()) && !mUnlinkedList.contains(item)) {
            return true;
        }

        if (mOriginRelateList.size() == 0) return false;

        return mOriginRelateList.contains(id);
    }

    @Override
    public void onBindViewHolder(@NonNull RelateViewHolder holder, final int i) {
        Log.i(TAG, "onBindViewHolder: " + i);
        final ProductItem item = mProductList.get(i);

        // Items with id 1 or 11 take their picture from their thumbnail through BeautyUtils;
        // others show a video frame looked up by album id when type is 1, or otherwise the image
        // at their path through Glide.
        if (item.getId() == 1 || item.getId() == 11) {
            BeautyUtils.setImageResource(holder.ivAlbum, item.getThumbnail());
        } else {
            if (item.getType() == 1) {
                holder.ivAlbum.setImageBitmap(FileUtil.getVideoThumbnail(WnApp.getInstance(), item.getAlbumId()));
            } else {
                GlideImageLoader.load(holder.ivAlbum, item.getPath());
            }
        }

        // A null name falls back to the string resource livepusher_mark_text.
        holder.tvMark.setText(item.getName() == null ? ResourceUtils.getString(R.string.livepusher_mark_text) : item.getName());
        // Shows the zero-based adapter position, so the first row reads 0.
        holder.tvPostion.setText(String.valueOf(i));
        // 复用的holder上还挂着上一项的监听，先移除再设置选中状态
        holder.cbRelate.setOnCheckedChangeListener(null);
        holder.cbRelate.setChecked(isRelated(item));
        holder.cbRelate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener captures the bound item, so a tick always edits that product even
            // though the holder is reused later.
            long id = item.getId();

            if (isChecked) {
                //点击的添加到关系列表
                if (!mOriginRelateList.contains(id)) {
                    mOriginRelateList.add(id);
                }
                mUnlinkedList.remove(item);
            } else {//移除
                if (mOriginRelateList.contains(id)) {
                    // id is a primitive long, so it boxes and matches remove(Object); the value is
                    // removed, not the element at that index.
                    mOriginRelateList.remove(id);
                }
                // Recorded so that flushRelateList drops the origin id from this product's own
                // relations.
                mUnlinkedList.add(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProductList == null ? 0 : mProductList.size();
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, for example row 3 has id 3.
        return i;
    }

    static class RelateViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbRelate;
        TextView tvPostion;
        ImageView ivAlbum;
        TextView tvMark;

        public RelateViewHolder(View itemView) {
            super(itemView);
            cbRelate = (CheckBox) itemView.findViewById(R.id.cb_link);
            tvPostion = (TextView) itemView.findViewById(R.id.tv_position);
            ivAlbum = (ImageView) itemView.findViewById(R.id.iv_album);
            tvMark = (TextView) itemView.findViewById(R.id.tv_mark);
        }
    }

}
