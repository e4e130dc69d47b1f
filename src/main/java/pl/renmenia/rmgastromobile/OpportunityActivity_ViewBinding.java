/*
 * Connects the fields of an OpportunityActivity to the views of its layout and later clears them
 * again. The constructor looks up each field's view by id in the source view, and unbind sets
 * every one of those fields back to null, so the activity may use them only between the two calls.
 * One binding object serves one bind and one unbind.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class OpportunityActivity_ViewBinding implements Unbinder {
  private OpportunityActivity target;

  /**
   * Uses the window's decor view as the source, so the activity's content view must already be set
   * or every lookup below fails.
   */
  public OpportunityActivity_ViewBinding(OpportunityActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType throws when an id is absent from source or its view is not of the given
   * class; the quoted field name only goes into that error message.
   */
  public OpportunityActivity_ViewBinding(OpportunityActivity target, View source) {
    this.target = target;

    target.mlabel_Service_DocNum = Utils.findRequiredViewAsType(source, R.id.label_Service_DocNum, "field 'mlabel_Service_DocNum'", TextView.class);
    target.mlabel_Service_Status = Utils.findRequiredViewAsType(source, R.id.label_Service_Status, "field 'mlabel_Service_Status'", TextView.class);
    target.mlabel_Service_Item = Utils.findRequiredViewAsType(source, R.id.label_Service_Item, "field 'mlabel_Service_Item'", TextView.class);
    target.mlabel_Service_Subject = Utils.findRequiredViewAsType(source, R.id.label_Service_Subject, "field 'mlabel_Service_Subject'", TextView.class);
    target.mlabel_Service_Date = Utils.findRequiredViewAsType(source, R.id.label_Service_Date, "field 'mlabel_Service_Date'", TextView.class);
    target.mlabel_Owner_Last = Utils.findRequiredViewAsType(source, R.id.label_Owner_Last, "field 'mlabel_Owner_Last'", TextView.class);
    target.mlab_Service_descrption = Utils.findRequiredViewAsType(source, R.id.lab_Service_descrption, "field 'mlab_Service_descrption'", TextView.class);
    target.mServiceContacts = Utils.findRequiredViewAsType(source, R.id.serviceContacts, "field 'mServiceContacts'", ListView.class);
    target.mServiceDocuments = Utils.findRequiredViewAsType(source, R.id.serviceDocuments, "field 'mServiceDocuments'", ListView.class);
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    OpportunityActivity target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlabel_Service_DocNum = null;
    target.mlabel_Service_Status = null;
    target.mlabel_Service_Item = null;
    target.mlabel_Service_Subject = null;
    target.mlabel_Service_Date = null;
    target.mlabel_Owner_Last = null;
    target.mlab_Service_descrption = null;
    target.mServiceContacts = null;
    target.mServiceDocuments = null;
    target.mlab_ScrollView = null;
  }
}
