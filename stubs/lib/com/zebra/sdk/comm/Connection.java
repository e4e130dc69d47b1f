// Stand-in for the Connection interface of the Zebra Link-OS SDK, which no registry serves.
// PrintActivity and DPFPreviewActivity call open(), write(byte[]) and close().
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
