/*
 * Shows a grid of video and image thumbnails that the user can tap or tick. Each row is drawn from
 * fields on its MediaEntityBean: duration, type, the selected flag, the pick number and the added
 * flag. A thumbnail tap and the check circle report through separate listeners. The checkEnable
 * flag decides whether the circle shows the tick itself after reporting. Selection state lives in
 * the beans, so the caller changes them and then notifies the adapter.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.common.view.CircleCheckView;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

    private Context context;
    private List<MediaEntityBean> datas = new ArrayList<>();
    /**
     * When false, the check circle still reports a check but does not tick itself, leaving the
     * caller to decide.
     */
    private boolean checkEnable = true;

    public MediaAdapter(Context context) {
        this.context = context;

    }

    /**
     * Copies the elements into the adapter's own list rather than keeping the caller's list.
     */
    public void setDatas(List<MediaEntityBean> datas) {
        if (this.datas != null) {
            this.datas.clear();
        }
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes made through it need a notify call before they
     * show.
     */
    public List<MediaEntityBean> getDatas() {
        return datas;
    }

    public void setCircleCheckEnable(boolean enable) {
        this.checkEnable = enable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_res_thumbnail, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Cell height is one third of the screen width after 60dp is taken off; on a 1080px screen
        // at density 3, that is (1080 − 180) / 3 = 300px.
        holder.container.getLayoutParams().height = (MeasureUtil.getScreenWidth(context) - MeasureUtil.dip2px(context, 60)) / 3;

        //动态数据
        holder.durationTv.setText(TimeUtil.msToSecond((int) datas.get(position).duration));
        Glide.with(context).load(datas.get(position).path).into(holder.resThumbnail);
        // The type string is matched by prefix: video rows show their duration label and image
        // rows hide it.
        if (datas.get(position).type.startsWith("video")) {
            holder.durationTv.setVisibility(View.VISIBLE);
        } else if (datas.get(position).type.startsWith("image")) {
            holder.durationTv.setVisibility(View.GONE);
        }
        holder.resThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, datas.get(position));
                }

            }
        });

        // The tick overlay shows only when the item is flagged selected and also has a pick
        // number; otherwise it is hidden and the circle is unchecked, though the number is still
        // passed on.
        if (datas.get(position).selected && datas.get(position).selectedPosition != -1) {
            holder.selectedStatus.setVisibility(View.VISIBLE);
            holder.circleCheckView.setCount(datas.get(position).selectedPosition);
            holder.circleCheckView.setCheck(true);
        } else {
            holder.selectedStatus.setVisibility(View.GONE);
            holder.circleCheckView.setCount(datas.get(position).selectedPosition);
            holder.circleCheckView.setCheck(false);
        }
        holder.circleCheckView.setCircleColor(Color.parseColor("#FFDB3253"));
        // The circle stays tappable on every row; the checkEnable flag only governs whether it
        // draws its own tick.
        holder.circleCheckView.setCheckEnable(true);
        holder.circleCheckView.setOnCircleCheckListener(new CircleCheckView.OnCircleCheckListener() {
            @Override
            public void onCheck() {
                // The listener runs first, so by the time the tick is drawn the caller has already
                // handled the check; with no listener, nothing changes.
                if (onCheckListener != null) {
                    onCheckListener.onCheck(position, datas.get(position));
                    if (checkEnable) {
                        holder.circleCheckView.setCheck(true);
                    }
                }
            }

            @Override
            public void onUnCheck() {
                if (onCheckListener != null) {
                    onCheckListener.onUnCheck(position, datas.get(position));
                    // The tick is cleared when checkEnable is on or when the circle is currently
                    // ticked, so a ticked circle always clears even when checkEnable is off.
                    if (checkEnable || holder.circleCheckView.isCheck()) {
                        holder.circleCheckView.setCheck(false);
                    }
                }
            }
        });

        // Items already added show a status label; the text is reset on other rows because holders
        // are recycled.
        if (datas.get(position).added) {
            holder.addedStatusTv.setVisibility(View.VISIBLE);
            holder.addedStatusTv.setText(context.getResources().getString(R.string.res_status));
        } else {
            holder.addedStatusTv.setVisibility(View.GONE);
            holder.addedStatusTv.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView resThumbnail;
        TextView durationTv;
        TextView addedStatusTv;

        RelativeLayout selectedStatus;
        CircleCheckView circleCheckView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.video_and_pic_item_container_rl);
            resThumbnail = itemView.findViewById(R.id.res_cover_pic);
            durationTv = itemView.findViewById(R.id.res_duration_tv);
            addedStatusTv = itemView.findViewById(R.id.added_status_video);

            selectedStatus = itemView.findViewById(R.id.selected_status);
            circleCheckView = itemView.findViewById(R.id.selected_circle_view);

        }


    }

    private OnCheckListener onCheckListener;

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        public void onCheck(int position, MediaEntityBean bean);

        public void onUnCheck(int position, MediaEntityBean bean);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MediaEntityBean bean);
    }

}
