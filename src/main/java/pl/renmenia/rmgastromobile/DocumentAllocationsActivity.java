/*
 * Lets the user choose a storage bin for each allocation line of a document, then closes with
 * RESULT_OK once the choices pass a check. onCreate takes the positions and allocations held by
 * the application object and merges them into one list, with each position row followed by its
 * allocations. refreshAllocations then posts those allocations as XML to a server, together with
 * the box list passed in the intent. AsyncTaskResponse parses the bins the server offers, and the
 * list adapter draws one spinner per allocation, filtered to that allocation's bins, whose choices
 * are written back into the shared row maps. SaveAllocations checks the chosen bins and stores the
 * allocations in the application object; when no offered bin is marked "S" this save runs on its
 * own right after loading.
 */
package pl.renmenia.rmgastromobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

/**
 * Rows in documentlist are told apart by ItemCode: a non-empty ItemCode marks a document position,
 * and an empty one marks an allocation of the position above it. Every row map must hold an
 * ItemCode key, because equals is called on its value.
 */
public class DocumentAllocationsActivity extends AppCompatActivity {
    // Layout
    @BindView(R.id.lab_allocations)
    ListView mlab_allocations;
    @BindView(R.id.lab_RelativeLayout)
    RelativeLayout mlab_RelativeLayout;

    /**
     * Kept from onCreateOptionsMenu so that Setlabels can show the save item; it is null until the
     * menu has been created.
     */
    private Menu mmenu;
    /**
     * False while a list row is being built, so that spinner selections arriving in that time are
     * not written back. It also gates the save menu item in Setlabels.
     */
    private boolean IsLoaded = false;

    // Document allocations
    public ArrayList<HashMap<String, String>> documentpositions = new ArrayList<>();
    public ArrayList<HashMap<String, String>> documentallocations = new ArrayList<>();
    /**
     * Holds the same map objects as documentpositions and documentallocations. So an AbsEntry or
     * AllowIssue put into an allocation row here is also seen through documentallocations, which
     * is the list SaveAllocations and onSaveInstanceState hand to the application.
     */
    public ArrayList<HashMap<String, String>> documentlist = new ArrayList<>();

    /**
     * Bin offers from the server, one map per allocation element. Several rows can share a LineNum
     * and SubLineNum, one for each bin that allocation may take. Spinner positions index straight
     * into this list.
     */
    public ArrayList<HashMap<String, String>> documentavailability = new ArrayList<>();
    private String LineNumError = "";

    /**
     * Box numbers taken from the comma-separated BoxList extra; a bin whose code matches one of
     * them becomes the default choice.
     */
    String[] Boxes;
    private String BoxList = "";
    /**
     * Starts true and is set false by any availability row whose IsIn is "S"; nothing here sets it
     * back. While it is true, the default bins are saved without the user doing anything.
     */
    boolean SimpleSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_allocations);
        ButterKnife.bind(this);

        // The BoxList extra is required, because split is called on it directly; the same string
        // is also sent to the server in refreshAllocations.
        BoxList = getIntent().getStringExtra("BoxList");
        Boxes = BoxList.split(",");

        IsLoaded = false;

        // Get data from global application storage
        documentpositions = (ArrayList<HashMap<String, String>>) ((RMGM) this.getApplication()).getDocumentPositions().clone();
        documentallocations = (ArrayList<HashMap<String, String>>) ((RMGM) this.getApplication()).getDocumentAllocations().clone();

        Integer j;
        Integer k;
        documentlist.clear();

        // Each position followed by its allocations
        for (j = 0; j < documentpositions.size(); j++) {
            documentlist.add(documentpositions.get(j));
            // LineNum is compared as an integer here, so "1" and "01" match; a non-numeric LineNum
            // throws NumberFormatException. For example, positions 10, 20 with allocations 20/a,
            // 10/b, 10/c give the order 10, 10/b, 10/c, 20, 20/a.
            Integer ln = Integer.parseInt(documentpositions.get(j).get("LineNum"));
            for (k = 0; k < documentallocations.size(); k++) {
                Integer ln2 = Integer.parseInt(documentallocations.get(k).get("LineNum"));
                if (ln.equals(ln2)) {
                    documentlist.add(documentallocations.get(k));
                }
            }
        }
        // Every row starts as issuable. AllowIssue "N" only arrives later, copied from the
        // server's availability row for the chosen bin.
        for (j = 0; j < documentlist.size(); j++) {
            documentlist.get(j).put("AllowIssue", "Y");
        }

        // The list is first drawn from the server's answer in AsyncTaskResponse, not here.
        refreshAllocations();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_documentallocations, menu);
        mmenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case R.id.action_save:
                SaveAllocations();
                return true;
            // Leaves without calling SaveAllocations, so setResult is never called and the caller
            // gets the default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Saving the data, on accidental leaving
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the bins chosen so far are kept; the screen stays open and asks nothing.
        ((RMGM) this.getApplication()).setDocumentAllocations(documentallocations);
    }

    // Methods
    private boolean SaveAllocations(boolean IssueFromLocationForbidden) {
        Integer j;
        Integer l;
        String LineNum;
        String SubLineNum;
        String AllowIssue;
        String AbsEntry;
        String BinCode = "";
        boolean result = true;
        LineNumError = "";
        AbsEntry = "";

        if (!IssueFromLocationForbidden) {
            boolean ShowAlert = false;
            for (j = 0; j < documentlist.size(); j++) {
                // Position rows are skipped; only allocation rows, which have an empty ItemCode,
                // are checked.
                if (!documentlist.get(j).get("ItemCode").equals("")) {
                } else {
                    AbsEntry = documentlist.get(j).get("AbsEntry");
                    // An empty AbsEntry is stored as "1" further down, so both values count as the
                    // same case here.
                    if (AbsEntry.equals("") || AbsEntry.equals("1")) {
                        ShowAlert = true;
                    }
                }
            }
            // Here result is false, so besides the dialog the toast at the end is also shown, with
            // BinCode still empty.
            if (ShowAlert) {
                result = false;
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.label_system_location_selected))
                        .setMessage(getString(R.string.label_save_document))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Continue
                                SaveAllocations(true);
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing
                            }})
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                // Nothing needs confirming, so saving goes ahead in this same call.
                IssueFromLocationForbidden = true;
            }
        }

        if (IssueFromLocationForbidden) {
            BinCode = "";
            for (j = 0; j < documentlist.size(); j++) {
                if (!documentlist.get(j).get("ItemCode").equals("")) {
                } else {
                    AbsEntry = documentlist.get(j).get("AbsEntry");
                    LineNum = documentlist.get(j).get("LineNum");
                    SubLineNum = documentlist.get(j).get("SubLineNum");
                    AllowIssue = documentlist.get(j).get("AllowIssue");

                    // Allocations are matched by LineNum and SubLineNum as plain strings, unlike
                    // onCreate, which matched LineNum as integers.
                    for (l = 0; l < documentallocations.size(); l++) {
                        if (documentallocations.get(l).get("LineNum").equals(LineNum)
                                && documentallocations.get(l).get("SubLineNum").equals(SubLineNum)) {
                            // For example, an allocation still showing AbsEntry "" is stored with
                            // AbsEntry "1".
                            if (AbsEntry.equals("")) {
                                AbsEntry = "1";
                            }
                            documentallocations.get(l).put("AbsEntry", AbsEntry);
                            // AllowIssue "N" comes from the availability row of the chosen bin.
                            // The loop below looks up that row's BinCode for the message; if
                            // several allocations are forbidden, the BinCode of the last match
                            // found is the one shown.
                            if (AllowIssue.equals("N")) {
                                for (int m = 0; m < documentavailability.size(); m++) {
                                    if (documentavailability.get(m).get("LineNum").equals(LineNum)
                                            && documentavailability.get(m).get("SubLineNum").equals(SubLineNum)
                                            && documentavailability.get(m).get("AbsEntry").equals(AbsEntry)
                                            ) {
                                        BinCode = documentavailability.get(m).get("BinCode");
                                    }
                                }
                                result = false;
                            }
                        }
                    }
                }
            }

            // Save to global application storage
            ((RMGM) this.getApplication()).setDocumentAllocations(documentallocations);
        }

        if (result) {
            // Finish this activity and send the data
            Intent returnIntent = new Intent();
            // The result intent carries no extras; the allocations travel through the application
            // object instead.
            this.setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.label_issue_from_location_forbidden, BinCode), Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    private boolean SaveAllocations() {
        return SaveAllocations(false);
    }

    // Server
    private void refreshAllocations() {
        Integer j;
        String ItemCode = "";
        String FromWhsCod = "";
        String SubLineNum = "";
        String Quantity = "";
        String LineNum = "";
        HashMap<String, String> map;

        // Creating XML packet to Post
        String xmlPost = "<?xml version=\"1.0\"?>" + "<request>";
        String xmlPositions = "";
        for (j = 0; j < documentlist.size(); j++) {
            map = documentlist.get(j);
            if (!map.get("ItemCode").equals("")) {
                ItemCode = map.get("ItemCode");
                LineNum = map.get("LineNum");
                Quantity = map.get("Quantity");
                FromWhsCod = map.get("FromWhsCod");
            } else {
                SubLineNum = map.get("SubLineNum");
                // XML for the allocation, using the data of its position
                String xmlPosition = "<position>" +
                                        "<LineNum>" + LineNum + "</LineNum>" +
                                        "<SubLineNum>" + SubLineNum + "</SubLineNum>" +
                                        "<ItemCode>" + XMLHelper.Param4XML(ItemCode) + "</ItemCode>" +
                                        "<Quantity>" + Quantity + "</Quantity>" +
                                        "<FromWhsCod>" + FromWhsCod + "</FromWhsCod>" +
                                     "</position>";
                xmlPositions += xmlPosition;
            }
        }
        xmlPost += "<positions>" + xmlPositions + "</positions>";
        xmlPost += "</request>";

        // SERVER
        RequestTask r = new RequestTask();
        r.delegateDocumentAllocationsActivity = this;
        String GUID = ((RMGM) this.getApplication()).getAccessGUID();
        String CardCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();
        String User = ((RMGM) this.getApplication()).getSelectedUser();

        // AsyncTAsk
        r.execute(
                "https://api.backend.example/Mobile_Allocations.php"
                , "xml", xmlPost
                , "GUID", GUID, "CardCode", CardCode
                , "SelectedCountry", SelectedCountry, "BoxList", BoxList
                , "User", User
        );
    }
    /**
     * Handles the raw server text. An empty string means no response. Text that does not parse
     * into a document with exactly one response element is itself shown as the error. In every
     * case the list and menu are redrawn at the end.
     */
    public void AsyncTaskResponse(String s) {
        Document doc;
        NodeList allocationNodes;
        NodeList responseNodes;
        Element allocationElement;
        HashMap<String, String> map;
        String errorMessage = "";

        if (!s.equals("")) {
            doc = XMLHelper.getDomElement(s); // getting DOM element
            responseNodes = doc == null ? null : doc.getElementsByTagName("response");
            if (responseNodes == null || responseNodes.getLength() != 1) {
                // An unparsable answer is shown as it is
                errorMessage = s;
            } else {

                allocationNodes = doc.getElementsByTagName("allocation");
                // The old offers are cleared only when the answer has at least one allocation; an
                // answer with none keeps the previous rows.
                if (allocationNodes.getLength() > 0) {
                    documentavailability.clear();
                    for (int i = 0; i < allocationNodes.getLength(); i++) {
                        map = new HashMap<String, String>();
                        allocationElement = (Element) allocationNodes.item(i);
                        Element e;

                        // Adding each child node to HashMap key => value
                        e = (Element) allocationElement.getElementsByTagName("AbsEntry").item(0);
                        map.put("AbsEntry", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("BinCode").item(0);
                        map.put("BinCode", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("ItemCode").item(0);
                        map.put("ItemCode", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("WhsCode").item(0);
                        map.put("WhsCode", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("LineNum").item(0);
                        map.put("LineNum", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("SubLineNum").item(0);
                        map.put("SubLineNum", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("OnHandQty").item(0);
                        map.put("OnHandQty", XMLHelper.getCharacterDataFromElement(e));
                        e = (Element) allocationElement.getElementsByTagName("IsIn").item(0);
                        // IsIn also decides the text colour of the bin in the spinner.
                        String value = XMLHelper.getCharacterDataFromElement(e);
                        map.put("IsIn", value);
                        if (value.equals("S")) {
                            SimpleSelect = false;
                        }
                        e = (Element) allocationElement.getElementsByTagName("AllowIssue").item(0);
                        map.put("AllowIssue", XMLHelper.getCharacterDataFromElement(e));
                        // adding HashList to ArrayList
                        documentavailability.add(map);
                    }
                }
                IsLoaded = true;

                // With no "S" offer the default bins are saved straight away, and this may close
                // the activity. Each row takes its default bin when it is built, so the rows are
                // built first.
                if (SimpleSelect) {
                    ShowDocumentPositionsAdapter();
                    for (int j = 0; j < documentlist.size(); j++) {
                        // Building a row runs getCustomView, which writes the default bin into
                        // every allocation that has none yet; the returned views are thrown away.
                        mlab_allocations.getAdapter().getView(j, null, mlab_allocations);
                    }
                    // Goes through the confirmation check; if every allocation now has a bin other
                    // than "1", it saves and finishes here.
                    SaveAllocations();
                }
            }

        } else {
            // no response from the server
            errorMessage = getString(R.string.error_no_response);
        }

        if (!errorMessage.equals("")) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            // The reconnect snackbar appears only when the error text equals one of these three
            // strings. Its action sends the same request again.
            if (errorMessage.equals(getString(R.string.error_no_internet_connection))
                    || errorMessage.equals(getString(R.string.error_bad_site_address))
                    || errorMessage.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar.make(mlab_RelativeLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshAllocations();
                            }
                        });
                // The message and action texts get the app's own colours, reached through the
                // snackbar's view ids.
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));
                TextView textView2 = (TextView) sbView.findViewById(R.id.snackbar_action);
                textView2.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));

                snackbar.show();
            }
        }

        // Allocations
        ShowDocumentPositionsAdapter();
        Setlabels();
    }

    // Lab
    private void Setlabels() {
        if (mmenu != null) {
            if (IsLoaded) {
                mmenu.findItem(R.id.action_save).setVisible(true); // id - see in xml code
            }
        }
    }

    /**
     * The values array only fixes the item count at documentlist.size(). Its entries stay null,
     * and each row is drawn from documentlist by position.
     */
    public void ShowDocumentPositionsAdapter() {
        Integer count = 0;

        for (HashMap<String, String> row : documentlist) {
            count ++;
        }
        String[] values = new String[count];

        DocumentPositionsAdapter adapter = new DocumentPositionsAdapter(getApplicationContext(), R.layout.item_line_3, values);

        // присваиваем адаптер списку
        mlab_allocations.setAdapter(adapter);
    }

    /**
     * Draws position rows and allocation rows with different layouts. A new view is inflated on
     * every call, and convertView is never reused.
     */
    public class DocumentPositionsAdapter extends ArrayAdapter<String> {
        Context mContext;

        public DocumentPositionsAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);

            mContext = context;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Besides returning a view, an allocation row may write a default bin into documentlist.
         * The automatic save in AsyncTaskResponse relies on this side effect.
         */
        public View getCustomView(int position, View ConvertView, ViewGroup parent) {
            // Cleared while the row is built, so a spinner callback arriving in that time is
            // ignored; it is set back to true just before returning.
            IsLoaded = false;

            HashMap<String, String> row = documentlist.get(position);
            LayoutInflater inflater = getLayoutInflater();

            View v1 = null;
            String ItemCode = row.get("ItemCode");
            String LineNum = row.get("LineNum");
            if (!ItemCode.equals("")) {
                View v = inflater.inflate(R.layout.item_line_3, parent, false);

                // Header
                TextView txtView;
                txtView = (TextView) v.findViewById(R.id.lab_name);
                txtView.setText(ItemCode + " - " + row.get("Dscription"));
                String str;
                str = getResources().getString(R.string.label_quantity) + ": " + row.get("Quantity");
                if (!row.get("FromWhsCod").equals("")) {
                    str += " " + getResources().getString(R.string.label_from) + ": " + row.get("FromWhsCod");
                }
                if (!row.get("ToWhsCod").equals("")) {
                    str += " " + getResources().getString(R.string.label_to) + ": " + row.get("ToWhsCod");
                }
                txtView = (TextView) v.findViewById(R.id.lab_surname1);
                txtView.setText(str);
                str = getResources().getString(R.string.label_net_price_after_discount) + ": " + row.get("LineTotal") + " " + row.get("Currency");
                txtView = (TextView) v.findViewById(R.id.lab_surname2);
                txtView.setText(str);

                ImageView im = (ImageView) v.findViewById(R.id.imageView);

                // OnHand and Quantity must be numeric strings, because Double.parseDouble throws
                // on anything else. For example, Quantity 5 with OnHand 3 tints the icon with the
                // alert colour, while Quantity 3 with OnHand 3 gets the normal colour.
                double onstock = Double.parseDouble(row.get("OnHand"));
                double quantity = Double.parseDouble(row.get("Quantity"));
                if (quantity > onstock) {
                    im.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryAllert), PorterDuff.Mode.SRC_ATOP);
                } else {
                    im.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
                }

                v1 = v;
            } else {
                // Suballocations
                Integer j, k;

                String SubLineNum = row.get("SubLineNum");

                View v = inflater.inflate(R.layout.item_allocation, parent, false);

                String Qty = row.get("Quantity");
                TextView txtView;
                txtView = (TextView) v.findViewById(R.id.lab_quantity);
                txtView.setText(Qty);

                Spinner spinner = (Spinner) v.findViewById(R.id.lab_BinAbsEntry);

                // Number of availability rows before the first one of this allocation
                int posprev = 0;
                // add counts this allocation's availability rows, and once it is non-zero posprev
                // stops growing. For rows A, B, C where only B and C match, posprev ends at 1 and
                // add at 2; with no match, posprev equals the list size.
                int add = 0;
                for (j = 0; j < documentavailability.size(); j++) {
                    String ln = documentavailability.get(j).get("LineNum");
                    String sl = documentavailability.get(j).get("SubLineNum");
                    if (LineNum.equals(ln)
                            && SubLineNum.equals(sl)
                            ) {
                        add += 1;
                    }
                    if (add == 0) {
                        posprev = posprev + 1;
                    }
                }


                // Data
                String[] items = new String[documentavailability.size()];

                AdapterPayments adapterPayments = new AdapterPayments(
                        getApplicationContext(), R.layout.item_contact_person, items, posprev, LineNum, SubLineNum);

                spinner.setAdapter(adapterPayments); // for spinner

                // Last selected
                String AbsEntry;
                String pAbsEntry;
                int add2 = 0;
                int posAbsEntry = 0;
                // Finds this allocation's own row in documentlist and works out which availability
                // row to select for it.
                for (j = 0; j < documentlist.size(); j++) {
                    if (documentlist.get(j).get("ItemCode").equals("")) {
                        if (documentlist.get(j).get("LineNum").equals(LineNum)
                                && documentlist.get(j).get("SubLineNum").equals(SubLineNum)) {
                            // Position selected
                            AbsEntry = documentlist.get(j).get("AbsEntry");
                            add2 = 0;
                            posAbsEntry = 0;
                            // add2 grows on every availability row, matching or not, so it always
                            // equals k and posAbsEntry indexes the full list.
                            for (k = 0; k < documentavailability.size(); k++) {
                                if (documentavailability.get(k).get("LineNum").equals(LineNum)
                                        && documentavailability.get(k).get("SubLineNum").equals(SubLineNum)
                                        ) {
                                    // When no bin is stored, the allocation's first bin is taken
                                    // and the local AbsEntry becomes the marker "X". Each later
                                    // bin is then checked against the boxes until one matches;
                                    // that sets "Y", which stops further checks.
                                    if (AbsEntry.equals("") || AbsEntry.equals("X") || AbsEntry.equals("Y")) {
                                        if (AbsEntry.equals("")) {
                                            posAbsEntry = add2;
                                            AbsEntry = "X";
                                        } else if (AbsEntry.equals("X")) {
                                            if (Boxes != null) {
                                                for (String box : Boxes) {
                                                    String b1 = box.trim();
                                                    // Pads the box with zeros and keeps its last two
                                                    // characters: "7" gives "007" and then "07", while
                                                    // "123" gives "00123" and then "23". This must equal
                                                    // the part of the bin code between its first and
                                                    // second dash, such as "07" in "A-07-2", so every
                                                    // bin code must contain a dash.
                                                    b1 = ("00" + b1).substring(box.trim().length(), box.trim().length() + 2);
                                                    String b2 = documentavailability.get(k).get("BinCode");
                                                    b2 = b2.split("-")[1];
                                                    if (b1.equals(b2)) {
                                                        posAbsEntry = add2;
                                                        AbsEntry = "Y";
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // When a bin is stored, the availability row with the same
                                        // AbsEntry is selected; if none matches, posAbsEntry stays
                                        // 0.
                                        pAbsEntry = documentavailability.get(k).get("AbsEntry");
                                        if (pAbsEntry.equals(AbsEntry)) {
                                            posAbsEntry = add2;
                                        }
                                    }
                                }
                                add2 += 1;
                            }
                            spinner.setSelection(posAbsEntry);
                            // An allocation without a bin takes the one selected as its default.
                            if (add > 0 && documentlist.get(j).get("AbsEntry").equals("")) {
                                // documentlist rows are the same maps as documentallocations, so
                                // this default is what SaveAllocations later finds.
                                documentlist.get(j).put("AbsEntry", documentavailability.get(posAbsEntry).get("AbsEntry"));
                                documentlist.get(j).put("AllowIssue", documentavailability.get(posAbsEntry).get("AllowIssue"));
                            }
                        }
                    }
                }

                // Writes the picked bin and its AllowIssue into the matching allocation row. The
                // row is found through the availability row's own LineNum and SubLineNum, not
                // through the row this spinner was built for.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                        if (IsLoaded) {
                            // Selection has been made
                            String LineNum = documentavailability.get(selectedItemPosition).get("LineNum");
                            String SubLineNum = documentavailability.get(selectedItemPosition).get("SubLineNum");
                            String AbsEntry = documentavailability.get(selectedItemPosition).get("AbsEntry");
                            String AllowIssue = documentavailability.get(selectedItemPosition).get("AllowIssue");
                            for (int j = 0; j < documentlist.size(); j++) {
                                if (documentlist.get(j).get("ItemCode").equals("")) {
                                    if (documentlist.get(j).get("LineNum").equals(LineNum)
                                            && documentlist.get(j).get("SubLineNum").equals(SubLineNum)) {
                                        // Position selected
                                        documentlist.get(j).put("AbsEntry", AbsEntry);
                                        documentlist.get(j).put("AllowIssue", AllowIssue);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                v1 = v;
            }
            IsLoaded = true;
            return v1;
        }

        /**
         * Spinner adapter over the whole documentavailability list that shows only the rows of one
         * allocation, identified by LineNum and SubLineNum.
         */
        public class AdapterPayments extends ArrayAdapter<String> {
            private Context AdapterContext = null;
            public AdapterPayments(Context context, int resource, String[] objects, int posprev, String LineNum, String SubLineNum) {
                super(context, resource, objects);

                AdapterContext = context;

                mposprev = posprev;
                mLineNum = LineNum;
                mSubLineNum = SubLineNum;
            }
            private int mposprev;
            private String mLineNum;
            private String mSubLineNum;

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View ConvertView, ViewGroup parent) {
                LayoutInflater inflater = getLayoutInflater();
                View v;

                HashMap<String, String> row = documentavailability.get(position);

                // Only the availability rows of this allocation are visible
                if (row.get("LineNum").equals(mLineNum)
                        && row.get("SubLineNum").equals(mSubLineNum) ) {
                    v = inflater.inflate(R.layout.item_allocation_spin, parent, false);

                    TextView label;
                    String value;

                    // Rows with IsIn "T" or "B" use the primary colour, "S" uses the dark primary
                    // colour, and any other value uses the warning colour.
                    int color = R.color.primaryWarning;
                    if (row.get("IsIn").equals("T")
                            || row.get("IsIn").equals("B")) {
                        color = R.color.primaryColor;
                    } else if (row.get("IsIn").equals("S")) {
                        color = R.color.primaryColorDark;
                    }

                    label = (TextView) v.findViewById(R.id.lab_Name1);
                    label.setTextColor(ContextCompat.getColor(mContext, color));
                    value = row.get("BinCode").toString();
                    label.setText(value);

                    label = (TextView) v.findViewById(R.id.lab_Name2);
                    label.setTextColor(ContextCompat.getColor(mContext, color));
                    value = row.get("OnHandQty").toString();
                    label.setText(AdapterContext.getResources().getString(R.string.label_on_stock) + ": " + value);

                } else {
                    // Rows of other allocations get a blank view set to GONE, so they take no room
                    // in the drop-down.
                    v = inflater.inflate(R.layout.item_blank, parent, false);
                    v.setVisibility(View.GONE);
                }

                return v;
            }
        }
    }
}
