package pl.renmenia.rmgastromobile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the XML replies of the server and escapes text for the XML packets sent to it.
 */
public class XMLHelper {

    /**
     * Returns the parsed document, or null when the text is not XML (for example one of
     * RequestTask's error messages).
     */
    public static Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return null;
        }
    }

    /**
     * Returns the element's text. A missing element (null) or an empty one gives "", so callers can
     * use the result without checks.
     */
    public static String getCharacterDataFromElement(Element e) {
        if (e == null) {
            return "";
        }
        String text = e.getTextContent();
        if (text == null || text.isEmpty()) {
            return "";
        }
        return text;
    }

    /**
     * Escapes text for an element of an XML packet. Null gives "".
     */
    public static String Param4XML(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
