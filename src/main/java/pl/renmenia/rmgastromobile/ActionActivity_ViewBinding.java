/*
 * Looks up the views of an ActionActivity's layout by resource id and stores each one in a field
 * of that activity, then clears those fields again on request. One constructor supplies the
 * activity's window decor view as the search root and delegates to the other, which performs every
 * lookup in order and throws as soon as one id is missing or has the wrong view type. The activity
 * reference kept in this object is shared state between construction and unbind, and doubles as
 * the marker of whether the bindings are still live. unbind must follow construction at most once,
 * since a second call throws.
 */
package pl.renmenia.rmgastromobile;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * The constructor and unbind must touch the same set of activity fields; adding a view means
 * adding both its lookup and its matching null assignment.
 */
public class ActionActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity whose fields were filled; it becomes null in unbind, and that null is what
   * makes a repeated unbind fail.
   */
  private ActionActivity target;

  /**
   * Convenience entry for binding an activity to its own window, so callers need not pass a root
   * view.
   */
  public ActionActivity_ViewBinding(ActionActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout is
    // reachable from it; if the layout has not been set yet, the first required lookup fails and
    // the constructor throws.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Accepts any root view, so the same field assignments work when the views live under a
   * different container than the activity's window.
   */
  public ActionActivity_ViewBinding(ActionActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType searches source for the id, throws IllegalStateException if nothing
    // is found or the view cannot be cast to the given class, and uses the quoted description only
    // in that error message.
    target.mlab_cardview_content = Utils.findRequiredViewAsType(source, R.id.lab_cardview_content, "field 'mlab_cardview_content'", CardView.class);
    target.mlab_CardCode = Utils.findRequiredViewAsType(source, R.id.lab_CardCode, "field 'mlab_CardCode'", TextView.class);
    target.mlab_CardType = Utils.findRequiredViewAsType(source, R.id.lab_CardType, "field 'mlab_CardType'", TextView.class);
    target.mlab_CardName = Utils.findRequiredViewAsType(source, R.id.lab_CardName, "field 'mlab_CardName'", TextView.class);
    target.mlab_OCPR_Name = Utils.findRequiredViewAsType(source, R.id.lab_OCPR_Name, "field 'mlab_OCPR_Name'", TextView.class);
    target.mlab_Tel = Utils.findRequiredViewAsType(source, R.id.lab_Tel, "field 'mlab_Tel'", TextView.class);
    target.mlab_Action = Utils.findRequiredViewAsType(source, R.id.lab_Action, "field 'mlab_Action'", TextView.class);
    target.mlab_OCLT_Name = Utils.findRequiredViewAsType(source, R.id.lab_OCLT_Name, "field 'mlab_OCLT_Name'", TextView.class);
    target.mlab_OCLS_Name = Utils.findRequiredViewAsType(source, R.id.lab_OCLS_Name, "field 'mlab_OCLS_Name'", TextView.class);
    target.mlab_Details = Utils.findRequiredViewAsType(source, R.id.lab_Details, "field 'mlab_Details'", TextView.class);
    target.mlab_B_Date = Utils.findRequiredViewAsType(source, R.id.lab_B_Date, "field 'mlab_B_Date'", TextView.class);
    target.mlab_E_Date = Utils.findRequiredViewAsType(source, R.id.lab_E_Date, "field 'mlab_E_Date'", TextView.class);
    target.mlab_Priority = Utils.findRequiredViewAsType(source, R.id.lab_Priority, "field 'mlab_Priority'", TextView.class);
    target.mlab_Notes = Utils.findRequiredViewAsType(source, R.id.lab_Notes, "field 'mlab_Notes'", TextView.class);
    target.mlab_Att_Type = Utils.findRequiredViewAsType(source, R.id.lab_Att_Type, "field 'mlab_Att_Type'", TextView.class);
    target.mlab_Att_Name = Utils.findRequiredViewAsType(source, R.id.lab_Att_Name, "field 'mlab_Att_Name'", TextView.class);
    target.mlab_address_name = Utils.findRequiredViewAsType(source, R.id.lab_address_name, "field 'mlab_address_name'", TextView.class);
    target.mlab_address = Utils.findRequiredViewAsType(source, R.id.lab_address, "field 'mlab_address'", TextView.class);
    target.mlab_location = Utils.findRequiredViewAsType(source, R.id.lab_location, "field 'mlab_location'", TextView.class);
    target.mlab_status = Utils.findRequiredViewAsType(source, R.id.lab_status, "field 'mlab_status'", TextView.class);
    target.mlab_servicecallname = Utils.findRequiredViewAsType(source, R.id.lab_servicecallname, "field 'mlab_servicecallname'", TextView.class);
    // Several fields here are ImageButtons rather than TextViews, so the layout must declare these
    // ids as ImageButton or a subclass, or the cast check throws.
    target.mlab_callID_ib = Utils.findRequiredViewAsType(source, R.id.lab_callID_ib, "field 'mlab_callID_ib'", ImageButton.class);
    target.mlab_servicecall = Utils.findRequiredViewAsType(source, R.id.lab_servicecall, "field 'mlab_servicecall'", TextView.class);
    target.mlab_ActionNumber = Utils.findRequiredViewAsType(source, R.id.lab_ActionNumber, "field 'mlab_ActionNumber'", TextView.class);
    target.mlab_BoxName = Utils.findRequiredViewAsType(source, R.id.lab_BoxName, "field 'mlab_BoxName'", TextView.class);
    target.mlab_paymentNotes = Utils.findRequiredViewAsType(source, R.id.lab_paymentNotes, "field 'mlab_paymentNotes'", TextView.class);
    target.mlab_paymentDetails = Utils.findRequiredViewAsType(source, R.id.lab_paymentDetails, "field 'mlab_paymentDetails'", TextView.class);
    target.mlab_paymentDocument = Utils.findRequiredViewAsType(source, R.id.lab_paymentDocument, "field 'mlab_paymentDocument'", TextView.class);
    target.mlab_descrption = Utils.findRequiredViewAsType(source, R.id.lab_descrption, "field 'mlab_descrption'", TextView.class);
    target.mlab_information_summary = Utils.findRequiredViewAsType(source, R.id.lab_information_summary, "field 'mlab_information_summary'", TextView.class);
    // The scroll container is bound as a ScrollView, so a layout that uses another scrolling
    // widget under this id fails at bind time rather than later.
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
    target.mlab_servicecallitemname = Utils.findRequiredViewAsType(source, R.id.lab_servicecallitemname, "field 'mlab_servicecallitemname'", TextView.class);
    target.mlab_servicecallcontact = Utils.findRequiredViewAsType(source, R.id.lab_servicecallcontact, "field 'mlab_servicecallcontact'", TextView.class);
    target.mview_location = Utils.findRequiredViewAsType(source, R.id.view_location, "field 'mview_location'", ImageButton.class);
    target.mview_navigation = Utils.findRequiredViewAsType(source, R.id.view_navigation, "field 'mview_navigation'", ImageButton.class);
    target.mlab_servicecallcontact_ib = Utils.findRequiredViewAsType(source, R.id.lab_servicecallcontact_ib, "field 'mlab_servicecallcontact_ib'", ImageButton.class);
    target.mview_location_frame = Utils.findRequiredViewAsType(source, R.id.view_location_frame, "field 'mview_location_frame'", FrameLayout.class);
    // Unlike the other lookups this uses findRequiredView, which checks only that the id exists
    // and returns a plain View, so no type cast is checked for this field.
    target.mview_location_view = Utils.findRequiredView(source, R.id.view_location_view, "field 'mview_location_view'");
    target.mlab_U_solution = Utils.findRequiredViewAsType(source, R.id.lab_U_solution, "field 'mlab_U_solution'", TextView.class);
    target.mlab_U_damage = Utils.findRequiredViewAsType(source, R.id.lab_U_damage, "field 'mlab_U_damage'", TextView.class);
    target.mlab_U_cause = Utils.findRequiredViewAsType(source, R.id.lab_U_cause, "field 'mlab_U_cause'", TextView.class);
    target.mlab_U_measurement = Utils.findRequiredViewAsType(source, R.id.lab_U_measurement, "field 'mlab_U_measurement'", TextView.class);
    target.mlab_U_findings = Utils.findRequiredViewAsType(source, R.id.lab_U_findings, "field 'mlab_U_findings'", TextView.class);
    target.mlab_U_condition = Utils.findRequiredViewAsType(source, R.id.lab_U_condition, "field 'mlab_U_condition'", TextView.class);
    // The realizations list is bound as a ListView, so the activity can attach an adapter to it
    // once binding has finished.
    target.mActionRealizations = Utils.findRequiredViewAsType(source, R.id.ActionRealizations, "field 'mActionRealizations'", ListView.class);
    target.mlabel_actions = Utils.findRequiredViewAsType(source, R.id.label_actions, "field 'mlabel_actions'", TextView.class);
    target.mview_actions_table = Utils.findRequiredViewAsType(source, R.id.view_actions_table, "field 'mview_actions_table'", LinearLayout.class);
    target.mlabel_DurationH = Utils.findRequiredViewAsType(source, R.id.label_DurationH, "field 'mlabel_DurationH'", TextView.class);
    target.mlab_information_for_office = Utils.findRequiredViewAsType(source, R.id.lab_information_for_office, "field 'mlab_information_for_office'", TextView.class);
    target.mlab_warranty = Utils.findRequiredViewAsType(source, R.id.lab_warranty, "field 'mlab_warranty'", TextView.class);
    target.mlab_internalSN = Utils.findRequiredViewAsType(source, R.id.lab_internalSN, "field 'mlab_internalSN'", TextView.class);
    target.mlab_U_Number = Utils.findRequiredViewAsType(source, R.id.lab_U_Number, "field 'mlab_U_Number'", TextView.class);
    target.mlabel_service_messages = Utils.findRequiredViewAsType(source, R.id.label_service_messages, "field 'mlabel_service_messages'", TextView.class);
    target.mframe_information_for_office = Utils.findRequiredViewAsType(source, R.id.frame_information_for_office, "field 'mframe_information_for_office'", FrameLayout.class);
    target.mlab_ExtraUsers = Utils.findRequiredViewAsType(source, R.id.lab_ExtraUsers, "field 'mlab_ExtraUsers'", TextView.class);
    target.mlabel_service_dates = Utils.findRequiredViewAsType(source, R.id.label_service_dates, "field 'mlabel_service_dates'", TextView.class);
  }

  /**
   * Releases the activity's view references so they are not held through this binding after the
   * activity is done with them.
   */
  @Override
  public void unbind() {
    // Copying the reference into a local lets the field be cleared first while the remaining
    // assignments still reach the activity.
    ActionActivity target = this.target;
    // A null target means unbind already ran, so calling it twice raises IllegalStateException
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the field resets means this object stops pointing at the
    // activity even before its view fields are nulled.
    this.target = null;

    // Each field assigned in the constructor is set back to null here in the same order, so after
    // unbind any access to these views in the activity sees null.
    target.mlab_cardview_content = null;
    target.mlab_CardCode = null;
    target.mlab_CardType = null;
    target.mlab_CardName = null;
    target.mlab_OCPR_Name = null;
    target.mlab_Tel = null;
    target.mlab_Action = null;
    target.mlab_OCLT_Name = null;
    target.mlab_OCLS_Name = null;
    target.mlab_Details = null;
    target.mlab_B_Date = null;
    target.mlab_E_Date = null;
    target.mlab_Priority = null;
    target.mlab_Notes = null;
    target.mlab_Att_Type = null;
    target.mlab_Att_Name = null;
    target.mlab_address_name = null;
    target.mlab_address = null;
    target.mlab_location = null;
    target.mlab_status = null;
    target.mlab_servicecallname = null;
    target.mlab_callID_ib = null;
    target.mlab_servicecall = null;
    target.mlab_ActionNumber = null;
    target.mlab_BoxName = null;
    target.mlab_paymentNotes = null;
    target.mlab_paymentDetails = null;
    target.mlab_paymentDocument = null;
    target.mlab_descrption = null;
    target.mlab_information_summary = null;
    target.mlab_ScrollView = null;
    target.mlab_servicecallitemname = null;
    target.mlab_servicecallcontact = null;
    target.mview_location = null;
    target.mview_navigation = null;
    target.mlab_servicecallcontact_ib = null;
    target.mview_location_frame = null;
    target.mview_location_view = null;
    target.mlab_U_solution = null;
    target.mlab_U_damage = null;
    target.mlab_U_cause = null;
    target.mlab_U_measurement = null;
    target.mlab_U_findings = null;
    target.mlab_U_condition = null;
    target.mActionRealizations = null;
    target.mlabel_actions = null;
    target.mview_actions_table = null;
    target.mlabel_DurationH = null;
    target.mlab_information_for_office = null;
    target.mlab_warranty = null;
    target.mlab_internalSN = null;
    target.mlab_U_Number = null;
    target.mlabel_service_messages = null;
    target.mframe_information_for_office = null;
    target.mlab_ExtraUsers = null;
    // This is the last field bound in the constructor; a view added there without a reset here
    // would keep its reference after unbind.
    target.mlabel_service_dates = null;
  }
}
