// Stand-in for the app's backend server (the service/api/events-api hosts on :8080 and the blob
// storage on :80): XML writing for the replies and namespace-agnostic reading of request bodies.
package backend;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Builds reply XML; null values are left out. Dates are written as yyyy-MM-dd'T'HH:mm:ss UTC. */
final class Xml {
    static final String NS = "http://schemas.datacontract.org/2004/07/Nocturnus.Web.Services.Model";
    static final String ENTITIES = NS + ".Entities";
    static final String NIL_NS = "http://www.w3.org/2001/XMLSchema-instance";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final StringBuilder sb = new StringBuilder();

    Xml el(String name, Object value) {
        return value == null ? this : open(name).text(value).close(name);
    }

    /** An element in another namespace than the root's (Address's fields). */
    Xml el(String name, Object value, String ns) {
        if (value == null) return this;
        sb.append('<').append(name).append(" xmlns=\"").append(ns).append("\">");
        return text(value).close(name);
    }

    /** A nil element, the way the server marks an empty nullable value (the app strips the marker). */
    Xml nil(String name) {
        sb.append('<').append(name).append(" i:nil=\"true\"/>");
        return this;
    }

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    Xml raw(String xml) {
        sb.append(xml);
        return this;
    }

    private Xml text(Object value) {
        String s = value instanceof Date ? date((Date) value) : String.valueOf(value);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    static String doc(String root, String inner) {
        return "<" + root + " xmlns=\"" + NS + "\" xmlns:i=\"" + NIL_NS + "\">" + inner + "</" + root + ">";
    }

    static String date(Date d) {
        return DATE.format(d.toInstant().atOffset(ZoneOffset.UTC));
    }

    /** Reads yyyy-MM-dd'T'HH:mm:ss (or just yyyy-MM-dd) as UTC; null if blank or unreadable. */
    static Date parseDate(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            s = s.trim();
            if (s.length() == 10) s += "T00:00:00";
            return Date.from(LocalDateTime.parse(s.substring(0, 19), DATE).toInstant(ZoneOffset.UTC));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The root element of a request body, or null when there is none or it is not XML. */
    static Element parse(byte[] body) {
        if (body == null || body.length == 0) return null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The direct child element with this local name, or null. */
    static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    /** The trimmed text of a direct child element, or null if it is missing or empty. */
    static String text(Element parent, String name) {
        Element e = child(parent, name);
        String s = e == null ? null : e.getTextContent().trim();
        return s == null || s.isEmpty() ? null : s;
    }
}
