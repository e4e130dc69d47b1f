/*
 * Assigns PrinterDiscoveryActivity's printer list field from the layout by id when constructed,
 * and sets it to null on unbind; unbinding twice throws.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrinterDiscoveryActivity_ViewBinding implements Unbinder {
  private PrinterDiscoveryActivity target;

  /**
   * Takes the decor view as source, so this must run after setContentView, as it does in onCreate.
   */
  public PrinterDiscoveryActivity_ViewBinding(PrinterDiscoveryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrinterDiscoveryActivity_ViewBinding(PrinterDiscoveryActivity target, View source) {
    this.target = target;

    target.mlab_printers_list = Utils.findRequiredViewAsType(source, R.id.lab_printers_list, "field 'mlab_printers_list'", ListView.class);
  }

  @Override
  public void unbind() {
    PrinterDiscoveryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlab_printers_list = null;
  }
}
