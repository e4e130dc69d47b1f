/*
 * Connects the thirteen view fields of a DocumentPositionActivity to the widgets of its layout,
 * and clears them again on unbind. The one-argument constructor searches the activity's window
 * decor view, and the two-argument form searches any root it is given. Each widget is cast to the
 * type of its field. unbind() may run once only, and after it every bound field is null.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DocumentPositionActivity_ViewBinding implements Unbinder {
  /**
   * Set while the bindings are live and null after unbind(), which is how a second unbind() call
   * is detected.
   */
  private DocumentPositionActivity target;

  public DocumentPositionActivity_ViewBinding(DocumentPositionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DocumentPositionActivity_ViewBinding(DocumentPositionActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is absent under source or the widget has another type,
    // the library throws an error naming the field in the description string, so a layout that
    // drops or retypes one of these widgets fails here at binding time.
    target.mlab_ItemCode = Utils.findRequiredViewAsType(source, R.id.lab_ItemCode, "field 'mlab_ItemCode'", TextView.class);
    target.mlab_ItemName = Utils.findRequiredViewAsType(source, R.id.lab_ItemName, "field 'mlab_ItemName'", TextView.class);
    target.mlab_SuppCatNum = Utils.findRequiredViewAsType(source, R.id.lab_SuppCatNum, "field 'mlab_SuppCatNum'", TextView.class);
    target.mlab_LineNum = Utils.findRequiredViewAsType(source, R.id.lab_LineNum, "field 'mlab_LineNum'", TextView.class);
    target.mlab_Quantity = Utils.findRequiredViewAsType(source, R.id.lab_Quantity, "field 'mlab_Quantity'", TextView.class);
    target.mlab_Price = Utils.findRequiredViewAsType(source, R.id.lab_Price, "field 'mlab_Price'", TextView.class);
    target.mlab_DiscPrcnt = Utils.findRequiredViewAsType(source, R.id.lab_DiscPrcnt, "field 'mlab_DiscPrcnt'", TextView.class);
    target.mlab_FromWhsCod = Utils.findRequiredViewAsType(source, R.id.lab_FromWhsCod, "field 'mlab_FromWhsCod'", Spinner.class);
    target.mlab_warranty = Utils.findRequiredViewAsType(source, R.id.lab_warranty, "field 'mlab_warranty'", Spinner.class);
    target.mlab_center = Utils.findRequiredViewAsType(source, R.id.lab_center, "field 'mlab_center'", Spinner.class);
    target.mlab_LineTotal = Utils.findRequiredViewAsType(source, R.id.lab_LineTotal, "field 'mlab_LineTotal'", TextView.class);
    target.mlab_Name = Utils.findRequiredViewAsType(source, R.id.lab_Name, "field 'mlab_Name'", LinearLayout.class);
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the field be nulled first while the widgets are still cleared through
    // it; a repeated call then finds null and throws.
    DocumentPositionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlab_ItemCode = null;
    target.mlab_ItemName = null;
    target.mlab_SuppCatNum = null;
    target.mlab_LineNum = null;
    target.mlab_Quantity = null;
    target.mlab_Price = null;
    target.mlab_DiscPrcnt = null;
    target.mlab_FromWhsCod = null;
    target.mlab_warranty = null;
    target.mlab_center = null;
    target.mlab_LineTotal = null;
    target.mlab_Name = null;
    target.mlab_ScrollView = null;
  }
}
