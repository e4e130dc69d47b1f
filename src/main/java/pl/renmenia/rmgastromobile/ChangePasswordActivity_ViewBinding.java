/*
 * Fills ChangePasswordActivity's button and three password inputs by looking up their ids in a
 * root view; each lookup fails if the view is missing or of another type. unbind nulls the four
 * fields and clears the target, so a repeated call throws.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    /**
     * Uses the window's decor view as root, so the whole activity layout is searched;
     * setContentView must already have run.
     */
    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;

        target.mbuttonPassword = Utils.findRequiredViewAsType(source, R.id.buttonPassword, "field 'mbuttonPassword'", Button.class);
        target.mlab_current_password = Utils.findRequiredViewAsType(source, R.id.lab_current_password, "field 'mlab_current_password'", EditText.class);
        target.mlab_new_password = Utils.findRequiredViewAsType(source, R.id.lab_new_password, "field 'mlab_new_password'", EditText.class);
        target.mlab_repeat_password = Utils.findRequiredViewAsType(source, R.id.lab_repeat_password, "field 'mlab_repeat_password'", EditText.class);
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mbuttonPassword = null;
        target.mlab_current_password = null;
        target.mlab_new_password = null;
        target.mlab_repeat_password = null;
    }
}
