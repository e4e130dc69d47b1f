package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a handler answers: a status, a content type, a body (never empty) and extra headers. */
public final class Reply {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with the XML on one line, UTF-8 (an Xml builder or a String). */
    public static Reply xml(Object xml) {
        return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Plain UTF-8 text with the given status. */
    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with the bytes as they are (images, files). */
    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    /** 404 for a path that nothing serves. */
    public static Reply notFound(String path) {
        return text(404, "Not found: " + path);
    }

    /** Adds a response header, e.g. Content-Disposition. */
    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
