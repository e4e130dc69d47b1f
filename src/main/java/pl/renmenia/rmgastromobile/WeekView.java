package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * The calendar view of com.github.alamkanak:android-week-view under this package's names: its event
 * listeners receive this package's WeekViewEvent and it takes this package's DateTimeInterpreter.
 * Everything else (loading, scrolling, drawing) is the library's. The events come from the
 * MonthChangeListener, so each event the library reports is one of this package's WeekViewEvents.
 */
public class WeekView extends com.alamkanak.weekview.WeekView {

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface ScrollListener extends com.alamkanak.weekview.WeekView.ScrollListener {
    }

    public void setOnEventClickListener(final EventClickListener listener) {
        super.setOnEventClickListener(new com.alamkanak.weekview.WeekView.EventClickListener() {
            @Override
            public void onEventClick(com.alamkanak.weekview.WeekViewEvent event, RectF eventRect) {
                listener.onEventClick((WeekViewEvent) event, eventRect);
            }
        });
    }

    public void setEventLongPressListener(final EventLongPressListener listener) {
        super.setEventLongPressListener(new com.alamkanak.weekview.WeekView.EventLongPressListener() {
            @Override
            public void onEventLongPress(com.alamkanak.weekview.WeekViewEvent event, RectF eventRect) {
                listener.onEventLongPress((WeekViewEvent) event, eventRect);
            }
        });
    }

    public void setDateTimeInterpreter(final DateTimeInterpreter interpreter) {
        super.setDateTimeInterpreter(new com.alamkanak.weekview.DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                return interpreter.interpretDate(date);
            }

            @Override
            public String interpretTime(int hour) {
                return interpreter.interpretTime(hour);
            }
        });
    }
}
