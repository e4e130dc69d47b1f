package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceEditActivity extends AppCompatActivity {

    @BindView(R.id.lab_Service_descrption) TextView mlab_Service_descrption;
    @BindView(R.id.lab_Service_resolution) TextView mlab_Service_resolution;
    @BindView(R.id.label_u_damage) TextView mlabel_u_damage;
    @BindView(R.id.label_u_cause) TextView mlabel_u_cause;
    @BindView(R.id.label_u_measurement) TextView mlabel_u_measurement;
    @BindView(R.id.label_u_findings) TextView  mlabel_u_findings;
    @BindView(R.id.label_u_condition) TextView mlabel_u_condition;
    @BindView(R.id.lab_ScrollView) ScrollView mlab_ScrollView;
    @BindView(R.id.label_financial_data) Spinner mlabel_financial_data;

    private Menu mmenu;
    private int callID =0;
    private boolean IsLoaded = false;
    private String descrption = "";
    private String descrptionStart = "";
    private String resolution = "";
    private String U_damage = "";
    private String U_cause = "";
    private String U_measurement = "";
    private String U_findings = "";
    private String U_condition = "";

    private String financial_data = "N";
    public ArrayList<HashMap<String, String>> financials = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_edit);
        ButterKnife.bind(this);

        if (savedInstanceState == null) {
            Intent i = getIntent();
            callID = i.getIntExtra("callID", 0);

            descrption = i.getStringExtra("descrption");
            descrptionStart = i.getStringExtra("descrption").replace("|n|","\n");
            resolution = i.getStringExtra("resolution");

            U_damage = i.getStringExtra("U_damage");
            U_cause = i.getStringExtra("U_cause");
            U_measurement = i.getStringExtra("U_measurement");
            U_findings = i.getStringExtra("U_findings");
            U_condition = i.getStringExtra("U_condition");

            financial_data = i.getStringExtra("financial_data");

        } else {
            callID = savedInstanceState.getInt("callID", 0);
            descrption = savedInstanceState.getString("descrption");
            descrptionStart = savedInstanceState.getString("descrptionStart");
            resolution = savedInstanceState.getString("resolution");

            U_damage = savedInstanceState.getString("U_damage");
            U_cause = savedInstanceState.getString("U_cause");
            U_measurement = savedInstanceState.getString("U_measurement");
            U_findings = savedInstanceState.getString("U_findings");
            U_condition = savedInstanceState.getString("U_condition");

            financial_data = savedInstanceState.getString("financial_data");
        }

        financials.clear();
        AddFinancialItem("N");
        AddFinancialItem("Y");
        ShowFinancials();
        for (int i = 0; i < financials.size(); i++) {
            if (financials.get(i).get("Code").toString().equals(financial_data)) {
                mlabel_financial_data.setSelection(i);
            }
        }
        mlabel_financial_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                financial_data = financials.get(i).get("Code");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mlab_Service_descrption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mlab_Service_descrption.setText(descrptionStart+input.getText());
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    }
                });
                // Set up the input
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                int offset = descrptionStart.length(); //that's how many characters you want it to skip
                input.setText(mlab_Service_descrption.getText().toString().substring(offset));
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                builder.setTitle(R.string.label_remarks);

                AlertDialog dialog1 = builder.create();
                dialog1.setView(input);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
                dialog1.show();

                input.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }

        });

        mlab_Service_resolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);

                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mlab_Service_resolution.setText(input.getText());
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                // Set up the input
                input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                input.setText(mlab_Service_resolution.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));

                builder.setTitle(R.string.label_resolution);

                AlertDialog dialog1 = builder.create();
                dialog1.setView(input);
                dialog1.show();

                input.requestFocus();
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }

        });

        setTitle(getString(R.string.menu_edit_service_call) + " " + Integer.toString(callID));
    }

    private void AddFinancialItem(String code) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("Code", code);
        if (code.equals("Y")) {
            map.put("Name", getString(R.string.label_yes));
        } else {
            map.put("Name", getString(R.string.label_no));
        }
        financials.add(map);
    }

    @Override
    public void onStart() {
        super.onStart();

        Setlabels();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_service_edit, menu);
        mmenu = menu;

        MenuItem saveAction = menu.findItem(R.id.action_save);

        if (callID != 0) {
            saveAction.setVisible(true);
        }
        else {
            saveAction.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (item.getItemId()) {
            //Action Bar Up button
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                SaveService();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void SaveService() {// Save the service call on the server

        String strDoc = "<?xml version=\"1.0\"?>" +
                "<document>";

        strDoc = strDoc + "<callID>"+Integer.toString(callID)+"</callID>";
        strDoc = strDoc + "<descrption>"+XMLHelper.Param4XML(mlab_Service_descrption.getText().toString().replace("\n","|n|"))+"</descrption>";
        strDoc = strDoc + "<resolution>"+XMLHelper.Param4XML(mlab_Service_resolution.getText().toString().replace("\n","|n|"))+"</resolution>";

        strDoc = strDoc + "<financial_data>"+XMLHelper.Param4XML(financial_data)+"</financial_data>";

        strDoc = strDoc + "</document>";

        RequestTask task = new RequestTask();
        task.delegateServiceEditActivity = this; //ActivityResponse (implemented in this activity)

        String userGUID = ((RMGM) this.getApplication()).getAccessGUID();
        String selectedCardCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String selectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();
        if (callID!=0) {
            if (userGUID != null && userGUID != "") {
                task.execute("https://api.mobile-backend.example/ServiceSave.php", //URL
                        "xml", strDoc,//POST Params
                        "GUID", userGUID, "CardCode", selectedCardCode, "SelectedCountry", selectedCountry);
            } else {
                task.execute("https://api.mobile-backend.example/ServiceSave.php",
                        "xml", strDoc);//POST Params
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("callID", callID);
        outState.putString("descrption", mlab_Service_descrption.getText().toString());
        outState.putString("descrptionStart", descrptionStart);
        outState.putString("resolution", mlab_Service_resolution.getText().toString());

        outState.putString("U_damage", mlabel_u_damage.getText().toString());
        outState.putString("U_cause", mlabel_u_cause.getText().toString());
        outState.putString("U_measurement", mlabel_u_measurement.getText().toString());
        outState.putString("U_findings", mlabel_u_findings.getText().toString());
        outState.putString("U_condition", mlabel_u_condition.getText().toString());

        outState.putString("financial_data",financial_data);

    }

    private void Setlabels() {
        mlab_Service_descrption.setText(descrption.replace("|n|","\n"));
        mlab_Service_resolution.setText(resolution.replace("|n|","\n"));

        mlabel_u_damage.setText(U_damage);
        mlabel_u_cause.setText(U_cause);
        mlabel_u_measurement.setText(U_measurement);
        mlabel_u_findings.setText(U_findings);
        mlabel_u_condition.setText(U_condition);

        for (int i=0;i<financials.size();i++) {
            if (financials.get(i).get("Code").toString().equals(financial_data)){
                mlabel_financial_data.setSelection(i);
            }
        }

    }

    public void AsyncTaskResponse(String response_Dialog) {//Response after saving to server
        IsLoaded = false;
        ArrayList<HashMap<String, String>> response_data = new ArrayList<HashMap<String, String>>();

        if (!response_Dialog.equals("")) {
            Document doc = XMLHelper.getDomElement(response_Dialog);
            if (doc!=null) {
                NodeList nl = doc.getElementsByTagName("response_add");
                if (nl.getLength()==1) {
                    Element element = (Element) nl.item(0);
                    NodeList nl_message = element.getElementsByTagName("message");
                    Element error = (Element) nl_message.item(0); //Error message
                    String strError = XMLHelper.getCharacterDataFromElement(error);
                    if (strError.equals("")) {
                        IsLoaded = true;

                        Intent returnIntent = new Intent();
                        setResult(AppCompatActivity.RESULT_OK, returnIntent);
                        finish();

                        response_Dialog = "";
                    } else {
                        response_Dialog = getString(R.string.error_write_error);
                    }
                }
            }

        } else {
            response_Dialog = getString(R.string.error_no_response);
        }

        if (response_Dialog!="") {//Error messages
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, response_Dialog, Toast.LENGTH_LONG);
            toast.show();

            if (response_Dialog.equals( getString(R.string.error_no_internet_connection))
                    || (response_Dialog.equals( getString(R.string.error_bad_site_address)))
                    || (response_Dialog.equals( getString(R.string.error_no_server_response)))) {

                Snackbar snackbar = Snackbar.make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SaveService();
                            }
                        });

                // Changing message text color
                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                //Changing action button text color
                TextView actionButtonView = (TextView) snackbarView.findViewById(R.id.snackbar_action);
                actionButtonView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));

                snackbar.show();
            }
        }
    }

    public void ShowFinancials() {
        //Fill the financial data spinner
        int i =0;
        for (final HashMap<String, String> map : financials) {
            i= i +1;
        }
        String[] financialNames = new String[i];

        AdapterActions adapterIT= new AdapterActions(getApplicationContext(),  R.layout.item_contact_person, financialNames);
        mlabel_financial_data.setAdapter(adapterIT);

    }

    public class AdapterActions extends ArrayAdapter<String> {
        private Context AdapterContext = null;
        public AdapterActions(Context context, int textViewResourceId, String[] objects ) {
            super(context, textViewResourceId, objects);
            this.AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            return getCustomView(position, convertView, parent);
        }

        //Custom view
        public View getCustomView(int position, View convertView, ViewGroup parent){
            //Inflate a new row
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_contact_person, parent, false);
            //Getting data
            HashMap<String, String> values = financials.get(position);
            Object value = null;
            value = values.get("Name");
            TextView txt = (TextView) row.findViewById(R.id.lab_OCPR_Name);
            txt.setText(value.toString());

            return row;
        }
    }

}
