/*
 * Connects PrintActivity's PDF viewer and its RelativeLayout container to the layout's views by
 * id, and unbind sets both to null again; a second unbind throws because target is already
 * cleared.
 */
package pl.renmenia.rmgastromobile;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.joanzapata.pdfview.PDFView;

public class PrintActivity_ViewBinding implements Unbinder {
  private PrintActivity target;

  /**
   * Looks the views up in the window's decor view, so setContentView must have run first.
   */
  public PrintActivity_ViewBinding(PrintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrintActivity_ViewBinding(PrintActivity target, View source) {
    this.target = target;

    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfview, "field 'pdfView'", PDFView.class);
    target.mlab_ScrollView = Utils.findRequiredViewAsType(source, R.id.lab_ScrollView, "field 'mlab_ScrollView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PrintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pdfView = null;
    target.mlab_ScrollView = null;
  }
}
