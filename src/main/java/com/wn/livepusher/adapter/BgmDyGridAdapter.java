/*
 * Supplies the cells of a grid built on BaseDynamicGridAdapter, one per BgmItem, each showing only
 * the item's name. getView inflates a cell only when no view is given to reuse. It stores a holder
 * in that view's tag, and on reuse it takes the holder back, so each cell view looks up its title
 * view only once.
 */
package com.wn.livepusher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wn.cutvideo.R;
import com.wn.cutvideo.widget.dygrid.BaseDynamicGridAdapter;
import com.wn.livepusher.model.BgmItem;

import java.util.List;

public class BgmDyGridAdapter extends BaseDynamicGridAdapter<BgmItem> {

    public BgmDyGridAdapter(Context context, int columnCount) {
        super(context, columnCount);
    }

    public BgmDyGridAdapter(Context context, List<BgmItem> list, int columnCount) {
        super(context, list, columnCount);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BgmDyGridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.livepusher_dynamic_item_grid, null, false);
            holder = new BgmDyGridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BgmDyGridHolder) convertView.getTag();
        }

        // getItem returns Object from the base class, so the cast expects every stored element to
        // be a BgmItem. The holder then writes that item's name into the title view.
        BgmItem bgmItem = (BgmItem) getItem(i);
        holder.build(bgmItem.getName());
        return convertView;
    }


    private class   BgmDyGridHolder{
        private TextView titleText;

        private BgmDyGridHolder(View itemView) {
            this.titleText = itemView.findViewById(R.id.item_title);
        }

        void build(String title){
            titleText.setText(title);
        }

    }
}
