/*
 * Holds the values read from one cart item element, all kept as strings, for CartAdapter to
 * display.
 */
package pl.renmenia.rmgastromobile;

public class CartInfo
{
    protected String pro_name;

    protected String date;

    protected String artv_name;
    protected String description;
    protected String pricenet;
    protected String code;
    protected String itemcode;

    protected String art_id;
    protected String artv_id;
    protected String artva_id;
}
