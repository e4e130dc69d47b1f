package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceActivity extends AppCompatActivity {
    // region Controles
    // <editor-fold defaultstate="collapsed" desc="Controles">
    @BindView(R.id.lab_ScrollView)
    ScrollView mlab_ScrollView;

    @BindView(R.id.lab_ServiceNumber)
    TextView mlab_ServiceNumber;
    @BindView(R.id.label_Service_Status)
    TextView mlabel_Service_Status;
    @BindView(R.id.label_Service_Subject)
    TextView mlabel_Service_Subject;
    @BindView(R.id.label_Service_Item)
    TextView mlabel_Service_Item;
    @BindView(R.id.label_Service_CreateDate)
    TextView mlabel_Service_CreateDate;
    @BindView(R.id.lab_Service_descrption)
    TextView mlab_Service_descrption;
    @BindView(R.id.lab_Service_resolution)
    TextView mlab_Service_resolution;
    @BindView(R.id.lab_customer)
    TextView mlab_customer;
    @BindView(R.id.lab_custmrName)
    TextView mlab_custmrName;
    @BindView(R.id.lab_GroupName)
    TextView mlab_GroupName;
    @BindView(R.id.label_u_damage)
    TextView mlabel_u_damage;
    @BindView(R.id.label_u_cause)
    TextView mlabel_u_cause;
    @BindView(R.id.label_u_measurement)
    TextView mlabel_u_measurement;
    @BindView(R.id.label_u_findings)
    TextView mlabel_u_findings;
    @BindView(R.id.label_u_condition)
    TextView mlabel_u_condition;
    @BindView(R.id.label_financial_data)
    TextView mlabel_financial_data;
    @BindView(R.id.lab_ServiceDocuments)
    ListView mServiceDocuments;
    @BindView(R.id.lab_ServiceContacts)
    ListView mServiceContacts;
    @BindView(R.id.lab_ServiceAttachments)
    ListView mServiceAttachments;
    @BindView(R.id.lab_businessspartnerlist_ib)
    ImageButton mlab_businessspartnerlist_ib;
    @BindView(R.id.lab_bussinespartneredit_ib)
    ImageButton mlab_bussinespartneredit_ib;
    @BindView(R.id.lab_item)
    ImageButton mlab_item;
    @BindView(R.id.lab_attachmentdd_ib)
    ImageButton mlab_attachmentdd_ib;
    @BindView(R.id.lab_documentconvert_ib)
    ImageButton mlab_documentconvert_ib;
    @BindView(R.id.lab_CntctPrsn)
    TextView mlab_CntctPrsn;
    @BindView(R.id.lab_E_Mail)
    TextView mlab_E_Mail;
    @BindView(R.id.lab_VatIdUnCmp)
    TextView mlab_VatIdUnCmp;
    @BindView(R.id.lab_LicTradNum)
    TextView mlab_LicTradNum;
    @BindView(R.id.label_conversation)
    TextView mlabel_conversation;
    @BindView(R.id.label_service_messages)
    TextView mlabel_service_messages;
    @BindView(R.id.frame_service_messages)
    FrameLayout mframe_service_messages;

    @BindView(R.id.frame_conversation_wrong)
    FrameLayout mframe_conversation_wrong;
    @BindView(R.id.lab_documentadd_ib)
    ImageButton mlab_documentadd_ib;
    @BindView(R.id.view_conversation_wrong)
    View mview_conversation_wrong;

    // </editor-fold> 
    // endregion

    // region AddSalesOrder
    private void AddSalesOrder() {
        Intent b = new Intent(getBaseContext(), DocumentActivity.class);

        String ObjType = "17";
        b.putExtra("ObjType", ObjType);

        String DocEntry = "0";
        b.putExtra("DocEntry", DocEntry);

        String DocNum = "";
        b.putExtra("DocNum", DocNum);

        String CardCode = customer;
        b.putExtra("CardCode", CardCode);

        String CardName = custmrName;
        b.putExtra("CardName", CardName);

        b.putExtra("callID", callID);

        b.putExtra("BoxList", BoxList);

        b.putExtra("Warranty", Warranty);

        b.putExtra("GroupNum", GroupNum);

        startActivityForResult(b, 91);
    }
    // endregion

    private Menu mmenu;

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    final int CONTEXT_MENU_DELIVERY = 1;
    final int CONTEXT_MENU_INVOICE = 2;

    private long NewcallID = 0;
    private int callID = 0;
    private boolean IsLoaded = false;
    private String AsyncTask = "";

    private String descrption = "";
    private String resolution = "";
    private String pri_id = "";
    private String customer = "";
    private String custmrName = "";
    private String GroupName = "";
    private String U_damage = "";
    private String U_cause = "";
    private String U_measurement = "";
    private String U_findings = "";
    private String U_condition = "";
    private boolean Autoprint = false;
    private String ItemCode = "";
    private String BoxList = "";
    private String Warranty = "N";
    private String GroupNum = "-1";
    private String conversation = "";
    private String service_messages = "";
    private String oCardCode = "";
    private String financial_data = "N";
    private String itemName = "";
    private String internalSN = "";
    private String QuestionnaireExists = "0";
    private String LicTradNum = "";
    private String VatIdUnCmp = "";
    private String E_Mail = "";
    private String CntctPrsn = "";

    public ArrayList<HashMap<String, String>> servicecontacts = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> servicedocuments = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> serviceattachments = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> servicedocumentstoselect = new ArrayList<HashMap<String, String>>();

    private ArrayList<Integer> selectedItemsDocuments;

    private boolean InDownload = false;
    private int DownloadID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        ButterKnife.bind(this);

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Logged, then the process ends: the app cannot go on after it.
                Log.e("error", "Uncaught exception", ex);
                System.exit(1);
            }
        });

        // region odbierz parametry
        if (savedInstanceState == null) {
            Intent myIntent = getIntent();

            this.callID = myIntent.getIntExtra("callID", 0);

            this.BoxList = myIntent.getStringExtra("BoxList");

            this.Autoprint = myIntent.getBooleanExtra("Autoprint", false);
        }
        else {
            this.callID = savedInstanceState.getInt("callID", 0);

            this.BoxList = savedInstanceState.getString( "BoxList");

            this.Autoprint = savedInstanceState.getBoolean("Autoprint", false);
        }
        // endregion

        //region mServiceContacts.setOnItemClickListener
        this.mServiceContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Long ClgCode = Long.parseLong(servicecontacts.get(arg2).get("ClgCode"));

                Intent iApp = new Intent(getBaseContext(), ActionActivity.class);
                iApp.putExtra("ClgCode", ClgCode);
                startActivity(iApp);
            }
        });
        //endregion

        //region mlab_documentadd_ib.setOnClickListener(new View.OnClickListener()
        mlab_documentadd_ib.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean Exist = false;
                for (HashMap<String, String> params : servicedocuments)
                {
                    if (params.get("Object").equals("17"))
                    {
                        if (params.get("DocStatus").equals("O"))
                        {
                            Exist = true;
                        }
                    }
                }

                if (Exist)
                {
                    new AlertDialog.Builder(ServiceActivity.this)
                            .setTitle(getString(R.string.documents_17))
                            .setMessage(getString(R.string.label_open_sales_order_already_exists_do_you_want_add_new))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AddSalesOrder();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else
                {
                    AddSalesOrder();
                }
            }
        });
        //endregion

        //region mlab_documentconvert_ib.setOnClickListener
        mlab_documentconvert_ib.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                registerForContextMenu(mlab_documentconvert_ib);
                openContextMenu(mlab_documentconvert_ib);
            }
        });
        //endregion

        //region mlab_attachmentdd_ib.setOnClickListener(new View.OnClickListener()
        mlab_attachmentdd_ib.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent b = new Intent(getBaseContext(), UploadActivity.class);

                String ObjType = "191";
                b.putExtra( "ObjType", ObjType);

                int DocEntry = callID;
                b.putExtra("DocEntry", DocEntry);

                int DocNum = callID;
                b.putExtra("DocNum", DocNum);

                startActivityForResult(b, 36);
            }
        });
        //endregion


        //region mServiceDocuments.setOnItemClickListener
        mServiceDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String,String> obj = servicedocuments.get(position);

                Intent b = new Intent(getBaseContext(), DocumentActivity.class);

                b.putExtra( "ObjType", obj.get( "Object"));
                b.putExtra("DocEntry", obj.get( "DocAbs"));
                b.putExtra("DocNum", obj.get( "DocNumber"));
                b.putExtra("callID", callID );
                b.putExtra("BoxList", BoxList );
                b.putExtra("Warranty", Warranty );
                b.putExtra("GroupNum", GroupNum );
                startActivityForResult(b, 92);
            }
        });
        //endregion

        //region mlab_item.setOnClickListener
        mlab_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!ItemCode.equals("")) {
                    Intent b = new Intent(getBaseContext(), ItemActivity.class);
                    b.putExtra("ItemCode", ItemCode);
                    startActivity(b);
                }
            }
        });
        //endregion

        //region mlab_bussinespartneredit_ib.setOnClickListener(new View.OnClickListener()
        mlab_bussinespartneredit_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            ((RMGM)getApplication()).setBusinessPartnerItemRefresh(false);
            Intent b = new Intent(getBaseContext(), BussinesPartnerEditActivity.class);
            startActivityForResult(b, 93);
            }
        });
        //endregion

        //region mlab_businessspartnerlist_ib.setOnClickListener(new View.OnClickListener()
        mlab_businessspartnerlist_ib.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent b = new Intent(getBaseContext(), BusinessPartnerListActivity.class);

                String CardCode = customer;
                b.putExtra("CardCode", CardCode);

                String CardName = custmrName;
                b.putExtra("CardName", CardName);

                ((RMGM)getApplication()).setBusinessPartnerListUpdatedServiceId(Integer.toString(callID));

                startActivityForResult(b, 94);
            }
        });
        //endregion

        //region mServiceAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener()
        mServiceAttachments.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                HashMap<String,String> obj = serviceattachments.get(arg2);

                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.label_started_downloading) + " " + obj.get("name").toString(), Toast.LENGTH_LONG);
                toast.show();

                InDownload = true;

                Context context = getBaseContext();
                Intent intent = new Intent(context, DownloadService.class);
                String url = "https://api.service-host.example/"
                        + "RMGastroMobile_FileAttachment.php";
                url = url + "?att_id=" + obj.get("id").toString();
                intent.putExtra("url", url);
                intent.putExtra("output", obj.get("name").toString());
                DownloadID = DownloadID + 1;
                intent.putExtra("downloadID", DownloadID);

                Handler handler = new Handler();
                intent.putExtra("receiver", new ServiceActivity.DownloadReceiver(handler));
                startService(intent);

                
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                mBuilder = new NotificationCompat.Builder(getBaseContext(), "FileTrensfer");

                mBuilder.setContentTitle(obj.get("name").toString())
                        .setContentText(getString(R.string.label_downloading_in_progress))
                        .setSmallIcon(R.mipmap.ic_file_download_white_24dp);
                mBuilder.setProgress(100, 0, false);
                mNotifyManager.notify(DownloadID, mBuilder.build());
            }
        });
        //endregion

        //region Sprawdzanie kraju i wyłączenie wybranych obszarów interfejsu użytkownika
        if (((RMGM)getApplication()).getSelectedCountry().equals("CZ")) {
            mframe_conversation_wrong.setVisibility(View.GONE);
            mview_conversation_wrong.setVisibility(View.GONE);
        }
        //endregion
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshService();
    }

    // region onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service, menu);
        mmenu = menu;
        return true;
    }
    // endregion

    // region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent it;

        switch (item.getItemId())
        {
            case android.R.id.home:
                //przycisk strzałka wstecz
                finish();
                return true;
            case R.id.action_add_conversation:
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    final EditText input = new EditText(this);
                    input.setSingleLine(false);

                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            String text = input.getText().toString();
                            SaveConversation(text);

                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });

                    input.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    input.setText("");
                    input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                    builder.setTitle(R.string.menu_add_conversation);
                    AlertDialog alertToShow = builder.create();
                    alertToShow.setView(input);
                    alertToShow.setCanceledOnTouchOutside(false);
                    alertToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override  public void onDismiss(DialogInterface dialog) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
                    alertToShow.show();
                    input.requestFocus();

                    InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                }
                return true;
            case R.id.action_add: {
                {
                    it = new Intent(this, ServiceAddActivity.class);

                    it.putExtra("CardCode", customer);
                    it.putExtra("CardName", custmrName);
                    it.putExtra("Subject", mlabel_Service_Subject.getText());
                    it.putExtra("Remarks", mlab_Service_descrption.getText());
                    it.putExtra("callID", Long.valueOf(callID));

                    startActivityForResult(it, 71);
                }
                }
                return true;
            case R.id.action_download:
                ExecutePrint();
                return true;
            case R.id.action_edit: {
                {
                    it = new Intent(this, ServiceEditActivity.class);

                    it.putExtra("callID", callID);
                    it.putExtra("descrption", descrption);
                    it.putExtra("resolution", resolution);
                    it.putExtra("U_damage", U_damage);
                    it.putExtra("U_cause", U_cause);
                    it.putExtra("U_measurement", U_measurement);
                    it.putExtra("U_findings", U_findings);
                    it.putExtra("U_condition", U_condition);
                    it.putExtra("financial_data", financial_data);

                    startActivityForResult(it, 70);
                }
            }
            return true;
            case R.id.action_fill_questionnaire: {

                PackageManager manager = getPackageManager();

                Intent i = manager.getLaunchIntentForPackage("pl.renmenia.rmgastroquestionnaire");
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("callid", callID);
                    startActivity(i);
                }
                else{

                    Intent local = new Intent(Intent.ACTION_VIEW);
                    local.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    local.setData(Uri.parse("market://details?id=pl.renmenia.rmgastroquestionnaire"));
                    startActivity(local);
                }
                }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void ExecutePrint() {
        if ((pri_id != null) && (!pri_id.equals(""))) {
            Autoprint = false;
            {
                InDownload = true;

                Context context = getBaseContext();
                Intent intent = new Intent(context, DownloadService.class);
                String url = "https://api.service-host.example/"
                        + "RMGastroMobile_Print.php?pri_type=191&pri_id=" + pri_id;
                intent.putExtra("url", url);
                intent.putExtra("output", "print.pdf");
                DownloadID = DownloadID + 1;
                intent.putExtra("downloadID", DownloadID);
                Handler handler = new Handler();
                intent.putExtra("receiver", new ServiceActivity.DownloadReceiver(handler));
                startService(intent);
                mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                String FileTransferChannel = "channel_download";
                mBuilder = new NotificationCompat.Builder(getBaseContext(), FileTransferChannel);

                mBuilder.setContentTitle("print")
                        .setContentText(getString(R.string.label_downloading_in_progress))
                        .setSmallIcon(R.mipmap.ic_file_download_white_24dp);

                mBuilder.setProgress(100, 0, false);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence FileTransferName = getString(R.string.channel_download);
                    int FileTransferImportance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel ftChannel = new NotificationChannel(FileTransferChannel, FileTransferName, FileTransferImportance);
                    mNotifyManager.createNotificationChannel(ftChannel);
                }

                mNotifyManager.notify(DownloadID, mBuilder.build());
            }
        }
        else{
            sendPrintRequest();

            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.print_preparation_request_have_been_sent), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    // endregion
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if ((requestCode == 70) && (resultCode == Activity.RESULT_OK)) {
                refreshService();
            }

            if (requestCode == 91) {
                refreshService();
            }

            if (requestCode == 92) {
                refreshService();
            }

            if ((data != null) && (requestCode == 93) && (resultCode == Activity.RESULT_OK)) {
                customer = data.getStringExtra("oCardCode");
                custmrName = data.getStringExtra("CardName");

                UpdateService();
                SelectDocumentsToUpdate();
            }

            if ((data != null) && (requestCode == 94) && (resultCode == Activity.RESULT_OK)) {
                customer = data.getStringExtra("oCardCode");
                custmrName = data.getStringExtra("CardName");


                UpdateService();
                SelectDocumentsToUpdate();
            }

            if ((data != null) && (requestCode == 71)) {
                NewcallID = data.getLongExtra("NewcallID", Long.valueOf( callID));

                Intent intent = new Intent(getBaseContext(), ServiceActivity.class);

                int callID = (int) NewcallID;
                intent.putExtra("callID", callID);

                startActivity(intent);
            }

            if (requestCode == 66)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    sendPrintRequest();
                }
            }

        } catch (Exception ex) {
            Toast toast = Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();

            ((RMGM)getApplication()).RegisterMessage( "fatal", ex.getMessage());
        }
    }

    private void SelectDocumentsToUpdate()
    {
        selectedItemsDocuments = new ArrayList<Integer>();
        final List<CharSequence> charArr = new ArrayList<CharSequence>();

        boolean Empty = true;

        servicedocumentstoselect.clear();

        for (HashMap<String,String> params : servicedocuments)
        {
            if (params.get("Object").equals("17"))
            {
                if (params.get("DocStatus").equals("O"))
                {
                    servicedocumentstoselect.add(params);
                }
            }
        }

        for (HashMap<String,String> params : servicedocumentstoselect)
        {
            Empty = false;

            String Object = params.get("Object");
            if ((Object != "-1") && (Object != "")) {
                String name = "documents_" + Object;
                int identifier = getResources().getIdentifier(name, "string", this.getPackageName());
                if (identifier > 0) {
                    String Label = getResources().getString(identifier) + " " + params.get("DocNumber");

                    charArr.add(Label);
                }
            }
        }

        CharSequence[] cs = charArr.toArray(new CharSequence[charArr.size()]);

        if (!Empty)
        {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_choose_document_to_change_business_partner))
                    .setMultiChoiceItems(cs, null, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int item, boolean isChecked)
                        {
                            if (isChecked) {
                                selectedItemsDocuments.add(item);
                            }
                            else if (selectedItemsDocuments.contains(item)) {
                                selectedItemsDocuments.remove(Integer.valueOf(item));
                            }
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            if (selectedItemsDocuments.size() !=0)
                            {
                                String xml = "<?xml version=\"1.0\"?>";
                                xml = xml + "<update>";

                                xml = xml + "<CardCode>" +  XMLHelper.Param4XML(customer) + "</CardCode>";

                                xml = xml + "<documents>";

                                for (int ii = 0; ii < selectedItemsDocuments.size(); ii++) {
                                    final HashMap<String, String> Document = servicedocumentstoselect.get(selectedItemsDocuments.get(ii));

                                    if (Document.get("Object").equals("17")) {
                                        if (Document.get("DocStatus").equals("O")) {
                                            xml = xml + "<document>";

                                            xml = xml + "<ObjType>" + Document.get("Object") + "</ObjType>";
                                            xml = xml + "<DocEntry>" + Document.get("DocAbs") + "</DocEntry>";
                                            xml = xml + "<DocNum>" + Document.get("DocNumber") + "</DocNum>";

                                            xml = xml + "</document>";
                                        }
                                    }
                                }

                                xml = xml + "</documents>";
                                xml = xml + "</update>";


                                UpdateServiceDocuments(xml);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }


    private void SaveConversation(String text) {

        RequestTask task = new RequestTask();
        task.delegateServiceActivity = this;
        String operation = "RMGastroMobile_ServiceAddConversation.php";

        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();
        String CompanyUsername = ((RMGM)getApplication()).getCompanyUsername();

        if ((callID != 0) && !text.equals("") && GUID != null && GUID != "") {
            task.execute("https://api.service-host.example/" + operation,
                    "GUID", GUID,
                    "CardCode", AccessCardCode,
                    "SelectedCountry", SelectedCountry,
                    "callID", Integer.toString(callID),
                    "conversation", text.replace("\n", "|n|"),
                    "CompanyUsername", CompanyUsername);
        }
    }

    public void UpdateService() {
        String xml;
        xml = "<?xml version=\"1.0\"?>";
        xml = xml + "<businesspartner>";

        xml = xml + "<Customer>" + XMLHelper.Param4XML(customer) + "</Customer>";
        xml = xml + "<CustName>" + XMLHelper.Param4XML(custmrName) + " </CustName>";

        xml = xml + "</businesspartner>";


        RequestTask task = new RequestTask();
        task.delegateServiceActivity = this;
        String operation = "RMGastroMobile_BusinessPartnerListUpdateServis.php";

        task.execute("https://api.service-host.example/" + operation,
                "xml", xml,
                "GUID", ((RMGM)getApplication()).getAccessGUID(),
                "AccessCardCode", ((RMGM)getApplication()).getAccessSelectedCardCode(),
                "SelectedCountry",((RMGM)getApplication()).getSelectedCountry(),
                "SrcCallId", Integer.toString(callID));
    }

    private void UpdateServiceDocuments(String xml) {

        RequestTask task = new RequestTask();
        task.delegateServiceActivity = this;
        String operation = "RMGastroMobile_UpdateServiseDocuments.php";

        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();
        String CompanyUsername = ((RMGM)getApplication()).getCompanyUsername();
        String CompanyPassword = ((RMGM)getApplication()).getCompanyPassword();

        task.execute("https://api.service-host.example/" + operation,
                "xml", xml,
                "GUID",GUID,
                "AccessCardCode", AccessCardCode,
                "SelectedCountry", SelectedCountry,
                "SrcCallId", Integer.toString(callID),
                "CompanyUsername", CompanyUsername,
                "CompanyPassword", CompanyPassword);
    }

    private void sendPrintRequest() {
        AsyncTask = "sendPrintRequest";
        RequestTask task = new RequestTask();
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

        task.delegateServiceActivity = this;
        task.execute("https://api.service-host.example/RMGastroMobile_ServicePrintRequest.php",
                "GUID", GUID,
                "cardcode", AccessCardCode,
                "SelectedCountry", SelectedCountry,
                "callId", Integer.toString(callID));
    }

    private void refreshService() {
        AsyncTask = "refreshService";
        RequestTask task = new RequestTask();
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

        task.delegateServiceActivity = this;
        task.execute("https://api.service-host.example/RMGastroMobile_ServiceActivity.php",
                "GUID", GUID,
                "cardcode", AccessCardCode,
                "SelectedCountry", SelectedCountry,
                "callId", Integer.toString(callID));
    }

    private void convertDocuments(String objType) {
        AsyncTask = "refreshService";
        RequestTask task = new RequestTask();
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

        task.delegateServiceActivity = this;
        task.execute("https://api.service-host.example/RMGastroMobile_ServiceActivityConvertDocuments.php",
                "GUID", GUID,
                "cardcode", AccessCardCode,
                "SelectedCountry", SelectedCountry,
                "callId", Integer.toString(callID),
                "ObjType", objType);
    }

    public void AsyncTaskResponse(String response)
    {
        IsLoaded = false;

        String message = response;

        if (!response.equals(""))
        {
            Document doc = XMLHelper.getDomElement(response); // getting DOM element

            if (doc != null)
            {

                NodeList response_ = doc.getElementsByTagName("response");
                if (response_.getLength() == 1)
                {

                    NodeList nl = doc.getElementsByTagName("service");

                    if (nl.getLength() > 0){
                        for (int i = 0; i < nl.getLength(); i++)
                        {
                            ShippingsInfo shippings = new ShippingsInfo();
                            Element e = (Element) nl.item(i);

                            Element DocNum_ = (Element) e.getElementsByTagName("DocNum").item(0);
                            String DocNum = XMLHelper.getCharacterDataFromElement(DocNum_);

                            this.setTitle(getString(R.string.menu_service_call) + " " + Integer.toString(callID));
                            mlab_ServiceNumber.setText(getString(R.string.label_service_call) + " " + Integer.toString(callID));

                            Element Status_ = (Element) e.getElementsByTagName("Status").item(0);
                            String Status = XMLHelper.getCharacterDataFromElement(Status_);
                            mlabel_Service_Status.setText(Status);

                            Element Item_ = (Element) e.getElementsByTagName("itemName").item(0);
                            itemName = XMLHelper.getCharacterDataFromElement(Item_);

                            Element ItemCode_ = (Element) e.getElementsByTagName("itemCode").item(0);
                            ItemCode = XMLHelper.getCharacterDataFromElement(ItemCode_);

                            Element Subject_ = (Element) e.getElementsByTagName("subject").item(0);
                            String Subject = XMLHelper.getCharacterDataFromElement(Subject_);
                            mlabel_Service_Subject.setText(Subject);

                            Element CreateDateTime_ = (Element) e.getElementsByTagName("CreateDateTime").item(0);
                            String CreateDateTime = XMLHelper.getCharacterDataFromElement(CreateDateTime_);
                            mlabel_Service_CreateDate.setText(CreateDateTime);

                            Element descrption_ = (Element) e.getElementsByTagName("descrption").item(0);
                            descrption = XMLHelper.getCharacterDataFromElement(descrption_);

                            Element resolution_ = (Element) e.getElementsByTagName("resolution").item(0);
                            resolution = XMLHelper.getCharacterDataFromElement(resolution_);

                            Element pri_id_ = (Element) e.getElementsByTagName("pri_id").item(0);
                            pri_id = XMLHelper.getCharacterDataFromElement(pri_id_);

                            Element Customer_ = (Element) e.getElementsByTagName("customer").item(0);
                            customer = XMLHelper.getCharacterDataFromElement(Customer_);

                            Element CustmrName_ = (Element) e.getElementsByTagName("custmrName").item(0);
                            custmrName = XMLHelper.getCharacterDataFromElement(CustmrName_);

                            Element GroupName_ = (Element) e.getElementsByTagName("GroupName").item(0);
                            GroupName = XMLHelper.getCharacterDataFromElement(GroupName_);

                            Element U_damage_ = (Element) e.getElementsByTagName("U_damage").item(0);
                            U_damage = XMLHelper.getCharacterDataFromElement(U_damage_);

                            Element U_cause_ = (Element) e.getElementsByTagName("U_cause").item(0);
                            U_cause = XMLHelper.getCharacterDataFromElement(U_cause_);

                            Element U_measurement_ = (Element) e.getElementsByTagName("U_measurement").item(0);
                            U_measurement = XMLHelper.getCharacterDataFromElement(U_measurement_);

                            Element U_findings_ = (Element) e.getElementsByTagName("U_findings").item(0);
                            U_findings = XMLHelper.getCharacterDataFromElement(U_findings_);

                            Element U_condition_ = (Element) e.getElementsByTagName("U_condition").item(0);
                            U_condition = XMLHelper.getCharacterDataFromElement(U_condition_);

                            Element Warranty_ = (Element) e.getElementsByTagName("Warranty").item(0);
                            Warranty = XMLHelper.getCharacterDataFromElement(Warranty_);

                            Element GroupNum_ = (Element) e.getElementsByTagName("GroupNum").item(0);
                            GroupNum = XMLHelper.getCharacterDataFromElement(GroupNum_);

                            Element conversation_ = (Element) e.getElementsByTagName("conversation").item(0);
                            conversation = XMLHelper.getCharacterDataFromElement(conversation_);

                            Element service_messages_ = (Element) e.getElementsByTagName("service_messages").item(0);
                            service_messages = XMLHelper.getCharacterDataFromElement(service_messages_);

                            Element financial_data_ = (Element) e.getElementsByTagName("financial_data").item(0);
                            financial_data = XMLHelper.getCharacterDataFromElement(financial_data_);

                            Element internalSN_ = (Element) e.getElementsByTagName("internalSN").item(0);
                            internalSN = XMLHelper.getCharacterDataFromElement(internalSN_);

                            Element BoxList_ = (Element) e.getElementsByTagName("BoxList").item(0);
                            BoxList = XMLHelper.getCharacterDataFromElement(BoxList_);

                            Element QuestionnaireExists_ = (Element) e.getElementsByTagName("QuestionnaireExists").item(0);
                            QuestionnaireExists = XMLHelper.getCharacterDataFromElement(QuestionnaireExists_);

                            Element LicTradNum_ = (Element) e.getElementsByTagName("LicTradNum").item(0);
                            LicTradNum = XMLHelper.getCharacterDataFromElement(LicTradNum_);

                            Element VatIdUnCmp_ = (Element) e.getElementsByTagName("VatIdUnCmp").item(0);
                            VatIdUnCmp = XMLHelper.getCharacterDataFromElement(VatIdUnCmp_);

                            Element E_Mail_ = (Element) e.getElementsByTagName("E_Mail").item(0);
                            E_Mail = XMLHelper.getCharacterDataFromElement(E_Mail_);

                            Element CntctPrsn_ = (Element) e.getElementsByTagName("CntctPrsn").item(0);
                            CntctPrsn = XMLHelper.getCharacterDataFromElement(CntctPrsn_);

                            if (internalSN.equals("")) {
                                mlabel_Service_Item.setText(itemName);
                            }
                            else {
                                mlabel_Service_Item.setText(itemName + "\n" + getString(R.string.label_serial_number) + ": " + internalSN);
                            }

                        }

                        servicecontacts.clear();

                        nl = doc.getElementsByTagName("servicecontact");

                        if (nl.getLength() > 0){
                            for (int i = 0; i < nl.getLength(); i++)
                            {

                                HashMap<String,String> params = new HashMap<String,String>();

                                Element e = (Element) nl.item(i);

                                Element ClgCode_ = (Element) e.getElementsByTagName("ClgCode").item(0);
                                String ClgCode_Text = XMLHelper.getCharacterDataFromElement(ClgCode_);
                                params.put("ClgCode", ClgCode_Text);

                                Element Details_ = (Element) e.getElementsByTagName("Details").item(0);
                                String Details_Text = XMLHelper.getCharacterDataFromElement(Details_);
                                params.put("Details", Details_Text);

                                Element B_Date_ = (Element) e.getElementsByTagName("B_Date").item(0);
                                String B_Date_Text = XMLHelper.getCharacterDataFromElement(B_Date_);
                                params.put("B_Date", B_Date_Text);

                                Element E_Date_ = (Element) e.getElementsByTagName("E_Date").item(0);
                                String E_Date_Text = XMLHelper.getCharacterDataFromElement(E_Date_);
                                params.put("E_Date", E_Date_Text);

                                Element OCLSName_ = (Element) e.getElementsByTagName("OCLSName").item(0);
                                String OCLSName_Text = XMLHelper.getCharacterDataFromElement(OCLSName_);
                                params.put("OCLSName", OCLSName_Text);

                                servicecontacts.add(params);
                            }
                        }

                        servicedocuments.clear();

                        nl = doc.getElementsByTagName("servicedocument");

                        if (nl.getLength() > 0){
                            for (int i = 0; i < nl.getLength(); i++)
                            {

                                HashMap<String,String> params = new HashMap<String,String>();

                                Element e = (Element) nl.item(i);


                                Element Type = (Element) e.getElementsByTagName("Type").item(0);
                                String Type_Text = XMLHelper.getCharacterDataFromElement(Type);
                                params.put("Type", Type_Text);

                                Element Line = (Element) e.getElementsByTagName("Line").item(0);
                                String Line_Text = XMLHelper.getCharacterDataFromElement(Line);
                                params.put("Line", Line_Text);

                                Element Object = (Element) e.getElementsByTagName("Object").item(0);
                                String Object_Text = XMLHelper.getCharacterDataFromElement(Object);
                                params.put("Object", Object_Text);

                                Element DocAbs = (Element) e.getElementsByTagName("DocAbs").item(0);
                                String DocAbs_Text = XMLHelper.getCharacterDataFromElement(DocAbs);
                                params.put("DocAbs", DocAbs_Text);

                                Element DocNumber = (Element) e.getElementsByTagName("DocNumber").item(0);
                                String DocNumber_Text = XMLHelper.getCharacterDataFromElement(DocNumber);
                                params.put("DocNumber", DocNumber_Text);

                                Element DocPstDate = (Element) e.getElementsByTagName("DocPstDate").item(0);
                                String Date_ = XMLHelper.getCharacterDataFromElement(DocPstDate);
                                params.put("DocPstDate", Date_);

                                Element DocTotal = (Element) e.getElementsByTagName("DocTotal").item(0);
                                String Value_ = XMLHelper.getCharacterDataFromElement(DocTotal);
                                params.put("DocTotal", Value_);

                                Element DocCur = (Element) e.getElementsByTagName("DocCur").item(0);
                                String DocCur_ = XMLHelper.getCharacterDataFromElement(DocCur);
                                params.put("DocCur", DocCur_);

                                Element DocStatus = (Element) e.getElementsByTagName("DocStatus").item(0);
                                String DocStatus_ = XMLHelper.getCharacterDataFromElement(DocStatus);
                                params.put("DocStatus", DocStatus_);

                                Element ItemCode = (Element) e.getElementsByTagName("ItemCode").item(0);
                                String ItemCode_ = XMLHelper.getCharacterDataFromElement(ItemCode);
                                params.put("ItemCode", ItemCode_);

                                Element Dscription = (Element) e.getElementsByTagName("Dscription").item(0);
                                String Dscription_ = XMLHelper.getCharacterDataFromElement(Dscription);
                                params.put("Dscription", Dscription_);

                                Element Quantity = (Element) e.getElementsByTagName("Quantity").item(0);
                                String Quantity_ = XMLHelper.getCharacterDataFromElement(Quantity);
                                params.put("Quantity", Quantity_);

                                Element FromWhsCod = (Element) e.getElementsByTagName("FromWhsCod").item(0);
                                String FromWhsCod_ = XMLHelper.getCharacterDataFromElement(FromWhsCod);
                                params.put("FromWhsCod", FromWhsCod_);

                                Element ToWhsCod = (Element) e.getElementsByTagName("ToWhsCod").item(0);
                                String ToWhsCod_ = XMLHelper.getCharacterDataFromElement(ToWhsCod);
                                params.put("ToWhsCod", ToWhsCod_);


                                servicedocuments.add(params);
                            }
                        }

                        serviceattachments.clear();

                        nl = doc.getElementsByTagName("serviceattachment");

                        if (nl.getLength() > 0){
                            for (int i = 0; i < nl.getLength(); i++)
                            {

                                HashMap<String,String> params = new HashMap<String,String>();

                                Element e = (Element) nl.item(i);


                                Element id = (Element) e.getElementsByTagName("id").item(0);
                                String id_ = XMLHelper.getCharacterDataFromElement(id);
                                params.put("id", id_);

                                Element name = (Element) e.getElementsByTagName("name").item(0);
                                String name_ = XMLHelper.getCharacterDataFromElement(name);
                                params.put("name", name_);

                                Element size = (Element) e.getElementsByTagName("size").item(0);
                                String size_ = XMLHelper.getCharacterDataFromElement(size);
                                params.put("size", size_);

                                serviceattachments.add(params);

                            }

                        }

                        IsLoaded = true;
                        message = "";
                    }

                    if (doc.getElementsByTagName("printrequest").getLength() > 0){
                        IsLoaded = true;
                        message = "";
                    }

                }
                else
                {
                    message = getString(R.string.error_incorrect_response);
                }

                NodeList response_convert = doc.getElementsByTagName("response_convert");
                if (response_convert.getLength() == 1)
                {
                    String ObjType = "";

                    NodeList nl = doc.getElementsByTagName("document");

                    if (nl.getLength() > 0){
                        for (int i = 0; i < nl.getLength(); i++)
                        {
                            Element e = (Element) nl.item(i);

                            Element ObjType_ = (Element) e.getElementsByTagName("ObjType").item(0);
                            ObjType = XMLHelper.getCharacterDataFromElement(ObjType_);

                        }

                        ArrayList<HashMap<String, String>> documentpositions = new ArrayList<HashMap<String, String>>();

                        documentpositions.clear();

                        nl = doc.getElementsByTagName("documentposition");

                        if (nl.getLength() > 0)
                        {
                            for (int i = 0; i < nl.getLength(); i++)
                            {

                                HashMap<String, String> params = new HashMap<String, String>();

                                Element e = (Element) nl.item(i);


                                Element LineNum = (Element) e.getElementsByTagName("LineNum").item(0);
                                String LineNum_ = XMLHelper.getCharacterDataFromElement(LineNum);
                                params.put("LineNum", LineNum_);

                                Element ItemCode = (Element) e.getElementsByTagName("ItemCode").item(0);
                                String ItemCode_ = XMLHelper.getCharacterDataFromElement(ItemCode);
                                params.put("ItemCode", ItemCode_);

                                Element Dscription = (Element) e.getElementsByTagName("Dscription").item(0);
                                String Dscription_ = XMLHelper.getCharacterDataFromElement(Dscription);
                                params.put("Dscription", Dscription_);

                                Element Quantity = (Element) e.getElementsByTagName("Quantity").item(0);
                                String Quantity_ = XMLHelper.getCharacterDataFromElement(Quantity);
                                params.put("Quantity", Quantity_);

                                Element FromWhsCod = (Element) e.getElementsByTagName("FromWhsCod").item(0);
                                String FromWhsCod_ = XMLHelper.getCharacterDataFromElement(FromWhsCod);
                                params.put("FromWhsCod", FromWhsCod_);

                                Element ToWhsCod = (Element) e.getElementsByTagName("ToWhsCod").item(0);
                                String ToWhsCod_ = XMLHelper.getCharacterDataFromElement(ToWhsCod);
                                params.put("ToWhsCod", ToWhsCod_);

                                Element Price = (Element) e.getElementsByTagName("Price").item(0);
                                String Price_ = XMLHelper.getCharacterDataFromElement(Price);
                                params.put("Price", Price_);

                                Element DiscPrcnt = (Element) e.getElementsByTagName("DiscPrcnt").item(0);
                                String DiscPrcnt_ = XMLHelper.getCharacterDataFromElement(DiscPrcnt);
                                params.put("DiscPrcnt", DiscPrcnt_);

                                Element LineTotal = (Element) e.getElementsByTagName("LineTotal").item(0);
                                String LineTotal_ = XMLHelper.getCharacterDataFromElement(LineTotal);
                                params.put("LineTotal", LineTotal_);

                                Element Currency = (Element) e.getElementsByTagName("Currency").item(0);
                                String Currency_ = XMLHelper.getCharacterDataFromElement(Currency);
                                params.put("Currency", Currency_);

                                Element BaseType = (Element) e.getElementsByTagName("BaseType").item(0);
                                String BaseType_ = XMLHelper.getCharacterDataFromElement(BaseType);
                                params.put("BaseType", BaseType_);

                                Element BaseEntry = (Element) e.getElementsByTagName("BaseEntry").item(0);
                                String BaseEntry_ = XMLHelper.getCharacterDataFromElement(BaseEntry);
                                params.put("BaseEntry", BaseEntry_);

                                Element BaseRef = (Element) e.getElementsByTagName("BaseRef").item(0);
                                String BaseRef_ = XMLHelper.getCharacterDataFromElement(BaseRef);
                                params.put("BaseRef", BaseRef_);

                                Element BaseLine = (Element) e.getElementsByTagName("BaseLine").item(0);
                                String BaseLine_ = XMLHelper.getCharacterDataFromElement(BaseLine);
                                params.put("BaseLine", BaseLine_);

                                Element OnHand = (Element) e.getElementsByTagName("OnHand").item(0);
                                String OnHand_ = XMLHelper.getCharacterDataFromElement(OnHand);
                                params.put("OnHand", OnHand_);

                                Element LineStatus = (Element) e.getElementsByTagName("LineStatus").item(0);
                                String LineStatus_ = XMLHelper.getCharacterDataFromElement(LineStatus);
                                params.put("LineStatus", LineStatus_);

                                Element OpenQty = (Element) e.getElementsByTagName("OpenQty").item(0);
                                String OpenQty_ = XMLHelper.getCharacterDataFromElement(OpenQty);
                                params.put("OpenQty", OpenQty_);

                                Element VatPrcnt = (Element) e.getElementsByTagName("VatPrcnt").item(0);
                                String VatPrcnt_ = XMLHelper.getCharacterDataFromElement(VatPrcnt);
                                params.put("VatPrcnt", VatPrcnt_);

                                Element InvntItem = (Element) e.getElementsByTagName("InvntItem").item(0);
                                String InvntItem_ = XMLHelper.getCharacterDataFromElement(InvntItem);
                                params.put("InvntItem", InvntItem_);

                                Element Warranty = (Element) e.getElementsByTagName("U_warranty").item(0);
                                String Warranty_ = XMLHelper.getCharacterDataFromElement(Warranty);
                                params.put("Warranty", XMLHelper.getCharacterDataFromElement(Warranty));

                                Element OcrCode = (Element) e.getElementsByTagName("OcrCode").item(0);
                                String OcrCode_ = XMLHelper.getCharacterDataFromElement(OcrCode);
                                params.put("OcrCode", OcrCode_);

                                Element OnStock = (Element) e.getElementsByTagName("OnStock").item(0);
                                String OnStock_ = XMLHelper.getCharacterDataFromElement(OnStock);
                                params.put("OnStock", OnStock_);

                                documentpositions.add(params);
                            }
                        }

                        if (documentpositions.size() > 0) {
                            Intent b = new Intent(getBaseContext(), DocumentActivity.class);

                            b.putExtra("ObjType", ObjType);

                            String DocEntry = "0";
                            b.putExtra("DocEntry", DocEntry);

                            String DocNum = "";
                            b.putExtra("DocNum", DocNum);

                            String CardCode = customer;
                            b.putExtra("CardCode", CardCode);

                            String CardName = custmrName;
                            b.putExtra("CardName", CardName);

                            b.putExtra("callID", callID);

                            b.putExtra("BoxList", BoxList);

                            b.putExtra("Warranty", Warranty);

                            b.putExtra("GroupNum", GroupNum);

                            boolean Process = true;
                            b.putExtra("Process", Process);

                            ((RMGM)getApplication()).setDocumentPositions(documentpositions);

                            startActivityForResult(b, 95);
                            message = "";
                        } else {
                            message = getString(R.string.label_there_are_no_open_positions_to_copy);
                        }
                    }
                    else
                    {
                        message = "";
                    }
                }

                NodeList response_update = doc.getElementsByTagName("response_update");
                if (response_update.getLength() == 1){
                    for (int i = 0; i < response_update.getLength(); i++)
                    {
                        Element update = (Element) response_update.item(i);

                        Element update_ = (Element) update.getElementsByTagName("message").item(0);
                        message = XMLHelper.getCharacterDataFromElement(update_);
                    }
                }

                NodeList response_updatedocuments = doc.getElementsByTagName("response_updatedocuments");
                if (response_updatedocuments.getLength() == 1){
                    for (int i = 0; i < response_updatedocuments.getLength(); i++)
                    {
                        Element updatedocuments = (Element) response_updatedocuments.item(i);

                        Element message_ = (Element) updatedocuments.getElementsByTagName("message").item(0);
                        message = XMLHelper.getCharacterDataFromElement(message_);
                        message = message.replace("|n|", "\n");
                    }
                }

                NodeList response_add_conversation = doc.getElementsByTagName("response_add_conversation");
                if (response_add_conversation.getLength() == 1)
                {
                    for (int i = 0; i < response_add_conversation.getLength(); i++)
                    {
                        Element add_conversation = (Element) response_add_conversation.item(i);

                        Element message_ = (Element) add_conversation.getElementsByTagName("message").item(0);
                        message = XMLHelper.getCharacterDataFromElement(message_);
                        message = message.replace("|n|", "\n");

                        if (message.equals(""))
                        {
                            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.label_conversation_added), Toast.LENGTH_LONG);
                            toast.show();

                            refreshService();
                        }
                    }
                }
            }
        }
        else
        {
            message = getString(R.string.error_no_response);
        }

        if (message != "") {
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
            toast.show();

            if (message.equals(getString(R.string.error_no_internet_connection))
                    || message.equals(getString(R.string.error_bad_site_address))
                    || message.equals(getString(R.string.error_no_server_response)))
            {
                Snackbar snackbar = Snackbar
                        .make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if (AsyncTask.equals("sendPrintRequest")) {
                                    sendPrintRequest();
                                }

                                if (AsyncTask.equals("refreshService")) {
                                    refreshService();
                                }
                            }
                        });

                // Changing message text color
                View sbView = snackbar.getView();
                TextView sbtextView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                sbtextView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                // Changing action button text color
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));

                snackbar.show();
            }

        }

        ShowServicecontactsAdapter();
        ShowServicedocumentsAdapter();
        ShowAttachmentsAdapter();

        Utility.setListViewHeightBasedOnChildren(mServiceContacts);
        Utility.setListViewHeightBasedOnChildren(mServiceDocuments);
        Utility.setListViewHeightBasedOnChildren(mServiceAttachments);

        //If is set to Autoprint, print automatically
        if ((pri_id != null) && (!pri_id.equals(""))) {
            if (Autoprint) {
                ExecutePrint();
            }
        }

        Setlabels();
    }

    private void Setlabels() {
        this.mlab_Service_descrption.setText(descrption.replace("|n|", "\n"));
        this.mlab_Service_resolution.setText(resolution.replace("|n|", "\n"));
        this.mlab_customer.setText(customer);
        this.mlab_custmrName.setText(custmrName);
        this.mlab_GroupName.setText(GroupName);
        this.mlabel_u_damage.setText(U_damage);
        this.mlabel_u_cause.setText(U_cause);
        this.mlabel_u_measurement.setText(U_measurement);
        this.mlabel_u_findings.setText(U_findings);
        this.mlabel_u_condition.setText(U_condition);
        this.mlabel_conversation.setText(conversation.replace("#NL", "\n"));
        this.mlabel_service_messages.setText(service_messages.replace("#NL", "\n"));
        this.mlab_LicTradNum.setText(LicTradNum);
        this.mlab_VatIdUnCmp.setText(VatIdUnCmp);
        this.mlab_E_Mail.setText(E_Mail);
        this.mlab_CntctPrsn.setText(CntctPrsn);

        if (financial_data.equals("Y"))
        {
            mlabel_financial_data.setText(getString(R.string.label_yes));
        }
        else
        {
            mlabel_financial_data.setText(getString(R.string.label_no));
        }

        if (mmenu != null) {
            MenuItem action_add;
            MenuItem action_edit;
            MenuItem action_download;
            MenuItem action_consersation_add;
            MenuItem action_questionnaire_fill;

            action_add = mmenu.findItem(R.id.action_add);
            action_edit = mmenu.findItem(R.id.action_edit);
            action_download = mmenu.findItem(R.id.action_download);
            action_consersation_add = mmenu.findItem(R.id.action_add_conversation);
            action_questionnaire_fill = mmenu.findItem(R.id.action_fill_questionnaire);

            action_edit.setVisible(IsLoaded);
            action_download.setVisible(IsLoaded);
            action_add.setVisible(IsLoaded);
            action_consersation_add.setVisible(IsLoaded);

            if (QuestionnaireExists.equals("1")){
                action_questionnaire_fill.setVisible(true);
            }
            else {
                action_questionnaire_fill.setVisible(false);
            }
        }
    }

    public void ShowServicecontactsAdapter() {
        int size = 0;

        for (HashMap<String,String> params : servicecontacts)
        {
            size++;
        }

        String[] names = new String[size];

        mServiceContacts.setAdapter(new AdapterServicecontacts(getApplicationContext(), R.layout.item_line_4, names));
    }

    public void ShowServicedocumentsAdapter() {
        int size = 0;

        for (HashMap<String,String> params : servicedocuments)
        {
            size++;
        }

        String[] names = new String[size];

        mServiceDocuments.setAdapter(new AdapterServicedocuments(getApplicationContext(), R.layout.item_article_attachment, names));
    }

    public class AdapterServicecontacts extends ArrayAdapter<String> {
        public AdapterServicecontacts(Context context, int textViewResourceId,
                                      String[] objects) {
            super(context, textViewResourceId, objects);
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

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            View row = inflater.inflate(R.layout.item_line_4, parent, false);

            HashMap<String,String> obj = servicecontacts.get(position);

            ImageView icon = (ImageView) row.findViewById(R.id.imageView);
            icon.setImageResource(R.mipmap.ic_event_black_24dp);
            icon.setColorFilter( ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP );

            TextView lineText1View = row.findViewById(R.id.lab_name);
            lineText1View.setText(getString(R.string.label_activity) + ' ' + obj.get("ClgCode"));

            TextView lineText2View = row.findViewById(R.id.lab_surname1);
            lineText2View.setText(obj.get("B_Date") + " - " + obj.get("E_Date"));

            TextView lineText3View = row.findViewById(R.id.lab_surname2);
            lineText3View.setText(obj.get("OCLSName"));

            TextView lineText4View = row.findViewById(R.id.lab_surname3);
            lineText4View.setText(obj.get("Details"));

            return row;
        }

        Context mContext;

    }

    public class AdapterServicedocuments extends ArrayAdapter<String> {
        public AdapterServicedocuments(Context context, int textViewResourceId,
                String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            HashMap<String,String> obj = servicedocuments.get(position);

            LayoutInflater inflater = getLayoutInflater();

            View row;

            if (obj.get("Type").equals("D")) {
                row = inflater.inflate(R.layout.item_line_3, parent, false);
                TextView lineText1View = row.findViewById(R.id.lab_name);

                String Object = obj.get("Object");
                if ((Object != "-1") && (Object != "")) {
                    String name = "documents_" + Object;
                    int identifier = getResources().getIdentifier(name, "string", getPackageName());
                    if (identifier > 0) {
                        String Label = getResources().getString(identifier) + " " + obj.get("DocNumber");

                        lineText1View.setText(Label);
                    }
                }

                TextView lineText2View = row.findViewById(R.id.lab_surname1);
                String lineText2 = getString(R.string.label_status) + ": ";

                if (!obj.get("DocStatus").equals("C")) {
                    lineText2 = lineText2 + getString(R.string.label_opened);
                } else {
                    lineText2 = lineText2 + getString(R.string.label_closed);
                }

                if (lineText2.equals("")){
                    lineText2 =  lineText2 + " ";
                }

                lineText2View.setText(lineText2 + obj.get("DocPstDate"));


                TextView lineText3View = row.findViewById(R.id.lab_surname2);
                lineText3View.setText(getString(R.string.label_total) + ": " + obj.get("DocTotal") + " " + obj.get("DocCur"));
            }
            else {
                row = inflater.inflate(R.layout.item_document_line, parent, false);

                TextView lineText1View = row.findViewById(R.id.lab_name);
                lineText1View.setText(obj.get("ItemCode") + " - " + obj.get("Dscription"));

                String lineText2 = getResources().getString(R.string.label_quantity) + ": " + obj.get("Quantity");

                if (!obj.get("FromWhsCod").equals("")){
                    lineText2 = lineText2 + " " + getResources().getString(R.string.label_from) + ": " + obj.get("FromWhsCod");
                }

                if (!obj.get("ToWhsCod").equals("")){
                    lineText2 = lineText2 + " " + getResources().getString(R.string.label_to) + ": " + obj.get("ToWhsCod");
                }

                TextView lineText2View = row.findViewById(R.id.lab_surname);
                lineText2View.setText(lineText2);

            }

            return row;
        }
    }

    // region getOpenFileIntent
    public Intent getOpenFileIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (filePath != ""){

            File file = new File(filePath);

            Uri bmpUri = FileProvider.getUriForFile(getBaseContext(),


                    "pl.renmenia.rmgastromobile.provider", //(use your app signature + ".provider" )
                    file);

            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = getFileExt(filePath);
            String type = map.getMimeTypeFromExtension(ext);

            intent.setDataAndType(bmpUri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static Intent getOpenFileIntent_old (String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));

        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = getFileExt(filePath);
        String type = map.getMimeTypeFromExtension(ext);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        return intent;
    }
    // endregion

    // region getPrintIntent
    public Intent getPrintIntent(String filePath) {
        Intent intent = new Intent(getBaseContext(), PrintActivity.class);

        intent.putExtra("FilePath", filePath);

        intent.putExtra("CardCode", customer);
        intent.putExtra("ObjType", "191");
        intent.putExtra("pri_id", pri_id);
        intent.putExtra("DocEntry", Integer.toString(callID));

        return intent;
    }
    // endregion

    // region getFileExt
    public static String getFileExt(String url){
        return url.substring(url.lastIndexOf(".") + 1, url.length());
    }
    // endregion

    public void ShowAttachmentsAdapter() {
        int size = 0;


        for (HashMap<String,String> params : serviceattachments)
        {
            size++;
        }

        String[] names = new String[size];

        mServiceAttachments.setAdapter(new AdapterAttachments(getApplicationContext(), R.layout.item_article_attachment, names));
    }

    public class AdapterAttachments extends ArrayAdapter<String> {
        public AdapterAttachments(Context context, int textViewResourceId,
                                  String[] objects) {
            super(context, textViewResourceId, objects);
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

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_article_attachment, parent,
                    false);
            HashMap<String,String> obj = serviceattachments.get(position);

            TextView lineTextView = row.findViewById(R.id.lab_name);
            lineTextView.setText(obj.get("name").toString());

            TextView sizeView = row.findViewById(R.id.lab_sizestring);
            Long Size = Long.valueOf(obj.get("size").toString()) / 1024;
            String SizeString;
            if (Size >= 1024) {
                SizeString = String.format("%.2f", (Size / (double) 1024)).replace(",", ".") + " MB";
            } else {
                SizeString = Size + " kB";
            }
            sizeView.setText(SizeString);

            ImageView attachmenticon = (ImageView) row.findViewById(R.id.imageView);
            attachmenticon.setImageResource(R.mipmap.ic_obrazek);
            attachmenticon.setColorFilter( ContextCompat.getColor(getContext(), R.color.primaryColor), PorterDuff.Mode.SRC_ATOP );

            return row;
        }
    }

    public Uri getOutputMediaFileUri() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        return Uri.fromFile(new File("IMG_" + timeStamp + ".jpg"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle(getResources().getString(R.string.label_convert_document ));
        menu.add(0, CONTEXT_MENU_DELIVERY, 0, getResources().getString(R.string.documents_15));
        menu.add(0, CONTEXT_MENU_INVOICE, 0, getResources().getString(R.string.documents_13));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case CONTEXT_MENU_DELIVERY:
                convertDocuments( "17");
                break;

            case CONTEXT_MENU_INVOICE:
                convertDocuments( "15");
                break;

            default:
                break;
        }

        return super.onContextItemSelected(item);
    }


    // region DownloadReceiver
    private class DownloadReceiver extends ResultReceiver {
        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // progress update from the download service
            if (resultCode == DownloadService.UPDATE_PROGRESS) {
                int progress = resultData.getInt("progress"); //get the progress
                mBuilder.setProgress(100, progress, false);
                mNotifyManager.notify(resultData.getInt("downloadID", 0), mBuilder.build());

                if (progress == 100) {
                    if (resultData.getString("output").equals("print.pdf")) {
                        mBuilder.setContentText(getString(R.string.label_downloading_completed));
                        // Removes the progress bar
                        mBuilder.setProgress( 0,0,false);
                        Intent intent = getPrintIntent(resultData.getString("FilePath"));

                        mNotifyManager.cancel( resultData.getInt("downloadID", 0));

                        if (InDownload) {
                            startActivityForResult(intent, 66);
                        }

                        InDownload = false;
                    } else {
                        mBuilder.setContentText(getString(R.string.label_downloading_completed));
                        // Removes the progress bar
                        mBuilder.setProgress( 0,0,false);
                        Intent intent = getOpenFileIntent(resultData.getString("FilePath"));

                        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent,
                                Intent.FLAG_ACTIVITY_NEW_TASK);

                        mBuilder.setContentIntent(contentIntent);
                        mNotifyManager.notify(resultData.getInt("downloadID", 0), mBuilder.build());

                        if (InDownload) {
                            // No app on the phone may open this type of file.
                            try {
                                startActivityForResult(intent, (1));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        InDownload = false;
                    }
                }
            }
        }
    }
    // endregion

    // region onSaveInstanceState
    @Override public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("callID", callID);
        savedInstanceState.putString("BoxList", BoxList);
        savedInstanceState.putBoolean("Autoprint", Autoprint);

        super.onSaveInstanceState(savedInstanceState);
    }
    // endregion
}
