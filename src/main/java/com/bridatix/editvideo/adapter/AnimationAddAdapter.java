/*
 * Lists transition effects as a thumbnail and a name, giving the tapped entry a yellow background.
 * A tap reports the position to the listener before the highlight changes. Entry 0 clears the
 * highlight instead of taking it. The adapter copies incoming items into its own list, and
 * selectedPos and oldPos track which rows need rebinding.
 */
package com.bridatix.editvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bridatix.common.bean.TransitionBean;
import com.bridatix.editvideo.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationAddAdapter extends RecyclerView.Adapter<AnimationAddAdapter.ViewHolder> {

    private List<TransitionBean> animations = new ArrayList<>();
    private Context context;
    /**
     * Index of the highlighted entry; -1 means none is highlighted.
     */
    private int selectedPos = -1;
    private int oldPos = -1;

    public AnimationAddAdapter(Context context) {
        this.context = context;

    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show until this is called again.
     */
    public void setAnimations(List<TransitionBean> animations) {
        if (this.animations != null) {
            this.animations.clear();
        }
        this.animations.addAll(animations);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.animation_add_recyclerview_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        Glide.with(context).load(animations.get(position).resId).into(holder.animationIcon);
        holder.animationName.setText(animations.get(position).name);

        // Only the row matching selectedPos gets the yellow background; every other row is reset
        // to transparent because holders are recycled.
        if (selectedPos == position){
            holder.animationIcon.setBackgroundColor(Color.YELLOW);
        } else {
            holder.animationIcon.setBackgroundColor(Color.TRANSPARENT);
        }

        // The position is captured at bind time, so the listener receives the index the row had
        // when it was last bound.
        holder.animationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onAnimationClickListener !=null){
                    onAnimationClickListener.OnClickAnimation(position);
                }
                // Entry 0 acts as a "no selection" choice, so tapping it clears the highlight; any
                // other entry becomes the highlighted one.
                if (position == 0){
                    cancelSelect();
                } else{
                    refreshItem(position);
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return animations.size();
    }

    /**
     * Remembers the previous highlight in oldPos and rebinds both rows; highlighting 3 after 1
     * repaints rows 1 and 3.
     */
    public void refreshItem(int selectedPos) {
        if (this.selectedPos != -1) {
            this.oldPos = this.selectedPos;
        }
        this.selectedPos = selectedPos;
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }

        notifyItemChanged(this.selectedPos);
    }

    /**
     * Clears the highlight and repaints the row that had it.
     */
    public void cancelSelect() {
        if( selectedPos == -1){
            return;
        }
        oldPos = selectedPos;
        selectedPos = -1;
        // Skips the repaint when that row is no longer inside the current list, for example after
        // a shorter list was set.
        if (oldPos >= getItemCount()) {
            return;
        }
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView animationIcon;
        TextView animationName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            animationIcon = itemView.findViewById(R.id.animation_icon);
            animationName = itemView.findViewById(R.id.animation_title);
        }
    }
    OnAnimationClickListener onAnimationClickListener;


    public void setOnAnimationClickListener(OnAnimationClickListener onAnimationClickListener) {
        this.onAnimationClickListener = onAnimationClickListener;
    }

    public interface OnAnimationClickListener {
        void OnClickAnimation(int position);
    }

}
