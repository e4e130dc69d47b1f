/*
 * Sets the mImageView field of a ServicesNoFragment to the imageView view of an inflated layout,
 * failing if that view is absent or of another type; unbind nulls it.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServicesNoFragment_ViewBinding implements Unbinder {
  private ServicesNoFragment target;

  @UiThread
  public ServicesNoFragment_ViewBinding(ServicesNoFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServicesNoFragment target = this.target;
    // Calling unbind twice throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
