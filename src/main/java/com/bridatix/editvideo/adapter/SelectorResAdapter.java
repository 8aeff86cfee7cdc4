/*
 * Shows the items picked so far as numbered thumbnails, each with a duration label and a delete
 * button. The adapter keeps the list it is given rather than a copy. A delete tap only reports the
 * position, so the caller removes the item from that list and then notifies. Video rows show their
 * real duration, and image rows show a fixed three-second label.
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
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.R;

import java.util.List;

public class SelectorResAdapter extends RecyclerView.Adapter<SelectorResAdapter.ViewHolder> {

    private List<MediaEntityBean> selected;
    private Context context;

    /**
     * Holds the caller's list itself, so the caller's later additions or removals show up after a
     * notify call.
     */
    public SelectorResAdapter(List<MediaEntityBean> selected, Context context) {
        this.selected = selected;
        this.context = context;
    }

    /**
     * When a different list is already held, that old list is cleared before the incoming list is
     * taken. A null argument makes later item counting throw.
     */
    public void setSelected(List<MediaEntityBean> selected) {
        if (this.selected != null && this.selected != selected) {
            this.selected.clear();
        }
        this.selected = selected;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_res, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // The type is matched by prefix; a type that is neither video nor image leaves the
        // thumbnail and duration from whatever this holder showed last.
        if (selected.get(position).type.startsWith("video")) {
            holder.duration.setText(TimeUtil.msToSecond((int) selected.get(position).duration));
            Glide.with(context).load(selected.get(position).path).into(holder.imageView);
        } else if (selected.get(position).type.startsWith("image")) {
            // Images have no duration of their own, so a fixed "00:03" label is shown.
            holder.duration.setText("00:03");
            Glide.with(context).load(selected.get(position).path).into(holder.imageView);
        }
        // The badge counts from 1: the first row shows "1" and the fifth shows "5".
        holder.count.setText(position + 1 + "");

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectedResDeleteListener != null) {
                    // Reports the position captured at bind time; removing the item and refreshing
                    // the list is left to the listener.
                    onSelectedResDeleteListener.onResDelete(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Throws if a null list was set, because the size is read directly.
        return selected.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView delete;
        TextView duration;
        TextView count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.selected_pic_img);
            delete = itemView.findViewById(R.id.selected_delete_img);
            count = itemView.findViewById(R.id.selected_count_tv);
            duration = itemView.findViewById(R.id.selected_dur_tv);

        }
    }

    private OnSelectedResDeleteListener onSelectedResDeleteListener;

    public void setOnSelectedResDeleteListener(OnSelectedResDeleteListener onSelectedResDeleteListener) {
        this.onSelectedResDeleteListener = onSelectedResDeleteListener;
    }

    public interface OnSelectedResDeleteListener {
        public void onResDelete(int position);
    }

}
