/*
 * Registers handlers that answer article, item, product and promotion requests with XML built from
 * rows looked up through Data, with prices and stock computed as BigDecimal. The article and list
 * handlers share row(), which totals on-hand stock over the sale warehouses, picks the warehouse
 * holding the most, derives a rate from the gross and net prices and sets flags from attachment
 * types. Text that does not parse as a number counts as zero. Several handlers return an empty
 * response element when the session, company or article lookup finds nothing.
 */
package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The endpoints for articles, items, products, promotions and cart (C notes). Tables (articles.txt):
 * articles, article_discounts, warehouses, stock, article_parameters, article_attachments (files under
 * data/files), article_links, promotions. Nothing here saves. The document screens read the same articles,
 * warehouses and stock (DocumentEndpoints).
 */
public final class ArticleEndpoints implements Backend.Area {

    private static final String FILE_URL = "https://api.shop.example/Mobile_File.php?att_id=";
    private static final String[] ITEM_FIELDS = {"ItemCode", "ItemName", "SuppCatNum", "OnHand", "WhsCode", "Price",
            "Currency", "Rate", "InvntItem", "OnStock", "SWW", "SL1Code", "instruction", "spare_parts",
            "declaration_of_conformity", "technical_data_sheet"};
    private static final String[] PRODUCT_FIELDS = {"ItemCode", "ItemName", "SuppCatNum", "OnHand", "WhsCode", "Price",
            "Currency", "Rate", "InvntItem", "OnStock", "SWW", "CurLevel", "MaxLevel", "Source", "instruction",
            "spare_parts", "declaration_of_conformity", "technical_data_sheet"};
    private static final String[] PROMOTION_FIELDS = {"pro_name", "date", "artv_name", "description", "code",
            "itemcode", "art_id", "artv_id", "pricenet"};

    @Override
    public void register(Backend.Routes routes) {
        routes.add("Mobile_ArticleActivity.php", this::article);
        routes.add("Mobile_File.php", this::file);
        routes.add("mobile_item.php", this::item);
        routes.add("Mobile_ItemsActivity.php", this::items);
        routes.add("Mobile_ItemsSelected.php", this::itemsSelected);
        routes.add("ShopMobile_ProductsActivity.php", this::products);
        routes.add("ShopMobile_StartActivity.php", r -> promotions("shop", r.get("SelectedCountry")));
        routes.add("RMGastroMobile_StartActivity.php", r -> promotions("gastro", null));
    }

    /**
     * POST SelectedCountry, ItemCode or artv_id (GUID, CardCode when logged in): the article, its stock in the
     * sale warehouses, parameters, attachments and related articles; the company's discount for a session
     * issued here. An unknown article: a response without item.
     */
    private Reply article(Request request) {
        Map<String, String> a = request.get("ItemCode").isEmpty()
                ? Data.find("articles", "artv_id", request.get("artv_id"))
                : Data.find("articles", "ItemCode", request.get("ItemCode"));
        Xml x = new Xml("response");
        if (a == null) {
            return Reply.xml(x);
        }
        String code = Data.get(a, "ItemCode");
        String discount = "";
        String net = "";
        String gross = "";
        Map<String, String> login = AccountEndpoints.loginFor(request.get("GUID"));
        if (login != null && Data.find("companies", "login", Data.get(login, "login"),
                "CardCode", request.get("CardCode")) != null) {
            String percent = Data.get(Data.find("article_discounts", "CardCode", request.get("CardCode")), "discount");
            BigDecimal factor = BigDecimal.ONE.subtract(number(percent.isEmpty() ? "0" : percent).movePointLeft(2));
            discount = percent.isEmpty() ? "0 %" : percent + " %";
            net = money(number(Data.get(a, "pricenet")).multiply(factor));
            gross = money(number(Data.get(a, "pricegross")).multiply(factor));
        }
        x.open("item");
        x.tag("code", Data.get(a, "code"));
        x.tag("name", Data.get(a, "ItemName"));
        x.tags(a, "description", "pricenet", "pricegross");
        x.tag("itemcode", code);
        x.tags(a, "art_id", "artv_id");
        x.tag("discount", discount);
        x.tag("pricedisnet", net);
        x.tag("pricedisgross", gross);
        x.tags(a, "isprice");
        x.close();
        x.open("warehouses");
        for (Map<String, String> whs : Data.filter("warehouses", "Type", "sale")) {
            Map<String, String> stock = Data.find("stock", "ItemCode", code, "WhsCode", Data.get(whs, "WhsCode"));
            BigDecimal onHand = number(Data.get(stock, "OnHand"));
            String availability = onHand.signum() <= 0 ? "R" : onHand.compareTo(BigDecimal.valueOf(5)) < 0 ? "O" : "G";
            x.open("warehouse");
            x.tag("whscode", Data.get(whs, "WhsCode"));
            x.tag("whsname", Data.get(whs, "WhsName"));
            x.tag("forsale", onHand.stripTrailingZeros().toPlainString());
            x.tag("availability", availability);
            x.tag("deliverydate", onHand.signum() <= 0 ? Data.get(stock, "deliverydate") : "");
            x.close();
        }
        x.close();
        parameters(x, code);
        x.open("attachments");
        for (Map<String, String> att : Data.filter("article_attachments", "ItemCode", code)) {
            x.element("attachment", attachment(att), "att_id", "name", "attt_id", "sizestring");
        }
        x.close();
        x.open("links");
        for (Map<String, String> link : Data.filter("article_links", "ItemCode", code)) {
            Map<String, String> b = Data.find("articles", "ItemCode", Data.get(link, "link"));
            if (b != null) {
                x.open("link");
                x.tag("itemcode", Data.get(b, "ItemCode"));
                x.tag("code", Data.get(b, "code"));
                x.tag("name", Data.get(b, "ItemName"));
                x.tags(b, "art_id", "artv_id");
                x.close();
            }
        }
        x.close();
        return Reply.xml(x);
    }

    /** GET att_id: the attachment's file, 404 for an unknown one. */
    private Reply file(Request request) throws IOException {
        Map<String, String> att = Data.find("article_attachments", "att_id", request.get("att_id"));
        File f = att == null ? null : new File(new File(Data.dataDir(), "files"), Data.get(att, "file"));
        if (f == null || !f.isFile()) {
            return Reply.notFound(request.path + "?att_id=" + request.get("att_id"));
        }
        String type = f.getName().endsWith(".pdf") ? "application/pdf" : "text/plain; charset=utf-8";
        return Reply.bytes(type, Files.readAllBytes(f.toPath()))
                .header("Content-Disposition", "attachment; filename=\"" + Data.get(att, "name") + "\"");
    }

    /** POST SelectedCountry, ItemCode, GUID, CardCode: the item with its parameters and attachments (with links). */
    private Reply item(Request request) {
        Map<String, String> a = Data.find("articles", "ItemCode", request.get("ItemCode"));
        Xml x = new Xml("response");
        if (a == null) {
            return Reply.xml(x);
        }
        x.open("item");
        x.tag("code", Data.get(a, "code"));
        x.tag("name", Data.get(a, "ItemName"));
        x.tags(a, "pricenet", "pricegross");
        x.tag("itemcode", Data.get(a, "ItemCode"));
        x.tag("sww", Data.get(a, "SWW"));
        x.close();
        parameters(x, Data.get(a, "ItemCode"));
        x.open("attachments");
        for (Map<String, String> att : Data.filter("article_attachments", "ItemCode", Data.get(a, "ItemCode"))) {
            x.element("attachment", attachment(att), "name", "attt_id", "link", "sizestring");
        }
        x.close();
        return Reply.xml(x);
    }

    /**
     * POST GUID, cardcode, SelectedCountry, page (1 box, 2 technician, 3 services, 4 other), search, filter,
     * BoxList, User: the page's items whose code, name, catalog number or SWW hold the search.
     */
    private Reply items(Request request) {
        Xml x = new Xml("response");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            for (Map<String, String> row : itemsPage(request, request.get("page"))) {
                x.element("item", row, ITEM_FIELDS);
            }
        }
        return Reply.xml(x);
    }

    /** The same posted values with page 0-based: the first tab (0..3) holding a hit, else the posted tab. */
    private Reply itemsSelected(Request request) {
        String page = request.get("page");
        if (AccountEndpoints.loginFor(request.get("GUID")) != null) {
            for (int p = 1; p <= 4; p++) {
                if (!itemsPage(request, Integer.toString(p)).isEmpty()) {
                    page = Integer.toString(p - 1);
                    break;
                }
            }
        }
        Xml x = new Xml("response");
        x.tag("page", page);
        return Reply.xml(x);
    }

    private List<Map<String, String>> itemsPage(Request request, String page) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (page.equals("1") || page.equals("2")) {
            List<String> boxes = Arrays.asList(request.get("BoxList").split("[|,;]"));
            for (Map<String, String> whs : Data.filter("warehouses")) {
                boolean wanted = page.equals("1")
                        ? Data.get(whs, "Type").equals("box") && boxes.contains(Data.get(whs, "Box"))
                        : Data.get(whs, "Type").equals("van") && Data.get(whs, "User").equals(request.get("User"))
                                && !request.get("User").isEmpty();
                if (wanted) {
                    for (Map<String, String> stock : Data.filter("stock", "WhsCode", Data.get(whs, "WhsCode"))) {
                        rows.add(row(Data.find("articles", "ItemCode", Data.get(stock, "ItemCode")), stock));
                    }
                }
            }
        } else {
            for (Map<String, String> a : Data.filter("articles")) {
                boolean service = Data.get(a, "InvntItem").equals("N");
                if (page.equals("3") == service) {
                    rows.add(row(a, null));
                }
            }
        }
        rows.removeIf(r -> !Data.contains(r, request.get("search"), "ItemCode", "ItemName", "SuppCatNum", "SWW"));
        return rows;
    }

    /** One list row of an article: stock from the given stock record, or the sale total (services: 1000.00). */
    private static Map<String, String> row(Map<String, String> a, Map<String, String> stock) {
        String code = Data.get(a, "ItemCode");
        BigDecimal total = BigDecimal.ZERO;
        String bestWhs = "";
        BigDecimal best = BigDecimal.valueOf(-1);
        for (Map<String, String> whs : Data.filter("warehouses", "Type", "sale")) {
            BigDecimal n = number(Data.get(Data.find("stock", "ItemCode", code, "WhsCode", Data.get(whs, "WhsCode")), "OnHand"));
            total = total.add(n);
            if (n.compareTo(best) > 0) {
                best = n;
                bestWhs = Data.get(whs, "WhsCode");
            }
        }
        boolean service = Data.get(a, "InvntItem").equals("N");
        BigDecimal net = number(Data.get(a, "pricenet")); // the VAT rate from the gross and net prices
        String rate = net.signum() == 0 ? "0.00" : money(number(Data.get(a, "pricegross"))
                .divide(net, 4, RoundingMode.HALF_UP).subtract(BigDecimal.ONE).movePointRight(2));
        String onStock = service ? "1000.00" : money(total);
        String onHand = stock != null ? money(number(Data.get(stock, "OnHand"))) : onStock;
        boolean instruction = false;
        boolean declaration = false;
        boolean sheet = false;
        for (Map<String, String> att : Data.filter("article_attachments", "ItemCode", code)) {
            String t = Data.get(att, "attt_id");
            instruction |= t.equals("13");
            declaration |= t.equals("5") || t.equals("6");
            sheet |= t.equals("3") || t.equals("14");
        }
        return Data.row("ItemCode", code, "ItemName", Data.get(a, "ItemName"), "SuppCatNum", Data.get(a, "SuppCatNum"),
                "OnHand", onHand, "WhsCode", stock != null ? Data.get(stock, "WhsCode") : service ? "" : bestWhs,
                "Price", Data.get(a, "pricenet"), "Currency", Data.get(a, "Currency"), "Rate", rate,
                "InvntItem", Data.get(a, "InvntItem"), "OnStock", onStock, "SWW", Data.get(a, "SWW"),
                "SL1Code", Data.get(stock, "SL1Code"), "CurLevel", onHand, "MaxLevel", Data.get(stock, "MaxLevel"),
                "Source", Data.get(stock, "MaxLevel").isEmpty() ? "" : "B",
                "instruction", instruction ? "1" : "0", "spare_parts", Data.get(a, "spare_parts").equals("1") ? "1" : "0",
                "declaration_of_conformity", declaration ? "1" : "0", "technical_data_sheet", sheet ? "1" : "0");
    }

    /**
     * POST GUID, cardcode, SelectedCountry, page (1..N: the company's Box list), search, filter, User: the
     * stock of that box whose code, name, catalog number or SWW hold the search.
     */
    private Reply products(Request request) {
        Xml x = new Xml("response");
        Map<String, String> login = AccountEndpoints.loginFor(request.get("GUID"));
        Map<String, String> company = login == null ? null
                : Data.find("companies", "login", Data.get(login, "login"), "CardCode", request.get("cardcode"));
        String[] boxes = Data.get(company, "Box").split("\\|");
        int page;
        try {
            page = Integer.parseInt(request.get("page"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (company != null && page >= 1 && page <= boxes.length) {
            for (Map<String, String> whs : Data.filter("warehouses", "Type", "box", "Box", boxes[page - 1])) {
                for (Map<String, String> stock : Data.filter("stock", "WhsCode", Data.get(whs, "WhsCode"))) {
                    Map<String, String> r = row(Data.find("articles", "ItemCode", Data.get(stock, "ItemCode")), stock);
                    if (Data.contains(r, request.get("search"), "ItemCode", "ItemName", "SuppCatNum", "SWW")) {
                        x.element("item", r, PRODUCT_FIELDS);
                    }
                }
            }
        }
        return Reply.xml(x);
    }

    /** The promotions of a shop for a country (null: every country), each with its article. */
    private Reply promotions(String shop, String country) {
        Xml x = new Xml("response");
        for (Map<String, String> p : Data.filter("promotions", "Shop", shop)) {
            String c = Data.get(p, "Country");
            Map<String, String> a = Data.find("articles", "ItemCode", Data.get(p, "ItemCode"));
            if (a != null && (country == null || c.isEmpty() || c.equals(country))) {
                x.element("item", Data.row("pro_name", Data.get(p, "pro_name"), "date", Data.get(p, "date"),
                        "artv_name", Data.get(a, "ItemName"), "description", Data.get(p, "description"),
                        "code", Data.get(a, "code"), "itemcode", Data.get(a, "ItemCode"), "art_id", Data.get(a, "art_id"),
                        "artv_id", Data.get(a, "artv_id"), "pricenet", Data.get(p, "pricenet")), PROMOTION_FIELDS);
            }
        }
        return Reply.xml(x);
    }

    private static void parameters(Xml x, String itemCode) {
        x.open("attributes");
        for (Map<String, String> p : Data.filter("article_parameters", "ItemCode", itemCode)) {
            x.element("attribute", p, "name", "value");
        }
        x.close();
    }

    /** An attachment record with its download link and the size of its file. */
    private static Map<String, String> attachment(Map<String, String> att) {
        long size = new File(new File(Data.dataDir(), "files"), Data.get(att, "file")).length();
        String sizestring = size < 1024 ? size + " B" : String.format(java.util.Locale.ROOT, "%.1f kB", size / 1024.0);
        Map<String, String> r = Data.row("att_id", Data.get(att, "att_id"), "name", Data.get(att, "name"),
                "attt_id", Data.get(att, "attt_id"), "sizestring", sizestring);
        r.put("link", FILE_URL + Data.get(att, "att_id"));
        return r;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
