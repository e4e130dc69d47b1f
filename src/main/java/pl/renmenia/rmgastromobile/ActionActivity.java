/*
 * Shows one activity record, fetched from a server as XML by its ClgCode, and lets the user open
 * its service call, dial its contact, search or navigate to its address, edit it, and add a
 * continuation record. onStart calls getAction, which starts a RequestTask. AsyncTaskResponse
 * parses the reply into the string fields and some views, then Setlabels copies those fields into
 * labels and the menu, and ShowActivityAdapter rebuilds the linked-record list. The shared
 * AsyncTask field tells AsyncTaskResponse whether the reply belongs to a reload or to a status
 * change sent by ChangeStatus. Adding a continuation may first require a status change through
 * CheckStatus; AddActivity then opens ActionEditActivity for a result, and onActivityResult opens
 * the created record in a new instance of this screen.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The record is held in plain string fields rather than read back from views, because the edit
 * intent, the continuation intent and Setlabels all read them; every reload that parses a contact
 * overwrites them from the server reply.
 */
public class ActionActivity extends AppCompatActivity {
    /**
     * ButterKnife fills these view fields when onCreate calls ButterKnife.bind(this), so none of
     * them may be used before that call.
     */
    @BindView(R.id.lab_CardCode) TextView mlab_CardCode;
    @BindView(R.id.lab_CardName) TextView mlab_CardName;
    @BindView(R.id.lab_CardType) TextView mlab_CardType;
    @BindView(R.id.lab_Tel) TextView mlab_Tel;
    @BindView(R.id.lab_OCPR_Name) TextView mlab_OCPR_Name;
    @BindView(R.id.lab_Action) TextView mlab_Action;
    @BindView(R.id.lab_ActionNumber) TextView mlab_ActionNumber;
    @BindView(R.id.lab_OCLT_Name) TextView mlab_OCLT_Name;
    @BindView(R.id.lab_OCLS_Name) TextView mlab_OCLS_Name;
    @BindView(R.id.lab_Details) TextView mlab_Details;
    @BindView(R.id.lab_status) TextView mlab_status;
    @BindView(R.id.lab_Priority) TextView mlab_Priority;
    @BindView(R.id.lab_Att_Name) TextView mlab_Att_Name;
    @BindView(R.id.lab_Att_Type) TextView mlab_Att_Type;
    @BindView(R.id.lab_Notes) TextView mlab_Notes;
    @BindView(R.id.lab_B_Date) TextView mlab_B_Date;
    @BindView(R.id.lab_E_Date) TextView mlab_E_Date;
    @BindView(R.id.lab_U_solution) TextView mlab_U_solution;
    @BindView(R.id.lab_U_damage) TextView mlab_U_damage;
    @BindView(R.id.lab_U_cause) TextView mlab_U_cause;
    @BindView(R.id.lab_U_measurement) TextView mlab_U_measurement;
    @BindView(R.id.lab_U_findings) TextView mlab_U_findings;
    @BindView(R.id.lab_U_condition) TextView mlab_U_condition;
    @BindView(R.id.lab_U_Number) TextView mlab_U_Number;
    @BindView(R.id.lab_internalSN) TextView mlab_internalSN;
    @BindView(R.id.lab_DurationH) TextView mlabel_DurationH;
    @BindView(R.id.lab_descrption) TextView mlab_descrption;
    @BindView(R.id.lab_address) TextView mlab_address;
    @BindView(R.id.lab_address_name) TextView mlab_address_name;
    @BindView(R.id.lab_BoxName) TextView mlab_BoxName;
    @BindView(R.id.lab_warranty) TextView mlab_warranty;
    @BindView(R.id.lab_servicecall) TextView mlab_servicecall;
    @BindView(R.id.lab_servicecallname) TextView mlab_servicecallname;
    @BindView(R.id.lab_servicecallitemname) TextView mlab_servicecallitemname;
    @BindView(R.id.lab_servicecallcontact) TextView mlab_servicecallcontact;
    @BindView(R.id.lab_location) TextView mlab_location;
    @BindView(R.id.lab_paymentDetails) TextView mlab_paymentDetails;
    @BindView(R.id.lab_paymentNotes) TextView mlab_paymentNotes;
    @BindView(R.id.lab_paymentDocument) TextView mlab_paymentDocument;
    /**
     * The image buttons beside the service call, its contact and the address; their listeners are
     * set in onCreate and read the string fields at click time, so they act on whatever the last
     * reload stored.
     */
    @BindView(R.id.lab_callID_ib) ImageButton mlab_callID_ib;
    @BindView(R.id.lab_servicecallcontact_ib) ImageButton mlab_servicecallcontact_ib;
    @BindView(R.id.lab_location_ib) ImageButton mview_location;
    @BindView(R.id.lab_navigate_ib) ImageButton mview_navigation;
    @BindView(R.id.lab_ExtraUsers) TextView mlab_ExtraUsers;
    @BindView(R.id.lab_actions) TextView mlabel_actions;
    @BindView(R.id.lab_service_messages) TextView mlabel_service_messages;
    @BindView(R.id.lab_service_dates) TextView mlabel_service_dates;
    /**
     * Lists records linked to this one; its rows come from ActionRealizationActivities through
     * AdapterRealizationActivity.
     */
    @BindView(R.id.listview_article_actions) ListView mActionRealizations;
    @BindView(R.id.view_actions_table) LinearLayout mview_actions_table;
    @BindView(R.id.view_location) FrameLayout mview_location_frame;
    @BindView(R.id.view_location_view) View mview_location_view;
    @BindView(R.id.lab_ScrollView) ScrollView mlab_ScrollView;
    @BindView(R.id.lab_information_for_office) TextView mlab_information_for_office;
    @BindView(R.id.frame_information_for_office) FrameLayout mframe_information_for_office;
    @BindView(R.id.lab_information_summary) TextView mlab_information_summary;
    @BindView(R.id.card_view_content) CardView mlab_cardview_content;

    /**
     * Key of the shown record; while it is 0 getAction sends no request and the screen keeps its
     * default field values.
     */
    private long ClgCode=0;
    /**
     * Set true only after a reload parsed a contact element, or after a successful status change;
     * Setlabels uses it to show the service and edit menu items.
     */
    private boolean IsLoaded =false;

    private String CardCode="";
    private String CardName="";
    private String CntctCode="0";
    private String Tel="";
    /**
     * Defaults held until the first reply arrives; Action "C" maps to the phone-call label in
     * getAction(String), and these values are passed unchanged to the editor if it is opened
     * before a reload.
     */
    private String Action="C";
    private String CntctType="-1";
    private String CntctSbjct="-1";
    private String AttendUser="1";
    private String Recontact="";
    private String BeginTime="";
    private String endDate="";
    private String ENDTime="";
    private String Details="";
    private String Notes="";
    private String city="";
    private String street="";
    private String room="";
    private String OCRY_Name="";
    private String OCST_Name="";
    private String Location="";
    private String AddrName="";
    private String AddrType="";
    private String status="";
    /**
     * Kept as text; the service-call button and menu item parse it with Integer.parseInt and act
     * only when it is above 0.
     */
    private String callID="0";
    private String OSCLstatus="-3";
    /**
     * Phone text for the contact button; its separators are turned into commas at click time.
     */
    private String ContactCall="";
    private String descrption="";
    private String BoxList="";
    /**
     * Kept as received text and only overwritten when a reply contains a U_DurationH element.
     */
    private String DurationH ="0.00";
    private String Warranty="N";
    private String internalSN="";
    private String U_Number="";
    /**
     * Summary text, shown in the information summary label after "|n|" tokens become newlines.
     */
    private String Text="";
    private String U_solution="";
    private String U_damage="";
    private String U_cause="";
    private String U_measurement="";
    private String U_findings="";
    private String U_condition="";
    private String NextActivity="";
    private String ExtraUsers="";
    private String CreateDateTime="";
    private String UpdateDateTime="";
    private String UserNameOSCL1="";
    private String UserNameOSCL2="";
    private String U_OperationMonths="";
    private String U_ProblemDesc="";
    private String U_ProblemDescName="";
    private String service_messages="";
    /**
     * One-shot request from the launching intent to open the continuation editor as soon as the
     * first reply has been handled.
     */
    private boolean OpenAddNew =false;

    /**
     * Rows of linked records, each a map with optional "ClgCode" and "Details" keys; cleared and
     * refilled on every reload that parses a contact.
     */
    public ArrayList<HashMap<String, String>> ActionRealizationActivities = new ArrayList<>();
    /**
     * Status choices for the status dialog, each a map with optional "statusID" and "name" keys;
     * replaced only when a reply carries ActivityStatus elements.
     */
    public ArrayList<HashMap<String, String>> Statuses = new ArrayList<>();
    private Spinner spinner_status;
    /**
     * Index into Statuses picked in the spinner; it is saved across recreation and read by
     * ChangeStatus.
     */
    private int positionStatus=0;

    /**
     * Holds whichever confirmation or status dialog was built last; the status dialog's Yes
     * handler dismisses it through this field.
     */
    private Dialog builderAlertDialogStatus;
    /**
     * Read by AsyncTaskResponse to choose between the reload parser and the status-change parser;
     * getAction and ChangeStatus each overwrite it before starting a request, so the branch
     * follows the request started last.
     */
    private String AsyncTask="";

    /**
     * Set when the options menu is created; Setlabels skips the menu items while it is still null.
     */
    private Menu mmenu;


    /**
     * Restores the record key, wires every click listener and, if the application object holds no
     * selected country, starts an automatic login; the data itself is loaded in onStart, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);

        ButterKnife.bind(this);
        // Reset first so only a fresh launch whose intent asks for it can set the flag; a
        // recreated instance leaves it false.
        OpenAddNew =false;

        // A fresh launch reads the intent; a recreation reads the bundle written by
        // onSaveInstanceState, which holds no OpenAddNew value.
        if(savedInstanceState == null)
        {
            Intent intent = getIntent();
            ClgCode = intent.getLongExtra("ClgCode", 0);
            positionStatus = intent.getIntExtra("positionStatus", 0);
            OpenAddNew = intent.getBooleanExtra("OpenAddNew", false);
        }
        else
        {
            ClgCode= savedInstanceState.getLong("ClgCode", 0);
            positionStatus = savedInstanceState.getInt("positionStatus", 0);
        }

        // With no selected country, the record key is parked in the application object and
        // LoginActivity starts with AutoLogin under request 66; onActivityResult then reads the
        // key back and reloads. The country falls back to the device locale's country code, so the
        // CZ check at the end of onCreate always finds a value.
        if ((((RMGM)getApplication()).getSelectedCountry()==null)||(((RMGM)getApplication()).getSelectedCountry().equals(""))) {
            ((RMGM) getApplication()).setStartClgCode(ClgCode);
            ((RMGM) getApplication()).setSelectedCountry(getResources().getConfiguration().locale.getCountry());
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("AutoLogin", true);
            startActivityForResult(intent, 66);
        }

        // Opens a map search for the address. Example: city "Gdańsk", street "Polna", room "3-5"
        // gives "Gdańsk, Polna 3-5", which the replace chain turns into "Gdańsk%2C+Polna+3%2D5".
        // The intent is skipped when city and street are both empty, so a room on its own is not
        // enough.
        mview_location.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address=city + ", " + street + " " + room;  // ### ADRESS DO WYSZUKANIA
                if (!((city.equals("")) && (street.equals("")))) {
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + address.replace(" ", "+").replace("-", "%2D").replace(",", "%2C"));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                    mapIntent.setData(gmmIntentUri);
                    startActivity(mapIntent);
                }
            }
        });

        // Same address text and encoding as the map button, but the google.navigation scheme asks
        // a navigation app to route to the address instead of only showing it.
        mview_navigation.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address=city + ", " + street + " " + room;  // ### ADRESS DO WYSZUKANIA
                if (!((city.equals("")) && (street.equals("")))) {
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + address.replace(" ", "+").replace("-", "%2D").replace(",", "%2C"));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                    mapIntent.setData(gmmIntentUri);
                    startActivity(mapIntent);
                }
            }
        });

        // Opens the linked service call. callID must be numeric text because Integer.parseInt
        // throws on anything else, and values of 0 or below do nothing; BoxList is passed along
        // unchanged.
        mlab_callID_ib.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((!callID.equals(""))&&(Integer.parseInt(callID)>0)) {
                    Intent intent = new Intent(getBaseContext(), ServiceActivity.class);
                    intent.putExtra("callID", Integer.parseInt(callID));
                    intent.putExtra("BoxList", BoxList);
                    startActivity(intent);
                }
            }
        });

        // Normalizes ContactCall by removing spaces and turning ".", ";" and "|" into commas.
        // Example: "600 100 200; 601 200 300" becomes "600100200,601200300", which splits into two
        // numbers and shows a picker; a single number is dialed at once.
        mlab_servicecallcontact_ib.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String TelToCall = ContactCall.replace(" ", "").replace(".", ",").replace(";", ",").replace("|", ",");;
                if (!(TelToCall.trim().equals(""))) {
                        if (TelToCall.split(",").length > 1) {
                            final String[] SelectedTelephones = TelToCall.split(",");
                            AlertDialog.Builder builderAlertDialog2 = new AlertDialog.Builder(ActionActivity.this)
                                    .setTitle(getString(R.string.label_telephone_number))
                                    .setItems(SelectedTelephones, new DialogInterface.OnClickListener() {
                                        // Rebuilds the number array from ContactCall instead of
                                        // using the outer array, so which indexes the same split
                                        // as long as ContactCall has not changed while the dialog
                                        // was open.
                                        public void onClick(DialogInterface dialog, int which) {
                                            String TelToCall = ContactCall.replace(" ", "").replace(".", ",").replace(";", ",").replace("|", ",");;
                                            String [] SelectedTelephones=TelToCall.split(",");
                                            MakeCall(SelectedTelephones[which].toString());
                                        }
                                    });
                            builderAlertDialog2.show();
                        } else
                            MakeCall(TelToCall);
                }
            }
        });

        // Opens the tapped linked record in a new instance of this screen. Long.parseLong throws
        // if that row's map has no numeric "ClgCode", which is the case when its NextActivity or
        // PrevActivity element had none.
        mActionRealizations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Long ClgCodeToGet =  Long.parseLong(ActionRealizationActivities.get(position).get("ClgCode"));
                Intent intent = new Intent(getBaseContext(), ActionActivity.class);
                intent.putExtra("ClgCode", ClgCodeToGet);
                startActivity(intent);
            }
        });

        // The country is non-null here because the block above sets it when it is missing; for CZ
        // the office information frame is hidden.
        if (((RMGM)getApplication()).getSelectedCountry().equals("CZ"))
            mframe_information_for_office.setVisibility(View.GONE);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still starts the call.
     */
    private void MakeCall(String TelToCall) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+TelToCall));
        startActivity(intent);
    }

    /**
     * Maps the warranty code to its label; unknown codes give an empty string.
     */
    private String getWarranty(String Warranty) {
        switch(Warranty) {
            case "O": return getString(R.string.label_sales);
            case "N": return getString(R.string.label_no);
            case "S": return getString(R.string.label_service);
            default: return "";
        }
    }

    /**
     * Runs each time the screen returns to the foreground, so the record is fetched again after
     * the editor, a child screen or the login closes.
     */
    @Override
    public void onStart(){
        super.onStart();
        getAction(); //POBRANIE AKTUALIZOWANYCH DANYCH
    }

    /**
     * Keeps the menu so Setlabels can toggle its items; nothing here sets visibility, so the items
     * keep their inflated state until the next reply is handled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_action, menu);
        mmenu = menu;
        return true;
    }

    /**
     * Service and edit act on the current fields, add may route through CheckStatus first, and
     * home closes the screen. The first switch returns for its three items, so only other items
     * reach the second switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(item.getItemId()) {
            case R.id.action_service:
                if ((!callID.equals(""))&&(Integer.parseInt(callID)>0)) {
                    Intent intent = new Intent(getBaseContext(), ServiceActivity.class);
                    intent.putExtra("callID", Integer.parseInt(callID));
                    intent.putExtra("BoxList", BoxList);
                    startActivity(intent);
                }
                return true;
            case R.id.action_add:
                // Subject "5" goes through CheckStatus, which may demand a status change before
                // the editor opens; other subjects only ask for confirmation when linked records
                // already exist.
                if (CntctSbjct.equals("5")) {
                        CheckStatus();
                }
                else{
                    if ((ActionRealizationActivities != null) && !(ActionRealizationActivities.isEmpty())) {
                        builderAlertDialogStatus = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.label_activity))
                                .setMessage(getString(R.string.realization_activity_already_exists_are_you_sure_to_add_another))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AddActivity();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .create();
                        builderAlertDialogStatus.show();
                    } else
                        AddActivity();
                }
                return true;
            case R.id.action_edit:
                // Passes every editable field by name. Request 40 has no branch in
                // onActivityResult, so the edits show up through the reload that onStart starts
                // when this screen returns.
                Intent intent = new Intent(this, ActionEditActivity.class);
                intent.putExtra("ClgCode", ClgCode);
                intent.putExtra("CardCode", CardCode);
                intent.putExtra("CardName", CardName);
                intent.putExtra("CntctCode", CntctCode);
                intent.putExtra("Action", Action);
                intent.putExtra("CntctType", CntctType);
                intent.putExtra("CntctSbjct", CntctSbjct);
                intent.putExtra("AttendUser", AttendUser);
                intent.putExtra("Details", Details);
                intent.putExtra("Recontact", Recontact);
                intent.putExtra("BeginTime", BeginTime);
                intent.putExtra("endDate", endDate);
                intent.putExtra("ENDTime", ENDTime);
                intent.putExtra("Notes", Notes);
                intent.putExtra("Location", Location);
                intent.putExtra("AddrName", AddrName);
                intent.putExtra("AddrType", AddrType);
                intent.putExtra("status", status);
                intent.putExtra("OSCLstatus", OSCLstatus);
                intent.putExtra("descrption", descrption);
                intent.putExtra("DurationH", DurationH);
                intent.putExtra("U_solution", U_solution);
                intent.putExtra("U_damage", U_damage);
                intent.putExtra("U_cause", U_cause);
                intent.putExtra("U_measurement", U_measurement);
                intent.putExtra("U_findings", U_findings);
                intent.putExtra("U_condition", U_condition);
                intent.putExtra("internalSN", internalSN);
                intent.putExtra("U_Number", U_Number);
                intent.putExtra("Tel", Tel);
                intent.putExtra("callID", callID);
                intent.putExtra("U_OperationMonths", U_OperationMonths);
                intent.putExtra("U_ProblemDesc", U_ProblemDesc);
                startActivityForResult(intent, 40);
                return true;
        }

        switch(id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * IntentIntegrator.parseActivityResult runs first for every result and its return value is not
     * used; the two request codes this screen relies on are handled after it. Any exception, such
     * as a non-numeric NextActivity, is shown as a toast and registered as a fatal message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            // ZWRACA W NextActivity kod utworzonego zgłoszenia dla ActionActivity
            if (requestCode == 49) {
                // Request 49 comes from AddActivity; on success the editor returns the created
                // record's key in NextActivity, and that record opens in a new instance of this
                // screen while this one stays on the back stack.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Long ClgCodeToGet = Long.parseLong(data.getStringExtra("NextActivity"));
                        Intent intent = new Intent(getBaseContext(), ActionActivity.class);
                        intent.putExtra("ClgCode", ClgCodeToGet);
                        startActivity(intent);
                    }
                }
            }
            else if (requestCode == 66) {
                // Request 66 is the automatic login started in onCreate; the key parked in the
                // application object before the login is restored and the record is reloaded.
                ClgCode = ((RMGM) getApplication()).getStartClgCode();
                getAction();
            }
        }
        catch(Exception e){
            Toast toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();

            ((RMGM)getApplication()).RegisterMessage("fatal", e.getMessage());
        }
    }

    /**
     * Starts the reload. The URL is followed by name/value pairs: record key, session GUID, card
     * code and country. The local CardCode hides the field of the same name, so the request sends
     * the application's selected card code, not the record's.
     */
    private void getAction() {
        AsyncTask= "RefreshAction";
        RequestTask myTask = new RequestTask();
        myTask.delegateActionActivity = this;
        String GUID=((RMGM) getApplication()).getAccessGUID();
        String CardCode=((RMGM) getApplication()).getAccessSelectedCardCode();
        String SelectedCountry=((RMGM) getApplication()).getSelectedCountry();

        // With key 0 no request starts and the labels stay at their defaults.
        if (ClgCode != 0)
            myTask.execute(new String[] {"https://api.service-app.example/ServiceMobile_ActionActivity.php", "ClgCode", Long.toString(ClgCode), "GUID", GUID, "CardCode", CardCode, "SelectedCountry", SelectedCountry});
    }

    /**
     * Handles the replies for this screen. It parses data as XML, then either fills fields and
     * some views for a reload or reads the result of a status change, leaving any failure as a
     * message in data. The tail shows that message, offers a reconnect for connection errors, and
     * always refreshes the labels and the linked list, even when parsing failed, so the screen
     * shows the last values held.
     */
    public void AsyncTaskResponse(String data) {
        // Cleared first so the service and edit items hide when this reply does not load a record.
        IsLoaded = false;
        List<String> values = new ArrayList<String>();
        // An empty reply becomes the no-response message; a reply that does not parse leaves doc
        // null and data as received, so that text itself is shown in the toast below.
        if (!data.equals(""))
        {
            Document doc = XMLHelper.getDomElement(data); // ZAWARTOŚĆ W ZMIENNEJ data
            if (doc != null) {
                NodeList NLResponse = doc.getElementsByTagName("response");

                if (AsyncTask.equals("RefreshAction")) {
                    // A reload reply must carry exactly one response element; otherwise nothing is
                    // parsed and the incorrect-response message is shown.
                    if (NLResponse.getLength() != 1)
                        data = getString(R.string.error_incorrect_response);
                    else {
                        // Contact elements are searched through the whole document; their values
                        // go into the shared string fields and straight into some labels.
                        NodeList nl = doc.getElementsByTagName("contact");
                        if (nl.getLength() > 0) {
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                // Title and header show the key this screen requested, not the
                                // ClgCode element of the reply.
                                setTitle(getString(R.string.menu_activity) + " " + Long.toString(ClgCode));
                                mlab_ActionNumber.setText(getString(R.string.label_activity) + " " + Long.toString(ClgCode));

                                Element ec = (Element) e.getElementsByTagName("ClgCode").item(0);
                                // Each value comes from the first element of that name inside the
                                // contact; values such as CardCode go to string fields for
                                // Setlabels and the edit intent, while names such as OCPR_Name are
                                // written straight to their labels.
                                CardCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CardCode").item(0));
                                Element eCardType = (Element) e.getElementsByTagName("CardType").item(0);
                                mlab_CardType.setText(getCardType(XMLHelper.getCharacterDataFromElement(eCardType)));
                                CardName = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CardName").item(0));
                                CntctCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CntctCode").item(0));
                                Element eOCPR_Name = (Element) e.getElementsByTagName("OCPR_Name").item(0);
                                mlab_OCPR_Name.setText(XMLHelper.getCharacterDataFromElement(eOCPR_Name));
                                Tel = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Tel").item(0));
                                Action = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Action").item(0));
                                CntctType = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CntctType").item(0));
                                CntctSbjct = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CntctSbjct").item(0));
                                AttendUser = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("AttendUser").item(0));
                                Element eOCLT_Name = (Element) e.getElementsByTagName("OCLT_Name").item(0);
                                mlab_OCLT_Name.setText(XMLHelper.getCharacterDataFromElement(eOCLT_Name));
                                Element eOCLS_Name = (Element) e.getElementsByTagName("OCLS_Name").item(0);
                                mlab_OCLS_Name.setText(XMLHelper.getCharacterDataFromElement(eOCLS_Name));
                                Details = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Details").item(0));
                                Element eOCLA_Name = (Element) e.getElementsByTagName("OCLA_Name").item(0);
                                mlab_status.setText(XMLHelper.getCharacterDataFromElement(eOCLA_Name));
                                status = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("status").item(0));
                                Element eRecontact = (Element) e.getElementsByTagName("B_Date").item(0);
                                // Splits B_Date by position: characters 0 to 9 become Recontact
                                // and 11 to 15 become BeginTime, which for a value laid out as
                                // yyyy-MM-dd HH:mm:ss gives the date and HH:mm. A value shorter
                                // than 16 characters throws StringIndexOutOfBoundsException.
                                // E_Date is split the same way.
                                Recontact = XMLHelper.getCharacterDataFromElement(eRecontact).substring(0,10);
                                BeginTime = XMLHelper.getCharacterDataFromElement(eRecontact).substring(11,16);
                                Element eEndDate = (Element) e.getElementsByTagName("E_Date").item(0);
                                endDate = XMLHelper.getCharacterDataFromElement(eEndDate).substring(0,10);
                                ENDTime = XMLHelper.getCharacterDataFromElement(eEndDate).substring(11,16);
                                Element ePriority = (Element) e.getElementsByTagName("Priority").item(0);
                                mlab_Priority.setText(getPriority(XMLHelper.getCharacterDataFromElement(ePriority)));
                                Notes = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Notes").item(0));
                                Element eAtt_Type = (Element) e.getElementsByTagName("Att_Type").item(0);
                                mlab_Att_Type.setText(getAttType(XMLHelper.getCharacterDataFromElement(eAtt_Type)));
                                Element eAtt_Name = (Element) e.getElementsByTagName("Att_Name").item(0);
                                mlab_Att_Name.setText(XMLHelper.getCharacterDataFromElement(eAtt_Name));
                                Element eAddrName = (Element) e.getElementsByTagName("AddrName").item(0);
                                mlab_address_name.setText(XMLHelper.getCharacterDataFromElement(eAddrName));
                                Element eOCLO_Name = (Element) e.getElementsByTagName("OCLO_Name").item(0);
                                mlab_location.setText(XMLHelper.getCharacterDataFromElement(eOCLO_Name));

                                city = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("city").item(0));
                                street = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("street").item(0));
                                room = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("room").item(0));
                                OCRY_Name = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OCRY_Name").item(0));
                                OCST_Name = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OCST_Name").item(0));
                                Location = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Location").item(0));
                                AddrName = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("AddrName").item(0));
                                AddrType = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("AddrType").item(0));

                                // callID keeps the server text; "0" shows the bare service-call
                                // label, and any other value is appended to it.
                                callID = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("callID").item(0));
                                if (!callID.equals("0"))
                                    mlab_servicecall.setText(getString(R.string.label_service_call) + " " + callID);
                                else
                                    mlab_servicecall.setText(getString(R.string.label_service_call));
                                Element eCallSubject = (Element) e.getElementsByTagName("subject").item(0);
                                mlab_servicecallname.setText(XMLHelper.getCharacterDataFromElement(eCallSubject));
                                Element eCallItemName = (Element) e.getElementsByTagName("itemName").item(0);
                                mlab_servicecallitemname.setText(XMLHelper.getCharacterDataFromElement(eCallItemName));
                                String CallContact = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_dtl_cont").item(0));
                                String CallPhone = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_dtl_phn").item(0));
                                if ((CallContact=="") && (CallPhone==""))
                                    CallContact = "";
                                else {
                                    // ContactCall takes only the phone text, which the contact
                                    // button later splits and dials; the label line built here may
                                    // also hold the contact name.
                                    ContactCall=CallPhone;
                                    if (CallContact != "") { //contact not empty
                                        if (CallPhone != "") //contact not empty, phone not empty
                                            CallContact =  CallContact + " - " +CallPhone;
                                    }
                                    else { //if contact empty
                                        CallContact = CallPhone;
                                    }
                                }
                                mlab_servicecallcontact.setText(CallContact);
                                Element eBoxName = (Element) e.getElementsByTagName("Box").item(0);
                                mlab_BoxName.setText(XMLHelper.getCharacterDataFromElement(eBoxName));

                                // Falls back to "-3", the same value as the field's initializer,
                                // when the reply gives it empty.
                                OSCLstatus = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OSCLstatus").item(0));
                                if (OSCLstatus=="")
                                    OSCLstatus="-3";

                                    Element ePayDetails = (Element) e.getElementsByTagName("PayDetails").item(0);
                                    mlab_paymentDetails.setText(XMLHelper.getCharacterDataFromElement(ePayDetails));
                                    Element ePayNotes = (Element) e.getElementsByTagName("PayNotes").item(0);
                                    mlab_paymentNotes.setText(XMLHelper.getCharacterDataFromElement(ePayNotes));
                                    // The document label uses a string resource looked up by name,
                                    // "documents_" followed by the type; getIdentifier returns 0
                                    // when no such resource exists, and the label then keeps its
                                    // previous text.
                                    String PayDocType = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("PayDocType").item(0));
                                    String PayDocNum = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("PayDocNum").item(0));
                                    if ((PayDocType != "-1")&&(PayDocNum != "")) {
                                        int documentTypeRsc=getResources().getIdentifier("documents_"+PayDocType, "string", this.getPackageName());
                                        if (documentTypeRsc>0)
                                            mlab_paymentDocument.setText(getResources().getString(documentTypeRsc) + " " + PayDocNum);
                                    }

                                descrption = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("descrption").item(0));
                                BoxList = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("BoxList").item(0));

                                U_solution = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_solution").item(0));
                                U_damage = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_damage").item(0));
                                U_cause = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_cause").item(0));
                                U_measurement = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_measurement").item(0));
                                U_findings = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_findings").item(0));
                                U_condition = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_condition").item(0));
                                Warranty = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Warranty").item(0));
                                internalSN = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("internalSN").item(0));
                                U_Number = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_Number").item(0));
                                Text = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Text").item(0));

                                ExtraUsers = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ExtraUsers").item(0));
                                service_messages = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("service_messages").item(0));
                                CreateDateTime = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CreateDateTime").item(0));
                                UpdateDateTime = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("UpdateDateTime").item(0));
                                UserNameOSCL1 = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("UserNameOSCL1").item(0));
                                UserNameOSCL2 = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("UserNameOSCL2").item(0));
                                U_OperationMonths = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_OperationMonths").item(0));
                                U_ProblemDesc = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_ProblemDesc").item(0));
                                U_ProblemDescName = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_ProblemDescName").item(0));

                                // DurationH is replaced only when U_DurationH is present, so an
                                // earlier reply's value or the "0.00" default stays otherwise.
                                Element eDurationH = (Element) e.getElementsByTagName("U_DurationH").item(0);
                                if (eDurationH != null) {
                                    DurationH =  XMLHelper.getCharacterDataFromElement(eDurationH);
                                }

                                // Cleared before refilling so rows never pile up across reloads;
                                // for subjects other than 5, 7 and 8 the list stays empty and the
                                // table's visibility is left as it was.
                                ActionRealizationActivities.clear();
                                if (CntctSbjct.equals("5") || CntctSbjct.equals("7")) {
                                    // Subjects 5 and 7 list follow-up records from NextActivity
                                    // elements found anywhere in the document, under the
                                    // realization caption.
                                    NodeList nlNextActivity = doc.getElementsByTagName("NextActivity");
                                    if ((nlNextActivity != null) && (nlNextActivity.getLength() > 0)) {
                                        // Shown again after a reload that had none.
                                        mview_actions_table.setVisibility(View.VISIBLE);
                                        for (i = 0; i < nlNextActivity.getLength(); i++) {
                                            HashMap<String, String> map = new HashMap<String, String>();

                                            Element e2 = (Element) nlNextActivity.item(i);
                                            Element eClgCode = (Element) e2.getElementsByTagName("ClgCode").item(0);
                                            if (eClgCode != null)
                                                map.put("ClgCode", XMLHelper.getCharacterDataFromElement(eClgCode));
                                            Element eDetails = (Element) e2.getElementsByTagName("Details").item(0);
                                            if (eDetails != null)
                                                map.put("Details", XMLHelper.getCharacterDataFromElement(eDetails));

                                            // The caption is set inside the loop, so it changes
                                            // only when at least one element was found.
                                            mlabel_actions.setText(getString(R.string.label_action_realization));
                                            ActionRealizationActivities.add(map);
                                        }
                                    }
                                    else
                                        mview_actions_table.setVisibility(View.GONE); //UKRYWA LISTĘ AKTYWNOŚCI
                                }
                                else if (CntctSbjct.equals("8")) { //KONTYNUACJA
                                    // A continuation lists the record it continues from
                                    // PrevActivity elements, under the previous-activity caption.
                                    NodeList nlPrevActivity = doc.getElementsByTagName("PrevActivity");
                                    if ((nlPrevActivity != null) && (nlPrevActivity.getLength() > 0)) {
                                        // Shown again after a reload that had none.
                                        mview_actions_table.setVisibility(View.VISIBLE);
                                        for (i = 0; i < nlPrevActivity.getLength(); i++) {
                                            HashMap<String, String> map = new HashMap<String, String>();

                                            Element e2 = (Element) nlPrevActivity.item(i);
                                            Element eClgCode = (Element) e2.getElementsByTagName("ClgCode").item(0);
                                            if (eClgCode != null)
                                                map.put("ClgCode", XMLHelper.getCharacterDataFromElement(eClgCode));
                                            Element eDetails = (Element) e2.getElementsByTagName("Details").item(0);
                                            if (eDetails != null)
                                                map.put("Details", XMLHelper.getCharacterDataFromElement(eDetails));

                                            mlabel_actions.setText(getString(R.string.label_previous_activity));
                                            ActionRealizationActivities.add(map);
                                        }
                                    }
                                    else
                                        mview_actions_table.setVisibility(View.GONE); //UKRYWA LISTĘ AKTYWNOŚCI
                                }

                                // Statuses is replaced only when the reply has ActivityStatus
                                // elements, so an earlier list survives a reply without them; an
                                // entry missing statusId or statusName lacks that key.
                                final NodeList nlstatus = doc.getElementsByTagName("ActivityStatus");
                                if  (nlstatus.getLength() > 0) {
                                    Statuses.clear();
                                    for (i = 0; i < nlstatus.getLength(); i++) {
                                        HashMap<String, String> map = new HashMap<String, String>();
                                        Element estatus = (Element) nlstatus.item(i);
                                        Element eStatusId = (Element) estatus.getElementsByTagName("statusId").item(0);
                                        if (eStatusId != null)
                                            map.put("statusID", XMLHelper.getCharacterDataFromElement(eStatusId));
                                        Element eStatusName = (Element) estatus.getElementsByTagName("statusName").item(0);
                                        if (eStatusName != null)
                                            map.put("name", XMLHelper.getCharacterDataFromElement(eStatusName));
                                        Statuses.add(map);
                                    }
                                }
                                // Marks the record as loaded only after a contact has been parsed.
                                IsLoaded = true;
                                }
                            // Empties data so no message is shown; with no contact element the
                            // no-valid-data message is left instead.
                            data = "";
                        }
                        else
                            data = getString(R.string.error_there_are_no_valid_data);
                    }
                }
                else if (AsyncTask.equals("ChangeActionStatus")) {
                    // A status-change reply is read from the first response element; the server's
                    // status replaces the field, so a later CheckStatus decides on that value.
                    Element eResponse = (Element) NLResponse.item(0);
                    Element eStatus = (Element) eResponse.getElementsByTagName("status").item(0);
                    if (eStatus != null)
                        status = XMLHelper.getCharacterDataFromElement(eStatus);

                    // "-2" in the reply counts as a failed update; any other value counts as
                    // success and opens the continuation editor at once, which is how CheckStatus
                    // reaches the editor after a status change.
                    if (status.equals("-2")) {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                R.string.error_update, Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(),
                                R.string.message_action_status_updated, Toast.LENGTH_LONG);
                        toast.show();
                        AddActivity();
                        IsLoaded = true;
                    }
                    // Empties data so no second message follows the toast above.
                    data="";
                }
            }
        }
        else
            data = getString(R.string.error_no_response);

        // Any message left in data is shown; the three connection errors also get an indefinite
        // Snackbar whose reconnect action runs getAction again.
        if (data != "") {
            Toast toast = Toast.makeText(getApplicationContext(), data, Toast.LENGTH_SHORT);
            toast.show();

            if (data.equals(getString(R.string.error_no_internet_connection)) || data.equals(getString(R.string.error_bad_site_address)) || data.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar.make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAction();
                    }
                });

                // Recolors the Snackbar's text and action views, found by the design library's
                // ids, with the app's text and button colors.
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));
                TextView textButtonView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                textButtonView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));
                snackbar.show();
            }
        }

        // Runs after every reply, whatever the outcome, so labels and the linked list always match
        // the fields as they now stand.
        Setlabels();
        ShowActivityAdapter();

        // The flag is cleared before AddActivity so later reloads from onStart do not reopen the
        // editor; it runs even when this reply failed to load the record.
        if (OpenAddNew) {
            OpenAddNew = false;
            AddActivity();
        }

        // Scrolls to 200 pixels above the top of the content card; getTop is measured inside the
        // card's parent.
        if (CntctSbjct.equals("8")) //KONTYNUACJA - PRZEWIJA DO POPRZEDNIEJ AKTYWNOŚCI
            mlab_ScrollView.smoothScrollTo(0, mlab_cardview_content.getTop()-200);
    }

    /**
     * Copies the string fields into their labels and the menu. Stored text marks line breaks with
     * "|n|", except service_messages, which uses "#NL"; both become real newlines.
     */
    private void Setlabels() {
        mlab_CardCode.setText(CardCode);
        mlab_CardName.setText(CardName);
        mlab_Tel.setText(Tel);
        mlab_Action.setText(getAction(Action));
        mlab_Details.setText(Details);
        mlab_B_Date.setText(Recontact + " " + BeginTime);
        mlab_E_Date.setText(endDate + " " + ENDTime);
        mlab_Notes.setText(Notes.replace("|n|", "\n"));
        mlab_U_solution.setText(U_solution.replace("|n|", "\n"));
        mlab_U_damage.setText(U_damage.replace("|n|", "\n"));
        mlab_U_cause.setText(U_cause.replace("|n|", "\n"));
        mlab_U_measurement.setText(U_measurement.replace("|n|", "\n"));
        mlab_U_findings.setText(U_findings.replace("|n|", "\n"));
        mlab_U_condition.setText(U_condition.replace("|n|", "\n"));
        // A null DurationH is shown as empty text.
        mlabel_DurationH.setText((DurationH==null)? "" : DurationH);
        mlab_information_summary.setText(Text.replace("|n|", "\n"));

        // Service and edit follow IsLoaded, but the add item is then set from the subject alone:
        // visible for 5 and 7, hidden for every other subject, whether or not the record loaded.
        if ((mmenu != null)) {
            MenuItem menuitem_service = mmenu.findItem(R.id.action_service);
            MenuItem menuitem_edit = mmenu.findItem(R.id.action_edit);
            MenuItem menuitem_add = mmenu.findItem(R.id.action_add);
            menuitem_service.setVisible(IsLoaded);
            menuitem_edit.setVisible(IsLoaded);
            menuitem_add.setVisible(IsLoaded);
            if ((CntctSbjct!=null) && ((CntctSbjct.equals("5") || CntctSbjct.equals("7"))))
                menuitem_add.setVisible(true);
            else
                menuitem_add.setVisible(false);
        }

        // Builds a two-line address. Example: country "Polska", region empty, city "Gdańsk",
        // street "Polna", room "3" gives "Polska\nGdańsk, Polna 3". The region is added only after
        // a non-empty country, the comma only when both city and street exist, and the room after
        // a space.
        String setaddress=(OCRY_Name.equals("")) ? "" : OCRY_Name ;
        setaddress=(OCST_Name.equals("")) ? setaddress : (!(setaddress.equals("")) ? setaddress + ", " + OCST_Name : setaddress) ;
        setaddress=(setaddress.equals("")) ? setaddress : setaddress + "\n";
        setaddress=(city.equals("")) ? setaddress : setaddress + city;
        setaddress=((city.equals("")) || (street.equals(""))) ? setaddress  : setaddress + ", ";
        setaddress=(street.equals("")) ? setaddress : setaddress + street ;
        setaddress=(room.equals("")) ? setaddress : setaddress + " " + room ;

        // An empty address hides the location frame and its separator view; any content shows both
        // again.
        if (setaddress.equals("")) {
            mview_location_frame.setVisibility(View.GONE);
            mview_location_view.setVisibility(View.GONE);
        } else {
            mview_location_frame.setVisibility(View.VISIBLE);
            mview_location_view.setVisibility(View.VISIBLE);
        }
        mlab_address.setText(setaddress);
        mlab_descrption.setText(descrption.replace("|n|", "\n"));
        mlab_warranty.setText(getWarranty(Warranty));
        mlab_internalSN.setText(internalSN);
        mlab_U_Number.setText(U_Number);
        mlab_ExtraUsers.setText(ExtraUsers.replace("|n|", "\n"));
        mlabel_service_messages.setText(service_messages.replace("#NL", "\n"));
        // Subject 5 swaps in the technician caption; for other subjects the caption text is not
        // touched here.
        if ((CntctSbjct!=null) && (CntctSbjct.equals("5")))
            mlab_information_for_office.setText(R.string.label_information_for_technician);
        // Two lines: creator name and creation time, then last editor name and update time, each
        // after its label.
        String SetDates=getString(R.string.label_creation) + ": "+ UserNameOSCL1 + " " + CreateDateTime;
        SetDates=SetDates + "\n" + getString(R.string.label_modification) + ": "+ UserNameOSCL2 + " " + UpdateDateTime;
        mlabel_service_dates.setText(SetDates);
    }

    /**
     * Maps the card type code to the vendor, customer or lead label; unknown codes, including
     * empty text, give an empty string.
     */
    private String getCardType(String cardtype) {
        switch(cardtype) {
            case "S": return getString(R.string.label_vendor);
            case "C": return getString(R.string.label_customer);
            case "L": return getString(R.string.label_lead);
            default: return "";
        }
    }

    /**
     * Overload of getAction called only by Setlabels; it maps the action-type code to its label,
     * and unknown codes give an empty string.
     */
    private String getAction(String actiontype) {
        switch(actiontype) {
            case "C": return getString(R.string.label_phone_call);
            case "M": return getString(R.string.label_meeting);
            case "T": return getString(R.string.label_task);
            case "E": return getString(R.string.label_note);
            case "P": return getString(R.string.label_campaign);
            case "N": return getString(R.string.label_other);
            default: return "";
        }
    }

    /**
     * Maps the attendee type code to the employee or user label; anything else gives an empty
     * string.
     */
    private String getAttType(String atttype) {
        switch(atttype) {
            case "E": return getString(R.string.label_employee);
            case "U": return getString(R.string.label_user);
            default: return "";
        }
    }

    /**
     * Maps priority codes 0, 1 and 2 to low, normal and high; anything else gives an empty string.
     */
    private String getPriority(String Priority) {
        switch(Priority) {
            case "0": return getString(R.string.label_low);
            case "1": return getString(R.string.label_normal);
            case "2": return getString(R.string.label_high);
            default: return "";
        }
    }

    /**
     * Counts the rows and gives the adapter an array of that many empty entries; the array only
     * sets the row count, and each row's text is read from ActionRealizationActivities by
     * position. The adapter is rebuilt after every reply, which keeps the count in step with the
     * list.
     */
    public void ShowActivityAdapter() {
        int i = 0;
        for (HashMap<String, String> act : ActionRealizationActivities) { i++; }

        String[] activities = new String[i];

        // R.layout.item_article_attachment goes to the base class, but getCustomView inflates its
        // own layout for every row.
        AdapterRealizationActivity adapterRealizationActivity = new AdapterRealizationActivity(getApplicationContext(), R.layout.item_article_attachment, activities);
        mActionRealizations.setAdapter(adapterRealizationActivity);
    }

    //ADAPTER ZWIĄZANY Z AKTYWNOŚCIAMI
    public class AdapterRealizationActivity extends ArrayAdapter<String> {
        /**
         * Dropdown and list rows both come from getCustomView.
         */
        public AdapterRealizationActivity(Context context, int resource, String[] items) { super(context, resource, items); }
        @Override public View getDropDownView(int position, View convertView,ViewGroup parent) { return getCustomView(position,convertView,parent); }
        @Override public View getView(int position, View convertView, ViewGroup parent) { return getCustomView(position,convertView,parent); }

        /**
         * Inflates a new row on each call without reusing convertView, then fills it with the
         * activity label plus the row's key and its details.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = getLayoutInflater().inflate(R.layout.item_two_row_with_image, parent, false);
            HashMap<String, String> s = ActionRealizationActivities.get(position);

            ImageView iw_attachment_image = (ImageView) row.findViewById(R.id.imageView);
            iw_attachment_image.setImageResource(R.mipmap.ic_event_black_24dp);

            TextView lab_name = (TextView) row.findViewById(R.id.lab_name);
            lab_name.setText(getString(R.string.label_activity) + " " + s.get("ClgCode"));

            TextView lab_description = (TextView) row.findViewById(R.id.lab_description);
            lab_description.setText(s.get("Details"));

            return row;
        }
    }

    /**
     * Reached from the add item for subject 5. While the record's status is "-2", the user must
     * first pick a new status in a spinner dialog; Yes sends it through ChangeStatus, and the
     * successful reply then opens the editor. Any other status goes straight to the usual
     * confirmation or to AddActivity.
     */
    private void CheckStatus() {
        if (status.equals("-2")) {
            spinner_status=null;
            // A new spinner for each dialog, because an Android view can have only one parent; its
            // listener copies each selection into positionStatus for ChangeStatus.
            spinner_status = new Spinner(this);
            spinner_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    positionStatus = pos;
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Needs spinner_status from the lines above, because ShowStatuses sets its adapter.
            ShowStatuses();

            builderAlertDialogStatus = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_change_status) + " - " + getString(R.string.label_new_activity))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses through the shared field, which at this point still holds
                            // this dialog.
                            if (builderAlertDialogStatus != null)
                                builderAlertDialogStatus.dismiss();
                            ChangeStatus();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setView(spinner_status)
                    .create();
            builderAlertDialogStatus.show();
        }
        else {
            // Same confirmation as the non-5 path in onOptionsItemSelected: it asks before adding
            // another record when linked ones already exist.
            if ((ActionRealizationActivities!= null) && !(ActionRealizationActivities.isEmpty())) {
                builderAlertDialogStatus = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.label_activity))
                        .setMessage(getString(R.string.realization_activity_already_exists_are_you_sure_to_add_another))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AddActivity();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .create();
                builderAlertDialogStatus.show();
            } else
                AddActivity();
        }
    }

    /**
     * Opens the editor prefilled for a new continuation record. PrevAction carries this record's
     * key instead of ClgCode, the subject is forced to "8", Details gets the continuation label as
     * prefix, and Notes and the six U_ result fields start empty while the rest is copied. Request
     * 49 makes onActivityResult open the created record.
     */
    private void AddActivity() {
        Intent intent = new Intent(this, ActionEditActivity.class);
        intent.putExtra("PrevAction", ClgCode);
        intent.putExtra("CardCode", CardCode);
        intent.putExtra("CardName", CardName);
        intent.putExtra("CntctCode", CntctCode);
        intent.putExtra("Action", Action);
        intent.putExtra("CntctType", CntctType);
        intent.putExtra("CntctSbjct", "8"); //KONTYNUACJA

        intent.putExtra("AttendUser", AttendUser);
        intent.putExtra("Details", getString(R.string.label_continuation) + ": " + Details);
        intent.putExtra("Recontact", Recontact);
        intent.putExtra("BeginTime", BeginTime);
        intent.putExtra("endDate", endDate);
        intent.putExtra("ENDTime", ENDTime);
        intent.putExtra("Notes", "");
        intent.putExtra("Location", Location);
        intent.putExtra("AddrName", AddrName);
        intent.putExtra("AddrType", AddrType);
        intent.putExtra("status", status);
        intent.putExtra("OSCLstatus", OSCLstatus);
        intent.putExtra("descrption", descrption);
        intent.putExtra("DurationH", DurationH);
        intent.putExtra("U_solution", "");
        intent.putExtra("U_damage", "");
        intent.putExtra("U_cause", "");
        intent.putExtra("U_measurement", "");
        intent.putExtra("U_findings", "");
        intent.putExtra("U_condition", "");
        intent.putExtra("internalSN", internalSN);
        intent.putExtra("U_Number", U_Number);
        intent.putExtra("Tel", Tel);
        intent.putExtra("callID", callID);
        intent.putExtra("U_OperationMonths", U_OperationMonths);
        intent.putExtra("U_ProblemDesc", U_ProblemDesc);

        startActivityForResult(intent, 49);

    }

    //ADAPTER ZWIĄZANY Z STATUSAMI
    public void ShowStatuses() {
        // SET ADAPTER FOR SPINNER
        int i = 0;
        // Same counting approach as ShowActivityAdapter: the array of empty entries only sets the
        // row count, and AdapterStatuses reads the names from Statuses by position.
        for (HashMap<String, String> st : Statuses) { i++; }

        String[] statusRows = new String[i];// Array of strings..

        AdapterStatuses adapterStatuses = new AdapterStatuses(getApplicationContext(), R.layout.item_action_status, statusRows);
        // spinner_status must already exist; only CheckStatus calls this, right after creating it.
        spinner_status.setAdapter(adapterStatuses);
    }

    /**
     * Spinner adapter whose rows show each status's "name"; every Statuses entry needs that key,
     * because toString on a missing value throws NullPointerException.
     */
    public class AdapterStatuses extends ArrayAdapter<String>{

        private Context AdapterContext = null;

        public AdapterStatuses(Context context, int resourceId, String[] items){
            super(context,resourceId,items);
            this.AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            return getCustomView(position,convertView,parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position,convertView,parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = getLayoutInflater().inflate(R.layout.item_action_status, parent, false);
            HashMap<String, String> s = Statuses.get(position);

            TextView lab_ocla_status = (TextView) row.findViewById(R.id.lab_ocla_status);
            lab_ocla_status.setText(s.get("name").toString());

            return row;
        }
    }

    /**
     * Sends the selected status for this record. positionStatus must index into Statuses, and with
     * an empty list get throws. Example: status "S" for key 123 gives the body
     * "<ActionStatus><ClgCode>123</ClgCode><status>S</status></ActionStatus>".
     */
    private void ChangeStatus() {
        // Set before the request so that the reply is read by the status-change branch of
        // AsyncTaskResponse.
        AsyncTask="ChangeActionStatus";
        HashMap<String, String> value = Statuses.get(positionStatus);
        String Status = value.get("statusID");

        String CreateData="<ActionStatus>";
        CreateData+="<ClgCode>"+ClgCode+"</ClgCode>";
        CreateData+="<status>"+Status+"</status>";
        CreateData+="</ActionStatus>";

        RequestTask myTask = new RequestTask();
        myTask.delegateActionActivity = this;
        String GUID=((RMGM) getApplication()).getAccessGUID();
        String CardCode=((RMGM) getApplication()).getAccessSelectedCardCode();
        String SelectedCountry=((RMGM) getApplication()).getSelectedCountry();
        String CompanyUsername=((RMGM) getApplication()).getCompanyUsername();
        String CompanyPassword=((RMGM) getApplication()).getCompanyPassword();
        // The first form sends only the XML; the second adds the session GUID, card code, country
        // and company credentials as further name/value pairs.
        if ((GUID==null||GUID=="")) {
            myTask.execute(new String[]{"https://api.service-app.example/ServiceMobile_ChangeActivityStatus.php", "xml", CreateData});
        }
        else {
            myTask.execute(new String[]{"https://api.service-app.example/ServiceMobile_ChangeActivityStatus.php", "xml", CreateData, "GUID", GUID, "CardCode", CardCode, "SelectedCountry", SelectedCountry, "CompanyUsername", CompanyUsername, "CompanyPassword", CompanyPassword});
        }

    }

    /**
     * Only the key and the status choice survive recreation; every other field is reloaded by
     * onStart, and OpenAddNew is not saved, so a recreated screen does not reopen the editor.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        savedInstanceState.putLong("ClgCode",ClgCode);
        savedInstanceState.putInt("positionStatus",positionStatus);
        super.onSaveInstanceState(savedInstanceState);
    }
}
