/*
 * Holds one promotion as text fields, filled from the server XML by PromotionsFragment and shown
 * by PromotionAdapter.
 */
package pl.renmenia.rmgastromobile;

public class PromotionInfo {
    protected String code;
    protected String itemcode;
    protected String pro_name;
    protected String date;
    protected String art_id;
    protected String artv_id;
    protected String artva_id;
    protected String artv_name;
    protected String description;
    protected String pricenet;
}
