/*
 * Lists SpecailBean items by title. Each row has a confirm button that hands the row position and
 * its bean to an optional listener.
 */
package com.bridatix.shoot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatix.common.bean.SpecailBean;
import com.bridatix.shoot.R;

import java.util.ArrayList;
import java.util.List;

public class ShootSelectMusicAdapter extends RecyclerView.Adapter<ShootSelectMusicAdapter.ViewHolder> {
    private List<SpecailBean> resList = new ArrayList<>();
    private Context context;
    public ShootSelectMusicAdapter(Context context){
        this.context = context;
    }

    /**
     * Stores the given list itself, not a copy, so edits the caller makes later show up after the
     * next refresh. A null list would make getItemCount throw.
     */
    public void setResList(List<SpecailBean>l){
        resList = l;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shoot_selector_audio_res_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.musicName.setText(resList.get(position).title);
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored; the position is the one captured when
                // the row was bound.
                if(onSelectedMusicListener != null){
                    onSelectedMusicListener.onSelected(position,resList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView musicName;
        TextView confirm;
        public ViewHolder(View view) {
            super(view);
            musicName = (TextView) view.findViewById(R.id.selector_audio_name);
            confirm = (TextView) view.findViewById(R.id.selector_tv_confirm);
        }
    }

    public void setOnSelectedMusicListener(OnSelectedMusicListener onSelectedMusicListener) {
        this.onSelectedMusicListener = onSelectedMusicListener;
    }

    private OnSelectedMusicListener onSelectedMusicListener;

    public interface OnSelectedMusicListener{
        void onSelected(int position,SpecailBean bean);
    }
}
