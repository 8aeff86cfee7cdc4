/*
 * Shows stickers as images and reports a tapped sticker, with the tapped ImageView and its
 * position, to an optional listener. setStickers copies items into the adapter's own list and
 * refreshes every row.
 */
package com.bridatix.shoot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.StickerBean;
import com.bridatix.shoot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸adapter
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    List<StickerBean> stickers = new ArrayList<>();
    Context context;

    public void setStickers(List<StickerBean> list) {
        if (stickers != null) {
            stickers.clear();
        }
        stickers.addAll(list);
        notifyDataSetChanged();
    }

    public StickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        ViewHolder stickerViewHolder = new ViewHolder(view);
        return stickerViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only non-GIF stickers get an image here, using the bean id as a drawable resource; GIF
        // rows keep whatever the view already holds.
        if (!stickers.get(position).isGif) {
            holder.img.setImageResource(stickers.get(position).id);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStickerSelectListener != null) {
                    // The tapped ImageView itself is passed along with the position and bean, so
                    // the listener can work with that view directly.
                    onStickerSelectListener.onSelected(holder.img, position, stickers.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public ViewHolder(View view) {
            super(view);
            img = (ImageView) view.findViewById(R.id.show_img);
        }
    }

    public void setOnStickerSelectListener(OnStickerSelectListener onStickerSelectListener) {
        this.onStickerSelectListener = onStickerSelectListener;
    }

    private OnStickerSelectListener onStickerSelectListener;

    public interface OnStickerSelectListener {
        void onSelected(ImageView previewImg, int position, StickerBean stickerBean);
    }
}
