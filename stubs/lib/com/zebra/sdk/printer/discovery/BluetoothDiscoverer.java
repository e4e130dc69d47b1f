// Stand-in for BluetoothDiscoverer of the Zebra Link-OS SDK, which no registry serves. The app calls
// findPrinters(Context, DiscoveryHandler). The stand-in reports each device bonded to the Bluetooth
// adapter as a printer, on the calling thread, then reports that discovery finished.
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zebra.sdk.comm.ConnectionException;

public class BluetoothDiscoverer {

    public static void findPrinters(Context context, DiscoveryHandler handler) throws ConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            handler.discoveryError("Bluetooth is not available");
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            handler.foundPrinter(new DiscoveredPrinterBluetooth(device.getAddress(), device.getName()));
        }
        handler.discoveryFinished();
    }
}
