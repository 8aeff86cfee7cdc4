/*
 * Lists transitions as rows with an icon and a name. A check mark appears on each entry whose bean
 * has isSelect set. setTransitionBeans copies the beans into the adapter's own list. Tapping a row
 * moves the selection to it, except at position 0, then reports the position to the listener and
 * redraws that row. The selection lives in the bean objects, so taps change the caller's beans as
 * well.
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
import com.bridatix.common.bean.TransitionBean;
import com.bridatix.editvideo.R;

import java.util.ArrayList;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.ViewHolder> {

    private Context context;
    private int selectedPos = -1;
    private int oldPos = -1;
    private ArrayList<TransitionBean> transitionBeans = new ArrayList<>();
    private onTransitionItemClick onTransitionItemClick;

    /**
     * Clears and refills the owned list, and a null argument throws in addAll. isSelect is taken
     * from the beans as given, so the caller decides the starting selection.
     */
    public void setTransitionBeans(ArrayList<TransitionBean> list) {
        if (this.transitionBeans != null) {
            this.transitionBeans.clear();
        }
        this.transitionBeans.addAll(list);
        notifyDataSetChanged();
    }

    public TransitionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent's context; the stored context is used here only for Glide.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_video_transition, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        viewHolder.textView.setText(transitionBeans.get(position).name);

        Glide.with(context).load(transitionBeans.get(position).resId).into(viewHolder.imageView);

        // Visibility is set in both branches, so a recycled row never keeps the check mark of an
        // earlier entry.
        if (transitionBeans.get(position).isSelect){
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkImage.setVisibility(View.GONE);
        }

        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 never becomes selected and leaves the current selection in place, but
                // its tap is still reported. Example: with item 2 selected, tapping 0 keeps 2
                // checked and calls onTransitionClick(0).
                if (position!=0){
                    // Clears every selected bean, not just the first one found, and redraws each
                    // cleared row so its check mark goes away.
                    for (int i = 0; i < transitionBeans.size(); i++) {
                        if (transitionBeans.get(i).isSelect){
                            transitionBeans.get(i).isSelect=false;
                            notifyItemChanged(i);
                        }
                    }
                    transitionBeans.get(position).isSelect=true;
                }


                if (onTransitionItemClick != null) {
                    onTransitionItemClick.onTransitionClick(position);
                }
                // Redraws the tapped row so its new check mark shows. This runs after the listener
                // has been called.
                notifyItemChanged(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return transitionBeans.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView, checkImage;
        RelativeLayout item;
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_des);
            imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
            checkImage = (ImageView) itemView.findViewById(R.id.iv_video_select);
            item = (RelativeLayout) itemView.findViewById(R.id.transition_dialog_item_rl);
        }

    }

    public interface onTransitionItemClick {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onTransitionClick(int i);
    }

    public void setOnTransitionItemClick(TransitionAdapter.onTransitionItemClick onTransitionItemClick) {
        this.onTransitionItemClick = onTransitionItemClick;
    }
}
