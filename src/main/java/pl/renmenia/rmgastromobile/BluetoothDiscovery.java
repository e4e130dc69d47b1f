/*
 * Starts printer discovery on a background thread as soon as the activity is created, with the
 * activity itself receiving results as the DiscoveryHandler. A ConnectionException is reported as
 * a short toast, and an "End" toast follows whether or not discovery failed.
 */
package pl.renmenia.rmgastromobile;

import android.os.Bundle;
import android.widget.Toast;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

public class BluetoothDiscovery extends PrinterDiscoveryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FindPrinters();
    }
       private void FindPrinters(){
        new Thread(new Runnable() {
            public void run() {
                // The assignment compiles only because PrinterDiscoveryActivity implements
                // DiscoveryHandler, so found printers go to the inherited callbacks.
                DiscoveryHandler discoveryHandler = BluetoothDiscovery.this;

                // The messages are shown on the UI thread, as this thread has no running Looper.
                try {
                    BluetoothDiscoverer.findPrinters(BluetoothDiscovery.this, discoveryHandler);
                } catch (final ConnectionException e) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(BluetoothDiscovery.this.getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    // The finally block runs on success and failure alike, so "End" is queued
                    // after any error toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(BluetoothDiscovery.this.getBaseContext(), "End", Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }
        }).start();
    }




}
