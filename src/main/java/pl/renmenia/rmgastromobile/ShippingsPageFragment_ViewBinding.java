/*
 * Butter Knife binding for the shipments page. It finds the refresh layout and the list in the
 * inflated view and assigns them to the fragment, and throws if either id is missing from the
 * layout.
 */
package pl.renmenia.rmgastromobile;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ShippingsPageFragment_ViewBinding implements Unbinder {
  private ShippingsPageFragment target;

  public ShippingsPageFragment_ViewBinding(ShippingsPageFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ShippingsPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is nulled before the fields are cleared, a repeated unbind throws instead of
    // running twice.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
