// Stand-in for the DiscoveryHandler interface of the Zebra Link-OS SDK, which no registry serves.
// PrinterDiscoveryActivity implements these three callbacks.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {

    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
