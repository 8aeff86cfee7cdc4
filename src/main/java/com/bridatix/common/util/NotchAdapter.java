package com.bridatix.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screens with a notch (display cutout) and the status and navigation bar modes the screens use.
 * initAdapter reads the notch once the activity's window is attached.
 */
public class NotchAdapter {

    private static boolean hasNotch;
    private static int notchHeight;

    /**
     * Resets first, so a screen without a notch never keeps an earlier screen's values. Before the
     * window is attached, the insets are null and no notch is found.
     */
    public static void initAdapter(Activity activity) {
        hasNotch = false;
        notchHeight = 0;
        // DisplayCutout exists only from API 28; below that there is never a notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // Only a cutout at the top counts; side or bottom cutouts leave hasNotch false.
        if (cutout != null && cutout.getSafeInsetTop() > 0) {
            hasNotch = true;
            notchHeight = cutout.getSafeInsetTop();
        }
    }

    public static boolean isHasNotch() {
        return hasNotch;
    }

    public static int getNotchHeight() {
        return notchHeight;
    }

    /** The status bar stays, in the given colour, and the content keeps below it. */
    public static void notchNoImmersive(Window window, int color) {
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** A see-through status bar over the content. */
    public static void immersiveShowStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        addUiFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Full screen: the status bar hidden, the content also beside the notch. */
    public static void immersive(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Lets the content extend into the cutout area on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // Sticky: a swipe shows the bar for a while, then it hides again by itself.
        addUiFlags(window, View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The navigation bar hidden until the user swipes it in. */
    public static void noNavBarImmersive(Window window) {
        addUiFlags(window, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A see-through navigation bar over the content. */
    public static void transparentNavBarImmersive(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        addUiFlags(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /** Moves a view down out of the notch, by its top margin. */
    public static void viewMoveToSafeInset2(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Adds on every call, so a second call moves the view twice. With notchHeight 0 (no
            // notch, or before initAdapter) nothing moves.
            lp.topMargin += notchHeight;
            view.setLayoutParams(lp);
        }
    }

    /**
     * ORs with the flags already set, so earlier modes stay; nothing here clears a flag.
     */
    private static void addUiFlags(Window window, int flags) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }
}
