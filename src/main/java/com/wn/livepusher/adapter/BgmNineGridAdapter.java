/*
 * Shows a fixed grid of nine buttons. Each button is bound to the BgmItem at the same index of the
 * list given to the constructor. A tap on a bound button passes that item to the optional click
 * listener. The list is kept by reference, so changes its owner makes appear after the next
 * refresh.
 */
package com.wn.livepusher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wn.cutvideo.R;
import com.wn.cutvideo.WnApp;
import com.wn.livepusher.model.BgmItem;

import java.util.List;

public class BgmNineGridAdapter extends RecyclerView.Adapter<BgmNineGridAdapter.BgmNineGridHolder> {

    private List<BgmItem> mBgmItemList;
    private OnItemClickListener mOnItemClickListener;
    private static final int COUNT_NINE = 9; // 固定展示9个bgm格子

    public BgmNineGridAdapter(List<BgmItem> list) {
        this.mBgmItemList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BgmNineGridHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BgmNineGridHolder(LayoutInflater.from(WnApp.getInstance()).inflate(R.layout.livepusher_nine_grid, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BgmNineGridHolder bgmNineGridHolder, int i) {
        // The grid always has nine cells, but only indexes inside the list get a name and a click
        // listener. With 4 items, cells 4 to 8 get nothing from this method.
        if (mBgmItemList != null && i < mBgmItemList.size()) {
            BgmItem item = mBgmItemList.get(i);
            bgmNineGridHolder.btnNine.setText(item.getName());
            bgmNineGridHolder.btnNine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count ignores the list size, so a list longer than nine shows only its first nine
        // items.
        return COUNT_NINE;//固定展示9个格子
    }

    class BgmNineGridHolder extends RecyclerView.ViewHolder {
        private Button btnNine;

        public BgmNineGridHolder(View itemView) {
            super(itemView);
            btnNine = itemView.findViewById(R.id.btn_item_nine);
        }
    }

    public interface OnItemClickListener {
        void onClick(BgmItem item);
    }
}
