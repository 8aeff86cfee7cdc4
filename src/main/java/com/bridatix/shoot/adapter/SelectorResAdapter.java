/*
 * Shows the user's chosen media as a numbered strip. Each row has a thumbnail, a duration label
 * and a delete button whose click reaches an optional listener as the row position. The adapter
 * keeps a reference to the list it is given, not a copy, so the caller and setSelected work on
 * that same list. setSelected also empties the previous list before switching to a new one.
 */
package com.bridatix.shoot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.MediaEntityBean;
import com.bridatix.common.util.FileUtil;
import com.bridatix.common.util.TimeUtil;
import com.bridatix.shoot.R;

import java.util.List;

public class SelectorResAdapter extends RecyclerView.Adapter<SelectorResAdapter.ViewHolder> {

    private List<MediaEntityBean> selected;

    /**
     * Lists are compared by reference, so passing the same list again keeps its contents and only
     * refreshes the rows.
     */
    public void setSelected(List<MediaEntityBean>selected){
        // Any earlier, different list is cleared before the incoming one is stored.
        if(this.selected != null && this.selected != selected){
            this.selected.clear();
        }
        this.selected = selected;
        notifyDataSetChanged();
    }

    private Context context;

    public SelectorResAdapter(List<MediaEntityBean>selected, Context context){
        this.selected = selected;
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_res, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Types are matched by prefix. "video" rows get their stored duration and a thumbnail
        // built from the item id. "image" rows get a fixed 00:03 label and a Glide load of the
        // path. Any other type leaves both views as they were.
        if(selected.get(position).type.startsWith("video")){
            holder.duration.setText(TimeUtil.msToSecond((int)selected.get(position).duration));
            holder.imageView.setImageBitmap(FileUtil.getVideoThumbnail(context,selected.get(position).id));
        }else if(selected.get(position).type.startsWith("image")){
            holder.duration.setText("00:03");
            Glide.with(context).load(selected.get(position).path).into(holder.imageView);
        }
        // Numbers are 1-based, so the first row shows 1 and the fourth shows 4.
        holder.count.setText((position+1)+"");
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, delete clicks do nothing; the position passed is the one
                // this row was bound with.
                if(onSelectedResDeleteListener != null){
                    onSelectedResDeleteListener.onResDelete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so a change made by the caller shows
        // after the next notify.
        return selected.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView count;
        TextView duration;
        ImageView delete;
        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.selected_pic_img);
            delete = (ImageView) view.findViewById(R.id.selected_delete_img);
            count = (TextView) view.findViewById(R.id.selected_count_tv);
            duration = (TextView) view.findViewById(R.id.selected_dur_tv);
        }
    }

    public void setOnSelectedResDeleteListener(OnSelectedResDeleteListener onSelectedResDeleteListener) {
        this.onSelectedResDeleteListener = onSelectedResDeleteListener;
    }

    private OnSelectedResDeleteListener onSelectedResDeleteListener;

    public interface OnSelectedResDeleteListener{
        void onResDelete(int position);
    }
}
