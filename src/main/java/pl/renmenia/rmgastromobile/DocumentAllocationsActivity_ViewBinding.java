/*
 * Connects the activity's list view and root layout to its two fields, looking each one up by id
 * in a given view, or in the window's decor view by default. unbind clears both fields again.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DocumentAllocationsActivity_ViewBinding implements Unbinder {
  private DocumentAllocationsActivity target;

  @UiThread
  public DocumentAllocationsActivity_ViewBinding(DocumentAllocationsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocumentAllocationsActivity_ViewBinding(DocumentAllocationsActivity target, View source) {
    this.target = target;

    target.mlab_allocations = Utils.findRequiredViewAsType(source, R.id.lab_allocations, "field 'mlab_allocations'", ListView.class);
    target.mlab_RelativeLayout = Utils.findRequiredViewAsType(source, R.id.lab_RelativeLayout, "field 'mlab_RelativeLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentAllocationsActivity target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlab_allocations = null;
    target.mlab_RelativeLayout = null;
  }
}
