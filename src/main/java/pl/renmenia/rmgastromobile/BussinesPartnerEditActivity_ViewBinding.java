/*
 * Connects the activity's NIP, address, name, card type and search fields to views found by id,
 * and sets all eight back to null on unbind. The one-argument constructor searches the whole
 * window from its decor view, so the activity's content must already be set when it runs. Each
 * lookup throws if its view is missing or has another type, and unbind throws once the bindings
 * are already cleared.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BussinesPartnerEditActivity_ViewBinding implements Unbinder {
  private BussinesPartnerEditActivity target;

  @UiThread
  public BussinesPartnerEditActivity_ViewBinding(BussinesPartnerEditActivity target) {
    // Uses the decor view as the root, so a view anywhere in the window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BussinesPartnerEditActivity_ViewBinding(BussinesPartnerEditActivity target, View source) {
    this.target = target;

    // mlab_NIP is looked up as an EditText, while the other mlab_ fields are looked up as
    // TextView, the card type as a Spinner and the search control as an ImageButton.
    target.mlab_NIP = Utils.findRequiredViewAsType(source, R.id.lab_NIP, "field 'mlab_NIP'", EditText.class);
    target.mlab_City = Utils.findRequiredViewAsType(source, R.id.lab_City, "field 'mlab_City'", TextView.class);
    target.mlab_Street = Utils.findRequiredViewAsType(source, R.id.lab_Street, "field 'mlab_Street'", TextView.class);
    target.mlab_ZipCode = Utils.findRequiredViewAsType(source, R.id.lab_ZipCode, "field 'mlab_ZipCode'", TextView.class);
    target.mlab_County = Utils.findRequiredViewAsType(source, R.id.lab_County, "field 'mlab_County'", TextView.class);
    target.mlab_CardName = Utils.findRequiredViewAsType(source, R.id.lab_CardName, "field 'mlab_CardName'", TextView.class);
    target.mspin_CardType = Utils.findRequiredViewAsType(source, R.id.spin_CardType, "field 'mspin_CardType'", Spinner.class);
    target.mlab_bussinespartneredit_search = Utils.findRequiredViewAsType(source, R.id.lab_bussinespartneredit_search, "field 'mlab_bussinespartneredit_search'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BussinesPartnerEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mlab_NIP = null;
    target.mlab_City = null;
    target.mlab_Street = null;
    target.mlab_ZipCode = null;
    target.mlab_County = null;
    target.mlab_CardName = null;
    target.mspin_CardType = null;
    target.mlab_bussinespartneredit_search = null;
  }
}
