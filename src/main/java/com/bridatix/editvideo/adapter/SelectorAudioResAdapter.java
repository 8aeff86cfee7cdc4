/*
 * Lists audio tracks by name and duration, with a confirm button on each row. The type string
 * passed to setMusics covers the whole list and picks the row styling. The "recommend" type gets a
 * recommend icon and a time view driven by a manager built from the row's bean. The "local" type
 * gets a plain music icon. Confirm taps pass the row position together with that type to the
 * listener.
 */
package com.bridatix.editvideo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.common.view.AudioTimeView;
import com.bridatix.common.view.AudioTimeViewManager;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

public class SelectorAudioResAdapter extends RecyclerView.Adapter<SelectorAudioResAdapter.ViewHolder> {

    List<MediaEntityBean> musics = new ArrayList<>();
    /**
     * Applies to every row at once: "recommend" and "local" pick the styling, and any other value
     * leaves the icon and time view as the layout or a recycled holder had them.
     */
    String type = "";

    /**
     * Copies the tracks into the adapter's own list and stores the type before the full refresh,
     * so each row binds with the new type.
     */
    public void setMusics(List<MediaEntityBean> musics, String type) {
        if (this.musics != null) {
            this.musics.clear();
        }
        this.musics.addAll(musics);
        this.type = type;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selector_audio_res, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.name.setText(musics.get(position).name);
        // The duration in milliseconds is narrowed to int before formatting.
        holder.duration.setText(TimeUtil.msToSecond((int) musics.get(position).duration));

        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectorAudioListener != null) {
                    // The stored type is passed along, so the listener can tell which source list
                    // the position belongs to.
                    onSelectorAudioListener.onSelectorAudioConfirm(position, type);
                }
            }
        });

        if ("recommend".equals(type)) {
            // Each bind builds a fresh manager from this row's bean and attaches it to the time
            // view, replacing any manager left from a recycled holder.
            final AudioTimeViewManager timeViewManager = new AudioTimeViewManager(musics.get(position));
            holder.audioTimeView.setAudioTimeViewManager(timeViewManager);
            holder.icon.setImageResource(R.drawable.icon_recommend_music_item);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

        } else if ("local".equals(type)) {
            holder.icon.setImageResource(R.drawable.icon_music_item);

        }

    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView duration;
        TextView confirm;
        ImageView icon;
        AudioTimeView audioTimeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            confirm = itemView.findViewById(R.id.selector_tv_confirm);
            name = itemView.findViewById(R.id.selector_audio_name);
            duration = itemView.findViewById(R.id.selector_audio_duration);
            icon = itemView.findViewById(R.id.selector_audio_img);
            audioTimeView = itemView.findViewById(R.id.audio_time_view);

        }
    }

    int lastPosition;
    AudioTimeView lastAudioTimeView;

    private OnSelectorAudioListener onSelectorAudioListener;

    public void setOnSelectorAudioListener(OnSelectorAudioListener onSelectorAudioListener) {
        this.onSelectorAudioListener = onSelectorAudioListener;
    }

    public interface OnSelectorAudioListener {
        public void onSelectorAudioConfirm(int position, String type);


    }

}
