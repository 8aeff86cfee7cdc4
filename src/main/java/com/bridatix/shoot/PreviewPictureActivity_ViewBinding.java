/*
 * Binds PreviewPictureActivity's photoView, next and close fields to views by id, and clears them
 * on unbind, in the same way as the camera activity's binder.
 */
package com.bridatix.shoot;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreviewPictureActivity_ViewBinding implements Unbinder {
  private PreviewPictureActivity target;

  public PreviewPictureActivity_ViewBinding(PreviewPictureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a wrong view type makes Butterknife throw, naming the field from the quoted
   * string.
   */
  public PreviewPictureActivity_ViewBinding(PreviewPictureActivity target, View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.preview_picture_image_view, "field 'photoView'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.preview_picture_next_btn, "field 'next'", Button.class);
    target.close = Utils.findRequiredViewAsType(source, R.id.preview_picture_close, "field 'close'", ImageView.class);
  }

  @Override
  public void unbind() {
    // A second unbind finds target null and throws rather than clearing again.
    PreviewPictureActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.photoView = null;
    target.next = null;
    target.close = null;
  }
}
