// Stand-in for ConnectionException of the Zebra Link-OS SDK, which no registry serves. The app
// catches it around printing and discovery and reads getMessage().
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
