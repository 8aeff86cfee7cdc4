/*
 * Lists filters with an icon and a title, keeping at most one marked as selected. setFilters
 * copies the given filters into the adapter's own list, and setCheckFilter moves the selected
 * flag. A row click first moves the mark, then tells an optional listener which position and
 * FilterBean were chosen. Every change refreshes the whole list.
 */
package com.bridatix.shoot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.FilterBean;
import com.bridatix.shoot.R;

import java.util.ArrayList;
import java.util.List;

public class ShootFilterAdapter extends RecyclerView.Adapter<ShootFilterAdapter.ViewHolder> {
    List<FilterBean> filters = new ArrayList<>();
    Context context;
    public ShootFilterAdapter(Context context) {
        this.context = context;
    }
    /**
     * The items are copied in, so later changes to the caller's list do not reach the adapter; a
     * null list makes addAll throw NullPointerException.
     */
    public void setFilters(List<FilterBean>list){
        if(filters != null){
            filters.clear();
        }
        filters.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes are ignored. With five filters, index 5 returns at once, while index 2
     * clears the flag on all five and sets it on the third.
     */
    public void setCheckFilter(int index) {
        if (index < 0 || index >= filters.size())
            return;
        for (int i = 0; i < filters.size(); i++) {
            FilterBean f = filters.get(i);
            f.selected = false;
        }
        filters.get(index).selected = true;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoot_filter_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.filterTitle.setText(filters.get(position).getTitleName());
        holder.filterIcon.setImageResource(filters.get(position).getResId());
        // The color is set in both branches so a reused holder is reset; 0 is fully transparent.
        if(filters.get(position).selected){
            holder.filterSelected.setBackgroundColor(0x99D81B60);
        }else{
            holder.filterSelected.setBackgroundColor(0);
        }
        holder.filterRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is updated before the listener runs, so the listener receives a
                // bean that is already flagged.
                setCheckFilter(position);
                if(onSelectFilterListener != null){
                    onSelectFilterListener.onSelected(position,filters.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView filterIcon;
        ImageView filterSelected;
        TextView filterTitle;
        RelativeLayout filterRl;
        public ViewHolder(View view) {
            super(view);
            filterIcon = (ImageView) view.findViewById(R.id.filter_icon_img);
            filterSelected = (ImageView) view.findViewById(R.id.iv_filter_select);
            filterTitle = (TextView) view.findViewById(R.id.filter_title_tv);
            filterRl = (RelativeLayout) view.findViewById(R.id.filter_rl);
        }
    }

    public void setOnSelectFilterListener(OnSelectFilterListener onSelectFilterListener) {
        this.onSelectFilterListener = onSelectFilterListener;
    }

    private OnSelectFilterListener onSelectFilterListener;

    public interface OnSelectFilterListener{
        void onSelected(int position,FilterBean bean);
    }
}
