/*
 * Shows color swatches with an optional "none" slot in front. Position 0 is always reserved for
 * that slot, but it is visible only when hasNone is true. Positions from 1 on fill their
 * background with colors[position - 1]. A tap reports the color with its adapter position, and
 * Color.TRANSPARENT stands for the "none" slot.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.editvideo.R;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {

    private OnClickColorListener onClickColorListener;
    /**
     * When false, position 0 still counts as an item but is hidden, so the colors keep positions 1
     * and up.
     */
    private boolean hasNone;

    /**
     * Redraws every row, because this flag only changes how position 0 is bound.
     */
    public void setHasNone(boolean hasNone) {
        this.hasNone = hasNone;
        notifyDataSetChanged();
    }

    public interface  OnClickColorListener{
        void OnClickColor(int color, int pos);
    }

    public void setOnClickColorListener(OnClickColorListener onClickColorListener) {
        this.onClickColorListener = onClickColorListener;
    }


    private int[] colors;
    private Context context;

    public TextColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_style_recyclerview_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        // Hiding slot 0 with GONE instead of dropping it keeps colors[i] at position i + 1 whether
        // or not hasNone is set.
        if (position == 0) {
            if (hasNone) {
                viewHolder.color.setVisibility(View.VISIBLE);
                // The transparent background removes any swatch color left behind by a recycled
                // holder, so only the none icon shows.
                viewHolder.color.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                viewHolder.color.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_none_selector));
                viewHolder.color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickColorListener != null) {
                            // Transparent is the value sent for "none", always paired with
                            // position 0.
                            onClickColorListener.OnClickColor(Color.TRANSPARENT, position);
                        }
                    }
                });
            } else {
                viewHolder.color.setVisibility(View.GONE);
            }
        }

        // Example: with two colors, position 1 fills with colors[0] and position 2 with colors[1].
        // Tapping position 2 sends colors[1] and 2.
        if (position > 0) {
            viewHolder.color.setVisibility(View.VISIBLE);
            // Visibility and image are reset because the recycled holder may have shown the hidden
            // or none-icon slot before.
            viewHolder.color.setImageBitmap(null);
            viewHolder.color.setBackgroundColor(colors[position-1]);
            viewHolder.color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickColorListener != null) {
                        onClickColorListener.OnClickColor(colors[position - 1], position);
            }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The count is colors.length + 1: one item for the "none" slot plus one per color.
        // With 5 colors, positions 1 to 5 show colors[0] to colors[4].
        return colors.length + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView color;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            color = (ImageView) itemView.findViewById(R.id.text_style_recyclerview_item_color);
        }
    }

}
