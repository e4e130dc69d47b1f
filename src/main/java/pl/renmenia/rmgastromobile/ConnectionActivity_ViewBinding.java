/*
 * Connects ConnectionActivity's five view fields to views in its layout by ID and clears them
 * again in unbind. The one-argument constructor searches the activity window's decor view; the
 * two-argument one searches any given root.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConnectionActivity_ViewBinding implements Unbinder {
  private ConnectionActivity target;

  @UiThread
  public ConnectionActivity_ViewBinding(ConnectionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionActivity_ViewBinding(ConnectionActivity target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing under source or the view is not of the expected
    // class. The field name string is only used in that error message.
    target.mtextviewVersion = Utils.findRequiredViewAsType(source, R.id.textviewVersion, "field 'mtextviewVersion'", TextView.class);
    target.mbuttonVersion = Utils.findRequiredViewAsType(source, R.id.buttonVersion, "field 'mbuttonVersion'", Button.class);
    target.mbuttonPassword = Utils.findRequiredViewAsType(source, R.id.buttonPassword, "field 'mbuttonPassword'", Button.class);
    target.mtextviewAcctName = Utils.findRequiredViewAsType(source, R.id.textviewAcctName, "field 'mtextviewAcctName'", TextView.class);
    target.mtextviewCurrTotal = Utils.findRequiredViewAsType(source, R.id.textviewCurrTotal, "field 'mtextviewCurrTotal'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectionActivity target = this.target;
    // target is set to null before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mtextviewVersion = null;
    target.mbuttonVersion = null;
    target.mbuttonPassword = null;
    target.mtextviewAcctName = null;
    target.mtextviewCurrTotal = null;
  }
}
