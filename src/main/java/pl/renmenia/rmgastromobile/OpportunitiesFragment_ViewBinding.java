/*
 * Finds the view with id viewPager in the inflated layout and puts it in
 * OpportunitiesFragment.mViewPager, failing if no ViewPager is found there. unbind clears the
 * field and throws IllegalStateException on a second call.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpportunitiesFragment_ViewBinding implements Unbinder {
  private OpportunitiesFragment target;

  public OpportunitiesFragment_ViewBinding(OpportunitiesFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OpportunitiesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
