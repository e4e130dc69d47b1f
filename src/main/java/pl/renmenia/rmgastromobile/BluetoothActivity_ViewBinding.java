/*
 * Binds the list and progress bar of BluetoothActivity to its fields by view id, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view. Each lookup
 * fails if the id is missing or the view has another type.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BluetoothActivity_ViewBinding implements Unbinder {
  private BluetoothActivity target;

  @UiThread
  public BluetoothActivity_ViewBinding(BluetoothActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BluetoothActivity_ViewBinding(BluetoothActivity target, View source) {
    this.target = target;

    target.mlab_printers_list = Utils.findRequiredViewAsType(source, R.id.lab_printers_list, "field 'mlab_printers_list'", ListView.class);
    target.mlab_progressbar = Utils.findRequiredViewAsType(source, R.id.lab_progressbar, "field 'mlab_progressbar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BluetoothActivity target = this.target;
    // target is set to null right after this check, so a second unbind throws
    // IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlab_printers_list = null;
    target.mlab_progressbar = null;
  }
}
