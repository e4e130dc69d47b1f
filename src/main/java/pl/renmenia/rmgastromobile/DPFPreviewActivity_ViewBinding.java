/*
 * Sets DPFPreviewActivity's PDFView field from its layout by ID, and clears it in unbind. The
 * one-argument constructor searches the activity window's decor view.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.pdfview.PDFView;

public class DPFPreviewActivity_ViewBinding implements Unbinder {
  private DPFPreviewActivity target;

  @UiThread
  public DPFPreviewActivity_ViewBinding(DPFPreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DPFPreviewActivity_ViewBinding(DPFPreviewActivity target, View source) {
    this.target = target;

    // Throws if R.id.pdfview is missing or is not a PDFView, so onCreate never sees a null pdfView
    // after binding.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfview, "field 'pdfView'", PDFView.class);
  }

  @Override
  public void unbind() {
    DPFPreviewActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
  }
}
