/*
 * Lists speed curves from ClipBean items, each with an icon and a title, and tracks a single
 * selected position. A tap on an icon only reports its position, and the highlight changes only
 * when refreshItem is called. Position 0 shows its selection as a red icon background. Any other
 * selected position shows an edit button, and a tap on it goes to onClickCurveEdit.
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
import com.bridatix.common.bean.ClipBean;
import com.bridatix.editvideo.R;

import java.util.List;

public class VariableSpeedCurveAdapter extends RecyclerView.Adapter<VariableSpeedCurveAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference and not copied, so changes to it need a notify call
     * before they show.
     */
    private List<ClipBean> curves;
    /**
     * -1 means nothing is selected. oldPos holds the previous selection so its row can be redrawn
     * without the highlight.
     */
    private int selectedPos = -1;
    private int oldPos = -1;
    private OnClickCurveSpeedListener onClickCurveSpeedListener;

    public VariableSpeedCurveAdapter(List<ClipBean> curves, Context context) {
        this.curves = curves;
        this.context = context;
    }

    /**
     * Moves the selection and redraws only the old and new rows. Example: with 2 selected,
     * refreshItem(4) sets oldPos to 2 and selectedPos to 4, then redraws rows 2 and 4. On the
     * first call both are -1, so only the new row is redrawn.
     */
    public void refreshItem(int adapterPosition){
        if(selectedPos!=-1) oldPos = selectedPos;
        selectedPos = adapterPosition;
        if(oldPos!=-1) notifyItemChanged(oldPos);
        notifyItemChanged(selectedPos);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_variable_speed_curve, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

        Glide.with(context).load(curves.get(position).getIconID()).into(viewHolder.curveImg);
        viewHolder.title.setText(curves.get(position).getTitleName());

        //背景色清空
        viewHolder.curveImg.setBackgroundColor(Color.TRANSPARENT);

        // Reports the position only; the selection itself is left for refreshItem to change.
        viewHolder.curveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickCurveSpeedListener!=null)
                    onClickCurveSpeedListener.onClickCurve(position);
            }
        });

        // Position 0 shows its selection only by the red background and never gets the edit
        // button.
        if(position ==selectedPos && position==0){
            //红色
            viewHolder.curveImg.setBackgroundColor(Color.RED);
        }

        // Only here does the edit button get a listener, so only the selected non-zero row can
        // send onClickCurveEdit.
        if(selectedPos!=-1 && selectedPos == position && position!=0){
            //编辑按钮可见
            viewHolder.edit.setVisibility(View.VISIBLE);

            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickCurveSpeedListener!=null)
                        onClickCurveSpeedListener.onClickCurveEdit(position);
                }
            });
        }else{
            //编辑按钮不可见
            viewHolder.edit.setVisibility(View.GONE);
            // Unselected rows drop the edit listener as well as hiding the button, so a recycled
            // view cannot report an earlier position.
            viewHolder.edit.setOnClickListener(null);
        }



    }

    @Override
    public int getItemCount() {
        return curves.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        ImageView curveImg;
        TextView title;
        TextView edit ;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            curveImg = itemView.findViewById(R.id.variable_speed_curve_img);
            title = itemView.findViewById(R.id.variable_speed_curve_title);
            edit = itemView.findViewById(R.id.variable_speed_curve_edit);
        }

    }

    /**
     * Two callbacks: one for choosing a curve and one for editing the selected curve.
     */
    public interface OnClickCurveSpeedListener{

        void onClickCurve(int position);

        void onClickCurveEdit(int position);

    }

    public void setOnClickCurveSpeedListener(OnClickCurveSpeedListener onClickCurveSpeedListener) {
        this.onClickCurveSpeedListener = onClickCurveSpeedListener;
    }

}
