/*
 * Builds and submits a new service call: a subject, remarks, one article, a business partner and a
 * start and end date and time. onCreate fills the form fields either from the launching Intent,
 * with start and end set to today at the current time rounded to the half hour, or from the saved
 * Bundle. It then wires click listeners that open text dialogs, date and time pickers and child
 * activities. Picked articles and partners come back through onActivityResult, and setLabels
 * copies the fields onto the views. Saving runs SaveCheck, then AddServiceCall posts XML through a
 * RequestTask whose reply arrives in AsyncTaskResponse.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceAddActivity extends AppCompatActivity {

    private ProgressDialog progress;

    /**
     * Sent as CallID in the posted XML; stays 0 when the Intent carries no "callID" extra.
     */
    private long callId = 0;
    private boolean IsLoaded = false;
    /**
     * Set to true by the edit paths and kept across recreation; when true, CloseCheck asks before
     * leaving.
     */
    private boolean IsChanged = false;
    /**
     * Written by CloseCheck and SaveCheck; CloseCheck returns its value.
     */
    private boolean CloseCheckResponse = false;
    private String Subject = "";
    private String Remarks = "";
    private String ItemCode = "";
    private String ItemName = "";
    /**
     * Name of the request in flight; AsyncTaskResponse finishes the screen only when this is
     * "AddServiceCall".
     */
    private String AsyncTask = "";
    private String CardCode = "";
    private String CardName = "";
    /**
     * Read from the Intent and kept across recreation, but not part of the posted XML.
     */
    private String CntctCode = "0";
    private String Tel = "";
    /**
     * Start date as "yyyy-MM-dd". The pickers parse this and endDate by fixed character offsets,
     * so both must keep that exact shape.
     */
    private String Recontact = "";
    /**
     * Start time as "HH:mm"; BeginTime and ENDTime are parsed at offsets 0-2 and 3-5.
     */
    private String BeginTime = "";
    private String endDate = "";
    private String ENDTime = "";

    /**
     * Holds at most the keys "ItemCode" and "ItemName"; setLabels shows the article panel only
     * while it is non-empty.
     */
    public HashMap<String, String> articlePositions = new HashMap<String, String>();
    /**
     * Reused by both date listeners; each click builds a new dialog into it.
     */
    private DatePickerDialog DatePick;
    private TimePickerDialog TimePick;
    FrameLayout mview_serviceAdd_item;
    TextView mlabel_ServiceAdd_articleCode;
    TextView mlabel_ServiceAdd_articleName;
    EditText mlab_ServiceAdd_remarks;
    EditText mlab_ServiceAdd_subject;
    EditText mlab_CardCode;
    EditText mlab_CardName;
    Spinner mlab_CntctCode;
    EditText mlab_Recontact;
    EditText mlab_BeginTime;
    EditText mlab_endDate;
    EditText mlab_ENDTime;
    ImageButton mlab_articleList_ib;
    ImageButton mlab_businessspartnerlist_ib;
    ImageButton mlab_bussinespartneredit_ib;
    EditText mlab_Tel;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setLabels and AddServiceCall check
     * it before touching the save item.
     */
    private Menu mmenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_add);
        // Must follow setContentView so the layout's views exist when the view fields are used by
        // the listeners below.
        ButterKnife.bind(this);
        IsLoaded = false;
        // A null Bundle means a fresh start, so values come from the Intent. Otherwise the values
        // written by onSaveInstanceState are restored and the Intent is ignored.
        if (savedInstanceState == null) {
            // get data via the key
            Intent intent = getIntent();
            if (intent != null) {
                // Defaults to 0 when the extra is missing. The string extras below become null
                // when absent.
                callId = intent.getLongExtra("callID", 0);
                CardCode = intent.getStringExtra("CardCode");
                CardName = intent.getStringExtra("CardName");
                Tel = intent.getStringExtra("Tel");
                CntctCode = intent.getStringExtra("CntctCode");
                Subject = intent.getStringExtra("Subject");
                Remarks = intent.getStringExtra("Remarks");

                // An article passed by the caller is shown as chosen.
                ItemCode = intent.getStringExtra("ItemCode");
                ItemName = intent.getStringExtra("ItemName");
                // The article is taken only when both name and code are non-null and non-empty;
                // one without the other leaves the map empty.
                if (ItemName != null && !ItemName.equals("") && (ItemCode != null && !ItemCode.equals(""))) {
                    articlePositions.put("ItemName", ItemName);
                    articlePositions.put("ItemCode", ItemCode);
                }
                Calendar now = Calendar.getInstance();
                // Calendar months are 0-based, hence the +1. Values below 10 get a leading "0", so
                // month index 2 becomes "03" and day 5 becomes "05".
                int MonthDateNow = now.get(Calendar.MONTH) + 1;
                Recontact =
                        now.get(Calendar.YEAR) + "-" +
                                (MonthDateNow < 10 ? "0" + MonthDateNow : MonthDateNow) + "-" +
                                (now.get(Calendar.DATE) < 10 ? "0" + now.get(Calendar.DATE) : now.get(Calendar.DATE));
                // Taken as a 24-hour clock value so BeginTime matches the "HH:mm" form the pickers
                // parse.
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                // round the current time to the nearest half hour
                if (minute >= 15) {
                    if (minute >= 15 && minute < 45) {
                        minute = 30;
                    } else {
                        // For example 14:10 becomes 14:00, 14:44 becomes 14:30 and 14:50 becomes
                        // 15:00. At 23:50 hour becomes 24, giving "24:00", and the date is left as
                        // is.
                        hour++;
                        minute = 0;
                    }
                } else {
                    minute = 0;
                }
                BeginTime =
                        (hour < 10 ? "0" + hour : hour) + ":" +
                                (minute < 10 ? "0" + minute : minute);
                // A new call starts and ends at the same moment until the user changes either end.
                endDate = Recontact;
                ENDTime = BeginTime;
            }
        } else {
            // getString yields null for any key missing from the Bundle.
            callId = savedInstanceState.getLong("callID");
            ItemCode = savedInstanceState.getString("ItemCode");
            ItemName = savedInstanceState.getString("ItemName");
            Subject = savedInstanceState.getString("Subject");
            Remarks = savedInstanceState.getString("Remarks");
            IsChanged = savedInstanceState.getBoolean("IsChanged", false);
            CardCode = savedInstanceState.getString("CardCode");
            CardName = savedInstanceState.getString("CardName");
            Tel = savedInstanceState.getString("Tel");
            CntctCode = savedInstanceState.getString("CntctCode");
            Recontact = savedInstanceState.getString("Recontact");
            BeginTime = savedInstanceState.getString("BeginTime");
            endDate = savedInstanceState.getString("endDate");
            ENDTime = savedInstanceState.getString("ENDTime");
            // Mirrors the Intent branch: the article panel is refilled only when both name and
            // code came back.
            if (ItemName != null && ItemName != "" & ItemCode != null & ItemCode != "") {
                articlePositions.put("ItemName", (ItemName == null ? "" : ItemName));
                articlePositions.put("ItemCode", (ItemCode == null ? "" : ItemCode));
            }
        }
        // Opens the article list; the choice comes back in onActivityResult under request code 84.
        // The application-wide items page is set to 3 before launch.
        mlab_articleList_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RMGM) getApplication()).setItemsCurrentPage(3);
                Intent intent = new Intent(getBaseContext(), ItemsActivity.class);
                startActivityForResult(intent, 84);
            }
        });
        // Edits the subject in a multi-line EditText inside an AlertDialog rather than in place.
        // While the dialog is open the keyboard is forced up and the orientation is locked, so a
        // rotation cannot recreate the activity under the dialog.
        mlab_ServiceAdd_subject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK copies the text into the view and into Subject and marks the
                        // form changed; Cancel keeps the old subject.
                        mlab_ServiceAdd_subject.setText(input.getText());
                        IsChanged = true;
                        Subject = input.getText().toString();
                        // Each way out of the dialog (OK, Cancel, dismiss) hides the keyboard and
                        // releases the orientation lock set when it opened.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                input.setText(mlab_ServiceAdd_subject.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_subject);
                final AlertDialog dialog = builder.create();
                dialog.setView(input);
                // Touching outside does not close the dialog, so the text is only kept or dropped
                // through the buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                dialog.show();
                // Focus goes to the input after show() so the forced keyboard types into it.
                input.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        });
        // Same dialog flow as the subject, writing into the remarks view and Remarks.
        mlab_ServiceAdd_remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mlab_ServiceAdd_remarks.setText(input.getText());
                        IsChanged = true;
                        Remarks = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                input.setText(mlab_ServiceAdd_remarks.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_remarks);

                final AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                dialog.show();
                input.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
        });
        // Opens the partner list with the current code and name; the choice returns under request
        // code 94.
        mlab_businessspartnerlist_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), BusinessPartnerListActivity.class);
                intent.putExtra("CardCode", CardCode);
                intent.putExtra("CardName", CardName);
                startActivityForResult(intent, 94);
            }
        });
        // Opens the partner editor after clearing the application's partner refresh flag; the
        // result returns under request code 93.
        mlab_bussinespartneredit_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RMGM) getApplication()).setBusinessPartnerItemRefresh(false);
                Intent intent = new Intent(getBaseContext(), BussinesPartnerEditActivity.class);
                startActivityForResult(intent, 93);
            }
        });
        // Opens a date picker on the current start date, or on today when Recontact is empty. The
        // year, month and day are read at offsets 0-4, 5-7 and 8-10, and the month is lowered by 1
        // because DatePicker months are 0-based.
        mlab_Recontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                if (Recontact != "") {
                    mYear = Integer.parseInt(Recontact.substring(0, 4));
                    mMonth = Integer.parseInt(Recontact.substring(5, 7)) - 1;
                    mDay = Integer.parseInt(Recontact.substring(8, 10));
                }
                DatePick = new DatePickerDialog(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Padding keeps the last two characters of "00"+n, so 7 gives "007", then
                        // "07", and 12 gives "0012", then "12".
                        Recontact = year + "-" + ("00" + (month + 1)).substring(("00" + (month + 1)).length() - 2, ("00" + (month + 1)).length() + 0) + "-" + ("00" + day).substring(("00" + day).length() - 2, ("00" + day).length() + 0);
                        mlab_Recontact.setText(Recontact);
                        // The fixed "yyyy-MM-dd" and "HH:mm" forms compare as text in time order.
                        if (Recontact.compareTo(endDate) >= 0) {
                            endDate = Recontact;
                            mlab_endDate.setText(endDate);
                            IsChanged = true;
                            if (BeginTime.compareTo(ENDTime) >= 0) {
                                ENDTime = BeginTime;
                                mlab_ENDTime.setText(ENDTime);
                            }
                        }
                    }
                }, mYear, mMonth, mDay);
                DatePick.show();
            }
        });
        // Opens a 24-hour time picker on the current begin time, or on the present time when
        // BeginTime is empty.
        mlab_BeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int mHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int mMinute = mcurrentTime.get(Calendar.MINUTE);
                if (BeginTime != "") {
                    mHour = Integer.parseInt(BeginTime.substring(0, 2));
                    mMinute = Integer.parseInt(BeginTime.substring(3, 5));
                }
                TimePick = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int mminute) {
                        // round the chosen time to the nearest half hour
                        if (mminute >= 15) {
                            if (mminute >= 15 && mminute < 45) {
                                mminute = 30;
                            } else {
                                hour++;
                                mminute = 0;
                            }
                        } else {
                            mminute = 0;
                        }
                        // Both parts are padded the same way as the dates, so 9 and 0 give
                        // "09:00".
                        BeginTime = ("00" + hour).substring(("00" + hour).length() - 2, ("00" + hour).length() + 0) + ":" + ("00" + mminute).substring(("00" + mminute).length() - 2, ("00" + mminute).length() + 0);
                        mlab_BeginTime.setText(BeginTime);
                        IsChanged = true;
                        // When start and end fall on the same day, the end time is pulled up to
                        // the new begin time; "HH:mm" texts compare in time order.
                        if (
                                Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                        Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                        Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                        BeginTime.compareTo(ENDTime) >= 0
                                ) {
                            ENDTime = BeginTime;
                            mlab_ENDTime.setText(ENDTime);
                        }
                    }
                }, mHour, mMinute, true);
                TimePick.show();
            }
        });
        // Opens a date picker on the current end date. Any date is accepted, including one before
        // the start date.
        mlab_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                if (endDate != "") {
                    mYear = Integer.parseInt(endDate.substring(0, 4));
                    mMonth = Integer.parseInt(endDate.substring(5, 7)) - 1;
                    mDay = Integer.parseInt(endDate.substring(8, 10));
                }

                DatePick = new DatePickerDialog(view.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        endDate = year + "-" + ("00" + (month + 1)).substring(("00" + (month + 1)).length() - 2, ("00" + (month + 1)).length() + 0) + "-" + ("00" + day).substring(("00" + day).length() - 2, ("00" + day).length() + 0);
                        mlab_endDate.setText(endDate);
                        IsChanged = true;
                        // Picking an end date equal to the start date pulls the end time up to the
                        // begin time when it is not later.
                        if (
                                Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                        Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                        Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                        BeginTime.compareTo(ENDTime) >= 0
                                ) {
                            ENDTime = BeginTime;
                            mlab_ENDTime.setText(ENDTime);
                        }
                    }
                }, mYear, mMonth, mDay);
                if (Recontact != "") {
                    Integer value4Year = Integer.parseInt(Recontact.substring(0, 4));
                    Integer value4Month = Integer.parseInt(Recontact.substring(5, 7));
                    Integer value4Day = Integer.parseInt(Recontact.substring(8, 10));
                }
                DatePick.show();
            }
        });
        // Opens a time picker on the current end time and rounds the choice to the half hour like
        // the begin picker.
        mlab_ENDTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int mHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int mMinute = mcurrentTime.get(Calendar.MINUTE);
                if (ENDTime != "") {
                    mHour = Integer.parseInt(ENDTime.substring(0, 2));
                    mMinute = Integer.parseInt(ENDTime.substring(3, 5));
                }
                TimePick = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int mminute) {
                        // round the chosen time to the nearest half hour
                        if (mminute >= 15) {
                            if (mminute >= 15 && mminute < 45) {
                                mminute = 30;
                            } else {
                                hour++;
                                mminute = 0;
                            }
                        } else {
                            mminute = 0;
                        }
                        ENDTime = ("00" + hour).substring(("00" + hour).length() - 2, ("00" + hour).length() + 0) + ":" + ("00" + mminute).substring(("00" + mminute).length() - 2, ("00" + mminute).length() + 0);
                        mlab_ENDTime.setText(ENDTime);
                        // Unlike the other pickers, the change flag is set here only while
                        // IsLoaded is true.
                        if (IsLoaded) {
                            IsChanged = true;
                        }
                        // On a same-day call, an end time at or before the begin time pulls the
                        // begin time down to it. For example, begin "11:00" and a chosen end of
                        // "10:00" make the begin "10:00".
                        if (
                                Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                        Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                        Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                        BeginTime.compareTo(ENDTime) >= 0
                        ) {
                            BeginTime = ENDTime;
                            mlab_BeginTime.setText(BeginTime);
                        }

                    }
                }, mHour, mMinute, true);
                TimePick.show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Subject and Remarks are saved from the views rather than the fields, so the text on
        // screen is what is restored.
        outState.putLong("callID", callId);
        outState.putString("Subject", mlab_ServiceAdd_subject.getText().toString());
        outState.putString("Remarks", mlab_ServiceAdd_remarks.getText().toString());
        outState.putString("ItemName", ItemName);
        outState.putString("ItemCode", ItemCode);
        outState.putBoolean("IsChanged", IsChanged);
        outState.putString("CardCode", CardCode);
        outState.putString("CardName", CardName);
        outState.putString("Tel", Tel);
        outState.putString("CntctCode", CntctCode);
        outState.putString("Recontact", Recontact);
        outState.putString("BeginTime", BeginTime);
        outState.putString("endDate", endDate);
        outState.putString("ENDTime", ENDTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Leaving through the home button goes through CloseCheck, which may ask before
            // discarding unsaved edits.
            case android.R.id.home:
                if (CloseCheck()) finish();
                return true;
            // Saving always passes through SaveCheck's checks and confirmation before anything is
            // sent.
            case R.id.action_save:
                SaveCheck();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service_add, menu);
        // Kept so setLabels and AddServiceCall can show or hide the save item later.
        mmenu = menu;
        return true;

    }

    @Override
    public void onStart() {
        // Runs on every start, including after returning from a child activity or after
        // recreation, so the views always mirror the fields.
        super.onStart();
        setLabels();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ItemsActivity
        if (requestCode == 84 && data != null) {
            articlePositions.clear();
            ItemName = data.getStringExtra("ItemName");
            ItemCode = data.getStringExtra("ItemCode");
            articlePositions.put("ItemCode", ItemCode);
            articlePositions.put("ItemName", ItemName);
            IsChanged=true;
            setLabels();
        }
        // Both partner screens return the code under "oCardCode" and the name under "CardName",
        // and are read only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 94) {
            CardCode = data.getStringExtra("oCardCode");
            CardName = data.getStringExtra("CardName");
            IsChanged = true;
            setLabels();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 93) {
            CardCode = data.getStringExtra("oCardCode");
            CardName = data.getStringExtra("CardName");
            IsChanged = true;
            setLabels();
        }
    }

    /**
     * Shows the save item, fills or hides the article panel from articlePositions, then copies
     * every form field onto its view. Anything typed into a view but not stored in its field is
     * overwritten here.
     */
    private void setLabels() {
        if (mmenu != null)
            mmenu.findItem(R.id.action_save).setVisible(true);

        if (articlePositions.size() > 0) {
            mview_serviceAdd_item.setVisibility(View.VISIBLE);
            mlabel_ServiceAdd_articleCode.setText(articlePositions.get("ItemCode"));
            mlabel_ServiceAdd_articleName.setText(articlePositions.get("ItemName"));
        } else {
            mview_serviceAdd_item.setVisibility(View.GONE);
            mlabel_ServiceAdd_articleCode.setText("");
            mlabel_ServiceAdd_articleName.setText("");
            articlePositions.clear();
        }
        mlab_ServiceAdd_subject.setText(Subject);
        mlab_ServiceAdd_remarks.setText(Remarks);
        mlab_CardCode.setText(CardCode);
        mlab_CardName.setText(CardName);
        mlab_Recontact.setText(Recontact);
        mlab_BeginTime.setText(BeginTime);
        mlab_endDate.setText(endDate);
        mlab_ENDTime.setText(ENDTime);
    }

    /**
     * Hides the save item so a second submit cannot start while this one runs. The progress bar
     * counts two steps: 1 once the request is started, and 2 when the reply arrives.
     */
    private void AddServiceCall() {
        AsyncTask = "AddServiceCall";
        if (mmenu!=null)
            mmenu.findItem(R.id.action_save).setVisible(false);
        progress = new ProgressDialog(ServiceAddActivity.this);
        progress.setMessage(getString(R.string.label_save));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setMax(2);
        progress.setProgress(0);
        progress.show();
        String xmlString = "";
        xmlString += "<?xml version=\"1.0\"?>";
        xmlString += "<serviceCall>";
        xmlString += "<CallID>" + Long.toString(callId) + "</CallID>";
        // Line breaks in subject and remarks are sent as "|n|" and then escaped with Param4XML.
        // The date and time fields are inserted unescaped since they have fixed digit forms.
        xmlString += "<Subject>" + XMLHelper.Param4XML(mlab_ServiceAdd_subject.getText().toString().replace("\n","|n|")) + "</Subject>";
        xmlString += "<Remarks>" + XMLHelper.Param4XML(mlab_ServiceAdd_remarks.getText().toString().replace("\n","|n|")) + "</Remarks>";
        // The article code is read from the label view, which setLabels fills from
        // articlePositions.
        xmlString += "<ItemCode>" + XMLHelper.Param4XML(mlabel_ServiceAdd_articleCode.getText().toString()) + "</ItemCode>";
        xmlString += "<CardCode>" + XMLHelper.Param4XML(mlab_CardCode.getText().toString()) + "</CardCode>";
        xmlString += "<Recontact>" + Recontact + "</Recontact>";
        xmlString += "<BeginTime>" + BeginTime + "</BeginTime>";
        xmlString += "<endDate>" + endDate + "</endDate>";
        xmlString += "<ENDTime>" + ENDTime + "</ENDTime>";
        xmlString += "</serviceCall>";

        // The delegate field lets the task hand its reply to AsyncTaskResponse. The first argument
        // is the endpoint, followed by name and value pairs: the XML body and the session and
        // company values kept on the application object.
        RequestTask asyncTask = new RequestTask();
        asyncTask.delegateServiceAddActivity = this;
        asyncTask.execute(
                "https://api.backend.example/Mobile_ServiceAdd.php",
                "xml",
                xmlString,
                "GUID",
                ((RMGM) this.getApplication()).getAccessGUID(),
                "CardCode",
                ((RMGM) this.getApplication()).getAccessSelectedCardCode(),
                "SelectedCountry",
                ((RMGM) this.getApplication()).getSelectedCountry(),
                "CompanyUsername",
                ((RMGM) this.getApplication()).getCompanyUsername(),
                "CompanyPassword",
                ((RMGM) this.getApplication()).getCompanyPassword()
        );
        if (progress != null) progress.setProgress(1);

    }

    /**
     * Handles the reply to AddServiceCall. An ErrorCode is looked for only when the reply parses
     * and holds exactly one <response> element; any other reply is shown as the error. On success
     * retkey becomes NewcallID, and an empty retkey gives 0. A retkey that is not a number makes
     * Long.valueOf throw.
     */
    public void AsyncTaskResponse(String response) {
        if (progress != null) progress.setProgress(2);
        // An empty reply skips all parsing and messages; the progress is still dismissed and
        // setLabels shows the save item again.
        if (!response.equals("")) {
            Document doc = XMLHelper.getDomElement(response);
            String mCallId = "";
            String mErrorCode = "";
            if (doc != null && doc.getElementsByTagName("response").getLength() == 1) {
                NodeList nodeList1 = doc.getElementsByTagName("ErrorCode");
                if (nodeList1.getLength() > 0) {
                    mErrorCode = XMLHelper.getCharacterDataFromElement((Element) nodeList1.item(0));
                }
                nodeList1 = doc.getElementsByTagName("retkey");
                if (nodeList1.getLength() > 0) {
                    mCallId = XMLHelper.getCharacterDataFromElement((Element) nodeList1.item(0));
                }
            } else {
                // No reply to the save, e.g. no connection: the text is shown and the screen stays.
                mErrorCode = response;
            }
            if (mErrorCode.equals("")) {
                if (AsyncTask == "AddServiceCall") {
                    Toast.makeText(getBaseContext(), getString(R.string.label_saved_service_call), Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getBaseContext(), ServiceActivity.class);
                    // The Intent serves only as result data for the caller, which receives the new
                    // id under "NewcallID".
                    i.putExtra("NewcallID", Long.valueOf(mCallId == null || mCallId.equals("") ? "0" : mCallId));
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            } else
                Toast.makeText(getBaseContext(), getString(R.string.error_unexpected) + "\n" + getString(R.string.error_code) + ": " + mErrorCode, Toast.LENGTH_LONG).show();
        }
        if (progress != null) progress.dismiss();
        // Restores the save item hidden by AddServiceCall, so the user can retry after an error.
        setLabels();
    }

    /**
     * With no changes, the screen finishes and the method returns true. With changes, a
     * confirmation dialog is shown and the method returns at once with the false set just before
     * it; the Yes button then finishes the screen itself.
     */
    private boolean CloseCheck() {
        if (IsChanged) {
            CloseCheckResponse = false;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_closing))
                    .setMessage(getString(R.string.label_exit_without_saving))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CloseCheckResponse = true;
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CloseCheckResponse = false;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            CloseCheckResponse = true;
            finish();
        }
        return CloseCheckResponse;
    }

    /**
     * Checks run in order. A blank Subject (trimmed, or null) stops the save first, then an empty
     * article code in the label view; each failure shows a message and returns. Only when both
     * pass is the user asked to confirm, and Yes calls AddServiceCall.
     */
    private void SaveCheck() {
        CloseCheckResponse = false;
        if (Subject == null || Subject.trim().equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_save))
                    .setMessage(getString(R.string.error_there_are_no_valid_data))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }
        if (mlabel_ServiceAdd_articleCode.getText() == null || mlabel_ServiceAdd_articleCode.getText().toString().equals("")) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_save))
                    .setMessage(getString(R.string.error_article_must_be_chosen))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }

        CloseCheckResponse = false;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.label_save))
                .setMessage(getString(R.string.label_save_service_call))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AddServiceCall();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
