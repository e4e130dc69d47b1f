/*
 * Shows a scrollable day, three-day or week calendar of activities that are loaded month by month
 * from a remote service, and lets the user open an activity or change its status. When the
 * calendar asks for a month, onMonthChange builds a "YYYY-MM" key, sends one request per key and
 * returns the cached events for that month. The response comes back through AsyncTaskResponse,
 * which parses the XML into events, a status list and an HTML summary file, then redraws the
 * calendar. The shared AsyncTask field records which request was sent last and decides how a
 * response is read. Clearing mEventModels and elements together and calling notifyDatasetChanged
 * forces every visible month to be requested again.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CalendarFragment extends Fragment implements MonthLoader.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener, WeekView.ScrollListener  {

    /**
     * Internal view-type codes; only mWeekViewType compares against them, while the day counts 1,
     * 3 and 7 are what WeekView and the application object store.
     */
    private static final int TYPE_DAY_VIEW = 1;
    private static final int TYPE_THREE_DAY_VIEW = 2;
    private static final int TYPE_WEEK_VIEW = 3;
    /**
     * Starts as three-day; onViewCreated overwrites it from the stored day count before any menu
     * action can compare against it.
     */
    private int mWeekViewType = TYPE_THREE_DAY_VIEW;
    /**
     * Title given to events whose problemTyp is "1"; every other event gets an empty title.
     */
    private String LocationTemp = "";
    private String error_no_internet_connection = "";
    private String error_bad_site_address = "";
    private String error_no_server_response = "";
    /**
     * Read once in onCreateView; saveHTML puts it, with spaces removed, into the summary file name
     * and skips writing when it is null.
     */
    private String SelectedUserName = "";
    /**
     * Holds "Refresh" or "ChangeActionStatus", set just before each request; AsyncTaskResponse
     * picks its parsing branch from the value it finds when the response arrives, and any other
     * value leaves the raw response to be reported as an error.
     */
    private String AsyncTask = "";
    /**
     * Id of the long-pressed activity; ChangeStatus sends it and the follow-up ActionActivity
     * intent carries it.
     */
    private long SelectedClgCode = 0;
    /**
     * Spinner position, used directly as an index into Statuses, so both lists must keep the same
     * order.
     */
    private int SelectedStatus = 0;
    /**
     * Events from every month loaded so far; onMonthChange filters this list by year and month
     * instead of keeping one list per month.
     */
    private List<WeekViewEvent> mEventModels = new ArrayList<>();
    /**
     * Month keys already requested, for example "…-03"; a key is added when the request is sent,
     * so a month is asked for at most once until this list is cleared.
     */
    private ArrayList<String> elements = new ArrayList<>();
    /**
     * Each map holds "statusID" and "name", filled from Refresh responses; the spinner rows and
     * ChangeStatus both read it by position.
     */
    public ArrayList<HashMap<String, String>> Statuses = new ArrayList<HashMap<String, String>>();
    /**
     * Hour that MoveToDate scrolls to, so the view opens at 7:00 rather than midnight.
     */
    private static final double StartHour = 7;
    /**
     * Replaced with a new Spinner on every qualifying long press; ShowStatuses sets its adapter on
     * whatever instance this field holds.
     */
    private Spinner spinner_status;
    /**
     * Kept in a field so the positive-button handler can dismiss the same dialog that was shown.
     */
    private Dialog builderAlertDialogStatus;

    @BindView(R.id.weekView)
    WeekView mWeekView;
    @BindView(R.id.progressBar)
    ProgressBar mprogressBar;

    /**
     * Inflates the layout, binds the annotated views and reads the event title text and the user
     * name before onViewCreated configures the calendar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu would not be called, and the view-switch
        // menu would not appear.
        setHasOptionsMenu(true);
        View rootView =  inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, rootView);

        LocationTemp = getString(R.string.problem_typ_1);
        getString(R.string.error_no_internet_connection);
        getString(R.string.error_bad_site_address);
        getString(R.string.error_no_server_response);

        SelectedUserName = ((RMGM) getActivity().getApplication()).getSelectedUserName();

        return rootView;
    }

    /**
     * Registers this fragment as every WeekView listener, then restores the stored first visible
     * date and day count kept in the application object.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEventLongPressListener(this);
        mWeekView.setScrollListener(this);

        setupDateTimeInterpreter(false);

        // Moving to the stored first visible date
        MoveToDate();

        // Day count saved by onOptionsItemSelected; restoring it here keeps the chosen layout
        // across fragment recreation.
        int column_number = ((RMGM) getActivity().getApplication()).getNumberOfVisibleDays();
        mWeekView.setNumberOfVisibleDays(column_number);
        // The view type follows the stored count, so the menu switches away from it.
        mWeekViewType = column_number == 1 ? TYPE_DAY_VIEW : column_number == 7 ? TYPE_WEEK_VIEW : TYPE_THREE_DAY_VIEW;

        // Set progress bar color
        mprogressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Ticks the menu entry matching the stored day count; a count other than 1, 3 or 7 leaves
     * every entry unticked.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
        int column_number = ((RMGM) getActivity().getApplication()).getNumberOfVisibleDays();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if(item.getItemId() == R.id.action_day_view && column_number == 1)
                item.setChecked(true);
            if(item.getItemId() == R.id.action_three_day_view && column_number == 3)
                item.setChecked(true);
            if(item.getItemId() == R.id.action_week_view && column_number == 7)
                item.setChecked(true);
        }
    }

    /**
     * View switches act only when the type changes, so picking the current view does nothing; each
     * switch stores the new count, resizes text and gaps, and goes back to the stored first date.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Runs for every item, including today and refresh, before the switch decides what the
        // item does.
        setupDateTimeInterpreter(id == R.id.action_week_view);
        switch (id) {
            case R.id.action_today:
                mWeekView.goToToday();
                return true;
            case R.id.action_day_view:
                if (mWeekViewType != TYPE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(1);
                    ((RMGM) getActivity().getApplication()).setNumberOfVisibleDays(1);
                    // Day and three-day views use an 8dp gap with 12sp text; the week view below
                    // uses 2dp and 10sp to fit seven columns.
                    mWeekView.setColumnGap((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    MoveToDate();
                }
                return true;
            case R.id.action_three_day_view:
                if (mWeekViewType != TYPE_THREE_DAY_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_THREE_DAY_VIEW;
                    mWeekView.setNumberOfVisibleDays(3);
                    ((RMGM) getActivity().getApplication()).setNumberOfVisibleDays(3);
                    mWeekView.setColumnGap((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                    MoveToDate();
                }
                return true;
            case R.id.action_week_view:
                if (mWeekViewType != TYPE_WEEK_VIEW) {
                    item.setChecked(!item.isChecked());
                    mWeekViewType = TYPE_WEEK_VIEW;
                    mWeekView.setNumberOfVisibleDays(7);
                    ((RMGM) getActivity().getApplication()).setNumberOfVisibleDays(7);
                    mWeekView.setColumnGap((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
                    mWeekView.setTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    mWeekView.setEventTextSize((int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                    MoveToDate();
                }
                return true;
            // Emptying both caches makes the next onMonthChange calls send fresh requests for
            // every month shown.
            case R.id.action_refresh:
                mEventModels.clear();
                elements.clear();
                mWeekView.notifyDatasetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Scroll to selected date
    private void MoveToDate(){
        // The date is the one saved by onFirstVisibleDayChanged; when it is null only the hour
        // scroll runs, leaving the day where WeekView put it.
        Calendar ToDate = ((RMGM) getActivity().getApplication()).getFirstDate();
        if(ToDate != null){
            mWeekView.goToDate(ToDate);
        }
        mWeekView.goToHour(StartHour);
    }

    /**
     * Saves every new first visible day so MoveToDate can return to it after recreation or a view
     * switch.
     */
    @Override
    public void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay) {
        ((RMGM) getActivity().getApplication()).setFirstDate(newFirstVisibleDay);
    }

    /**
     * newMonth is 1-based here, as the filter compares it with Calendar.MONTH plus one; the first
     * call for a month returns only what is cached, and that month's events appear after
     * AsyncTaskResponse redraws the view.
     */
    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Updating data
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        // Zero-pads the month to two digits by prefixing "00" and keeping the last two characters:
        // month 3 gives "003", then "03"; month 11 gives "0011", then "11".
        String date = Integer.toString(newYear) + "-" + ("00" + Integer.toString(newMonth)).substring(("00" + Integer.toString(newMonth)).length() - 2);

        boolean loaded = false;

        // Linear search for the key; elements stays small because it gets one entry per month
        // requested.
        for(int j=0; j < elements.size(); j++){
            if(elements.get(j).equals(date))
                loaded = true;
        }

        // getActivity is used right below, so no request is started while the fragment is
        // detached; cached events are still returned.
        if(isAdded()) {
            if (loaded == false) {
                AsyncTask = "Refresh";

                // Recorded before any response arrives, so a request that fails is not repeated
                // until refresh, reconnect or a return from ActionActivity clears the list.
                elements.add(date);

                String GUID = "";
                String AccessCardCode = "";
                String selectedCountry = "";
                String AttendUser = "";

                GUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
                AccessCardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
                selectedCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();
                AttendUser = ((RMGM) getActivity().getApplication()).getSelectedUser();


                //Execute task
                RequestTask mRequestTask = new RequestTask();
                mRequestTask.delegateCalendarFragment = this;
                // Service URL followed by alternating parameter names and values; the month key is
                // sent as "date".
                mRequestTask.execute("https://api.service.example/Mobile_CalendarActivity.php",
                        "GUID", GUID,
                        "cardcode", AccessCardCode,
                        "SelectedCountry", selectedCountry,
                        "date", date,
                        "AttendUser", AttendUser
                );

                // Hidden again at the end of AsyncTaskResponse, on both success and error paths.
                mprogressBar.setVisibility(View.VISIBLE);
            }
        }

        // Return only the events that matches newYear and newMonth.
        for (int i = 0; i < mEventModels.size(); i++) {
            int year = mEventModels.get(i).getStartTime().get(Calendar.YEAR);
            int month = mEventModels.get(i).getStartTime().get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so an event starting in month index 2 matches newMonth
            // 3.
            if (year == newYear && month + 1 == newMonth)
                events.add(mEventModels.get(i));
        }
        return events;
    }

    /**
     * Opens the activity details with request code 20; onActivityResult clears the caches on that
     * code, so changes made there show up after returning.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        Intent intent = new Intent(getActivity(), ActionActivity.class);
        intent.putExtra("ClgCode", event.getId());
        startActivityForResult(intent, 20);
    }

    /**
     * Both request codes 20 and 50 discard all loaded months so the calendar reloads; any
     * exception is shown as a toast and recorded with the "fatal" level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        //retrieve scan result
        try {
            // The parsed scan result is not stored; only the request-code checks below affect this
            // fragment.
            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if(requestCode == 20){
                mEventModels.clear();
                elements.clear();
                mWeekView.notifyDatasetChanged();
            }
            if(requestCode == 50){
                mEventModels.clear();
                elements.clear();
                mWeekView.notifyDatasetChanged();
            }
        }
        catch(Exception e){
            Toast toast = Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
            ((RMGM) getActivity().getApplication()).RegisterMessage("fatal", e.getMessage());
        }
    }

    /**
     * Only events whose status is -2 open the status dialog; for all others the long press shows
     * the event location, which holds the activity details text.
     */
    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        if(event.getStatus() != -2){
            Toast.makeText(getActivity(), event.getLocation(), Toast.LENGTH_LONG).show();
        }else {
            SelectedClgCode = event.getId();
            spinner_status = null;
            // A fresh spinner per dialog, because a view already given to an earlier dialog cannot
            // be reused as another dialog's content.
            spinner_status = new Spinner(getContext());
            // Must run after the spinner is created, since it sets the adapter on spinner_status.
            ShowStatuses();

            spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    SelectedStatus = position;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            builderAlertDialogStatus = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.label_change_status) + " - " + getString(R.string.label_new_activity))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (builderAlertDialogStatus != null) {
                                builderAlertDialogStatus.dismiss();
                            }
                            // Sends the status at SelectedStatus for SelectedClgCode; the response
                            // is handled in the ChangeActionStatus branch of AsyncTaskResponse.
                            ChangeStatus();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(spinner_status)
                    .create();

            builderAlertDialogStatus.show();
        }

    }

    /**
     * Marks the pending request type and sends a small XML body; for activity 15 and status id "3"
     * the body is <ActionStatus><ClgCode>15</ClgCode><status>3</status></ActionStatus>.
     */
    private void ChangeStatus(){
        AsyncTask = "ChangeActionStatus";
        // Statuses must hold an entry at SelectedStatus; an empty list makes get throw
        // IndexOutOfBoundsException.
        String statusId = Statuses.get(SelectedStatus).get("statusID");
        String xml = "<ActionStatus>";
        xml += "<ClgCode>" + SelectedClgCode + "</ClgCode>";
        xml += "<status>" + statusId + "</status>";
        xml += "</ActionStatus>";

        RequestTask mRequestTask = new RequestTask();
        mRequestTask.delegateCalendarFragment = this;
        String GUID = "";
        String AccessCardCode = "";
        String selectedCountry = "";
        String CompanyUsername = "";
        String CompanyPassword = "";
        GUID = ((RMGM) getActivity().getApplication()).getAccessGUID();
        AccessCardCode = ((RMGM) getActivity().getApplication()).getAccessSelectedCardCode();
        selectedCountry = ((RMGM) getActivity().getApplication()).getSelectedCountry();
        CompanyUsername = ((RMGM) getActivity().getApplication()).getCompanyUsername();
        CompanyPassword = ((RMGM) getActivity().getApplication()).getCompanyPassword();
        // Without a GUID only the XML is posted; otherwise the access and company credentials go
        // along as extra name and value pairs.
        if(GUID == null || GUID == "") {
            mRequestTask.execute("https://api.service.example/Mobile_ChangeActivityStatus.php", "xml", xml);
        }else{
            mRequestTask.execute("https://api.service.example/Mobile_ChangeActivityStatus.php", "xml", xml, "GUID", GUID, "CardCode", AccessCardCode, "SelectedCountry", selectedCountry, "CompanyUsername", CompanyUsername, "CompanyPassword", CompanyPassword);
        }
    }

    /**
     * Fallback details text built from the start time: 9:05 with Calendar.MONTH 2 and day 14 gives
     * "Event of 09:05 3/14".
     */
    private String getEventTitle(Calendar time) {
        return String.format("Event of %02d:%02d %s/%d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.MONTH) + 1, time.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Day headers use the default locale's "d-M" pattern, so day 5 of January reads "5-1"; hour
     * labels are the bare hour plus ":00", so 7 gives "7:00".
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d-M", Locale.getDefault());
                return dayMonthFormat.format(date.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                return Integer.toString(hour) + ":00";
            }
        });
    }

    //handling the results
    public void AsyncTaskResponse(String XmlResponse)
    {
        // error_msg starts as the raw response, so any path that does not reset it to "" (for
        // example XML that does not parse into a document) reports the response text itself as the
        // error.
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        String error_msg = XmlResponse;
        if(!XmlResponse.equals("")){

            Document doc = XMLHelper.getDomElement(XmlResponse); // getting DOM element

            if(doc != null){

                NodeList nl_response = doc.getElementsByTagName( "response" );
                // Exactly one response element is required; zero or several leave a fixed message
                // as the error.
                if(nl_response.getLength() == 1) {
                    if(AsyncTask.equals("Refresh")) {
                        String date = "";
                        String title = "";
                        String html = "";
                        // date key
                        date = XMLHelper.getCharacterDataFromElement((Element) doc.getElementsByTagName("date").item(0));
                        Log.i("refresh",date);
                        int eventID = 0;
                        Calendar startTime;
                        Calendar endTime;
                        String status = "";
                        String phone = "";
                        String color = "";
                        String borderColor = "";
                        String city="";
                        String street = "";
                        String room = "";
                        String itemName = "";
                        String Details="";
                        String B_Date = "";
                        String E_Date= "";
                        String callId = "";

                        NodeList contact_nodes = doc.getElementsByTagName("contact");

                        // Every numeric field goes through Integer.parseInt, so text that is not a
                        // number throws NumberFormatException, and this method does not catch it.
                        if(contact_nodes.getLength() > 0) {
                            for (int i = 0; i < contact_nodes.getLength(); i++) {
                                Element contact_node = (Element) contact_nodes.item(i);

                                // ID key
                                Element e = (Element) contact_node.getElementsByTagName("ClgCode").item(0);
                                eventID = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // details key
                                e = (Element) contact_node.getElementsByTagName("Details").item(0);
                                Details = XMLHelper.getCharacterDataFromElement(e);
                                // B_Date key
                                e = (Element) contact_node.getElementsByTagName("B_Date").item(0);
                                B_Date = XMLHelper.getCharacterDataFromElement(e);
                                // E_Data key
                                e = (Element) contact_node.getElementsByTagName("E_Date").item(0);
                                E_Date = XMLHelper.getCharacterDataFromElement(e);

                                // B_Year key
                                e = (Element) contact_node.getElementsByTagName("B_Year").item(0);
                                int B_Year = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // B_Month key
                                e = (Element) contact_node.getElementsByTagName("B_Month").item(0);
                                int B_Month = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // B_Day key
                                e = (Element) contact_node.getElementsByTagName("B_Day").item(0);
                                int B_Day = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // B_Hour key
                                e = (Element) contact_node.getElementsByTagName("B_Hour").item(0);
                                int B_Hour = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // B_Minute key
                                e = (Element) contact_node.getElementsByTagName("B_Minute").item(0);
                                int B_Minute = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));

                                // set leaves SECOND and MILLISECOND at the current time's values,
                                // so start times carry whatever seconds were on the clock when
                                // parsed.
                                startTime = Calendar.getInstance();
                                startTime.set(Calendar.YEAR, B_Year);
                                // The service sends months starting at 1, while Calendar counts
                                // from 0, so 1 becomes 0.
                                startTime.set(Calendar.MONTH, B_Month - 1);
                                startTime.set(Calendar.DATE, B_Day);
                                startTime.set(Calendar.HOUR_OF_DAY, B_Hour);
                                startTime.set(Calendar.MINUTE, B_Minute);

                                // E_Year key
                                e = (Element) contact_node.getElementsByTagName("E_Year").item(0);
                                int E_Year = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // E_Month key
                                e = (Element) contact_node.getElementsByTagName("E_Month").item(0);
                                int E_Month = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // E_Day key
                                e = (Element) contact_node.getElementsByTagName("E_Day").item(0);
                                int E_Day = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // E_Hour key
                                e = (Element) contact_node.getElementsByTagName("E_Hour").item(0);
                                int E_Hour = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));
                                // E_Minute key
                                e = (Element) contact_node.getElementsByTagName("E_Minute").item(0);
                                int E_Minute = Integer.parseInt(XMLHelper.getCharacterDataFromElement(e));

                                // Cloned from startTime, so the end inherits the same seconds and
                                // milliseconds while every listed field is overwritten.
                                endTime = (Calendar) startTime.clone();
                                endTime.set(Calendar.YEAR, E_Year);
                                endTime.set(Calendar.MONTH, E_Month - 1);
                                endTime.set(Calendar.DATE, E_Day);
                                endTime.set(Calendar.HOUR_OF_DAY, E_Hour);
                                endTime.set(Calendar.MINUTE, E_Minute);

                                // Color key
                                e = (Element) contact_node.getElementsByTagName("Color").item(0);
                                color = XMLHelper.getCharacterDataFromElement(e);
                                // BorderColor key
                                e = (Element) contact_node.getElementsByTagName("BorderColor").item(0);
                                borderColor = XMLHelper.getCharacterDataFromElement(e);
                                // problemTyp key
                                e = (Element) contact_node.getElementsByTagName("problemTyp").item(0);
                                String problemTypString = XMLHelper.getCharacterDataFromElement(e);
                                // city key
                                e = (Element) contact_node.getElementsByTagName("city").item(0);
                                city = XMLHelper.getCharacterDataFromElement(e);
                                // street key
                                e = (Element) contact_node.getElementsByTagName("street").item(0);
                                street = XMLHelper.getCharacterDataFromElement(e);
                                // room key
                                e = (Element) contact_node.getElementsByTagName("room").item(0);
                                room = XMLHelper.getCharacterDataFromElement(e);
                                // callID key
                                e = (Element) contact_node.getElementsByTagName("callID").item(0);
                                callId = XMLHelper.getCharacterDataFromElement(e);
                                // itemName key
                                e = (Element) contact_node.getElementsByTagName("itemName").item(0);
                                itemName = XMLHelper.getCharacterDataFromElement(e);
                                // status key
                                e = (Element) contact_node.getElementsByTagName("status").item(0);
                                status = XMLHelper.getCharacterDataFromElement(e);
                                // phone key
                                e = (Element) contact_node.getElementsByTagName("phone").item(0);
                                phone = XMLHelper.getCharacterDataFromElement(e);

                                // Empty details fall back to the generated start-time text, so the
                                // long-press toast always has something to show.
                                if(Details.equals("")){
                                    Details = getEventTitle(startTime);
                                }

                                // problemTyp to title
                                title = problemTypString.equals("1") ? LocationTemp : "";

                                // The id passed to the constructor is replaced at once by setId
                                // with the activity code, which onEventClick and the status dialog
                                // read.
                                WeekViewEvent event = new WeekViewEvent(1, title, startTime, endTime);
                                event.setLocation(Details);
                                event.setId(eventID);
                                // Color.parseColor throws IllegalArgumentException for text it
                                // does not recognise, which would stop parsing of the whole
                                // response.
                                event.setColor(Color.parseColor(color));
                                event.setBorderColor(Color.parseColor(borderColor));
                                // The parsed status decides the long-press behaviour; -2 marks
                                // events whose status can be changed.
                                event.setStatus(Integer.parseInt(status));
                                events.add(event);

                                // Adding data to HTML
                                String address = "";
                                // Joins the non-empty parts: city "A", street "B", room "5" gives
                                // "A, B 5"; street alone gives "B", and city with room gives "A
                                // 5".
                                if(!city.equals("")) address += city;
                                if(!city.equals("") && !street.equals("")) address += ", ";
                                if(!street.equals("")) address += street;
                                if(!room.equals("")) address += " " + room;
                                String call = "";
                                if(!callId.equals("")) call = ", Service Call " + callId;

                                // Each contact adds one coloured block; every value taken from the
                                // response goes through htmlEncode before it is placed in the
                                // markup.
                                html += "<div style=\"background-color: " + TextUtils.htmlEncode(color) + "; padding: 4px; margin-bottom: 8px;\">";
                                html += "<b>" + TextUtils.htmlEncode(B_Date) + " - " + TextUtils.htmlEncode(E_Date) + "</b><br/>" +
                                        "Activity " + Integer.toString(eventID)  + TextUtils.htmlEncode(call) + "<br/>";
                                if(!address.equals("")) html += TextUtils.htmlEncode(address) + "<br/>";
                                if(!itemName.equals("")) html += TextUtils.htmlEncode(itemName) + "<br/>";
                                if(!phone.equals("")) html += "tel: " + TextUtils.htmlEncode(phone) + "<br/>";
                                html += TextUtils.htmlEncode(Details) + "</div>";
                            }
                            // Adding to calendar
                            mEventModels.addAll(events);
                            // Events from every month in the response are appended at once;
                            // onMonthChange picks out the matching month later.
                            Log.i("events_addAll",Integer.toString(events.size()));
                            // Redraws the calendar, which asks onMonthChange again and now finds
                            // the new events in mEventModels.
                            mWeekView.notifyDatasetChanged();
                            // Saving to file
                            if(!html.equals("")) saveHTML(date, html);
                        }

                        // Statuses
                        NodeList nl_ActivityStatus = doc.getElementsByTagName("ActivityStatus");
                        // The status list is replaced only when the response contains
                        // ActivityStatus entries; otherwise the previous list stays.
                        if (nl_ActivityStatus.getLength() > 0) {
                            Statuses.clear();
                            for (int i = 0; i < nl_ActivityStatus.getLength(); i++) {
                                HashMap<String, String> AddStatus = new HashMap<String, String>();
                                Element e = (Element) nl_ActivityStatus.item(i);

                                Element en = (Element) e.getElementsByTagName("statusId").item(0);
                                // Keys are added only when the child element exists, so a map can
                                // lack "statusID" or "name".
                                if(en != null) AddStatus.put( "statusID", XMLHelper.getCharacterDataFromElement(en) );

                                en = (Element) e.getElementsByTagName("statusName").item(0);
                                if(en != null) AddStatus.put( "name", XMLHelper.getCharacterDataFromElement(en) );

                                Statuses.add(AddStatus);
                            }
                        }
                        // Reached even when there are no contact nodes, so an empty month counts
                        // as success and shows no error.
                        error_msg = ""; //success
                    }else if(AsyncTask.equals("ChangeActionStatus")) {
                        String status = "";
                        // Reads status from inside the single response element; a missing element
                        // leaves "", which counts as success because only "-2" is treated as
                        // failure.
                        Element e = (Element) ( (Element) nl_response.item(0)).getElementsByTagName("status").item(0);
                        if(e != null)
                            status = XMLHelper.getCharacterDataFromElement(e);
                        //status : -2 means not changed
                        if(!status.equals("-2")){
                            Toast toast = Toast.makeText(getContext(), R.string.message_action_status_updated, Toast.LENGTH_LONG);
                            toast.show();
                            // Opens the details with OpenAddNew under request code 20, so
                            // returning from it reloads the calendar.
                            Intent intent = new Intent(getActivity(), ActionActivity.class);
                            intent.putExtra("ClgCode", SelectedClgCode);
                            intent.putExtra("OpenAddNew",true);
                            startActivityForResult(intent, 20);
                        }else{
                            Toast toast = Toast.makeText(getContext(), R.string.error_update, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        error_msg = ""; //success
                    }
                }else{
                    error_msg = "Niepoprawny XML";
                }
            }
        }else{
            error_msg = "Brak odpowiedzi";
        }

        // getActivity and getString need the fragment to be attached, so an error arriving after
        // detach is dropped without a toast.
        if(!error_msg.equals("") && isAdded()) {
            // Text before the first "|" is shown to the user while the whole string is recorded:
            // "No link|timeout" toasts "No link" and records both parts.
            String getError[] = error_msg.split("\\|");
            String report_msg = getError[0];
            int size = getError.length;
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), report_msg, Toast.LENGTH_LONG);
            toast.show();
            ((RMGM) getActivity().getApplication()).RegisterMessage("error", error_msg);

            // Only the three connection-related messages bring up the offline bar; other errors
            // are just toasted and recorded.
            if (report_msg.equals(getString(R.string.error_no_internet_connection)) || report_msg.equals(getString(R.string.error_bad_site_address)) || report_msg.equals(getString(R.string.error_no_server_response))) {
                String label_offline = getString(R.string.label_offline);

                // Stays until dismissed; its reconnect action clears both caches, so the visible
                // months are requested again.
                Snackbar sb = Snackbar.make(getView(), label_offline, Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mEventModels.clear();
                                elements.clear();
                                mWeekView.notifyDatasetChanged();
                            }
                        });
                View sb_view = sb.getView();
                // Looks up the design library's own snackbar text and button views by id to
                // recolour them.
                TextView sb_text = (TextView) sb_view.findViewById( R.id.snackbar_text );
                sb_text.setTextColor(ContextCompat.getColor(getContext(),R.color.textColorPrimary));
                TextView sb_action = (TextView) sb_view.findViewById( R.id.snackbar_action );
                sb_action.setTextColor(ContextCompat.getColor(getContext(),R.color.snackbarButton));

                sb.show();
            }
        }
        // Runs on every path, so the bar shown by onMonthChange is always hidden after a response.
        mprogressBar.setVisibility(View.GONE); //hide progress bar
    }

    /**
     * Writes the month summary to the app's external files directory under "<date>-<user>.html",
     * where the user name has spaces removed ("A B" gives "AB").
     */
    private void saveHTML(String date, String html){
        // Saving to file
        try {
            if(SelectedUserName != null) {
                String title = date + "-" + SelectedUserName.replace(" ", "");
                String text = "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "<meta charset=\"UTF-8\">\n" +
                        "<title>" + TextUtils.htmlEncode(title) + "</title>\n" +
                        "</head>\n" +
                        "<body>" + html + "</body>\n" +
                        "</html>";
                String file_name = title + ".html";
                // Cleared below when a recent copy exists; only a true value lets the file be
                // written.
                boolean written = true;

                // Skip writing if the file was modified less than 10 minutes ago
                File file = new File(getActivity().getExternalFilesDir(null), file_name);
                // A file changed less than 600000 ms ago is left as is: one modified 4 minutes ago
                // is 240000 ms old, so the write is skipped.
                if (file.exists()) {
                    long last_modified = file.lastModified();
                    long age_millis = System.currentTimeMillis() - last_modified;
                    long ten_minutes = 1000 * 60 * 10;
                    if (age_millis < ten_minutes) written = false;
                }

                if (written == true) {
                    // Overwrites any older file entirely rather than appending; an IOException is
                    // only shown as a short toast.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(text.getBytes());
                    fos.close();
                }
            }
        }catch (IOException e) {
            Toast.makeText(getActivity().getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes the adapter to the number of statuses using an array of nulls; the rows take their
     * text from Statuses by position, not from this array.
     */
    public void ShowStatuses(){
        int index = 0;
        for (HashMap<String, String> map : Statuses) {
            index++;
        }
        String[] values = new String[index];

        AdapterStatuses adapter = new AdapterStatuses(getContext(),
                R.layout.item_action_status, values);
        spinner_status.setAdapter(adapter);
    }

    /**
     * Inner class, so each row can read the fragment's Statuses list and the activity's layout
     * inflater.
     */
    public class AdapterStatuses extends ArrayAdapter<String> {
        private Context AdapterContext = null;

        public AdapterStatuses(Context context, int textViewResourceId, String[] items) {
            super(context, textViewResourceId, items);
            AdapterContext = context;
        }

        // This function is called to show each spinner item
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row for every call without reusing convertView, and shows the status
         * "name" at the same position as the spinner item.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row = inflater.inflate(R.layout.item_action_status, parent, false);

            HashMap<String, String> map = Statuses.get(position);
            TextView tv_name = (TextView) row.findViewById(R.id.lab_ocla_status);
            tv_name.setText(map.get("name").toString());

            return row;
        }
    }
}
