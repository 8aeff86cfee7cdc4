/*
 * Shows special-effect entries as a list of icons, each loaded through Glide, with the entry's
 * name as its title. Callers fill the list with setData and register a listener, and a tap on an
 * icon reports that position and entry. The adapter keeps its own list, so changes to the caller's
 * list show only after setData is called again.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.SpecialEffectsBean;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:特效适配器
 */

public class SpecialEffectsAdapter extends RecyclerView.Adapter<SpecialEffectsAdapter.ViewHolder> {

    /**
     * Backing list owned by the adapter. setData empties it and copies entries in, so the field is
     * never replaced and stays non-null.
     */
    private List<SpecialEffectsBean> data = new ArrayList<>();
    private Context context;
    private OnSpecialEffectSelectedListener onSpecialEffectSelectedListener;

    public SpecialEffectsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces all entries and redraws every row. The argument must not be null, because addAll
     * throws on null. An empty list leaves the adapter with no items.
     */
    public void setData(List<SpecialEffectsBean> list) {
        if (this.data != null) {
            this.data.clear();
        }
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row is inflated without attaching it to the parent, since RecyclerView attaches it
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.animation_add_recyclerview_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // iconID goes to Glide as it is, and the same entry also supplies the title text.
        Glide.with(context).load(data.get(position).iconID).into(viewHolder.icon);
        viewHolder.title.setText(data.get(position).name);
        // The listener is set again on each bind, so a recycled holder reports the position it was
        // last bound to. With no listener set, taps do nothing.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecialEffectSelectedListener != null) {
                    onSpecialEffectSelectedListener.onSelected(position, data.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.animation_icon);
            title = itemView.findViewById(R.id.animation_title);
        }

    }

    public interface OnSpecialEffectSelectedListener {
        /**
         * Receives the tapped position together with the entry at that position.
         */
        void onSelected(int pos, SpecialEffectsBean bean);
    }

    public void setOnSpecialEffectSelectedListener(OnSpecialEffectSelectedListener onSpecialEffectSelectedListener) {
        this.onSpecialEffectSelectedListener = onSpecialEffectSelectedListener;
    }

}
