/*
 * Holds one service row as text, filled by ServicesPageFragment from the matching child tags of a
 * <service> element.
 */
package pl.renmenia.rmgastromobile;

public class ServicesInfo {

    protected String callId;
    protected String DocNum;
    protected String subject;
    protected String itemCode;
    protected String itemName;
    protected String CreateDateTime;
    protected String CloseDateTime;
    protected String PlannedDateTime;
    protected String Status;
}
