/*
 * Binds the BPviewPager view to BusinessPartnerListActivity.mViewPager by id and clears it on
 * unbind. The one-argument constructor searches the activity's decor view, and the lookup fails if
 * the view is missing or is not a ViewPager.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BusinessPartnerListActivity_ViewBinding implements Unbinder {
  private BusinessPartnerListActivity target;

  @UiThread
  public BusinessPartnerListActivity_ViewBinding(BusinessPartnerListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BusinessPartnerListActivity_ViewBinding(BusinessPartnerListActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.BPviewPager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BusinessPartnerListActivity target = this.target;
    // target is set to null right after this check, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
