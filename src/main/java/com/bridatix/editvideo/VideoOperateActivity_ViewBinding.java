/*
 * Binds the video editing activity's many view fields to views in its layout, then releases them.
 * The constructor goes through a fixed list of resource ids under one root view. For each id it
 * checks that the view exists and has the expected class, then stores it in the matching activity
 * field. unbind clears every one of those fields and forgets the activity. Construction has to
 * finish before the activity touches any bound field, and unbind may run only once, since a second
 * call throws.
 */
package com.bridatix.editvideo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.bridatix.common.view.MosaicView2;
import com.bridatix.editvideo.timeview.CustomHorizontalScrollView;
import com.bridatix.editvideo.timeview.ThumbnailsView;
import com.bridatix.editvideo.timeview.TimeLineView;
import com.lansosdk.videoeditor.LSOEditPlayer;
import com.lansosdk.videoeditor.LSOLayerTouchView;
import com.warkiz.widget.IndicatorSeekBar;

public class VideoOperateActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only between construction and unbind; null here marks the binding as spent.
   */
  private VideoOperateActivity target;

  /**
   * Searches the whole window tree, so each id below must resolve inside the layout already set as
   * the activity's content.
   */
  public VideoOperateActivity_ViewBinding(VideoOperateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Assignments go straight into the activity's fields, so those fields cannot be private. The
   * first missing or mistyped view aborts the constructor with an exception, leaving earlier
   * fields set and later ones untouched.
   */
  public VideoOperateActivity_ViewBinding(VideoOperateActivity target, View source) {
    this.target = target;

    // These are the app's own timeline view classes. A view at these ids that is not an instance
    // of the class named here makes binding fail right here, not later when the activity uses it.
    target.customHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontal_scrollview, "field 'customHorizontalScrollView'", CustomHorizontalScrollView.class);
    target.thumbnailsView = Utils.findRequiredViewAsType(source, R.id.thumbnails_view, "field 'thumbnailsView'", ThumbnailsView.class);
    target.timeLineView = Utils.findRequiredViewAsType(source, R.id.time_line_view, "field 'timeLineView'", TimeLineView.class);
    target.container_all = Utils.findRequiredViewAsType(source, R.id.bridatix_container_rl, "field 'container_all'", RelativeLayout.class);
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.the_container, "field 'rlContainer'", RelativeLayout.class);
    // Field names and id names need not agree, as with editPlayer bound to R.id.preview. When
    // tracing a field into the layout, follow the id, not the name.
    target.editPlayer = Utils.findRequiredViewAsType(source, R.id.preview, "field 'editPlayer'", LSOEditPlayer.class);
    target.layerTouchView = Utils.findRequiredViewAsType(source, R.id.id_video_comp_layer_touch, "field 'layerTouchView'", LSOLayerTouchView.class);
    target.rlTime = Utils.findRequiredViewAsType(source, R.id.rl_time, "field 'rlTime'", RelativeLayout.class);
    target.tvTimeCurrent = Utils.findRequiredViewAsType(source, R.id.tv_time_current, "field 'tvTimeCurrent'", TextView.class);
    target.tvTimeTotal = Utils.findRequiredViewAsType(source, R.id.tv_time_total, "field 'tvTimeTotal'", TextView.class);
    target.vPlay = Utils.findRequiredViewAsType(source, R.id.v_play, "field 'vPlay'", ImageView.class);
    target.rotationAngle = Utils.findRequiredViewAsType(source, R.id.video_rotation_tv, "field 'rotationAngle'", TextView.class);
    target.centerVertical = Utils.findRequiredViewAsType(source, R.id.video_edit_center_vertical, "field 'centerVertical'", RelativeLayout.class);
    target.centerHorizontal = Utils.findRequiredViewAsType(source, R.id.video_edit_center_horizontal, "field 'centerHorizontal'", RelativeLayout.class);
    target.addVideoIcon = Utils.findRequiredViewAsType(source, R.id.iv_operate_add_video, "field 'addVideoIcon'", ImageView.class);
    target.rvVideoOperate = Utils.findRequiredViewAsType(source, R.id.rv_video_operate, "field 'rvVideoOperate'", RecyclerView.class);
    // R.id.container and R.id.the_container are separate ids bound to separate fields. Mixing them
    // up would raise no type error, since both are RelativeLayout, yet the activity would drive
    // the wrong view.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.rvClip = Utils.findRequiredViewAsType(source, R.id.rv_clip, "field 'rvClip'", RecyclerView.class);
    target.rlClip = Utils.findRequiredViewAsType(source, R.id.rl_clip, "field 'rlClip'", RelativeLayout.class);
    target.llSound = Utils.findRequiredViewAsType(source, R.id.video_edit_ll_sound, "field 'llSound'", LinearLayout.class);
    target.mosaicView = Utils.findRequiredViewAsType(source, R.id.mosaic_view, "field 'mosaicView'", MosaicView2.class);
    target.saveFrame = Utils.findRequiredViewAsType(source, R.id.add_key_frame, "field 'saveFrame'", ImageView.class);
    target.deleteFrame = Utils.findRequiredViewAsType(source, R.id.delete_key_frame, "field 'deleteFrame'", ImageView.class);
    target.returnIv = Utils.findRequiredViewAsType(source, R.id.video_edit_iv_return, "field 'returnIv'", ImageView.class);
    target.finishIv = Utils.findRequiredViewAsType(source, R.id.video_edit_iv_finish, "field 'finishIv'", ImageView.class);
    target.exportTv = Utils.findRequiredViewAsType(source, R.id.video_edit_tv_export, "field 'exportTv'", TextView.class);
    target.soundReturnIv = Utils.findRequiredViewAsType(source, R.id.video_edit_iv_sound_return, "field 'soundReturnIv'", ImageView.class);
    target.musicLL = Utils.findRequiredViewAsType(source, R.id.video_edit_ll_music, "field 'musicLL'", LinearLayout.class);
    target.soundEffectsLL = Utils.findRequiredViewAsType(source, R.id.video_edit_ll_sound_effects, "field 'soundEffectsLL'", LinearLayout.class);
    // This id lacks the video_edit_ prefix its neighbours carry. The lookup still needs the exact
    // id defined in the layout, not a name pattern.
    target.soundRecordingLL = Utils.findRequiredViewAsType(source, R.id.ll_sound_recording, "field 'soundRecordingLL'", LinearLayout.class);
    // From here on the ids carry popup prefixes, yet the views are still looked up under the same
    // root. So this part of the layout must already be in the activity's view tree when binding
    // runs, or these required lookups throw.
    target.textStyleEditContainer = Utils.findRequiredViewAsType(source, R.id.popup_layout_video_text_edit_container, "field 'textStyleEditContainer'", LinearLayout.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.ae_text_edit_popup_iv_confirm, "field 'confirm'", ImageView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_tab, "field 'tabLayout'", TabLayout.class);
    target.inputText = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_inputText, "field 'inputText'", EditText.class);
    target.fontEntiretyContainer = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_entirety_ll, "field 'fontEntiretyContainer'", LinearLayout.class);
    target.fontEntiretyList = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_recyclerview, "field 'fontEntiretyList'", RecyclerView.class);
    target.textColorTitle = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_text_color, "field 'textColorTitle'", TextView.class);
    target.textBorderTitle = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_text_border, "field 'textBorderTitle'", TextView.class);
    target.textBackgroundTitle = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_text_background, "field 'textBackgroundTitle'", TextView.class);
    target.textShadowTitle = Utils.findRequiredViewAsType(source, R.id.ae_text_edit_popup_text_style_text_shadow, "field 'textShadowTitle'", TextView.class);
    target.fontColorContainer = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_colors_rl, "field 'fontColorContainer'", RelativeLayout.class);
    target.fontColorsList = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_test_style_colors_recyclerview, "field 'fontColorsList'", RecyclerView.class);
    target.fontAttributeAdjustContainer = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_seekbar_ll, "field 'fontAttributeAdjustContainer'", LinearLayout.class);
    target.fontAttributeTitle = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_attribute, "field 'fontAttributeTitle'", TextView.class);
    // IndicatorSeekBar comes from an external widget library. The view the layout declares at this
    // id must be an instance of that class, or binding fails.
    target.attributeAdjustSeekBar = Utils.findRequiredViewAsType(source, R.id.text_edit_popup_text_style_adjust_attribute, "field 'attributeAdjustSeekBar'", IndicatorSeekBar.class);
  }

  @Override
  public void unbind() {
    // The guard relies on the field being nulled right after the check. The local copy still lets
    // the clearing below reach the activity.
    VideoOperateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor filled. A field added to the constructor but not here
    // would keep its view referenced after unbind.
    target.customHorizontalScrollView = null;
    target.thumbnailsView = null;
    target.timeLineView = null;
    target.container_all = null;
    target.rlContainer = null;
    target.editPlayer = null;
    target.layerTouchView = null;
    target.rlTime = null;
    target.tvTimeCurrent = null;
    target.tvTimeTotal = null;
    target.vPlay = null;
    target.rotationAngle = null;
    target.centerVertical = null;
    target.centerHorizontal = null;
    target.addVideoIcon = null;
    target.rvVideoOperate = null;
    target.container = null;
    target.rvClip = null;
    target.rlClip = null;
    target.llSound = null;
    target.mosaicView = null;
    target.saveFrame = null;
    target.deleteFrame = null;
    target.returnIv = null;
    target.finishIv = null;
    target.exportTv = null;
    target.soundReturnIv = null;
    target.musicLL = null;
    target.soundEffectsLL = null;
    target.soundRecordingLL = null;
    target.textStyleEditContainer = null;
    target.confirm = null;
    // These assignments do not depend on each other, so their order does not matter. Afterwards
    // every bound field is null, so activity code that runs after unbind must expect null.
    target.tabLayout = null;
    target.inputText = null;
    target.fontEntiretyContainer = null;
    target.fontEntiretyList = null;
    target.textColorTitle = null;
    target.textBorderTitle = null;
    target.textBackgroundTitle = null;
    target.textShadowTitle = null;
    target.fontColorContainer = null;
    target.fontColorsList = null;
    target.fontAttributeAdjustContainer = null;
    target.fontAttributeTitle = null;
    target.attributeAdjustSeekBar = null;
  }
}
