/*
 * Lets the user edit one line of a document: quantity, price, discount, warehouse, warranty type,
 * cost center and, for a single item code, the description. onCreate loads the line from the
 * launching intent or from saved state, builds the fixed warranty list and attaches the edit
 * dialogs and spinner listeners. Every onStart sends a request through RequestTask with this
 * activity as its delegate. AsyncTaskResponse parses the XML reply into the warehouse and center
 * lists and the server discount, and then Setlabels pushes the fields into the views. Save hands
 * the edited values and a recomputed line total back to the caller with RESULT_OK.
 */
package pl.renmenia.rmgastromobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * State lives in the string fields below. The edit dialogs, the spinner listeners and the server
 * reply all write to them, and Setlabels copies them back into the views.
 */
public class DocumentPositionActivity extends AppCompatActivity {
    /**
     * These initial values are replaced in onCreate by intent or saved-state values, and a missing
     * key gives null. SuppCatNum is the exception, because it is filled only from the server
     * reply.
     */
    private String LineNum = "0", ItemCode = "", Dscription = "", Quantity = "1.00", FromWhsCod = "", ToWhsCod = "";
    /**
     * DiscPrcnt is the discount the line currently uses. DiscPrcntTemp holds the discount proposed
     * by the server (RabatValue), and Setlabels compares the two.
     */
    private String Price = "0.00", DiscPrcnt = "0.00", DiscPrcntTemp = "0.00", Currency = "", OnHand = "0", Warranty = "S", OcrCode = "200", OpenQty = "1.00";
    private String SuppCatNum = "";

    @BindView(R.id.lab_Name) LinearLayout mlab_Name;
    @BindView(R.id.lab_LineNum) TextView mlab_LineNum;
    @BindView(R.id.lab_ItemCode) TextView mlab_ItemCode;
    @BindView(R.id.lab_ItemName) TextView mlab_ItemName;
    @BindView(R.id.lab_Quantity) TextView mlab_Quantity;
    @BindView(R.id.lab_FromWhsCod) Spinner mlab_FromWhsCod;
    @BindView(R.id.lab_SuppCatNum) TextView mlab_SuppCatNum;
    @BindView(R.id.lab_Price) TextView mlab_Price;
    @BindView(R.id.lab_DiscPrcnt) TextView mlab_DiscPrcnt;
    @BindView(R.id.lab_LineTotal) TextView mlab_LineTotal;
    @BindView(R.id.lab_warranty) Spinner mlab_warranty;
    @BindView(R.id.lab_center) Spinner mlab_center;

    /**
     * Sent to the server under the key SelectedCardCode; the logged-in user's code goes under the
     * key CardCode.
     */
    private String CardCode = "";
    /**
     * True when the caller wants the server discount applied without asking. Setlabels clears it
     * after the first use, and it is saved in the instance state, so a rotation before the reply
     * keeps it set.
     */
    private boolean FirstLoad = false;
    /**
     * The lowest quantity the dialog accepts; see the worked value where it is computed.
     */
    private double QuantityMinimum = 0.0;
    /**
     * Zero-based index of the line; it is shown as "#" plus position + 1, so 0 shows as "#1".
     */
    private int position = 0;

    @BindView(R.id.labScrollView) ScrollView mlab_ScrollView;
    /**
     * Set only after a reply that parses with exactly one response element; it gates the save and
     * show menu items in Setlabels.
     */
    private boolean IsLoaded = false;
    /**
     * Kept so Setlabels can show the menu items later, because the reply may arrive before or
     * after the menu is created.
     */
    private Menu mmenu;

    /**
     * Each list holds one map per spinner entry. The adapters read these lists by position, so a
     * list must not change size without rebuilding its adapter through its Show method.
     */
    public ArrayList<HashMap<String, String>> Warehouses = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Warranties = new ArrayList<>();
    public ArrayList<HashMap<String, String>> Centers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_position);
        ButterKnife.bind(this);

        // A null bundle means a fresh launch, so values come from the intent; otherwise they come
        // from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            LineNum = intent.getStringExtra("LineNum");
            ItemCode = intent.getStringExtra("ItemCode");
            Dscription = intent.getStringExtra("Dscription");
            Quantity = intent.getStringExtra("Quantity");
            FromWhsCod = intent.getStringExtra("FromWhsCod");
            ToWhsCod = intent.getStringExtra("ToWhsCod");
            Price = intent.getStringExtra("Price");
            DiscPrcnt = intent.getStringExtra("DiscPrcnt");
            LineTotal = intent.getStringExtra("LineTotal");
            Currency = intent.getStringExtra("Currency");
            OnHand = intent.getStringExtra("OnHand");
            Warranty = intent.getStringExtra("Warranty");
            OcrCode = intent.getStringExtra("OcrCode");
            OpenQty = intent.getStringExtra("OpenQty");
            CardCode = intent.getStringExtra("CardCode");
            FirstLoad = intent.getBooleanExtra("FirstLoad", false);
            position = intent.getIntExtra("position", 0);
            // The part of the quantity that is no longer open cannot be undercut. For example,
            // Quantity "5.00" with OpenQty "2.00" gives a minimum of 3.0. Both extras must be
            // numeric strings, or parseDouble throws.
            QuantityMinimum = Double.parseDouble(Quantity) - Double.parseDouble(OpenQty);
        } else {
            LineNum = savedInstanceState.getString("LineNum");
            ItemCode = savedInstanceState.getString("ItemCode");
            Dscription = savedInstanceState.getString("Dscription");
            Quantity = savedInstanceState.getString("Quantity");
            FromWhsCod = savedInstanceState.getString("FromWhsCod");
            ToWhsCod = savedInstanceState.getString("ToWhsCod");
            Price = savedInstanceState.getString("Price");
            DiscPrcnt = savedInstanceState.getString("DiscPrcnt");
            LineTotal = savedInstanceState.getString("LineTotal");
            Currency = savedInstanceState.getString("Currency");
            OnHand = savedInstanceState.getString("OnHand");
            Warranty = savedInstanceState.getString("Warranty");
            OcrCode = savedInstanceState.getString("OcrCode");
            OpenQty = savedInstanceState.getString("OpenQty");
            CardCode = savedInstanceState.getString("CardCode");
            FirstLoad = savedInstanceState.getBoolean("FirstLoad", false);
            position = savedInstanceState.getInt("position", 0);
            // The minimum is restored as saved rather than recomputed from the quantity fields.
            QuantityMinimum = savedInstanceState.getDouble("QuantityMinimum", 0.0);
        }

        // Starting both values equal means Setlabels raises no discount conflict unless the server
        // reply changes DiscPrcntTemp.
        DiscPrcntTemp = DiscPrcnt;

        // Codes N, O and S are always offered. When the application's selected country is "CZ",
        // seven more codes follow, in the order added here, which is also the spinner order.
        Warranties.clear();
        AddWarrantyItem("N");
        AddWarrantyItem("O");
        AddWarrantyItem("S");
        if (((RMGM) getApplication()).getSelectedCountry().equals("CZ")) {
            AddWarrantyItem("IO");
            AddWarrantyItem("B");
            AddWarrantyItem("L");
            AddWarrantyItem("M");
            AddWarrantyItem("CS");
            AddWarrantyItem("ZT");
            AddWarrantyItem("RE");
        }

        // The adapter has to exist before the selection loop further down can call setSelection on
        // the warranty spinner.
        ShowWarranties();

        // Choosing a warehouse updates both its code and its stock, so the OnHand value returned
        // on save always belongs to the selected warehouse.
        mlab_FromWhsCod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FromWhsCod = Warehouses.get(position).get("WhsCode");
                OnHand = Warehouses.get(position).get("OnHand");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Tapping the quantity opens a numeric dialog prefilled with the current label text. Only
        // OK changes anything.
        mlab_Quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(true);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString().trim();
                        // Empty input, or no number such as a lone "-", leaves the quantity
                        // unchanged.
                        if (IsNumber(value)) {
                            // The typed text is kept as typed, so "2" stays "2". Below the
                            // minimum, for example 1 with a minimum of 3.0, the label gets
                            // Double.toString(3.0), which is "3.0", and a toast explains why.
                            if (Double.parseDouble(value) >= QuantityMinimum) {
                                mlab_Quantity.setText(value);
                            } else {
                                mlab_Quantity.setText(Double.toString(QuantityMinimum));
                                Toast.makeText(getApplicationContext(), getString(R.string.label_minimal_quantity), Toast.LENGTH_LONG).show();
                            }
                            // The field is updated as well as the label, because Setlabels
                            // rewrites the label from this field after every server reply.
                            Quantity = mlab_Quantity.getText().toString();
                            RecalculateSum();
                        }
                        // The soft keyboard forced open when the dialog was shown is hidden again
                        // on both OK and cancel.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                );
                input.setText(mlab_Quantity.getText());
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle("Set value");
                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open so the user can type at once into the focused field.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        });

        // Tapping the price opens a numeric dialog. On OK the price is normalised to two decimals
        // and the line total is refreshed.
        mlab_Price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(true);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Price = input.getText().toString();
                        if (!IsNumber(Price)) {
                            // Empty input, or no number such as a lone "-", means zero.
                            Price = "0.00";
                        }
                        Double dPrice = Double.parseDouble(Price);
                        // String.format follows the default locale, which may use a comma.
                        // Replacing it keeps Price parseable later: in a comma locale, 12.5
                        // formats as "12,50" and becomes "12.50".
                        Price = String.format("%.2f",dPrice).replace(",",".");
                        mlab_Price.setText(Price+" "+Currency);
                        RecalculateSum();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                );
                // A zero price opens as an empty field so the user need not delete "0.00" first.
                if (!Price.equals("0.00")) { input.setText(Price); } else { input.setText(""); }
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle("Set value");
                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        });

        // Unlike the price, the discount is stored exactly as typed, with no two-decimal
        // formatting, both in DiscPrcnt and in the label.
        mlab_DiscPrcnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                final EditText input = new EditText(view.getContext());
                input.setSingleLine(true);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String discPrcnt = input.getText().toString();
                        if (!IsNumber(discPrcnt)) {
                            // Empty input, or no number such as a lone "-", means no discount.
                            discPrcnt = "0.00";
                        }
                        DiscPrcnt = discPrcnt;
                        mlab_DiscPrcnt.setText(discPrcnt);
                        RecalculateSum();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                input.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                );
                // Like the price dialog, a zero discount opens as an empty field.
                if (!mlab_DiscPrcnt.getText().toString().equals("0.00")) { input.setText(mlab_DiscPrcnt.getText()); } else { input.setText(""); }
                input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                builder.setTitle("Set value");
                AlertDialog dialog = builder.create();
                dialog.setView(input);
                dialog.show();
                input.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
            }
        });

        // Selects the warranty code received from the caller. If several entries match, the last
        // one wins; if none match, the selection is left as the adapter set it.
        for (int i = 0; i < Warranties.size(); i++) {
            if (Warranties.get(i).get("Code").toString().equals(Warranty)) {
                mlab_warranty.setSelection(i);
            }
        }

        // Keeps Warranty in step with the spinner; this value is what save returns.
        mlab_warranty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String Warranty_Prev = Warranty;
                Warranty = Warranties.get(position).get("Code");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Keeps OcrCode in step with the selected cost center from the server list.
        mlab_center.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                OcrCode = Centers.get(position).get("OcrCode");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        mlab_Name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only this item lets the user edit its description
                if (ItemCode.equals("00005347")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    final EditText input = new EditText(view.getContext());
                    // The description is capped at 100 characters and may span several lines.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    input.setSingleLine(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mlab_ItemName.setText(input.getText().toString());
                            Dscription = input.getText().toString();
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    });
                    input.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT)
                    );
                    input.setText(Dscription);
                    input.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.primaryColorDark));
                    builder.setTitle(getString(R.string.label_article));
                    AlertDialog dialog = builder.create();
                    dialog.setView(input);
                    dialog.show();
                    input.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
            }
        });
    }

    /**
     * The request runs on every start, not only on creation. Returning from the item screen or
     * from the background reloads the lists and runs Setlabels again.
     */
    @Override
    public void onStart() {
        super.onStart();
        getExtraData();
    }

    /**
     * Stores the code with its localised label under the keys Code and Name, which
     * AdapterWarranties and the selection loops read.
     */
    private void AddWarrantyItem(String code) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("Code", code);
        item.put("Name", getWarranty(code));
        Warranties.add(item);
    }

    /**
     * A code not handled by this switch gets an empty label.
     */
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

    private String LineTotal = "0.00";

    /**
     * Quantity and discount are read from their labels, not from the fields, so the saved state
     * matches what the user sees.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LineNum", LineNum);
        outState.putString("ItemCode", ItemCode);
        outState.putString("Dscription", Dscription);
        outState.putString("Quantity", mlab_Quantity.getText().toString());
        outState.putString("FromWhsCod", FromWhsCod);
        outState.putString("ToWhsCod", ToWhsCod);
        outState.putString("OnHand", OnHand);
        outState.putString("Warranty", Warranty);
        outState.putString("OcrCode", OcrCode);
        outState.putInt("position", position);
        outState.putString("Price", Price);
        // This local value shadows the field, and only an empty label is replaced with "0.00".
        String DiscPrcnt = mlab_DiscPrcnt.getText().toString();
        if (DiscPrcnt.equals("")) {
            DiscPrcnt = "0.00";
        }
        outState.putString("DiscPrcnt", DiscPrcnt);
        outState.putDouble("QuantityMinimum", QuantityMinimum);
        outState.putString("Currency", Currency);
        outState.putString("CardCode", CardCode);
        outState.putBoolean("FirstLoad", FirstLoad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_documentposition, menu);
        mmenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_show) {
            // Opens the item details screen for this line's item code.
            Intent intent = new Intent(getBaseContext(), ItemActivity.class);
            intent.putExtra("ItemCode",ItemCode);
            startActivityForResult(intent, 83);
            return true;
        }

        // Finishes without setResult, so the caller gets the default RESULT_CANCELED and the line
        // stays unchanged.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Returns the edited values to the caller. Quantity and discount come from the labels, and
        // the others from the fields that the listeners and dialogs keep current.
        if (id == R.id.action_save) {
            Intent intent = new Intent();
            intent.putExtra("LineNum", LineNum);
            intent.putExtra("Quantity", mlab_Quantity.getText().toString());
            intent.putExtra("FromWhsCod", FromWhsCod);
            intent.putExtra("Dscription", Dscription);
            intent.putExtra("Price", Price);
            intent.putExtra("DiscPrcnt", mlab_DiscPrcnt.getText().toString());
            intent.putExtra("OnHand", OnHand);
            intent.putExtra("Warranty", Warranty);
            intent.putExtra("OcrCode", OcrCode);
            // Same formula as RecalculateSum. For example, price 10.00, quantity 3 and discount 15
            // give 10 × 3 × 0.85 = 25.5, which is sent as "25.50" after the locale comma is
            // replaced.
            double LineTotalValue = Double.parseDouble(Price) * Double.parseDouble(mlab_Quantity.getText().toString()) * (1 - Double.parseDouble(mlab_DiscPrcnt.getText().toString())/100);
            intent.putExtra("LineTotal", String.format("%.2f", LineTotalValue).replace(",","."));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the fields into the views after each server reply. It then settles the discount,
     * recalculates the total and selects the spinner entries that match the current codes.
     */
    private void Setlabels() {
        setTitle(getString(R.string.menu_document_position)+" #"+Integer.toString(position+1));

        mlab_LineNum.setText(getString(R.string.menu_document_position)+" #"+Integer.toString(position+1));
        mlab_ItemCode.setText(ItemCode);
        mlab_ItemName.setText(Dscription);
        mlab_SuppCatNum.setText(SuppCatNum);
        mlab_Quantity.setText(Quantity);
        mlab_Price.setText(Price + " "+ Currency);

        // On the first load, the server discount is taken over without asking and FirstLoad is
        // cleared, so later reloads go through the conflict check instead.
        if (FirstLoad) {
            DiscPrcnt = DiscPrcntTemp;
            mlab_DiscPrcnt.setText(DiscPrcnt);
            RecalculateSum();
            FirstLoad = false;
        } else {
            // A conflict needs different text and a different numeric value, so "5" against "5.00"
            // raises no dialog. Both strings must parse as numbers here.
            if (!DiscPrcntTemp.equals(DiscPrcnt) && (new Double(DiscPrcntTemp).equals(new Double(DiscPrcnt))==false)) {
                new AlertDialog.Builder(DocumentPositionActivity.this)
                        .setTitle(getString(R.string.label_inconsistent_discounts))
                        .setMessage(String.format(getString(R.string.label_introduced_discount), DiscPrcnt, DiscPrcntTemp))
                        .setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                            // Accepting adopts the server discount and refreshes the label and the
                            // total.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DiscPrcnt = DiscPrcntTemp;
                                mlab_DiscPrcnt.setText(DiscPrcnt);
                                RecalculateSum();
                            }
                        })
                        .setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                            // Declining makes the server value equal the user's value, so the same
                            // conflict is not raised again on this load.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DiscPrcntTemp = DiscPrcnt;
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }

        // The conflict dialog does not block, so until the user answers, the label shows the
        // discount the line already had.
        mlab_DiscPrcnt.setText(DiscPrcnt);
        RecalculateSum();

        // Each selection below fires its spinner's listener, which writes the chosen entry back
        // into FromWhsCod with OnHand, Warranty or OcrCode.
        for (int i = 0; i < Warehouses.size(); i++) {
            if (Warehouses.get(i).get("WhsCode").toString().equals(FromWhsCod)) {
                mlab_FromWhsCod.setSelection(i);
            }
        }

        for (int i = 0; i < Warranties.size(); i++) {
            if (Warranties.get(i).get("Code").toString().equals(Warranty)) {
                mlab_warranty.setSelection(i);
            }
        }

        for (int i = 0; i < Centers.size(); i++) {
            if (Centers.get(i).get("OcrCode").toString().equals(OcrCode)) {
                mlab_center.setSelection(i);
            }
        }

        // The save and show actions are made visible only after a successful load and once the
        // menu exists. On a failed reply they are left as the menu defines them.
        if ((mmenu != null) && (IsLoaded == true)) {
            mmenu.findItem(R.id.action_save).setVisible(true);
            mmenu.findItem(R.id.action_show).setVisible(true);
        }
    }

    /**
     * Whether the typed text is a number, e.g. "2", "-1.5" or ".5"; "", "-" and "." are not.
     */
    static boolean IsNumber(String text) {
        // Double.parseDouble also ignores leading and trailing whitespace, so " 2 " counts as a
        // number.
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Total = price × quantity × (1 − discount/100), read from Price and from the quantity and
     * discount labels. For example, 20.00 × 2 with discount 50 gives "20.00" followed by the
     * currency; every operand must be numeric text.
     */
    private void RecalculateSum() {
        double sum = Double.parseDouble(Price) * Double.parseDouble(mlab_Quantity.getText().toString()) * (1 - Double.parseDouble(mlab_DiscPrcnt.getText().toString())/100);
        mlab_LineTotal.setText(String.format("%.2f",sum).replace(",",".")+" "+ Currency);
    }
    
    /**
     * Sends the access GUID, the user code and the selected country from the application object,
     * together with this line's card code and item code.
     */
    private void getExtraData() {
        RequestTask rt = new RequestTask();
        rt.delegateDocumentPositionActivity = DocumentPositionActivity.this;
        String GUID, UserCode, SelectedCountry;

        GUID = ((RMGM) getApplication()).getAccessGUID();
        UserCode = ((RMGM) getApplication()).getAccessSelectedCardCode();
        SelectedCountry = ((RMGM) getApplication()).getSelectedCountry();

        // After the address, the arguments come as name and value pairs.
        rt.execute("https://api.backend.example/Mobile_DocumentPositionActivity.php", "SelectedCardCode", CardCode, "GUID", GUID, "CardCode", UserCode, "SelectedCountry", SelectedCountry, "ItemCode", ItemCode);
    }

    /**
     * Handles the reply text. It ends by always rebuilding the warehouse and center spinners and
     * running Setlabels, even when the reply failed, so the caller's values still appear.
     */
    public void AsyncTaskResponse(String result) {
        IsLoaded = false;
        List<Map<String, String>> jsonArr = new ArrayList<Map<String, String>>();

        // An empty reply is reported as no response.
        if (!result.equals("")) {
            Document document = null;
            document = XMLHelper.getDomElement(result);
            // A reply that does not parse as XML leaves result holding the reply text itself,
            // which is then shown in the toast below.
            if (document != null) {
                NodeList NResponse = document.getElementsByTagName("response");
                // Exactly one response element counts as valid; zero or several are reported as an
                // incorrect response.
                if (NResponse.getLength()==1) {

                    NodeList woSuppCatNum = document.getElementsByTagName("SuppCatNum");
                    if (woSuppCatNum.getLength()>0) {
                        SuppCatNum = XMLHelper.getCharacterDataFromElement((Element)woSuppCatNum.item(0));
                    }

                    // Only the first RabatValue element is used; it becomes the proposed discount
                    // that Setlabels compares with the current one.
                    NodeList woDiscPrcnt = document.getElementsByTagName("RabatValue");
                    if (woDiscPrcnt.getLength()>0) {
                        DiscPrcntTemp = XMLHelper.getCharacterDataFromElement((Element)woDiscPrcnt.item(0));
                    }

                    NodeList woWarehouse = document.getElementsByTagName("warehouse");
                    // A list is replaced only when the reply contains at least one matching
                    // element. Otherwise the previous entries stay, which keeps earlier data
                    // across a partial reply.
                    if (woWarehouse.getLength()>0) {
                        Warehouses.clear();
                        for (int i = 0; i < woWarehouse.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element element = (Element) woWarehouse.item(i);
                            map.put("WhsCode", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("WhsCode").item(0)));
                            map.put("WhsName", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("WhsName").item(0)));
                            map.put("OnHand", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("OnHand").item(0)));
                            map.put("availability", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("availability").item(0)));
                            map.put("deliverydate", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("deliverydate").item(0)));
                            map.put("IsCommited", XMLHelper.getCharacterDataFromElement((Element) element.getElementsByTagName("IsCommited").item(0)));
                            Warehouses.add(map);
                        }
                    }

                    NodeList woCenter = document.getElementsByTagName("center");
                    if (woCenter.getLength()>0) {
                        Centers.clear();
                        for (int i = 0; i < woCenter.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element element = (Element) woCenter.item(i);
                            map.put("OcrCode", XMLHelper.getCharacterDataFromElement((Element)element.getElementsByTagName("OcrCode").item(0)));
                            map.put("OcrName", XMLHelper.getCharacterDataFromElement((Element)element.getElementsByTagName("OcrName").item(0)));
                            Centers.add(map);
                        }
                    }

                    // Clearing result marks success, so no message is shown below.
                    IsLoaded = true;
                    result = "";
                } else {
                    result = getString(R.string.error_incorrect_response);
                }
            }
        } else { 
            result = getString(R.string.error_no_response);
        }

        // Any remaining text is shown as a long toast.
        if (!result.equals("")) {
            Context context = getApplicationContext();
            CharSequence text = result;
            int duration = Toast.LENGTH_LONG;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
            // When the text is one of the three connection error strings, a persistent snackbar
            // offers to reconnect, and its action repeats the whole request.
            if (result.equals(getString(R.string.error_no_internet_connection)) || result.equals(getString(R.string.error_bad_site_address)) || result.equals(getString(R.string.error_no_server_response))) {
                Snackbar snackbar = Snackbar
                        .make(mlab_ScrollView, getString(R.string.label_offline), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.label_reconnect), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getExtraData();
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

        ShowWarehouses();
        ShowCenters();
        Setlabels();
    }

    /**
     * Counts the entries and creates an empty array of that length. The adapter needs only the
     * count, because each row is built from Warehouses by position.
     */
    public void ShowWarehouses(){
        int i = 0;
        for (HashMap<String, String> map : Warehouses) {
            i++;
        }
        String[] items = new String[i];
        mlab_FromWhsCod.setAdapter(new AdapterWarehouses(getApplicationContext(), R.layout.item_article_availability, items));
    }

    /**
     * Shared by the closed spinner and its drop-down list, and it builds a new row on every call
     * rather than reusing convertView.
     */
    public class AdapterWarehouses extends ArrayAdapter<String> {
        private Context AdapterContext = null;
        public AdapterWarehouses(Context context, int resource, String[] items) {
            super(context, resource, items);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_article_availability, parent, false);
            HashMap<String, String> map = Warehouses.get(position);

            int contentColor;
            // Availability sets one color for the whole row: G uses the primary color, R the alert
            // color, O the warning color and any other value the dark primary color.
            if (map.get("availability").equals("G")) {
                contentColor = R.color.primaryColor;
            } else if (map.get("availability").equals("R")) {
                contentColor = R.color.primaryAllert;
            } else if (map.get("availability").equals("O")) {
                contentColor = R.color.primaryWarning;
            } else {
                contentColor = R.color.primaryColorDark;
            }

            TextView Whs = (TextView) mySpinner.findViewById(R.id.Whs);
            Whs.setTextColor(ContextCompat.getColor(AdapterContext,contentColor));
            Whs.setText(map.get("WhsCode").toString() + " - " + map.get("WhsName").toString());

            TextView ForSale = (TextView) mySpinner.findViewById(R.id.ForSale);
            ForSale.setTextColor(ContextCompat.getColor(AdapterContext,contentColor));
            ForSale.setText(getString(R.string.label_available)+": "+map.get("OnHand").toString());

            // A non-empty delivery date is shown as the date the stock becomes available.
            // Otherwise the row shows the committed amount instead.
            if (!map.get("deliverydate").toString().equals("")) {
                TextView DeliveryDate = (TextView) mySpinner.findViewById(R.id.DeliveryDate);
                DeliveryDate.setTextColor(ContextCompat.getColor(AdapterContext,contentColor));
                DeliveryDate.setText(getString(R.string.label_available_on)+": "+map.get("deliverydate").toString());
            } else {
                TextView DeliveryDate = (TextView) mySpinner.findViewById(R.id.DeliveryDate);
                DeliveryDate.setTextColor(ContextCompat.getColor(AdapterContext,contentColor));
                DeliveryDate.setText(getString(R.string.label_is_committed)+": "+map.get("IsCommited").toString());
            }

            // The status icon is tinted with the same color as the text.
            ImageView ImageItemStatus = (ImageView) mySpinner.findViewById(R.id.image);
            ImageItemStatus.setColorFilter(ContextCompat.getColor(AdapterContext,contentColor), PorterDuff.Mode.SRC_ATOP);

            return mySpinner;
        }
    }

    /**
     * Works the same way as ShowWarehouses: the array only gives the row count, and the rows are
     * read from Warranties.
     */
    public void ShowWarranties(){
        int i = 0;
        for (HashMap<String, String> map : Warranties) {
            i++;
        }
        String[] items = new String[i];
        mlab_warranty.setAdapter(new AdapterWarranties(getApplicationContext(), R.layout.item_contact_person, items));
    }

    public class AdapterWarranties extends ArrayAdapter<String> {
        private Context AdapterContext = null;

        public AdapterWarranties(Context context, int resource, String[] items) {
            super(context, resource, items);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        /**
         * Rows show the localised warranty name and its color varies by code.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, parent, false);
            HashMap<String, String> map = Warranties.get(position);

            TextView Name = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);
            Name.setText(map.get("Name").toString());

            // Codes O, B, L, M, CS, ZT and RE use the warning color, S the alert color and IO
            // blue. N keeps the text color of the layout.
            if (
                    (map.get("Code").toString().equals("O")) ||
                    (map.get("Code").toString().equals("B")) ||
                    (map.get("Code").toString().equals("L")) ||
                    (map.get("Code").toString().equals("M")) ||
                    (map.get("Code").toString().equals("CS")) ||
                    (map.get("Code").toString().equals("ZT")) ||
                    (map.get("Code").toString().equals("RE"))
            ) {
                Name.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryWarning));
            } else if (map.get("Code").toString().equals("S")) {
                Name.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryAllert));
            } else if (map.get("Code").toString().equals("IO")) {
                Name.setTextColor(ContextCompat.getColor(getContext(), R.color.blueText));
            }

            return mySpinner;
        }
    }

    /**
     * Works the same way as ShowWarehouses, sized from Centers.
     */
    public void ShowCenters(){
        int i = 0;
        for (HashMap<String, String> map : Centers) {
            i++;
        }
        String[] items = new String[i];
        mlab_center.setAdapter(new AdapterCenters(getApplicationContext(), R.layout.item_contact_person, items));
    }

    public class AdapterCenters extends ArrayAdapter<String> {
        private Context AdapterContext = null;
        public AdapterCenters(Context context, int resource, String[] items) {
            super(context, resource, items);
            AdapterContext = context;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }
        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }
        /**
         * Each row shows "code - name" for one cost center from the server reply.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.item_contact_person, parent, false);
            HashMap<String, String> map = Centers.get(position);

            TextView Name = (TextView) mySpinner.findViewById(R.id.lab_OCPR_Name);
            Name.setText(map.get("OcrCode").toString() + " - " + map.get("OcrName").toString());
            return mySpinner;
        }
    }
}
