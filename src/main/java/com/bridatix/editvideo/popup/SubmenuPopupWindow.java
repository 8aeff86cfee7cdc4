/*
 * Shows a context menu for one selected TotalLayer and turns each row into an action on that
 * layer. A caller passes the layer to setTotalLayer, which keeps the matching LSO object by the
 * layer's type code, and calls setMenuType to choose which rows are visible. The click handlers
 * then read these fields. The settings row hands the layer and type to a shared
 * AdjustAttributePopupWindow, the delete row reports to an OnSubmenuOperationListener, the mirror
 * row cycles the layer's mirror flags and the volume row opens a volume popup. dismiss clears all
 * stored layer state and also closes the settings popup.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.common.util.MeasureUtil;
import com.bridatix.editvideo.R;
import com.bridatix.editvideo.VideoOperateActivity;
import com.bridatix.editvideo.manager.TotalLayer;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOEffect;
import com.lansosdk.box.LSOLayer;

public class SubmenuPopupWindow extends BasePopupWindow {
 
    public ImageView back;
    LinearLayout setting_ll, delete_ll, overturn_video_ll, volume_audio_ll;
    public LinearLayout animation_ll;
    LSOLayer lsoLayer;
    LSOEffect lsoEffect;
    LSOAudioLayer lsoAudioLayer;

    TotalLayer totalLayer;
    AdjustAttributePopupWindow adjustAttributePopupWindow;
    String type;
    /**
     * Counts mirror-row clicks. dismiss does not reset it, so the mirror cycle carries on across
     * later openings of the menu.
     */
    int countClick = 0;

    public SubmenuPopupWindow(View convertView, int width, int height, Activity activity) {
        super(convertView, width, height, activity);

        back = (ImageView) convertView.findViewById(R.id.iv_submenu_return);
        setting_ll = (LinearLayout) convertView.findViewById(R.id.setting_pop_setting);
        delete_ll = (LinearLayout) convertView.findViewById(R.id.setting_pop_delete);
        overturn_video_ll = (LinearLayout) convertView.findViewById(R.id.setting_pop_video_overturn);
        animation_ll = (LinearLayout) convertView.findViewById(R.id.setting_pop_animation);
        volume_audio_ll = (LinearLayout) convertView.findViewById(R.id.setting_pop_audio_volume);
    

        setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setAdjustAttributePopupWindow to have been called first, and the activity
                // must be a VideoOperateActivity because of the cast below.
                adjustAttributePopupWindow.setTotalLayer(totalLayer);
                adjustAttributePopupWindow.setMenuType(type);
                adjustAttributePopupWindow.setBottomPopup(((VideoOperateActivity) activity).getRvVideoOperate());
            }
        });

        delete_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets the layer before dismiss clears totalLayer; swapping these two
                // steps would pass null.
                onSubmenuOperationListener.onDeleteLayer(totalLayer);
                dismiss();
            }
        });

        overturn_video_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count goes up before the test, so clicks map 1 to (false,true), 2 to
                // (true,true), 3 to (false,false) and 4 to (true,false), then repeat. lsoLayer is
                // only set for type codes 1001, 1004 and 1005.
                countClick++;
                if (countClick % 4 == 0)
                    lsoLayer.setLayerMirror(true, false);
                else if (countClick % 4 == 1)
                    lsoLayer.setLayerMirror(false, true);
                else if (countClick % 4 == 2)
                    lsoLayer.setLayerMirror(true, true);
                else
                    lsoLayer.setLayerMirror(false, false);
            }
        });


        volume_audio_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when setTotalLayer stored an audio layer (code 1002). Each click
                // inflates a new full-width popup 120 dp tall.
                if (lsoAudioLayer != null) {
                    LockAndVolumeAttributePopipWindow lockAndVolumeAttributePopipWindow = new LockAndVolumeAttributePopipWindow(
                            activity.getLayoutInflater().inflate(R.layout.popupwindow_lock_attribute, null), WindowManager.LayoutParams.MATCH_PARENT, MeasureUtil.dip2px(activity, 120.0F), activity
                    );
                    lockAndVolumeAttributePopipWindow.cancelEnable(true);
                    lockAndVolumeAttributePopipWindow.setBottomPopup(((VideoOperateActivity) activity).getRvVideoOperate());
                    lockAndVolumeAttributePopipWindow.setTitle(activity.getResources().getString(R.string.jianying_popup_SubmenuPopupWindow_XML_audio_volume));
                    if (totalLayer != null)
                        lockAndVolumeAttributePopipWindow.setTotalLayer(totalLayer, 1002);
                }
            }
        });
    }


    /**
     * A row not named in a branch keeps its earlier visibility: sticker, water_mark and audio
     * never touch the delete row. An unlisted type changes nothing but is still stored.
     */
    public void setMenuType(String type) {
        if (type == "sticker") {
            animation_ll.setVisibility(View.VISIBLE);
            overturn_video_ll.setVisibility(View.VISIBLE);
            setting_ll.setVisibility(View.VISIBLE);
            volume_audio_ll.setVisibility(View.GONE);
        } else if (type == "water_mark") {
            animation_ll.setVisibility(View.VISIBLE);
            overturn_video_ll.setVisibility(View.VISIBLE);
            setting_ll.setVisibility(View.VISIBLE);
            volume_audio_ll.setVisibility(View.GONE);
        } else if (type == "audio") {
            animation_ll.setVisibility(View.GONE);
            overturn_video_ll.setVisibility(View.GONE);
            setting_ll.setVisibility(View.GONE);
            volume_audio_ll.setVisibility(View.VISIBLE);
        } else if (type == "subtitle") {
            animation_ll.setVisibility(View.GONE);
            overturn_video_ll.setVisibility(View.GONE);
            volume_audio_ll.setVisibility(View.GONE);
            setting_ll.setVisibility(View.VISIBLE);
            delete_ll.setVisibility(View.VISIBLE);
        } else if (type == "effect") {
            volume_audio_ll.setVisibility(View.GONE);
            animation_ll.setVisibility(View.GONE);
            overturn_video_ll.setVisibility(View.GONE);
            setting_ll.setVisibility(View.GONE);
            delete_ll.setVisibility(View.VISIBLE);
        } else if (type == "pip") {
            volume_audio_ll.setVisibility(View.GONE);
            overturn_video_ll.setVisibility(View.GONE);
            setting_ll.setVisibility(View.GONE);
            animation_ll.setVisibility(View.VISIBLE);
            delete_ll.setVisibility(View.VISIBLE);
        }
        this.type = type;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This clearing is needed because setTotalLayer only overwrites the field for the new
        // layer's type. Without it, references from the previous layer would remain.
        lsoLayer = null;
        lsoAudioLayer = null;
        lsoEffect = null;
        totalLayer = null;
        // A single space matches none of the setMenuType branches.
        type = " ";
        // adjustAttributePopupWindow must be set before the first dismiss, because it is read here
        // without a null check.
        if (adjustAttributePopupWindow.isShowing()) {
            adjustAttributePopupWindow.dismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

   
    public void setSettingTitle(String tips) {
        if (adjustAttributePopupWindow != null) {
            adjustAttributePopupWindow.setTips(tips);
        }
    }

    public void setTotalLayer(TotalLayer totalLayer) {
        this.totalLayer = totalLayer;
        // Only the object for the type code is stored: 1001, 1004 and 1005 fill lsoLayer, 1002
        // fills lsoAudioLayer and 1003 fills lsoEffect. Other codes store only totalLayer, and a
        // null argument throws here.
        switch (totalLayer.getType()) {
            case 1001:
            case 1004:
            case 1005:
                lsoLayer = totalLayer.getLsoLayer();
                break;
            case 1002:
                lsoAudioLayer = totalLayer.getLsoAudioLayer();
                break;
            case 1003:
                lsoEffect = totalLayer.getLsoEffect();
                break;

            default:
                break;
        }
    }

    public void setAdjustAttributePopupWindow(AdjustAttributePopupWindow adjustAttributePopupWindow) {
        this.adjustAttributePopupWindow = adjustAttributePopupWindow;
    }

    private OnSubmenuOperationListener onSubmenuOperationListener;

    public void setOnSubmenuOperationListener(OnSubmenuOperationListener onSubmenuOperationListener) {
        this.onSubmenuOperationListener = onSubmenuOperationListener;
    }

    public OnSubmenuOperationListener getOnSubmenuDeleteListener() {
        return onSubmenuOperationListener;
    }

    public interface OnSubmenuOperationListener {


        /**
         * The delete row calls this with the menu's current layer before the menu dismisses
         * itself.
         */
        void onDeleteLayer(TotalLayer totalLayer);


    }

}
