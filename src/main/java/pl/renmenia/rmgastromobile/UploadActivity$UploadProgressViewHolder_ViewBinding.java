/*
 * Binds one upload progress row to its holder: it finds the title text and progress bar in the
 * row's view and stores them in the holder's fields, and it wires the cancel button to the
 * holder's cancel method through a debouncing click listener. unbind undoes all of this and may
 * run only once per binding.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UploadActivity$UploadProgressViewHolder_ViewBinding implements Unbinder {
  private UploadActivity.UploadProgressViewHolder target;

  /**
   * Holds the cancel button so that unbind can detach its click listener later.
   */
  private View view2131296340;

  @UiThread
  public UploadActivity$UploadProgressViewHolder_ViewBinding(final UploadActivity.UploadProgressViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is absent or of another type; the quoted text
    // names the field in that error.
    target.uploadTitle = Utils.findRequiredViewAsType(source, R.id.uploadTitle, "field 'uploadTitle'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.uploadProgress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.cancelUploadButton, "method 'onCancelUploadClick'");
    view2131296340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelUploadClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadActivity.UploadProgressViewHolder target = this.target;
    // The first call sets target to null, so any second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.uploadTitle = null;
    target.progressBar = null;

    view2131296340.setOnClickListener(null);
    view2131296340 = null;
  }
}
