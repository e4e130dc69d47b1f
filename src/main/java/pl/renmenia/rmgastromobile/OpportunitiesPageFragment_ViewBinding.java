/*
 * Finds the SwipeRefreshLayout and RecyclerView of a page layout and puts them in
 * OpportunitiesPageFragment's fields, failing on the first one that is missing or of the wrong
 * type. unbind drops the target first, so a second call throws IllegalStateException. It then
 * nulls both fields so the fragment no longer holds the old views.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpportunitiesPageFragment_ViewBinding implements Unbinder {
  private OpportunitiesPageFragment target;

  public OpportunitiesPageFragment_ViewBinding(OpportunitiesPageFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OpportunitiesPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
