package stubs.backend;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The endpoints for documents, printing, e-mail, uploads and shipments (E notes), and the lookup through which the
 * service calls and opportunities list their documents. Tables (documents.txt):
 * documents, documentlines, doc_paymentterms, doc_centers, doc_discounts, doc_bins, doc_emails, shipments,
 * shipment_events, shipment_items; made at run time: doc_allocations, doc_mails (uploads: ServiceEndpoints.upload).
 * The warehouses, their stock and the items' supplier numbers are those of articles.txt (warehouses, stock,
 * articles).
 */
public final class DocumentEndpoints implements Backend.Area {

    private static final String[] HEADER_FIELDS = {"DocNum", "CardCode", "CardName", "DocStatus", "NumAtCard",
            "DocDueDate", "Comments", "GroupNum", "Warranty", "OcrCode", "PaidSum"};
    /** Line tags of the load reply and of the save packet, in DocumentActivity's order. */
    private static final String[] LINE_FIELDS = {"LineNum", "ItemCode", "Dscription", "Quantity", "FromWhsCod",
            "ToWhsCod", "Price", "DiscPrcnt", "LineTotal", "Currency", "BaseType", "BaseEntry", "BaseRef", "BaseLine",
            "OnHand", "LineStatus", "OpenQty", "VatPrcnt", "InvntItem", "U_warranty", "OcrCode", "OnStock"};
    private static final String[] SHIPMENT_FIELDS = {"waybill", "date", "courier", "num", "couriername", "docnum"};

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_DocumentActivity.php", this::document);
        routes.add("Mobile_DocumentSave.php", this::saveDocument);
        routes.add("Mobile_DocumentPositionActivity.php", this::position);
        routes.add("Mobile_Allocations.php", this::allocations);
        routes.add("App_PrintActivity_EMailList.php", this::emailList);
        routes.add("App_PrintActivity_SelectEmail.php", this::sendEmail);
        routes.add("Mobile_ShippingsActivity.php", this::shipments);
        routes.add("RMGastroMobile_ShippingActivity.php", this::shipment);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, ObjType, DocEntry, callID, OpprId: the document with its lines
     * (none for DocEntry "0"), the payment terms and the cost centres.
     */
    private Reply document(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return expired(x);
        }
        Map<String, String> doc = Data.find("documents", "DocEntry", request.get("DocEntry"));
        if (doc != null && !request.get("DocEntry").equals("0")) {
            x.element("document", doc, HEADER_FIELDS);
            for (Map<String, String> line : Data.filter("documentlines", "DocEntry", Data.get(doc, "DocEntry"))) {
                Map<String, String> shown = new LinkedHashMap<>(line);
                shown.put("OnHand", onHand(Data.get(line, "ItemCode"), Data.get(line, "FromWhsCod")));
                x.element("documentposition", shown, LINE_FIELDS);
            }
        }
        for (Map<String, String> term : Data.filter("doc_paymentterms")) {
            x.element("paymentterm", term, "GroupNum", "PymntGroup");
        }
        return withCenters(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, xml (the document packet): stores a new document (DocEntry "0"), whose
     * lines take their quantities off the open quantities of their base lines, or replaces the header, lines and
     * allocations of an open one. ErrorCode "" when saved.
     */
    private Reply saveDocument(Request request) throws Exception {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return saveError(x, "2", "The session has expired, please log in");
        }
        Element packet = parse(request.get("xml"));
        Map<String, String> header = new LinkedHashMap<>();
        for (String field : new String[] {"ObjType", "DocEntry", "DocNum", "CardCode", "callID", "OpprId",
                "NumAtCard", "DocDueDate", "Comments", "GroupNum", "Warranty", "OcrCode", "PayNow"}) {
            header.put(field, text(packet, field));
        }
        List<Map<String, String>> lines = records(packet, "documentposition", LINE_FIELDS);
        List<Map<String, String>> allocations = records(packet, "allocation",
                "LineNum", "SubLineNum", "Quantity", "AbsEntry");
        if (lines.isEmpty()) {
            return saveError(x, "3", "The document has no lines");
        }
        Map<String, String> doc;
        boolean added = header.get("DocEntry").equals("0") || header.get("DocEntry").isEmpty();
        if (added) {
            doc = Data.insert("documents", "DocEntry", Data.nextNumber("documents", "DocEntry"),
                    "DocNum", nextDocNum(header.get("ObjType")), "ObjType", header.get("ObjType"),
                    "Company", request.get("cardcode"), "CardCode", header.get("CardCode"),
                    "CardName", Data.get(Data.find("partners", "CardCode", header.get("CardCode")), "CardName"),
                    "DocDate", LocalDate.now().toString(), "DocStatus", "O", "PaidSum", "0.00", "callID", header.get("callID"), "OpprId", header.get("OpprId"));
        } else {
            doc = Data.find("documents", "DocEntry", header.get("DocEntry"));
            if (doc == null) {
                return saveError(x, "4", "The document does not exist");
            }
            if (Data.get(doc, "DocStatus").equals("C")) {
                return saveError(x, "5", "The document is closed");
            }
        }
        String docEntry = Data.get(doc, "DocEntry");
        for (String field : new String[] {"NumAtCard", "DocDueDate", "Comments", "GroupNum", "Warranty", "OcrCode"}) {
            doc.put(field, header.get(field));
        }
        double paid = number(Data.get(doc, "PaidSum")) + number(header.get("PayNow"));
        doc.put("PaidSum", String.format(Locale.ROOT, "%.2f", paid));
        Data.delete("documentlines", "DocEntry", docEntry);
        double total = 0;
        for (Map<String, String> line : lines) {
            line.put("DocEntry", docEntry);
            line.remove("OnHand");
            Data.insert("documentlines", line);
            if (added) {
                takeFromBase(line);
            }
            total += number(line.get("LineTotal")) * (100 + number(line.get("VatPrcnt"))) / 100;
        }
        doc.put("DocTotal", String.format(Locale.ROOT, "%.2f", total));
        doc.put("DocCur", lines.get(0).get("Currency"));
        Data.delete("doc_allocations", "DocEntry", docEntry);
        for (Map<String, String> allocation : allocations) {
            allocation.put("DocEntry", docEntry);
            Data.insert("doc_allocations", allocation);
        }
        x.tag("ErrorCode", "");
        x.tag("message", "");
        x.tag("DocEntry", docEntry);
        x.tag("DocNum", Data.get(doc, "DocNum"));
        return Reply.xml(x);
    }

    /**
     * POST SelectedCardCode (the document's customer), GUID, CardCode, SelectedCountry, ItemCode: the
     * supplier's number, the customer's discount, the stock in every warehouse and the cost centres.
     */
    private Reply position(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return expired(x);
        }
        String itemCode = request.get("ItemCode");
        x.tag("SuppCatNum", Data.get(Data.find("articles", "ItemCode", itemCode), "SuppCatNum"));
        Map<String, String> discount = Data.find("doc_discounts", "CardCode", request.get("SelectedCardCode"),
                "ItemCode", itemCode);
        if (discount == null) {
            discount = Data.find("doc_discounts", "CardCode", request.get("SelectedCardCode"), "ItemCode", "");
        }
        x.tag("RabatValue", discount == null ? "0.00" : Data.get(discount, "RabatValue"));
        for (Map<String, String> warehouse : Data.filter("warehouses")) {
            Map<String, String> stock = Data.find("stock", "ItemCode", itemCode,
                    "WhsCode", Data.get(warehouse, "WhsCode"));
            double onHand = number(Data.get(stock, "OnHand"));
            double committed = number(Data.get(stock, "IsCommited"));
            x.open("warehouse");
            x.tag("WhsCode", Data.get(warehouse, "WhsCode"));
            x.tag("WhsName", Data.get(warehouse, "WhsName"));
            x.tag("OnHand", onHand(itemCode, Data.get(warehouse, "WhsCode")));
            x.tag("availability", onHand <= 0 ? "R" : (onHand > committed ? "G" : "O"));
            x.tag("deliverydate", Data.get(stock, "deliverydate"));
            x.tag("IsCommited", Data.get(stock, "IsCommited").isEmpty() ? "0" : Data.get(stock, "IsCommited"));
            x.close();
        }
        return withCenters(x);
    }

    /**
     * POST xml (positions with LineNum, SubLineNum, ItemCode, Quantity, FromWhsCod), GUID, CardCode,
     * SelectedCountry, BoxList, User: the bins of each position's item in its warehouse, LineNum and
     * SubLineNum echoed; an item in no bin gets the warehouse's system bin (AbsEntry 1).
     */
    private Reply allocations(Request request) throws Exception {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return expired(x);
        }
        for (Map<String, String> position : records(parse(request.get("xml")), "position",
                "LineNum", "SubLineNum", "ItemCode", "Quantity", "FromWhsCod")) {
            List<Map<String, String>> bins = Data.filter("doc_bins", "ItemCode", position.get("ItemCode"),
                    "WhsCode", position.get("FromWhsCod"));
            if (bins.isEmpty()) {
                bins = new ArrayList<>();
                bins.add(Data.row("AbsEntry", "1", "BinCode", position.get("FromWhsCod") + "-SYSTEM-BIN",
                        "WhsCode", position.get("FromWhsCod"), "OnHandQty",
                        onHand(position.get("ItemCode"), position.get("FromWhsCod")), "IsIn", "T", "AllowIssue", "Y"));
            }
            for (Map<String, String> bin : bins) {
                x.open("allocation");
                x.tag("AbsEntry", Data.get(bin, "AbsEntry"));
                x.tag("BinCode", Data.get(bin, "BinCode"));
                x.tag("ItemCode", position.get("ItemCode"));
                x.tag("WhsCode", Data.get(bin, "WhsCode"));
                x.tag("LineNum", position.get("LineNum"));
                x.tag("SubLineNum", position.get("SubLineNum"));
                x.tag("OnHandQty", Data.get(bin, "OnHandQty"));
                x.tag("IsIn", Data.get(bin, "IsIn"));
                x.tag("AllowIssue", Data.get(bin, "AllowIssue"));
                x.close();
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, SelectedCardCode: the customer's e-mail addresses. */
    private Reply emailList(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            for (Map<String, String> email : Data.filter("doc_emails", "CardCode", request.get("SelectedCardCode"))) {
                x.element("email", email, "E_MailL", "CntName");
            }
        }
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, ObjType, DocEntry, pri_id, EMailSelected, CntName: records the
     * mail; with a contact name the address is added to the customer's addresses. Success is a
     * response_add element (never a response element, which the screen takes for the address list).
     */
    private Reply sendEmail(Request request) {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return Reply.xml(new Xml("error").tag("message", "The session has expired, please log in"));
        }
        String address = request.get("EMailSelected").trim();
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.xml(new Xml("error").tag("message", "Wrong e-mail address: " + address));
        }
        Data.insert("doc_mails", "Number", Data.nextNumber("doc_mails", "Number"), "ObjType", request.get("ObjType"),
                "DocEntry", request.get("DocEntry"), "pri_id", request.get("pri_id"), "EMail", address,
                "CntName", request.get("CntName"));
        if (!request.get("CntName").trim().isEmpty()) {
            String customer = customerOf(request.get("ObjType"), request.get("DocEntry"));
            if (Data.find("doc_emails", "CardCode", customer, "E_MailL", address) == null) {
                Data.insert("doc_emails", "CardCode", customer, "E_MailL", address, "CntName", request.get("CntName").trim());
            }
        }
        Xml x = new Xml("response_add");
        x.tag("ErrorCode", "0");
        x.tag("message", "");
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, status (t in delivery, s received, a all), search, filter
     * (0 all, 1 today, 2 last 7 days, 3 last 30 days): the company's shipments, newest first.
     */
    private Reply shipments(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return Reply.xml(x);
        }
        int[] days = {-1, 0, 6, 29};
        int filter;
        try {
            filter = Integer.parseInt(request.get("filter").trim());
        } catch (NumberFormatException e) {
            filter = 0;
        }
        int maxDays = filter >= 0 && filter < days.length ? days[filter] : -1;
        String status = request.get("status");
        List<Map<String, String>> found = Data.filter("shipments", row ->
                Data.get(row, "Company").equals(request.get("cardcode"))
                        && (status.equals("a") || Data.get(row, "state").equals(status))
                        && (maxDays < 0 || number(Data.get(row, "daysAgo")) <= maxDays)
                        && Data.contains(row, request.get("search"), "waybill", "num", "docnum", "couriername"));
        found.sort((a, b) -> Double.compare(number(Data.get(a, "daysAgo")), number(Data.get(b, "daysAgo"))));
        for (Map<String, String> shipment : found) {
            x.element("shippment", dated(shipment), SHIPMENT_FIELDS);
        }
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, courier, waybill: the shipment with its tracking (delivery) and
     * its items.
     */
    private Reply shipment(Request request) {
        Xml x = new Xml("response");
        Map<String, String> shipment = Data.find("shipments", "Company", request.get("cardcode"),
                "courier", request.get("courier"), "waybill", request.get("waybill"));
        if (AccountEndpoints.loginFor(request.get("GUID")) == null || shipment == null) {
            return Reply.xml(x);
        }
        x.open("shippment");
        x.tags(dated(shipment), "waybill", "date", "num", "couriername", "docnum", "package", "courier");
        for (Map<String, String> event : Data.filter("shipment_events", "waybill", request.get("waybill"))) {
            x.element("delivery", dated(event), "sequence", "date", "details", "location");
        }
        for (Map<String, String> item : Data.filter("shipment_items", "waybill", request.get("waybill"))) {
            x.element("item", item, "code", "itemcode", "name", "art_id", "artv_id", "quantity");
        }
        x.close();
        return Reply.xml(x);
    }

    /**
     * The documents of a service call ("callID") or an opportunity ("OpprId"), in the rows of their document lists:
     * each document (Type D) followed by its lines (Type L, Line = LineNum, with the line's fields and stock).
     */
    public static List<Map<String, String>> linked(String key, String id) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> doc : Data.filter("documents", key, id)) {
            Map<String, String> shown = documentRow(doc);
            shown.put("Type", "D");
            rows.add(shown);
            for (Map<String, String> line : Data.filter("documentlines", "DocEntry", Data.get(doc, "DocEntry"))) {
                Map<String, String> row = new LinkedHashMap<>(line);
                row.put("Type", "L");
                row.put("Line", Data.get(line, "LineNum"));
                row.put("Object", shown.get("Object"));
                row.put("DocAbs", shown.get("DocAbs"));
                row.put("DocNumber", shown.get("DocNumber"));
                row.put("OnHand", onHand(Data.get(line, "ItemCode"), Data.get(line, "FromWhsCod")));
                rows.add(row);
            }
        }
        return rows;
    }

    /** A document as its lists name it: Object, DocAbs, DocNumber, DocPstDate, DocTotal, DocCur, DocStatus. */
    public static Map<String, String> documentRow(Map<String, String> doc) {
        return Data.row("Object", Data.get(doc, "ObjType"), "DocAbs", Data.get(doc, "DocEntry"),
                "DocNumber", Data.get(doc, "DocNum"), "DocPstDate", PartnerEndpoints.date(Data.get(doc, "DocDate")),
                "DocTotal", Data.get(doc, "DocTotal"), "DocCur", Data.get(doc, "DocCur"),
                "DocStatus", Data.get(doc, "DocStatus"));
    }

    /**
     * Takes a new line's quantity off the open quantity of the line it was copied from (BaseType, BaseEntry,
     * BaseLine): a base line with nothing left open is closed, and so is a base document with no open line left.
     */
    private static void takeFromBase(Map<String, String> line) {
        Map<String, String> base = Data.find("documents", "DocEntry", line.get("BaseEntry"), "ObjType", line.get("BaseType"));
        Map<String, String> baseLine = base == null ? null
                : Data.find("documentlines", "DocEntry", line.get("BaseEntry"), "LineNum", line.get("BaseLine"));
        if (baseLine == null) {
            return;
        }
        double open = Math.max(0, number(Data.get(baseLine, "OpenQty")) - number(line.get("Quantity")));
        baseLine.put("OpenQty", String.format(Locale.ROOT, "%.2f", open));
        if (open == 0) {
            baseLine.put("LineStatus", "C");
            if (Data.find("documentlines", "DocEntry", line.get("BaseEntry"), "LineStatus", "O") == null) {
                base.put("DocStatus", "C");
            }
        }
    }

    /** The reply with the cost centres added (the center spinners of the document and line screens). */
    private static Reply withCenters(Xml x) {
        for (Map<String, String> center : Data.filter("doc_centers")) {
            x.element("center", center, "OcrCode", "OcrName");
        }
        return Reply.xml(x);
    }

    private static Reply expired(Xml x) {
        return Reply.xml(x.tag("ErrorCode", "2").tag("message", "The session has expired, please log in"));
    }

    private static Reply saveError(Xml x, String code, String message) {
        x.tag("ErrorCode", code);
        x.tag("message", message);
        x.tag("DocEntry", "");
        x.tag("DocNum", "");
        return Reply.xml(x);
    }

    /** The free stock of the item in the warehouse as text ("0" for none). */
    private static String onHand(String itemCode, String whsCode) {
        Map<String, String> stock = Data.find("stock", "ItemCode", itemCode, "WhsCode", whsCode);
        String value = Data.get(stock, "OnHand");
        return value.isEmpty() ? "0" : value;
    }

    /** The customer of the printed record: a service call's (191) own, else the document's. */
    private static String customerOf(String objType, String docEntry) {
        return objType.equals("191") ? Data.get(Data.find("services", "callId", docEntry), "customer")
                : Data.get(Data.find("documents", "DocEntry", docEntry), "CardCode");
    }

    private static String nextDocNum(String objType) {
        long max = 0;
        for (Map<String, String> doc : Data.filter("documents", "ObjType", objType)) {
            max = Math.max(max, (long) number(Data.get(doc, "DocNum")));
        }
        if (max == 0) {
            max = Long.parseLong(objType.isEmpty() ? "0" : objType) * 1000;
        }
        return Long.toString(max + 1);
    }

    /** A copy of the record with "date" counted back daysAgo days from today. */
    private static Map<String, String> dated(Map<String, String> row) {
        Map<String, String> copy = new LinkedHashMap<>(row);
        copy.put("date", LocalDate.now().minusDays((long) number(Data.get(row, "daysAgo"))).toString());
        return copy;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Element parse(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        return document.getDocumentElement();
    }

    /** The text of the first child element of that name directly under the element ("" when none). */
    private static String text(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return n.getTextContent();
            }
        }
        return "";
    }

    private static List<Map<String, String>> records(Element root, String tag, String... fields) {
        List<Map<String, String>> rows = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String field : fields) {
                row.put(field, text((Element) nodes.item(i), field));
            }
            rows.add(row);
        }
        return rows;
    }
}
