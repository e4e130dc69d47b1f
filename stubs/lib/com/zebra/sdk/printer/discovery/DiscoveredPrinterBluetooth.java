// Stand-in for DiscoveredPrinterBluetooth of the Zebra Link-OS SDK, which no registry serves. The app
// casts each found printer to it and reads friendlyName.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {

    public final String friendlyName;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        this.friendlyName = friendlyName;
    }
}
