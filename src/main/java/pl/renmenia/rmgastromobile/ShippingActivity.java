/*
 * Shows the shipment selected in the RMGM application object. onCreate wires swipe-to-refresh and
 * product taps, then calls refreshShipping, which sends the access GUID, card code, country,
 * courier and waybill from RMGM through a RequestTask that has this activity as its delegate.
 * AsyncTaskResponse parses the XML reply, fills the header labels, rebuilds the deliveryItems and
 * productItems lists and swaps in fresh adapters. Both inner adapters get String arrays that only
 * fix their row count, and they build each row from the map at the same index in the outer lists.
 * Tapping a product stores its codes in RMGM and opens ArticleActivity.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Responsible for displaying shipping details.
 */
public class ShippingActivity extends AppCompatActivity {

    /**
     * Map keys for product rows; ShowSelectedItem and AdapterProduct read rows back by these keys,
     * so the keys and their readers must match.
     */
    static final String KEY_itemcode = "itemcode"; // XML node keys
    static final String KEY_code = "code"; // XML node keys
    static final String KEY_name = "name";
    static final String KEY_art_id = "art_id";
    static final String KEY_artv_id = "artv_id";
    /**
     * Parsed delivery events, one map per delivery element with keys sequence, date, details and
     * location; AdapterDelivery reads row i from index i.
     */
    public ArrayList<HashMap<String, String>> deliveryItems = new ArrayList<>();
    /**
     * Parsed shipped products, one map per item element; indexes match both the product ListView
     * rows and the pos argument of ShowSelectedItem.
     */
    public ArrayList<HashMap<String, String>> productItems = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayoutShipping;
    private ListView mdeliveryList;
    private ListView mproductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping);
        getSupportActionBar().setElevation(0);
        mdeliveryList = (ListView) findViewById(R.id.deliveryList);
        mproductList = (ListView) findViewById(R.id.productList);

        mSwipeRefreshLayoutShipping = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutShipping);

        mSwipeRefreshLayoutShipping.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshShipping();
            }
        });

        //display article view on click
        mproductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                ShowSelectedItem(position);
            }
        });
        // The first load runs right away on creation; after that the swipe gesture is the only
        // other caller of this private method.
        refreshShipping();
    }

    /**
     * Prepares and executes RequestTask.
     */
    private void refreshShipping() {
        RequestTask requestTask = new RequestTask();
        String accessGUID = ((RMGM) this.getApplication()).getAccessGUID();
        String cardCode = ((RMGM) this.getApplication()).getAccessSelectedCardCode();
        String SelectedCountry = ((RMGM) this.getApplication()).getSelectedCountry();

        // Set before execute, since the task may finish at any time after it starts.
        requestTask.delegateShippingActivity = this;
        // The endpoint comes first, followed by alternating parameter name and value pairs; every
        // value is read fresh from RMGM on each refresh, so changing the selection there changes
        // the next request.
        requestTask.execute("https://api.rmgastro.com/RMGastroMobile_ShippingActivity.php", "GUID", accessGUID, "cardcode", cardCode, "SelectedCountry", SelectedCountry,
                "courier", ((RMGM) this.getApplication()).getSelectedCourier(), "waybill", ((RMGM) this.getApplication()).getSelectedWaybill());
    }

    /**
     * Handles the XML reply. An empty string sets the no-response error, and a document without
     * exactly one response element sets the incorrect-response error; otherwise the shipment,
     * delivery and item elements are read. In every case both lists are redisplayed and resized,
     * the swipe spinner stops and any error appears as a long toast. If parsing returns null, or
     * no shippment element exists, no error is set and the lists keep their previous contents.
     */
    public void AsyncTaskResponse(String xmlString) {
        ((FrameLayout) findViewById(R.id.progress_frame)).setVisibility(View.GONE);

        Document doc;
        // Stays empty unless one of the failure branches below assigns a message; only a non-empty
        // value leads to the toast at the end.
        String error = "";
        if (!xmlString.equals("")) {
            doc = XMLHelper.getDomElement(xmlString); // getting DOM element
            if (doc != null) {
                NodeList n = doc.getElementsByTagName("response"); //get response node
                // Zero response elements and two response elements are both treated as malformed.
                if (n.getLength() != 1) { //if don't have exactly one response node (error in xml)
                    error = getString(R.string.error_incorrect_response);
                } else {
                    //make single shipping variables
                    n = doc.getElementsByTagName("shippment"); //get shippment node
                    // Delivery and item parsing sit inside this check, so a reply with no
                    // shippment element leaves both lists untouched.
                    if (n.getLength() > 0) {

                        // Each shipment writes into the same header labels and title, so with
                        // several shippment elements only the last one's values stay visible.
                        for (int i = 0; i < n.getLength(); i++) {
                            Element e = (Element) n.item(i);
                            ShippingsInfo shippingInfo = new ShippingsInfo();
                            NodeList nl = e.getElementsByTagName("waybill");
                            // Each field read takes only the first matching descendant; any
                            // further elements with the same tag under this element are ignored.
                            Element eln = (Element) nl.item(0);
                            String waybill = XMLHelper.getCharacterDataFromElement(eln);
                            nl = e.getElementsByTagName("date");
                            eln = (Element) nl.item(0);
                            ((TextView) findViewById(R.id.label_Shipping_Date)).setText(XMLHelper.getCharacterDataFromElement(eln));
                            nl = e.getElementsByTagName("num");
                            eln = (Element) nl.item(0);
                            ((TextView) findViewById(R.id.label_Shipping_NumAtCard)).setText(XMLHelper.getCharacterDataFromElement(eln));
                            nl = e.getElementsByTagName("couriername");
                            eln = (Element) nl.item(0);
                            String couriername = XMLHelper.getCharacterDataFromElement(eln);
                            ((TextView) findViewById(R.id.label_Shipping_Waybill)).setText(couriername + " " + waybill);
                            nl = e.getElementsByTagName("docnum");
                            eln = (Element) nl.item(0);
                            ((TextView) findViewById(R.id.label_Shipping_DocNum)).setText(XMLHelper.getCharacterDataFromElement(eln));
                            nl = e.getElementsByTagName("package");
                            eln = (Element) nl.item(0);
                            ((TextView) findViewById(R.id.label_Shipping_Package)).setText(XMLHelper.getCharacterDataFromElement(eln));
                            setTitle(couriername + " " + waybill);
                            nl = e.getElementsByTagName("courier");
                            eln = (Element) nl.item(0);
                            String Courier = XMLHelper.getCharacterDataFromElement(eln);
                            // A courier value of exactly "1" selects the external tracking
                            // message, and any other value, including an empty one, selects the
                            // no-information message. ShowAdapterDelivery later hides this label
                            // whenever delivery events exist.
                            if (Courier.equals("1"))  //external shipping info
                                ((TextView) findViewById(R.id.label_Shipping_Status)).setText("Informacje o przesyłce dostępne pod adresem https://myraben.com/");
                            else
                                ((TextView) findViewById(R.id.label_Shipping_Status)).setText("Brak informacji o przesyłce");
                        }

                        //make selected shipping delivery items list

                        deliveryItems.clear(); //clear previous products from list
                        // Delivery elements are collected from the whole document, not from under
                        // a particular shipment.
                        n = doc.getElementsByTagName("delivery");
                        if (n.getLength() > 0) {
                            for (int i = 0; i < n.getLength(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                Element el = (Element) n.item(i);
                                NodeList nl = el.getElementsByTagName("sequence");
                                Element eln = (Element) nl.item(0);
                                map.put("sequence", XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("date");
                                eln = (Element) nl.item(0);
                                map.put("date", XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("details");
                                eln = (Element) nl.item(0);
                                map.put("details", XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("location");
                                eln = (Element) nl.item(0);
                                map.put("location", XMLHelper.getCharacterDataFromElement(eln));
                                deliveryItems.add(map); //add to list
                            }
                        }


                        //make selected shipping items list
                        productItems.clear(); //clear previous items from list
                        // Item elements are also collected from the whole document; each becomes
                        // one map holding code, itemcode, name, art_id, artv_id and quantity.
                        n = doc.getElementsByTagName("item");
                        if (n.getLength() > 0) {
                            for (int i = 0; i < n.getLength(); i++) {
                                HashMap<String, String> map = new HashMap<>();
                                Element el = (Element) n.item(i);
                                NodeList nl = el.getElementsByTagName("code");
                                Element eln = (Element) nl.item(0);
                                map.put(KEY_code, XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("itemcode");
                                eln = (Element) nl.item(0);
                                map.put(KEY_itemcode, XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("name");
                                eln = (Element) nl.item(0);
                                map.put(KEY_name, XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("art_id");
                                eln = (Element) nl.item(0);
                                map.put(KEY_art_id, XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("artv_id");
                                eln = (Element) nl.item(0);
                                map.put(KEY_artv_id, XMLHelper.getCharacterDataFromElement(eln));
                                nl = el.getElementsByTagName("quantity");
                                eln = (Element) nl.item(0);
                                map.put("quantity", XMLHelper.getCharacterDataFromElement(eln));

                                productItems.add(map); //add to list
                            }
                        }
                    }
                }
            }
        } else {
            error = getString(R.string.error_no_response);
        }
        // Adapters are rebuilt on every reply, error paths included. Each list is resized only
        // after its new adapter is set, so the height follows the current rows.
        ShowAdapterDelivery();
        Utility.setListViewHeightBasedOnChildren(mdeliveryList);
        ShowAdapterProduct(); //refresh product list
        Utility.setListViewHeightBasedOnChildren(mproductList);

        // Stopping the spinner here covers both the first load and later swipe refreshes.
        mSwipeRefreshLayoutShipping.setRefreshing(false); //stop swipe widget after refreshing
        if (error != "") {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show Delivery details
     */
    public void ShowAdapterDelivery() {
        // The array holds only nulls; its length tells the ArrayAdapter how many rows exist, and
        // AdapterDelivery takes the row content from deliveryItems.
        String[] s = new String[deliveryItems.size()];
        AdapterDelivery adapterDelivery = new AdapterDelivery(
                getApplicationContext(),
                R.layout.item_shipping,
                s
        );
        mdeliveryList.setAdapter(adapterDelivery);
        // The status message is visible only while there are no delivery events: 0 events keep it
        // shown, and 3 events hide it.
        if (deliveryItems.size() > 0)
            findViewById(R.id.label_Shipping_Status).setVisibility(View.GONE);
        else
            findViewById(R.id.label_Shipping_Status).setVisibility(View.VISIBLE);
    }

    /**
     * Show Items details
     */
    public void ShowAdapterProduct() {
        // Same sizing approach as ShowAdapterDelivery: an array of size n yields n rows, which are
        // filled from productItems.
        String[] s = new String[productItems.size()];
        AdapterProduct adapterProduct = new AdapterProduct(
                getApplicationContext(),
                R.layout.item_search,
                s
        );
        mproductList.setAdapter(adapterProduct);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes the activity.
        int id = item.getItemId();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves chosen itemCode to global app object, to pass it to ArticleActivity
     */
    public void ShowSelectedItem(int pos) {
        HashMap<String, String> selectedItem = productItems.get(pos);
        // The item code is both stored in RMGM and sent as the ItemCode extra; art_id and artv_id
        // reach ArticleActivity only through RMGM.
        String itemCode = selectedItem.get(KEY_itemcode).toString();
        ((RMGM) this.getApplication()).setSelectedItemCode(selectedItem.get(KEY_itemcode).toString());
        ((RMGM) this.getApplication()).setSelectedart_id(selectedItem.get(KEY_art_id).toString());
        ((RMGM) this.getApplication()).setSelectedartv_id(selectedItem.get(KEY_artv_id).toString());

        //call Article activity
        Intent i = new Intent(getBaseContext(), ArticleActivity.class);
        i.putExtra("ItemCode", itemCode);
        startActivityForResult(i, 1);
    }

    /**
     * Customized array adapter for the product list in the ShippingActivity
     */
    public class AdapterProduct extends ArrayAdapter<String> {

        /**
         * The String array only sets the row count; rows are built from productItems at the same
         * position.
         */
        public AdapterProduct(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        /**
         * Drop-down rows and normal rows share one builder, so both look identical.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new item_search row on every call, ignoring convertView. It fills in the
         * name, the quantity with the suffix " szt." (quantity "4" shows as "4 szt."), the item
         * code, code, art_id and artv_id.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_search, parent, false);

            HashMap<String, String> productItem = productItems.get(position);

            TextView lab_nam = (TextView) row.findViewById(R.id.lab_name);
            lab_nam.setText(productItem.get(KEY_name).toString());
            String quantity = productItem.get("quantity").toString() + " szt.";
            TextView lab_qua = (TextView) row.findViewById(R.id.lab_quantity);
            lab_qua.setText(quantity);

            TextView lab_cod = (TextView) row.findViewById(R.id.lab_itemcode);
            lab_cod.setText(productItem.get(KEY_itemcode).toString());
            lab_cod = (TextView) row.findViewById(R.id.lab_code);
            lab_cod.setText(productItem.get(KEY_code).toString());
            lab_cod = (TextView) row.findViewById(R.id.lab_art_id);
            lab_cod.setText(productItem.get(KEY_art_id).toString());
            lab_cod = (TextView) row.findViewById(R.id.lab_artv_id);
            lab_cod.setText(productItem.get(KEY_artv_id).toString());

            return row;
        }
    }

    /**
     * Customized array adapter for the delivery list in the ShippingActivity
     */
    public class AdapterDelivery extends ArrayAdapter<String> {

        public AdapterDelivery(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new item_shipping row on every call, ignoring convertView, and shows the
         * sequence, date, location and details of the deliveryItems entry at this position.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_shipping, parent, false);

            HashMap<String, String> deliveryItem = deliveryItems.get(position);

            TextView lab_sequence = (TextView) row.findViewById(R.id.lab_sequence);
            lab_sequence.setText(deliveryItem.get("sequence").toString());

            TextView lab_date = (TextView) row.findViewById(R.id.lab_date);
            lab_date.setText(deliveryItem.get("date").toString());

            TextView lab_location = (TextView) row.findViewById(R.id.lab_location);
            lab_location.setText(deliveryItem.get("location").toString());

            TextView lab_details = (TextView) row.findViewById(R.id.lab_details);
            lab_details.setText(deliveryItem.get("details").toString());

            return row;
        }
    }
}
