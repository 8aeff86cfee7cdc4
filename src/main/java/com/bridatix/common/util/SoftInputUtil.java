package com.bridatix.common.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches whether the soft keyboard covers part of the window.
 */
public class SoftInputUtil {

    public interface ISoftInputChanged {
        /**
         * @param isVisible whether the keyboard is shown
         * @param x         the keyboard's height
         * @param y         how far the keyboard covers the watched view's bottom (0 when it does not)
         */
        void onChanged(boolean isVisible, int x, int y);
    }

    /**
     * One flag for this instance. Only a change between shown and hidden is reported.
     */
    private boolean visible;

    public void attachSoftInput(final View view, final ISoftInputChanged listener) {
        final View root = view.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            // The bottom of the visible frame also leaves out the navigation bar. The
            // quarter-height threshold keeps that from counting: with a 2000px root, 500px is
            // needed.
            int keyboard = root.getHeight() - frame.bottom;
            boolean nowVisible = keyboard > root.getHeight() / 4;
            if (nowVisible != visible) {
                visible = nowVisible;
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // The view's bottom in the window below the visible frame's bottom, e.g. 1800 -
                // 1200 = 600.
                int covered = Math.max(0, location[1] + view.getHeight() - frame.bottom);
                listener.onChanged(nowVisible, nowVisible ? keyboard : 0, nowVisible ? covered : 0);
            }
        });
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
