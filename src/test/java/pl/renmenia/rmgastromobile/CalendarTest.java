/*
 * Robolectric tests that drive the app as a technician would: log in, pick a company and a
 * technician, then work the calendar's week view and the activity screens it opens. Each test
 * reloads the stub backend first, because several of them change its rows (status, details,
 * inserted activities). openCalendar must run first, since it sets `main`, which tap and the tests
 * use to find the screens started next. The other helpers draw the view so it loads months, and
 * read events back through the fragment's month listener. Results are checked on screen text and
 * on backend rows.
 */
package pl.renmenia.rmgastromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.renmenia.rmgastromobile.Host.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Data;

/** The technician's calendar, one activity, its status change and continuation, the editor. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Set by openCalendar; tap and the tests read the next started activity from it, so it is null
     * until openCalendar has run.
     */
    private MainActivity main;

    @Before
    public void freshData() {
        // Restores the stub backend's rows before each test, so a status changed or a row inserted
        // by one test is not seen by the next.
        Data.reload();
    }

    /** From a cold start: log in as tech, company C10001, account screen, technician T01: the calendar. */
    private WeekView openCalendar() {
        main = Host.login("tech", "Tech2024");
        CompanyActivity company = Host.next(main, CompanyActivity.class);
        // Row 0 of the company list is company C10001; the click only records the choice until the
        // result goes back to MainActivity.
        shadowOf((ListView) company.findViewById(R.id.companyPanel)).performItemClick(0);
        Host.returnResult(main, company);
        main.login();
        ConnectionActivity connection = Host.next(main, ConnectionActivity.class);
        connection.findViewById(R.id.buttonTechnician).performClick();
        TechnicanActivity technicians = Host.next(connection, TechnicanActivity.class);
        ListView list = technicians.findViewById(R.id.technicanList);
        // The technician list fills asynchronously; clicking row 0 before the adapter holds a row
        // would click nothing.
        Host.waitUntil("technicians", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        // Results travel back up the chain in reverse order of opening: the technician list to the
        // account screen, then the account screen to MainActivity.
        Host.returnResult(connection, technicians);
        Host.returnResult(main, connection);
        // The title changes to the chosen technician's name only once both results are back, which
        // proves the chain completed.
        assertEquals("Jan Novak", main.getTitle().toString());
        // The calendar fragment is looked up by its tag, and the WeekView is taken from its view.
        return main.getSupportFragmentManager().findFragmentByTag("mCalendarFragment").getView().findViewById(R.id.weekView);
    }

    /** Scrolls the calendar to the day and draws it, which loads the months around it. */
    private static void show(WeekView week, int year, int month, int day) {
        // Calendar.getInstance starts at the current moment, so only the date fields change here;
        // the time of day stays as it was.
        Calendar date = Calendar.getInstance();
        // Calendar months are zero-based while show takes a one-based month, so show(week, 2026,
        // 6, 8) sets month 5, which is June.
        date.set(year, month - 1, day);
        week.goToDate(date);
        draw(week);
    }

    /**
     * Draws the week view once. That pass is what asks the month listener for the months around
     * the shown date.
     */
    private static void draw(WeekView week) {
        // Under Robolectric the view may never have been laid out and may report width or height
        // 0. Bitmap.createBitmap rejects a zero size, so each side is raised to at least 100
        // pixels.
        week.draw(new Canvas(Bitmap.createBitmap(Math.max(week.getWidth(), 100), Math.max(week.getHeight(), 100),
                Bitmap.Config.ARGB_8888)));
        // Lets the work posted by the draw (month loads, adapter updates) run before the caller
        // checks the result.
        Host.settle();
    }

    /** The events the calendar holds for the month (the fragment's month listener answers from its cache). */
    @SuppressWarnings("unchecked")
    private static List<WeekViewEvent> events(WeekView week, int year, int month) {
        // Calls the listener directly with the one-based month, e.g. (2026, 6) for June. The
        // unchecked cast assumes the listener returns WeekViewEvent elements.
        return (List<WeekViewEvent>) week.getMonthChangeListener().onMonthChange(year, month);
    }

    private static WeekViewEvent event(WeekView week, int year, int month, long id) {
        // A linear search of the month's events; on a miss the AssertionError names the id and
        // month, so the failing test says what was missing.
        for (WeekViewEvent e : events(week, year, month)) {
            if (e.getId() == id) {
                return e;
            }
        }
        throw new AssertionError("no event " + id + " in " + year + "-" + month);
    }

    /**
     * Depth-first, with the root checked before its children. Returns the first match in that
     * order, or null when none of the subtree is of the type.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void yes(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Saves the editor's activity, confirmed, and waits until the editor has finished. */
    private static void save(ActionEditActivity editor) {
        // Saving asks for confirmation first; the dialog shown is the latest one, and its positive
        // button commits the save.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        yes(ShadowDialog.getLatestDialog());
        // The editor finishes only after the save has gone through, so finishing marks the save as
        // done.
        Host.waitUntil("save", editor::isFinishing);
    }

    private ActionActivity tap(WeekView week, WeekViewEvent event) {
        // Fires the click listener directly with an empty rectangle; the listener uses only the
        // event, as the test relies on.
        week.getEventClickListener().onEventClick(event, new RectF());
        // Needs `main` to be set by openCalendar, because the new screen is read from
        // MainActivity's started activities.
        return Host.next(main, ActionActivity.class);
    }

    @Test
    public void calendarLoadsMonthsViewsTodayRefresh() {
        WeekView week = openCalendar();
        // Showing 8 June makes the calendar load June, so events(week, 2026, 6) below reads from
        // the filled cache.
        show(week, 2026, 6, 8);
        List<Long> ids = new ArrayList<>();
        for (WeekViewEvent e : events(week, 2026, 6)) {
            ids.add(e.getId());
        }
        // Only T01's activities, in the order the listener returns them; T02's June activities
        // must not appear.
        assertEquals("T01's June, not T02's", List.of(1005L, 1006L), ids);
        WeekViewEvent waiting = event(week, 2026, 6, 1005);
        // Activity 1005's status code is -2; the event carries the activity's details as its
        // location and its problem type label as its name.
        assertEquals(-2, waiting.getStatus());
        assertEquals("Fryer thermostat check", waiting.getLocation());
        assertEquals("Problem type", waiting.getName());
        assertEquals(7, waiting.getStartTime().get(Calendar.HOUR_OF_DAY));
        // Loading the month also writes an HTML file. Its name joins the year, the month and the
        // technician's name without the space: "2026-06-JanNovak.html".
        assertTrue(new File(main.getExternalFilesDir(null), "2026-06-JanNovak.html").exists());

        RMGM app = (RMGM) main.getApplication();
        // The view menu items change both the WeekView and the application object, which is what
        // keeps the choice when the calendar is opened again.
        shadowOf(main).clickMenuItem(R.id.action_week_view);
        assertEquals(7, week.getNumberOfVisibleDays());
        assertEquals(7, app.getNumberOfVisibleDays());
        shadowOf(main).clickMenuItem(R.id.action_day_view);
        assertEquals(1, app.getNumberOfVisibleDays());

        // Changes the backend row directly, so only a real reload from the server can show the new
        // details.
        Map<String, String> row = Data.find("activities", "ClgCode", "1006");
        row.put("Details", "Training moved to the afternoon");
        // Refresh must clear the cached month; the draw below then loads it again with the changed
        // details.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        draw(week);
        assertEquals("Training moved to the afternoon", event(week, 2026, 6, 1006).getLocation());

        shadowOf(main).clickMenuItem(R.id.action_today);
        draw(week);
        Calendar today = Calendar.getInstance();
        // Compares only the day of the year, so the time of day and the exact moment do not
        // matter.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), app.getFirstDate().get(Calendar.DAY_OF_YEAR));

        // the calendar opened anew shows the day view kept, and switches to the three-day view
        NavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting the calendar drawer item builds a new fragment; the 400 ms idle lets the
        // delayed navigation run.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.drawer_item_calendar));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Host.settle();
        WeekView again = main.getSupportFragmentManager().findFragmentByTag("mCalendarFragment").getView()
                .findViewById(R.id.weekView);
        // The new WeekView starts with the one visible day chosen earlier, as kept by the
        // application object.
        assertEquals(1, again.getNumberOfVisibleDays());
        shadowOf(main).clickMenuItem(R.id.action_three_day_view);
        assertEquals(3, again.getNumberOfVisibleDays());
    }

    @Test
    public void tapShowsActivityWithMapDialLinks() {
        WeekView week = openCalendar();
        show(week, 2026, 5, 12);
        // Activity 1001 is on 12 May 2026; the tap opens its details screen from MainActivity.
        ActionActivity action = tap(week, event(week, 2026, 5, 1001));
        assertEquals("Activity 1001", action.getTitle().toString());
        assertEquals("Restaurant Zlata Husa", text(action, R.id.lab_CardName));
        assertEquals("In progress", text(action, R.id.lab_status));
        assertEquals("Service order", text(action, R.id.lab_OCLS_Name));
        assertEquals("2026-05-12 09:00", text(action, R.id.lab_B_Date));
        assertEquals("Key at the reception\nPark in the yard", text(action, R.id.lab_Notes));
        assertEquals("Service call 1001", text(action, R.id.lab_servicecall));
        // The contact line holds two phone numbers, separated by ";".
        assertEquals("Reception - 600 100 200;601 200 300", text(action, R.id.lab_servicecallcontact));
        assertEquals("Pay on site after the repair", text(action, R.id.lab_paymentNotes));
        assertEquals("Cash, 1 200 CZK", text(action, R.id.lab_paymentDetails));
        assertEquals("Sales order 17001", text(action, R.id.lab_paymentDocument));
        assertEquals("Czech Republic\nPraha, Vodickova 12 2", text(action, R.id.lab_address));
        assertEquals("2.5", text(action, R.id.label_DurationH));

        action.findViewById(R.id.view_location).performClick();
        // The address is URL-encoded into the geo query: the comma becomes %2C and each space
        // becomes +.
        assertEquals("geo:0,0?q=Praha%2C+Vodickova+12+2", shadowOf(action).getNextStartedActivity().getDataString());
        action.findViewById(R.id.view_navigation).performClick();
        assertEquals("google.navigation:q=Praha%2C+Vodickova+12+2",
                shadowOf(action).getNextStartedActivity().getDataString());
        action.findViewById(R.id.lab_servicecallcontact_ib).performClick();
        AlertDialog phones = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second number, "601 200 300"; the dial intent's URI drops the spaces,
        // giving "tel:601200300".
        shadowOf(phones).clickOnItem(1);
        Intent dial = shadowOf(action).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:601200300", dial.getDataString());

        assertEquals("Action realization", text(action, R.id.label_actions));
        ListView linked = action.findViewById(R.id.ActionRealizations);
        // Activity 1001 has exactly one linked activity, and tapping it opens 1002, whose list
        // label reads "Previous activity".
        assertEquals(1, linked.getAdapter().getCount());
        shadowOf(linked).performItemClick(0);
        ActionActivity next = Host.next(action, ActionActivity.class);
        assertEquals("Activity 1002", next.getTitle().toString());
        assertEquals("Previous activity", text(next, R.id.label_actions));
    }

    @Test
    public void longPressChangesStatusThenContinuationIsAdded() {
        WeekView week = openCalendar();
        show(week, 2026, 5, 20);
        // A long press on activity 1003 opens a dialog whose spinner lists the statuses to choose
        // from.
        week.getEventLongPressListener().onEventLongPress(event(week, 2026, 5, 1003), new RectF());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner statuses = find(dialog.getWindow().getDecorView(), Spinner.class);
        assertNotNull(statuses);
        // Spinner position 1 is the status the backend stores as "2", shown as "In progress" on
        // the activity.
        statuses.setSelection(1);
        Host.settle();
        yes(dialog);
        assertEquals("Action status updated", ShadowToast.getTextOfLatestToast());
        assertEquals("2", Data.get(Data.find("activities", "ClgCode", "1003"), "status"));

        // After the status change the app opens the activity, then from it an editor that proposes
        // a continuation, dated the same day and with the details prefixed by "Continuation: ".
        ActionActivity action = Host.next(main, ActionActivity.class);
        assertEquals("In progress", text(action, R.id.lab_status));
        ActionEditActivity editor = Host.next(action, ActionEditActivity.class);
        assertEquals("Activity add", editor.getTitle().toString());
        assertEquals("Continuation: Dishwasher leaks", text(editor, R.id.lab_Details));
        assertEquals("2026-05-20", text(editor, R.id.lab_Recontact));
        save(editor);
        Host.returnResult(action, editor);

        ActionActivity added = Host.next(action, ActionActivity.class);
        // The saved continuation is found by its PrevAction, which points back to activity 1003.
        Map<String, String> row = Data.find("activities", "PrevAction", "1003");
        assertNotNull(row);
        assertEquals("8", Data.get(row, "CntctSbjct"));
        assertEquals("Activity " + Data.get(row, "ClgCode"), added.getTitle().toString());
        assertEquals("Continuation", text(added, R.id.lab_OCLS_Name));
        assertEquals("Previous activity", text(added, R.id.label_actions));

        // the service call of the activity lists the continuation among its activities
        added.findViewById(R.id.lab_callID_ib).performClick();
        ServiceActivity call = Host.next(added, ServiceActivity.class);
        ListView contacts = call.findViewById(R.id.lab_ServiceContacts);
        // The call's activity list loads asynchronously; the wait ends when the list holds the
        // original activity and the continuation.
        Host.waitUntil("the call's activities", () -> contacts.getAdapter() != null && contacts.getCount() == 2);
        // Builds the second row's view straight from the adapter, so no layout pass is needed to
        // read it.
        View continuation = contacts.getAdapter().getView(1, null, contacts);
        assertEquals("Activity " + Data.get(row, "ClgCode"),
                ((TextView) continuation.findViewById(R.id.lab_name)).getText().toString());
        assertEquals("Continuation", ((TextView) continuation.findViewById(R.id.lab_surname2)).getText().toString());

        // in the activity, "add" on a status to change asks for the status first; a second "add" confirms and adds
        show(week, 2026, 6, 3);
        // Activity 1005 is in June, so the calendar is moved there before its event is looked up.
        ActionActivity fryer = tap(week, event(week, 2026, 6, 1005));
        shadowOf(fryer).clickMenuItem(R.id.action_add);
        Dialog status = ShadowDialog.getLatestDialog();
        // The first "add" asks for a new status, because the activity's status still has to be
        // changed.
        find(status.getWindow().getDecorView(), Spinner.class).setSelection(1);
        yes(status);
        ActionEditActivity first = Host.next(fryer, ActionEditActivity.class);
        save(first);
        // The save returns to the activity screen through a restart of it.
        Host.returnAfterRestart(fryer, first);
        // Discards the continuation's own screen, started on return, so the next screen read is
        // the one from the second "add".
        shadowOf(fryer).getNextStartedActivity(); // the continuation's own ActionActivity
        shadowOf(fryer).clickMenuItem(R.id.action_add);
        // The second "add" only asks for a confirmation, and then opens a new editor.
        yes(ShadowDialog.getLatestDialog());
        assertEquals("Activity add", Host.next(fryer, ActionEditActivity.class).getTitle().toString());
    }

    @Test
    public void editTimesDurationNotesAndSave() {
        WeekView week = openCalendar();
        show(week, 2026, 5, 26);
        // Activity 1004 is on 26 May; its menu's edit item opens the editor in edit mode, titled
        // with the id.
        ActionActivity action = tap(week, event(week, 2026, 5, 1004));
        shadowOf(action).clickMenuItem(R.id.action_edit);
        ActionEditActivity editor = Host.next(action, ActionEditActivity.class);
        assertEquals("Edit activity 1004", editor.getTitle().toString());
        assertEquals("Planned", ((TextView) ((Spinner) editor.findViewById(R.id.lab_status)).getSelectedView()
                .findViewById(R.id.lab_OCPR_Name)).getText().toString());

        // The mistake: an end (12:30) before the begin (13:00) on the same day moves the begin to the end.
        Host.pickTime(editor.findViewById(R.id.lab_ENDTime), 12, 30);
        assertEquals("12:30", text(editor, R.id.lab_BeginTime));
        // Begin and end are both 12:30 now, so the duration is 0.0 hours.
        assertEquals("0.0", text(editor, R.id.lab_DurationH));
        // A new end of 16:30 with the begin at 12:30 gives 4 hours, shown as "4.0".
        Host.pickTime(editor.findViewById(R.id.lab_ENDTime), 16, 30);
        assertEquals("4.0", text(editor, R.id.lab_DurationH));

        editor.findViewById(R.id.lab_Notes).performClick();
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notes dialog's single EditText takes the text, line break included.
        find(notes.getWindow().getDecorView(), EditText.class).setText("Wok delivered\nInstalled");
        yes(notes);

        save(editor);
        // Saving an existing activity shows "Action updated".
        assertEquals("Action updated", ShadowToast.getTextOfLatestToast());
        Host.returnResult(action, editor);

        // Opening the activity again from the calendar shows the stored times, duration and notes,
        // not the editor's values.
        ActionActivity reopened = tap(week, event(week, 2026, 5, 1004));
        assertEquals("2026-05-26 12:30", text(reopened, R.id.lab_B_Date));
        assertEquals("2026-05-26 16:30", text(reopened, R.id.lab_E_Date));
        assertEquals("4.0", text(reopened, R.id.label_DurationH));
        assertEquals("Wok delivered\nInstalled", text(reopened, R.id.lab_Notes));
    }

    @Test
    public void failedMonthIsReportedWithItsMonthAndOffersReconnect() {
        // A record the server cannot read makes it answer August with an error status.
        Data.insert("activities", "ClgCode", "1099", "Company", "C10001", "AttendUser", "T01",
                "B_Date", "2026-08-05 9h", "E_Date", "2026-08-05 10:00");
        try {
            WeekView week = openCalendar();
            show(week, 2026, 8, 5);
            // The failure shows a toast first. The error is then reported to the backend as a
            // message row that pairs the text with the month, "No server response|2026-08".
            Host.waitUntil("error toast", () -> "No server response".equals(ShadowToast.getTextOfLatestToast()));
            Host.waitUntil("error report", () -> Data.find("messages", "login", "tech", "type", "error",
                    "message", "No server response|2026-08") != null);
            // The snackbar offering to reconnect reads "Offline".
            View offline = main.findViewById(R.id.snackbar_text);
            assertEquals("Offline", ((TextView) offline).getText().toString());
        } finally {
            // Runs even when an assertion fails, removing the inserted row.
            Data.delete("activities", "ClgCode", "1099");
        }
    }
}
