/*
 * Edits or creates a business partner record whose values live in String fields that are filled
 * from the launching intent, from saved instance state or from a server reply. Tapping a label
 * opens a text dialog that writes the new value into both the label and its field and marks the
 * record as changed. RefreshBusinessPartner and SaveBusinessPartner each start a RequestTask with
 * this activity as delegate and set the AsyncTask marker. AsyncTaskResponse then parses the XML
 * reply, copies values into the fields and redraws them through SetLabels. The application object
 * RMGM supplies the access GUID, the selected card code and the country, plus a refresh flag that
 * onStart reads and that onActivityResult and AsyncTaskResponse write.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The String fields below are the working copy of the record. SetLabels pushes them into the
 * views, and SaveBusinessPartner reads the views back into the fields before it builds the request
 * XML, so both directions must stay in step when a field is added.
 */
public class BussinesPartnerEditActivity extends AppCompatActivity {

    /**
     * Shared by the load and save requests, and each request replaces it with a new dialog.
     * Progress moves from 0 when shown, to 1 after the task is started, to 2 when the reply is
     * handled, and the dialog is dismissed at the end of AsyncTaskResponse.
     */
    ProgressDialog progress;

    // Bussines partner propertis
    private String oCardCode = ""; // Card code returned from the business partner list
    /**
     * An empty or null code means a new partner: the title shows the add text and
     * SaveBusinessPartner sends an insert. Any other value is treated as an existing partner, so
     * the save becomes an update and the code is appended to the title.
     */
    private String CardCode = "";
    /**
     * Holds C, S or L, which map to spinner positions 0, 1 and 2. onCreate and SetLabels show any
     * other value at position 0.
     */
    private String CardType = "C";
    /**
     * Sent as a lookup key together with CardCode by RefreshBusinessPartner. It may be null when
     * the launching intent carries no NIP extra, which is why the fab handler and the XML builder
     * guard against null.
     */
    private String NIP = "";
    private String Street = "";
    private String CardName = "";
    private String City = "";
    private String ZipCode = "";
    private String County = "";

    private String ObjType = "24";
    private String Country = "CZK";


    /**
     * Records the last request sent: RefreshBusinessPartner, SaveBusinessPartner or
     * UpdateBusinessPartner. AsyncTaskResponse reads it to decide whether to show the added or
     * updated message and close the screen. A refresh reply does neither.
     */
    private String AsyncTask = "";

    /**
     * These views are injected by ButterKnife.bind in onCreate and must not be used before that
     * call.
     */
    @BindView(R.id.lab_NIP)             EditText mlab_NIP;
    @BindView(R.id.lab_ZipCode)         TextView mlab_ZipCode;
    @BindView(R.id.lab_County)          TextView mlab_County;
    @BindView(R.id.lab_City)            TextView mlab_City;
    @BindView(R.id.lab_Street)          TextView mlab_Street;
    @BindView(R.id.lab_CardName)        TextView mlab_CardName;
    @BindView(R.id.spin_CardType)       Spinner  mspin_CardType;
    @BindView(R.id.lab_bussinespartneredit_search)         ImageButton   mlab_bussinespartneredit_search;

    private boolean Unchanged = true;
    /**
     * The value CloseCheck returns. When a confirmation dialog is shown it is still false at
     * return time, because the dialog's buttons run later.
     */
    private boolean CloseCheckResponse = false;

    /**
     * Set true by the OK button of every field dialog and cleared only after a successful insert
     * or update reply. It is carried through the launching intent and the saved bundle under the
     * key IsChanged.
     */
    private boolean isChanged = false; // Indicat active (open) businesspartner was changed

    /**
     * Kept from onCreateOptionsMenu and null until the menu has been created, so SetLabels and
     * SaveBusinessPartner check it before toggling the save item.
     */
    private Menu mmenu;
    /**
     * Built from the businessPartner_type array; SetLabels also asks it for the position of
     * CardType.
     */
    private ArrayAdapter<CharSequence> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bussines_partner_edit);

        // Must follow setContentView so the bound ids resolve against the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // A null bundle means a fresh launch. In that case the values come from the intent extras,
        // and any missing extra leaves its field null. On a re-creation the values come from the
        // bundle written in onSaveInstanceState, where CardType falls back to C and CardCode and
        // NIP fall back to empty.
        if (savedInstanceState == null) {
            Unchanged = true;
            Intent intent = getIntent();

            // The fallback matters because the switch on CardType below would throw a
            // NullPointerException on a null String.
            CardType = intent.getStringExtra("CardType");
            if (CardType == null) {
                CardType = "C";
            }

            CardCode = intent.getStringExtra("CardCode");
            NIP = intent.getStringExtra("NIP");
            CardName = intent.getStringExtra("CardName");
            City = intent.getStringExtra("City");
            ZipCode = intent.getStringExtra("ZipCode");
            Street = intent.getStringExtra("Street");
            County = intent.getStringExtra("County");

            // When no IsChanged extra is present, the current value, false, is kept.
            isChanged = intent.getBooleanExtra("IsChanged", isChanged); // If businesspartner was changed
        }
        else
        {
            Unchanged = false;

            CardType = savedInstanceState.getString("CardType", "C");
            // Bussines partner propertis
            CardCode = savedInstanceState.getString("CardCode", "");
            NIP = savedInstanceState.getString("NIP", "");
            CardName = savedInstanceState.getString("CardName");
            City = savedInstanceState.getString("City");
            ZipCode = savedInstanceState.getString("ZipCode");
            Street = savedInstanceState.getString("Street");
            County = savedInstanceState.getString("County");

            isChanged = savedInstanceState.getBoolean("IsChanged", isChanged); // If businesspartner was changed

        }


        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and goes through
        // CloseCheck.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable back / up button in action bar

        adapter = ArrayAdapter.createFromResource(this, R.array.businessPartner_type, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspin_CardType.setAdapter(adapter);
        // Selects the spinner row for the current type. For example, CardType S selects position
        // 1, and an unknown value such as X falls to position 0, which shows as C.
        switch (CardType) {
            case "C":
                mspin_CardType.setSelection(0);
                break;
            case "S":
                mspin_CardType.setSelection(1);
                break;
            case "L":
                mspin_CardType.setSelection(2);
                break;
            default:
                mspin_CardType.setSelection(0);
                break;
        }


        // Opens the partner list with the current code, name and trimmed NIP under request code
        // 83. The returned choice is handled in onActivityResult, which branches on the result
        // code only.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OPEN BUSINESS PARTNER LIST ACTIVITY
                Intent BPIntent = new Intent(getBaseContext(), BusinessPartnerListActivity.class);

                BPIntent.putExtra("CardCode", CardCode);
                BPIntent.putExtra("CardName", CardName);

                // NIP can be null here when the launching intent had no NIP extra, so it is
                // replaced by an empty string before trimming.
                BPIntent.putExtra("NIP", NIP == null ? "" : NIP.trim());

                // 83 is the request code of this call
                startActivityForResult(BPIntent, 83);

            }
        });




        // NIP
        mlab_NIP.setOnClickListener(new View.OnClickListener() {

            // Opens a multi-line text dialog prefilled from the NIP label. OK copies the typed
            // text into the label and into the NIP field and marks the record changed. Either
            // button hides the soft keyboard again.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);




                // OK updates the label and the field together, so SetLabels and
                // SaveBusinessPartner see the same value. It also sets isChanged, which makes
                // CloseCheck ask before leaving.
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_NIP.setText(input.getText());
                                NIP = input.getText().toString();
                                isChanged = true; //  Indicate active (open) businesspartner was changed
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                // Cancel leaves both the label and the field untouched and only hides the
                // keyboard.
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                // The dialog starts from the displayed label text rather than from the NIP field,
                // so it shows exactly what the user currently sees.
                input.setText(mlab_NIP.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_tax_id);

                AlertDialog dialog = builder.create();
                // The view is attached to the built dialog before show so the input appears as its
                // content.
                dialog.setView(input);
                dialog.show();
                // Focus is requested and the keyboard is forced open so typing can start at once.
                // The OK and Cancel handlers hide the keyboard again through the window's soft
                // input mode.
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });

        // ZIP CODE
        mlab_ZipCode.setOnClickListener(new View.OnClickListener() {

            // Same dialog as the NIP label: OK writes the typed text into the ZipCode label and
            // field and sets isChanged.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);


                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_ZipCode.setText(input.getText());
                                ZipCode = input.getText().toString();
                                isChanged = true; // Indicate active (open) businesspartner was changed
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                input.setText(mlab_ZipCode.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_zip_code);

                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });
        // STREET
        mlab_Street.setOnClickListener(new View.OnClickListener() {

            // Same dialog as the NIP label, here writing Street and setting isChanged on OK.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);


                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_Street.setText(input.getText());
                                Street = input.getText().toString();
                                isChanged = true; // Indicate active (open) businesspartner was changed
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                input.setText(mlab_Street.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_street_name);

                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });

        // COUNTY
        mlab_County.setOnClickListener(new View.OnClickListener() {

            // Same dialog as the NIP label, here writing County and setting isChanged on OK.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);


                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_County.setText(input.getText());
                                County = input.getText().toString();
                                isChanged = true; // Indicate active (open) businesspartner was changed
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                input.setText(mlab_County.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_county);

                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });

        // CITY
        mlab_City.setOnClickListener(new View.OnClickListener() {

            // Same dialog as the NIP label, here writing City and setting isChanged on OK.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);


                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_City.setText(input.getText());
                                City = input.getText().toString();
                                isChanged = true; // Indicate active (open) businesspartner was changed
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                input.setText(mlab_City.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_city);

                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });



        // CARDNAME
        mlab_CardName.setOnClickListener(new View.OnClickListener() {

            // Same dialog as the NIP label, here writing CardName and setting isChanged on OK.
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                final EditText input = new EditText(v.getContext());
                input.setSingleLine(false);


                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mlab_CardName.setText(input.getText());
                                CardName = input.getText().toString();
                                isChanged = true; // Indicate active (open) businesspartner was changed

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        }
                );

                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));

                input.setText(mlab_CardName.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle(R.string.label_business_partner_name);

                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });



        // Looks a partner up by the typed NIP. An empty label does nothing. Otherwise
        // RefreshBusinessPartner sends the current CardCode together with the new NIP. For
        // example, with CardCode empty and NIP 1234567 the request carries only the NIP as a key.
        mlab_bussinespartneredit_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NIP = mlab_NIP.getText().toString();
                if (!NIP.equals(""))
                {
                    RefreshBusinessPartner();
                }
            }
        });





    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bussines_partner_edit, menu);

        // Stored so that SetLabels and SaveBusinessPartner can show or hide the save item later.
        mmenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save asks for confirmation through SaveCheck. The up arrow goes through CloseCheck, and
        // finish is called here only when CloseCheck returns true, meaning there were no unsaved
        // changes.
        switch (item.getItemId())
        {
            // Save bussines partner
            case R.id.action_save:
                SaveCheck();
                return true;
            case  android.R.id.home:

                if (CloseCheck()) {
                    finish();
                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onStart() {
        super.onStart();


        // Title example: CardCode 1234 gives the edit text followed by a space and 1234. A null or
        // empty code shows the add text instead.
        if (CardCode != null && !CardCode.equals("")) {
            setTitle(getString(R.string.menu_bussines_partner_edit) + " " + CardCode);
        }
        else
        {
            setTitle(getString(R.string.menu_business_partner_add));
        }

        // CHECK IF NEED BUSINESS PARTNER REFRESH
        if (((RMGM) getApplication()).getBusinessPartnerItemRefresh())
        {
            // Runs when the application flag was set, either by onActivityResult after a partner
            // was chosen from the list or elsewhere in the app. AsyncTaskResponse clears the flag
            // again.
            RefreshBusinessPartner(); // Refresh complete businessPartner
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("CardCode", CardCode);
        savedInstanceState.putString("NIP", NIP);
        savedInstanceState.putString("CardType", CardType);
        savedInstanceState.putString("CardName", CardName);
        savedInstanceState.putString("City", City);
        savedInstanceState.putString("ZipCode", ZipCode);
        savedInstanceState.putString("Street", Street);
        savedInstanceState.putString("County", County);

        savedInstanceState.putBoolean("IsChanged", isChanged);

        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. An empty or missing oCardCode clears the refresh
        // flag, and a returned code replaces the current one.
        if (resultCode == RESULT_OK) {

            oCardCode = data.getStringExtra("oCardCode");

            if (oCardCode == null || oCardCode.equals("")) {
                ((RMGM) getApplication()).setBusinessPartnerItemRefresh(false);
            }
            else
            {
                // NIP is cleared so the next refresh looks the partner up by the chosen code
                // alone. Unchanged is reset and the application flag is raised so that onStart
                // reloads the record.
                NIP = "";
                CardCode = oCardCode;
                Unchanged = true;
                ((RMGM) getApplication()).setBusinessPartnerItemRefresh(true);
            }
        }

    }


    /**
     * Loads the partner matching CardCode and NIP from the edit service. The reply is handled in
     * AsyncTaskResponse, which fills the fields and redraws the labels.
     */
    private void RefreshBusinessPartner() {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.label_load));
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog is indeterminate but still has a maximum of 2, matching the two steps set in
        // this method and in AsyncTaskResponse.
        progress.setIndeterminate(true);

        // SET MAX FOR PROGRESS FOR CALL WEBS
        progress.setMax(2);
        progress.setProgress(0);
        progress.show();

        // Marks the pending reply as a refresh, so AsyncTaskResponse neither shows a save message
        // nor closes the screen.
        AsyncTask = "RefreshBusinessPartner";

        String serviceAdress = "https://api.backoffice.example/Mobile_BusinessPartnerEdit.php";

        // CALL WEBS
        RequestTask task = new RequestTask();
        // PARAMS
        String GUID = ((RMGM)getApplication()).getAccessGUID();
        // The access values are taken from the application object on each call, so they reflect
        // its current state.
        String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();



        task.delegateBusinessPartnerEditActivity = BussinesPartnerEditActivity.this;
        // The first argument is the service address, followed by name and value pairs: GUID,
        // AccessCardCode, SelectedCountry, CardCode and NIP.
        task.execute(serviceAdress, "GUID", GUID, "AccessCardCode",AccessCardCode, "SelectedCountry" ,SelectedCountry,
                "CardCode", CardCode,
                "NIP" , NIP
        );

        if (progress != null)
        {
            progress.setProgress(1);
        }
    }


    /**
     * Processes the text of a service reply for any of the three requests. A non-empty reply is
     * parsed as XML. Whatever the outcome, the labels are redrawn, the application refresh flag is
     * cleared and the progress dialog is dismissed.
     */
    public void AsyncTaskResponse(String output) {


        if (progress != null)
        {
            progress.setProgress(2);
        }

        String RESID = ""; // Response ID
        // An empty reply shows the incorrect-response message. Text that cannot be parsed into a
        // document is shown to the user as it is.
        if (!output.equals("")) {

            Document doc = XMLHelper.getDomElement(output);
            if (doc != null) { // If have response by xml


                NodeList response = doc.getElementsByTagName("response");
                // Fields are copied only when the reply has exactly one response element. With
                // zero or several such elements the fields stay as they were and RESID stays
                // empty, so the success branch below still runs.
                if (response.getLength() == 1) {


                    NodeList nlNIP = doc.getElementsByTagName("NIP");
                    Element nlNIPElement = null;
                    // Each value overwrites its field only when its tag is present, and only the
                    // first occurrence is used. Tag names are matched case-sensitively: this reply
                    // uses cardcode, cardType and cardName, while the save request uses CardCode,
                    // CardType and CardName.
                    if (nlNIP.getLength() > 0) { nlNIPElement = (Element) nlNIP.item(0); if (nlNIPElement != null) { NIP = XMLHelper.getCharacterDataFromElement(nlNIPElement); } }

                    NodeList nlCardCode = doc.getElementsByTagName("cardcode");
                    Element nlCardCodeElement = null;
                    if (nlCardCode.getLength() > 0) { nlCardCodeElement = (Element) nlCardCode.item(0); if (nlCardCodeElement != null) { CardCode = XMLHelper.getCharacterDataFromElement(nlCardCodeElement); } }

                    NodeList nlCardType = doc.getElementsByTagName("cardType");
                    Element nlCardTypeElement = null;
                    if (nlCardType.getLength() > 0) { nlCardTypeElement = (Element) nlCardType.item(0); if (nlCardTypeElement != null) { CardType = XMLHelper.getCharacterDataFromElement(nlCardTypeElement); } }

                    NodeList nlZipCode = doc.getElementsByTagName("zipCode");
                    Element nlZipCodeElement = null;
                    if (nlZipCode.getLength() > 0) { nlZipCodeElement = (Element) nlZipCode.item(0); if (nlZipCodeElement != null) { ZipCode = XMLHelper.getCharacterDataFromElement(nlZipCodeElement); } }

                    NodeList nlStreet = doc.getElementsByTagName("street");
                    Element nlStreetElement = null;
                    if (nlStreet.getLength() > 0) { nlStreetElement = (Element) nlStreet.item(0); if (nlStreetElement != null) { Street = XMLHelper.getCharacterDataFromElement(nlStreetElement); } }

                    NodeList nlCity = doc.getElementsByTagName("city");
                    Element nlCityElement = null;
                    if (nlCity.getLength() > 0) { nlCityElement = (Element) nlCity.item(0); if (nlCityElement != null) { City = XMLHelper.getCharacterDataFromElement(nlCityElement); } }

                    NodeList nlCounty = doc.getElementsByTagName("county");
                    Element nlCountyElement = null;
                    if (nlCounty.getLength() > 0) { nlCountyElement = (Element) nlCounty.item(0); if (nlCountyElement != null) { County = XMLHelper.getCharacterDataFromElement(nlCountyElement); } }

                    NodeList nlCardName = doc.getElementsByTagName("cardName");
                    Element nlCardNameElement = null;
                    if (nlCardName.getLength() > 0) { nlCardNameElement = (Element) nlCardName.item(0); if (nlCardNameElement != null) { CardName = XMLHelper.getCharacterDataFromElement(nlCardNameElement); } }




                    // CHECK ERROR CODE
                    NodeList nlErrorCode = doc.getElementsByTagName("ErrorCode");
                    Element nlErrorCodeElement = null;
                    // Any non-empty ErrorCode text is treated as a failure. For example, ErrorCode
                    // 105 shows the error-code label followed by ": 105".
                    if (nlErrorCode.getLength() > 0 && nlErrorCode.item(0) != null) {
                        nlErrorCodeElement = (Element) nlErrorCode.item(0); RESID = XMLHelper.getCharacterDataFromElement(nlErrorCodeElement);
                    }

                    // Check Errors
                    NodeList nlErrorReason = doc.getElementsByTagName("ErrorReason");
                    Element nlErrorReasonElement = null;
                    if (nlErrorReason.getLength() > 0 && nlErrorReason.item(0) != null) {
                        nlErrorReasonElement = (Element) nlErrorReason.item(0); XMLHelper.getCharacterDataFromElement(nlErrorReasonElement); // Error reason
                    }

                    //***********************************************
                    // Get response values:
                    //***********************************************

                    NodeList nlObjType = doc.getElementsByTagName("ObjectType");
                    Element nlObjTypeElement = null;
                    if (nlObjType.getLength() > 0 && nlObjType.item(0) != null) {
                        // ObjType keeps its value unless the reply carries an ObjectType element.
                        nlObjTypeElement = (Element) nlObjType.item(0); ObjType = XMLHelper.getCharacterDataFromElement(nlObjTypeElement);
                    }


                } else {
                    RESID = "";
                }


                // An empty RESID counts as success. The outcome message depends on which request
                // was sent last.
                if (RESID.equals("")) {


                    // After an insert, the new code is taken from retkey and the name from
                    // CardName, with a capital C. isChanged is cleared so that CloseCheck skips
                    // its question, returns the code and name to the caller and finishes.
                    if (AsyncTask == "SaveBusinessPartner")
                    {
                        // SHOW ADDED MESSAGE
                        Toast.makeText(getApplicationContext(), getString(R.string.label_added), Toast.LENGTH_LONG).show();

                        // SAVE BP CODE AND NAME
                        NodeList nlBPCode = doc.getElementsByTagName("retkey");
                        Element nlBPCodeElement = null;
                        if (nlBPCode.getLength() > 0) { nlBPCodeElement = (Element) nlBPCode.item(0); CardCode = XMLHelper.getCharacterDataFromElement(nlBPCodeElement); }

                        NodeList nlBPName = doc.getElementsByTagName("CardName");
                        Element nlBPNameElement = null;
                        if (nlBPName.getLength() > 0) { nlBPNameElement = (Element) nlBPName.item(0); CardName = XMLHelper.getCharacterDataFromElement(nlBPNameElement); }

                        isChanged = false;
                        CloseCheck();

                    }
                    else if (AsyncTask == "UpdateBusinessPartner")
                    {
                        // SHOW UPDATED MESSAGE
                        Toast.makeText(getApplicationContext(), getString(R.string.label_updated), Toast.LENGTH_LONG).show();

                        // After an update, the current code is kept. Clearing isChanged lets
                        // CloseCheck return the result and close without asking.
                        isChanged = false; // Set is changed to false
                        CloseCheck(); // We whant now close activity
                    }



                } else {
                    // On failure the screen stays open, and SetLabels below shows the save item
                    // again so the user can retry.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_code) + ": " + RESID, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), output, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_incorrect_response), Toast.LENGTH_LONG).show();
        }
        // Runs on every path, including failures, so the views always show the current fields.
        SetLabels();

        ((RMGM)getApplication()).setBusinessPartnerItemRefresh(false);

        if (progress != null)
        {
            // Closes the dialog created by the request that produced this reply.
            progress.dismiss(); // Dissmiss progress dialog in last download job
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Copies the working fields into the views, restores the save item hidden by
     * SaveBusinessPartner and updates the title.
     */
    private void SetLabels() {


        if (mmenu != null )
        {
            mmenu.findItem(R.id.action_save).setVisible(true);


        }


        mlab_NIP.setText(NIP);
        mlab_ZipCode.setText(ZipCode);
        mlab_County.setText(County);
        mlab_City.setText(City);
        mlab_Street.setText(Street);


        mlab_CardName.setText(CardName);

        // The switch below decides the final selection. For example, L becomes position 2 and any
        // unknown type becomes position 0.
        mspin_CardType.setSelection(adapter.getPosition(CardType));

        switch (CardType) {
            case "C":
                mspin_CardType.setSelection(0);
                break;
            case "S":
                mspin_CardType.setSelection(1);
                break;
            case "L":
                mspin_CardType.setSelection(2);
                break;
            default:
                mspin_CardType.setSelection(0);
                break;
        }

        // Uses the same title rule as onStart, so a code received from an insert reply shows up in
        // the title at once.
        if (CardCode != null && !CardCode.equals("")) {
            setTitle(getString(R.string.menu_bussines_partner_edit) + " " + CardCode);
        }
        else
        {
            setTitle(getString(R.string.menu_business_partner_add));
        }
    }


    /**
     * Serialises the record to XML and posts it to the save service. The reply is handled in
     * AsyncTaskResponse. Any exception is passed to the application's RegisterMessage with the
     * level fatal.
     */
    private void SaveBusinessPartner() {
        try {
            // SHOW DIALOG WITH SAVE STATUS
            progress =new ProgressDialog(this);
            progress.setMessage(getString(R.string.label_save));
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(true);
            progress.setMax(2);       // SET MAX FOR PROGRESS FOR CALL WEBS
            progress.setProgress(0);  // SET LAST DOWNLOADS PROCESS TO 0 (REST SET DOWNLOAD JOBS)
            progress.show();
            // DISABLE SAVE BUTTON
            if (mmenu != null)
            {
                // Hidden so the same record is not sent twice. SetLabels shows the item again once
                // a reply is handled.
                mmenu.findItem(R.id.action_save).setVisible(false);
            }

            // A non-empty code produces an update. A null or empty code produces an insert, and
            // the insert reply supplies the new code through retkey.
            if (CardCode != null && !CardCode.equals(""))
            {
                AsyncTask = "UpdateBusinessPartner";
            }
            else
            {
                AsyncTask = "SaveBusinessPartner";
            }


            // Each entry becomes one BPaddress element, so the request always carries a ship-to
            // address and a bill-to address built from the same fields.
            String adress[] =new String[2];

            int i = 0;

                adress[i++] = "bo_ShipTo";
                adress[i++] = "bo_BillTo";




            // The labels are read back into the fields, so the XML reflects what is displayed,
            // including any text set by a refresh.
            NIP = mlab_NIP.getText().toString();
            ZipCode = mlab_ZipCode.getText().toString();
            County = mlab_County.getText().toString();
            City = mlab_City.getText().toString();
            Street = mlab_Street.getText().toString();
            CardName = mlab_CardName.getText().toString();

            // ArrayAdapter item ids are row positions, so id 0 gives C, 1 gives S and 2 gives L.
            // Any other id leaves CardType unchanged.
            int type_id = (int) mspin_CardType.getSelectedItemId();
            switch (type_id)  {
                case 0:
                    CardType = "C";
                break;
                case 1:
                    CardType = "S";
                break;
                case 2:
                    CardType = "L";
                    break;
                default:
                    break;
            }

        //*************************************************************
        // Create xml for save new businessPartner or edit old
        //*************************************************************
        // Sample for save:
        /*
        <?xml version="1.0"?>
        <businesspartner>
            <CardCode>1234</CardCode>
            <CardName>Test move</CardName>
            <CardType>C</CardType>
            <street>sample street</street>
            <county>CZ002</county>
            <city>sample city</city>
            <zipCode>34530</zipCode>
            <NIP>1234567</NIP>
            <BPaddresses>
                <BPaddress>
                    <AddressName>sample Adresse Name</AddressName>
                    <Street>sample 48</Street>
                    <ZipCode>34530</ZipCode>
                    <AddressType>bo_ShipTo</AddressType>
                    <County>CZ002</County>
                </BPaddress><BPaddress>
                    <AddressName>sample Address Name</AddressName>
                    <Street>test sample 48</Street>
                    <ZipCode>345450</ZipCode>
                    <AddressType>bo_BillTo</AddressType>
                    <County>CZ002</County>
                </BPaddress>
            </BPaddresses>
        </businesspartner>

        */

            String xml = "<?xml version=\"1.0\"?>";


            // business partner start:
            xml = xml + "<businesspartner>";


            // add code
            xml = xml + "<CardCode>" + (CardCode == null ? 0 : CardCode) + "</CardCode>";

            // add name
            xml = xml + "<CardName>" + XMLHelper.Param4XML(CardName == null ? "" : CardName).replace("\n", "|n|") + " </CardName>";

            // add type
            xml = xml + "<CardType>" + CardType + "</CardType>";




            // street
            xml = xml + "<street>" + XMLHelper.Param4XML(Street == null ? "" : Street).replace("\n", "|n|") + "</street>";
            // county
            xml = xml + "<county>" + XMLHelper.Param4XML(County == null ? "" : County) + "</county>";
            // city
            xml = xml + "<city>" + XMLHelper.Param4XML(City == null ? "" : City).replace("\n", "|n|") + "</city>";
            // zipCode
            xml = xml + "<zipCode>" + XMLHelper.Param4XML(ZipCode == null ? "" : ZipCode).replace("\n", "|n|") + "</zipCode>";
            // NIP
            xml = xml + "<NIP>" + XMLHelper.Param4XML(NIP == null ? "" : NIP) + "</NIP>";


            // BUSINESS PARTNER ADDRESSES:
            xml = xml + "<BPaddresses>";


            // The header written above sends a null CardCode as 0. It passes values through
            // XMLHelper.Param4XML and replaces newlines with |n| in the name, street, city and zip
            // code, but not in the county or NIP. The loop writes one BPaddress per entry in
            // adress, each repeating CardName, Street, ZipCode and County. For example, a street
            // of Main 1 followed by a newline and Block B is sent as Main 1|n|Block B.
            for (String str: adress)
            {
                xml = xml + "<BPaddress>"; // BUSINESS PARTNER ADDRESSES START:

                xml = xml + "<AddressName>" + XMLHelper.Param4XML(CardName == null ? "" : CardName).replace("\n", "|n|") + "</AddressName>";
                xml = xml + "<Street>" + XMLHelper.Param4XML(Street == null ? "" : Street).replace("\n", "|n|") + "</Street>";
                xml = xml + "<ZipCode>" + XMLHelper.Param4XML(ZipCode == null ? "" : ZipCode).replace("\n", "|n|") + "</ZipCode>";
                xml = xml + "<AddressType>" + XMLHelper.Param4XML(str == null ? "" : str).replace("\n", "|n|") + "</AddressType>";
                xml = xml + "<County>" + XMLHelper.Param4XML(County == null ? "" : County).replace("\n", "|n|") + "</County>";

                xml = xml + "</BPaddress>"; // BUSINESS PARTNER ADDRESSES END

            }


            // Closes the address list and then the root element, giving the layout shown in the
            // sample above.
            xml = xml + "</BPaddresses>";


            // XML COMPLETE:
            xml = xml + "</businesspartner>";


            //*************************************************************
            // Send xml (call service)
            //*************************************************************


            RequestTask task = new RequestTask();
            // Registers this activity with the task as its delegate.
            task.delegateBusinessPartnerEditActivity = BussinesPartnerEditActivity.this;
            String GUID = ((RMGM)getApplication()).getAccessGUID();
            String AccessCardCode = ((RMGM)getApplication()).getAccessSelectedCardCode();
            String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();


            if (progress != null)
            {
                // Step one of two is marked just before the request starts, and AsyncTaskResponse
                // sets step two.
                progress.setProgress(1);
            }
            String serviceAddres = "https://api.backoffice.example/Mobile_BusinessPartnerSave.php";
            // The service address comes first, followed by name and value pairs, with the XML sent
            // under the name xml.
            task.execute(serviceAddres, "xml" , xml, "GUID", GUID, "AccessCardCode",AccessCardCode, "SelectedCountry" ,SelectedCountry);



            //*******************************************************************************
        }
        catch (Exception ex)
        {
            ((RMGM)getApplication()).RegisterMessage("fatal", ex.getMessage());
        }
    }

    /**
     * Asks for confirmation before saving. Yes runs SaveBusinessPartner, and No only closes the
     * dialog.
     */
    private void SaveCheck() {

        CloseCheckResponse = false;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.label_save))
                .setMessage(getString(R.string.label_save_business_partner))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SaveBusinessPartner();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }


    /**
     * Decides whether the screen may close. With unsaved changes it shows a dialog and returns
     * false at once, and the dialog's Yes button finishes the activity later. Without changes it
     * sets the result, finishes and returns true.
     */
    private boolean CloseCheck() {

        if (isChanged) // If active businesspartner was changed
        {
            // Returned immediately, because the dialog's answer only arrives after this method has
            // ended.
            CloseCheckResponse = false;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.label_closing))
                    .setMessage(getString(R.string.label_exit_without_saving))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Finish activity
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
        }
        else
        {
            CloseCheckResponse = true;

            // A result is set only when a code exists. For a new partner that was never saved, the
            // caller gets no oCardCode back.
            if (CardCode != null && !CardCode.equals("")) {
                // SEND BACK CARDCODE AND CARDNAME
                Intent returnIntent = new Intent(this, BusinessPartnerListActivity.class);
                // oCardCode is the same key that onActivityResult in this class reads, so the list
                // screen and this screen exchange codes under one name.
                returnIntent.putExtra("oCardCode",CardCode);
                returnIntent.putExtra("CardName",CardName);
                setResult(RESULT_OK, returnIntent);
            }

            finish(); // Close activity
        }
        return CloseCheckResponse;
    }


    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the up arrow. The default back handling runs only
        // when CloseCheck reports there were no unsaved changes.
        if (CloseCheck()) {
            super.onBackPressed();
        }
    }




}
