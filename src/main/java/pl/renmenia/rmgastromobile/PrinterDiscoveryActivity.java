/*
 * Lets the user pick a printer from those reported by a Zebra discovery and stores the choice. The
 * discovery callbacks add each found printer to Printers as an address and friendly-name map, then
 * rebuild the list adapter, whose rows read Printers by position. Tapping a row saves that
 * printer's address in the application object and in the default shared preferences, then returns
 * RESULT_OK and closes. Every change to Printers and to the list runs on the UI thread.
 */
package pl.renmenia.rmgastromobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterBluetooth;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class PrinterDiscoveryActivity extends AppCompatActivity implements DiscoveryHandler {

    ListView    mlab_printers_list;
    public ArrayList<HashMap<String, String>> Printers  =   new   ArrayList<HashMap<String, String>>();
    private SharedPreferences                   sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature has to be requested before setContentView, or Android rejects it;
        // the spinner it enables stays on until discoveryFinished turns it off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_printer_discovery);
        ButterKnife.bind(this);

        setProgressBarIndeterminateVisibility  (true);
        Printers.clear();
        mlab_printers_list.setOnItemClickListener(new AdapterView.OnItemClickListener()   {
            @Override
            public  void  onItemClick(AdapterView<?>  parent,  View  view,  int  position,long  id)    {
                // Row positions match Printers indexes because the adapter builds row n from
                // Printers entry n.
                final   HashMap<String,String>   currPrinter  =   Printers.get(position);

                ((RMGM)getApplication()).setSelectedPrinter  (currPrinter.get("address").toString());

                sharedPref   =   PreferenceManager.getDefaultSharedPreferences  (getBaseContext());
                SharedPreferences.Editor    editor  =   sharedPref.edit();
                editor.putString    ("printer"    ,currPrinter.get("address").toString());
                // commit writes synchronously, so the address is stored before the activity
                // finishes.
                editor.commit();

                // The result intent carries no data; the caller has to read the choice from the
                // application object or the preferences.
                Intent intent = new Intent();

                //Set result
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }

    @Override
    public  boolean  onOptionsItemSelected(MenuItem  item)  {
        switch  (item.getItemId  ())    {
            // The toolbar's home arrow closes the activity without calling setResult, so the
            // caller gets RESULT_CANCELED.
            case    android.R.id.home:
                finish  ();
                return  true;
        }
        return  super.  onOptionsItemSelected(item);
    }

    public void foundPrinter(final DiscoveredPrinter printer) {
        printer.address.toString();

        // The discovery reports on its own thread; the list and its adapter change on the UI
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("address",  printer.address.toString());
                // The cast holds only for Bluetooth results; any other DiscoveredPrinter type
                // throws ClassCastException here.
                map.put("friendlyName",((DiscoveredPrinterBluetooth)printer).friendlyName);
                Printers.add(map);
                // The adapter is rebuilt after every addition, so the list grows by one row per
                // found printer.
                ShowPrinters();
            }
        });

    }

    public void discoveryFinished() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Reports the final count, for example " Discovered 2 printers" after two
                // foundPrinter calls, and stops the spinner.
                Toast.makeText(PrinterDiscoveryActivity.this, " Discovered " + Printers.size() + " printers", Toast.LENGTH_LONG).show();
                setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Shows the SDK's message as it is and leaves the spinner running.
     */
    public void discoveryError(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PrinterDiscoveryActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void    ShowPrinters    ()  {

        // The loop counts Printers, so numItems equals Printers.size(); the array's entries stay
        // null and serve only to give the adapter its row count.
        int numItems    =   0;
        for (HashMap    <String,String> hmap    :   Printers) {
            numItems++;
        }
        String[] items    =   new String[numItems];
        AdapterPrinters adapterPrinters =   new AdapterPrinters    (this.getApplicationContext(),R.layout.item_printer,items );
        mlab_printers_list.setAdapter   (adapterPrinters);
    }

    /**
     * An ArrayAdapter whose strings act only as a row count; getCustomView fills each row from the
     * activity's Printers instead.
     */
    public  class   AdapterPrinters extends ArrayAdapter<String> {

        private Context AdapterContext  =   null;

        public AdapterPrinters      (Context context, int id, String[]  stringArray )   {
            super(context,id,stringArray);
            AdapterContext  =   context;
        }

        @Override
        public  View getDropDownView(int position, View convertView,ViewGroup    parent) {
            return  getCustomView(position,convertView,parent);
        }

        @Override
        public View getView (int position, View convertView,ViewGroup    parent) {
            return  getCustomView(position,convertView,parent);
        }

        public View getCustomView   (int position, View convertView,ViewGroup    parent) {
            // convertView is not reused, so every call inflates a new row.
            View row = getLayoutInflater().inflate(R.layout.item_printer, parent, false);
            final HashMap<String,String> printer     = Printers.get(position);


            ((TextView) row.findViewById(R.id.lab_name)).setText(printer.get("address").toString());
            ((TextView) row.findViewById(R.id.lab_surname)).setText(printer.get("friendlyName").toString());


            return row;
        }
    }
}
