/*
 * Sends a text query to the search endpoint and parses the returned item elements into maps keyed
 * by the KEY_ constants. It shows them in a list whose rows are drawn from those maps. On start it
 * restores the previous results and query text from RMGM, so returning to the screen shows the
 * last search. Tapping a row records the article's codes in RMGM and opens ArticleActivity.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Searches articles by text. The last query and its results are kept in RMGM; a tap opens the
 * article.
 */
public class SearchActivity extends AppCompatActivity {

    static final String KEY_ItemCode = "ItemCode";
    static final String KEY_ItemName = "ItemName";
    static final String KEY_code = "code";
    static final String KEY_art_id = "art_id";
    static final String KEY_artv_id = "artv_id";

    /**
     * The adapter draws row n from entry n of this list, so after it is replaced the adapter is
     * rebuilt through ShowAdapter.
     */
    public ArrayList<HashMap<String, String>> searchItems = new ArrayList<>();

    private EditText mlab_search;
    private ListView msearchList;
    /**
     * Holds the trimmed text of the last request; it is stored in RMGM only after a reply with one
     * response element.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(getString(R.string.label_search));

        mlab_search = (EditText) findViewById(R.id.lab_search);
        msearchList = (ListView) findViewById(R.id.searchList);

        // The last search is shown again.
        if (((RMGM)getApplication()).getSearchList() != null) {
            searchItems = ((RMGM)getApplication()).getSearchList();
            mlab_search.setText(((RMGM)getApplication()).getSearchQuery());
        }
        // Runs even with no saved search, so the list starts with an empty adapter.
        ShowAdapter();

        ((Button) findViewById(R.id.buttonSearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        msearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowSelectedItem(position);
            }
        });
    }

    private void search() {
        // Leading and trailing spaces are trimmed away; an empty query is still sent.
        query = mlab_search.getText().toString().trim();

        String GUID = ((RMGM)getApplication()).getAccessGUID();
        String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

        RequestTask task = new RequestTask();
        task.delegateSearchActivity = this;
        // Without a session the search is sent with only the query and country; with one, the GUID
        // and the selected company's card code are added.
        if (GUID != null && !GUID.equals("")) {
            task.execute("https://api.vendor.example/Mobile_SearchActivity.php", "query", query,
                    "SelectedCountry", SelectedCountry, "GUID", GUID,
                    "cardcode", ((RMGM)getApplication()).getAccessSelectedCardCode());
        } else {
            task.execute("https://api.vendor.example/Mobile_SearchActivity.php", "query", query,
                    "SelectedCountry", SelectedCountry);
        }
    }

    /**
     * A reply with exactly one response element replaces the results, even with no item elements,
     * which clears the list. Any other reply keeps the old results and shows a toast: the raw
     * reply when it is not XML, otherwise the incorrect-response string. No error code is read
     * here.
     */
    public void AsyncTaskResponse(String xml) {
        String message = "";

        Document doc = XMLHelper.getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("response");
            if (nl.getLength() == 1) {
                searchItems = new ArrayList<>();
                // item elements are searched across the whole document, not only under the
                // response element.
                nl = doc.getElementsByTagName("item");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(KEY_ItemCode, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_ItemCode).item(0)));
                    map.put(KEY_ItemName, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_ItemName).item(0)));
                    map.put(KEY_code, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_code).item(0)));
                    map.put(KEY_art_id, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_art_id).item(0)));
                    map.put(KEY_artv_id, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_artv_id).item(0)));
                    searchItems.add(map);
                }
                ((RMGM)getApplication()).setSearchList(searchItems);
                ((RMGM)getApplication()).setSearchQuery(query);
            } else {
                message = getString(R.string.error_incorrect_response);
            }
        } else {
            message = xml;
        }

        // Runs on both success and failure; after a failure it redraws the previous results.
        ShowAdapter();

        if (!message.equals("")) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void ShowAdapter() {
        // The String array only sets the row count; its entries are all null, and getView reads
        // the texts from searchItems at the same position. Example: three results give new
        // String[3], so rows 0 to 2 are drawn.
        msearchList.setAdapter(new AdapterSearch(getApplicationContext(), R.layout.item_search, new String[searchItems.size()]));
    }

    /**
     * Opens the article the same way ShippingActivity.ShowSelectedItem does.
     */
    public void ShowSelectedItem(int pos) {
        // pos is the list row, which is also the index in searchItems because the adapter was
        // sized from it.
        HashMap<String, String> selectedItem = searchItems.get(pos);
        String itemCode = selectedItem.get(KEY_ItemCode);
        ((RMGM)getApplication()).setSelectedItemCode(itemCode);
        ((RMGM)getApplication()).setSelectedart_id(selectedItem.get(KEY_art_id));
        ((RMGM)getApplication()).setSelectedartv_id(selectedItem.get(KEY_artv_id));

        // The article's codes reach ArticleActivity through RMGM; only ItemCode also travels in
        // the intent.
        Intent i = new Intent(getBaseContext(), ArticleActivity.class);
        i.putExtra("ItemCode", itemCode);
        startActivityForResult(i, 1);
    }

    public class AdapterSearch extends ArrayAdapter<String> {

        public AdapterSearch(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Each call inflates a fresh row with the activity's inflater and fills all five
            // labels from the map at this position.
            View row = inflater.inflate(R.layout.item_search, parent, false);

            HashMap<String, String> map = searchItems.get(position);

            ((TextView) row.findViewById(R.id.lab_code)).setText(map.get(KEY_code));
            ((TextView) row.findViewById(R.id.lab_name)).setText(map.get(KEY_ItemName));
            ((TextView) row.findViewById(R.id.lab_itemcode)).setText(map.get(KEY_ItemCode));
            ((TextView) row.findViewById(R.id.lab_art_id)).setText(map.get(KEY_art_id));
            ((TextView) row.findViewById(R.id.lab_artv_id)).setText(map.get(KEY_artv_id));

            return row;
        }
    }
}
