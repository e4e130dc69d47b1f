/*
 * Shows one sales opportunity loaded from a web service, with its related activities and
 * documents. onStart and several child-screen results call refreshService, which hands the access
 * GUID, card code, country and opportunity id to a RequestTask; that task calls AsyncTaskResponse
 * with the XML text it received. AsyncTaskResponse copies the header values into string fields and
 * the activity and document rows into two lists of maps, then rebuilds both list adapters, resizes
 * the lists and fills the header labels in Setlabels. Tapping a row opens ActionActivity or
 * DocumentActivity. The opportunity id, box list and autoprint flag come from the launching intent
 * and are carried across recreation in the saved-instance bundle.
 */
package pl.renmenia.rmgastromobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpportunityActivity extends AppCompatActivity  {

    /**
     * Set only from the result of request 71; it falls back to OpprId when the returned intent has
     * no NewcallID, and is cast to int before launching a new instance of this screen.
     */
    private long NewcallID = 0;
    /**
     * Id of the opportunity on screen; 0 when the extra is missing. It is sent to the server as a
     * decimal string and used in the title, the header label and the print intent.
     */
    private int OpprId = 0;
    /**
     * Reset to false at the start of each response and set true only when a service or
     * printrequest element is found.
     */
    private boolean  IsLoaded = false;

    /**
     * A plain string naming the last request started, not the Android class; the offline
     * snackbar's reconnect action repeats refreshService only when it equals "refreshService".
     */
    private String AsyncTask = "";

    /**
     * Forwarded to PrintActivity by getPrintIntent, as pri_id and as CardCode respectively.
     */
    private String pri_id = "";
    private String customer = "";
    /**
     * Header values copied from the service element; they start empty, so Setlabels can run before
     * any data arrives and then shows blank parts.
     */
    private String CardName = "";
    private String Name = "";
    private String MaxSumLoc = "";
    private String OpenDate = "";
    private String PredDate = "";
    private String UserCode = "";
    private String Memo = "";
    private String Subject = "";
    private String U_NAME = "";
    private String OHEM_Name = "";

    /**
     * Read from the intent or the saved bundle and written back in onSaveInstanceState under the
     * same key.
     */
    private boolean Autoprint = false;

    private String ItemCode="";
    /**
     * getStringExtra returns null when the launching intent has no BoxList; the value is forwarded
     * unchanged to DocumentActivity.
     */
    private String BoxList = "";

    /**
     * Both defaults are forwarded unchanged to DocumentActivity.
     */
    private String Warranty = "N";
    private String GroupNum = "-1";
    /**
     * One-letter state from the server, turned into a label in Setlabels.
     */
    private String Status = "";

    /**
     * One map per servicecontact element with keys ClgCode, Details, B_Date, E_Date and Notes; a
     * map's index is its row position, which the click handler and the adapter both rely on.
     */
    public ArrayList<HashMap<String, String>> servicecontacts = new ArrayList<HashMap<String, String>>();
    /**
     * One map per servicedocument element, indexed by row position like the contacts list; the
     * document adapter and its click handler read keys such as Object, DocAbs, DocNumber and
     * DocStatus.
     */
    public ArrayList<HashMap<String, String>> servicedocuments = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> servicedocumentstoselect = new ArrayList<HashMap<String, String>>();

    /**
     * Kept after inflation; null until onCreateOptionsMenu has run.
     */
    private Menu mmenu;
    private ArrayList<Integer> selectedItemsDocuments;

    //filesdownload
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private boolean InDownload = false;
    private int DownloadID = 0;

    /* ***************** */
    /* bindings from GUI */
    /* ***************** */


    @BindView(R.id.lab_serv_docnum)
    TextView mlabel_Service_DocNum;

    /**
     * These fields, like the one above, are filled by ButterKnife.bind in onCreate and must not be
     * touched before it runs.
     */
    @BindView(R.id.lab_serv_status)
    TextView mlabel_Service_Status;

    @BindView(R.id.lab_serv_item)
    TextView mlabel_Service_Item;

    @BindView(R.id.lab_serv_subject)
    TextView mlabel_Service_Subject;

    @BindView(R.id.lab_serv_date)
    TextView mlabel_Service_Date;

    /**
     * Shows Memo, with each "|n|" marker turned into a line break.
     */
    @BindView(R.id.lab_serv_descrption)
    TextView mlab_Service_descrption;

    @BindView(R.id.lab_serv_lastrow)
    TextView mlabel_Owner_Last;

    /**
     * Anchor view for the offline snackbar.
     */
    @BindView(R.id.labscroll)
    ScrollView mlab_ScrollView;

    /**
     * Both lists sit inside the scroll view, so after each response their heights are stretched to
     * fit every row.
     */
    @BindView(R.id.list_servisecontacts)
    ListView mServiceContacts;

    @BindView(R.id.list_servisedocuments)
    ListView mServiceDocuments;


    /**
     * setContentView must come before ButterKnife.bind, because binding looks the ids up in the
     * inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opportunity);

        ButterKnife.bind(this);

        // Replaces the handler for every thread in the process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // Logged, then the process ends: the app cannot go on after it.
                Log.e("error", "Uncaught exception", e);
                System.exit(1);
            }
        });

        // On first launch the values come from the intent; after recreation they come from the
        // bundle written in onSaveInstanceState, whose keys must match these.
        if (savedInstanceState == null) {

            Intent myIntent = getIntent();

            OpprId = myIntent.getIntExtra("OpprId", 0);

            BoxList = myIntent.getStringExtra("BoxList");
            Autoprint =  myIntent.getBooleanExtra("Autoprint", false);
        }
        else
        {
            OpprId = savedInstanceState.getInt("OpprId", 0);

            BoxList = savedInstanceState.getString("BoxList");
            Autoprint =  savedInstanceState.getBoolean("Autoprint", false );
        }

        // ClgCode is parsed to a long, e.g. "1234" becomes 1234L sent as the ClgCode extra; a
        // value that is not a number makes Long.parseLong throw NumberFormatException.
        mServiceContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> servicecontact = servicecontacts.get(position);
                String ClgCode = servicecontact.get("ClgCode");

                Long LongClgCode = Long.parseLong(ClgCode);

                Intent intent = new Intent(getBaseContext(), ActionActivity.class);
                intent.putExtra("ClgCode", LongClgCode);
                startActivity(intent);
            }
        });
        // Rows whose Object is null or "-1" do nothing; other rows open DocumentActivity with
        // request code 92, so returning from it triggers a refresh in onActivityResult.
        mServiceDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> servicedocument = servicedocuments.get(position);
                String Object = servicedocument.get("Object");

                if(Object != null) {
                    if (!Object.equals("-1")) {
                        Intent intent = new Intent(getBaseContext(), DocumentActivity.class);
                        intent.putExtra("ObjType", servicedocument.get("Object"));
                        intent.putExtra("DocEntry", servicedocument.get("DocAbs"));
                        intent.putExtra("DocNum", servicedocument.get("DocNumber"));
                        intent.putExtra("OpprId", OpprId);
                        intent.putExtra("BoxList", BoxList);
                        intent.putExtra("Warranty", Warranty);
                        intent.putExtra("GroupNum", GroupNum);

                        startActivityForResult(intent, 92);
                    }
                }
            }
        });
    }


    /**
     * Runs each time the screen becomes visible, including after returning from ActionActivity,
     * which is started without a result.
     */
    @Override
    public void onStart() {
        super.onStart();

        //refresh service details
        refreshService();
    }

    /**
     * The inflated menu is also kept in mmenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater minflater = getMenuInflater();
        minflater.inflate(R.menu.menu_opportunity, menu);
        mmenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button in the action bar just closes this screen.
        if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request 70 refreshes only on RESULT_OK, while 91 and 92 refresh whatever the result; any
     * exception here is shown as a toast and registered with the application under "fatal" rather
     * than crashing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {

            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (requestCode == 70)
            {
                if (resultCode == RESULT_OK)//OK
                {
                    refreshService();
                }
            }
            if (requestCode == 91) {
                refreshService();
            }

            if (requestCode == 92) {
                refreshService();
            }

            if(intent != null) {
                if (requestCode == 71) {
                    // Opens another instance of this screen for the returned opportunity id; the
                    // long extra is narrowed to int.
                    NewcallID = intent.getLongExtra("NewcallID", OpprId);
                    Intent call_intent = new Intent(getBaseContext(), OpportunityActivity.class);
                    call_intent.putExtra("OpprId", (int) NewcallID);
                    startActivity(call_intent);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

            String ErrorMsg = ex.getMessage();
            RMGM RMGMClass = ((RMGM) getApplication());
            RMGMClass.RegisterMessage("fatal",ErrorMsg);
        }


    }

    /**
     * AsyncTask is set before the request starts so the reconnect action knows what to repeat. The
     * task receives the URL, then name/value pairs, with OpprId as a decimal string.
     */
    private void refreshService() {
        AsyncTask = "refreshService";
        RequestTask mAuthTask = new RequestTask();

        String GUID = ((RMGM) this.getApplication()).getAccessGUID();
        String CardCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();

        mAuthTask.delegateOpportunityActivity = this;
        mAuthTask.execute( "https://api.example/Mobile_OpportunityActivity.php",
                "GUID", GUID,
                "cardcode", CardCode,
                "SelectedCountry", SelectedCountry,
                "OpprId", Integer.toString(OpprId));
    }

    /**
     * The result string is reused as the message to show: it is cleared to "" on success, replaced
     * by an error text when empty or malformed, and toasted when anything is left. If the XML
     * cannot be parsed, the raw text stays and is shown as is, which is how the connection error
     * texts compared below reach this method.
     */
    public void AsyncTaskResponse(String result) {
        IsLoaded = false;
        if (!result.equals("")) {

            Document doc = XMLHelper.getDomElement(result); // getting DOM element
            if (doc != null)
            {
                NodeList nl_response = doc.getElementsByTagName("response");
                // Exactly one response element is required; zero or two or more give the
                // incorrect-response toast.
                if (nl_response.getLength() == 1) {
                    NodeList nl_service = doc.getElementsByTagName("service");
                    // The lists are rebuilt only when at least one service element exists;
                    // otherwise the previous contents stay on screen.
                    if (nl_service.getLength() > 0) {
                        // Every service element is visited and each overwrites the header fields,
                        // so with several the last one wins.
                        for (int i = 0; i < nl_service.getLength(); i++) {

                            Element e = (Element) nl_service.item(i);
                            new ShippingsInfo();

                            setTitle(getString(R.string.label_sales_opportunity) + " " + Integer.toString(OpprId) );

                            CardName = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CardName").item(0));
                            Name = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Name").item(0));
                            MaxSumLoc = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("MaxSumLoc").item(0));
                            OpenDate = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OpenDate").item(0));
                            PredDate = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("PredDate").item(0));
                            Status  = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Status").item(0));
                            UserCode = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("UserCode").item(0));
                            Memo = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Memo").item(0));
                            Subject = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Subject").item(0));
                            U_NAME = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("U_NAME").item(0));
                            OHEM_Name = XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OHEM_Name").item(0));
                        }
                        //servicecontacts
                        servicecontacts.clear();
                        NodeList nl_servicecontact = doc.getElementsByTagName("servicecontact");
                        if (nl_servicecontact.getLength() > 0) {
                            for (int i = 0; i < nl_servicecontact.getLength(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl_servicecontact.item(i);
                                map.put("ClgCode", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ClgCode").item(0)));
                                map.put("Details", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Details").item(0)));
                                map.put("B_Date", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("B_Date").item(0)));
                                map.put("E_Date", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("E_Date").item(0)));
                                // "|n|" is the server's line-break marker, e.g. "a|n|b" shows on
                                // two lines.
                                map.put("Notes", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Notes").item(0)).replace("|n|", "\n"));
                                servicecontacts.add(map);
                            }
                        }
                        //servicedocuments
                        servicedocuments.clear();
                        NodeList nl_servicedocument = doc.getElementsByTagName("servicedocument");
                        if (nl_servicedocument.getLength() > 0) {
                            for (int i = 0; i < nl_servicedocument.getLength(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Element e = (Element) nl_servicedocument.item(i);
                                map.put("Type", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Type").item(0)));
                                map.put("Line", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Line").item(0)));
                                map.put("Object", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Object").item(0)));
                                map.put("DocAbs", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocAbs").item(0)));
                                map.put("DocNumber", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocNumber").item(0)));
                                map.put("DocPstDate", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocPstDate").item(0)));
                                map.put("DocTotal", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocTotal").item(0)));
                                map.put("DocCur", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocCur").item(0)));
                                map.put("DocStatus", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("DocStatus").item(0)));
                                map.put("Memo", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Memo").item(0)));
                                map.put("OpenDate", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("OpenDate").item(0)));
                                map.put("CloseDate", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("CloseDate").item(0)));
                                map.put("MaxSumLoc", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("MaxSumLoc").item(0)));
                                map.put("Descript", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Descript").item(0)));
                                map.put("Quantity", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("Quantity").item(0)));
                                map.put("FromWhsCod", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("FromWhsCod").item(0)));
                                map.put("ToWhsCod", XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName("ToWhsCod").item(0)));
                                servicedocuments.add(map);
                            }
                        }
                        // Clearing result marks success so no toast follows.
                        IsLoaded = true;
                        result = "";
                    }

                    // A printrequest element also counts as a successful reply.
                    NodeList nl_printrequest = doc.getElementsByTagName("printrequest");
                    if (nl_printrequest.getLength() > 0) {
                        IsLoaded = true;
                        result = "";
                    }
                }
                else
                {
                    result = getString(R.string.error_incorrect_response);
                }
            }
        }
        else
        {
            result = getString(R.string.error_no_response);
        }

        // Any text left in result is shown as a long toast.
        if (result != "") {
            Context context = getApplicationContext();
            CharSequence text = result;
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

            //no internet
            if(result.equals(getString(R.string.error_no_internet_connection)) ||
                    result.equals(getString(R.string.error_bad_site_address)) ||
                    result.equals(getString(R.string.error_no_server_response)) ) {
                final Snackbar snackbar = Snackbar.make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE )
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AsyncTask.equals("refreshService")) {
                                    refreshService();
                                }
                            }
                        });
                // The snackbar's message and action texts are recoloured with the app's colours.
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));
                TextView snackaction = (TextView) sbView.findViewById(R.id.snackbar_action);
                snackaction.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));
                snackbar.show();
            }
        }

        // Adapters are rebuilt after every response, failed or not; after a failure they show
        // whatever the lists still hold.
        ShowServicecontactsAdapter();
        ShowServicedocumentsAdapter();
        // Heights are set after the adapters so the row counts are known.
        Utility.setListViewHeightBasedOnChildren(mServiceContacts);
        Utility.setListViewHeightBasedOnChildren(mServiceDocuments);

        Setlabels();
    }

    /**
     * Builds the header from the stored fields, e.g. OpprId 15 and Name "Fit-out" give "<label> 15
     * - Fit-out".
     */
    private void Setlabels() {

        String new_label = getString(R.string.label_sales_opportunity) + " " + OpprId;

        if(!Name.equals(""))
        {
            new_label = new_label + " - " + Name;
        }

        //create documents headers
        mlabel_Service_DocNum.setText(new_label);

        String Status_label = "";
        // Switching on a String throws NullPointerException on null. "O", "W" and "L" map to open,
        // won and lost; any other code leaves the label empty, so Subject "Kitchen" alone yields "
        // / Kitchen".
        switch (Status) {
            case "O": Status_label = getString(R.string.label_opportunity_open); break;
            case "W": Status_label = getString(R.string.label_opportunity_won); break;
            case "L": Status_label = getString(R.string.label_opportunity_lost); break;
        }

        if (!Subject.equals(""))
            Status_label = Status_label + " / " + Subject ;

        mlabel_Service_Status.setText(Status_label);
        mlabel_Service_Item.setText(CardName);
        // The currency text is fixed as "CZK", not taken from the server.
        mlabel_Service_Subject.setText(UserCode + " / " + MaxSumLoc + " " + "CZK");
        mlabel_Service_Date.setText(OpenDate + " - " + PredDate );
        mlab_Service_descrption.setText(Memo.replace("|n|", "\n"));
        mlabel_Owner_Last.setText(U_NAME + " / " + OHEM_Name);

        Menu menu = mmenu;
    }


    /**
     * The array only supplies the row count, e.g. three contacts give three null entries; each
     * row's content is read from servicecontacts by position.
     */
    public void ShowServicecontactsAdapter() {

        //create adapter for the list view
        int i = 0;
        for (HashMap<String, String> map : servicecontacts) {
            i++;
        }
        String list[] = new String[i];

        AdapterServicecontacts adapter = new AdapterServicecontacts(getApplicationContext(), R.layout.item_line_4, list);
        mServiceContacts.setAdapter(adapter);
    }

    /**
     * Renders each contact row from servicecontacts; the String items it is built with are never
     * read.
     */
    public class AdapterServicecontacts extends ArrayAdapter<String> {
        Context mContext;

        public AdapterServicecontacts(Context context, int resource,
                               String[] objects) {
            super(context, resource, objects);
            mContext = context;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * A new row is inflated on every call and convertView is not reused.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View hasil = convertView;
            LayoutInflater inflater = getLayoutInflater();
            hasil = inflater.inflate(R.layout.item_line_4, parent, false);
            HashMap<String,String> servicecontact =servicecontacts.get(position);

            ImageView action_image = (ImageView) hasil.findViewById(R.id.imageView);
            action_image.setImageResource(R.mipmap.ic_event_black_24dp);
            // The event icon is tinted with the primary colour.
            action_image.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);

            TextView lab_name = ((TextView) hasil.findViewById(R.id.lab_name));
            lab_name.setText(getString(R.string.label_activity) + " " + servicecontact.get("ClgCode"));

            ((TextView) hasil.findViewById(R.id.lab_surname1)).setText(servicecontact.get("B_Date") + " - " + servicecontact.get("E_Date"));

            //set text
            ((TextView) hasil.findViewById(R.id.lab_surname2)).setText(servicecontact.get("Details"));
            ((TextView) hasil.findViewById(R.id.lab_surname3)).setText(servicecontact.get("Notes"));

            return hasil;
        }
    }


    /**
     * Same count-only array trick as for contacts, sized to servicedocuments.
     */
    public void ShowServicedocumentsAdapter() {

        //create adapter for the list view
        int i = 0;
        for (HashMap<String, String> map : servicedocuments) {
            i++;
        }
        String list[] = new String[i];

        AdapterServicedocuments adapter = new AdapterServicedocuments(getApplicationContext(), R.layout.item_article_attachment, list);
        mServiceDocuments.setAdapter(adapter);
    }

    /**
     * Renders each document row from servicedocuments by position, also inflating a fresh row each
     * time.
     */
    public class AdapterServicedocuments extends ArrayAdapter<String> {
        public AdapterServicedocuments(Context context, int resource,
                                       String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            HashMap<String, String> servicedocument = servicedocuments.get(position);

            LayoutInflater LayoutInflater = getLayoutInflater();
            String fName = servicedocument.get("Type");
            {
                convertView = LayoutInflater.inflate(R.layout.item_line_4, parent, false);

                //set text
                TextView labelname = ((TextView) convertView.findViewById(R.id.lab_name));
                String doctype = servicedocument.get("Object");

                // The title is set only when a string resource named "documents_" plus the Object
                // value exists, e.g. Object "13" looks up documents_13; getIdentifier returns 0
                // when none exists, and the layout's own text stays.
                if (doctype != "-1" && doctype != "") {
                    int ResID = getResources().getIdentifier("documents_" + doctype, "string", getPackageName());
                    if (ResID > 0)
                        labelname.setText(getResources().getString(ResID) + " " + servicedocument.get("DocNumber"));
                }

                String Status = getString(R.string.label_status) + ": ";
                // Any DocStatus other than "C" is shown as opened.
                if (!servicedocument.get("DocStatus").equals("C")) {

                    Status = Status + getString(R.string.label_opened);
                } else {
                    Status = Status + getString(R.string.label_closed);
                }

                if (!Status.equals("")) Status = Status + " ";
                Status = Status + servicedocument.get("DocPstDate");
                ((TextView) convertView.findViewById(R.id.lab_surname1)).setText(Status);

                ((TextView) convertView.findViewById(R.id.lab_surname2)).setText(getString(R.string.label_total) + ": " + servicedocument.get("DocTotal") + " " + servicedocument.get("DocCur"));
                // First line shows the description and amount in CZK, second the planned start and
                // closing dates.
                String strLine = servicedocument.get("Descript") + ": " + servicedocument.get("MaxSumLoc") + " " + "CZK" ;
                strLine += "\n" + getString(R.string.label_start_planned_closing)+ ": " + servicedocument.get("OpenDate") + " - " + servicedocument.get("CloseDate");
                ((TextView) convertView.findViewById(R.id.lab_surname3)).setText(strLine);

                TextView lab_surname4 = ((TextView) convertView.findViewById(R.id.lab_surname4));
                String Memo = servicedocument.get("Memo");

                // The memo line is made visible and filled only when Memo is non-empty.
                if(!Memo.equals(""))
                {
                    lab_surname4.setVisibility(View.VISIBLE);
                    lab_surname4.setText(Memo);
                }
            }

            return convertView;
        }

    }

    /**
     * Wraps the file in a content URI from FileProvider under this package's authority, grants the
     * viewer read access and picks the MIME type from the extension, e.g. "offer.pdf" gives "pdf"
     * and then "application/pdf".
     */
    public Intent getOpenFileIntent(String pathname) {
        String PathPdf = pathname;
        Intent OpenFile = new Intent(Intent.ACTION_VIEW);

        if(PathPdf!="") {
            File fileReference = new File(PathPdf);
            Uri URI = FileProvider.getUriForFile(getBaseContext(), "pl.renmenia.rmgastromobile.provider", fileReference);
            String ext = getFileExt(PathPdf);
            String MimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            OpenFile.setDataAndType(URI, MimeType);
            OpenFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            OpenFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return OpenFile;
    }

    public static Intent getOpenFileIntent_old(String pathname) {
        Uri uri = Uri.fromFile(new File(pathname));

        String ext = getFileExt(pathname);
        String MimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeType);
        return intent;
    }

    /**
     * Sends the file path together with the customer, the fixed object type "191", pri_id and the
     * opportunity id as DocEntry.
     */
    public Intent getPrintIntent(String pathname) {
        // Intent to print the given file
        Intent intent = new Intent(getBaseContext(), PrintActivity.class);

        intent.putExtra("FilePath", pathname);
        intent.putExtra("CardCode", customer);
        intent.putExtra("ObjType", "191");
        intent.putExtra("pri_id", pri_id);
        intent.putExtra("DocEntry", Integer.toString(OpprId));
        return intent;
    }

    /**
     * Returns the text after the last dot, e.g. "report.v2.pdf" gives "pdf"; with no dot
     * lastIndexOf is -1 so the whole name comes back, and "archive." gives "".
     */
    public static String getFileExt( String fName ) {
        return fName.substring(fName.lastIndexOf(".")+1,fName.length());
    }

    /**
     * Item ids for the context menu built in onCreateContextMenu.
     */
    final int CONTEXT_MENU_DELIVERY = 1;
    final int CONTEXT_MENU_INVOICE = 2;

    /**
     * Offers two items titled with the documents_15 and documents_13 strings; selection is passed
     * straight to the superclass in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        menu.setHeaderTitle(getResources().getString(R.string.label_convert_document));

        // menu kontekstowe
        menu.add(0, CONTEXT_MENU_DELIVERY, 0, getResources().getString(R.string.documents_15));
        menu.add(0, CONTEXT_MENU_INVOICE, 0, getResources().getString(R.string.documents_13));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the same three keys onCreate reads back after recreation; renaming one on only one
     * side would lose that value.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState1) {
        savedInstanceState1.putInt("OpprId", OpprId);

        savedInstanceState1.putString("BoxList", BoxList);
        savedInstanceState1.putBoolean("Autoprint", Autoprint);

        super.onSaveInstanceState(savedInstanceState1);
    }

}
