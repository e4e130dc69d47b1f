/*
 * Finds the view with id imageView in the given view and puts it in
 * OpportunitiesNoFragment.mImageView, failing if it is missing or of another type. unbind clears
 * the field and throws IllegalStateException if the bindings were already cleared.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpportunitiesNoFragment_ViewBinding implements Unbinder {
  private OpportunitiesNoFragment target;

  public OpportunitiesNoFragment_ViewBinding(OpportunitiesNoFragment target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    OpportunitiesNoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
