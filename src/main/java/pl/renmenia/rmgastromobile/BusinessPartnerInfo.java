/*
 * Plain holder for one business partner's code, name, address and NIP.
 */
package pl.renmenia.rmgastromobile;

public class BusinessPartnerInfo {
    public String CardCode;
    public String CardName;
    public String Address;
    public String NIP;
}
