// Stand-in for BluetoothConnectionInsecure of the Zebra Link-OS SDK, which no registry serves.
// Instead of a Bluetooth printer, the connection to a MAC address appends every byte written (and,
// through ZebraPrinter, a line for every printed image) to the file
// <java.io.tmpdir>/printer-<MAC in upper case, ':' replaced by '-'>.prn, so that a run can read what
// was printed.
package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class BluetoothConnectionInsecure implements Connection {

    private final String mMacAddress;
    private OutputStream mOutput;

    public BluetoothConnectionInsecure(String macAddress) {
        mMacAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        if (mMacAddress == null || mMacAddress.isEmpty()) {
            throw new ConnectionException("No printer address");
        }
        File file = new File(System.getProperty("java.io.tmpdir"),
                "printer-" + mMacAddress.toUpperCase(Locale.ROOT).replace(':', '-') + ".prn");
        try {
            mOutput = new FileOutputStream(file, true);
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (mOutput == null) {
            throw new ConnectionException("Connection is not open");
        }
        try {
            mOutput.write(data);
            mOutput.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    @Override
    public void close() throws ConnectionException {
        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (IOException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                mOutput = null;
            }
        }
    }
}
