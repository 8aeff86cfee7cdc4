/*
 * Popup that shows the current mode in a text view and exposes the mode row as a click target; the
 * content view must contain both tv_mode and ll_mode.
 */
package com.wn.livepusher.popup;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wn.cutvideo.R;
import com.wn.livepusher.base.BaseGreenMattingLiveView;
import com.wn.livepusher.base.BaseGreenMattingPopupWindow;

public class SelectModePopupWindow extends BaseGreenMattingPopupWindow {

  /**
   * Public so that callers can update the displayed mode text directly.
   */
  public TextView mTvMode;
  private LinearLayout mllMode;

  public SelectModePopupWindow(
    View contentView,
    int width, int height, BaseGreenMattingLiveView liveView) {
    super(contentView, width, height, liveView);
    mTvMode = (TextView) contentView.findViewById(R.id.tv_mode);
    mllMode = (LinearLayout) contentView.findViewById(R.id.ll_mode);
  }

  /**
   * The listener is attached to the whole mode row, not only to the text.
   */
  public void setOnModeChangeListener(View.OnClickListener listener) {
    mllMode.setOnClickListener(listener);
  }
}
