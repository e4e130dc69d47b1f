/*
 * Connects a ShippingsFragment to its view: the constructor stores the required viewPager view in
 * mViewPager, and unbind clears that field once, throwing if it is called again.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShippingsFragment_ViewBinding implements Unbinder {
  private ShippingsFragment target;

  public ShippingsFragment_ViewBinding(ShippingsFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ShippingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
