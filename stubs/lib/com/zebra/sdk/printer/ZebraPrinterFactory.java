// Stand-in for ZebraPrinterFactory of the Zebra Link-OS SDK, which no registry serves. The app calls
// getInstance(Connection) on an open connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterFactory {

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        return new ZebraPrinter(connection);
    }
}
