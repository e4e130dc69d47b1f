package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * Shows one sales document (DocEntry from the caller) or starts a new one (DocEntry "0"), lets the
 * user change its header and lines and saves it. Lines are maps with the keys of PositionKeys.
 */
public class DocumentActivity extends AppCompatActivity {

    @BindView(R.id.lab_NumAtCard) EditText mlab_NumAtCard;
    @BindView(R.id.lab_DocDueDate) EditText mlab_DocDueDate;
    @BindView(R.id.lab_Comments) EditText mlab_Comments;
    @BindView(R.id.lab_PaidSum) EditText mlab_PaidSum;
    @BindView(R.id.lab_ToPay) EditText mlab_ToPay;
    @BindView(R.id.lab_PayNow) EditText mlab_PayNow;
    @BindView(R.id.lab_DocTotal) EditText mlab_DocTotal;
    @BindView(R.id.lab_DocTotalNoVat) EditText mlab_DocTotalNoVat;
    @BindView(R.id.fra_PaidSum) FrameLayout mfra_PaidSum;
    @BindView(R.id.fra_ToPay) FrameLayout mfra_ToPay;
    @BindView(R.id.fra_PayNow) FrameLayout mfra_PayNow;
    @BindView(R.id.lab_CardCode) TextView mlab_CardCode;
    @BindView(R.id.lab_CardName) TextView mlab_CardName;
    @BindView(R.id.lab_DocStatus) TextView mlab_DocStatus;
    @BindView(R.id.lab_GroupNum) Spinner mlab_GroupNum;
    @BindView(R.id.lab_warranty) Spinner mlab_warranty;
    @BindView(R.id.lab_GroupNumLinearLayout) LinearLayout mlab_GroupNumLinearLayout;
    @BindView(R.id.lab_center) Spinner mlab_center;
    @BindView(R.id.lab_CoordinatorLayout) CoordinatorLayout mlab_CoordinatorLayout;
    @BindView(R.id.lab_copy_value_ib) ImageButton mlab_copy_value_ib;
    @BindView(R.id.lab_discountsset_ib) ImageButton mlab_discountsset_ib;
    @BindView(R.id.documentPositions) ListView mdocumentPositions;

    // Line tags of the load reply and the save packet; the map keys are the same except U_warranty,
    // which is kept under "Warranty" (as ServiceActivity keeps converted lines).
    private static final String[] PositionTags = {"LineNum", "ItemCode", "Dscription", "Quantity", "FromWhsCod", "ToWhsCod",
            "Price", "DiscPrcnt", "LineTotal", "Currency", "BaseType", "BaseEntry", "BaseRef", "BaseLine", "OnHand",
            "LineStatus", "OpenQty", "VatPrcnt", "InvntItem", "U_warranty", "OcrCode", "OnStock"};
    private static final String[] PositionKeys = {"LineNum", "ItemCode", "Dscription", "Quantity", "FromWhsCod", "ToWhsCod",
            "Price", "DiscPrcnt", "LineTotal", "Currency", "BaseType", "BaseEntry", "BaseRef", "BaseLine", "OnHand",
            "LineStatus", "OpenQty", "VatPrcnt", "InvntItem", "Warranty", "OcrCode", "OnStock"};

    private Menu mmenu;
    private boolean IsLoaded = false;
    private String AsyncTask = "";

    private String ObjType = "17", DocEntry = "0", DocNum = "", CardCode = "", CardName = "", DocStatus = "O";
    private String NumAtCard = "", DocDueDate = "", Comments = "", GroupNum = "-1", Warranty = "N", OcrCode = "", PaidSum = "0.00";
    private String BoxList = "";
    private int callID = 0;
    private int OpprId = 0;
    // LineNum of a line just added from the item list; it is dropped again when its first edit is cancelled.
    private String NewLineNum = "";

    public ArrayList<HashMap<String, String>> documentpositions = new ArrayList<>();
    public ArrayList<HashMap<String, String>> documentallocations = new ArrayList<>();
    public ArrayList<HashMap<String, String>> PaymentTerms = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Warranties = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Centers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        ObjType = intent.getStringExtra("ObjType");
        DocEntry = intent.getStringExtra("DocEntry");
        DocNum = intent.getStringExtra("DocNum");
        CardCode = intent.getStringExtra("CardCode");
        CardName = intent.getStringExtra("CardName");
        callID = intent.getIntExtra("callID", 0);
        OpprId = intent.getIntExtra("OpprId", 0);
        BoxList = intent.getStringExtra("BoxList");
        if (BoxList == null) {
            // DocumentAllocationsActivity splits it.
            BoxList = "";
        }
        Warranty = intent.getStringExtra("Warranty");
        GroupNum = intent.getStringExtra("GroupNum");

        // A converted document takes the open lines of its source. Every line of a new document is
        // fully open, so DocumentPositionActivity allows any quantity.
        if (DocEntry.equals("0") && intent.getBooleanExtra("Process", false)) {
            documentpositions = ((RMGM) getApplication()).getDocumentPositions();
            for (HashMap<String, String> line : documentpositions) {
                line.put("OpenQty", line.get("Quantity"));
            }
        }

        // Only an invoice is paid on the spot.
        if (!ObjType.equals("13")) {
            mfra_PaidSum.setVisibility(View.GONE);
            mfra_ToPay.setVisibility(View.GONE);
            mfra_PayNow.setVisibility(View.GONE);
        }

        Warranties.clear();
        AddWarrantyItem("N");
        AddWarrantyItem("O");
        AddWarrantyItem("S");
        if ("CZ".equals(((RMGM) getApplication()).getSelectedCountry())) {
            AddWarrantyItem("IO");
            AddWarrantyItem("B");
            AddWarrantyItem("L");
            AddWarrantyItem("M");
            AddWarrantyItem("CS");
            AddWarrantyItem("ZT");
            AddWarrantyItem("RE");
        }
        ShowWarranties();
        ShowPaymentTerms();
        ShowCenters();

        mlab_warranty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Warranty = Warranties.get(position).get("Code");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        mlab_GroupNum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GroupNum = PaymentTerms.get(position).get("GroupNum");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        mlab_center.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OcrCode = Centers.get(position).get("OcrCode");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        mdocumentPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!DocStatus.equals("C")) {
                    OpenPosition(position, false, 81);
                }
            }
        });

        mlab_copy_value_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mlab_PayNow.setText(mlab_ToPay.getText().toString());
            }
        });

        mlab_discountsset_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(true);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String discPrcnt = input.getText().toString().trim();
                        if (!DocumentPositionActivity.IsNumber(discPrcnt)) {
                            discPrcnt = "0.00";
                        }
                        SetDiscounts(discPrcnt);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setTitle(getString(R.string.label_document_discount_all_lines));
                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
            }
        });

        ShowHeader();
        ShowDocumentPositions();
        Setlabels();

        refreshDocument();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document, menu);
        mmenu = menu;
        Setlabels();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add) {
            Intent intent = new Intent(getBaseContext(), ItemsActivity.class);
            intent.putExtra("BoxList", BoxList);
            startActivityForResult(intent, 84);
            return true;
        }

        if (id == R.id.action_save) {
            SaveDocument();
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Item picked: a new line, opened at once for its first edit.
        if ((requestCode == 84) && (resultCode == RESULT_OK) && (data != null)) {
            HashMap<String, String> line = new HashMap<String, String>();
            line.put("LineNum", NextLineNum());
            line.put("ItemCode", data.getStringExtra("ItemCode"));
            line.put("Dscription", data.getStringExtra("ItemName"));
            line.put("Quantity", "1.00");
            line.put("FromWhsCod", data.getStringExtra("WhsCode"));
            line.put("ToWhsCod", "");
            line.put("Price", data.getStringExtra("Price"));
            line.put("DiscPrcnt", "0.00");
            line.put("LineTotal", Format(ToDouble(data.getStringExtra("Price"))));
            line.put("Currency", data.getStringExtra("Currency"));
            line.put("BaseType", "");
            line.put("BaseEntry", "");
            line.put("BaseRef", "");
            line.put("BaseLine", "");
            line.put("OnHand", data.getStringExtra("OnHand"));
            line.put("LineStatus", "O");
            line.put("OpenQty", "1.00");
            line.put("VatPrcnt", data.getStringExtra("Rate"));
            line.put("InvntItem", data.getStringExtra("InvntItem"));
            line.put("Warranty", Warranty);
            line.put("OcrCode", OcrCode);
            line.put("OnStock", data.getStringExtra("OnStock"));
            documentpositions.add(line);
            NewLineNum = line.get("LineNum");
            ShowDocumentPositions();
            OpenPosition(documentpositions.size() - 1, true, 82);
        }

        if ((requestCode == 81) || (requestCode == 82)) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                for (HashMap<String, String> line : documentpositions) {
                    if (line.get("LineNum").equals(data.getStringExtra("LineNum"))) {
                        // The part already handled stays, so the open quantity moves with the quantity.
                        double OpenQty = ToDouble(line.get("OpenQty")) + ToDouble(data.getStringExtra("Quantity")) - ToDouble(line.get("Quantity"));
                        line.put("OpenQty", Format(OpenQty));
                        line.put("Quantity", data.getStringExtra("Quantity"));
                        line.put("FromWhsCod", data.getStringExtra("FromWhsCod"));
                        line.put("Dscription", data.getStringExtra("Dscription"));
                        line.put("Price", data.getStringExtra("Price"));
                        line.put("DiscPrcnt", data.getStringExtra("DiscPrcnt"));
                        line.put("OnHand", data.getStringExtra("OnHand"));
                        line.put("Warranty", data.getStringExtra("Warranty"));
                        line.put("OcrCode", data.getStringExtra("OcrCode"));
                        line.put("LineTotal", data.getStringExtra("LineTotal"));
                    }
                }
            } else if (requestCode == 82) {
                for (int i = documentpositions.size() - 1; i >= 0; i--) {
                    if (documentpositions.get(i).get("LineNum").equals(NewLineNum)) {
                        documentpositions.remove(i);
                    }
                }
            }
            NewLineNum = "";
            ShowDocumentPositions();
        }

        // Bins chosen: the document goes to the server with them.
        if ((requestCode == 86) && (resultCode == RESULT_OK)) {
            documentallocations = ((RMGM) getApplication()).getDocumentAllocations();
            SendDocument();
        }
    }

    private void OpenPosition(int position, boolean FirstLoad, int requestCode) {
        HashMap<String, String> line = documentpositions.get(position);
        Intent intent = new Intent(getBaseContext(), DocumentPositionActivity.class);
        intent.putExtra("LineNum", line.get("LineNum"));
        intent.putExtra("ItemCode", line.get("ItemCode"));
        intent.putExtra("Dscription", line.get("Dscription"));
        intent.putExtra("Quantity", line.get("Quantity"));
        intent.putExtra("FromWhsCod", line.get("FromWhsCod"));
        intent.putExtra("ToWhsCod", line.get("ToWhsCod"));
        intent.putExtra("Price", line.get("Price"));
        intent.putExtra("DiscPrcnt", line.get("DiscPrcnt"));
        intent.putExtra("LineTotal", line.get("LineTotal"));
        intent.putExtra("Currency", line.get("Currency"));
        intent.putExtra("OnHand", line.get("OnHand"));
        intent.putExtra("Warranty", line.get("Warranty"));
        intent.putExtra("OcrCode", line.get("OcrCode"));
        intent.putExtra("OpenQty", line.get("OpenQty"));
        intent.putExtra("CardCode", CardCode);
        intent.putExtra("FirstLoad", FirstLoad);
        intent.putExtra("position", position);
        startActivityForResult(intent, requestCode);
    }

    private String NextLineNum() {
        int LineNum = -1;
        for (HashMap<String, String> line : documentpositions) {
            LineNum = Math.max(LineNum, Integer.parseInt(line.get("LineNum")));
        }
        return Integer.toString(LineNum + 1);
    }

    private void SetDiscounts(String discPrcnt) {
        for (HashMap<String, String> line : documentpositions) {
            if (!"C".equals(line.get("LineStatus"))) {
                line.put("DiscPrcnt", discPrcnt);
                double LineTotal = ToDouble(line.get("Price")) * ToDouble(line.get("Quantity")) * (1 - ToDouble(discPrcnt) / 100);
                line.put("LineTotal", Format(LineTotal));
            }
        }
        ShowDocumentPositions();
    }

    // Issuing documents (invoice 13, delivery 15) get their bins chosen first; the rest are sent at once.
    private void SaveDocument() {
        if (ObjType.equals("13") || ObjType.equals("15")) {
            ArrayList<HashMap<String, String>> allocations = new ArrayList<HashMap<String, String>>();
            for (HashMap<String, String> line : documentpositions) {
                if (!"N".equals(line.get("InvntItem")) && !"C".equals(line.get("LineStatus"))) {
                    HashMap<String, String> allocation = new HashMap<String, String>();
                    allocation.put("LineNum", line.get("LineNum"));
                    allocation.put("SubLineNum", "0");
                    allocation.put("ItemCode", "");
                    allocation.put("Quantity", line.get("Quantity"));
                    allocation.put("AbsEntry", "");
                    allocations.add(allocation);
                }
            }
            ((RMGM) getApplication()).setDocumentPositions(documentpositions);
            ((RMGM) getApplication()).setDocumentAllocations(allocations);

            Intent intent = new Intent(getBaseContext(), DocumentAllocationsActivity.class);
            intent.putExtra("BoxList", BoxList);
            startActivityForResult(intent, 86);
        } else {
            documentallocations = new ArrayList<HashMap<String, String>>();
            SendDocument();
        }
    }

    private void SendDocument() {
        AsyncTask = "SaveDocument";

        String xml = "<?xml version=\"1.0\"?>" + "<document>";
        xml += "<ObjType>" + XMLHelper.Param4XML(ObjType) + "</ObjType>";
        xml += "<DocEntry>" + XMLHelper.Param4XML(DocEntry) + "</DocEntry>";
        xml += "<DocNum>" + XMLHelper.Param4XML(DocNum) + "</DocNum>";
        xml += "<CardCode>" + XMLHelper.Param4XML(CardCode) + "</CardCode>";
        xml += "<callID>" + Integer.toString(callID) + "</callID>";
        xml += "<OpprId>" + Integer.toString(OpprId) + "</OpprId>";
        xml += "<NumAtCard>" + XMLHelper.Param4XML(mlab_NumAtCard.getText().toString()) + "</NumAtCard>";
        xml += "<DocDueDate>" + XMLHelper.Param4XML(mlab_DocDueDate.getText().toString()) + "</DocDueDate>";
        xml += "<Comments>" + XMLHelper.Param4XML(mlab_Comments.getText().toString().replace("\n", "|n|")) + "</Comments>";
        xml += "<GroupNum>" + XMLHelper.Param4XML(GroupNum) + "</GroupNum>";
        xml += "<Warranty>" + XMLHelper.Param4XML(Warranty) + "</Warranty>";
        xml += "<OcrCode>" + XMLHelper.Param4XML(OcrCode) + "</OcrCode>";
        xml += "<PayNow>" + XMLHelper.Param4XML(mlab_PayNow.getText().toString()) + "</PayNow>";

        xml += "<documentpositions>";
        for (HashMap<String, String> line : documentpositions) {
            xml += "<documentposition>";
            for (int i = 0; i < PositionTags.length; i++) {
                xml += "<" + PositionTags[i] + ">" + XMLHelper.Param4XML(line.get(PositionKeys[i])) + "</" + PositionTags[i] + ">";
            }
            xml += "</documentposition>";
        }
        xml += "</documentpositions>";

        xml += "<allocations>";
        for (HashMap<String, String> allocation : documentallocations) {
            xml += "<allocation>" +
                    "<LineNum>" + XMLHelper.Param4XML(allocation.get("LineNum")) + "</LineNum>" +
                    "<SubLineNum>" + XMLHelper.Param4XML(allocation.get("SubLineNum")) + "</SubLineNum>" +
                    "<Quantity>" + XMLHelper.Param4XML(allocation.get("Quantity")) + "</Quantity>" +
                    "<AbsEntry>" + XMLHelper.Param4XML(allocation.get("AbsEntry")) + "</AbsEntry>" +
                    "</allocation>";
        }
        xml += "</allocations>";
        xml += "</document>";

        RequestTask rt = new RequestTask();
        rt.delegateDocumentActivity = DocumentActivity.this;
        String GUID = ((RMGM) getApplication()).getAccessGUID();
        String UserCode = ((RMGM) getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) getApplication()).getSelectedCountry();
        rt.execute("https://api.backend.example/Mobile_DocumentSave.php", "GUID", GUID, "cardcode", UserCode, "SelectedCountry", SelectedCountry, "xml", xml);
    }

    private void refreshDocument() {
        AsyncTask = "refreshDocument";

        RequestTask rt = new RequestTask();
        rt.delegateDocumentActivity = DocumentActivity.this;
        String GUID = ((RMGM) getApplication()).getAccessGUID();
        String UserCode = ((RMGM) getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) getApplication()).getSelectedCountry();
        rt.execute("https://api.backend.example/Mobile_DocumentActivity.php", "GUID", GUID, "cardcode", UserCode, "SelectedCountry", SelectedCountry,
                "ObjType", ObjType, "DocEntry", DocEntry, "callID", Integer.toString(callID), "OpprId", Integer.toString(OpprId));
    }

    public void AsyncTaskResponse(String result) {
        if (!result.equals("")) {
            Document document = XMLHelper.getDomElement(result);
            if (document != null) {
                if (document.getElementsByTagName("response").getLength() == 1) {
                    if (AsyncTask.equals("SaveDocument")) {
                        result = ReadSaveResponse(document);
                    } else {
                        ReadDocument(document);
                        IsLoaded = true;
                        result = "";
                    }
                } else {
                    result = getString(R.string.error_incorrect_response);
                }
            }
        } else {
            result = getString(R.string.error_no_response);
        }

        if (!result.equals("")) {
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();

            if (result.equals(getString(R.string.error_no_internet_connection)) || result.equals(getString(R.string.error_bad_site_address)) || result.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar
                        .make(mlab_CoordinatorLayout, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AsyncTask.equals("SaveDocument")) {
                                    SendDocument();
                                } else {
                                    refreshDocument();
                                }
                            }
                        });
                View sbView = snackbar.getView();
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary));
                TextView actionView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                actionView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton));
                snackbar.show();
            }
        }

        Setlabels();
    }

    // An empty ErrorCode means saved: the caller gets RESULT_OK. Otherwise the message is returned for the toast.
    private String ReadSaveResponse(Document document) {
        String ErrorCode = XMLHelper.getCharacterDataFromElement((Element) document.getElementsByTagName("ErrorCode").item(0));
        String message = XMLHelper.getCharacterDataFromElement((Element) document.getElementsByTagName("message").item(0));
        if (ErrorCode.equals("")) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("DocEntry", XMLHelper.getCharacterDataFromElement((Element) document.getElementsByTagName("DocEntry").item(0)));
            returnIntent.putExtra("DocNum", XMLHelper.getCharacterDataFromElement((Element) document.getElementsByTagName("DocNum").item(0)));
            setResult(RESULT_OK, returnIntent);
            finish();
            return "";
        }
        if (message.equals("")) {
            message = getString(R.string.error_code) + ": " + ErrorCode;
        }
        return message.replace("|n|", "\n");
    }

    private void ReadDocument(Document document) {
        // A new document keeps the header from its caller and its own lines.
        if (!DocEntry.equals("0")) {
            NodeList NDocument = document.getElementsByTagName("document");
            if (NDocument.getLength() > 0) {
                Element element = (Element) NDocument.item(0);
                DocNum = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("DocNum").item(0));
                CardCode = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("CardCode").item(0));
                CardName = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("CardName").item(0));
                DocStatus = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("DocStatus").item(0));
                NumAtCard = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("NumAtCard").item(0));
                DocDueDate = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("DocDueDate").item(0));
                Comments = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("Comments").item(0));
                GroupNum = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("GroupNum").item(0));
                Warranty = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("Warranty").item(0));
                OcrCode = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("OcrCode").item(0));
                PaidSum = XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("PaidSum").item(0));
            }

            documentpositions.clear();
            NodeList NPositions = document.getElementsByTagName("documentposition");
            for (int i = 0; i < NPositions.getLength(); i++) {
                Element element = (Element) NPositions.item(i);
                HashMap<String, String> line = new HashMap<String, String>();
                for (int j = 0; j < PositionTags.length; j++) {
                    line.put(PositionKeys[j], XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName(PositionTags[j]).item(0)));
                }
                documentpositions.add(line);
            }
        }

        PaymentTerms.clear();
        NodeList NTerms = document.getElementsByTagName("paymentterm");
        for (int i = 0; i < NTerms.getLength(); i++) {
            Element element = (Element) NTerms.item(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("GroupNum", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("GroupNum").item(0)));
            map.put("PymntGroup", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("PymntGroup").item(0)));
            PaymentTerms.add(map);
        }

        Centers.clear();
        NodeList NCenters = document.getElementsByTagName("center");
        for (int i = 0; i < NCenters.getLength(); i++) {
            Element element = (Element) NCenters.item(i);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("OcrCode", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("OcrCode").item(0)));
            map.put("OcrName", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("OcrName").item(0)));
            Centers.add(map);
        }

        ShowPaymentTerms();
        ShowCenters();
        ShowHeader();
        ShowDocumentPositions();
    }

    // Header values into the fields; the edit fields are read back only when saving.
    private void ShowHeader() {
        mlab_CardCode.setText(CardCode);
        mlab_CardName.setText(CardName);
        mlab_NumAtCard.setText(NumAtCard);
        mlab_DocDueDate.setText(DocDueDate);
        mlab_Comments.setText(Comments.replace("|n|", "\n"));

        for (int i = 0; i < PaymentTerms.size(); i++) {
            if (PaymentTerms.get(i).get("GroupNum").equals(GroupNum)) {
                mlab_GroupNum.setSelection(i);
            }
        }
        for (int i = 0; i < Warranties.size(); i++) {
            if (Warranties.get(i).get("Code").equals(Warranty)) {
                mlab_warranty.setSelection(i);
            }
        }
        for (int i = 0; i < Centers.size(); i++) {
            if (Centers.get(i).get("OcrCode").equals(OcrCode)) {
                mlab_center.setSelection(i);
            }
        }
    }

    private void Setlabels() {
        String title = "";
        int identifier = getResources().getIdentifier("documents_" + ObjType, "string", getPackageName());
        if (identifier > 0) {
            title = getString(identifier) + " ";
        }
        setTitle(title + DocNum);

        if (DocStatus.equals("C")) {
            mlab_DocStatus.setText(getString(R.string.label_status) + ": " + getString(R.string.label_closed));
        } else {
            mlab_DocStatus.setText(getString(R.string.label_status) + ": " + getString(R.string.label_opened));
        }

        // A closed document is shown, not edited.
        boolean Editable = !DocStatus.equals("C");
        mlab_NumAtCard.setEnabled(Editable);
        mlab_DocDueDate.setEnabled(Editable);
        mlab_Comments.setEnabled(Editable);
        mlab_PayNow.setEnabled(Editable);
        mlab_GroupNum.setEnabled(Editable);
        mlab_warranty.setEnabled(Editable);
        mlab_center.setEnabled(Editable);
        mlab_copy_value_ib.setEnabled(Editable);
        mlab_discountsset_ib.setEnabled(Editable);

        if (mmenu != null) {
            mmenu.findItem(R.id.action_save).setVisible(IsLoaded && Editable);
            mmenu.findItem(R.id.action_add).setVisible(IsLoaded && Editable);
        }
    }

    private void RecalculateTotals() {
        double DocTotalNoVat = 0.0;
        double DocTotal = 0.0;
        for (HashMap<String, String> line : documentpositions) {
            double LineTotal = ToDouble(line.get("LineTotal"));
            DocTotalNoVat += LineTotal;
            DocTotal += LineTotal * (1 + ToDouble(line.get("VatPrcnt")) / 100);
        }
        mlab_DocTotalNoVat.setText(Format(DocTotalNoVat));
        mlab_DocTotal.setText(Format(DocTotal));
        mlab_PaidSum.setText(Format(ToDouble(PaidSum)));
        mlab_ToPay.setText(Format(DocTotal - ToDouble(PaidSum)));
    }

    private double ToDouble(String value) {
        if ((value == null) || value.trim().equals("")) {
            return 0.0;
        }
        return Double.parseDouble(value.trim());
    }

    private String Format(double value) {
        return String.format("%.2f", value).replace(",", ".");
    }

    private void AddWarrantyItem(String code) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("Code", code);
        item.put("Name", getWarranty(code));
        Warranties.add(item);
    }

    private String getWarranty(String code) {
        String warranty = "";
        switch (code) {
            case "N": warranty = getString(R.string.label_no); break;
            case "O": warranty = getString(R.string.label_sales); break;
            case "S": warranty = getString(R.string.label_service); break;
            case "B": warranty = getString(R.string.label_building_management); break;
            case "L": warranty = getString(R.string.label_logistics); break;
            case "M": warranty = getString(R.string.label_marketing); break;
            case "CS": warranty = getString(R.string.label_nationwide_service); break;
            case "ZT": warranty = getString(R.string.label_technician_training); break;
            case "IO": warranty = getString(R.string.label_shop_installation); break;
            case "RE": warranty = getString(R.string.label_reclamation_export); break;
        }
        return warranty;
    }

    public void ShowDocumentPositions() {
        String[] values = new String[documentpositions.size()];
        mdocumentPositions.setAdapter(new DocumentPositionsAdapter(getApplicationContext(), R.layout.item_line_3, values));
        Utility.setListViewHeightBasedOnChildren(mdocumentPositions);
        RecalculateTotals();
    }

    public class DocumentPositionsAdapter extends ArrayAdapter<String> {
        Context mContext;

        public DocumentPositionsAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> row = documentpositions.get(position);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.item_line_3, parent, false);

            TextView txtView = (TextView) v.findViewById(R.id.lab_name);
            txtView.setText(row.get("ItemCode") + " - " + row.get("Dscription"));

            String str = getString(R.string.label_quantity) + ": " + row.get("Quantity");
            if (!"".equals(row.get("FromWhsCod"))) {
                str += " " + getString(R.string.label_from) + ": " + row.get("FromWhsCod");
            }
            if (!"".equals(row.get("ToWhsCod"))) {
                str += " " + getString(R.string.label_to) + ": " + row.get("ToWhsCod");
            }
            txtView = (TextView) v.findViewById(R.id.lab_surname1);
            txtView.setText(str);

            txtView = (TextView) v.findViewById(R.id.lab_surname2);
            txtView.setText(getString(R.string.label_net_price_after_discount) + ": " + row.get("LineTotal") + " " + row.get("Currency"));

            // Red when the line asks for more than the warehouse holds.
            ImageView im = (ImageView) v.findViewById(R.id.imageView);
            if (ToDouble(row.get("Quantity")) > ToDouble(row.get("OnHand"))) {
                im.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryAllert), PorterDuff.Mode.SRC_ATOP);
            } else {
                im.setColorFilter(ContextCompat.getColor(mContext, R.color.primaryColor), PorterDuff.Mode.SRC_ATOP);
            }
            return v;
        }
    }

    public void ShowWarranties() {
        String[] items = new String[Warranties.size()];
        mlab_warranty.setAdapter(new AdapterNames(getApplicationContext(), items, Warranties, "Name", null));
    }

    public void ShowPaymentTerms() {
        String[] items = new String[PaymentTerms.size()];
        mlab_GroupNum.setAdapter(new AdapterNames(getApplicationContext(), items, PaymentTerms, "PymntGroup", null));
        mlab_GroupNumLinearLayout.setVisibility(PaymentTerms.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void ShowCenters() {
        String[] items = new String[Centers.size()];
        mlab_center.setAdapter(new AdapterNames(getApplicationContext(), items, Centers, "OcrCode", "OcrName"));
    }

    /**
     * Spinner rows from a list of maps: the value of key1, or "key1 - key2" when key2 is given.
     */
    public class AdapterNames extends ArrayAdapter<String> {
        private ArrayList<HashMap<String, String>> mList;
        private String mKey1;
        private String mKey2;

        public AdapterNames(Context context, String[] items, ArrayList<HashMap<String, String>> list, String key1, String key2) {
            super(context, R.layout.item_contact_person, items);
            mList = list;
            mKey1 = key1;
            mKey2 = key2;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, parent, false);
            HashMap<String, String> map = mList.get(position);

            TextView Name = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);
            if (mKey2 == null) {
                Name.setText(map.get(mKey1));
            } else {
                Name.setText(map.get(mKey1) + " - " + map.get(mKey2));
            }
            return mySpinner;
        }
    }
}
