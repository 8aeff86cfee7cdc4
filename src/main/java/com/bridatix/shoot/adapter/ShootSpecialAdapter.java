/*
 * Shows effect entries as a preview image with a title. The preview source is picked from each
 * item's numeric type, and the title color follows its selected flag. A click on the preview sets
 * that item's flag, redraws that row and passes the position and bean to an optional listener. The
 * adapter holds the list it is given, so flags set here are visible to the caller.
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
import com.bridatix.common.bean.SpecailBean;
import com.bridatix.shoot.R;

import java.util.ArrayList;
import java.util.List;

public class ShootSpecialAdapter extends RecyclerView.Adapter<ShootSpecialAdapter.ViewHolder> {
    private List<SpecailBean> specails = new ArrayList<>();
    private Context context;
    public ShootSpecialAdapter(Context context){
        this.context = context;
    }
    /**
     * Keeps the caller's list rather than copying it; a null list would make getItemCount throw.
     */
    public void setSpecails(List<SpecailBean>list){
        specails = list;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoot_special_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        //加载资源预览图
        if (specails.get(position).type == 1) {
            Glide.with(context)
                    .load(specails.get(position).path)
                .into(holder.preview);
        } else if(specails.get(position).type == 2){
            Glide.with(context)
                    .load(specails.get(position).previewPath)
                    .into(holder.preview);
        }else if(specails.get(position).type == 3){
            Glide.with(context)
                    .load(specails.get(position).path)
                    .into(holder.preview);
        }else if(specails.get(position).type == 4){
            Glide.with(context)
                    .load(specails.get(position).previewPath).into(holder.preview);
        }else if(specails.get(position).type == 5){
            Glide.with(context)
                    .load(specails.get(position).previewPath).into(holder.preview);
        }

        // Both colors are set so a reused holder never keeps the color of a different item.
        if(specails.get(position).selected){
            holder.title.setTextColor(context.getResources().getColor(R.color.red2));
        }else {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        }
        holder.title.setText(specails.get(position).title);
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this item's flag is set and only this row is redrawn. Flags on other items
                // stay as they are, so several can show as selected at once.
                specails.get(position).selected = true;
                notifyItemChanged(position);
                if(onSpecialSelectListener != null){
                    onSpecialSelectListener.onSelect(position,specails.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return specails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView preview;
        TextView title;
        public ViewHolder(View view) {
            super(view);
            preview = (ImageView) view.findViewById(R.id.special_img);
            title = (TextView) view.findViewById(R.id.special_title_tv);
        }
    }

    public void setOnSpecialSelectListener(OnSpecialSelectListener onSpecialSelectListener) {
        this.onSpecialSelectListener = onSpecialSelectListener;
    }

    private OnSpecialSelectListener onSpecialSelectListener;

    public interface OnSpecialSelectListener{
        void onSelect(int position,SpecailBean bean);
    }
}
