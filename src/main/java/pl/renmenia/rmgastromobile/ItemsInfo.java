/*
 * Holds one item's values exactly as received, all of them as strings. ItemsAdapter reads the
 * fields directly, parses OnHand and OnStock as numbers, and compares the other fields as text
 * when it displays them.
 */
package pl.renmenia.rmgastromobile;

public class ItemsInfo {
    protected String ItemCode;
    protected String ItemName;
    protected String InvntItem;
    protected String SuppCatNum;
    protected String OnHand;
    protected String Rate;
    protected String Currency;
    protected String Price;
    protected String SWW;
    protected String WhsCode;
    protected String SL1Code;
    protected String OnStock;
    protected String instruction;
    protected String spare_parts;
    protected String declaration_of_conformity;
    protected String technical_data_sheet;
}
