package stubs.backend;

import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The endpoints for business partners, opportunities and sales evaluation (D notes). Tables (partners.txt):
 * partners, opportunities, opportunitydocuments (the stages, naming documents of the documents table). An
 * opportunity's activities are those of the activities table with its OpprId (CalendarEndpoints.linked).
 */
public final class PartnerEndpoints implements Backend.Area {

    private static final String[] OPPORTUNITY_FIELDS = {"OpprId", "CardName", "Name", "MaxSumLoc", "OpenDate",
            "PredDate", "Status", "UserCode", "Subject"};
    private static final String[] ACTIVITY_FIELDS = {"ClgCode", "Details", "B_Date", "E_Date", "Notes"};
    private static final String[] DOCUMENT_FIELDS = {"Type", "Line", "Object", "DocAbs", "DocNumber", "DocPstDate",
            "DocTotal", "DocCur", "DocStatus", "Memo", "OpenDate", "CloseDate", "MaxSumLoc", "Descript", "Quantity",
            "FromWhsCod", "ToWhsCod"};
    private static final Pattern RELATIVE_DATE = Pattern.compile("M(-?\\d+)-(\\d+)");

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_BusinessPartnerEdit.php", this::partner);
        routes.add("Mobile_BusinessPartnerSave.php", this::savePartner);
        routes.add("RMGastroMobile_BusinessPartnerListActivity.php", this::partnerList);
        routes.add("RMGastroMobile_OpportunitiesSelected.php", this::opportunitiesSelected);
        routes.add("RMGastroMobile_OpportunitiesActivity.php", this::opportunities);
        routes.add("Mobile_OpportunityActivity.php", this::opportunity);
        routes.add("RMGastroMobile_EvaluationActivity.php", this::evaluation);
    }

    /**
     * POST GUID, AccessCardCode, SelectedCountry, CardCode, NIP: the partner with that tax id (when NIP is sent) or
     * that code. ErrorCode "" when found; 1 unknown session; 2 no such partner.
     */
    private Reply partner(Request request) {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return error("1", "The session has expired, please log in");
        }
        String nip = request.get("NIP").trim();
        Map<String, String> bp = nip.isEmpty() ? Data.find("partners", "CardCode", request.get("CardCode").trim())
                : findByNip(nip);
        if (bp == null) {
            return error("2", nip.isEmpty() ? "No business partner " + request.get("CardCode")
                    : "No business partner with tax id " + nip);
        }
        return Reply.xml(partnerXml(bp));
    }

    /**
     * POST xml (a businesspartner), GUID, AccessCardCode, SelectedCountry: adds the partner (CardCode 0 or empty,
     * a new code is made) or updates it. ErrorCode 1 unknown session; 2 unknown partner; 3 no name; 4 the tax id
     * belongs to another partner; 5 not a businesspartner document.
     */
    private Reply savePartner(Request request) throws Exception {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return error("1", "The session has expired, please log in");
        }
        Element xml;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(request.get("xml"))));
            xml = doc.getDocumentElement();
        } catch (Exception e) {
            return error("5", "The partner data is not readable");
        }
        if (!xml.getTagName().equals("businesspartner")) {
            return error("5", "The partner data is not readable");
        }
        String code = text(xml, "CardCode");
        String type = text(xml, "CardType");
        Map<String, String> values = Data.row("CardName", text(xml, "CardName"), "CardType",
                type.matches("[CSL]") ? type : "C", "NIP", text(xml, "NIP"), "street", text(xml, "street"),
                "city", text(xml, "city"), "zipCode", text(xml, "zipCode"), "county", text(xml, "county"));
        boolean add = code.isEmpty() || code.equals("0");
        Map<String, String> bp = add ? null : Data.find("partners", "CardCode", code);
        if (!add && bp == null) {
            return error("2", "No business partner " + code);
        }
        if (values.get("CardName").isEmpty()) {
            return error("3", "The business partner needs a name");
        }
        Map<String, String> other = values.get("NIP").isEmpty() ? null : findByNip(values.get("NIP"));
        if (other != null && other != bp) {
            return error("4", "The tax id belongs to " + Data.get(other, "CardCode"));
        }
        if (add) {
            values.put("CardCode", newCode(values.get("CardType")));
            bp = Data.insert("partners", values);
        } else {
            bp.putAll(values);
        }
        Xml x = partnerXml(bp);
        x.tag("retkey", Data.get(bp, "CardCode"));
        x.tag("CardName", Data.get(bp, "CardName"));
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, page (1 customers and leads, 2 vendors), search (in code, name, tax id,
     * address), filter and filterId (0: code holds filter, 1: name holds filter, 2: all).
     */
    private Reply partnerList(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return Reply.xml(x);
        }
        String field = request.get("filterId").equals("0") ? "CardCode"
                : request.get("filterId").equals("1") ? "CardName" : null;
        boolean vendors = request.get("page").equals("2");
        for (Map<String, String> bp : Data.filter("partners")) {
            Map<String, String> row = Data.row("CardCode", Data.get(bp, "CardCode"), "CardName",
                    Data.get(bp, "CardName"), "Address", address(bp), "NIP", Data.get(bp, "NIP"), "message", "");
            if (Data.get(bp, "CardType").equals("S") == vendors
                    && Data.contains(row, request.get("search"), "CardCode", "CardName", "NIP", "Address")
                    && (field == null || Data.contains(bp, request.get("filter"), field))) {
                x.element("BusinessPartner", row, "CardCode", "CardName", "Address", "NIP", "message");
            }
        }
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, search, filter (1: the session's own): the 0-based tab of the first
     * step holding a match (0 when none matches).
     */
    private Reply opportunitiesSelected(Request request) {
        Map<String, String> login = AccountEndpoints.loginFor(request.get("GUID"));
        int step = Integer.MAX_VALUE;
        if (login != null) {
            for (Map<String, String> hit : opportunities(request, Data.get(login, "CompanyUsername"))) {
                step = Math.min(step, Integer.parseInt(Data.get(hit, "Step")));
            }
        }
        Xml x = new Xml("response");
        x.tag("page", Integer.toString(step == Integer.MAX_VALUE ? 0 : step - 1));
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, status (step 1..3), search, filter (1: mine), CompanyUsername. */
    private Reply opportunities(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            for (Map<String, String> o : opportunities(request, request.get("CompanyUsername"))) {
                if (Data.get(o, "Step").equals(request.get("status"))) {
                    x.element("service", o, OPPORTUNITY_FIELDS);
                }
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, OpprId: the opportunity, then its activities and documents. */
    private Reply opportunity(Request request) {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return Reply.text(200, "The session has expired, please log in");
        }
        Map<String, String> o = Data.find("opportunities", "OpprId", request.get("OpprId"),
                "Company", request.get("cardcode"));
        if (o == null) {
            return Reply.text(200, "Sales opportunity " + request.get("OpprId") + " not found");
        }
        Xml x = new Xml("response");
        x.open("service");
        x.tags(o, OPPORTUNITY_FIELDS);
        x.tags(o, "Memo", "U_NAME", "OHEM_Name");
        x.close();
        for (Map<String, String> a : CalendarEndpoints.linked("OpprId", Data.get(o, "OpprId"))) {
            x.element("servicecontact", a, ACTIVITY_FIELDS);
        }
        List<String> staged = new ArrayList<>();
        for (Map<String, String> d : Data.filter("opportunitydocuments", "OpprId", Data.get(o, "OpprId"))) {
            staged.add(Data.get(d, "DocAbs"));
            x.element("servicedocument", stage(d), DOCUMENT_FIELDS);
        }
        String[] steps = Data.get(Data.find("companies", "CardCode", request.get("cardcode")), "StepName").split("\\|");
        int step = Integer.parseInt(Data.get(o, "Step"));
        for (Map<String, String> d : DocumentEndpoints.linked("OpprId", Data.get(o, "OpprId"))) {
            if (d.get("Type").equals("D") && !staged.contains(d.get("DocAbs"))) {
                // a document without a stage: the opportunity's step, amount and dates
                d.put("Descript", step <= steps.length ? steps[step - 1] : Data.get(o, "Step"));
                d.put("MaxSumLoc", Data.get(o, "MaxSumLoc"));
                d.put("OpenDate", Data.get(o, "OpenDate"));
                d.put("CloseDate", Data.get(o, "PredDate"));
                x.element("servicedocument", d, DOCUMENT_FIELDS);
            }
        }
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, User, Year, Month, Technician (distribution rule; empty: all): row 0 the
     * headings, rows 1..31 the days of the month (empty past its end), row 32 the totals; columns Day, Orders,
     * Orders total, Deliveries, Deliveries total, Invoices, Invoices total, Documents, Total. 33 rows x 9
     * columns, the size of the screen's table.
     */
    private Reply evaluation(Request request) {
        Xml x = new Xml("response");
        x.open("row");
        String[] headings = {"Day", "Orders", "Orders total", "Deliveries", "Deliveries total", "Invoices",
                "Invoices total", "Documents", "Total"};
        for (int c = 0; c < 9; c++) {
            x.tag("c_" + (c + 1), headings[c]);
        }
        x.close();
        YearMonth month;
        try {
            month = YearMonth.of(Integer.parseInt(request.get("Year").trim()),
                    Integer.parseInt(request.get("Month").trim()));
        } catch (RuntimeException e) {
            month = null;
        }
        boolean known = month != null && AccountEndpoints.loginFor(request.get("GUID")) != null;
        String rule = request.get("Technician").trim();
        long[] totalCounts = new long[4];
        BigDecimal[] totalSums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (int day = 1; day <= 31; day++) {
            boolean inMonth = known && day <= month.lengthOfMonth();
            long[] counts = new long[4];
            BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
            if (inMonth) {
                String when = month.atDay(day).toString();
                for (Map<String, String> stage : Data.filter("opportunitydocuments", "Company", request.get("cardcode"))) {
                    Map<String, String> d = stage(stage);
                    int kind = kind(Data.get(d, "Object"));
                    if (kind < 0 || !date(Data.get(d, "DocPstDate")).equals(when)
                            || !(rule.isEmpty() || Data.get(d, "OcrCode").equalsIgnoreCase(rule))) {
                        continue;
                    }
                    BigDecimal total = amount(Data.get(d, "DocTotal"));
                    counts[kind]++;
                    sums[kind] = sums[kind].add(total);
                    counts[3]++;
                    sums[3] = sums[3].add(total);
                }
            }
            for (int k = 0; k < 4; k++) {
                totalCounts[k] += counts[k];
                totalSums[k] = totalSums[k].add(sums[k]);
            }
            evaluationRow(x, inMonth ? Integer.toString(day) : "", inMonth, counts, sums);
        }
        evaluationRow(x, "Total", known, totalCounts, totalSums);
        return Reply.xml(x);
    }

    private static void evaluationRow(Xml x, String first, boolean filled, long[] counts, BigDecimal[] sums) {
        x.open("row");
        x.tag("c_1", first);
        for (int k = 0; k < 4; k++) {
            x.tag("c_" + (2 + 2 * k), filled ? Long.toString(counts[k]) : "");
            if (k < 3) {
                x.tag("c_" + (3 + 2 * k), filled ? sums[k].setScale(2).toPlainString() : "");
            }
        }
        x.tag("c_9", filled ? sums[3].setScale(2).toPlainString() : "");
        x.close();
    }

    /** A stage with the number, date, total and status of the document it names (its own fields when none). */
    private static Map<String, String> stage(Map<String, String> stage) {
        Map<String, String> shown = Data.row();
        shown.putAll(stage);
        Map<String, String> doc = Data.get(stage, "DocAbs").isEmpty() ? null
                : Data.find("documents", "DocEntry", Data.get(stage, "DocAbs"));
        if (doc != null) {
            shown.putAll(DocumentEndpoints.documentRow(doc));
        }
        shown.put("DocPstDate", date(Data.get(shown, "DocPstDate")));
        return shown;
    }

    /** 0 sales order, 1 delivery, 2 invoice, -1 not counted. */
    private static int kind(String object) {
        switch (object) {
            case "17": return 0;
            case "15": return 1;
            case "13": return 2;
            default: return -1;
        }
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The opportunities of the company that match the search and the filter (1: owned by that user). */
    private static List<Map<String, String>> opportunities(Request request, String user) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> o : Data.filter("opportunities", "Company", request.get("cardcode"))) {
            if (Data.contains(o, request.get("search"), "OpprId", "CardCode", "CardName", "Name", "Subject")
                    && (!request.get("filter").equals("1") || Data.get(o, "UserCode").equalsIgnoreCase(user))) {
                result.add(o);
            }
        }
        return result;
    }

    /** A data file date: yyyy-MM-dd as is, or M<n>-<day> (that day of the month n months from now). */
    static String date(String text) {
        Matcher m = RELATIVE_DATE.matcher(text.trim());
        if (!m.matches()) {
            return text;
        }
        YearMonth month = YearMonth.now().plusMonths(Integer.parseInt(m.group(1)));
        LocalDate day = month.atDay(Math.min(Integer.parseInt(m.group(2)), month.lengthOfMonth()));
        return day.toString();
    }

    private static Xml partnerXml(Map<String, String> bp) {
        Xml x = new Xml("response");
        x.tag("ErrorCode", "");
        x.tag("ErrorReason", "");
        x.tag("ObjectType", "2");
        x.tag("cardcode", Data.get(bp, "CardCode"));
        x.tag("cardName", Data.get(bp, "CardName"));
        x.tag("cardType", Data.get(bp, "CardType"));
        x.tags(bp, "NIP", "street", "city", "zipCode", "county");
        return x;
    }

    private static Reply error(String code, String reason) {
        Xml x = new Xml("response");
        x.tag("ErrorCode", code);
        x.tag("ErrorReason", reason);
        return Reply.xml(x);
    }

    private static Map<String, String> findByNip(String nip) {
        String wanted = nip.replaceAll("[\\s-]", "");
        for (Map<String, String> bp : Data.filter("partners")) {
            if (Data.get(bp, "NIP").replaceAll("[\\s-]", "").equalsIgnoreCase(wanted)) {
                return bp;
            }
        }
        return null;
    }

    private static String newCode(String type) {
        long max = 0;
        for (Map<String, String> bp : Data.filter("partners")) {
            String code = Data.get(bp, "CardCode");
            if (code.startsWith(type) && code.substring(1).matches("\\d+")) {
                max = Math.max(max, Long.parseLong(code.substring(1)));
            }
        }
        return String.format("%s%05d", type, max + 1);
    }

    private static String address(Map<String, String> bp) {
        return (Data.get(bp, "street") + ", " + Data.get(bp, "zipCode") + " " + Data.get(bp, "city"))
                .replaceAll("^[, ]+|[, ]+$", "");
    }

    /** A top-level child's text (the CardName's trailing space dropped), "" when absent. */
    private static String text(Element parent, String tag) {
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }
}
