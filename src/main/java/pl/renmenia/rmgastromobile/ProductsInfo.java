/*
 * Holds one product's fields as strings, including the numeric ones that ProductsAdapter parses.
 */
package pl.renmenia.rmgastromobile;

public class ProductsInfo {

    protected String  ItemCode, ItemName, Source, SuppCatNum, Price, Currency, OnHand, Rate, SWW, InvntItem, WhsCode, OnStock, CurLevel, MaxLevel, instruction, spare_parts, declaration_of_conformity, technical_data_sheet;

 }
