/*
 * Fills SupportGroupActivity's ListView field by id and sets it back to null in unbind. The lookup
 * fails with the quoted field name if no ListView has that id.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SupportGroupActivity_ViewBinding implements Unbinder {
  private SupportGroupActivity target;

  public SupportGroupActivity_ViewBinding(SupportGroupActivity target) {
    // When only the activity is given, its window's decor view serves as the root for the lookup.
    this(target, target.getWindow().getDecorView());
  }

  public SupportGroupActivity_ViewBinding(SupportGroupActivity target, View source) {
    this.target = target;

    target.mresultsPanel = Utils.findRequiredViewAsType(source, R.id.resultsPanel, "field 'mresultsPanel'", ListView.class);
  }

  @Override
  public void unbind() {
    SupportGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mresultsPanel = null;
  }
}
