/*
 * Fills ServicesPageFragment's mSwipeRefreshLayout and mRecyclerView from the swipeRefreshLayout
 * and recyclerView views of an inflated layout, failing if either is missing or of the wrong type;
 * unbind nulls both and throws if it is called a second time.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServicesPageFragment_ViewBinding implements Unbinder {
  private ServicesPageFragment target;

  @UiThread
  public ServicesPageFragment_ViewBinding(ServicesPageFragment target, View source) {
    this.target = target;

    // Both fields must be set before onViewCreated, which uses them directly.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServicesPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
