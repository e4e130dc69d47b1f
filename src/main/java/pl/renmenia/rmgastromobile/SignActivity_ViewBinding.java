/*
 * Butter Knife binding for the signing screen. It finds the done and clear buttons in the window's
 * decor view, or in a given root, and assigns them to the activity, throwing if either is missing.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  public SignActivity_ViewBinding(SignActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignActivity_ViewBinding(SignActivity target, View source) {
    this.target = target;

    target.donebutton = Utils.findRequiredViewAsType(source, R.id.DoneButton, "field 'donebutton'", ImageButton.class);
    target.clearbutton = Utils.findRequiredViewAsType(source, R.id.ClearButton, "field 'clearbutton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared here, a second unbind throws.
    this.target = null;

    target.donebutton = null;
    target.clearbutton = null;
  }
}
