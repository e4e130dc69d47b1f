package pl.renmenia.rmgastromobile;

import java.util.List;

/**
 * Holds the month listener of com.github.alamkanak:android-week-view with this package's
 * WeekViewEvent; WeekView.setMonthChangeListener takes it as it is.
 */
public class MonthLoader {

    public interface MonthChangeListener extends com.alamkanak.weekview.MonthLoader.MonthChangeListener {
        /**
         * newMonth is 1-based (January is 1).
         */
        @Override
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
