/*
 * Lets the user pick a Bluetooth printer from a list and store its address. onCreate lists bonded
 * devices, and the floating button starts discovery, whose broadcasts add new devices through
 * mReceiver. Both paths first ask the user to enable Bluetooth when it is off, and resume from
 * onActivityResult with request code 31 or 30. Each device is kept in Printers as a map with
 * "address" and "friendlyName" keys, which the list adapter reads by position. Tapping a row saves
 * the address to the application object and to default shared preferences, then finishes with
 * RESULT_OK.
 */
package pl.renmenia.rmgastromobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BluetoothActivity extends AppCompatActivity {
    private SharedPreferences sharedPref;

    @BindView(R.id.lab_printers_list) ListView mlab_printers_list;
    @BindView(R.id.lab_progressbar) ProgressBar mlab_progressbar;

    /**
     * Becomes true once mReceiver is registered. onDestroy unregisters the receiver only when this
     * is true.
     */
    private boolean WasOpened =false;

    /**
     * Backing data for the list, one map per device. Row positions in the ListView equal indexes
     * here, and both the click handler and AdapterPrinters rely on that.
     */
    public ArrayList<HashMap<String, String>> Printers = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth);

        // Must follow setContentView, because binding looks the views up in the inflated layout,
        // and the list listener below needs mlab_printers_list to be set.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartBluetooth();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mlab_printers_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into Printers because ShowPrinters sizes the adapter
                // to the number of entries in Printers.
                HashMap<String, String > Printer = Printers.get(position);

                // używamy biznesowej warstwy...
                ((RMGM)getApplication()).setSelectedPrinter(Printer.get("address").toString());
                // zapis do pamięci stałej

                sharedPref = PreferenceManager.getDefaultSharedPreferences(BluetoothActivity.this.getBaseContext());

                android.content.SharedPreferences.Editor editor = sharedPref.edit();
                // The address is stored under the "printer" key, and commit writes it
                // synchronously before the activity finishes.
                editor.putString("printer", Printer.get("address").toString());
                editor.commit();

                // The result intent carries no data, so the caller learns only that a printer was
                // chosen and must read the choice from the application object or preferences.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // Fills the list with bonded devices at start. If Bluetooth is off, this asks the user to
        // enable it instead and resumes through request code 31.
        ShowPairedDevices();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Both request codes come from ACTION_REQUEST_ENABLE: 30 from StartBluetooth and 31
            // from ShowPairedDevices. A refusal returns a non-OK result, so nothing follows and
            // the list stays as it is.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 30) {
                    StartDiscovering();
                }
                if (requestCode == 31) {
                    ShowPairedDevices();
                }
            }

        } catch (Exception ex) {
            // An exception from discovery or listing is shown as a toast and also passed to
            // RegisterMessage with the level "fatal".
            Toast.makeText(getApplicationContext(), ex.getMessage(),
                    Toast.LENGTH_LONG).show();
            ((RMGM)getApplication()).RegisterMessage("fatal",ex.getMessage());
        }
    }

    private void StartBluetooth()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null when the device has no Bluetooth hardware.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Device does not support Bluetooth",
                    Toast.LENGTH_LONG).show();
        } else{

            if (!mBluetoothAdapter.isEnabled()) {

                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Enabling Bluetooth is asynchronous, and discovery resumes in onActivityResult
                // under request code 30 only if the user agrees.
                startActivityForResult(intent, 30);

            } else {
                StartDiscovering();
            }
        }

    }

    private void StartDiscovering()
    {
        // The snackbar's text and action colours are set by hand from app colours before it is
        // shown.
        Snackbar snackbar = Snackbar.make(mlab_printers_list, "Start discovering Bluetooth devices", Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimary) );
        textView = (TextView) sbView.findViewById(R.id.snackbar_action);
        textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.snackbarButton) );
        snackbar.show();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A scan already in progress is cancelled so that startDiscovery begins a fresh one.
        if(mBluetoothAdapter.isDiscovering()){
            mBluetoothAdapter.cancelDiscovery();
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        // The receiver is registered before startDiscovery so the DISCOVERY_STARTED broadcast is
        // caught and the progress bar appears. WasOpened tells onDestroy that an unregister is
        // needed.
        this.registerReceiver(mReceiver, filter);
        WasOpened = true;
        mBluetoothAdapter.startDiscovery();

    }

    /* Collects devices found during discovery and shows discovery progress
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // A found device whose address is already in Printers, including a bonded one
                // added by ShowPairedDevices, is skipped. A new device is appended, the adapter is
                // rebuilt and the list height is recomputed with
                // Utility.setListViewHeightBasedOnChildren.
                boolean exists = false;
                for (HashMap<String,String> map  : Printers) {
                    if(map.get("address").toString().equals(device.getAddress())){
                        exists = true;
                    }

                }
                if(exists == false) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("address", device.getAddress());
                    map.put("friendlyName", device.getName());
                    Printers.add(map);
                    ShowPrinters();
                    Utility.setListViewHeightBasedOnChildren(mlab_printers_list);

                }

            }

            // The progress bar stays visible between the DISCOVERY_STARTED and DISCOVERY_FINISHED
            // broadcasts.
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mlab_progressbar.setVisibility(View.VISIBLE);
            }

            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mlab_progressbar.setVisibility(View.GONE);
            }

        }
    };

    @Override
    public void onDestroy() {

        // Don't forget to unregister the ACTION_FOUND receiver.
        if(WasOpened) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void ShowPairedDevices()
    {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null ) {
            // Follows the same enable flow as StartBluetooth, but a successful result with code 31
            // reruns this method rather than starting discovery.
            if(!mBluetoothAdapter.isEnabled())
            {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 31);
            }
            else {
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    // There are paired devices. Get the name and address of each paired device.
                    for (BluetoothDevice device : pairedDevices) {

                        // Each bonded device is appended in turn, and the adapter and list height
                        // are rebuilt after every addition.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("address", device.getAddress());
                        map.put("friendlyName", device.getName());
                        Printers.add(map);
                        ShowPrinters();
                        Utility.setListViewHeightBasedOnChildren(mlab_printers_list);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from scratch. The String array only tells ArrayAdapter how many rows
     * there are, and its elements stay null, while getCustomView takes the text from Printers.
     * With three devices, count is 3 and the list shows three rows.
     */
    public void ShowPrinters(){

        int count = 0;
        for (HashMap<String, String> item : Printers) {
            count++;
        }

        String[] list = new String[count];

        AdapterPrinters adapter = new AdapterPrinters(getApplicationContext(), R.layout.item_printer, list);

        mlab_printers_list.setAdapter(adapter);

    }

    /**
     * Renders rows from the enclosing activity's Printers rather than from its own String items.
     * Being an inner class, it reads the current list each time a row is drawn.
     */
    public class AdapterPrinters extends ArrayAdapter<String> {
        private Context AdapterContext = null;

        public AdapterPrinters(Context context, int resourceId, String[] objects) {
            super(context, resourceId, objects);

            AdapterContext = context;

        }

        /**
         * Drop-down rows and normal rows share one layout through getCustomView.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);

        }

        // This funtion called for each row ( Called data.size() times )
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, and the lint
            // ViewHolder warning for this is suppressed.
            @SuppressLint("ViewHolder") View row = getLayoutInflater().inflate(R.layout.item_printer, parent, false);


            // Get single item from ArrayList on specified position
            HashMap<String, String > Printer = Printers.get(position);

            TextView label_name = (TextView)row.findViewById(R.id.lab_name);

            // The MAC address goes into lab_name and the device name into lab_surname.
            label_name.setText(Printer.get("address").toString());

            TextView label_surname = (TextView)row.findViewById(R.id.lab_surname);

            // Devices without a name are shown with an empty label
            label_surname.setText(Printer.get("friendlyName"));

            // Finally return whole View (row)
            return row;

        }

    }
}
