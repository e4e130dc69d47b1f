package pl.renmenia.rmgastromobile;

import java.util.Calendar;

/**
 * An event of com.github.alamkanak:android-week-view that also carries the activity's border colour
 * and status (-2 lets CalendarFragment change the status on a long press).
 */
public class WeekViewEvent extends com.alamkanak.weekview.WeekViewEvent {

    private int mBorderColor;
    private int mStatus;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        super(id, name, startTime, endTime);
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }
}
