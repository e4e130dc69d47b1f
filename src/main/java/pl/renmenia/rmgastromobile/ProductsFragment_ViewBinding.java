/*
 * Binds ProductsFragment's ViewPager from the fragment's inflated view by id, throwing if it is
 * missing, and sets it to null on unbind; a second unbind throws.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProductsFragment_ViewBinding implements Unbinder {
  private ProductsFragment target;

  /**
   * Has only the source-view constructor, which matches ButterKnife.bind(this, view) in
   * onCreateView.
   */
  public ProductsFragment_ViewBinding(ProductsFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ProductsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
