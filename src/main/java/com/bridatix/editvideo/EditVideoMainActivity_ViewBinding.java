/*
 * Binds the views of EditVideoMainActivity by resource id into its package-visible fields and
 * clears them again on unbind. The one-argument constructor searches the activity window's decor
 * view; the two-argument form searches any given root view. Each lookup is required, and
 * findRequiredViewAsType reports the field description when a view is missing or has another type.
 * unbind may be called only once, because it nulls target and a second call throws
 * IllegalStateException.
 */
package com.bridatix.editvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class EditVideoMainActivity_ViewBinding implements Unbinder {
    private EditVideoMainActivity target;

    public EditVideoMainActivity_ViewBinding(EditVideoMainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public EditVideoMainActivity_ViewBinding(EditVideoMainActivity target, View source) {
        this.target = target;

        target.close = Utils.findRequiredViewAsType(source, R.id.video_cache_finish, "field 'close'", ImageView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.video_cache_tab, "field 'tabLayout'", TabLayout.class);
        target.videoCacheList = Utils.findRequiredViewAsType(source, R.id.video_cache_list, "field 'videoCacheList'", RecyclerView.class);
        target.videoEditEntry = Utils.findRequiredViewAsType(source, R.id.video_edit_entry, "field 'videoEditEntry'", ImageView.class);
        target.videoEditEntryContainer = Utils.findRequiredViewAsType(source, R.id.video_edit_entry_container, "field 'videoEditEntryContainer'", RelativeLayout.class);
        target.videoEditEntryContent = Utils.findRequiredViewAsType(source, R.id.video_edit_entry_content, "field 'videoEditEntryContent'", LinearLayout.class);
        target.manager = Utils.findRequiredViewAsType(source, R.id.video_cache_manage_ll, "field 'manager'", LinearLayout.class);
        target.manageDismiss = Utils.findRequiredViewAsType(source, R.id.popup_manage_dismiss, "field 'manageDismiss'", ImageView.class);
    }

    @Override
    public void unbind() {
        EditVideoMainActivity target = this.target;
        // Reading target into a local and clearing the field first makes a repeated unbind fail at
        // once instead of touching the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views after unbinding.
        target.close = null;
        target.tabLayout = null;
        target.videoCacheList = null;
        target.videoEditEntry = null;
        target.videoEditEntryContainer = null;
        target.videoEditEntryContent = null;
        target.manager = null;
        target.manageDismiss = null;
    }
}
