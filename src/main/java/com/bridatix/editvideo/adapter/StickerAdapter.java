/*
 * Shows stickers as images. GIF stickers are loaded by path through Glide, and all others are set
 * from a drawable resource id. setStickers replaces the adapter's own list and redraws it, and a
 * tap passes the ImageView, its position and the sticker to the registered listener.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.StickerBean;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    Context context;
    List<StickerBean> stickers = new ArrayList<>();

    public StickerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears the owned list and copies the new stickers in. A null argument throws in addAll, and
     * an empty one leaves no items.
     */
    public void setStickers(List<StickerBean> list) {
        if (this.stickers != null) {
            this.stickers.clear();
        }
        this.stickers.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_img, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {

        // isGif chooses the source: path for animated stickers and the integer id for static ones.
        // A static sticker therefore needs a valid resource id.
        if (stickers.get(i).isGif) {
            Glide.with(context).load(stickers.get(i).path).into(viewHolder.img);
        } else {
            viewHolder.img.setImageResource(stickers.get(i).id);
        }

        // The listener is rebound on every bind, so a recycled row reports its current position.
        // With no listener set, taps are ignored.
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onStickerSelectListener != null) {
                    onStickerSelectListener.onSelected(viewHolder.img, i, stickers.get(i));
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

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.show_img);
        }

    }

    public interface OnStickerSelectListener {
        /**
         * Gets the tapped ImageView itself, along with its position and sticker.
         */
        void onSelected(ImageView roteteImg, int pos, StickerBean sticker);
    }

    private OnStickerSelectListener onStickerSelectListener;

    public void setOnStickerSelectListener(OnStickerSelectListener onStickerSelectListener) {
        this.onStickerSelectListener = onStickerSelectListener;
    }
}
