/*
 * Plain holder of one shipment's text fields, read by ShippingsAdapter.
 */
package pl.renmenia.rmgastromobile;

public class ShippingsInfo {
    protected String waybill;
    protected String couriername;
    protected String date;
    protected String num;
    protected String courier;
    protected String docnum;
}
