// Stand-in for ZebraPrinterLanguageUnknownException of the Zebra Link-OS SDK, which no registry
// serves. ZebraPrinterFactory.getInstance declares it so that the app's catch blocks compile; the
// stand-in printer always answers, so it is never thrown.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
