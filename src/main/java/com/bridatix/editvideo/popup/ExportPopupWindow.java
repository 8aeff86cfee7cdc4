/*
 * Looks up the four export buttons from the content view and exposes them, so the caller can
 * attach each click handler; the class itself sets no listener.
 */
package com.bridatix.editvideo.popup;

import android.app.Activity;
import android.view.View;

import com.bridatix.common.base.BasePopupWindow;
import com.bridatix.editvideo.R;

/**
 * 导出分辨率选择: 480P, 540P, 720P and 1080P buttons; the caller binds what each one starts.
 */
public class ExportPopupWindow extends BasePopupWindow {
    /**
     * Public so the caller binds them directly; the names follow the layout ids.
     */
    public View btn480;
    public View btn544;
    public View btn720;
    public View btn1088;

    public ExportPopupWindow(View contentView, int width, int height, Activity activity) {
        super(contentView, width, height, activity);
        btn480 = contentView.findViewById(R.id.btn_export_480);
        btn544 = contentView.findViewById(R.id.btn_export_544);
        btn720 = contentView.findViewById(R.id.btn_export_720);
        btn1088 = contentView.findViewById(R.id.btn_export_1088);
    }
}
