// Stand-in for DiscoveredPrinter of the Zebra Link-OS SDK, which no registry serves. The app reads
// its address field.
package com.zebra.sdk.printer.discovery;

public abstract class DiscoveredPrinter {

    public final String address;

    protected DiscoveredPrinter(String address) {
        this.address = address;
    }
}
