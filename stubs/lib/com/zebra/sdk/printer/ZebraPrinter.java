// Stand-in for ZebraPrinter of the Zebra Link-OS SDK, which no registry serves. The app calls
// printImage(path, x, y, width, height, insideFormat) and printImage(path, x, y). Each printed image
// is written to the connection as one line "IMAGE x=<x> y=<y> width=<w> height=<h> path=<path>";
// without a size, the image file's own size is used.
package com.zebra.sdk.printer;

import android.graphics.BitmapFactory;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.File;
import java.io.IOException;

public class ZebraPrinter {

    private final Connection mConnection;

    ZebraPrinter(Connection connection) {
        mConnection = connection;
    }

    public void printImage(String imageFilePath, int x, int y, int width, int height, boolean insideFormat)
            throws ConnectionException, IOException {
        if (!new File(imageFilePath).isFile()) {
            throw new IOException("Image file not found: " + imageFilePath);
        }
        mConnection.write(("IMAGE x=" + x + " y=" + y + " width=" + width + " height=" + height
                + " path=" + imageFilePath + "\n").getBytes());
    }

    public void printImage(String imageFilePath, int x, int y) throws ConnectionException, IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        printImage(imageFilePath, x, y, options.outWidth, options.outHeight, false);
    }
}
