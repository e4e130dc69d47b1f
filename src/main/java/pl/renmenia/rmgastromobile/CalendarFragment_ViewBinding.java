/*
 * Connects the calendar fragment's WeekView and ProgressBar fields to views found by id in the
 * given root, and sets both back to null on unbind. A missing view or a wrong type fails in the
 * constructor, and unbinding twice throws IllegalStateException.
 */
package pl.renmenia.rmgastromobile;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CalendarFragment_ViewBinding implements Unbinder {
  private CalendarFragment target;

  @UiThread
  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    this.target = target;

    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    target.mprogressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mprogressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;
    target.mprogressBar = null;
  }
}
