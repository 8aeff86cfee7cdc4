/*
 * Looks up each view the activity binds by id under a root view and assigns it to the matching
 * field, then clears those fields again on unbind. The one-argument constructor uses the window's
 * decor view as that root, so it must run after the activity's content view is set. Each lookup
 * requires a view of the stated type, and the quoted field name labels any failure.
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

public class VideoEditSelectorAudioResActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which nulls it so a second unbind call throws rather than clearing
   * twice.
   */
  private VideoEditSelectorAudioResActivity target;

  public VideoEditSelectorAudioResActivity_ViewBinding(VideoEditSelectorAudioResActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoEditSelectorAudioResActivity_ViewBinding(VideoEditSelectorAudioResActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type, naming the
    // field in its message; every lookup below goes through the same check.
    target.audioResource = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_rv_audio, "field 'audioResource'", RecyclerView.class);
    target.audioTv = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_tv_audio, "field 'audioTv'", TextView.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_audio_iv_finish, "field 'close'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_music_tab, "field 'tabLayout'", TabLayout.class);
    target.selectorMusicLl = Utils.findRequiredViewAsType(source, R.id.video_edit_load_music_ll, "field 'selectorMusicLl'", LinearLayout.class);
    target.extractMusicLl = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_extract_music_ll, "field 'extractMusicLl'", LinearLayout.class);
    target.loadMusicLl = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_local_music_ll, "field 'loadMusicLl'", LinearLayout.class);
    target.extractMusicImg = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_extract_music_img, "field 'extractMusicImg'", ImageView.class);
    target.loadMusicImg = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_local_music_img, "field 'loadMusicImg'", ImageView.class);
    target.extractMusicTv = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_extract_music_tv, "field 'extractMusicTv'", TextView.class);
    target.loadMusicTv = Utils.findRequiredViewAsType(source, R.id.video_edit_selector_local_music_tv, "field 'loadMusicTv'", TextView.class);
    target.extractMusicBtnTv = Utils.findRequiredViewAsType(source, R.id.video_edit_extract_music_btn_tv, "field 'extractMusicBtnTv'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoEditSelectorAudioResActivity target = this.target;
    // A repeated call fails fast because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to these views after unbind.
    target.audioResource = null;
    target.audioTv = null;
    target.close = null;
    target.tabLayout = null;
    target.selectorMusicLl = null;
    target.extractMusicLl = null;
    target.loadMusicLl = null;
    target.extractMusicImg = null;
    target.loadMusicImg = null;
    target.extractMusicTv = null;
    target.loadMusicTv = null;
    target.extractMusicBtnTv = null;
  }
}
