/*
 * Connects the activity's view fields to the views in its inflated layout, and later cuts those
 * links again. The constructor looks up each view by resource id under a root view and assigns it
 * straight into the activity's fields. unbind nulls those same fields and can run only once per
 * binding.
 */
package com.bridatix.editvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class VideoEditSelectorResActivity_ViewBinding implements Unbinder {
  private VideoEditSelectorResActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content must already be set, or
   * each required lookup throws.
   */
  public VideoEditSelectorResActivity_ViewBinding(VideoEditSelectorResActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoEditSelectorResActivity_ViewBinding(VideoEditSelectorResActivity target, View source) {
    this.target = target;

    // The lookup is by resource id alone. The quoted text only labels the exception raised when
    // the id is absent or the view is not of the given class.
    target.containerAllView = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_container_all, "field 'containerAllView'", LinearLayout.class);
    target.picResource = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_rv_pic, "field 'picResource'", RecyclerView.class);
    target.videoResource = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_rv_video, "field 'videoResource'", RecyclerView.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_rv_material, "field 'selector'", RecyclerView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_res_tab, "field 'tabLayout'", TabLayout.class);
    target.tipsTv = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_tv_selected_tips, "field 'tipsTv'", TextView.class);
    target.nextRl = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_ll_next, "field 'nextRl'", LinearLayout.class);
    target.nextTv = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_tv_next, "field 'nextTv'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_iv_finish, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying the target and then clearing the field makes a second unbind throw rather than
    // silently repeat the clearing.
    VideoEditSelectorResActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerAllView = null;
    target.picResource = null;
    target.videoResource = null;
    target.selector = null;
    target.tabLayout = null;
    target.tipsTv = null;
    target.nextRl = null;
    target.nextTv = null;
    target.close = null;
  }
}
