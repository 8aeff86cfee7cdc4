/*
 * A loading dialog that shows itself as soon as a message is set and sets up the window's status
 * bar before every show. Touches outside it do not dismiss it, while setCancelable(true) still
 * lets the back key cancel it.
 */
package com.bridatix.common.util;

import android.content.Context;

import com.hb.dialog.dialog.LoadingDialog;
import com.bridatix.common.R;

public class LoadingUtil extends LoadingDialog {
    public LoadingUtil(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);

        if (!isShowing())
            show();
    }

    @Override
    public void show() {
        // The window setup depends on NotchAdapter.isHasNotch() and runs before super.show(), so
        // it is in place when the dialog appears.
        if (NotchAdapter.isHasNotch()) {
            NotchAdapter.notchNoImmersive(getWindow(), getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            NotchAdapter.immersiveShowStatusBar(getWindow());
        }
        super.show();
    }
}
