/*
 * Lists entries held by the application object, lets the user filter them by CardName or
 * LicTradNum text, and acts on a tapped row. With the Select extra false, the whole list is shown
 * and a tap copies the entry's codes, names and status values into the application's
 * selected-entry state. With it true, only entries whose Country contains the selected country
 * appear, and a tap returns CardCode, CardName and Tel to the caller. BPSList is the shared state:
 * onCreate and the search listener rebuild it, ShowAdapterCompany attaches a new adapter sized to
 * it, and each row reads its map by position.
 */
package pl.renmenia.rmgastromobile;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyActivity extends AppCompatActivity {

    /**
     * Keys read from each entry map; values are used through toString, so an entry lacking a key
     * that is read here fails on null.
     */
    static final String KEY_UserName = "UserName";
    static final String KEY_User = "User";
    static final String KEY_CntctCode = "CntctCode";
    static final String KEY_CardCode = "CardCode";
    static final String KEY_CardName = "CardName";
    static final String KEY_StatusName = "StatusName";
    static final String KEY_StepName = "StepName";
    static final String KEY_Country = "Country";
    static final String KEY_LicTradNum = "LicTradNum";
    static final String KEY_Box = "Box";
    static final String KEY_Center = "Center";
    static final String KEY_SalePerson = "SalePerson";
    static final String KEY_Phone1 = "Phone1";

    /**
     * Set from the Select extra; chooses between updating the application's selection and
     * returning a result to the caller.
     */
    private boolean select = false;

    /**
     * Rows currently shown; each rebuild is followed by ShowAdapterCompany, because the adapter
     * only learns the row count when it is created.
     */
    public ArrayList<HashMap<String,String>> BPSList = new ArrayList<>();
    private SearchView mSearchView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        Intent requestIntent = getIntent();
        select = requestIntent.getBooleanExtra("Select", false);

        // With no list or an empty one, BPSList stays empty and no rows appear.
        if(((RMGM)getApplication()).getAccessBPS() != null && ((RMGM)getApplication()).getAccessBPS().size() > 0)
        {
            if(select == false)
            {
                // Cloning gives a separate list whose maps are shared, so later BPSList.clear()
                // calls do not empty the application's list.
                BPSList = (ArrayList<HashMap<String,String>>)((RMGM)getApplication()).getAccessBPS().clone();
            }
            else
            {
                // Case-insensitive substring match: a selected country "pl" keeps entries whose
                // Country is "PL" or any value containing those letters.
                String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

                for(int i = 0; i < ((RMGM)getApplication()).getAccessBPS().size(); i++)
                {
                    HashMap<String,String> map = ((RMGM)getApplication()).getAccessBPS().get(i);
                    if(map.get(KEY_Country).toString().toLowerCase().contains(SelectedCountry.toLowerCase()))
                    {
                        BPSList.add(map);
                    }
                }
            }
        }

        ShowAdapterCompany();

        ListView lv_companyPanel = (ListView) findViewById(R.id.companyPanel);
        lv_companyPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row positions equal BPSList indexes because the adapter is built from its size.
                ShowSelectedItem(position);
            }
        });
    }

    public void ShowSelectedItem(int pos)
    {
        HashMap<String,String> map = BPSList.get(pos);
        if(select == false)
        {
            ((RMGM)getApplication()).setAccessSelectedCardCode(map.get(KEY_CardCode).toString());
            ((RMGM)getApplication()).setAccessSelectedCardName(map.get(KEY_CardName).toString());

            ((RMGM)getApplication()).setAccessSelectedCntctCode(map.get(KEY_CntctCode).toString());

            ((RMGM)getApplication()).setSelectedCountry(map.get(KEY_Country).toString());
            ((RMGM)getApplication()).setSelectedUser(map.get(KEY_User).toString());
            ((RMGM)getApplication()).setSelectedUserName(map.get(KEY_UserName).toString());
            ((RMGM)getApplication()).setSelectedStatusName(map.get(KEY_StatusName).toString());
            ((RMGM)getApplication()).setSelectedStepName(map.get(KEY_StepName).toString());
            ((RMGM)getApplication()).setSelectedBox(map.get(KEY_Box).toString());
            ((RMGM)getApplication()).setSelectedCenter(map.get(KEY_Center).toString());
            ((RMGM)getApplication()).setSelectedSalePerson(map.get(KEY_SalePerson).toString());
        }
        else
        {
            // The result intent carries CardCode, CardName and Phone1 (as Tel) back to the
            // activity that started this one for a result.
            Intent int_company_details = new Intent();
            int_company_details.putExtra("CardCode", map.get(KEY_CardCode).toString());
            int_company_details.putExtra("CardName", map.get(KEY_CardName).toString());
            int_company_details.putExtra("Tel", map.get(KEY_Phone1).toString());

            setResult(RESULT_OK, int_company_details);
        }
        // Both modes close the screen after a tap.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_company, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Assumes current activity is the searchable activity
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Rebuilds from the full application list on each submit, so a new query does not
                // narrow earlier results.
                BPSList.clear();

                if(((RMGM)getApplication()).getAccessBPS() != null)
                {
                    String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

                    for(int i = 0; i < ((RMGM)getApplication()).getAccessBPS().size(); i++)
                    {
                        HashMap<String,String> map = ((RMGM)getApplication()).getAccessBPS().get(i);
                        if(select == false)
                        {
                            // Matches when the query is a case-insensitive substring of CardName
                            // or LicTradNum; for example, query "bar" keeps CardName "Alpha Bar".
                            if(map.get(KEY_CardName).toString().toLowerCase().contains(query.toLowerCase()) || map.get(KEY_LicTradNum).toString().toLowerCase().contains(query.toLowerCase()))
                            {
                                BPSList.add(map);
                            }
                        }
                        else
                        {
                            // Select mode also keeps the country filter used in onCreate.
                            if((map.get(KEY_CardName).toString().toLowerCase().contains(query.toLowerCase()) || map.get(KEY_LicTradNum).toString().toLowerCase().contains(query.toLowerCase())) && map.get(KEY_Country).toString().toLowerCase().contains(SelectedCountry.toLowerCase()))
                            {
                                BPSList.add(map);
                            }
                        }
                    }
                }

                ShowAdapterCompany();
                // Returning true marks the submit as handled, so the SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied query restores the list; other typing changes nothing until the
                // query is submitted.
                if(newText.equals(""))
                {
                    // Only cleared here, where the list is shown again right after
                    BPSList.clear();

                    if(((RMGM)getApplication()).getAccessBPS() != null)
                    {
                        if(select == false)
                        {
                            // Replaces the just-cleared list with a fresh copy, again so that the
                            // application's list is not shared.
                            BPSList = (ArrayList<HashMap<String,String>>)((RMGM)getApplication()).getAccessBPS().clone();
                        }
                        else
                        {
                            String SelectedCountry = ((RMGM)getApplication()).getSelectedCountry();

                            for(int i = 0; i < ((RMGM) getApplication()).getAccessBPS().size(); i++)
                            {
                                HashMap<String, String> map = ((RMGM) getApplication()).getAccessBPS().get(i);
                                if(map.get(KEY_Country).toString().toLowerCase().contains(SelectedCountry.toLowerCase()))
                                {
                                    BPSList.add(map);
                                }
                            }
                        }
                    }

                    ShowAdapterCompany();
                }
                // false lets the SearchView apply its default handling of text changes.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void ShowAdapterCompany()
    {
        ListView lv_companyPanel = (ListView) findViewById(R.id.companyPanel);
        // The String array only sets the row count and its elements stay null; rows are filled
        // from BPSList in getCustomView.
        lv_companyPanel.setAdapter(new AdapterCompany(getApplicationContext(), R.layout.item_connection, new String[BPSList.size()]));

        View companyPanel = findViewById(R.id.companyPanel);
        // The minimum height is given in pixels.
        companyPanel.setMinimumHeight(100);
    }

    public class AdapterCompany extends ArrayAdapter<String>
    {
        public AdapterCompany(Context context, int textViewResourceId, String[] caption)
        {
            super(context, textViewResourceId, caption);
        }

        /**
         * Dropdown and list rows are built the same way.
         */
        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent)
        {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            return getCustomView(pos, v, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated for each position and filled with the entry's CardName and
            // LicTradNum.
            View row = inflater.inflate(R.layout.item_connection, parent, false);

            // Position indexes BPSList directly, so the list must not shrink while this adapter is
            // attached.
            HashMap<String,String> map = BPSList.get(position);

            TextView label = (TextView) row.findViewById(R.id.lab_company);
            label.setText(map.get(KEY_CardName).toString());

            TextView lab_lictradnum = (TextView) row.findViewById(R.id.lab_lictradnum);
            lab_lictradnum.setText(map.get(KEY_LicTradNum).toString());

            return row;
        }
    }
}
