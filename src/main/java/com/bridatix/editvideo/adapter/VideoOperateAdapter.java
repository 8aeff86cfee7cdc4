/*
 * Binds a list of VideoOperateBean to icon-and-title rows and forwards taps to one listener. The
 * listener receives the bound position and the bean's operateName. A null list shows no rows.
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

import com.bridatix.common.bean.VideoOperateBean;
import com.bridatix.editvideo.R;

import java.util.List;

/**
 * 主菜单: one icon and title per editing tool; a tap reports the position and the title.
 */
public class VideoOperateAdapter extends RecyclerView.Adapter<VideoOperateAdapter.ViewHolder> {

    private List<VideoOperateBean> operates;
    private Context context;
    private OnClickListener onClickListener;

    public VideoOperateAdapter(List<VideoOperateBean> operates, Context context) {
        this.operates = operates;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false gives the row the parent's layout params but leaves
        // adding it to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clip_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // The position and bean are captured when the row is bound, and the click reports those
        // values.
        final VideoOperateBean bean = operates.get(position);
        viewHolder.icon.setImageResource(bean.resId);
        viewHolder.title.setText(bean.operateName);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so calling setOnClickListener after binding
                // still works without a rebind, and a tap with no listener does nothing.
                if (onClickListener != null) {
                    onClickListener.onClickListener(position, bean.operateName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return operates == null ? 0 : operates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.clip_dialog_img_icon);
            title = itemView.findViewById(R.id.clip_dialog_tv_title);
        }
    }

    public interface OnClickListener {
        void onClickListener(int position, String videoMenuTitle);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
