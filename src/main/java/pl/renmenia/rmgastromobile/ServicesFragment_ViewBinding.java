/*
 * Connects ServicesFragment's mViewPager to the viewPager view of an inflated layout, failing if
 * that view is missing or is not a ViewPager; unbind nulls the field again.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServicesFragment_ViewBinding implements Unbinder {
  private ServicesFragment target;

  @UiThread
  public ServicesFragment_ViewBinding(ServicesFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServicesFragment target = this.target;
    // A second unbind throws, since the target was released by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
