/*
 * Connects the fragment's refresh layout and list fields to views found by id in its inflated
 * layout, and sets both back to null on unbind. findRequiredViewAsType throws if a view is missing
 * or has the wrong type.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BusinessPartnerPageFragment_ViewBinding implements Unbinder {
  private BusinessPartnerPageFragment target;

  @UiThread
  public BusinessPartnerPageFragment_ViewBinding(BusinessPartnerPageFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BusinessPartnerPageFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of touching the
    // fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
