/*
 * Lists saved video cache configurations, each with a thumbnail, name, update date and duration,
 * in one of two modes set by viewType. In mode 1, taps go to listeners: a row tap sends its
 * configuration, and a tap on the check icon sends its position. In any other mode, the adapter
 * handles multi-select itself by toggling positions in checkItemList and swapping the icon in
 * place. getCheckItemList returns those positions sorted. setViewType empties the selection unless
 * the new mode is 2.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.util.VideoCacheConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCacheAdapter extends RecyclerView.Adapter<VideoCacheAdapter.ViewHolder> {

    Context context;
    List<VideoCacheConfiguration> configurations = new ArrayList<>();
    /**
     * Holds adapter positions, not configurations, so entries refer to the order at the time of
     * checking. setConfigurations leaves them as they are.
     */
    List<Integer> checkItemList = new ArrayList<>();
    /**
     * 1 shows the menu icon and forwards taps, and any other value shows check marks. setViewType
     * keeps the checked positions only when switching to 2.
     */
    int viewType = 1;

    private OnClickItemListener onClickItemListener;
    private OnClickCheckListener onClickCheckListener;

    public VideoCacheAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears the owned list and copies the new one in. An empty list returns right after the
     * redraw with no items, and a null list throws at size().
     */
    public void setConfigurations(List<VideoCacheConfiguration> list) {
        if (this.configurations != null) {
            this.configurations.clear();
        }
        if (list.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        this.configurations.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows so every icon switches between the menu and check images.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        if (this.viewType != 2) {
            this.checkItemList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Sorts in place and returns the adapter's own list rather than a copy, so the caller sees and
     * can change the selection. Example: checking rows 3 and then 1 returns [1, 3].
     */
    public List<Integer> getCheckItemList() {
        Collections.sort(checkItemList);
        return checkItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_cache, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        viewHolder.name.setText(configurations.get(position).getCustomName());
        // Shows only the part of the update time before the first '-'. With no '-', split returns
        // the whole string.
        viewHolder.updateTime.setText("更新于 " + configurations.get(position).getUpdateTime().split("-")[0]);
        viewHolder.duration.setText(TimeUtil.usToSecond(configurations.get(position).getVideoDuration()));

        // The icon is chosen on every bind, so a recycled row matches its position's checked
        // state.
        if (viewType == 1) {
            viewHolder.check.setImageResource(R.drawable.icon_video_cache_menu);
        } else if (checkItemList.contains(position)) {
            viewHolder.check.setImageResource(R.drawable.icon_video_cache_check);
        } else {
            viewHolder.check.setImageResource(R.drawable.icon_video_cache_uncheck);
        }

        // In select mode, the icon and the whole row both toggle the check. Only mode 1 routes
        // them to separate listeners.
        viewHolder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType == 1) {
                    if (onClickCheckListener != null) {
                        onClickCheckListener.onClickCheck(position);
                    }
                } else {
                    setCheckStatus(position, viewHolder);
                }
            }
        });

        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewType == 1) {
                    if (onClickItemListener != null) {
                        onClickItemListener.onClickItem(position, configurations.get(position));
                    }
                } else {
                    setCheckStatus(position, viewHolder);
                }
            }
        });

        Glide.with(context).load(configurations.get(position).getThumbnailPath()).into(viewHolder.thumbnail);
    }

    /**
     * Toggles without any notify call by updating this holder's icon directly. The position is
     * boxed so remove deletes that value, not the element at that index. Example: with [0, 5],
     * toggling 5 removes the value 5 and leaves [0]; remove(5) on an int would try index 5
     * instead.
     */
    private void setCheckStatus(int position, ViewHolder viewHolder) {
        if (checkItemList.contains(position)) {
            viewHolder.check.setImageResource(R.drawable.icon_video_cache_uncheck);
            checkItemList.remove((Integer) position);
        } else {
            viewHolder.check.setImageResource(R.drawable.icon_video_cache_check);
            checkItemList.add(position);
        }
    }

    @Override
    public int getItemCount() {
        return configurations.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, check;
        RelativeLayout item;
        TextView name, updateTime, duration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.video_cache_list_item_rl);
            thumbnail = itemView.findViewById(R.id.video_cache_thumbnail_iv);
            name = itemView.findViewById(R.id.video_cache_name_tv);
            updateTime = itemView.findViewById(R.id.video_cache_update_time_tv);
            duration = itemView.findViewById(R.id.video_cache_duration_tv);
            check = itemView.findViewById(R.id.video_cache_check);
        }
    }

    public interface OnClickItemListener {
        /**
         * Receives the tapped position and its configuration, in mode 1 only.
         */
        void onClickItem(int position, VideoCacheConfiguration configuration);
    }

    public interface OnClickCheckListener {
        /**
         * Receives the position whose check icon was tapped, in mode 1 only.
         */
        void onClickCheck(int position);
    }

    public void setOnClickCheckListener(OnClickCheckListener onClickCheckListener) {
        this.onClickCheckListener = onClickCheckListener;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
