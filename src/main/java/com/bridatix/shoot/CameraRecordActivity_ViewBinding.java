/*
 * Binds the 28 view fields of CameraRecordActivity to views found by id under a layout root, and
 * clears them again on unbind. The constructor fills every field in one pass through Butterknife's
 * Utils.findRequiredViewAsType, which looks up each id under the source view and casts it to the
 * field's type. unbind later nulls the same fields and drops the stored activity. Calls must come
 * in that order, and unbind may run only once per binding object.
 */
package com.bridatix.shoot;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bridatix.common.view.FocusImageView;
import com.bridatix.common.view.StartShootView;
import com.bridatix.common.view.TimeProgressView;
import com.bridatix.common.view.stickerview.StickerView;
import com.bridatix.common.view.tabView.ShootTabView;
import com.lansosdk.box.LSOCamRelativeLayout;
import com.lansosdk.videoeditor.LSOCamera;

/**
 * Holds the activity between binding and unbinding. The fields it writes must not be private in
 * CameraRecordActivity, because this class sets them directly from the same package.
 */
public class CameraRecordActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null here means the bindings were already
     * released.
     */
    private CameraRecordActivity target;

    /**
     * Binds against the window's decor view, so every id is searched across the whole window
     * content rather than one sub-tree.
     */
    public CameraRecordActivity_ViewBinding(CameraRecordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup searches under source and casts the view to the declared type. If an id is
     * absent or the view has another type, Butterknife throws, and the quoted "field '...'" string
     * names the field in that error. Fields assigned before such a failure stay set.
     */
    public CameraRecordActivity_ViewBinding(CameraRecordActivity target, View source) {
        this.target = target;

        target.operate_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_operate_ll, "field 'operate_ll'", LinearLayout.class);
        target.videoOverTurn_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_overturn_ll, "field 'videoOverTurn_ll'", LinearLayout.class);
        target.videoBeauty_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_beauty_ll, "field 'videoBeauty_ll'", LinearLayout.class);
        target.videoFilter_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_filter_ll, "field 'videoFilter_ll'", LinearLayout.class);
        target.videoFlashLight_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_flashlight_ll, "field 'videoFlashLight_ll'", LinearLayout.class);
        target.videoCountDown_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_count_down_ll, "field 'videoCountDown_ll'", LinearLayout.class);
        target.videoMatting_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_matting_ll, "field 'videoMatting_ll'", LinearLayout.class);
        target.videoSticker_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_sticker_ll, "field 'videoSticker_ll'", LinearLayout.class);
        target.videoSpecial_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_special_ll, "field 'videoSpecial_ll'", LinearLayout.class);
        target.selectMusic = Utils.findRequiredViewAsType(source, R.id.shoot_video_select_music_ll, "field 'selectMusic'", LinearLayout.class);
        target.del_complete_ll = Utils.findRequiredViewAsType(source, R.id.shoot_del_complete_ll, "field 'del_complete_ll'", LinearLayout.class);
        target.carmera_complete_ll = Utils.findRequiredViewAsType(source, R.id.shoot_camera_special_ll, "field 'carmera_complete_ll'", LinearLayout.class);
        target.hide_menu_ll = Utils.findRequiredViewAsType(source, R.id.shoot_video_hide_menu_ll, "field 'hide_menu_ll'", LinearLayout.class);
        target.video_count_down_img = Utils.findRequiredViewAsType(source, R.id.shoot_video_count_down_img, "field 'video_count_down_img'", ImageView.class);
        target.flashLight_img = Utils.findRequiredViewAsType(source, R.id.shoot_video_flashlight_img, "field 'flashLight_img'", ImageView.class);
        target.matting_img = Utils.findRequiredViewAsType(source, R.id.shoot_video_matting_img, "field 'matting_img'", ImageView.class);
        target.recorder_delete = Utils.findRequiredViewAsType(source, R.id.shoot_delete_recorder_video, "field 'recorder_delete'", ImageView.class);
        target.recorder_complete = Utils.findRequiredViewAsType(source, R.id.shoot_complete_recorder_video, "field 'recorder_complete'", ImageView.class);
        target.close = Utils.findRequiredViewAsType(source, R.id.shoot_video_close, "field 'close'", ImageView.class);
        target.count_down_tv = Utils.findRequiredViewAsType(source, R.id.count_down_tv, "field 'count_down_tv'", TextView.class);
        target.specialText = Utils.findRequiredViewAsType(source, R.id.shoot_video_special_text, "field 'specialText'", TextView.class);
        target.startShootView = Utils.findRequiredViewAsType(source, R.id.shoot_startShoot_view, "field 'startShootView'", StartShootView.class);
        target.shootTabView = Utils.findRequiredViewAsType(source, R.id.shoot_video_view_tab, "field 'shootTabView'", ShootTabView.class);
        target.timeProgressView = Utils.findRequiredViewAsType(source, R.id.shoot_video_time_progress, "field 'timeProgressView'", TimeProgressView.class);
        target.focusView = Utils.findRequiredViewAsType(source, R.id.id_green_matting_focus_view, "field 'focusView'", FocusImageView.class);
        target.stickerView = Utils.findRequiredViewAsType(source, R.id.shoot_video_sticker_view, "field 'stickerView'", StickerView.class);
        // The camera view and its layout are bound like any other view, so the layout must declare
        // them with exactly these types or binding fails.
        target.lsoCamera = Utils.findRequiredViewAsType(source, R.id.shoot_video_camera, "field 'lsoCamera'", LSOCamera.class);
        target.lsoCamRelativeLayout = Utils.findRequiredViewAsType(source, R.id.lsocam_relativelayout, "field 'lsoCamRelativeLayout'", LSOCamRelativeLayout.class);

    }

    @Override
    public void unbind() {
        // Copies the field into a local before nulling it, so the clears below can still reach the
        // activity. A second call finds null and throws instead of clearing twice.
        CameraRecordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls each of the 28 fields set by the constructor, so the activity no longer refers to
        // the views after unbinding. A field added to the constructor needs a matching line here.
        target.operate_ll = null;
        target.videoOverTurn_ll = null;
        target.videoBeauty_ll = null;
        target.videoFilter_ll = null;
        target.videoFlashLight_ll = null;
        target.videoCountDown_ll = null;
        target.videoMatting_ll = null;
        target.videoSticker_ll = null;
        target.videoSpecial_ll = null;
        target.selectMusic = null;
        target.del_complete_ll = null;
        target.carmera_complete_ll = null;
        target.hide_menu_ll = null;
        target.video_count_down_img = null;
        target.flashLight_img = null;
        target.matting_img = null;
        target.recorder_delete = null;
        target.recorder_complete = null;
        target.close = null;
        target.count_down_tv = null;
        target.specialText = null;
        target.startShootView = null;
        target.shootTabView = null;
        target.timeProgressView = null;
        target.focusView = null;
        target.stickerView = null;
        target.lsoCamera = null;
        target.lsoCamRelativeLayout = null;
    }
}
