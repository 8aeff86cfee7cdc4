/*
 * Holds the context and presenter that the helper methods below use for resources, toasts and
 * dialogs. Made over an activity, it registers an application-wide lifecycle callback. That
 * callback removes itself and calls onDestroy when that same activity is destroyed. Made over a
 * root view, it registers nothing.
 */
package com.wn.chanf.mvp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * The view half of a screen, over an activity or over a root view, talking to its presenter.
 * A view made over an activity gets onDestroy when that activity is destroyed.
 */
public abstract class BaseView<P extends BasePresenter> {

    private final Context mContext;
    private final P mPresenter;

    public BaseView(Activity activity, P presenter) {
        mContext = activity;
        mPresenter = presenter;
        // The callback sees every activity of the application, so it compares by identity. It
        // unregisters before onDestroy, so the application stops holding this view once its
        // activity is gone.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    onDestroy();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    /**
     * Nothing in this class calls onDestroy for a view made this way.
     */
    public BaseView(View root, P presenter) {
        mContext = root.getContext();
        mPresenter = presenter;
    }

    public P getPresenter() {
        return mPresenter;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * The colour value of a colour resource.
     */
    public int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessageDialog(String title, String msg) {
        showMessageDialog(title, msg, null, null);
    }

    /**
     * A dialog with OK, and cancel when onNegative is given; each button hands its DialogInterface.BUTTON_* to its callback.
     */
    public void showMessageDialog(String title, String msg, OnDialogResult onPositive, OnDialogResult onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onPositive != null) {
                        onPositive.onResult(which);
                    }
                });
        // Without onNegative, only OK is added; pressing OK with no onPositive just closes the
        // dialog.
        if (onNegative != null) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onNegative.onResult(which));
        }
        builder.show();
    }

    /**
     * An empty hook for subclasses. For an activity-made view it runs at most once, since the
     * callback removes itself first.
     */
    protected void onDestroy() {
    }

    public interface OnDialogResult {
        void onResult(int which);
    }
}
