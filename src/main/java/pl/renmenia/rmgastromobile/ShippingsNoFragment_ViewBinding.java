/*
 * Butter Knife binding that finds the required image view in the fragment's inflated layout,
 * assigns it to the fragment, and clears that field again on unbind.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShippingsNoFragment_ViewBinding implements Unbinder {
  private ShippingsNoFragment target;

  public ShippingsNoFragment_ViewBinding(ShippingsNoFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShippingsNoFragment target = this.target;
    // Because target is set to null here, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
