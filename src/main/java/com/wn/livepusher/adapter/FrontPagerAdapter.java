/*
 * Feeds a ViewPager from a list of prebuilt views and makes it loop. With two or more views, each
 * pager position maps to a view by position modulo the list size. Because one view can serve
 * several positions, instantiateItem attaches a view only if it has no parent. destroyItem
 * detaches a view only if no position in the pager's live window still maps to it.
 */
package com.wn.livepusher.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FrontPagerAdapter extends PagerAdapter {

    private List<View> mViewList;

    public List<View> getViewList() {
        return mViewList;
    }

    public void setViewList(List<View> viewList) {
        this.mViewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages, and a single view gives 1 so it cannot scroll. Two
        // or more views give Integer.MAX_VALUE.
        int count = mViewList == null || mViewList.size() == 0 ? 0 : Integer.MAX_VALUE;
        if (mViewList != null && mViewList.size() == 1){
            count = 1;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int curPosition = innerPosition(position);
        if (mViewList.get(curPosition).getParent() == null){
            container.addView(mViewList.get(curPosition));
        }
        return mViewList.get(curPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int curPosition = innerPosition(position);
        // A shared view stays attached while another position in the pager's range still uses it.
        if (!isViewInUse(container, curPosition)){
            container.removeView(mViewList.get(curPosition));
        }
    }

    private boolean isViewInUse(ViewGroup container, int index){
        if (!(container instanceof ViewPager)){
            return false;
        }
        ViewPager pager = (ViewPager) container;
        int cur = pager.getCurrentItem();
        int limit = pager.getOffscreenPageLimit();
        // Scans positions from cur - limit to cur + limit, clipped to 0 and the page count. With 2
        // views, current item 5 and limit 1, positions 4, 5 and 6 map to views 0, 1 and 0.
        for (int p = Math.max(0, cur - limit); p - cur <= limit && p < getCount(); p++){
            if (innerPosition(p) == index){
                return true;
            }
        }
        return false;
    }

    private int innerPosition(int position){
        return position % mViewList.size();
    }

    public int getIndexAtViewList(int position){
        return innerPosition(position);
    }

    /**
     * Takes an index into the view list, not a pager position. Convert a pager position with
     * getIndexAtViewList first.
     */
    public View getItemView(int position){
        return mViewList == null || mViewList.size() == 0 ? null : mViewList.get(position);
    }
}
