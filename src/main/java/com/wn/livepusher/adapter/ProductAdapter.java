/*
 * Edits one tab of a product dialog. Each row shows a ProductItem's cover, number and editable
 * title, with relate and delete buttons, and a footer row at the end opens the media picker. The
 * index given at construction picks the tab: 0 and 2 pick videos, 1 and 3 pick images. The same
 * index also chooses the stat event and footer label. Title edits and deletes write straight into
 * the list passed to the constructor, and setMediaEntityBeanList appends picked media as new
 * items.
 */
package com.wn.livepusher.adapter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.editvideo.VideoEditSelectorResActivity;
import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.ProductDialogFragment;
import com.wn.livepusher.model.ProductItem;
import com.wn.utils.BeautyUtils;
import com.wn.utils.GlideImageLoader;
import com.wn.utils.ResourceUtils;
import com.wn.utils.StatUtils;
import com.wn.utils.sys.SysUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductVH> {

    private List<ProductItem> mProductItemList;
    private ProductDialogFragment fragment;
    private LayoutInflater inflater;
    private int index;
    private static final int FOOT_VIEW = 1;
    private static final int DEFAULT_MAX_SELECT = 6;

    public ProductAdapter(ProductDialogFragment fragment, List<ProductItem> productItemList, int index) {
        // A null list is replaced by a new empty one. A non-null list is used in place, and
        // deletes and additions change it.
        this.mProductItemList = productItemList == null ? new ArrayList<>() : productItemList;
        this.inflater = LayoutInflater.from(WnApp.getInstance());
        this.fragment = fragment;
        this.index = index;
    }

    public List<ProductItem> getDataList() {
        // An empty list is returned as null, so callers check for null rather than for size zero.
        if (this.mProductItemList.size() == 0) {
            return null;
        }
        return this.mProductItemList;
    }

    @NonNull
    @Override
    public ProductVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType != FOOT_VIEW) {
            view = inflater.inflate(R.layout.livepusher_product_child_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.livepusher_product_child_foot, parent, false);
        }
        return new ProductVH(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductVH holder, int position) {
        if (getItemViewType(position) != FOOT_VIEW) {
            final ProductItem productItem = mProductItemList.get(position);
            /**
             * 使用条目自带的缩略图资源
             */
            if (productItem.getId() == 1L
                    || productItem.getId() == 11L) {
                // Ids 1 and 11 take their cover from the item's own thumbnail through BeautyUtils.
                // Type 1 items show a video frame looked up by album id, and all others load their
                // path through Glide.
                BeautyUtils.setImageResource(holder.ivCover, productItem.getThumbnail());
            } else {
                /**
                 * 其它资源分视频和图片
                 */
                if (productItem.getType() == 1) {
                    holder.ivCover.setImageBitmap(FileUtil.getVideoThumbnail(WnApp.getInstance(), productItem.getAlbumId()));
                } else {
                    GlideImageLoader.load(holder.ivCover, productItem.getPath());
                }
            }
            // Numbers are one-based and follow the list position, so after a delete the full
            // refresh renumbers every row.
            holder.tvNo.setText(String.valueOf(position + 1));
            if (holder.titleWatcher != null) {
                // The old watcher is removed before setText, so the text set for this item is
                // never written into the item the row showed before.
                holder.etTitle.removeTextChangedListener(holder.titleWatcher);
            }
            if (!TextUtils.isEmpty(productItem.getName())) {
                holder.etTitle.setText(productItem.getName());
            }
            holder.tvRelation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showRelateView(index, productItem);
                }
            });
            holder.ivDel.setOnClickListener(view -> {
                // Removes the item by reference from the shared list. The full refresh redraws
                // every row number and the footer position.
                mProductItemList.remove(productItem);
                notifyDataSetChanged();
            });
            // The watcher from the previous bind is removed above, so typing renames only the
            // item currently bound to this row.
            holder.titleWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String name = holder.etTitle.getText().toString();
                    productItem.setName(name);
                }
            };
            holder.etTitle.addTextChangedListener(holder.titleWatcher);
        } else {
            // The label joins the add text to the tab title string that fragment.getTab returns
            // for this index.
            holder.tvAdd.setText(ResourceUtils.getString(R.string.livepusher_product_add) + ResourceUtils.getString(fragment.getTab(index)));
            holder.rlAdd.setOnClickListener(view -> {
                // Tabs 0 and 2 open the video picker and every other tab opens the image picker.
                // Only tabs 0 to 3 send an event.
                if (index == 0 || index == 2) {
                    selectVideo();
                } else {
                    selectImage();
                }
                if (index == 0) {
                    StatUtils.upload("click_live_add_video");
                } else if (index == 1) {
                    StatUtils.upload("click_live_add_photo");
                } else if (index == 2) {
                    StatUtils.upload("click_live_pro_add_pre_video");
                } else if (index == 3) {
                    StatUtils.upload("click_live_add_pre_photo");
                }
            });
        }
    }

    private void addProductItems(List<MediaEntityBean> retItems) {
        // The loop index is passed to SysUtil.getUniId, so each item in a batch passes a different
        // value. The path and album id come from the picked media.
        for (int i = 0; i < retItems.size(); i++) {
            MediaEntityBean bean = retItems.get(i);
            ProductItem productItem = new ProductItem();
            productItem.setPath(bean.path);
            productItem.setId(SysUtil.getUniId(i));
            productItem.setAlbumId(bean.id);
            int type;
            // 1 为视频，2 为图片
            if (index == 0 || index == 2) {
                type = 1;
            } else {
                type = 2;
            }
            productItem.setType(type);

            productItem.setName(ResourceUtils.getString(R.string.livepusher_mark_text));
            mProductItemList.add(productItem);
        }
    }

    /**
     * @param mediaEntityBeans
     * @param index            仅为 1 或 2 时追加到列表
     */
    public void setMediaEntityBeanList(List<MediaEntityBean> mediaEntityBeans, int index) {
        // Only arguments 1 and 2 add items, with one refresh each time. Any other value, or a null
        // or empty list, changes nothing.
        if (index == 1){
            if (mediaEntityBeans != null && mediaEntityBeans.size() > 0) {
                addProductItems(mediaEntityBeans);
                notifyDataSetChanged();
            }
        } else if (index == 2){
            if (mediaEntityBeans != null && mediaEntityBeans.size() > 0){
                addProductItems(mediaEntityBeans);
                notifyDataSetChanged();
            }
        }
    }

    //选择视频
    private void selectVideo() {
        // Started through the fragment with request code 1666, so the result goes to the
        // fragment's onActivityResult. The result_code extra is 1999 here and 2002 for images.
        Intent intent = new Intent(fragment.getActivity(), VideoEditSelectorResActivity.class);
        intent.putExtra("max_count", DEFAULT_MAX_SELECT);
        intent.putExtra("result_code", 1999);
        intent.putExtra("preview_enable", false);
        fragment.startActivityForResult(intent, 1666);
    }

    private void selectImage() {
        Intent intent = new Intent(fragment.getActivity(), VideoEditSelectorResActivity.class);
        intent.putExtra("max_count", DEFAULT_MAX_SELECT);
        intent.putExtra("result_code", 2002);
        intent.putExtra("preview_enable", false);
        fragment.startActivityForResult(intent, 1666);
    }

    @Override
    public int getItemViewType(int position) {
        // Same as position == list size. With 2 items, position 2 is the footer.
        if (position + 1 == (mProductItemList.size() + 1)) {
            return FOOT_VIEW;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mProductItemList.size() + 1;
    }

    static class ProductVH extends RecyclerView.ViewHolder {
        TextView tvNo;
        TextView tvRelation;
        ImageView ivCover;
        EditText etTitle;
        ImageView ivDel;
        RelativeLayout rlAdd;
        TextView tvAdd;
        /**
         * The watcher added at the last bind, kept so the next bind can remove it.
         */
        TextWatcher titleWatcher;

        public ProductVH(View itemView, int viewType) {
            super(itemView);

            if (viewType != FOOT_VIEW) {
                tvNo = itemView.findViewById(R.id.tv_no);
                ivCover = itemView.findViewById(R.id.tv_cover);
                etTitle = itemView.findViewById(R.id.et_title);
                tvRelation = itemView.findViewById(R.id.tv_relation);
                ivDel = itemView.findViewById(R.id.iv_del);
            } else {
                rlAdd = itemView.findViewById(R.id.rl_add);
                tvAdd = itemView.findViewById(R.id.tv_add);
            }
        }
    }
}
