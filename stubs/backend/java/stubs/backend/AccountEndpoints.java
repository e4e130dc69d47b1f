package stubs.backend;

import java.util.Map;
import java.util.UUID;

/**
 * Logins, sessions, companies, technicians, account data, password change, error reports, and the
 * article search of SearchActivity. Tables (account.txt): logins, companies, technicians, sessions (GUID, login:
 * one saved session, logins add more); articles (articles.txt); made at run time: messages (Number, login, type, message).
 */
public final class AccountEndpoints implements Backend.Area {

    private static final String[] BP_FIELDS = {"CardCode", "CardName", "CntctCode", "Country", "User", "UserName",
            "StatusName", "StepName", "Box", "Center", "SalePerson", "LicTradNum", "Phone1"};
    private static final String[] TECHNICIAN_FIELDS = {"User", "UserName", "Center"};

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_LoginActivity.php", this::login);
        routes.add("Mobile_TechnicanActivity.php", this::technicians);
        routes.add("Mobile_SearchActivity.php", this::search);
        routes.add("Mobile_ConnectionActivity.php", this::connection);
        routes.add("RMGastroMobile_ChangePassword.php", this::changePassword);
        routes.add("app_message.php", this::message);
    }

    /** The logins record of a session the stand-in issued, or null for an unknown GUID. For every area. */
    public static Map<String, String> loginFor(String guid) {
        if (guid == null || guid.isEmpty()) {
            return null;
        }
        Map<String, String> session = Data.find("sessions", "GUID", guid);
        if (session == null) {
            return null;
        }
        return Data.find("logins", "login", Data.get(session, "login"));
    }

    /**
     * POST login, password (SHA-1 hex), SelectedCountry; or GUID (+ SelectedCountry) to log in again with a
     * session issued here. ErrorCode 0 on success; 1 wrong login or password; 2 unknown session.
     */
    private Reply login(Request request) {
        Map<String, String> login = null;
        String guid = "";
        String errorCode = "0";
        String message = "";
        if (!request.get("login").isEmpty()) {
            login = findLogin(request.get("login"));
            if (login == null || !Data.get(login, "password").equalsIgnoreCase(request.get("password"))) {
                login = null;
                errorCode = "1";
                message = "Wrong login or password";
            } else {
                guid = UUID.randomUUID().toString().toUpperCase();
                Data.insert("sessions", "GUID", guid, "login", Data.get(login, "login"));
            }
        } else if (!request.get("GUID").isEmpty()) {
            login = loginFor(request.get("GUID"));
            if (login == null) {
                errorCode = "2";
                message = "The session has expired, please log in";
            } else {
                guid = request.get("GUID");
            }
        } else {
            errorCode = "1";
            message = "Wrong login or password";
        }

        Xml x = new Xml("response");
        x.tag("GUID", guid);
        x.tag("Login", Data.get(login, "login"));
        x.tags(login, "AccessLevel", "ServerVersion", "PasswordChangeNecessary", "CompanyUsername", "CompanyPassword");
        x.open("BPS");
        if (login != null) {
            for (Map<String, String> bp : Data.filter("companies", "login", Data.get(login, "login"))) {
                x.element("BP", bp, BP_FIELDS);
            }
        }
        x.close();
        x.open("Technicians");
        if (login != null && Data.get(login, "AccessLevel").equals("technicianInternal")) {
            for (Map<String, String> technician : Data.filter("technicians")) {
                x.element("Technician", technician, TECHNICIAN_FIELDS);
            }
        }
        x.close();
        x.tag("ErrorCode", errorCode);
        x.tag("message", message);
        return Reply.xml(x);
    }

    /** POST GUID, cardcode, SelectedCountry: the technicians of that company (and those of every company). */
    private Reply technicians(Request request) {
        Xml x = new Xml("response");
        if (loginFor(request.get("GUID")) != null) {
            for (Map<String, String> technician : Data.filter("technicians")) {
                String cardCode = Data.get(technician, "CardCode");
                if (cardCode.isEmpty() || cardCode.equals(request.get("cardcode"))) {
                    x.element("Technician", technician, TECHNICIAN_FIELDS);
                }
            }
        }
        return Reply.xml(x);
    }

    /** POST query, SelectedCountry (GUID, cardcode when logged in): articles whose code or name holds the query. */
    private Reply search(Request request) {
        Xml x = new Xml("response");
        for (Map<String, String> article : Data.filter("articles")) {
            if (Data.contains(article, request.get("query"), "ItemCode", "ItemName")) {
                x.element("item", article, "ItemCode", "ItemName", "code", "art_id", "artv_id");
            }
        }
        return Reply.xml(x);
    }

    /** POST GUID, SelectedCountry, CompanyUsername: the account name and its current total. */
    private Reply connection(Request request) {
        Map<String, String> login = loginFor(request.get("GUID"));
        Xml x = new Xml("response");
        x.tags(login, "AcctName", "CurrTotal");
        return Reply.xml(x);
    }

    /**
     * POST GUID, SelectedCountry, CompanyUsername, cardcode, cntctcode, current_password, new_password,
     * repeat_password (SHA-1 hex each): checks the current password and stores the new one.
     */
    private Reply changePassword(Request request) {
        Map<String, String> login = loginFor(request.get("GUID"));
        String message;
        String changed = "0";
        if (login == null) {
            message = "The session has expired, please log in";
        } else if (!Data.get(login, "password").equalsIgnoreCase(request.get("current_password"))) {
            message = "The current password is wrong";
        } else if (request.get("new_password").isEmpty()
                || !request.get("new_password").equals(request.get("repeat_password"))) {
            message = "New and repeat password are not the same";
        } else {
            login.put("password", request.get("new_password").toLowerCase());
            login.put("PasswordChangeNecessary", "0");
            message = "The password has been changed";
            changed = "1";
        }
        Xml x = new Xml("response");
        x.tag("message", message);
        x.tag("changed", changed);
        return Reply.xml(x);
    }

    /** POST login, type ("error" or "fatal"), message: stores the report. */
    private Reply message(Request request) {
        Data.insert("messages", "Number", Data.nextNumber("messages", "Number"), "login", request.get("login"),
                "type", request.get("type"), "message", request.get("message"));
        Xml x = new Xml("response");
        x.tag("ErrorCode", "0");
        x.tag("message", "");
        return Reply.xml(x);
    }

    private static Map<String, String> findLogin(String name) {
        for (Map<String, String> login : Data.filter("logins")) {
            if (Data.get(login, "login").equalsIgnoreCase(name.trim())) {
                return login;
            }
        }
        return null;
    }
}
