/*
 * Shows a PDF whose path arrives in the launching intent, prints its pages as images to a
 * Bluetooth label printer through the Zebra SDK, and lets the user send the document by e-mail to
 * an address chosen from a server list or typed in. onCreate copies the intent extras into fields
 * that later requests and menu actions reuse, loads the viewer and, when a card code was passed,
 * asks the server for the address list. Each request goes to a RequestTask with this activity as
 * its delegate, and AsyncTaskResponse parses reply text, refilling EMails and revealing the send
 * item. The AsyncTask string field records the last request so the offline snackbar can repeat it.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joanzapata.pdfview.PDFView;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PrintActivity extends AppCompatActivity {

    /**
     * Path of the PDF, taken from the FilePath extra; it is null when the extra is absent, and new
     * File then throws inside the try below.
     */
    String FilePath = "";
    /**
     * Set in onCreate and read again by the print task, so the printer gets the same document the
     * viewer shows.
     */
    File file = null;

    /**
     * Reset to false at the start of every reply and set true only for a list with at least one
     * address or a response_add element.
     */
    private boolean IsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        // Binding has to follow setContentView so that pdfView is found in the inflated layout
        // before the viewer loads it below.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent passedIntent = getIntent();
        // Missing extras come back as null; for CardCode, null or empty skips the address-list
        // request at the end of onCreate.
        FilePath = passedIntent.getStringExtra("FilePath");
        CardCode = passedIntent.getStringExtra("CardCode");
        ObjType = passedIntent.getStringExtra("ObjType");
        DocEntry = passedIntent.getStringExtra("DocEntry");
        pri_id = passedIntent.getStringExtra("pri_id");

        // Until a server list arrives, the send dialog's spinner shows these two entries with the
        // addresses 1 and 2; AsyncTaskResponse clears them when a reply holding one response
        // element comes back.
        EMails.clear();
        HashMap<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("EMail", "1");
        EMails.add(tmpMap);
        tmpMap = new HashMap<String, String>();
        tmpMap.put("EMail", "2");
        EMails.add(tmpMap);

        // The viewer opens on page 1; any failure, including a null path, is swallowed, so the
        // screen then shows no document.
        try {
            file = new File(FilePath);
            pdfView.fromFile(file).defaultPage(1).load();
        }
        catch (Exception e) {
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing runs on its own background task and keeps a progress dialog up until it
                // ends.
                printPDF2Zebra();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(CardCode != null && !CardCode.equals(""))
            sendEMailList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // 87 is the request code used when SignActivity is started from the sign item; a
        // successful signing passes RESULT_OK on to this activity's caller and closes it. Other
        // codes and results are ignored.
        if (requestCode == 87 && resultCode == RESULT_OK)
        {
            try {
                setResult(RESULT_OK);
                finish();
            }
            catch(Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                ((RMGM) this.getApplication()).RegisterMessage("fatal", e.getMessage());
            }
        }
    }

    /**
     * Holds either sendEMailList or sendSelectedEmail, the last request sent; the snackbar's
     * reconnect action reads it to repeat that request. As a field name it does not hide the
     * android.os.AsyncTask class where a type is expected, as in printPDF2Zebra.
     */
    private String AsyncTask = "";

    private String CardCode = "";
    private String ObjType = "";
    private String DocEntry = "";
    private String pri_id = "";

    /**
     * Requests the address list for this document's card. After the URL the array holds name and
     * value pairs: the session GUID, the application's selected card code and country, and
     * CardCode from the intent.
     */
    private void sendEMailList()
    {
        AsyncTask = "sendEMailList";
        RequestTask TaskInner = new RequestTask();
        String GUID = ((RMGM) this.getApplication()).getAccessGUID();
        String AccessCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();

        TaskInner.delegatePrintActivity = this;
        TaskInner.execute(new String[] { "https://api.example/App_PrintActivity_EMailList.php", "GUID", GUID, "cardcode", AccessCode, "SelectedCountry", SelectedCountry, "SelectedCardCode", CardCode });
    }

    /**
     * Address the send dialog settled on, sent as the EMailSelected parameter; when it is empty
     * the dialog shows an error and sends nothing.
     */
    public String EMailSelected = "";

    /**
     * Sends with an empty contact name; used by the OK button and by the snackbar retry.
     */
    private void sendSelectedEmail()
    {
        sendSelectedEmail("");
    }
    /**
     * Sends the document named by ObjType, DocEntry and pri_id to EMailSelected; p_CntName is the
     * contact field text when the add button is used and empty otherwise.
     */
    private void sendSelectedEmail(String p_CntName)
    {
        AsyncTask = "sendSelectedEmail";
        RequestTask TaskInner = new RequestTask();
        String GUID = ((RMGM) this.getApplication()).getAccessGUID();
        String AccessCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();

        TaskInner.delegatePrintActivity = this;
        TaskInner.execute(new String[] { "https://api.example/App_PrintActivity_SelectEmail.php", "GUID", GUID, "cardcode", AccessCode, "SelectedCountry", SelectedCountry, "ObjType", ObjType, "DocEntry", DocEntry, "pri_id", pri_id, "EMailSelected", EMailSelected, "CntName", p_CntName });
    }

    RelativeLayout mlab_ScrollView;

    /**
     * Parses a reply as XML. A single response element carries the address list: EMails is rebuilt
     * with one entry per email element and the send item is made visible. A single response_add
     * element means the send went through, and the sent label becomes the message. Whatever
     * message remains is toasted, and three offline errors add a retry snackbar.
     */
    public void AsyncTaskResponse(String output) {
        // Set progress false
        IsLoaded = false;

        // An empty reply leaves nothing to show.
        if (!output.equals("")) {
            Document doc = XMLHelper.getDomElement(output);
            if (doc != null) {
                NodeList nl = doc.getElementsByTagName("response");
                // Exactly one response element is required; zero or several leave EMails
                // untouched.
                if (nl.getLength() == 1) {
                    // The old list is cleared even when the new one turns out empty, so the
                    // spinner would then offer no entries.
                    EMails.clear();
                    NodeList nodeList = doc.getElementsByTagName("email");
                    if( nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            HashMap<String, String> tmpMap = new HashMap<String, String>();
                            // Only the first E_MailL child is read; for an email element holding
                            // E_MailL with text a@b, the entry maps EMail to a@b.
                            tmpMap.put("EMail", XMLHelper.getCharacterDataFromElement((Element) ((Element) nodeList.item(i)).getElementsByTagName("E_MailL").item(0)));
                            EMails.add(tmpMap);
                        }
                        IsLoaded = true;
                        // Clearing the message suppresses the toast, since a loaded list needs no
                        // notice.
                        output = "";
                    }
                    else {
                        // A response element with no email children counts as an incorrect reply.
                        output = getString(R.string.error_incorrect_response);
                    }

                    // Skipped while the options menu has not been built yet, since mmenu is only
                    // set in onCreateOptionsMenu.
                    if(mmenu != null)
                        mmenu.findItem(R.id.action_send).setVisible(true);
                }
                // Checked after the list case, so a reply carrying both elements ends with the
                // sent label as its message.
                nl = doc.getElementsByTagName("response_add");
                if(nl.getLength() == 1) {
                    IsLoaded = true;
                    output = getString(R.string.label_sent);
                }
            }
            else {
                // Nie ma połączenia z serwerem
                output = getString(R.string.error_no_response);
            }
        }
        else {
            output = "";
        }

        // Display response
        if(output != "") {
            Toast.makeText(getApplicationContext(), output, Toast.LENGTH_LONG).show();

            // The retry snackbar appears only when the message text equals one of these three
            // error strings exactly.
            if(output.equals(getString(R.string.error_no_internet_connection)) || output.equals(getString(R.string.error_bad_site_address)) || output.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar
                        .make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A retried send uses the EMailSelected value still held from the
                                // dialog, with no contact name.
                                if(AsyncTask.equals("sendEMailList")) {
                                    sendEMailList();
                                }
                                if(AsyncTask.equals("sendSelectedEmail")) {
                                    sendSelectedEmail();
                                }
                            }
                        });

                // Changing message text color
                View sbView = snackbar.getView();
                // The snackbar's own text and action views are looked up by the support library's
                // ids so their colors can be changed.
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));

                // Changing action button text color
                textView = (TextView) sbView.findViewById(R.id.snackbar_action);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));

                snackbar.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_print, menu);
        // Kept so AsyncTaskResponse can reveal the send item once addresses load.
        mmenu = menu;
        MenuItem action_sign = mmenu.findItem(R.id.action_sign);
        // Signing is offered only when ObjType is exactly the string 191; any other value hides
        // the item.
        if(ObjType.equals("191"))
            action_sign.setVisible(true);
        else
            action_sign.setVisible(false);
        return true;
    }

    /**
     * Address under the spinner's current selection, written by its listener; the OK and add
     * buttons copy it into EMailSelected when the list option is checked.
     */
    public String EMail_S = "";
    /**
     * Each row is a map with the single key EMail. The spinner adapter reads its texts from here
     * by position, so its array length has to match this list's size.
     */
    public ArrayList<HashMap<String, String>> EMails = new ArrayList<HashMap<String, String>>();

    /**
     * Rebuilt each time the send dialog opens; the radio listeners enable and disable it.
     */
    public Spinner spin = null;

    private Menu mmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Up closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_sign:
                // The outcome comes back to onActivityResult under request code 87.
                Intent intent = new Intent(getBaseContext(), SignActivity.class);
                intent.putExtra("ObjType", ObjType);
                intent.putExtra("DocEntry", DocEntry);
                startActivityForResult(intent, 87);
                return true;
            case R.id.action_send:
                // The whole send dialog is built in code on every tap, using the context of the
                // send item's view.
                AlertDialog.Builder MessageBox = new AlertDialog.Builder(findViewById(R.id.action_send).getContext());
                final EditText input_email = new EditText(findViewById(R.id.action_send).getContext());
                input_email.setSingleLine(false);
                input_email.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                input_email.setHintTextColor(ContextCompat.getColor(getBaseContext(), R.color.backgroundColorMedium));
                input_email.setHint(R.string.label_email_adress);
                final EditText input_contact = new EditText(findViewById(R.id.action_send).getContext());
                input_contact.setSingleLine(false);
                input_contact.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                input_contact.setHintTextColor(ContextCompat.getColor(getBaseContext(), R.color.backgroundColorMedium));
                input_contact.setHint(R.string.label_contact_person);
                spin = new Spinner(findViewById(R.id.action_send).getContext());
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes EMails directly, the same order the adapter shows.
                        EMail_S = EMails.get(position).get("EMail");
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Counts the entries by iteration, which gives the same value as EMails.size();
                // with the two initial entries the array gets length 2.
                int EMailsCount = 0;
                for (HashMap<String, String> map : EMails) {
                    EMailsCount = EMailsCount + 1;
                }
                // The adapter reads its texts from EMails, the array only sets the item count
                String[] data = new String[EMailsCount];

                AdapterEMails Adapter = new AdapterEMails(findViewById(R.id.action_send).getContext(), R.layout.item_contact_person, data);
                spin.setAdapter(Adapter);

                LinearLayout.LayoutParams input_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout.LayoutParams row_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                input_email.setLayoutParams(input_LP);
                input_contact.setLayoutParams(input_LP);

                MessageBox.setTitle(getString(R.string.label_email_adress));

                LinearLayout overallLayout = new LinearLayout(findViewById(R.id.action_send).getContext());
                // Set Layout
                overallLayout.setOrientation(LinearLayout.VERTICAL);

                TextInputLayout input_temp = new TextInputLayout(findViewById(R.id.action_send).getContext());
                RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                input_temp.setLayoutParams(Params);

                // Each state set pairs with the color at the same index: unchecked buttons get the
                // dark primary color, checked ones the primary color.
                int[][] states = new int[][] {
                        new int[] {-android.R.attr.state_checked}, // unchecked
                        new int[] { android.R.attr.state_checked}  // checked
                };

                int[] colors = new int[] {
                        ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark),
                        ContextCompat.getColor(getBaseContext(), R.color.primaryColor)
                };
                final ColorStateList colorStateList = new ColorStateList(states, colors);

                // The two options sit in separate horizontal rows inside the RadioGroup rather
                // than as its direct children, so the group does not uncheck one when the other is
                // picked; each click listener unchecks the other button itself and switches which
                // inputs are enabled.
                final AppCompatRadioButton rb_Selected = new AppCompatRadioButton(findViewById(R.id.action_send).getContext());
                rb_Selected.setSupportButtonTintList(colorStateList);
                final AppCompatRadioButton rb_New = new AppCompatRadioButton(findViewById(R.id.action_send).getContext());
                rb_New.setSupportButtonTintList(colorStateList);
                rb_Selected.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_New.setChecked(false);
                        input_email.setEnabled(false);
                        input_contact.setEnabled(false);
                        spin.setEnabled(true);
                    }
                });
                rb_New.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rb_Selected.setChecked(false);
                        input_email.setEnabled(true);
                        input_contact.setEnabled(true);
                        spin.setEnabled(false);
                    }
                });
                // The list option starts checked, so only the spinner is usable when the dialog
                // opens.
                rb_Selected.setChecked(true);
                input_email.setEnabled(false);
                input_contact.setEnabled(false);
                spin.setEnabled(true);

                LinearLayout hl1 = new LinearLayout(findViewById(R.id.action_send).getContext());
                hl1.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout hl2 = new LinearLayout(findViewById(R.id.action_send).getContext());
                hl2.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout vl1 = new LinearLayout(findViewById(R.id.action_send).getContext());
                vl1.setOrientation(LinearLayout.VERTICAL);

                RadioGroup opt = new RadioGroup(findViewById(R.id.action_send).getContext());

                vl1.setLayoutParams(row_LP);
                vl1.addView(input_email);
                vl1.addView(input_contact);

                hl1.setLayoutParams(row_LP);
                hl1.addView(rb_Selected);
                hl1.addView(spin);
                hl2.setLayoutParams(row_LP);
                hl2.addView(rb_New);
                hl2.addView(vl1);
                opt.addView(hl1);
                opt.addView(hl2);

                overallLayout.addView(opt);

                // OK takes the typed address only if the new option is checked and the field is
                // not empty, and takes EMail_S if the list option is checked. Example: new option
                // with an empty field leaves EMailSelected empty, so the not-specified error is
                // shown instead of a request.
                MessageBox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String NewEMail = input_email.getText().toString();
                        EMailSelected = "";
                        if(rb_New.isChecked() && !NewEMail.equals(""))
                            EMailSelected = NewEMail;
                        if(rb_Selected.isChecked())
                            EMailSelected = EMail_S;

                        if(!EMailSelected.equals("")) {
                            sendSelectedEmail();
                            // Hides the soft keyboard for this window once the request is on its
                            // way.
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_email_address_not_specified), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The add button chooses the address the same way but also sends whatever the
                // contact field holds.
                MessageBox.setNeutralButton(R.string.menu_add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String NewEMail = input_email.getText().toString();
                        EMailSelected = "";
                        if(rb_New.isChecked() && !NewEMail.equals(""))
                            EMailSelected = NewEMail;
                        if(rb_Selected.isChecked())
                            EMailSelected = EMail_S;

                        if(!EMailSelected.equals("")) {
                            String CntName = input_contact.getText().toString();
                            sendSelectedEmail(CntName);
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_email_address_not_specified), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                MessageBox.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });

                AlertDialog MessageDialog = MessageBox.create();

                MessageDialog.setView(overallLayout);

                MessageDialog.show();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The array given to this adapter only sets the number of rows; every row, closed or in the
     * drop-down, is inflated fresh from item_contact_person and labeled from EMails at the same
     * position, without reusing convertView.
     */
    public class AdapterEMails extends ArrayAdapter<String> {

        private Context AdapterContext = null;

        public AdapterEMails(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Requires position to be below EMails.size(), which holds while the list keeps the size
         * it had when the dialog built the adapter.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_contact_person, parent, false);

            HashMap<String, String> EMail = EMails.get(position);

            TextView txt = (TextView) row.findViewById(R.id.lab_OCPR_Name);
            txt.setText(EMail.get("EMail").toString());

            return row;
        }
    }

    /**
     * Filled by ButterKnife.bind in onCreate.
     */
    @BindView(R.id.pdfView) PDFView pdfView;

    /**
     * Quantizes each RGB channel to steps of reductionFactor and keeps alpha: the channel plus
     * half the factor is rounded down to a multiple of the factor, then 1 is taken off and
     * negatives clamp to 0. Example with factor 64: red 100 gives 132 minus 4 minus 1, so 127; red
     * 20 gives 52 minus 52 minus 1, clamped to 0; red 255 gives 255. A factor of 0 throws
     * ArithmeticException.
     */
    public Bitmap reduceColorDepth(Bitmap bufferImage, int reductionFactor) {
        int XSize = bufferImage.getWidth();
        int YSize = bufferImage.getHeight();
        // Create New Bitmat
        Bitmap newImage = Bitmap.createBitmap(XSize, YSize, bufferImage.getConfig());
        // For all pixel do
        for (int x = 0; x < XSize; x++) {
            for (int y = 0; y < YSize; y++)
            {
                // Get RGB Values
                int actualColor = bufferImage.getPixel(x, y);
                int alpha = Color.alpha(actualColor);
                int blue = Color.blue(actualColor);
                int red = Color.red(actualColor);
                int green = Color.green(actualColor);

                // Reduce Value color
                int red_temp = (red + (reductionFactor / 2)) - (red + (reductionFactor / 2)) % reductionFactor - 1;
                if (red_temp < 0) red_temp = 0;
                int green_temp = (green + (reductionFactor / 2)) - (green + (reductionFactor / 2)) % reductionFactor - 1;
                if (green_temp < 0) green_temp = 0;
                int blue_temp = (blue + (reductionFactor / 2)) - (blue + (reductionFactor / 2)) % reductionFactor - 1;
                if (blue_temp < 0) blue_temp = 0;

                newImage.setPixel(x, y, Color.argb(alpha, red_temp, green_temp, blue_temp));
            }
        }
        return newImage;
    }

    // Crops the bitmap to the area of non-white pixels
    public static Bitmap TrimImage(Bitmap bmp_input)
    {
        // Scanning each row from the right, a non-white pixel lowers right when left of it and,
        // when beyond left, raises left and ends that row; the column pass moves top and bottom
        // the same way from the bottom up. The crop starts at column right, row top, spanning left
        // minus right by bottom minus top. Example: row 0 non-white only at x 7 and row 1 only at
        // x 3 give right 3, left 7, top 0, bottom 1, so a 4 by 1 crop from (3, 0).
        int width = bmp_input.getWidth();
        int height = bmp_input.getHeight();
        int left = 0;
        int right = width;
        int top = height;
        int bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = width - 1 ; x >= 0 ; x--) {
                // Only pixels exactly equal to opaque Color.WHITE count as blank; near-white
                // pixels count as content.
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && x < right)
                    right = x;
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && x > left) {
                    left = x;
                    break;
                }
            }
        }

        for (int x = 0; x < width; x++) {
            for (int y = height - 1 ; y >= 0 ; y--) {
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && y < top)
                    top = y;
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && y > bottom) {
                    bottom = y;
                    break;
                }
            }
        }

        return Bitmap.createBitmap(
                bmp_input, right, top, left - right, bottom - top);
    }

    // Crops the bitmap vertically to the rows containing non-white pixels
    public static Bitmap TrimImageHeight(Bitmap bmp_input)
    {
        // Each column is scanned from the bottom up: a non-white pixel lowers top if it is higher,
        // and if it also lies below the current bottom it becomes bottom and the column stops
        // there; otherwise the scan goes on upward. Example: column 0 non-white at rows 10 and 40,
        // column 1 only at row 10: column 0 sets top and bottom to 40 and stops, column 1 lowers
        // top to 10, so rows 10 to 40 are kept, height 31.
        int width = bmp_input.getWidth();
        int height = bmp_input.getHeight();
        int top = height;
        int bottom = 0;

        for (int x = 0; x < width; x++) {
            for (int y = height - 1 ; y >= 0 ; y--) {
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && y < top)
                    top = y;
                if (bmp_input.getPixel(x, y) != Color.WHITE
                        && y > bottom) {
                    bottom = y;
                    break;
                }
            }
        }

        // A blank page has no non-white row and is kept whole; otherwise the rows top to bottom
        // inclusive.
        if (bottom < top) {
            return bmp_input;
        }
        return Bitmap.createBitmap(
                bmp_input, 0, top, width, bottom - top + 1);
    }

    /**
     * Prints the document over one Bluetooth connection opened for all pages and closed in
     * finally. Each page is rendered at 1.5 times its size, trimmed to its content rows, saved as
     * a PNG in the app's external files directory, preceded by label-length commands and sent with
     * printImage. onPostExecute dismisses the progress dialog and toasts a non-empty result, and
     * the only non-empty result is a ConnectionException message.
     */
    private void printPDF2Zebra() {

        try
        {
            new AsyncTask<Void, Void, String>() {

                // Built while the task object is created on the calling thread, so the dialog is
                // up before doInBackground starts.
                ProgressDialog Dialog = ProgressDialog.show(PrintActivity.this, "", "Printing...");
                @Override
                protected void onPostExecute(String result) {
                    Dialog.dismiss();
                    if (result != null && !result.equals("")) {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected String doInBackground(Void... params) {

                    try {

                        Log.w("Print XXXXXXXXXXXXXXX", "Connect");

                        // The address comes from the application's selected printer value.
                        Connection connection = new BluetoothConnectionInsecure(((RMGM) getApplication()).getSelectedPrinter());
                        try
                        {
                            connection.open();

                            // getInstance talks to the printer over the open connection to pick
                            // its command language; an unknown language ends the job through its
                            // catch below with an empty result.
                            ZebraPrinter ZPrinter = ZebraPrinterFactory.getInstance(connection);

                            Log.w("Print XXXXXXXXXXXXXXX", "Start");
                            PdfContext pdfContext = new PdfContext();
                            DecodeServiceBase decodeService = new DecodeServiceBase(pdfContext);
                            decodeService.setContentResolver(getContentResolver());

                            Log.w("Print XXXXXXXXXXXXXXX", Uri.fromFile(file).toString());

                            // The vudroid decoder opens the same file again, separately from the
                            // viewer, through the activity's content resolver.
                            decodeService.open(Uri.fromFile(file));
                            int pageCount = decodeService.getPageCount();
                            for(int i = 0; i < pageCount; i++) {
                                // A one second pause separates each page after the first from the
                                // one before it.
                                if(i > 0) {
                                    Thread.sleep(1000);
                                }
                                PdfPage page = (PdfPage) decodeService.getPage(i);
                                // The unit rectangle requests the whole page, and the 1.5 factor
                                // sets the pixel size: a 400 by 600 page renders at 600 by 900
                                // before trimming, with fractions cut off by the int cast.
                                RectF rectF = new RectF(0, 0, 1, 1);

                                Bitmap bufferImage = null;
                                int width = (int) (page.getWidth() * 1.5);
                                int height = (int) (page.getHeight() * 1.5);

                                try {
                                    Log.w("Print XXXXXXXXXXXXXXX", "Tworzenie pliku");
                                    bufferImage = page.renderBitmap(width, height, rectF);

                                    // Blank rows above and below are cut so the label is only as
                                    // long as the content.
                                    bufferImage = TrimImageHeight(bufferImage);

                                    int Image_Width = bufferImage.getWidth();
                                    int Image_Height = bufferImage.getHeight();

                                    // Create byte arrays from bitmap
                                    try {
                                        Log.w("Print XXXXXXXXXXXXXXX", "ByteArrayOutputStream");
                                        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
                                        Log.w("Print XXXXXXXXXXXXXXX", "compress");
                                        // PNG is lossless, so the quality value 100 has no effect
                                        // on the bytes.
                                        bufferImage.compress(Bitmap.CompressFormat.PNG, 100, outstr);
                                        byte[] bytes = outstr.toByteArray();
                                        outstr.reset();

                                        Log.w("Print XXXXXXXXXXXXXXX", "FilePath");
                                        // One file per page index, print_0.png, print_1.png and so
                                        // on, overwritten by the next print; this local FilePath
                                        // hides the field of the same name.
                                        String FilePath = getExternalFilesDir(null) + "/" + "print_" + i + ".png";

                                        Log.w("Print XXXXXXXXXXXXXXX", "FileOutputStream: " + FilePath);
                                        OutputStream fos_Temp = new FileOutputStream(FilePath);

                                        Log.w("Print XXXXXXXXXXXXXXX", "write");
                                        fos_Temp.write(bytes);
                                        fos_Temp.flush();
                                        fos_Temp.close();
                                        outstr.close();

                                        // Print image
                                        int label_height = Image_Height + 50;
                                        String CPCL = "";

                                        Log.w("Print XXXXXXXXXXXXXXX", Integer.toString(Image_Width) + " x " + Integer.toString(Image_Height));

                                        String ZPLVars = "! U1 setvar \"zpl.label_length\" \"" + Integer.toString(label_height) + "\"\r\n! U1 SETFF 50 2\r\n";
                                        connection.write(ZPLVars.getBytes());

                                        // ----- Send ZPL ------------------------ //
                                        String ZPL;
                                        ZPL = "^LL" + Integer.toString(label_height);
                                        CPCL = "^XA" + ZPL + "^POI^XZ";
                                        connection.write(CPCL.getBytes());

                                        // printImage reads the PNG back from that path and prints
                                        // it at x 0, y 0 with the image's own width and height;
                                        // false keeps it out of an enclosing format.
                                        ZPrinter.printImage(FilePath, 0, 0, Image_Width, Image_Height, false);
                                    } catch(IOException e) {
                                        Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                                        e.printStackTrace();
                                    } catch(Exception e) {
                                        Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                                    }
                                }
                                catch(Exception e) {
                                    // A page that cannot be rendered stops printing
                                    Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        } catch (ConnectionException e) {
                            Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                            e.printStackTrace();
                            // The printer is off or out of reach: the user is told.
                            return e.getMessage();
                        } catch (ZebraPrinterLanguageUnknownException e) {
                            // This and the general handler below end the job with an empty result,
                            // so no toast appears.
                            Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.w("Print XXXXXXXXXXXXXXX", e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Log.w("Print XXXXXXXXXXXXXXX", "End");
                            // Runs on every outcome, including the early return after a
                            // ConnectionException.
                            connection.close();
                        }
                    }
                    catch (Exception e) {

                        Log.w("error", e.toString());

                        // Reached only when something outside the inner handlers throws, such as
                        // connection.close(). onPostExecute shows no message for null.
                        return null;
                    }
                    return "";
                }
            }.execute();
            // Runs right after the task is queued, not after printing has ended.
            System.gc();
        } catch (Exception e) {
            Log.w("error", e.toString());
        }
    }

}
