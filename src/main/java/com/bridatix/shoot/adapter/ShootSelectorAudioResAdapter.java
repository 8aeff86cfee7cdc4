/*
 * Lists audio entries for selection, and setMusics copies them in together with a type string that
 * applies to every row. Each row shows a name, a duration and a confirm button. The button reports
 * the row position with the current type, not the item, so the receiver must look the item up
 * itself. For the "recommend" type, rows also get an AudioTimeViewManager built from the item, a
 * subtitle in place of the duration and a remote avatar; for "local" they get a fixed icon.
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
import com.bridatix.common.util.TimeUtil;
import com.bridatix.common.view.AudioTimeView;
import com.bridatix.common.view.AudioTimeViewManager;
import com.bridatix.shoot.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择音乐和录音的adapter
 */
public class ShootSelectorAudioResAdapter extends RecyclerView.Adapter<ShootSelectorAudioResAdapter.ViewHolder> {
    List<MediaEntityBean> musics = new ArrayList<>();
    String type = "";
    public ShootSelectorAudioResAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list is copied, while the type replaces the previous one for all rows, so every row is
     * read using the type from the latest call.
     */
    public void setMusics(List<MediaEntityBean>list,String type){
        if(musics != null){
            musics.clear();
        }
        musics.addAll(list);
        this.type = type;
        notifyDataSetChanged();
    }

    private Context mContext;
    AudioTimeView lastAudioTimeView;
    int lastPosition;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoot_selector_audio_res, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(musics.get(position).name);
        // The duration is written for every row first; the recommend branch below then replaces it
        // with the subtitle.
        holder.duration.setText(TimeUtil.msToSecond((int)musics.get(position).duration));
        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onSelectorAudioListener != null){
                    onSelectorAudioListener.onSelectorAudioConfirm(position,type);
                }
            }
        });
        // The constant is the receiver of equals, so a null type matches neither branch instead of
        // throwing, and the icon then keeps its current image.
        if("recommend".equals(type)){
            // A new manager is created on each bind, tying the row's AudioTimeView to the item now
            // shown in it.
            AudioTimeViewManager manager  = new AudioTimeViewManager(musics.get(position));
            holder.audioTimeView.setAudioTimeViewManager(manager);
            holder.duration.setText(musics.get(position).subtitle);
            // If the avatar fails to load, Glide shows the bundled recommend-music drawable
            // instead.
            Glide.with(mContext).load(musics.get(position).avatar).error(R.drawable.icon_recommend_music_item).into(holder.icon);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else if("local".equals(type)){
            holder.icon.setImageResource(R.drawable.icon_music_item);
        }
    }
    @Override
    public int getItemCount() {
        return musics.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        TextView duration;
        TextView confirm;
        AudioTimeView audioTimeView;
        public ViewHolder(View view) {
            super(view);
            confirm = (TextView) view.findViewById(R.id.selector_tv_confirm);
            name = (TextView) view.findViewById(R.id.selector_audio_name);
            duration = (TextView) view.findViewById(R.id.selector_audio_duration);
            icon = (ImageView) view.findViewById(R.id.selector_audio_img);
            audioTimeView = (AudioTimeView) view.findViewById(R.id.audio_time_view);
        }
    }

    public void setOnSelectorAudioListener(OnSelectorAudioListener onSelectorAudioListener) {
        this.onSelectorAudioListener = onSelectorAudioListener;
    }

    private OnSelectorAudioListener onSelectorAudioListener;

    public interface OnSelectorAudioListener{
        void onSelectorAudioConfirm(int position,String type);
    }
}
