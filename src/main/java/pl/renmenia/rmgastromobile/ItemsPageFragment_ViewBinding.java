/*
 * Binds and unbinds ItemsPageFragment's two annotated views. The constructor looks up the swipe
 * layout and the recycler view in the inflated view by id and stores them in the fragment. unbind
 * clears them again.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ItemsPageFragment_ViewBinding implements Unbinder {
  private ItemsPageFragment target;

  @UiThread
  public ItemsPageFragment_ViewBinding(ItemsPageFragment target, View source) {
    this.target = target;

    // A required lookup fails if the view is missing or has another type.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemsPageFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
