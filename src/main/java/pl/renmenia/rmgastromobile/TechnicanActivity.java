/*
 * Fetches the list of technicians from the server when the screen opens and shows it. A tap stores
 * the chosen technician in the application object and closes the screen with RESULT_OK. onCreate
 * wires the list click and calls getData, which starts a RequestTask. AsyncTaskResponse parses the
 * XML reply into the technicans list of maps, hands that list to the application and installs the
 * adapter. The adapter supplies only the row count, and each row reads its text from technicans by
 * position, so the list and the adapter must change together.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lists the technicians from the server; a tap makes that technician the selected user and
 * returns RESULT_OK.
 */
public class TechnicanActivity extends AppCompatActivity {

    /**
     * Tag names inside each Technician element of the reply, also used as the keys of each map.
     */
    static final String KEY_User = "User";
    static final String KEY_UserName = "UserName";
    static final String KEY_Center = "Center";

    /**
     * One map per Technician element, in document order; row position, click position and index
     * here are the same number.
     */
    public ArrayList<HashMap<String, String>> technicans = new ArrayList<>();

    private ListView mtechnicanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technican);
        setTitle(getString(R.string.label_technician));

        mtechnicanList = (ListView) findViewById(R.id.technicanList);
        mtechnicanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowSelectedItem(position);
            }
        });

        // The request starts on every onCreate, including after a rotation. Until the reply
        // arrives the list has no adapter and shows nothing.
        getData();
    }

    private void getData() {
        RequestTask task = new RequestTask();
        task.delegateTechnicanActivity = this;
        // After the URL the arguments come as name, value pairs: the session GUID, the selected
        // card code and the selected country, all read from the application object.
        task.execute("https://api.vendor.example/Mobile_TechnicanActivity.php",
                "GUID", ((RMGM)getApplication()).getAccessGUID(),
                "cardcode", ((RMGM)getApplication()).getAccessSelectedCardCode(),
                "SelectedCountry", ((RMGM)getApplication()).getSelectedCountry());
    }

    public void AsyncTaskResponse(String xml) {
        String message = "";

        // getDomElement returns null for text that is not XML; in that case the text itself
        // becomes the toast message.
        Document doc = XMLHelper.getDomElement(xml);
        if (doc != null) {
            NodeList nl = doc.getElementsByTagName("response");
            // A reply is valid only with exactly one response element. Zero or several give the
            // incorrect-response message and leave the previous entries untouched.
            if (nl.getLength() == 1) {
                // Cleared only for a valid reply, so a failed refresh keeps the earlier entries.
                technicans.clear();
                nl = doc.getElementsByTagName("Technician");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    HashMap<String, String> map = new HashMap<>();
                    // A missing child element yields "" through getCharacterDataFromElement, so
                    // every map holds all three keys with non-null values.
                    map.put(KEY_User, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_User).item(0)));
                    map.put(KEY_UserName, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_UserName).item(0)));
                    map.put(KEY_Center, XMLHelper.getCharacterDataFromElement((Element) e.getElementsByTagName(KEY_Center).item(0)));
                    technicans.add(map);
                }
                ((RMGM)getApplication()).setAccessTechnicans(technicans);
            } else {
                message = getString(R.string.error_incorrect_response);
            }
        } else {
            message = xml;
        }

        // The array is used only for its length. It holds only nulls, and getView ignores it and
        // reads technicans instead; for example, three Technician elements give a three-element
        // array and three rows.
        mtechnicanList.setAdapter(new AdapterTechnican(getApplicationContext(), R.layout.item_technican, new String[technicans.size()]));

        // An empty message means success, so a toast appears only for errors.
        if (!message.equals("")) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    public void ShowSelectedItem(int pos) {
        // pos indexes technicans directly, which works because the adapter's count equals the
        // list's size.
        HashMap<String, String> map = technicans.get(pos);
        ((RMGM)getApplication()).setSelectedUser(map.get(KEY_User));
        ((RMGM)getApplication()).setSelectedUserName(map.get(KEY_UserName));
        // getCharacterDataFromElement never returns null, so this equals call does not throw. An
        // empty Center leaves the previously selected center in place.
        if (!map.get(KEY_Center).equals("")) {
            ((RMGM)getApplication()).setSelectedCenter(map.get(KEY_Center));
        }
        setResult(RESULT_OK);
        finish();
    }

    public class AdapterTechnican extends ArrayAdapter<String> {

        public AdapterTechnican(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_technican, parent, false);

            HashMap<String, String> map = technicans.get(position);

            ((TextView) row.findViewById(R.id.lab_name)).setText(map.get(KEY_UserName));
            ((TextView) row.findViewById(R.id.lab_code)).setText(map.get(KEY_User));

            return row;
        }
    }
}
