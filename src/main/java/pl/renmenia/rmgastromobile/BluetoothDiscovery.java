package pl.renmenia.rmgastromobile;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

/**
 * Starts Bluetooth printer discovery with the Zebra SDK when created. This activity itself
 * receives the results as the DiscoveryHandler.
 */
public class BluetoothDiscovery extends PrinterDiscoveryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FindPrinters();
    }
       private void FindPrinters(){
        new Thread(new Runnable() {
            public void run() {
                // A Looper is prepared on this background thread so Toast.makeText can be called
                // from it.
                Looper.prepare();

                DiscoveryHandler discoveryHandler = BluetoothDiscovery.this;

                try {
                    BluetoothDiscoverer.findPrinters(BluetoothDiscovery.this, discoveryHandler);
                } catch (ConnectionException e) {

                    Toast.makeText(BluetoothDiscovery.this.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                } finally {
                    // Runs whether findPrinters returns or throws, so "End" is always shown.
                    Looper.myLooper().quit();

                    Toast.makeText(BluetoothDiscovery.this.getBaseContext(), "End", Toast.LENGTH_SHORT).show();


                }
            }
        }).start();
    }




}
