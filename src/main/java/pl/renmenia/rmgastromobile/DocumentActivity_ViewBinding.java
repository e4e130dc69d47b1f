/*
 * Butter Knife view binding for DocumentActivity. The constructor looks up each required view by
 * resource id under a source view and assigns it to the matching activity field. unbind() later
 * sets those fields back to null. Binding must run after the activity's layout is inflated, since
 * every lookup needs the view to exist.
 */
package pl.renmenia.rmgastromobile;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DocumentActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind() runs. A null value marks the bindings as already
   * cleared.
   */
  private DocumentActivity target;

  public DocumentActivity_ViewBinding(DocumentActivity target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's
    // hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup below is required. If an id is missing or the view has a different class, Butter
   * Knife throws, and the quoted field description appears in that error. The activity is then
   * left partly bound.
   */
  public DocumentActivity_ViewBinding(DocumentActivity target, View source) {
    this.target = target;

    target.mlab_NumAtCard = Utils.findRequiredViewAsType(source, R.id.lab_NumAtCard, "field 'mlab_NumAtCard'", EditText.class);
    target.mlab_DocDueDate = Utils.findRequiredViewAsType(source, R.id.lab_DocDueDate, "field 'mlab_DocDueDate'", EditText.class);
    target.mlab_Comments = Utils.findRequiredViewAsType(source, R.id.lab_Comments, "field 'mlab_Comments'", EditText.class);
    target.mlab_PaidSum = Utils.findRequiredViewAsType(source, R.id.lab_PaidSum, "field 'mlab_PaidSum'", EditText.class);
    target.mlab_ToPay = Utils.findRequiredViewAsType(source, R.id.lab_ToPay, "field 'mlab_ToPay'", EditText.class);
    target.mlab_PayNow = Utils.findRequiredViewAsType(source, R.id.lab_PayNow, "field 'mlab_PayNow'", EditText.class);
    target.mlab_DocTotal = Utils.findRequiredViewAsType(source, R.id.lab_DocTotal, "field 'mlab_DocTotal'", EditText.class);
    target.mlab_DocTotalNoVat = Utils.findRequiredViewAsType(source, R.id.lab_DocTotalNoVat, "field 'mlab_DocTotalNoVat'", EditText.class);
    // These frame layouts are separate fields from the EditText fields bound above with the same
    // suffixes (PaidSum, ToPay, PayNow).
    target.mfra_PaidSum = Utils.findRequiredViewAsType(source, R.id.fra_PaidSum, "field 'mfra_PaidSum'", FrameLayout.class);
    target.mfra_ToPay = Utils.findRequiredViewAsType(source, R.id.fra_ToPay, "field 'mfra_ToPay'", FrameLayout.class);
    target.mfra_PayNow = Utils.findRequiredViewAsType(source, R.id.fra_PayNow, "field 'mfra_PayNow'", FrameLayout.class);
    target.mlab_CardCode = Utils.findRequiredViewAsType(source, R.id.lab_CardCode, "field 'mlab_CardCode'", TextView.class);
    target.mlab_CardName = Utils.findRequiredViewAsType(source, R.id.lab_CardName, "field 'mlab_CardName'", TextView.class);
    target.mlab_DocStatus = Utils.findRequiredViewAsType(source, R.id.lab_DocStatus, "field 'mlab_DocStatus'", TextView.class);
    // Spinners are bound with their concrete type, so the activity can use adapter and selection
    // methods on them without casting.
    target.mlab_GroupNum = Utils.findRequiredViewAsType(source, R.id.lab_GroupNum, "field 'mlab_GroupNum'", Spinner.class);
    target.mlab_warranty = Utils.findRequiredViewAsType(source, R.id.lab_warranty, "field 'mlab_warranty'", Spinner.class);
    target.mlab_GroupNumLinearLayout = Utils.findRequiredViewAsType(source, R.id.lab_GroupNumLinearLayout, "field 'mlab_GroupNumLinearLayout'", LinearLayout.class);
    target.mlab_center = Utils.findRequiredViewAsType(source, R.id.lab_center, "field 'mlab_center'", Spinner.class);
    target.mlab_CoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.lab_CoordinatorLayout, "field 'mlab_CoordinatorLayout'", CoordinatorLayout.class);
    target.mlab_copy_value_ib = Utils.findRequiredViewAsType(source, R.id.lab_copy_value_ib, "field 'mlab_copy_value_ib'", ImageButton.class);
    target.mlab_discountsset_ib = Utils.findRequiredViewAsType(source, R.id.lab_discountsset_ib, "field 'mlab_discountsset_ib'", ImageButton.class);
    // The ListView is the last lookup. Adding a field to the activity means adding a lookup here
    // and a matching null assignment in unbind().
    target.mdocumentPositions = Utils.findRequiredViewAsType(source, R.id.documentPositions, "field 'mdocumentPositions'", ListView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the view fields below can still
    // be reached.
    DocumentActivity target = this.target;
    // A second unbind() call finds the field already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the activity's references to these views.
    target.mlab_NumAtCard = null;
    target.mlab_DocDueDate = null;
    target.mlab_Comments = null;
    target.mlab_PaidSum = null;
    target.mlab_ToPay = null;
    target.mlab_PayNow = null;
    target.mlab_DocTotal = null;
    target.mlab_DocTotalNoVat = null;
    target.mfra_PaidSum = null;
    target.mfra_ToPay = null;
    target.mfra_PayNow = null;
    target.mlab_CardCode = null;
    target.mlab_CardName = null;
    target.mlab_DocStatus = null;
    target.mlab_GroupNum = null;
    target.mlab_warranty = null;
    target.mlab_GroupNumLinearLayout = null;
    target.mlab_center = null;
    target.mlab_CoordinatorLayout = null;
    target.mlab_copy_value_ib = null;
    target.mlab_discountsset_ib = null;
    target.mdocumentPositions = null;
  }
}
