package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Action edit activity.
 */
public class ActionEditActivity extends AppCompatActivity {

    private String AsyncTask = "";

    private Menu mmenu; // Action bar menu

    private boolean IsEnabled = true;
    private boolean IsLoaded = false;
    private boolean IsChanged = false;

    private long ClgCode = 0;           // Activity code
    private long PrevAction = 0;        // Previous communication activity code

    private String CardCode = "";       // Business partner code
    private String CardName = "";       // Business partner name
    private String CntctCode = "0";     // Contact person code
    private String Tel = "";            // Contact person telephone number
    private String Action = "C";        // Contact type
    private String CntctType = "-1";    // Contact type
    private String CntctSbjct = "-1";   // Contact subject
    private String AttendUser = "1";    // UserID
    private String Details = "";        // Details (Details)
    private String Recontact = "";      // Recontact date
    private String BeginTime = "";      // BeginTime (BeginTime)
    private String endDate = "";        // endDate (endDate)
    private String ENDTime = "";        // ENDTime (ENDTime)
    private String Notes = "";          // Notes (Notes)
    private String Conversation = "";   // Conversation
    private String Location = "";
    private String AddrName = "";
    private String AddrType = "";
    private String status = "";         // status ID (status)
    private String SavedStatus = "";    // statusID (status) v dobe, kdy Activity volala tuto Activitu
    private String DurationH = "";      // Doba trvání (U_DurationH)
    private String U_solution = "";     // Řešení (U_solution)
    private String U_damage = "";       // Závada (U_damage)
    private String U_cause = "";        // Příčina (U_cause)
    private String U_measurement = "";  // Měření a hodnoty (U_measurement)
    private String U_findings = "";     // Důležité nálezy (U_findings)
    private String U_condition = "";    // Stav zařízení (U_condition)
    private String internalSN = "";     // Výrobní číslo (internalSN)
    private String U_Number = "";       // Registrační číslo (U_Number)
    private String SendToAddress = "";  // Adresa pro odeslání
    private String CashOnDelivery = ""; // Dobírka
    private String OSCLstatus = "";     // OSCLstatus
    private boolean CloseCheckResponse = false;

    private String OperationDate = "";    // Datum uvedení provozu (U_OperationDate)
    private String OperationMonths = "";  // Doba používání (U_OperationMonths)
    private String HoursByDay = "";       // Denní zátěž (U_HoursByDay)
    private String ProblemDesc = "";      // Popis problému (U_ProblemDesc)
    private String DefectCause = "";      // Příčina vycházející ze závady (U_DefectCause)
    private String DeviceStatus = "";     // Stav zařízení (U_DeviceStatus)
    private String ItemCode = "";         // Závadná část (U_FaultPart)
    private String ItemName = "";         // Název části
    private String Recommendation = "";   // Doporučení do výroby (U_Recommendation)
    private String chemistryRM = "";      // Chemie RM (U_ChemistryRM)
    private String File1 = "";            // Soubor 1 (U_File1)
    private String File2 = "";            // Soubor 2 (U_File2)
    private String File3 = "";            // Soubor 3 (U_File3)
    private String callID = "";           // callID

    private DatePickerDialog DatePick;
    private TimePickerDialog TimePick;

    public ArrayList<HashMap<String, String>> ContactPersons = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Actions = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Types = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Subjects = new ArrayList<>();
    public ArrayList<HashMap<String, String>> SubjectsTemp = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Users = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Locations = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Addresses = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Statuses = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Problems = new ArrayList<>();
    public ArrayList<HashMap<String, String>> DefectCauses = new ArrayList<>();
    public ArrayList<HashMap<String, String>> DeviceStatuses = new ArrayList<>();
    public ArrayList<HashMap<String, String>> YesNo = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Files = new ArrayList<>();

    private ProgressDialog progress;  // Progress bar

    @BindView(R.id.view_actionEdit_CntCtCode)
    LinearLayout mview_action_activity;
    @BindView(R.id.view_actionEdit_address)
    LinearLayout mview_action_address;
    @BindView(R.id.view_actionEdit_business_partner)
    LinearLayout mview_action_business_partner_fields;
    @BindView(R.id.view_actionEdit_general)
    LinearLayout mview_action_generally;
    @BindView(R.id.view_actionEdit_content)
    LinearLayout mview_action_content;
    @BindView(R.id.view_actionEdit_new_date)
    LinearLayout mview_action_new;

    @BindView(R.id.lab_actionEdit_CardCode)
    EditText mlab_CardCode;
    @BindView(R.id.lab_actionEdit_CardName)
    EditText mlab_CardName;
    @BindView(R.id.lab_actionEdit_Tel)
    EditText mlab_Tel;
    @BindView(R.id.lab_actionEdit_Details)
    EditText mlab_Details;
    @BindView(R.id.lab_actionEdit_Recontact)
    EditText mlab_Recontact;
    @BindView(R.id.lab_actionEdit_BeginTime)
    EditText mlab_BeginTime;
    @BindView(R.id.lab_actionEdit_endDate)
    EditText mlab_endDate;
    @BindView(R.id.lab_actionEdit_ENDTime)
    EditText mlab_ENDTime;
    @BindView(R.id.lab_actionEdit_DurationH)
    TextView mlab_DurationH;
    @BindView(R.id.lab_actionEdit_Notes)
    EditText mlab_Notes;
    @BindView(R.id.lab_actionEdit_Conversation)
    EditText mlab_Conversation;
    @BindView(R.id.lab_actionEdit_U_solution)
    EditText mlab_U_solution;
    @BindView(R.id.lab_actionEdit_U_damage)
    EditText mlab_U_damage;
    @BindView(R.id.lab_actionEdit_U_cause)
    EditText mlab_U_cause;
    @BindView(R.id.lab_actionEdit_U_measurement)
    EditText mlab_U_measurement;
    @BindView(R.id.lab_actionEdit_U_findings)
    EditText mlab_U_findings;
    @BindView(R.id.lab_actionEdit_U_condition)
    EditText mlab_U_condition;
    @BindView(R.id.lab_actionEdit_internalSN)
    TextView mlab_internalSN;
    @BindView(R.id.lab_actionEdit_U_Number)
    TextView mlab_U_Number;
    @BindView(R.id.lab_actionEdit_SendToAddress)
    EditText mlab_SendToAddress;
    @BindView(R.id.lab_actionEdit_CashOnDelivery)
    EditText mlab_CashOnDelivery;

    @BindView(R.id.sp_actionEdit_CntctCode)
    Spinner mlab_CntctCode;
    @BindView(R.id.sp_actionEdit_Action)
    Spinner mlab_Action;
    @BindView(R.id.sp_actionEdit_CntCtType)
    Spinner mlab_CntctType;
    @BindView(R.id.sp_actionEdit_CntCtSbjct)
    Spinner mlab_CntctSbjct;
    @BindView(R.id.sp_actionEdit_AttendUser)
    Spinner mlab_AttendUser;
    @BindView(R.id.sp_actionEdit_location)
    Spinner mlab_location;
    @BindView(R.id.sp_actionEdit_address_id)
    Spinner mlab_Address;
    @BindView(R.id.sp_actionEdit_status)
    Spinner mlab_status;
    @BindView(R.id.sp_actionEdit_OperationDate)
    EditText mlab_OperationDate;
    @BindView(R.id.lab_actionEdit_OperationMonths)
    TextView mlab_OperationMonths;
    @BindView(R.id.lab_actionEdit_HoursByDay)
    TextView mlab_HoursByDay;
    @BindView(R.id.sp_actionEdit_ProblemDesc)
    Spinner mlab_ProblemDesc;
    @BindView(R.id.sp_actionEdit_DefectCause)
    Spinner mlab_DefectCause;
    @BindView(R.id.sp_actionEdit_DeviceStatus)
    Spinner mlab_DeviceStatus;
    @BindView(R.id.lab_actionEdit_FaultPart)
    TextView mlabel_FaultPart;
    @BindView(R.id.lab_actionEdit_FaultPart_Name)
    TextView mlabel_FaultPart_Name;
    @BindView(R.id.btn_actionEdit_articles)
    ImageButton mlab_articleList_ib;
    @BindView(R.id.lab_actionEdit_Recommendation)
    EditText mlab_Recommendation;
    @BindView(R.id.sp_actionEdit_chemistryRM)
    Spinner mlab_chemistryRM;
    @BindView(R.id.sp_actionEdit_File1)
    Spinner mlab_File1;
    @BindView(R.id.sp_actionEdit_File2)
    Spinner mlab_File2;
    @BindView(R.id.sp_actionEdit_File3)
    Spinner mlab_File3;


    @BindView(R.id.layoutActionEditContent)
    ScrollView mlab_ScrollView;


    @BindView(R.id.view_actionEdit_action_field)
    FrameLayout mview_actionEdit_Action;
    @BindView(R.id.view_actionEdit_CntCtType_field)
    FrameLayout mview_actionEdit_CntCtType;
    @BindView(R.id.view_actionEdit_CntCtSbjct_field)
    FrameLayout mview_actionEdit_CntCtSbjct;
    @BindView(R.id.view_actionEdit_details_field)
    FrameLayout mview_actionEdit_Details;
    @BindView(R.id.view_actionEdit_recontact_field)
    FrameLayout mview_actionEdit_Recontact;
    @BindView(R.id.view_actionEdit_DurationH_field)
    FrameLayout mview_actionEdit_DurationH;
    @BindView(R.id.view_actionEdit_internalSN_field)
    FrameLayout mview_actionEdit_internalSN;
    @BindView(R.id.view_actionEdit_U_Number_field)
    FrameLayout mview_actionEdit_U_Number;
    @BindView(R.id.view_actionEdit_address_id_field)
    FrameLayout mview_actionEdit_address_id;
    @BindView(R.id.view_actionEdit_Assigned_to_field)
    FrameLayout mview_actionEdit_assigned_to;
    @BindView(R.id.view_actionEdit_U_Notes_field)
    FrameLayout mview_actionEdit_U_Notes;
    @BindView(R.id.view_actionEdit_SendToAddress_field)
    FrameLayout mview_actionEdit_SendToAddress; // Adresa pro odeslání
    @BindView(R.id.view_actionEdit_CashOnDelivery_field)
    FrameLayout mview_actionEdit_CashOnDelivery; // Dobírka


    private void AddActionItem(String ActionCode) {
        HashMap<String, String> item = new HashMap<>();
        item.put("Code", ActionCode);
        item.put("Name", getAction(ActionCode));

        Actions.add(item);
    }

    @Override
    protected void onCreate(Bundle SavedState) {

        super.onCreate(SavedState);
        setContentView(R.layout.activity_action_edit);
        ButterKnife.bind(this);
        IsLoaded = false;

        Intent intent = getIntent();
        if (SavedState == null) {

            ClgCode = intent.getLongExtra("ClgCode", 0);
            CardCode = intent.getStringExtra("CardCode");
            CardName = intent.getStringExtra("CardName");
            CntctCode = intent.getStringExtra("CntctCode");
            Tel = intent.getStringExtra("Tel");
            Action = intent.getStringExtra("Action");
            CntctType = intent.getStringExtra("CntctType");
            CntctSbjct = intent.getStringExtra("CntctSbjct");
            AttendUser = intent.getStringExtra("AttendUser");
            Details = intent.getStringExtra("Details");

            if (ClgCode != 0) {
                Recontact = intent.getStringExtra("Recontact");
                BeginTime = intent.getStringExtra("BeginTime");
                endDate = intent.getStringExtra("endDate");
                ENDTime = intent.getStringExtra("ENDTime");
            } else {
                Calendar cal = Calendar.getInstance();

                int month = cal.get(Calendar.MONTH) + 1;
                Recontact = intent.getStringExtra("Recontact");
                BeginTime = intent.getStringExtra("BeginTime");
                endDate = cal.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : month) +
                        "-" + (cal.get(Calendar.DATE) < 10 ? "0" + cal.get(Calendar.DATE) : cal.get(Calendar.DATE));
                ENDTime = (cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + cal.get(Calendar.HOUR_OF_DAY) : cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                        (cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE));
                RecalculateDuration();
            }
            Notes = intent.getStringExtra("Notes");
            Conversation = intent.getStringExtra("Conversation");
            Location = intent.getStringExtra("Location");
            AddrName = intent.getStringExtra("AddrName");
            AddrType = intent.getStringExtra("AddrType");
            status = intent.getStringExtra("status");
            PrevAction = intent.getLongExtra("PrevAction", 0);
            DurationH = intent.getStringExtra("DurationH");
            U_solution = intent.getStringExtra("U_solution");
            U_damage = intent.getStringExtra("U_damage");
            U_cause = intent.getStringExtra("U_cause");
            U_measurement = intent.getStringExtra("U_measurement");
            U_findings = intent.getStringExtra("U_findings");
            U_condition = intent.getStringExtra("U_condition");
            internalSN = intent.getStringExtra("internalSN");
            U_Number = intent.getStringExtra("U_Number");
            SendToAddress = intent.getStringExtra("SendToAddress");
            CashOnDelivery = intent.getStringExtra("CashOnDelivery");

            OperationDate = "";
            OperationMonths = intent.getStringExtra("U_OperationMonths");
            HoursByDay = "0";
            ProblemDesc = intent.getStringExtra("U_ProblemDesc");
            DefectCause = "";
            DeviceStatus = "";
            ItemCode = "";
            ItemName = "";
            Recommendation = "";
            chemistryRM = "N";
            File1 = "";
            File2 = "";
            File3 = "";
            callID = intent.getStringExtra("callID");
        } else {
            ClgCode = SavedState.getLong("ClgCode", 0);
            PrevAction = SavedState.getLong("PrevAction", PrevAction);
            CardCode = SavedState.getString("CardCode");
            CardName = SavedState.getString("CardName");
            CntctCode = SavedState.getString("CntctCode");
            Tel = SavedState.getString("Tel");
            Action = SavedState.getString("Action");
            CntctType = SavedState.getString("CntctType");
            CntctSbjct = SavedState.getString("CntctSbjct");
            AttendUser = SavedState.getString("AttendUser");
            Details = SavedState.getString("Details");
            Recontact = SavedState.getString("Recontact");
            BeginTime = SavedState.getString("BeginTime");
            endDate = SavedState.getString("endDate");
            ENDTime = SavedState.getString("ENDTime");
            Notes = SavedState.getString("Notes");
            Conversation = SavedState.getString("Conversation");
            Location = SavedState.getString("Location");
            AddrName = SavedState.getString("AddrName");
            AddrType = SavedState.getString("AddrType");
            status = SavedState.getString("status");
            IsChanged = SavedState.getBoolean("IsChanged", false);
            DurationH = SavedState.getString("DurationH");
            U_solution = SavedState.getString("U_solution");
            U_damage = SavedState.getString("U_damage");
            U_cause = SavedState.getString("U_cause");
            U_measurement = SavedState.getString("U_measurement");
            U_findings = SavedState.getString("U_findings");
            U_condition = SavedState.getString("U_condition");
            internalSN = SavedState.getString("internalSN");
            U_Number = SavedState.getString("U_Number");
            SendToAddress = SavedState.getString("SendToAddress");
            CashOnDelivery = SavedState.getString("CashOnDelivery");

            OperationDate = SavedState.getString("OperationDate");
            OperationMonths = SavedState.getString("OperationMonths");
            HoursByDay = SavedState.getString("HoursByDay");
            ProblemDesc = SavedState.getString("ProblemDesc");
            DefectCause = SavedState.getString("DefectCause");
            DeviceStatus = SavedState.getString("DeviceStatus");
            ItemCode = SavedState.getString("ItemCode");
            ItemName = SavedState.getString("ItemName");
            Recommendation = SavedState.getString("Recommendation");
            chemistryRM = SavedState.getString("chemistryRM");
            File1 = SavedState.getString("File1");
            File2 = SavedState.getString("File2");
            File3 = SavedState.getString("File3");
            callID = SavedState.getString("callID");
        }

        SavedStatus = intent.getStringExtra("status");
        OSCLstatus = intent.getStringExtra("OSCLstatus");

        // Set the screen title
        if (ClgCode != 0) {
            setTitle(getString(R.string.menu_edit_activity) + " " + Long.toString(ClgCode));
        } else {
            setTitle(R.string.menu_activity_add);
        }

        SetVisible();

        // Types of activity
        Actions.clear();
        AddActionItem("C");
        AddActionItem("M");
        AddActionItem("T");
        AddActionItem("E");
        AddActionItem("P");
        AddActionItem("N");
        ShowActions();

        // Yes/No choices
        YesNo.clear();
        HashMap<String, String> itemN = new HashMap<>();
        itemN.put("Code", "N");
        itemN.put("Name", getString(R.string.label_no));
        YesNo.add(itemN);
        HashMap<String, String> itemY = new HashMap<>();
        itemY.put("Code", "Y");
        itemY.put("Name", getString(R.string.label_yes));
        YesNo.add(itemY);

        // Listener of the selection of a contact
        mlab_CntctCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                         String newCntCtCode = ContactPersons.get(pos).get("CntctCode");
                                                         if (!CntctCode.equals(newCntCtCode)) {
                                                             CntctCode = newCntCtCode;
                                                             Tel = ContactPersons.get(pos).get("Tel");
                                                             mlab_Tel.setText(Tel);
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> adapterView) {
                                                     }
                                                 }
        );

        for (int i = 0; i < Actions.size(); i++) {
            if (Actions.get(i).get("Code").toString().equals(Action)) {
                mlab_Action.setSelection(i);
            }
        }
        // Listener of the selection of a action
        mlab_Action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  @Override
                                                  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                      Action = Actions.get(pos).get("Code");
                                                  }

                                                  @Override
                                                  public void onNothingSelected(AdapterView<?> adapterView) {
                                                  }
                                              }
        );

        // Listener of the selection of a type of a contact
        mlab_CntctType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                         String newCntCtType = Types.get(pos).get("Code");
                                                         if (!CntctType.equals(newCntCtType)) {
                                                             CntctType = Types.get(pos).get("Code");
                                                             // Subjects of the selected type
                                                             SubjectsTemp.clear();
                                                             if (Subjects != null) {
                                                                 for (int i = 0; i < Subjects.size(); i++) {
                                                                     HashMap<String, String> item = Subjects.get(i);
                                                                     if (item.get("Type").toString().equals(CntctType) || item.get("Type").toString().equals("-2")) {
                                                                         SubjectsTemp.add(item);
                                                                     }
                                                                 }
                                                             }
                                                             ShowActionSubjects();
                                                         }
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> adapterView) {
                                                     }
                                                 }
        );

        // Listener of the selection of a subject of a contact
        mlab_CntctSbjct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                          CntctSbjct = SubjectsTemp.get(pos).get("Code");
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> adapterView) {
                                                      }
                                                  }
        );

        // Listener of the selection of a UserID
        mlab_AttendUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                          AttendUser = Users.get(pos).get("USERID");
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> adapterView) {
                                                      }
                                                  }
        );

        // Datepicker recontact date
        mlab_Recontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                if( Recontact != "" ) {
                    yy = Integer.parseInt(Recontact.substring(0, 4));
                    mm = Integer.parseInt(Recontact.substring(5, 7)) - 1;
                    dd = Integer.parseInt(Recontact.substring(8, 10));
                }

                DatePick = new DatePickerDialog(view.getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            Recontact = "" + i + "-" +
                                    ("00" + (i1 + 1)).substring(("00" + (i1 + 1)).length() - 2,
                                            ("00" + (i1 + 1)).length()) + "-" +
                                    ("00" + i2).substring(("00" + i2).length() - 2, ("00" + i2).length());
                            mlab_Recontact.setText(Recontact);
                            // The fixed "yyyy-MM-dd" and "HH:mm" forms compare as text in time order.
                            if ( Recontact.compareTo(endDate) >= 0 ) {
                                endDate = Recontact;
                                mlab_endDate.setText(endDate);
                                IsChanged = true;
                                if (BeginTime.compareTo(ENDTime) >= 0 ) {
                                    ENDTime = BeginTime;
                                    mlab_ENDTime.setText(ENDTime);
                                }
                            }

                            RecalculateDuration();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                    , yy, mm, dd);

                DatePick.setCancelable(false);
                DatePick.show();
            }
        });

        // Timepicker start time
        mlab_BeginTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Calendar calendar = Calendar.getInstance();
                int hh = calendar.get(Calendar.HOUR_OF_DAY);
                int mm = calendar.get(Calendar.MINUTE);
                if( BeginTime != "" ) {
                    hh = Integer.parseInt(BeginTime.substring(0, 2));
                    mm = Integer.parseInt(BeginTime.substring(3, 5));
                }
                TimePick = new TimePickerDialog(view.getContext(),
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int i, int i1) {
                            BeginTime = ("00" + i).substring(("00" + i).length() - 2,
                                                            ("00" + i).length()) + ":" +
                                        ("00" + i1).substring(("00" + i1).length() - 2,
                                                            ("00" + i1).length());
                            mlab_BeginTime.setText(BeginTime);
                            IsChanged = true;
                            if (Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                BeginTime.compareTo(ENDTime) >= 0 ) {
                                ENDTime = BeginTime;
                                mlab_ENDTime.setText(ENDTime);
                            }
                            RecalculateDuration();
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                , hh, mm, true);

                TimePick.setCancelable(false);
                TimePick.show();
            }
        });

        // Datepicker enddate time
        mlab_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                if( endDate != "" ) {
                    yy = Integer.parseInt(endDate.substring(0, 4));
                    mm = Integer.parseInt(endDate.substring(5, 7)) - 1;
                    dd = Integer.parseInt(endDate.substring(8, 10));
                }

                DatePick = new DatePickerDialog(view.getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                endDate = "" + i + "-" +
                                        ("00" + (i1 + 1)).substring(("00" + (i1 + 1)).length() - 2,
                                                ("00" + (i1 + 1)).length()) + "-" +
                                        ("00" + i2).substring(("00" + i2).length() - 2, ("00" + i2).length());
                                mlab_endDate.setText(endDate);
                                IsChanged = true;
                                if (Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                        Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                        Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                        BeginTime.compareTo(ENDTime) >= 0) {
                                    ENDTime = BeginTime;
                                    mlab_ENDTime.setText(ENDTime);
                                }

                                RecalculateDuration();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                        , yy, mm, dd);

                if( Recontact != "" ) {
                    int yyy = Integer.parseInt(Recontact.substring(0, 4));
                    int mmm = Integer.parseInt(Recontact.substring(5, 7));
                    int ddd = Integer.parseInt(Recontact.substring(8, 10));
                }

                DatePick.setCancelable(false);
                DatePick.show();
            }
        });

        // Timepicker enddate time
        mlab_ENDTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Calendar calendar = Calendar.getInstance();
                int hh = calendar.get(Calendar.HOUR_OF_DAY);
                int mm = calendar.get(Calendar.MINUTE);
                if( ENDTime != "" ) {
                    hh = Integer.parseInt(ENDTime.substring(0, 2));
                    mm = Integer.parseInt(ENDTime.substring(3, 5));
                }
                TimePick = new TimePickerDialog(view.getContext(),
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                                ENDTime = ("00" + i).substring(("00" + i).length() - 2,
                                        ("00" + i).length()) + ":" +
                                        ("00" + i1).substring(("00" + i1).length() - 2,
                                                ("00" + i1).length());
                                mlab_ENDTime.setText(ENDTime);
                                if(IsLoaded) {
                                    IsChanged = true;
                                }
                                if (Integer.parseInt(Recontact.substring(0, 4)) == Integer.parseInt(endDate.substring(0, 4)) &&
                                        Integer.parseInt(Recontact.substring(5, 7)) == Integer.parseInt(endDate.substring(5, 7)) &&
                                        Integer.parseInt(Recontact.substring(8, 10)) == Integer.parseInt(endDate.substring(8, 10)) &&
                                        BeginTime.compareTo(ENDTime) >= 0 ) {
                                    BeginTime = ENDTime;
                                    mlab_BeginTime.setText(BeginTime);
                                }

                                RecalculateDuration();
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                        , hh, mm, true);

                TimePick.setCancelable(false);
                TimePick.show();
            }
        });

        // Listener of the selection of a location
        mlab_location.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                        Location = Locations.get(pos).get("Code");
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                    }
                                                }
        );

        // Listener of the selection of an address
        mlab_Address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                        AddrName = Addresses.get(pos).get("Address");
                                                        AddrType = Addresses.get(pos).get("AdresType");
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                    }
                                                }
        );

        // Listener of the selection of a status
        mlab_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                String newStatus = Statuses.get(pos).get("statusID");
                if (status != null) {
                    if (!status.equals(newStatus)) {
                        IsChanged = true;
                    }
                }
                status = newStatus;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        }
        );

        // Dialog for edit duration
        mlab_DurationH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.equals("")) { value = "0.00"; }
                        DurationH = value;
                        mlab_DurationH.setText(DurationH);
                        IsChanged = true;
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                if (!mlab_DurationH.getText().toString().equals("0.00")) {
                    input.setText( mlab_DurationH.getText() );

                } else {
                    input.setText("");
                }

                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_duration_work);
                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Dialog for edit damage
        mlab_U_damage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_damage.setText(input.getText());
                        IsChanged = true;

                        U_damage = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_damage.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_damage);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_damage), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit cause
        mlab_U_cause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_cause.setText(input.getText());
                        IsChanged = true;

                        U_cause = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_cause.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_damage_cause);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_damage_cause), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit U_solution
        mlab_U_solution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_solution.setText(input.getText());
                        IsChanged = true;

                        U_solution = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_solution.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_resolution);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_resolution), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit U_measurement
        mlab_U_measurement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_measurement.setText(input.getText());
                        IsChanged = true;

                        U_measurement = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_measurement.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_measurement_and_values);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_measurement_and_values), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit U_findings
        mlab_U_findings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_findings.setText(input.getText());
                        IsChanged = true;

                        U_findings = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_findings.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_important_findings);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_important_findings), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit U_condition
        mlab_U_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_condition.setText(input.getText());
                        IsChanged = true;

                        U_condition = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_condition.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_device_condition);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_device_condition), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit internalSN
        mlab_internalSN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(100); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 100) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_internalSN.setText(input.getText());
                        IsChanged = true;

                        internalSN = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_internalSN.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_serial_number);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_serial_number), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit U_Number
        mlab_U_Number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(100); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 100) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_U_Number.setText(input.getText());
                        IsChanged = true;

                        U_Number = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_U_Number.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_registration_number);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_registration_number), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit Notes
        mlab_Notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_Notes.setText(input.getText());
                        IsChanged = true;

                        Notes = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_Notes.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_information_for_office);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_information_for_office), Toast.LENGTH_SHORT).show();
            }
        });



        // Dialog for edit Conversation
        mlab_Conversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_Conversation.setText(input.getText());
                        IsChanged = true;

                        Conversation = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_Conversation.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.menu_add_conversation);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.menu_add_conversation), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit adress for sending
        mlab_SendToAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_SendToAddress.setText(input.getText());
                        IsChanged = true;

                        SendToAddress = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_SendToAddress.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_send_to_address);

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), getString(R.string.label_information_for_office), Toast.LENGTH_SHORT).show();
            }
        });

        // Dialog for edit cashOnDelivery
        mlab_CashOnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.equals("")) { value = "0.00"; }
                        CashOnDelivery = value;
                        mlab_CashOnDelivery.setText(CashOnDelivery);
                        IsChanged = true;
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                if (!mlab_CashOnDelivery.getText().toString().equals("0.00")) {
                    input.setText(mlab_CashOnDelivery.getText());
                } else {
                    input.setText("");
                }
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle(R.string.label_cash_on_delivery);
                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Item list
        mlab_articleList_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set current page
                ((RMGM)getApplication()).setItemsCurrentPage(3);

                // open ItemsActivity
                Intent intent = new Intent(getBaseContext(), ItemsActivity.class);
                startActivityForResult(intent, 84); // Activity is started with requestCode 84
            }
        });

        // Datepicker operation start date
        mlab_OperationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                if( OperationDate != null && !OperationDate.equals("") ) {
                    yy = Integer.parseInt(OperationDate.substring(0, 4));
                    mm = Integer.parseInt(OperationDate.substring(5, 7)) - 1;
                    dd = Integer.parseInt(OperationDate.substring(8, 10));
                }

                DatePick = new DatePickerDialog(view.getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                OperationDate = "" + i + "-" +
                                        ("00" + (i1 + 1)).substring(("00" + (i1 + 1)).length() - 2,
                                                ("00" + (i1 + 1)).length()) + "-" +
                                        ("00" + i2).substring(("00" + i2).length() - 2, ("00" + i2).length());
                                mlab_OperationDate.setText(OperationDate);
                                IsChanged = true;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        }
                        , yy, mm, dd);

                DatePick.setCancelable(false);
                DatePick.show();
            }
        });

        // Dialog for edit OperationMonths
        mlab_OperationMonths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.equals("")) { value = "0.00"; }
                        OperationMonths = value;
                        mlab_OperationMonths.setText(OperationMonths);
                        IsChanged = true;
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                if (!mlab_OperationMonths.getText().toString().equals("0.00")) {
                    input.setText(mlab_OperationMonths.getText());
                } else {
                    input.setText("");
                }

                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                alert.setTitle("Doba používání (měsíce)");
                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Dialog for edit HoursByDay
        mlab_HoursByDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(false);

                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (value.equals("")) { value = "0.00"; }
                        HoursByDay = value;
                        mlab_HoursByDay.setText(HoursByDay);
                        IsChanged = true;
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                if (!mlab_HoursByDay.getText().toString().equals("0.00")) {
                    input.setText(mlab_HoursByDay.getText());
                } else {
                    input.setText("");
                }

                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                alert.setTitle("Denní zátěž (hod)");
                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        // Listener of the selection of a problem
        mlab_ProblemDesc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  @Override
                                                  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                      String newProblemDesc = Problems.get(pos).get("Code");
                                                      boolean isSelected = false;
                                                      if (ProblemDesc != null) {
                                                          if (!ProblemDesc.equals(newProblemDesc)) {
                                                              IsChanged = true;
                                                              isSelected = true;
                                                          }
                                                      }
                                                      ProblemDesc = newProblemDesc;
                                                      if (isSelected) {
                                                          mlab_U_damage.callOnClick();
                                                      }
                                                  }

                                                  @Override
                                                  public void onNothingSelected(AdapterView<?> adapterView) {
                                                  }
                                              }
        );

        // Listener of the selection of a defect cause
        mlab_DefectCause.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                       String newDefectCause = DefectCauses.get(pos).get("Code");
                                                       boolean isSelected = false;
                                                       if (DefectCause != null) {
                                                           if (!DefectCause.equals(newDefectCause)) {
                                                               IsChanged = true;
                                                               isSelected = true;
                                                           }
                                                       }
                                                       DefectCause = newDefectCause;
                                                       if (isSelected) {
                                                           mlab_U_cause.callOnClick();
                                                       }
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {
                                                   }
                                               }
        );

        // Listener of the selection of a device status
        mlab_DeviceStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                       String newDeviceStatus = DeviceStatuses.get(pos).get("Code");
                                                       boolean isSelected = false;
                                                       if (DeviceStatus != null) {
                                                           if (!DeviceStatus.equals(newDeviceStatus)) {
                                                               IsChanged = true;
                                                               isSelected = true;
                                                           }
                                                       }
                                                       DeviceStatus = newDeviceStatus;
                                                       if (isSelected) {
                                                           mlab_U_condition.callOnClick();
                                                       }
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {
                                                   }
                                               }
        );

        // Listener of the selection of a chemistry RM
        mlab_chemistryRM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                        String newchemistryRM = YesNo.get(pos).get("Code");
                                                        if (chemistryRM != null) {
                                                            if (!chemistryRM.equals(newchemistryRM)) {
                                                                IsChanged = true;
                                                            }
                                                        }
                                                        chemistryRM = newchemistryRM;
                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                                    }
                                                }
        );

        // Dialog for edit Recommendation
        mlab_Recommendation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED); //LOCK SCREEN ORITENTATION
                final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(254); // *** char limit
                input.setFilters(FilterArray);
                input.setSingleLine(false);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String txt = input.getText().toString();
                        if (txt.length() >= 254) {
                            input.setError(getString(R.string.error_text_limit));
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }
                    @Override public void onTextChanged(CharSequence s, int start,int before, int count) { }
                });
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mlab_Recommendation.setText(input.getText());
                        IsChanged = true;

                        Recommendation = input.getText().toString();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });

                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //UNLOCK SCREEN ORITENTATION
                    }
                });
                alert.setCancelable(false);

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_Recommendation.getText());

                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                alert.setTitle("Doporučení do výroby");

                AlertDialog alertDialog;
                alertDialog = alert.create();

                alertDialog.setView(input);
                alertDialog.show();
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                Toast.makeText(getApplicationContext(), "Doporučení do výroby", Toast.LENGTH_SHORT).show();
            }
        });

        // Listener of the selection of a file 1
        mlab_File1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                       String newFile1 = Files.get(pos).get("Id");
                                                       if (File1 != null) {
                                                           if (!File1.equals(newFile1)) {
                                                               IsChanged = true;
                                                           }
                                                       }
                                                       File1 = newFile1;
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {
                                                   }
                                               }
        );

        // Listener of the selection of a file 2
        mlab_File2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                       String newFile2 = Files.get(pos).get("Id");
                                                       if (File2 != null) {
                                                           if (!File2.equals(newFile2)) {
                                                               IsChanged = true;
                                                           }
                                                       }
                                                       File2 = newFile2;
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {
                                                   }
                                               }
        );

        // Listener of the selection of a file 3
        mlab_File3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                   @Override
                                                   public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                                       String newFile3 = Files.get(pos).get("Id");
                                                       if (File3 != null) {
                                                           if (!File3.equals(newFile3)) {
                                                               IsChanged = true;
                                                           }
                                                       }
                                                       File3 = newFile3;
                                                   }

                                                   @Override
                                                   public void onNothingSelected(AdapterView<?> adapterView) {
                                                   }
                                               }
        );

        // Rearrange the sections for subject "8"
        if (CntctSbjct != null) {
            if (CntctSbjct.equals("8")) {
                // Create the LayoutParams elements width and height
                RelativeLayout.LayoutParams relat_partner_fields = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams relat_generallyf = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams relat_activityf = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams relat_addressf = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout.LayoutParams relat_contentf = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Common parameters for the sections
                relat_generallyf.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                mview_action_generally.setLayoutParams(relat_generallyf);
                mview_action_content.setLayoutParams(relat_generallyf);
                mview_action_address.setLayoutParams(relat_generallyf);

                // Now set the adapting parameters
                relat_partner_fields.addRule(RelativeLayout.BELOW, mview_action_address.getId());
                relat_activityf.addRule(RelativeLayout.BELOW, mview_action_content.getId());
                relat_addressf.addRule(RelativeLayout.BELOW, mview_action_activity.getId());
                relat_contentf.addRule(RelativeLayout.BELOW, mview_action_generally.getId());

                // And apply them to the layouts
                mview_action_business_partner_fields.setLayoutParams(relat_partner_fields);
                mview_action_content.setLayoutParams(relat_contentf);
                mview_action_activity.setLayoutParams(relat_activityf);
                mview_action_address.setLayoutParams(relat_addressf);
            }
        }
    }

    // Duration calculation between the selected dates
    public void RecalculateDuration() {
        if( !ENDTime.equals("") && !BeginTime.equals("") ) {
            int fromTime = Integer.parseInt(BeginTime.substring(0, 2)) * 60 + Integer.parseInt(BeginTime.substring(3, 5));
            int untilTime = Integer.parseInt(ENDTime.substring(0, 2)) * 60 + Integer.parseInt(ENDTime.substring(3, 5));
            int fDur = untilTime - fromTime;
            if (!Recontact.equals("") && !endDate.equals("") && !Recontact.equals(endDate)) {
                int fromDay = (Integer.parseInt(Recontact.substring(5, 7)) - 1) * 30 + Integer.parseInt(Recontact.substring(8, 10));
                int untilDay = (Integer.parseInt(endDate.substring(5, 7)) - 1) * 30 + Integer.parseInt(endDate.substring(8, 10));
                int nDur = (untilDay - fromDay) * 24 * 60;
                fDur = fDur + nDur;
            }
            int hDur = fDur / 60;
            int mDur = (fDur - (hDur * 60)) * 100 / 60;
            DurationH = String.format("%.1f", Math.ceil(Double.parseDouble(Integer.toString(fDur)) / 6) / 10).replace(",", ".");
            mlab_DurationH.setText(DurationH);
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        getContactPersons();
    }

    // Creating the action bar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_edit, menu);
        mmenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Action bar menu button click event

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                if( CloseCheck() ) { finish();}
                return true;
            case R.id.action_save:
                SaveCheck();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("ClgCode", ClgCode);
        outState.putLong("PrevAction", PrevAction);
        outState.putString("CardCode", CardCode);
        outState.putString("CardName", CardName);
        outState.putString("CntctCode", CntctCode);
        outState.putString("Tel", mlab_Tel.getText().toString());
        outState.putString("Action", Action);
        outState.putString("CntctType", CntctType);
        outState.putString("CntctSbjct", CntctSbjct);
        outState.putString("AttendUser", AttendUser);
        outState.putString("Details", mlab_Details.getText().toString());
        outState.putString("Recontact", Recontact);
        outState.putString("BeginTime", BeginTime);
        outState.putString("endDate", endDate);
        outState.putString("ENDTime", ENDTime);
        outState.putString("Notes", mlab_Notes.getText().toString());
        outState.putString("Conversation", mlab_Conversation.getText().toString());
        outState.putString("Location", Location);
        outState.putString("AddrName", AddrName);
        outState.putString("AddrType", AddrType);
        outState.putString("status", status);
        outState.putString("DurationH", DurationH);
        outState.putString("U_solution", mlab_U_solution.getText().toString());
        outState.putString("U_damage", mlab_U_damage.getText().toString());
        outState.putString("U_cause", mlab_U_cause.getText().toString());
        outState.putString("U_measurement", mlab_U_measurement.getText().toString());
        outState.putString("U_findings", mlab_U_findings.getText().toString());
        outState.putString("U_condition", mlab_U_condition.getText().toString());
        outState.putString("internalSN", mlab_internalSN.getText().toString());
        outState.putString("U_Number", mlab_U_Number.getText().toString());
        outState.putString("SendToAddress", mlab_SendToAddress.getText().toString());
        outState.putString("CashOnDelivery", mlab_CashOnDelivery.getText().toString());
        outState.putBoolean("IsChanged", IsChanged);

        outState.putString("OperationDate", OperationDate);
        outState.putString("OperationMonths", OperationMonths);
        outState.putString("HoursByDay", HoursByDay);
        outState.putString("ProblemDesc", ProblemDesc);
        outState.putString("DefectCause", DefectCause);
        outState.putString("DeviceStatus", DeviceStatus);
        outState.putString("ItemCode", ItemCode);
        outState.putString("ItemName", ItemName);
        outState.putString("Recommendation", mlab_Recommendation.getText().toString());
        outState.putString("chemistryRM", chemistryRM);
        outState.putString("File1", File1);
        outState.putString("File2", File2);
        outState.putString("File3", File3);
        outState.putString("callID", callID);
    }

    // Activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result activity
        try {
            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (requestCode == 30) {
                if (resultCode == RESULT_OK) {
                    CardCode = intent.getStringExtra("CardCode");
                    CardName = intent.getStringExtra("CardName");
                    Tel = intent.getStringExtra("Tel");
                    getContactPersons();
                }
            }

            if( requestCode == 84) {
                ItemName = intent.getStringExtra("ItemName");
                ItemCode = intent.getStringExtra("ItemCode");
                mlabel_FaultPart.setText( ItemCode );
                mlabel_FaultPart_Name.setText( ItemName );
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            ((RMGM)getApplication()).RegisterMessage( "fatal", e.getMessage() );
        }
    }

    // Fill the fields
    private void Setlabels() {
        mlab_CardCode.setText(CardCode);
        mlab_CardName.setText(CardName);
        mlab_Tel.setText(Tel);
        mlab_Details.setText(Details);
        mlab_Recontact.setText(Recontact);
        mlab_BeginTime.setText(BeginTime);
        mlab_endDate.setText(endDate);
        mlab_ENDTime.setText(ENDTime);
        mlab_Notes.setText(Notes != null ? Notes.replace("|n|", "\n") : "");
        mlab_Conversation.setText(Conversation != null ? Conversation.replace("|n|", "\n") : "");
        mlab_U_solution.setText(U_solution.replace("|n|", "\n"));
        mlab_U_damage.setText(U_damage.replace("|n|", "\n"));
        mlab_U_cause.setText(U_cause.replace("|n|", "\n"));
        mlab_U_measurement.setText(U_measurement.replace("|n|", "\n"));
        mlab_U_findings.setText(U_findings.replace("|n|", "\n"));
        mlab_U_condition.setText(U_condition.replace("|n|", "\n"));
        mlab_internalSN.setText(internalSN);
        mlab_U_Number.setText(U_Number);
        mlab_SendToAddress.setText(SendToAddress);
        mlab_CashOnDelivery.setText(CashOnDelivery);

        mlab_OperationDate.setText(OperationDate);
        mlab_Recommendation.setText(Recommendation.replace("|n|", "\n"));

        // Save button is available only when the data are loaded
        if( null != mmenu) {
            MenuItem item;
            item = mmenu.findItem(R.id.action_save);
            item.setVisible(IsLoaded);
        }

        // Contact data settings
        for( int i = 0; i < Actions.size(); i++){
            HashMap<String, String> item = Actions.get(i);

            if(item.get("Code").toString().equals( Action ) ){
                mlab_Action.setSelection(i);
            }
        }
        for( int i = 0; i < ContactPersons.size(); i++){
            HashMap<String, String> item = ContactPersons.get(i);
            if(item.get("CntctCode").toString().equals( CntctCode ) ){
                mlab_CntctCode.setSelection(i);
            }
        }
        for( int i = 0; i < Types.size(); i++){
            HashMap<String, String> item = Types.get(i);
            if(item.get("Code").toString().equals( CntctType ) ){
                mlab_CntctType.setSelection(i);
            }
        }
        for( int i = 0; i < SubjectsTemp.size(); i++){
            HashMap<String, String> item = SubjectsTemp.get(i);
            if(item.get("Code").toString().equals( CntctSbjct ) ){
                mlab_CntctSbjct.setSelection(i);
            }
        }
        for( int i = 0; i < Users.size(); i++){
            HashMap<String, String> item = Users.get(i);
            if(item.get("USERID").toString().equals( AttendUser ) ){
                mlab_AttendUser.setSelection(i);
            }
        }
        for( int i = 0; i < Statuses.size(); i++){
            HashMap<String, String> item = Statuses.get(i);
            if(item.get("statusID").toString().equals( status ) ){
                mlab_status.setSelection(i);
            }
        }

        mlab_DurationH.setText(DurationH == null || DurationH == "" ? "0" : DurationH);

        mlab_OperationMonths.setText(OperationMonths == null || OperationMonths == "" ? "0" : OperationMonths);
        mlab_HoursByDay.setText(HoursByDay == null || HoursByDay == "" ? "0" : HoursByDay);

        for( int i = 0; i < Problems.size(); i++){
            HashMap<String, String> item = Problems.get(i);
            if(item.get("Code").toString().equals( ProblemDesc ) ){
                mlab_ProblemDesc.setSelection(i);
            }
        }
        for( int i = 0; i < DefectCauses.size(); i++){
            HashMap<String, String> item = DefectCauses.get(i);
            if(item.get("Code").toString().equals( DefectCause ) ){
                mlab_DefectCause.setSelection(i);
            }
        }
        for( int i = 0; i < DeviceStatuses.size(); i++){
            HashMap<String, String> item = DeviceStatuses.get(i);
            if(item.get("Code").toString().equals( DeviceStatus ) ){
                mlab_DeviceStatus.setSelection(i);
            }
        }
        for( int i = 0; i < YesNo.size(); i++){
            HashMap<String, String> item = YesNo.get(i);
            if(item.get("Code").toString().equals( chemistryRM ) ){
                mlab_chemistryRM.setSelection(i);
            }
        }
        for( int i = 0; i < Files.size(); i++){
            HashMap<String, String> item = Files.get(i);
            if(item.get("Id").toString().equals( File1 ) ){
                mlab_File1.setSelection(i);
            }
            if(item.get("Id").toString().equals( File2 ) ){
                mlab_File2.setSelection(i);
            }
            if(item.get("Id").toString().equals( File3 ) ){
                mlab_File3.setSelection(i);
            }
        }
    }

    private void SetVisible(){
        if( null != CntctCode ) {
            switch (CntctSbjct) {
                case "5":
                    mview_action_content.setVisibility(View.GONE);
                    mview_action_generally.setVisibility(View.GONE);
                    mview_action_address.setVisibility(View.GONE);
                    mview_action_business_partner_fields.setVisibility(View.GONE);

                    mview_actionEdit_assigned_to.setVisibility(View.GONE);
                    mview_actionEdit_internalSN.setVisibility(View.GONE);
                    mview_actionEdit_U_Number.setVisibility(View.GONE);
                    mview_actionEdit_SendToAddress.setVisibility(View.GONE);
                    mview_actionEdit_CashOnDelivery.setVisibility(View.GONE);
                    mview_action_new.setVisibility(View.GONE);

                    break;
                case "8":
                    mview_action_address.setVisibility(View.GONE);
                    mview_action_business_partner_fields.setVisibility(View.GONE);
                    mview_action_activity.setVisibility(View.GONE);

                    mview_actionEdit_CntCtSbjct.setVisibility(View.GONE);
                    mview_actionEdit_CntCtType.setVisibility(View.GONE);
                    mview_actionEdit_Action.setVisibility(View.GONE);
                    mview_actionEdit_Details.setVisibility(View.GONE);
                    mview_actionEdit_address_id.setVisibility(View.GONE);
                    mview_actionEdit_assigned_to.setVisibility(View.GONE);

                    if (((RMGM) getApplication()).getSelectedCountry().equals("CZ")) {
                        mview_action_new.setVisibility(View.VISIBLE);
                    } else {
                        mview_action_new.setVisibility(View.GONE);
                    }

                    break;
            }
        }

        // Remove label for field
        if (((RMGM) getApplication()).getSelectedCountry().equals("CZ")) {
            mview_actionEdit_U_Notes.setVisibility(View.GONE);
        }
    }

    // Settings of the fields consistent with business rules
    private void SetEnabled() {
        if (ClgCode != 0) {
            // Change activity

            IsEnabled = true;

            // Disable fields
            mlab_CntctCode.setEnabled(false);
            mlab_Tel.setEnabled(false);
            mlab_Action.setEnabled(false);
            mlab_CntctType.setEnabled(false);
            mlab_CntctSbjct.setEnabled(false);
            mlab_AttendUser.setEnabled(false);
            mlab_Details.setEnabled(false);
            mlab_location.setEnabled(false);
            mlab_Address.setEnabled(false);

            // Hide the original color lines labels
            mlab_CardCode.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_CardName.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_Tel.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_Details.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );

        } else {
            // New activity

            IsEnabled = false;

            // Disable fields
            mlab_Tel.setEnabled(false);
            mlab_Action.setEnabled(false);
            mlab_CntctType.setEnabled(false);
            mlab_CntctSbjct.setEnabled(false);
            mlab_AttendUser.setEnabled(false);
            mlab_Details.setEnabled(false);
            mlab_location.setEnabled(false);
            mlab_Address.setEnabled(false);
            mlab_status.setEnabled(false);

            // Hide the original color lines labels
            mlab_CardCode.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_CardName.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_Tel.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
            mlab_Details.setTextColor( ContextCompat.getColor(this, R.color.backgroundColorMedium) );
        }
    }

    // Save activity
    private void SaveAction() {

        // Progress bar initialization
        progress = new ProgressDialog(this);
        progress.setMessage( getString(R.string.label_save) );
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setIndeterminate(true);
        progress.setMax(2);
        progress.setProgress(0);
        progress.show();

        // Save button is unavailable while saving
        MenuItem item;
        if( null != mmenu) {
            item = mmenu.findItem(R.id.action_save);
            item.setVisible(false);
        }

        // Initiate the asynch. tasks (saving the activity)
        AsyncTask = "SaveAction";

        String UploadData = "<?xml version=\"1.0\"?>" +
                "<document>";

        // Record Data
        UploadData += "<ClgCode>" + ClgCode + "</ClgCode>" +
                "<CardCode>" + XMLHelper.Param4XML( CardCode ) + "</CardCode>" +
                "<CntctCode>" + CntctCode + "</CntctCode>" +
                "<Tel>" + XMLHelper.Param4XML(mlab_Tel.getText().toString()) + "</Tel>" +
                "<Action>" + Action + "</Action>" +
                "<CntctType>" + CntctType + "</CntctType>" +
                "<CntctSbjct>" + CntctSbjct + "</CntctSbjct>" +
                "<AttendUser>" + AttendUser + "</AttendUser>" +
                "<Details>" + XMLHelper.Param4XML(mlab_Details.getText().toString()) + "</Details>" +
                "<Recontact>" + Recontact + "</Recontact>" +
                "<BeginTime>" + BeginTime + "</BeginTime>" +
                "<endDate>" + endDate + "</endDate>" +
                "<ENDTime>" + ENDTime + "</ENDTime>" +
                "<status>" + status + "</status>" +
                "<Notes>" + XMLHelper.Param4XML(mlab_Notes.getText().toString().replace("\n", "|n|")) + "</Notes>" +
                "<Conversation>" + XMLHelper.Param4XML(mlab_Conversation.getText().toString().replace("\n", "|n|")) + "</Conversation>" +
                "<U_solution>" + XMLHelper.Param4XML(mlab_U_solution.getText().toString().replace("\n", "|n|")) + "</U_solution>" +
                "<U_damage>" + XMLHelper.Param4XML(mlab_U_damage.getText().toString().replace("\n", "|n|")) + "</U_damage>" +
                "<U_cause>" + XMLHelper.Param4XML(mlab_U_cause.getText().toString().replace("\n", "|n|")) + "</U_cause>" +
                "<U_measurement>" + XMLHelper.Param4XML(mlab_U_measurement.getText().toString().replace("\n", "|n|")) + "</U_measurement>" +
                "<U_findings>" + XMLHelper.Param4XML(mlab_U_findings.getText().toString().replace("\n", "|n|")) + "</U_findings>" +
                "<U_condition>" + XMLHelper.Param4XML(mlab_U_condition.getText().toString().replace("\n", "|n|")) + "</U_condition>" +
                "<internalSN>" + XMLHelper.Param4XML(mlab_internalSN.getText().toString()) + "</internalSN>" +
                "<U_Number>" + XMLHelper.Param4XML(mlab_U_Number.getText().toString()) + "</U_Number>" +
                "<SendToAddress>" + XMLHelper.Param4XML(mlab_SendToAddress.getText().toString()) + "</SendToAddress>" + // Adresa pro odeslání
                "<CashOnDelivery>" + XMLHelper.Param4XML(mlab_CashOnDelivery.getText().toString()) + "</CashOnDelivery>"; // Dobírka

        UploadData += "<prevAction>" + PrevAction + "</prevAction>";

        UploadData += "<U_DurationH>" + ( DurationH != null && !DurationH.equals("") ? Double.parseDouble(DurationH) : 0 ) + "</U_DurationH>"; // Doba trvání

        UploadData += "<U_OperationDate>" + OperationDate + "</U_OperationDate>"; // Datum uvedení do provozu

        UploadData += "<U_OperationMonths>" + ( OperationMonths != null && !OperationMonths.equals("") ? Double.parseDouble(OperationMonths) : 0 ) + "</U_OperationMonths>"; // Doba používání
        UploadData += "<U_HoursByDay>" + ( HoursByDay != null && !HoursByDay.equals("") ? Double.parseDouble(HoursByDay) : 0 ) + "</U_HoursByDay>"; // Denní zátěž

        UploadData += "<U_ProblemDesc>" + ProblemDesc + "</U_ProblemDesc>"; // Popis problému
        UploadData += "<U_DefectCause>" + DefectCause + "</U_DefectCause>"; // Příčina vycházející ze závady
        UploadData += "<U_DeviceStatus>" + DeviceStatus + "</U_DeviceStatus>"; // Stav zařízení

        UploadData += "<U_FaultPart>" + ItemCode + "</U_FaultPart>"; // Závadná část

        UploadData += "<U_Recommendation>" + XMLHelper.Param4XML(mlab_Recommendation.getText().toString().replace("\n", "|n|")) + "</U_Recommendation>";

        UploadData += "<U_ChemistryRM>" + chemistryRM + "</U_ChemistryRM>";

        UploadData += "<U_File1>" + File1 + "</U_File1>";
        UploadData += "<U_File2>" + File2 + "</U_File2>";
        UploadData += "<U_File3>" + File3 + "</U_File3>";

        UploadData += "</document>";

        // Invocation of the asynch. task
        RequestTask rt = new RequestTask();
        rt.delegateActionEditActivity = this;
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String ScdCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SlcCountry =	((RMGM)getApplication()).getSelectedCountry();
        String CoUserName =	((RMGM)getApplication()).getCompanyUsername();
        String CoPass =	((RMGM)getApplication()).getCompanyPassword();
        if (null != progress) {
            progress.setProgress(1);
        }

        if( CardCode != "" ) {
            if (GUID != null && GUID != "") {
                rt.execute("https://api.backend.example/Mobile_ActionSave.php",
                        "xml", UploadData,
                        "GUID", GUID,
                        "CardCode", ScdCardCode,
                        "SelectedCountry", SlcCountry,
                        "CompanyUsername", CoUserName,
                        "CompanyPassword", CoPass);
            } else {
                rt.execute("https://api.backend.example/Mobile_ActionSave.php",
                        "xml", UploadData);	// Invoke the asynch. task
            }
        }
    }

    // getContactPersons
    private void getContactPersons() {

        // Record the asynch. task
        AsyncTask = "getContactPersons";

        // Invocation of the asynch. task
        RequestTask rt = new RequestTask();
        rt.delegateActionEditActivity = this;
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String ScdCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SlcCountry =	((RMGM)getApplication()).getSelectedCountry();
        String InvCardCode = CardCode;
        if(InvCardCode != "") {
            if (GUID != null && GUID != "") {
                rt.execute("https://api.backend.example/Mobile_GetContactPersons.php",
                        "SelectedCardCode", InvCardCode,
                        "GUID", GUID,
                        "CardCode", ScdCardCode,
                        "SelectedCountry", SlcCountry,
                        "callID", callID);
            } else {
                rt.execute("https://api.backend.example/Mobile_GetContactPersons.php",
                        "SelectedCardCode", CardCode); // Invoke the asynch. task
            }
        }
    }

    // Response of the asynch. tasks
    public void AsyncTaskResponse(String Response) {
        IsLoaded = false;

        ArrayList<HashMap<String, String>> Data = new ArrayList<>();

        // Progress bar
        if (null != progress) {
            progress.setProgress(2);
        }

        // Check the response
        if (Response.equals("")) {
            Response = getString(R.string.error_no_response);
        } else {
            Document doc = null;

            doc = XMLHelper.getDomElement(Response);

            if (doc != null) {
                //Fetch the tag <response .>
                NodeList responselist = doc.getElementsByTagName("response");

                //If the fetchlist length=1 then the lists are filled from the response
                if( responselist.getLength() == 1 ){
                    //Fetch the tag <contactperson .>
                    NodeList ContactPersonsList = doc.getElementsByTagName("contactperson");

                    // If there were any contact persons received from the server
                    if (ContactPersonsList.getLength() > 0) {
                        ContactPersons.clear();
                        for(int i = 0; i < ContactPersonsList.getLength(); i++){
                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)ContactPersonsList.item(i);
                            item.put("CntctCode", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("CntctCode").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));
                            item.put("E_MailL", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("E_MailL").item(0)));
                            item.put("Tel", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Tel").item(0)));

                            ContactPersons.add(item);
                        }
                    }

                    // Action types
                    NodeList ActionTypeList = doc.getElementsByTagName("actiontype");

                    if (ActionTypeList.getLength() > 0) {
                        Types.clear();
                        for(int i = 0; i < ActionTypeList.getLength(); i++){
                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)ActionTypeList.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            Types.add(item);
                        }
                    }

                    // Action subjects
                    NodeList ActionSubjectList = doc.getElementsByTagName("actionsubject");

                    if (ActionSubjectList.getLength() > 0) {
                        Subjects.clear();
                        for(int i = 0; i < ActionSubjectList.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)ActionSubjectList.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));
                            item.put("Type", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Type").item(0)));

                            Subjects.add(item);
                        }
                    }

                    // Users
                    NodeList contactuserlist = doc.getElementsByTagName("contactuser");

                    if (contactuserlist.getLength() > 0) {
                        Users.clear();
                        for(int i = 0; i < contactuserlist.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactuserlist.item(i);
                            item.put("USERID", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("USERID").item(0)));
                            item.put("USER_CODE", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("USER_CODE").item(0)));
                            item.put("U_NAME", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("U_NAME").item(0)));

                            Users.add(item);
                        }
                    }

                    // Locations
                    NodeList contactlocationlist = doc.getElementsByTagName("contactlocation");

                    if (contactlocationlist.getLength() > 0) {
                        Locations.clear();
                        for(int i = 0; i < contactlocationlist.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactlocationlist.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            Locations.add(item);
                        }
                    }

                    // Addresses
                    NodeList contactaddresslist = doc.getElementsByTagName("contactaddress");

                    if (contactaddresslist.getLength() > 0) {
                        Addresses.clear();
                        for(int i = 0; i < contactaddresslist.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactaddresslist.item(i);
                            item.put("AdresType", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("AdresType").item(0)));
                            item.put("Address", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Address").item(0)));

                            Addresses.add(item);
                        }
                    }


                    // Statuses
                    NodeList contactstatuslist = doc.getElementsByTagName("contactstatus");

                    if (contactstatuslist.getLength() > 0) {
                        Statuses.clear();
                        for(int i = 0; i < contactstatuslist.getLength(); i++){
                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactstatuslist.item(i);
                            item.put("statusID", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("statusID").item(0)));
                            item.put("name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("name").item(0)));

                            Statuses.add(item);
                        }
                    }

                    // Problems
                    NodeList contactproblemlist = doc.getElementsByTagName("contactproblem");

                    if (contactproblemlist.getLength() > 0) {
                        Problems.clear();
                        for(int i = 0; i < contactproblemlist.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactproblemlist.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            Problems.add(item);
                        }
                    }

                    // Defect causes
                    NodeList contactdefectcauselist = doc.getElementsByTagName("contactdefectcause");

                    if (contactdefectcauselist.getLength() > 0) {
                        DefectCauses.clear();
                        for(int i = 0; i < contactdefectcauselist.getLength(); i++){

                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactdefectcauselist.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            DefectCauses.add(item);
                        }
                    }

                    // Device statuses
                    NodeList contactdevicestatuslist = doc.getElementsByTagName("contactdevicestatus");

                    if (contactdevicestatuslist.getLength() > 0) {
                        DeviceStatuses.clear();
                        for(int i = 0; i < contactdevicestatuslist.getLength(); i++){
                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactdevicestatuslist.item(i);
                            item.put("Code", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Code").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            DeviceStatuses.add(item);
                        }
                    }

                    // Files
                    NodeList contactfilelist = doc.getElementsByTagName("contactfile");

                    if (contactfilelist.getLength() > 0) {
                        Files.clear();
                        for(int i = 0; i < contactfilelist.getLength(); i++){
                            HashMap<String, String> item = new HashMap<>();
                            Element e = (Element)contactfilelist.item(i);
                            item.put("Id", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Id").item(0)));
                            item.put("Name", XMLHelper.getCharacterDataFromElement((Element)e.getElementsByTagName("Name").item(0)));

                            Files.add(item);
                        }
                    }

                    IsLoaded = true;
                    Response = "";
                } else {
                    Response = getString(R.string.error_incorrect_response);
                }

                //Fetch the tag <response_add>
                NodeList response_write = doc.getElementsByTagName("response_add");

                //If the fetchlist length=1 then the activity has been written into the database
                if( response_write.getLength() == 1 ){

                    Element element = (Element)((Element)response_write.item(0)).getElementsByTagName("message").item(0);
                    String message = element != null ? XMLHelper.getCharacterDataFromElement(element) : "";
                    if( message.equals("") ){
                        //Fetch the tag <NextActivity>
                        element = (Element)((Element)response_write.item(0)).getElementsByTagName("NextActivity").item(0);
                        String nextActivity = element != null ? XMLHelper.getCharacterDataFromElement(element) : "";

                        // Return to ActionActivity
                        Intent intent = new Intent(getBaseContext(), ActionActivity.class);
                        intent.putExtra("NextActivity", nextActivity);
                        setResult(RESULT_OK, intent);
                        finish();
                        Response = "";
                    } else {
                        Response = getString(R.string.error_write_error);
                    }
                }

            }
        }

        // Error message display
        if( Response != "" ) {
            Toast.makeText(getApplicationContext(), Response, Toast.LENGTH_LONG).show();
            if( Response.equals(getString(R.string.error_no_internet_connection)) ||
                Response.equals(getString(R.string.error_bad_site_address))       ||
                Response.equals(getString(R.string.error_no_server_response)) ) {
                Snackbar snackbar = Snackbar.make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AsyncTask.equals("getContactPersons")) {getContactPersons();}
                                if (AsyncTask.equals("SaveAction"))        {SaveAction();}
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));
                TextView tv = (TextView) sbView.findViewById(R.id.snackbar_action);
                tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));
                snackbar.show();
            }
        } else if ( AsyncTask.equals("SaveAction") ) {
            if (ClgCode == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.label_action_added), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.label_action_updated), Toast.LENGTH_LONG).show();
            }
        }

        ShowContactPersons();
        ShowActionTypes();
        SubjectsTemp.clear();
        if(Subjects != null) {
            for (int i = 0; i < Subjects.size(); i++) {
                HashMap<String, String> item = Subjects.get(i);
                if (item.get("Type").toString().equals(CntctType) || item.get("Type").toString().equals("-2")) {
                    SubjectsTemp.add(item);
                }
            }
        }

        SetEnabled();
        ShowActions();
        ShowActionSubjects();
        ShowUsers();
        ShowStatuses();
        ShowLocations();
        ShowAddresses();
        ShowProblems();
        ShowDefectCauses();
        ShowDeviceStatuses();
        ShowChemistryRM();
        ShowFiles();

        Setlabels();

        // Progress Bar exit
        if( null != progress) {
            progress.dismiss();
        }
    }

    // Display of ContactPersons
    public void ShowContactPersons() {
        int iCount = 0;
        for ( final HashMap<String, String> item : ContactPersons) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterContactPersons adapter = new AdapterContactPersons(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_CntctCode.setAdapter(adapter);
    }

    // Display of Actions
    public void ShowActions() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Actions) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterActions adapter = new AdapterActions(getApplicationContext(), R.layout.item_contact_person, values);

        mlab_Action.setAdapter(adapter);
    }

    // Display of ActionTypes
    public void ShowActionTypes() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Types) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterActionTypes adapter = new AdapterActionTypes(getApplicationContext(), R.layout.item_contact_person, values);

        mlab_CntctType.setAdapter(adapter);
    }

    // Display of ActionSubjects
    public void ShowActionSubjects() {
        int iCount = 0;
        for ( final HashMap<String, String> item : SubjectsTemp) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterActionSubjects adapter = new AdapterActionSubjects(getApplicationContext(), R.layout.item_contact_person, values);

        mlab_CntctSbjct.setAdapter(adapter);
    }

    // Show of Users to select
    public void ShowUsers() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Users) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterUsers adapter = new AdapterUsers(getApplicationContext(), R.layout.item_contact_person, values);

        mlab_AttendUser.setAdapter(adapter);
    }

    // Display of Locations selection
    public void ShowLocations() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Locations) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterLocations adapter = new AdapterLocations(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_location.setAdapter(adapter);
    }

    public void ShowAddresses() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Addresses) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterAddresses adapter = new AdapterAddresses(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_Address.setAdapter(adapter);
    }

    // Display of Status selection
    public void ShowStatuses() {
        int iCount = 0;
        for ( final HashMap<String, String> item : Statuses) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterStatuses adapter = new AdapterStatuses(getApplicationContext(), R.layout.item_contact_person, values);

        mlab_status.setAdapter(adapter);
    }

    // Get the name of type of activities
    private String getAction(String Code) {
        String Disp = "";

        switch( Code ) {
            case("C"):
                Disp = getString(R.string.label_phone_call);
                break;
            case("M"):
                Disp = getString(R.string.label_meeting);
                break;
            case("T"):
                Disp = getString(R.string.label_task);
                break;
            case("E"):
                Disp = getString(R.string.label_note);
                break;
            case("P"):
                Disp = getString(R.string.label_campaign);
                break;
            case("N"):
                Disp = getString(R.string.label_other);
                break;
        }

        return Disp;
    }

    // Check closeness - there were any changes
    private boolean CloseCheck() {
        if( !IsChanged && ClgCode != 0 ){
            CloseCheckResponse = true;
            finish();
        } else {
            // User popup with continuing check
            CloseCheckResponse = false;
            new AlertDialog.Builder(ActionEditActivity.this)
                    .setTitle(getString(R.string.label_closing))
                    .setMessage(getString(R.string.label_exit_without_saving))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CloseCheckResponse = true;
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CloseCheckResponse = false;
                            }
                    })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        return CloseCheckResponse;
    }

    @Override
    public void onBackPressed() {
        // Check of "Back" system button
        if( CloseCheck() ) { super.onBackPressed(); }
    }

    // Save
    private void SaveCheck() {
        // Request of saving confirmation
        CloseCheckResponse = false;
        new AlertDialog.Builder(ActionEditActivity.this)
                .setTitle(getString(R.string.label_save))
                .setMessage(getString(R.string.label_save_activity))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SaveAction();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }


    //-------------------
    // adapters
    //-------------------
    public class AdapterContactPersons extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterContactPersons(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = ContactPersons.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);


            main_text.setText(item.get("Name").toString() );

            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Actions
    public class AdapterActions extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterActions(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Actions.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText(item.get("Name").toString() );

            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // ActionTypes
    public class AdapterActionTypes extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterActionTypes(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Types.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText(item.get("Name").toString() );

            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // ActionSubjects
    public class AdapterActionSubjects extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterActionSubjects(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = SubjectsTemp.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Adapter for Users
    public class AdapterUsers extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterUsers(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Users.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("U_NAME").toString() );


            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Adapter for Locations
    public class AdapterLocations extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterLocations(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Locations.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    public class AdapterAddresses extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterAddresses(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Addresses.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Address").toString() );


            if(!IsEnabled || IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Adapter for Statuses
    public class AdapterStatuses extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterStatuses(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Statuses.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Display Problems
    public void ShowProblems() {
        int iCount = 0;
        for ( final HashMap<String, String> dummy : Problems) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterProblems adapter = new AdapterProblems(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_ProblemDesc.setAdapter(adapter);
    }

    // Adapter for Problems
    public class AdapterProblems extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterProblems(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Problems.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Display DefectCauses
    public void ShowDefectCauses() {
        int iCount = 0;
        for ( final HashMap<String, String> dummy : DefectCauses) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterDefectCauses adapter = new AdapterDefectCauses(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_DefectCause.setAdapter(adapter);
    }

    // Adapter for DefectCauses
    public class AdapterDefectCauses extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterDefectCauses(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = DefectCauses.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Display DeviceStatuses
    public void ShowDeviceStatuses() {
        int iCount = 0;
        for ( final HashMap<String, String> dummy : DeviceStatuses) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterDeviceStatuses adapter = new AdapterDeviceStatuses(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_DeviceStatus.setAdapter(adapter);
    }

    // Adapter for DeviceStatuses
    public class AdapterDeviceStatuses extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterDeviceStatuses(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = DeviceStatuses.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Display chemistryRM
    public void ShowChemistryRM() {
        int iCount = 0;
        for ( final HashMap<String, String> dummy : YesNo) {
            iCount++;
        }

        String [] values = new String[iCount];
        AdapterChemistryRM adapter = new AdapterChemistryRM(getApplicationContext(), R.layout.item_contact_person, values);
        mlab_chemistryRM.setAdapter(adapter);
    }

    // Adapter for chemistryRM
    public class AdapterChemistryRM extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterChemistryRM(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = YesNo.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }

    // Display files
    public void ShowFiles() {
        int iCount = 0;
        for ( final HashMap<String, String> dummy : Files) {
            iCount++;
        }

        String [] values = new String[iCount];
        mlab_File1.setAdapter(new AdapterFiles(getApplicationContext(), R.layout.item_contact_person, values));
        mlab_File2.setAdapter(new AdapterFiles(getApplicationContext(), R.layout.item_contact_person, values));
        mlab_File3.setAdapter(new AdapterFiles(getApplicationContext(), R.layout.item_contact_person, values));
    }

    // Adapter for files
    public class AdapterFiles extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterFiles(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int position, View cnvtView, ViewGroup prnt) {

            return getCustomView(position, cnvtView, prnt);
        }
        public View getCustomView(int position, View cnvtView, ViewGroup prnt) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, prnt, false);

            HashMap<String, String> item = Files.get(position);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);

            main_text.setText( item.get("Name").toString() );


            if(!IsEnabled) {
                main_text.setTextColor(ContextCompat.getColor(AdapterContext, R.color.backgroundColorMedium));
            }

            return mySpinner;
        }
    }
}
