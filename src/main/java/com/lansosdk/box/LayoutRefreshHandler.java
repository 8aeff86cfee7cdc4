/*
 * Handles each message as usual, then invalidates the layout and posts empty message 0 to the
 * layout's handler 40 ms later.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

final class LayoutRefreshHandler extends Handler {
    private LSOCamRelativeLayout layout;

    LayoutRefreshHandler(LSOCamRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        this.layout.postInvalidate();
        this.layout.handler.sendEmptyMessageDelayed(0, 40L);
    }
}
