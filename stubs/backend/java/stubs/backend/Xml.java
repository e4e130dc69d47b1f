package stubs.backend;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Builds a reply's XML on one line. new Xml("response") opens the root; toString() closes whatever is
 * still open. Texts are escaped; a null text is written as "" so that every tag is present.
 * Line breaks inside a text become character references, so the body stays on one line.
 *
 *   Xml x = new Xml("response");
 *   x.tag("ErrorCode", "0");
 *   for (Map<String, String> row : rows) x.element("item", row, "ItemCode", "ItemName");
 *   return Reply.xml(x);   // <response><ErrorCode>0</ErrorCode><item><ItemCode>..</ItemCode>...</item></response>
 */
public final class Xml {

    private final StringBuilder sb = new StringBuilder();
    private final Deque<String> open = new ArrayDeque<>();

    public Xml(String root) {
        open(root);
    }

    public Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        open.push(tag);
        return this;
    }

    /** Closes the innermost open tag. */
    public Xml close() {
        sb.append("</").append(open.pop()).append('>');
        return this;
    }

    /** One tag with its text. */
    public Xml tag(String tag, String text) {
        sb.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
        return this;
    }

    /** One tag per field name, in the given order, with the record's text ("" when it lacks the field). */
    public Xml tags(Map<String, String> row, String... fields) {
        for (String field : fields) {
            tag(field, Data.get(row, field));
        }
        return this;
    }

    /** An element holding one tag per field: {@code <tag><f1>..</f1><f2>..</f2></tag>}. */
    public Xml element(String tag, Map<String, String> row, String... fields) {
        open(tag);
        tags(row, fields);
        return close();
    }

    /** Text that is already XML. */
    public Xml raw(String xml) {
        sb.append(xml);
        return this;
    }

    @Override
    public String toString() {
        while (!open.isEmpty()) {
            close();
        }
        return sb.toString();
    }

    /** Escapes text for XML content and attributes; null gives "". */
    public static String esc(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
