package com.wn.livepusher.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.wn.cutvideo.R;

/**
 * Bottom sheet of the live screen holding a tab strip over a pager (mMainViewPager). The
 * subclass names the tabs and the pages; its settings are saved when the sheet is dismissed.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Null until onCreateView runs setupView, so calling setViewPagerScroll before that throws.
     */
    protected ViewPager mMainViewPager;
    private OnDismissListener mOnDismissListener;

    /**
     * The string resources of the tab titles, in page order.
     */
    protected abstract int[] getTabList();

    protected abstract PagerAdapter getViewPagerAdapter();

    public abstract void loadConfig();

    protected abstract void saveConfigIntoSpAuto();

    /**
     * The sheet's content; it holds livepusher_tab_layout and livepusher_view_pager.
     */
    protected View makeContentView() {
        return View.inflate(getActivity(), R.layout.livepusher_fragment_bottom_dialog, null);
    }

    /**
     * Runs on the new content before setupView asks for the pager adapter.
     */
    protected void beforeSetupView(View contentView) {
    }

    /**
     * getTabList must give one title per adapter page, in the same order. The two listeners keep
     * the selected tab and the current page in step both ways.
     */
    protected void setupView(View contentView) {
        TabLayout tabLayout = contentView.findViewById(R.id.livepusher_tab_layout);
        mMainViewPager = contentView.findViewById(R.id.livepusher_view_pager);
        mMainViewPager.setAdapter(getViewPagerAdapter());
        for (int title : getTabList()) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        mMainViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mMainViewPager));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = makeContentView();
        // Runs before setupView, while mMainViewPager is still null.
        beforeSetupView(contentView);
        setupView(contentView);
        return contentView;
    }

    /**
     * false keeps the pager from paging on a swipe; the tabs still switch pages.
     */
    protected void setViewPagerScroll(boolean scroll) {
        // Returning true consumes every touch, so a swipe never reaches the pager.
        mMainViewPager.setOnTouchListener((v, event) -> !scroll);
    }

    /**
     * Shows the sheet, or dismisses it when it is showing.
     */
    public void toggle(FragmentManager fragmentManager, String tag) {
        // isAdded is true while the fragment is attached, so a second call closes the sheet.
        if (isAdded()) {
            dismiss();
        } else {
            show(fragmentManager, tag);
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Settings are saved before the listener runs, so the listener can read the stored values.
        super.onDismiss(dialog);
        saveConfigIntoSpAuto();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
