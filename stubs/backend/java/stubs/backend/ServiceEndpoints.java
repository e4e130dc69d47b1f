package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service calls, their report (PDF) and print requests, conversation, partner change, conversion of their documents,
 * new and edited calls, attachments and the file upload, and the support library (B notes). Tables (services.txt):
 * services, attachments, supportfiles; made at run time: printrequests. A call's activities are those of the
 * activities table with its callID (CalendarEndpoints.linked), its documents those of the documents table with its
 * callID (DocumentEndpoints.linked).
 */
public final class ServiceEndpoints implements Backend.Area {

    private static final String[] LIST_FIELDS = {"callId", "DocNum", "subject", "itemCode", "itemName",
            "CreateDateTime", "CloseDateTime", "PlannedDateTime", "Status"};
    private static final String[] SERVICE_FIELDS = {"DocNum", "Status", "itemName", "itemCode", "subject",
            "CreateDateTime", "descrption", "resolution", "pri_id", "customer", "custmrName", "GroupName", "U_damage",
            "U_cause", "U_measurement", "U_findings", "U_condition", "Warranty", "GroupNum", "BoxList", "conversation",
            "service_messages", "financial_data", "internalSN", "QuestionnaireExists", "LicTradNum", "VatIdUnCmp",
            "E_Mail", "CntctPrsn"};
    private static final String[] CONTACT_FIELDS = {"ClgCode", "Details", "B_Date", "E_Date", "OCLSName"};
    private static final String[] DOCUMENT_FIELDS = {"Type", "Line", "Object", "DocAbs", "DocNumber", "DocPstDate",
            "DocTotal", "DocCur", "DocStatus", "ItemCode", "Dscription", "Quantity", "FromWhsCod", "ToWhsCod"};
    private static final String[] POSITION_FIELDS = {"LineNum", "ItemCode", "Dscription", "Quantity", "FromWhsCod",
            "ToWhsCod", "Price", "DiscPrcnt", "LineTotal", "Currency", "BaseType", "BaseEntry", "BaseRef", "BaseLine",
            "OnHand", "LineStatus", "OpenQty", "VatPrcnt", "InvntItem", "U_warranty", "OcrCode", "OnStock"};
    /** Service call fields a follow-up call takes over from its parent when the customer is the same. */
    private static final String[] CUSTOMER_FIELDS = {"GroupNum", "BoxList"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_ServicesActivity.php", this::list);
        routes.add("Mobile_ServicesSelected.php", this::selected);
        routes.add("RMGastroMobile_ServiceActivity.php", this::service);
        routes.add("RMGastroMobile_ServicePrintRequest.php", this::printRequest);
        routes.add("RMGastroMobile_ServiceActivityConvertDocuments.php", this::convert);
        routes.add("RMGastroMobile_ServiceAddConversation.php", this::conversation);
        routes.add("RMGastroMobile_BusinessPartnerListUpdateServis.php", this::updatePartner);
        routes.add("RMGastroMobile_UpdateServiseDocuments.php", this::updateDocuments);
        routes.add("Mobile_ServiceAdd.php", this::add);
        routes.add("ServiceSave.php", this::save);
        routes.add("RMGastroMobile_FileAttachment.php", this::attachment);
        routes.add("RMGastroMobile_Print.php", this::print);
        routes.add("Mobile_SupportActivity.php", this::supportDirs);
        routes.add("Mobile_SupportGroupActivity.php", this::supportGroup);
        routes.add("Mobile_FileDownload.php", this::supportFile);
        routes.add("mobile_upload.php", ServiceEndpoints::upload);
    }

    // ---- service calls ----

    /** POST GUID, cardcode, SelectedCountry, status (1..N), search, filter: the company's calls of that tab. */
    private Reply list(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            for (Map<String, String> call : calls(request)) {
                if (Data.get(call, "status").equals(request.get("status"))) {
                    x.element("service", view(call, request.get("cardcode")), LIST_FIELDS);
                }
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, search, filter: the 0-based tab of the first hit (no page: no hit). */
    private Reply selected(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            List<Map<String, String>> hits = calls(request);
            if (!hits.isEmpty()) {
                int status = Integer.parseInt(Data.get(hits.get(0), "status"));
                x.tag("page", Integer.toString(status - 1));
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, callId: the call with its contacts, documents and attachments. */
    private Reply service(Request request) {
        Map<String, String> call = call(request, "callId");
        if (call == null) {
            return notFound(request, "callId");
        }
        String callId = Data.get(call, "callId");
        Xml x = new Xml("response");
        x.element("service", view(call, request.get("cardcode")), SERVICE_FIELDS);
        for (Map<String, String> contact : CalendarEndpoints.linked("callID", callId)) {
            x.element("servicecontact", contact, CONTACT_FIELDS);
        }
        for (Map<String, String> document : DocumentEndpoints.linked("callID", callId)) {
            x.element("servicedocument", document, DOCUMENT_FIELDS);
        }
        for (Map<String, String> file : attachments("191", callId)) {
            x.open("serviceattachment");
            x.tag("id", Data.get(file, "id"));
            x.tag("name", Data.get(file, "name"));
            x.tag("size", Integer.toString(attachmentBytes(file).length));
            x.close();
        }
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry, callId: records the request; the call's report is then prepared. */
    private Reply printRequest(Request request) {
        Map<String, String> call = call(request, "callId");
        if (call == null) {
            return notFound(request, "callId");
        }
        if (Data.get(call, "pri_id").isEmpty()) {
            call.put("pri_id", "P" + Data.get(call, "callId"));
        }
        Data.insert("printrequests", Data.row("Number", Data.nextNumber("printrequests", "Number"),
                "callId", Data.get(call, "callId"), "pri_id", Data.get(call, "pri_id"),
                "login", Data.get(AccountEndpoints.loginFor(request.get("GUID")), "login"),
                "date", LocalDateTime.now().format(MINUTE)));
        Xml x = new Xml("response");
        x.open("printrequest");
        x.tag("callId", Data.get(call, "callId"));
        x.tag("pri_id", Data.get(call, "pri_id"));
        x.close();
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, callId, ObjType (the source type: 17 sales orders, which become a
     * delivery 15; 15 deliveries, which become an invoice 13): the open lines of the call's open source documents.
     */
    private Reply convert(Request request) {
        Map<String, String> call = call(request, "callId");
        if (call == null) {
            return notFound(request, "callId");
        }
        String source = request.get("ObjType");
        String target = source.equals("17") ? "15" : source.equals("15") ? "13" : "";
        Xml x = new Xml("response_convert");
        if (!target.isEmpty()) {
            x.open("document").tag("ObjType", target).tag("CardCode", Data.get(call, "customer")).close();
            String callId = Data.get(call, "callId");
            for (Map<String, String> line : DocumentEndpoints.linked("callID", callId)) {
                Map<String, String> document = Data.find("documents", "DocEntry", Data.get(line, "DocAbs"));
                if (!Data.get(line, "Type").equals("L") || !Data.get(line, "Object").equals(source)
                        || !Data.get(line, "LineStatus").equals("O") || !Data.get(document, "DocStatus").equals("O")) {
                    continue;
                }
                Map<String, String> position = Data.row();
                position.putAll(line);
                position.put("LineNum", Data.get(line, "Line"));
                position.put("Quantity", Data.get(line, "OpenQty"));
                position.put("LineTotal", lineTotal(line));
                position.put("BaseType", source);
                position.put("BaseEntry", Data.get(line, "DocAbs"));
                position.put("BaseRef", Data.get(line, "DocNumber"));
                position.put("BaseLine", Data.get(line, "Line"));
                x.element("documentposition", position, POSITION_FIELDS);
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, CardCode, SelectedCountry, callID, conversation ("|n|" for newlines), CompanyUsername. */
    private Reply conversation(Request request) {
        Map<String, String> call = call(request, "callID");
        String message = "";
        if (call == null) {
            message = "Service call " + request.get("callID") + " was not found";
        } else if (request.get("conversation").trim().isEmpty()) {
            message = "The note is empty";
        } else {
            String author = request.get("CompanyUsername").isEmpty()
                    ? Data.get(AccountEndpoints.loginFor(request.get("GUID")), "login") : request.get("CompanyUsername");
            String entry = LocalDateTime.now().format(MINUTE) + " " + author + ": "
                    + request.get("conversation").replace("|n|", "#NL");
            String before = Data.get(call, "conversation");
            call.put("conversation", before.isEmpty() ? entry : before + "#NL" + entry);
        }
        return Reply.xml(new Xml("response_add_conversation").tag("message", message));
    }

    /** POST xml (businesspartner: Customer, CustName), GUID, AccessCardCode, SelectedCountry, SrcCallId. */
    private Reply updatePartner(Request request) {
        Map<String, String> call = call(request, "SrcCallId");
        String customer = xmlText(request.get("xml"), "Customer").trim();
        String message = "";
        if (call == null) {
            message = "Service call " + request.get("SrcCallId") + " was not found";
        } else if (customer.isEmpty()) {
            message = "No business partner was chosen";
        } else {
            partner(call, customer);
        }
        return Reply.xml(new Xml("response_update").tag("message", message));
    }

    /**
     * POST xml (update: CardCode, documents/document: ObjType, DocEntry, DocNum), GUID, AccessCardCode,
     * SelectedCountry, SrcCallId, CompanyUsername, CompanyPassword: the open documents get the new partner.
     */
    private Reply updateDocuments(Request request) {
        Map<String, String> call = call(request, "SrcCallId");
        String xml = request.get("xml");
        String cardCode = xmlText(xml, "CardCode").trim();
        List<String> problems = new ArrayList<>();
        if (call == null) {
            problems.add("Service call " + request.get("SrcCallId") + " was not found");
        } else if (cardCode.isEmpty()) {
            problems.add("No business partner was chosen");
        } else {
            for (String document : xmlAll(xml, "document")) {
                Map<String, String> row = Data.find("documents", "callID", Data.get(call, "callId"),
                        "ObjType", xmlText(document, "ObjType"), "DocEntry", xmlText(document, "DocEntry"));
                if (row == null || !Data.get(row, "DocStatus").equals("O")) {
                    problems.add("Document " + xmlText(document, "DocNum") + " cannot be changed");
                } else {
                    row.put("CardCode", cardCode);
                    row.put("CardName", Data.get(Data.find("partners", "CardCode", cardCode), "CardName"));
                }
            }
        }
        return Reply.xml(new Xml("response_updatedocuments").tag("message", String.join("|n|", problems)));
    }

    /**
     * POST xml (serviceCall: CallID, Subject, Remarks, ItemCode, CardCode, Recontact, BeginTime, endDate, ENDTime),
     * GUID, CardCode, SelectedCountry, CompanyUsername, CompanyPassword: a new open call; its number in retkey.
     * ErrorCode "" on success; 1 session; 2 subject missing; 3 article missing; 4 partner missing.
     */
    private Reply add(Request request) {
        String xml = request.get("xml");
        String subject = xmlText(xml, "Subject").trim();
        String itemCode = xmlText(xml, "ItemCode").trim();
        String cardCode = xmlText(xml, "CardCode").trim();
        String errorCode = "";
        String message = "";
        String retkey = "";
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            errorCode = "1";
            message = "The session has expired, please log in";
        } else if (subject.isEmpty()) {
            errorCode = "2";
            message = "The subject is missing";
        } else if (itemCode.isEmpty()) {
            errorCode = "3";
            message = "The article is missing";
        } else if (cardCode.isEmpty()) {
            errorCode = "4";
            message = "The business partner is missing";
        } else {
            Map<String, String> parent = Data.find("services", "callId", xmlText(xml, "CallID").trim());
            Map<String, String> sameCustomer = Data.find("services", "customer", cardCode);
            Map<String, String> article = Data.find("articles", "ItemCode", itemCode);
            Map<String, String> origin = sameCustomer == null ? parent : sameCustomer;
            retkey = Data.nextNumber("services", "callId");
            LocalDateTime now = LocalDateTime.now();
            Map<String, String> call = Data.row("callId", retkey, "Company", request.get("CardCode"), "DocNum", retkey,
                    "parentCallId", Data.get(parent, "callId"), "status", "1", "CreateDate", now.format(DAY),
                    "CreateTime", now.format(DateTimeFormatter.ofPattern("HH:mm")),
                    "PlannedDateTime", xmlText(xml, "Recontact") + " " + xmlText(xml, "BeginTime"),
                    "EndDateTime", xmlText(xml, "endDate") + " " + xmlText(xml, "ENDTime"), "CloseDateTime", "",
                    "subject", subject, "itemCode", itemCode,
                    "itemName", article != null ? Data.get(article, "ItemName")
                            : itemCode.equals(Data.get(parent, "itemCode")) ? Data.get(parent, "itemName") : "",
                    "internalSN", itemCode.equals(Data.get(parent, "itemCode")) ? Data.get(parent, "internalSN") : "",
                    "descrption", xmlText(xml, "Remarks"), "resolution", "", "pri_id", "", "customer", cardCode,
                    "Warranty", "N", "GroupNum", "-1", "financial_data", "N", "QuestionnaireExists", "0");
            if (origin != null && Data.get(origin, "customer").equals(cardCode)) {
                for (String field : CUSTOMER_FIELDS) {
                    call.put(field, Data.get(origin, field));
                }
            }
            partner(call, cardCode);
            Data.insert("services", call);
        }
        Xml x = new Xml("response");
        x.tag("ErrorCode", errorCode);
        x.tag("retkey", retkey);
        x.tag("message", message);
        return Reply.xml(x);
    }

    /** POST xml (document: callID, descrption, resolution, financial_data), GUID, CardCode, SelectedCountry. */
    private Reply save(Request request) {
        String xml = request.get("xml");
        Map<String, String> call = Data.find("services", "callId", xmlText(xml, "callID").trim());
        String message = "";
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            message = "The session has expired, please log in";
        } else if (call == null) {
            message = "Service call " + xmlText(xml, "callID") + " was not found";
        } else {
            call.put("descrption", xmlText(xml, "descrption"));
            call.put("resolution", xmlText(xml, "resolution"));
            call.put("financial_data", xmlText(xml, "financial_data").equals("Y") ? "Y" : "N");
        }
        return Reply.xml(new Xml("response_add").tag("message", message));
    }

    /** GET pri_type=191, pri_id: the call's service report, a small PDF made from its data. */
    private Reply print(Request request) {
        Map<String, String> call = request.get("pri_id").isEmpty() ? null
                : Data.find("services", "pri_id", request.get("pri_id"));
        if (call == null) {
            return Reply.text(404, "No report " + request.get("pri_id"));
        }
        List<String> lines = new ArrayList<>();
        lines.add("Service call " + Data.get(call, "callId") + " - " + Data.get(call, "subject"));
        lines.add("Created: " + created(call) + "   Planned: " + Data.get(call, "PlannedDateTime"));
        lines.add("Customer: " + Data.get(call, "customer") + " " + Data.get(call, "custmrName"));
        lines.add("Item: " + Data.get(call, "itemCode") + " " + Data.get(call, "itemName") + " "
                + Data.get(call, "internalSN"));
        for (String text : (Data.get(call, "descrption") + "|n|" + Data.get(call, "resolution")).split("\\|n\\|")) {
            if (!text.isEmpty()) {
                lines.add(text);
            }
        }
        return Reply.bytes("application/pdf", pdf("Service report", lines))
                .header("Content-Disposition", "inline; filename=\"print.pdf\"");
    }

    // ---- attachments and the upload ----

    /** GET att_id: one attachment's file. */
    private Reply attachment(Request request) {
        Map<String, String> file = Data.find("attachments", "id", request.get("att_id"));
        if (file == null) {
            return Reply.text(404, "No attachment " + request.get("att_id"));
        }
        String type = Data.get(file, "contentType");
        return Reply.bytes(type.isEmpty() ? "application/octet-stream" : type, attachmentBytes(file))
                .header("Content-Disposition", "attachment; filename=\"" + Data.get(file, "name") + "\"");
    }

    /**
     * POST multipart (uploads.example/mobile_upload.php): the file part (the app's field is "uploaded_file"), and
     * ObjType, DocEntry, DocNum, SelectedCountry, CompanyUsername. Stores the file in the attachments table against
     * ObjType and DocEntry (where the service call, document and other screens read it); 200 with its id.
     */
    public static Reply upload(Request request) {
        Request.FilePart part = request.file("uploaded_file");
        if (part == null && !request.files.isEmpty()) {
            part = request.files.get(0);
        }
        if (part == null || part.data.length == 0) {
            return Reply.text(400, "No file was sent");
        }
        if (request.get("ObjType").isEmpty() || request.get("DocEntry").isEmpty()) {
            return Reply.text(400, "ObjType and DocEntry are required");
        }
        String name = part.fileName.substring(Math.max(part.fileName.lastIndexOf('/'), part.fileName.lastIndexOf('\\')) + 1);
        String id = Data.nextNumber("attachments", "id");
        Data.insert("attachments", Data.row("id", id, "ObjType", request.get("ObjType"),
                "DocEntry", request.get("DocEntry"), "DocNum", request.get("DocNum"), "name", name,
                "contentType", part.contentType, "data", Base64.getEncoder().encodeToString(part.data),
                "CompanyUsername", request.get("CompanyUsername"), "date", LocalDateTime.now().format(MINUTE)));
        Xml x = new Xml("response");
        x.tag("ErrorCode", "0");
        x.tag("id", id);
        x.tag("message", "File " + name + " uploaded");
        return Reply.xml(x);
    }

    /** The attachments stored against an object (e.g. "191" and a call number), in table order. */
    public static List<Map<String, String>> attachments(String objType, String docEntry) {
        return Data.filter("attachments", "ObjType", objType, "DocEntry", docEntry);
    }

    /** An attachment's bytes: the uploaded data, or the seeded text. */
    public static byte[] attachmentBytes(Map<String, String> file) {
        String data = Data.get(file, "data");
        return data.isEmpty() ? Data.get(file, "text").getBytes(StandardCharsets.UTF_8) : Base64.getDecoder().decode(data);
    }

    // ---- support library ----

    /** POST SelectedCountry: the library's top folders. */
    private Reply supportDirs(Request request) {
        Set<String> dirs = new LinkedHashSet<>();
        for (Map<String, String> entry : Data.filter("supportfiles")) {
            dirs.add(Data.get(entry, "dir").split("/")[0]);
        }
        Xml x = new Xml("response");
        for (String dir : dirs) {
            x.open("item").tag("dir", dir).close();
        }
        return Reply.xml(x);
    }

    /** POST SelectedCountry, dir ("/"-joined path): the folder's entries; size "0" marks a subfolder. */
    private Reply supportGroup(Request request) {
        Xml x = new Xml("response");
        for (Map<String, String> entry : Data.filter("supportfiles", "dir", request.get("dir"))) {
            x.open("item");
            x.tag("file", Data.get(entry, "file"));
            x.tag("size", Integer.toString(supportBytes(entry).length));
            x.close();
        }
        return Reply.xml(x);
    }

    /** GET dir, file: one library file (a .mp4 is a small MP4 made here). */
    private Reply supportFile(Request request) {
        Map<String, String> entry = Data.find("supportfiles", "dir", request.get("dir"), "file", request.get("file"));
        byte[] bytes = entry == null ? new byte[0] : supportBytes(entry);
        if (bytes.length == 0) {
            return Reply.text(404, "No file " + request.get("dir") + "/" + request.get("file"));
        }
        String file = request.get("file").toLowerCase();
        String type = file.endsWith(".mp4") ? "video/mp4" : file.endsWith(".pdf") ? "application/pdf" : "text/plain";
        return Reply.bytes(type, bytes);
    }

    private static byte[] supportBytes(Map<String, String> entry) {
        String file = Data.get(entry, "file");
        String text = Data.get(entry, "text");
        if (file.toLowerCase().endsWith(".mp4")) {
            return mp4(file);
        }
        if (text.isEmpty()) {
            return new byte[0];
        }
        if (file.toLowerCase().endsWith(".pdf")) {
            List<String> lines = new ArrayList<>(List.of(text.split("\n")));
            return pdf(lines.remove(0), lines);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    /** The calls of the posted company (cardcode) that match search and filter, in table order. */
    private static List<Map<String, String>> calls(Request request) {
        String search = request.get("search");
        int filter = request.get("filter").matches("[0-3]") ? Integer.parseInt(request.get("filter")) : 0;
        LocalDate today = LocalDate.now();
        LocalDate from = filter == 1 ? today : filter == 2 ? today.minusDays(6) : filter == 3 ? today.minusDays(29) : null;
        return Data.filter("services", call -> Data.get(call, "Company").equals(request.get("cardcode"))
                && Data.contains(call, search, "callId", "subject", "itemCode", "itemName", "customer", "custmrName",
                "internalSN")
                && (from == null || !LocalDate.parse(created(call)).isBefore(from)));
    }

    /** The call named by the field, for a known session; null otherwise. */
    private static Map<String, String> call(Request request, String field) {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return null;
        }
        return Data.find("services", "callId", request.get(field));
    }

    private static Reply notFound(Request request, String field) {
        if (AccountEndpoints.loginFor(request.get("GUID")) == null) {
            return Reply.text(200, "The session has expired, please log in");
        }
        return Reply.text(200, "Service call " + request.get(field) + " was not found");
    }

    /** The call with its computed fields: CreateDateTime and the Status name of the company's tab. */
    private static Map<String, String> view(Map<String, String> call, String cardCode) {
        Map<String, String> view = Data.row();
        view.putAll(call);
        view.put("CreateDateTime", created(call) + " " + Data.get(call, "CreateTime"));
        String[] names = Data.get(Data.find("companies", "CardCode", cardCode), "StatusName").split("\\|");
        int status = Integer.parseInt(Data.get(call, "status"));
        view.put("Status", status >= 1 && status <= names.length && !names[status - 1].isEmpty()
                ? names[status - 1] : Data.get(call, "status"));
        return view;
    }

    /** Sets the call's customer and its name, group, tax numbers, e-mail and contact from the partners table. */
    private static void partner(Map<String, String> call, String cardCode) {
        Map<String, String> bp = Data.find("partners", "CardCode", cardCode);
        call.put("customer", cardCode);
        call.put("custmrName", Data.get(bp, "CardName"));
        call.put("GroupName", Data.get(bp, "GroupName"));
        call.put("LicTradNum", Data.get(bp, "NIP"));
        call.put("VatIdUnCmp", Data.get(bp, "NIP"));
        call.put("E_Mail", Data.get(bp, "E_Mail"));
        call.put("CntctPrsn", Data.get(bp, "CntctPrsn"));
    }

    /** The creation day, filled from AgeDays (days before today) on first use. */
    private static String created(Map<String, String> call) {
        if (Data.get(call, "CreateDate").isEmpty()) {
            String age = Data.get(call, "AgeDays");
            call.put("CreateDate", LocalDate.now().minusDays(age.isEmpty() ? 0 : Long.parseLong(age)).format(DAY));
        }
        return Data.get(call, "CreateDate");
    }

    private static String lineTotal(Map<String, String> line) {
        double price = number(Data.get(line, "Price"));
        double quantity = number(Data.get(line, "OpenQty"));
        double discount = number(Data.get(line, "DiscPrcnt"));
        return String.format(java.util.Locale.ROOT, "%.2f", price * quantity * (100 - discount) / 100);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.replace(" ", "").replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The unescaped text of the first element of that name in a small posted XML, "" when absent. */
    static String xmlText(String xml, String tag) {
        List<String> all = xmlAll(xml, tag);
        return all.isEmpty() ? "" : unescape(all.get(0));
    }

    /** The raw contents of every element of that name. */
    static List<String> xmlAll(String xml, String tag) {
        List<String> result = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        while (m.find()) {
            result.add(m.group(1));
        }
        return result;
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** Text lines an A4 page of {@link #pdf} holds below the title's place (18 pt apart from y 772 down to 70). */
    static final int LINES_PER_PAGE = 40;

    /**
     * An A4 PDF with a title and lines of text (Helvetica; characters outside Latin-1 become '?'): the title on the
     * first page, a new page after every {@link #LINES_PER_PAGE} lines.
     */
    public static byte[] pdf(String title, List<String> lines) {
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        StringBuilder kids = new StringBuilder();
        for (int page = 0; page < pages; page++) {
            StringBuilder content = new StringBuilder("BT /F1 16 Tf 50 790 Td ("
                    + (page == 0 ? pdfText(title) : "") + ") Tj /F1 11 Tf");
            for (String line : lines.subList(page * LINES_PER_PAGE,
                    Math.min(lines.size(), (page + 1) * LINES_PER_PAGE))) {
                content.append(" 0 -18 Td (").append(pdfText(line)).append(") Tj");
            }
            content.append(" ET");
            kids.append(page == 0 ? "" : " ").append(objects.size() + 1).append(" 0 R");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (objects.size() + 2) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String pdfText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c >= 32 && c < 256 ? c : '?');
            }
        }
        return sb.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A small MP4: an ftyp box and an mdat box naming the file. */
    private static byte[] mp4(String name) {
        // Each .mp4 in the support library comes back in this stub as an ftyp box plus an mdat box
        // holding only a line of text with the file name, with no moov box, so a player finds no
        // frames to show, unlike the real library, which serves the stored video.
        byte[] payload = ("stand-in video " + name).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "mdat", payload);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] data) {
        int size = 8 + data.length;
        out.writeBytes(new byte[] {(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size});
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(data);
    }
}
