/*
 * Looks up the views of the service screen by id and stores them in the fields of a
 * ServiceActivity, then sets those fields back to null when unbind is called. The one-argument
 * constructor searches the activity's decor view, so it must run after the activity's content view
 * is set. The two-argument constructor searches any root, which must contain every listed id. The
 * object holds the activity reference between binding and unbinding, and unbind may run only once:
 * a second call throws.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServiceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind and null afterwards; unbind uses this to detect a
   * repeated call.
   */
  private ServiceActivity target;

  public ServiceActivity_ViewBinding(ServiceActivity target) {
    // The decor view is the root of the whole window, so ids anywhere in the activity's layout are
    // found. Before setContentView the ids are absent and the lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceActivity_ViewBinding(ServiceActivity target, View source) {
    this.target = target;

    // Each lookup is required. Utils.findRequiredViewAsType throws IllegalStateException, with the
    // quoted field text in its message, when the id is not under source or the view is not of the
    // given class. A layout that drops or retypes one of these views therefore fails here instead
    // of leaving a null field.
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
    target.mlab_ServiceNumber = Utils.findRequiredViewAsType(source, R.id.lab_ServiceNumber, "field 'mlab_ServiceNumber'", TextView.class);
    target.mlabel_Service_Status = Utils.findRequiredViewAsType(source, R.id.label_Service_Status, "field 'mlabel_Service_Status'", TextView.class);
    target.mlabel_Service_Subject = Utils.findRequiredViewAsType(source, R.id.label_Service_Subject, "field 'mlabel_Service_Subject'", TextView.class);
    target.mlabel_Service_Item = Utils.findRequiredViewAsType(source, R.id.label_Service_Item, "field 'mlabel_Service_Item'", TextView.class);
    target.mlabel_Service_CreateDate = Utils.findRequiredViewAsType(source, R.id.label_Service_CreateDate, "field 'mlabel_Service_CreateDate'", TextView.class);
    target.mlab_Service_descrption = Utils.findRequiredViewAsType(source, R.id.lab_Service_descrption, "field 'mlab_Service_descrption'", TextView.class);
    target.mlab_Service_resolution = Utils.findRequiredViewAsType(source, R.id.lab_Service_resolution, "field 'mlab_Service_resolution'", TextView.class);
    target.mlab_customer = Utils.findRequiredViewAsType(source, R.id.lab_customer, "field 'mlab_customer'", TextView.class);
    target.mlab_custmrName = Utils.findRequiredViewAsType(source, R.id.lab_custmrName, "field 'mlab_custmrName'", TextView.class);
    target.mlab_GroupName = Utils.findRequiredViewAsType(source, R.id.lab_GroupName, "field 'mlab_GroupName'", TextView.class);
    target.mlabel_u_damage = Utils.findRequiredViewAsType(source, R.id.label_u_damage, "field 'mlabel_u_damage'", TextView.class);
    target.mlabel_u_cause = Utils.findRequiredViewAsType(source, R.id.label_u_cause, "field 'mlabel_u_cause'", TextView.class);
    target.mlabel_u_measurement = Utils.findRequiredViewAsType(source, R.id.label_u_measurement, "field 'mlabel_u_measurement'", TextView.class);
    target.mlabel_u_findings = Utils.findRequiredViewAsType(source, R.id.label_u_findings, "field 'mlabel_u_findings'", TextView.class);
    target.mlabel_u_condition = Utils.findRequiredViewAsType(source, R.id.label_u_condition, "field 'mlabel_u_condition'", TextView.class);
    target.mlabel_financial_data = Utils.findRequiredViewAsType(source, R.id.label_financial_data, "field 'mlabel_financial_data'", TextView.class);
    // These three fields are ListViews, so the layout must declare a ListView or a subclass of it
    // under each of these ids.
    target.mServiceDocuments = Utils.findRequiredViewAsType(source, R.id.lab_ServiceDocuments, "field 'mServiceDocuments'", ListView.class);
    target.mServiceContacts = Utils.findRequiredViewAsType(source, R.id.lab_ServiceContacts, "field 'mServiceContacts'", ListView.class);
    target.mServiceAttachments = Utils.findRequiredViewAsType(source, R.id.lab_ServiceAttachments, "field 'mServiceAttachments'", ListView.class);
    target.mlab_businessspartnerlist_ib = Utils.findRequiredViewAsType(source, R.id.lab_businessspartnerlist_ib, "field 'mlab_businessspartnerlist_ib'", ImageButton.class);
    target.mlab_bussinespartneredit_ib = Utils.findRequiredViewAsType(source, R.id.lab_bussinespartneredit_ib, "field 'mlab_bussinespartneredit_ib'", ImageButton.class);
    target.mlab_item = Utils.findRequiredViewAsType(source, R.id.lab_item, "field 'mlab_item'", ImageButton.class);
    target.mlab_attachmentdd_ib = Utils.findRequiredViewAsType(source, R.id.lab_attachmentdd_ib, "field 'mlab_attachmentdd_ib'", ImageButton.class);
    target.mlab_documentconvert_ib = Utils.findRequiredViewAsType(source, R.id.lab_documentconvert_ib, "field 'mlab_documentconvert_ib'", ImageButton.class);
    target.mlab_CntctPrsn = Utils.findRequiredViewAsType(source, R.id.lab_CntctPrsn, "field 'mlab_CntctPrsn'", TextView.class);
    target.mlab_E_Mail = Utils.findRequiredViewAsType(source, R.id.lab_E_Mail, "field 'mlab_E_Mail'", TextView.class);
    target.mlab_VatIdUnCmp = Utils.findRequiredViewAsType(source, R.id.lab_VatIdUnCmp, "field 'mlab_VatIdUnCmp'", TextView.class);
    target.mlab_LicTradNum = Utils.findRequiredViewAsType(source, R.id.lab_LicTradNum, "field 'mlab_LicTradNum'", TextView.class);
    target.mlabel_conversation = Utils.findRequiredViewAsType(source, R.id.label_conversation, "field 'mlabel_conversation'", TextView.class);
    target.mlabel_service_messages = Utils.findRequiredViewAsType(source, R.id.label_service_messages, "field 'mlabel_service_messages'", TextView.class);
    target.mframe_service_messages = Utils.findRequiredViewAsType(source, R.id.frame_service_messages, "field 'mframe_service_messages'", FrameLayout.class);
    target.mframe_conversation_wrong = Utils.findRequiredViewAsType(source, R.id.frame_conversation_wrong, "field 'mframe_conversation_wrong'", FrameLayout.class);
    target.mlab_documentadd_ib = Utils.findRequiredViewAsType(source, R.id.lab_documentadd_ib, "field 'mlab_documentadd_ib'", ImageButton.class);
    // Unlike the other lookups, this one checks only that the view exists, not its type. The field
    // is therefore of type View, and the layout may use any view class under this id.
    target.mview_conversation_wrong = Utils.findRequiredView(source, R.id.view_conversation_wrong, "field 'mview_conversation_wrong'");
  }

  @Override
  public void unbind() {
    // The field is read into a local and cleared before any view field is touched, so the check
    // and the clearing work on the same value.
    ServiceActivity target = this.target;
    // A second call finds null here and throws, so each binding object is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the views of the old layout; activity
    // code that reads these fields afterwards gets null. This list matches the constructor's field
    // for field, so a view added there must be cleared here too.
    target.mlab_ScrollView = null;
    target.mlab_ServiceNumber = null;
    target.mlabel_Service_Status = null;
    target.mlabel_Service_Subject = null;
    target.mlabel_Service_Item = null;
    target.mlabel_Service_CreateDate = null;
    target.mlab_Service_descrption = null;
    target.mlab_Service_resolution = null;
    target.mlab_customer = null;
    target.mlab_custmrName = null;
    target.mlab_GroupName = null;
    target.mlabel_u_damage = null;
    target.mlabel_u_cause = null;
    target.mlabel_u_measurement = null;
    target.mlabel_u_findings = null;
    target.mlabel_u_condition = null;
    target.mlabel_financial_data = null;
    target.mServiceDocuments = null;
    target.mServiceContacts = null;
    target.mServiceAttachments = null;
    target.mlab_businessspartnerlist_ib = null;
    target.mlab_bussinespartneredit_ib = null;
    target.mlab_item = null;
    target.mlab_attachmentdd_ib = null;
    target.mlab_documentconvert_ib = null;
    target.mlab_CntctPrsn = null;
    target.mlab_E_Mail = null;
    target.mlab_VatIdUnCmp = null;
    target.mlab_LicTradNum = null;
    target.mlabel_conversation = null;
    target.mlabel_service_messages = null;
    target.mframe_service_messages = null;
    target.mframe_conversation_wrong = null;
    target.mlab_documentadd_ib = null;
    target.mview_conversation_wrong = null;
  }
}
