/*
 * Pages through a fixed list of prebuilt views, attaching the view for a position when the pager
 * asks for it and detaching it when the page is destroyed.
 */
package com.wn.livepusher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class SettingtPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public SettingtPagerAdapter(List<View> views){
       mViews=views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the view itself, so identity is the match.
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view=mViews.get(position);
        // The same view instance is reused, so it must not already have another parent when added.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


}
