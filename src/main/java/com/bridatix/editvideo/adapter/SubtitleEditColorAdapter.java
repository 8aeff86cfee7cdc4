/*
 * Lists a fixed array of colors, each shown as a text item tinted with that color. A tap sends the
 * color value to the registered OnItemOnclick. The array given to the constructor is kept as it
 * is, and its length sets the item count.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.editvideo.R;

public class SubtitleEditColorAdapter extends RecyclerView.Adapter<SubtitleEditColorAdapter.ViewHolder> {

    private int[] colors;
    private Context context;
    private boolean hasNone = false;
    private OnItemOnclick onItemOnclick;
    public SubtitleEditColorAdapter(int[] colors, Context context) {
        this.colors=colors;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.subtitle_edit_color_recyclerview_item, viewGroup, false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        // The color is shown through the item's text color, and position i maps straight to
        // colors[i].
        viewHolder.color.setTextColor(colors[i]);
        // A listener must be set through setOnItemOnclick before any row is tapped, because the
        // call below is made without a check. It receives the color value, not the position.
        viewHolder.color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            onItemOnclick.OnClickColor(colors[i]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView color;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            color= (TextView) itemView.findViewById(R.id.text_style_color);
        }
    }
    public interface OnItemOnclick{
        /**
         * Receives the chosen color as an int.
         */
        void OnClickColor(int color);
    }
    public void setOnItemOnclick(OnItemOnclick onItemOnclick) {
        this.onItemOnclick = onItemOnclick;
    }

}
