/*
 * Wires an ActionEditActivity's view fields to views from its inflated layout and later releases
 * them. The constructor looks up 63 views by resource id under a root view. It checks each against
 * the declared widget type and assigns it directly to the activity's field, so those fields must
 * be accessible from this package. unbind() nulls the same fields and can run only once. Activity
 * code can use the fields only between construction and unbind(); after that each holds null.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActionEditActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields this binding fills. It stays non-null until unbind() runs, and its
   * null value marks the binding as already cleared.
   */
  private ActionEditActivity target;

  /**
   * Searches the whole window starting at the decor view, so the activity's content view must
   * already be set. Called before that, the first required lookup finds nothing and the
   * constructor throws.
   */
  public ActionEditActivity_ViewBinding(ActionEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view whose subtree holds every id below. Each lookup throws an
   * IllegalStateException whose message carries the quoted description, e.g. field 'mlab_Tel' when
   * lab_Tel is absent. The exception leaves the constructor, so fields assigned before the failing
   * line keep their views, later ones keep what they held, and no binding exists to unbind.
   */
  public ActionEditActivity_ViewBinding(ActionEditActivity target, View source) {
    this.target = target;

    // The found view must be an instance of the class passed last. If a layout view under an
    // EditText field's id is some other widget, the failure happens here rather than as a
    // ClassCastException later in the activity.
    target.mlab_CardCode = Utils.findRequiredViewAsType(source, R.id.lab_CardCode, "field 'mlab_CardCode'", EditText.class);
    target.mlab_CardName = Utils.findRequiredViewAsType(source, R.id.lab_CardName, "field 'mlab_CardName'", EditText.class);
    // Spinner-typed fields like this one receive the Spinner itself; this class sets no adapter or
    // selection on any of them.
    target.mlab_CntctCode = Utils.findRequiredViewAsType(source, R.id.lab_CntctCode, "field 'mlab_CntctCode'", Spinner.class);
    target.mlab_Tel = Utils.findRequiredViewAsType(source, R.id.lab_Tel, "field 'mlab_Tel'", EditText.class);
    target.mlab_Action = Utils.findRequiredViewAsType(source, R.id.lab_Action, "field 'mlab_Action'", Spinner.class);
    target.mlab_CntctType = Utils.findRequiredViewAsType(source, R.id.lab_CntctType, "field 'mlab_CntctType'", Spinner.class);
    target.mlab_CntctSbjct = Utils.findRequiredViewAsType(source, R.id.lab_CntctSbjct, "field 'mlab_CntctSbjct'", Spinner.class);
    target.mlab_AttendUser = Utils.findRequiredViewAsType(source, R.id.lab_AttendUser, "field 'mlab_AttendUser'", Spinner.class);
    target.mlab_Details = Utils.findRequiredViewAsType(source, R.id.lab_Details, "field 'mlab_Details'", EditText.class);
    target.mlab_Recontact = Utils.findRequiredViewAsType(source, R.id.lab_Recontact, "field 'mlab_Recontact'", EditText.class);
    target.mlab_BeginTime = Utils.findRequiredViewAsType(source, R.id.lab_BeginTime, "field 'mlab_BeginTime'", EditText.class);
    // Ids are matched exactly as spelled, mixed case included, so lab_endDate and lab_ENDTime on
    // the next line are two separate ids that must both exist.
    target.mlab_endDate = Utils.findRequiredViewAsType(source, R.id.lab_endDate, "field 'mlab_endDate'", EditText.class);
    target.mlab_ENDTime = Utils.findRequiredViewAsType(source, R.id.lab_ENDTime, "field 'mlab_ENDTime'", EditText.class);
    target.mlab_Notes = Utils.findRequiredViewAsType(source, R.id.lab_Notes, "field 'mlab_Notes'", EditText.class);
    target.mlab_Conversation = Utils.findRequiredViewAsType(source, R.id.lab_Conversation, "field 'mlab_Conversation'", EditText.class);
    target.mlab_location = Utils.findRequiredViewAsType(source, R.id.lab_location, "field 'mlab_location'", Spinner.class);
    target.mlab_Address = Utils.findRequiredViewAsType(source, R.id.lab_Address, "field 'mlab_Address'", Spinner.class);
    target.mlab_status = Utils.findRequiredViewAsType(source, R.id.lab_status, "field 'mlab_status'", Spinner.class);
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
    // The declared type here is TextView, and EditText extends TextView, so the layout may hold
    // either widget under this id. The reverse does not hold for the EditText fields above.
    target.mlab_DurationH = Utils.findRequiredViewAsType(source, R.id.lab_DurationH, "field 'mlab_DurationH'", TextView.class);
    target.mlab_U_solution = Utils.findRequiredViewAsType(source, R.id.lab_U_solution, "field 'mlab_U_solution'", EditText.class);
    target.mlab_U_damage = Utils.findRequiredViewAsType(source, R.id.lab_U_damage, "field 'mlab_U_damage'", EditText.class);
    target.mlab_U_cause = Utils.findRequiredViewAsType(source, R.id.lab_U_cause, "field 'mlab_U_cause'", EditText.class);
    target.mlab_U_measurement = Utils.findRequiredViewAsType(source, R.id.lab_U_measurement, "field 'mlab_U_measurement'", EditText.class);
    target.mlab_U_findings = Utils.findRequiredViewAsType(source, R.id.lab_U_findings, "field 'mlab_U_findings'", EditText.class);
    target.mlab_U_condition = Utils.findRequiredViewAsType(source, R.id.lab_U_condition, "field 'mlab_U_condition'", EditText.class);
    target.mlab_internalSN = Utils.findRequiredViewAsType(source, R.id.lab_internalSN, "field 'mlab_internalSN'", TextView.class);
    target.mlab_U_Number = Utils.findRequiredViewAsType(source, R.id.lab_U_Number, "field 'mlab_U_Number'", TextView.class);
    target.mlab_SendToAddress = Utils.findRequiredViewAsType(source, R.id.lab_SendToAddress, "field 'mlab_SendToAddress'", EditText.class);
    target.mlab_CashOnDelivery = Utils.findRequiredViewAsType(source, R.id.lab_CashOnDelivery, "field 'mlab_CashOnDelivery'", EditText.class);
    // Fields prefixed mview_ take ids prefixed view_ and are bound as containers, FrameLayout or
    // LinearLayout. Their children are still looked up by their own ids from source, not through
    // these containers.
    target.mview_actionEdit_U_Notes = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_U_Notes, "field 'mview_actionEdit_U_Notes'", FrameLayout.class);
    // The only ImageButton. This class registers no click listener on it or on any other view.
    target.mlab_articleList_ib = Utils.findRequiredViewAsType(source, R.id.lab_articleList_ib, "field 'mlab_articleList_ib'", ImageButton.class);
    target.mlab_OperationDate = Utils.findRequiredViewAsType(source, R.id.lab_OperationDate, "field 'mlab_OperationDate'", EditText.class);
    target.mlab_OperationMonths = Utils.findRequiredViewAsType(source, R.id.lab_OperationMonths, "field 'mlab_OperationMonths'", TextView.class);
    target.mlab_HoursByDay = Utils.findRequiredViewAsType(source, R.id.lab_HoursByDay, "field 'mlab_HoursByDay'", TextView.class);
    target.mlab_Recommendation = Utils.findRequiredViewAsType(source, R.id.lab_Recommendation, "field 'mlab_Recommendation'", EditText.class);
    // Six LinearLayout containers follow in a row. Each must exist under source even if it is
    // hidden, because a view with GONE visibility is still found by id.
    target.mview_action_content = Utils.findRequiredViewAsType(source, R.id.view_action_content, "field 'mview_action_content'", LinearLayout.class);
    target.mview_action_business_partner_fields = Utils.findRequiredViewAsType(source, R.id.view_action_business_partner_fields, "field 'mview_action_business_partner_fields'", LinearLayout.class);
    target.mview_action_address = Utils.findRequiredViewAsType(source, R.id.view_action_address, "field 'mview_action_address'", LinearLayout.class);
    target.mview_action_generally = Utils.findRequiredViewAsType(source, R.id.view_action_generally, "field 'mview_action_generally'", LinearLayout.class);
    target.mview_action_activity = Utils.findRequiredViewAsType(source, R.id.view_action_activity, "field 'mview_action_activity'", LinearLayout.class);
    target.mview_action_new = Utils.findRequiredViewAsType(source, R.id.view_action_new, "field 'mview_action_new'", LinearLayout.class);
    // FrameLayout holders from here to mview_actionEdit_CashOnDelivery use the view_actionEdit_ id
    // prefix. With mview_actionEdit_U_Notes above, there are thirteen.
    target.mview_actionEdit_Recontact = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_Recontact, "field 'mview_actionEdit_Recontact'", FrameLayout.class);
    target.mview_actionEdit_Action = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_Action, "field 'mview_actionEdit_Action'", FrameLayout.class);
    target.mview_actionEdit_address_id = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_address_id, "field 'mview_actionEdit_address_id'", FrameLayout.class);
    target.mview_actionEdit_CntCtType = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_CntCtType, "field 'mview_actionEdit_CntCtType'", FrameLayout.class);
    target.mview_actionEdit_CntCtSbjct = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_CntCtSbjct, "field 'mview_actionEdit_CntCtSbjct'", FrameLayout.class);
    target.mview_actionEdit_DurationH = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_DurationH, "field 'mview_actionEdit_DurationH'", FrameLayout.class);
    target.mview_actionEdit_Details = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_Details, "field 'mview_actionEdit_Details'", FrameLayout.class);
    target.mview_actionEdit_assigned_to = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_assigned_to, "field 'mview_actionEdit_assigned_to'", FrameLayout.class);
    target.mview_actionEdit_internalSN = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_internalSN, "field 'mview_actionEdit_internalSN'", FrameLayout.class);
    target.mview_actionEdit_U_Number = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_U_Number, "field 'mview_actionEdit_U_Number'", FrameLayout.class);
    target.mview_actionEdit_SendToAddress = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_SendToAddress, "field 'mview_actionEdit_SendToAddress'", FrameLayout.class);
    target.mview_actionEdit_CashOnDelivery = Utils.findRequiredViewAsType(source, R.id.view_actionEdit_CashOnDelivery, "field 'mview_actionEdit_CashOnDelivery'", FrameLayout.class);
    target.mlab_ProblemDesc = Utils.findRequiredViewAsType(source, R.id.lab_ProblemDesc, "field 'mlab_ProblemDesc'", Spinner.class);
    target.mlab_DefectCause = Utils.findRequiredViewAsType(source, R.id.lab_DefectCause, "field 'mlab_DefectCause'", Spinner.class);
    target.mlab_DeviceStatus = Utils.findRequiredViewAsType(source, R.id.lab_DeviceStatus, "field 'mlab_DeviceStatus'", Spinner.class);
    // Here the id prefix is label_ and the field prefix is mlabel_, unlike the lab_ and mlab_
    // pairs elsewhere. The id must stay spelled exactly so for R.id.label_FaultPart to resolve.
    target.mlabel_FaultPart = Utils.findRequiredViewAsType(source, R.id.label_FaultPart, "field 'mlabel_FaultPart'", TextView.class);
    target.mlabel_FaultPart_Name = Utils.findRequiredViewAsType(source, R.id.label_FaultPart_Name, "field 'mlabel_FaultPart_Name'", TextView.class);
    target.mlab_chemistryRM = Utils.findRequiredViewAsType(source, R.id.lab_chemistryRM, "field 'mlab_chemistryRM'", Spinner.class);
    target.mlab_File1 = Utils.findRequiredViewAsType(source, R.id.lab_File1, "field 'mlab_File1'", Spinner.class);
    target.mlab_File2 = Utils.findRequiredViewAsType(source, R.id.lab_File2, "field 'mlab_File2'", Spinner.class);
    target.mlab_File3 = Utils.findRequiredViewAsType(source, R.id.lab_File3, "field 'mlab_File3'", Spinner.class);
  }

  /**
   * Releases the activity's view references and may be called exactly once per binding. After it
   * returns, every field set in the constructor is null.
   */
  @Override
  public void unbind() {
    ActionEditActivity target = this.target;
    // A second call finds target already null and throws an IllegalStateException instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the activity's fields; the local copy keeps the activity reachable for the
    // assignments below.
    this.target = null;

    // Each of the 63 fields set in the constructor is nulled here in the same order. Activity code
    // that reads one after unbind() gets null and throws a NullPointerException on use.
    target.mlab_CardCode = null;
    target.mlab_CardName = null;
    target.mlab_CntctCode = null;
    target.mlab_Tel = null;
    target.mlab_Action = null;
    target.mlab_CntctType = null;
    target.mlab_CntctSbjct = null;
    target.mlab_AttendUser = null;
    target.mlab_Details = null;
    target.mlab_Recontact = null;
    target.mlab_BeginTime = null;
    target.mlab_endDate = null;
    target.mlab_ENDTime = null;
    target.mlab_Notes = null;
    target.mlab_Conversation = null;
    target.mlab_location = null;
    target.mlab_Address = null;
    target.mlab_status = null;
    target.mlab_ScrollView = null;
    target.mlab_DurationH = null;
    target.mlab_U_solution = null;
    target.mlab_U_damage = null;
    target.mlab_U_cause = null;
    target.mlab_U_measurement = null;
    target.mlab_U_findings = null;
    target.mlab_U_condition = null;
    target.mlab_internalSN = null;
    target.mlab_U_Number = null;
    target.mlab_SendToAddress = null;
    target.mlab_CashOnDelivery = null;
    target.mview_actionEdit_U_Notes = null;
    target.mlab_articleList_ib = null;
    target.mlab_OperationDate = null;
    target.mlab_OperationMonths = null;
    target.mlab_HoursByDay = null;
    target.mlab_Recommendation = null;
    target.mview_action_content = null;
    target.mview_action_business_partner_fields = null;
    target.mview_action_address = null;
    target.mview_action_generally = null;
    target.mview_action_activity = null;
    target.mview_action_new = null;
    target.mview_actionEdit_Recontact = null;
    target.mview_actionEdit_Action = null;
    target.mview_actionEdit_address_id = null;
    target.mview_actionEdit_CntCtType = null;
    target.mview_actionEdit_CntCtSbjct = null;
    target.mview_actionEdit_DurationH = null;
    target.mview_actionEdit_Details = null;
    target.mview_actionEdit_assigned_to = null;
    target.mview_actionEdit_internalSN = null;
    target.mview_actionEdit_U_Number = null;
    target.mview_actionEdit_SendToAddress = null;
    target.mview_actionEdit_CashOnDelivery = null;
    // A field added to the constructor needs a matching null assignment here, or the activity
    // keeps that view after unbind().
    target.mlab_ProblemDesc = null;
    target.mlab_DefectCause = null;
    target.mlab_DeviceStatus = null;
    target.mlabel_FaultPart = null;
    target.mlabel_FaultPart_Name = null;
    target.mlab_chemistryRM = null;
    target.mlab_File1 = null;
    target.mlab_File2 = null;
    // Last field cleared; the binding itself no longer references the activity.
    target.mlab_File3 = null;
  }
}
