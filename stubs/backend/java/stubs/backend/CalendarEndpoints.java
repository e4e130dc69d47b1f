package stubs.backend;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The calendar and activities (A notes): a technician's month, one activity with its linked activities, the status
 * change, the editor's pick lists and the save. Tables (calendar.txt): activities (dates as "YYYY-MM-DD hh:mm";
 * PrevAction links a continuation to its activity; Company is the company card code the calendar is asked for;
 * callID and OpprId link it to a service call and an opportunity, which list their activities through linked()),
 * activityStatuses, activityTypes, activitySubjects, contactPersons, addresses, activityLocations, problems,
 * defectCauses, deviceStatuses, activityFiles; the users of the editor are the technicians of account.txt.
 */
public final class CalendarEndpoints implements Backend.Area {

    /** The tags of one activity in ServiceMobile_ActionActivity.php, in order. */
    private static final String[] ACTIVITY_FIELDS = {"ClgCode", "CardCode", "CardType", "CardName", "CntctCode",
            "OCPR_Name", "Tel", "Action", "CntctType", "CntctSbjct", "AttendUser", "OCLT_Name", "OCLS_Name", "Details",
            "OCLA_Name", "status", "B_Date", "E_Date", "Priority", "Notes", "Att_Type", "Att_Name", "AddrName", "OCLO_Name",
            "city", "street", "room", "OCRY_Name", "OCST_Name", "Location", "AddrType", "callID", "subject", "itemName",
            "U_dtl_cont", "U_dtl_phn", "Box", "OSCLstatus", "PayNotes", "PayDetails", "PayDocType", "PayDocNum",
            "descrption", "BoxList", "U_solution", "U_damage", "U_cause", "U_measurement", "U_findings", "U_condition",
            "Warranty", "internalSN", "U_Number", "Text", "ExtraUsers", "service_messages", "CreateDateTime",
            "UpdateDateTime", "UserNameOSCL1", "UserNameOSCL2", "U_OperationMonths", "U_ProblemDesc",
            "U_ProblemDescName", "U_DurationH"};

    /** The fields Mobile_ActionSave.php takes from the posted document (tag = field). */
    private static final String[] SAVED_FIELDS = {"CntctCode", "Action", "CntctType", "CntctSbjct", "AttendUser",
            "status", "Notes", "Conversation", "U_solution", "U_damage", "U_cause", "U_measurement", "U_findings",
            "U_condition", "internalSN", "U_Number", "SendToAddress", "CashOnDelivery", "U_DurationH",
            "U_OperationDate", "U_OperationMonths", "U_HoursByDay", "U_ProblemDesc", "U_DefectCause", "U_DeviceStatus",
            "U_FaultPart", "U_Recommendation", "U_ChemistryRM", "U_File1", "U_File2", "U_File3"};

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_CalendarActivity.php", this::calendar);
        routes.add("Mobile_ChangeActivityStatus.php", this::changeStatus);
        routes.add("ServiceMobile_ChangeActivityStatus.php", this::changeStatus);
        routes.add("ServiceMobile_ActionActivity.php", this::activity);
        routes.add("Mobile_GetContactPersons.php", this::pickLists);
        routes.add("Mobile_ActionSave.php", this::save);
    }

    /**
     * POST GUID, cardcode (the company), SelectedCountry, date ("YYYY-MM"), AttendUser: the technician's activities
     * of that company that begin in that month, by begin, and the statuses a status change may choose.
     */
    private Reply calendar(Request request) {
        String month = request.get("date");
        Xml x = new Xml("response");
        x.tag("date", month);
        if (AccountEndpoints.loginFor(request.get("GUID")) != null && month.matches("\\d{4}-\\d{2}")) {
            List<Map<String, String>> rows = Data.filter("activities", row ->
                    Data.get(row, "AttendUser").equals(request.get("AttendUser"))
                            && Data.get(row, "Company").equals(request.get("cardcode"))
                            && Data.get(row, "B_Date").startsWith(month + "-"));
            rows.sort(Comparator.comparing(row -> Data.get(row, "B_Date")));
            for (Map<String, String> row : rows) {
                Map<String, String> status = Data.find("activityStatuses", "statusId", Data.get(row, "status"));
                x.open("contact");
                x.tags(row, "ClgCode", "Details", "B_Date", "E_Date");
                dateParts(x, "B_", Data.get(row, "B_Date"));
                dateParts(x, "E_", Data.get(row, "E_Date"));
                x.tag("Color", status == null ? "#9E9E9E" : Data.get(status, "Color"));
                x.tag("BorderColor", status == null ? "#616161" : Data.get(status, "BorderColor"));
                x.tags(row, "problemTyp", "city", "street", "room", "callID", "itemName", "status");
                x.tag("phone", Data.get(row, "Tel"));
                x.close();
            }
            statuses(x);
        }
        return Reply.xml(x);
    }

    /**
     * POST xml = &lt;ActionStatus&gt;&lt;ClgCode/&gt;&lt;status/&gt;&lt;/ActionStatus&gt; (+ GUID, CardCode,
     * SelectedCountry, CompanyUsername, CompanyPassword): stores a status that the status list offers; the reply's
     * status is the activity's status now, "-2" when nothing changed.
     */
    private Reply changeStatus(Request request) throws Exception {
        Document doc = parse(request.get("xml"));
        Map<String, String> activity = Data.find("activities", "ClgCode", text(doc, "ClgCode"));
        String status = text(doc, "status");
        String answer = "-2";
        if (AccountEndpoints.loginFor(request.get("GUID")) != null && activity != null && !status.equals("-2")
                && Data.find("activityStatuses", "statusId", status) != null) {
            activity.put("status", status);
            activity.put("UpdateDateTime", LocalDateTime.now().format(STAMP));
            answer = status;
        }
        Xml x = new Xml("response");
        x.tag("status", answer);
        return Reply.xml(x);
    }

    /**
     * POST ClgCode, GUID, CardCode, SelectedCountry: the activity (no contact when unknown), then outside it the
     * continuations (NextActivity), the activity it continues (PrevActivity) and the status list.
     */
    private Reply activity(Request request) {
        Xml x = new Xml("response");
        Map<String, String> row = Data.find("activities", "ClgCode", request.get("ClgCode"));
        if (AccountEndpoints.loginFor(request.get("GUID")) == null || row == null) {
            return Reply.xml(x);
        }
        Map<String, String> shown = new LinkedHashMap<>(row);
        shown.put("OCLT_Name", name("activityTypes", "Code", Data.get(row, "CntctType"), "Name"));
        shown.put("OCLS_Name", name("activitySubjects", "Code", Data.get(row, "CntctSbjct"), "Name"));
        shown.put("OCLA_Name", name("activityStatuses", "statusId", Data.get(row, "status"), "statusName"));
        shown.put("OCPR_Name", name("contactPersons", "CntctCode", Data.get(row, "CntctCode"), "Name"));
        shown.put("OCLO_Name", name("activityLocations", "Code", Data.get(row, "Location"), "Name"));
        shown.put("Att_Type", "U");
        shown.put("Att_Name", name("technicians", "User", Data.get(row, "AttendUser"), "UserName"));
        shown.put("U_ProblemDescName", name("problems", "Code", Data.get(row, "U_ProblemDesc"), "Name"));
        x.element("contact", shown, ACTIVITY_FIELDS);
        for (Map<String, String> next : Data.filter("activities", "PrevAction", Data.get(row, "ClgCode"))) {
            x.element("NextActivity", next, "ClgCode", "Details");
        }
        Map<String, String> previous = Data.get(row, "PrevAction").isEmpty() ? null
                : Data.find("activities", "ClgCode", Data.get(row, "PrevAction"));
        if (previous != null) {
            x.element("PrevActivity", previous, "ClgCode", "Details");
        }
        statuses(x);
        return Reply.xml(x);
    }

    /** POST SelectedCardCode (+ GUID, CardCode, SelectedCountry, callID): the editor's pick lists. */
    private Reply pickLists(Request request) {
        Xml x = new Xml("response");
        String cardCode = request.get("SelectedCardCode");
        for (Map<String, String> row : Data.filter("contactPersons", "CardCode", cardCode)) {
            x.element("contactperson", row, "CntctCode", "Name", "E_MailL", "Tel");
        }
        list(x, "activityTypes", "actiontype", "Code", "Name");
        list(x, "activitySubjects", "actionsubject", "Code", "Name", "Type");
        for (Map<String, String> row : Data.filter("technicians")) {
            x.open("contactuser").tag("USERID", Data.get(row, "User")).tag("USER_CODE", Data.get(row, "User"))
                    .tag("U_NAME", Data.get(row, "UserName")).close();
        }
        list(x, "activityLocations", "contactlocation", "Code", "Name");
        for (Map<String, String> row : Data.filter("addresses", "CardCode", cardCode)) {
            x.element("contactaddress", row, "AdresType", "Address");
        }
        for (Map<String, String> row : Data.filter("activityStatuses")) {
            x.open("contactstatus").tag("statusID", Data.get(row, "statusId")).tag("name", Data.get(row, "statusName"))
                    .close();
        }
        list(x, "problems", "contactproblem", "Code", "Name");
        list(x, "defectCauses", "contactdefectcause", "Code", "Name");
        list(x, "deviceStatuses", "contactdevicestatus", "Code", "Name");
        list(x, "activityFiles", "contactfile", "Id", "Name");
        return Reply.xml(x);
    }

    /**
     * POST xml = &lt;document&gt; with the activity (+ GUID, CardCode, SelectedCountry, CompanyUsername,
     * CompanyPassword). ClgCode 0 adds a new activity linked to prevAction (the rest of its record taken from there),
     * otherwise the activity is updated. Refused with a message: unknown session or activity, dates not as
     * "YYYY-MM-DD" / "hh:mm", an end before the beginning.
     */
    private Reply save(Request request) throws Exception {
        Document doc = parse(request.get("xml"));
        String clgCode = text(doc, "ClgCode");
        String begin = text(doc, "Recontact") + " " + text(doc, "BeginTime");
        String end = text(doc, "endDate") + " " + text(doc, "ENDTime");
        Map<String, String> login = AccountEndpoints.loginFor(request.get("GUID"));
        Map<String, String> row = clgCode.equals("0") ? Data.find("activities", "ClgCode", text(doc, "prevAction"))
                : Data.find("activities", "ClgCode", clgCode);
        String message = "";
        if (login == null) {
            message = "The session has expired, please log in";
        } else if (row == null) {
            message = "Unknown activity";
        } else if (!begin.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            message = "Wrong date or time";
        } else if (end.compareTo(begin) < 0) {
            message = "The end is before the beginning";
        }
        String next = clgCode;
        if (message.isEmpty()) {
            String now = LocalDateTime.now().format(STAMP);
            if (clgCode.equals("0")) {
                Map<String, String> added = new LinkedHashMap<>(row);
                next = Data.nextNumber("activities", "ClgCode");
                added.put("ClgCode", next);
                added.put("PrevAction", text(doc, "prevAction"));
                added.put("CreateDateTime", now);
                added.put("UserNameOSCL1", Data.get(login, "CompanyUsername"));
                row = Data.insert("activities", added);
            }
            for (String field : SAVED_FIELDS) {
                row.put(field, text(doc, field));
            }
            row.put("Tel", text(doc, "Tel"));
            row.put("Details", text(doc, "Details"));
            row.put("B_Date", begin);
            row.put("E_Date", end);
            row.put("UpdateDateTime", now);
            row.put("UserNameOSCL2", Data.get(login, "CompanyUsername"));
        }
        Xml x = new Xml("response");
        x.open("response_add");
        x.tag("message", message);
        x.tag("NextActivity", message.isEmpty() ? next : "");
        x.close();
        return Reply.xml(x);
    }

    /**
     * The activities of a service call ("callID") or an opportunity ("OpprId"), in table order, each with the name
     * of its subject (OCLSName): the one store the call's and the opportunity's activity lists read.
     */
    public static List<Map<String, String>> linked(String key, String id) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : Data.filter("activities", key, id)) {
            Map<String, String> shown = new LinkedHashMap<>(row);
            shown.put("OCLSName", name("activitySubjects", "Code", Data.get(row, "CntctSbjct"), "Name"));
            rows.add(shown);
        }
        return rows;
    }

    /** B_Year, B_Month, B_Day, B_Hour, B_Minute (or E_...) of a "YYYY-MM-DD hh:mm" date, as whole numbers. */
    private static void dateParts(Xml x, String prefix, String date) {
        String[] parts = date.split("[- :]");
        String[] names = {"Year", "Month", "Day", "Hour", "Minute"};
        for (int i = 0; i < names.length; i++) {
            x.tag(prefix + names[i], i < parts.length ? Integer.toString(Integer.parseInt(parts[i])) : "0");
        }
    }

    /** The statuses a change may choose (all but "-2", the status that asks for a change). */
    private static void statuses(Xml x) {
        for (Map<String, String> row : Data.filter("activityStatuses")) {
            if (!Data.get(row, "statusId").equals("-2")) {
                x.element("ActivityStatus", row, "statusId", "statusName");
            }
        }
    }

    private static void list(Xml x, String table, String tag, String... fields) {
        for (Map<String, String> row : Data.filter(table)) {
            x.element(tag, row, fields);
        }
    }

    private static String name(String table, String key, String value, String field) {
        return Data.get(Data.find(table, key, value), field);
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The text of the first element of that name, "" when there is none. */
    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        Node node = nodes.getLength() == 0 ? null : nodes.item(0);
        return node == null ? "" : node.getTextContent();
    }
}
