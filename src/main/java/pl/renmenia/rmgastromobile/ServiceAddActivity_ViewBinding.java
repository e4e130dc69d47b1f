/*
 * Binds the views of the service-entry screen to the fields of a ServiceAddActivity and releases
 * them on unbind, in two steps. Construct the binding once the layout exists, then unbind it once
 * afterwards. The root searched is the window's decor view unless a root is passed in, and a
 * second unbind throws.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServiceAddActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to reject a second call.
   */
  private ServiceAddActivity target;

  public ServiceAddActivity_ViewBinding(ServiceAddActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ServiceAddActivity_ViewBinding(ServiceAddActivity target, View source) {
    this.target = target;

    // Every id must exist under source with a view of the given class, or construction throws
    // IllegalStateException naming the field. The classes here are a FrameLayout, TextViews,
    // EditTexts, a Spinner and ImageButtons, so the layout's view types must match them.
    target.mview_serviceAdd_item = Utils.findRequiredViewAsType(source, R.id.view_serviceAdd_item, "field 'mview_serviceAdd_item'", FrameLayout.class);
    target.mlabel_ServiceAdd_articleCode = Utils.findRequiredViewAsType(source, R.id.label_ServiceAdd_articleCode, "field 'mlabel_ServiceAdd_articleCode'", TextView.class);
    target.mlabel_ServiceAdd_articleName = Utils.findRequiredViewAsType(source, R.id.label_ServiceAdd_articleName, "field 'mlabel_ServiceAdd_articleName'", TextView.class);
    target.mlab_ServiceAdd_remarks = Utils.findRequiredViewAsType(source, R.id.lab_ServiceAdd_remarks, "field 'mlab_ServiceAdd_remarks'", EditText.class);
    target.mlab_ServiceAdd_subject = Utils.findRequiredViewAsType(source, R.id.lab_ServiceAdd_subject, "field 'mlab_ServiceAdd_subject'", EditText.class);
    target.mlab_CardCode = Utils.findRequiredViewAsType(source, R.id.lab_CardCode, "field 'mlab_CardCode'", EditText.class);
    target.mlab_CardName = Utils.findRequiredViewAsType(source, R.id.lab_CardName, "field 'mlab_CardName'", EditText.class);
    // The only Spinner here; a layout that makes lab_CntctCode a text field fails this lookup.
    target.mlab_CntctCode = Utils.findRequiredViewAsType(source, R.id.lab_CntctCode, "field 'mlab_CntctCode'", Spinner.class);
    target.mlab_Recontact = Utils.findRequiredViewAsType(source, R.id.lab_Recontact, "field 'mlab_Recontact'", EditText.class);
    target.mlab_BeginTime = Utils.findRequiredViewAsType(source, R.id.lab_BeginTime, "field 'mlab_BeginTime'", EditText.class);
    target.mlab_endDate = Utils.findRequiredViewAsType(source, R.id.lab_endDate, "field 'mlab_endDate'", EditText.class);
    target.mlab_ENDTime = Utils.findRequiredViewAsType(source, R.id.lab_ENDTime, "field 'mlab_ENDTime'", EditText.class);
    target.mlab_articleList_ib = Utils.findRequiredViewAsType(source, R.id.lab_articleList_ib, "field 'mlab_articleList_ib'", ImageButton.class);
    target.mlab_businessspartnerlist_ib = Utils.findRequiredViewAsType(source, R.id.lab_businessspartnerlist_ib, "field 'mlab_businessspartnerlist_ib'", ImageButton.class);
    target.mlab_bussinespartneredit_ib = Utils.findRequiredViewAsType(source, R.id.lab_bussinespartneredit_ib, "field 'mlab_bussinespartneredit_ib'", ImageButton.class);
    target.mlab_Tel = Utils.findRequiredViewAsType(source, R.id.lab_Tel, "field 'mlab_Tel'", EditText.class);
  }

  @Override
  public void unbind() {
    ServiceAddActivity target = this.target;
    // Throws on a second call, because the first call sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same sixteen fields the constructor set, so the activity no longer refers to the
    // views. A field added to the constructor needs a matching line here.
    target.mview_serviceAdd_item = null;
    target.mlabel_ServiceAdd_articleCode = null;
    target.mlabel_ServiceAdd_articleName = null;
    target.mlab_ServiceAdd_remarks = null;
    target.mlab_ServiceAdd_subject = null;
    target.mlab_CardCode = null;
    target.mlab_CardName = null;
    target.mlab_CntctCode = null;
    target.mlab_Recontact = null;
    target.mlab_BeginTime = null;
    target.mlab_endDate = null;
    target.mlab_ENDTime = null;
    target.mlab_articleList_ib = null;
    target.mlab_businessspartnerlist_ib = null;
    target.mlab_bussinespartneredit_ib = null;
    target.mlab_Tel = null;
  }
}
