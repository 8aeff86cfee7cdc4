/*
 * Shows a fixed list of views, one per ViewPager page. instantiateItem adds the view at a
 * position, destroyItem removes it, and the page count equals the list size.
 */
package com.wn.livepusher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ProductPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public ProductPagerAdapter(List<View> views) {
        this.mViews = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page, matched by the identity
        // test in isViewFromObject.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
