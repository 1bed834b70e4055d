// Stand-in for the app's backend server (the service/api/events-api hosts on :8080 and the blob
// storage on :80): the in-memory state and the seed loader.
package backend;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Everything the backend knows. Seed times are hours relative to the moment of loading. */
final class Model {
    static final class Person {
        String id, name, email, password, image, phone, gender = "None", device;
        String about = "", street = "", postal = "", city = "", country = "";
        String facebook, twitter, twitterSecret;
        Date registered = new Date(), born;
        boolean allowPush = true, publishToFacebook, chat;
        final Set<String> favorites = new LinkedHashSet<>();
    }

    static final class Location {
        String id, name, image, description, street, city, country, managerId;
        double lat, lon;
    }

    static final class Event {
        String id, name, description, image, locationId, managerId;
        Date begin, end;
        int pin;
        /** Its guests' posts and comments await the manager's approval. */
        boolean moderated;
        final Map<String, Date> guests = new LinkedHashMap<>();
        final Set<String> blocked = new HashSet<>();
    }

    /** A post (parent = event), a comment (parent = post) or an event notification (parent = event). */
    static final class Item {
        String id, parent, by, text, image;
        Date created, modified;
        boolean deleted, pending;
        final Set<String> likes = new LinkedHashSet<>();
    }

    /** A push message: its type name, the person it is for, and its body as the push call serves it. */
    static final class Push {
        String id, type, personId, xml;
    }

    final Map<String, Person> persons = new LinkedHashMap<>();
    final Map<String, Location> locations = new LinkedHashMap<>();
    final Map<String, Event> events = new LinkedHashMap<>();
    final Map<String, Item> posts = new LinkedHashMap<>();
    final Map<String, Item> comments = new LinkedHashMap<>();
    final Map<String, Item> notes = new LinkedHashMap<>();
    final Map<String, Push> pushes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> blobs = new HashMap<>();
    final Map<String, List<String[]>> devices = new HashMap<>();

    static Model load(File seed) {
        Model m = new Model();
        long now = System.currentTimeMillis();
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            root = f.newDocumentBuilder().parse(seed).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed file " + seed.getAbsolutePath(), e);
        }
        for (Element e : all(root, "person")) {
            Person p = new Person();
            p.id = e.getAttribute("id");
            p.name = e.getAttribute("name");
            p.email = e.getAttribute("email");
            p.password = e.getAttribute("password");
            p.image = opt(e, "image");
            p.phone = opt(e, "phone");
            p.gender = e.getAttribute("gender");
            p.born = Xml.parseDate(e.getAttribute("born"));
            p.registered = at(now, e, "registered");
            p.about = e.getTextContent().trim();
            p.street = e.getAttribute("street");
            p.postal = e.getAttribute("postal");
            p.city = e.getAttribute("city");
            p.country = e.getAttribute("country");
            p.facebook = opt(e, "facebook");
            p.twitter = opt(e, "twitter");
            p.twitterSecret = opt(e, "twitterSecret");
            m.persons.put(p.id, p);
        }
        for (Element e : all(root, "location")) {
            Location l = new Location();
            l.id = e.getAttribute("id");
            l.name = e.getAttribute("name");
            l.image = opt(e, "image");
            l.description = e.getTextContent().trim();
            l.street = e.getAttribute("street");
            l.city = e.getAttribute("city");
            l.country = e.getAttribute("country");
            l.managerId = opt(e, "manager");
            l.lat = Double.parseDouble(e.getAttribute("lat"));
            l.lon = Double.parseDouble(e.getAttribute("lon"));
            m.locations.put(l.id, l);
        }
        for (Element e : all(root, "event")) {
            Event v = new Event();
            v.id = e.getAttribute("id");
            v.name = e.getAttribute("name");
            v.description = e.getTextContent().trim();
            v.image = opt(e, "image");
            v.locationId = e.getAttribute("location");
            v.managerId = e.getAttribute("manager");
            v.begin = at(now, e, "begin");
            v.end = at(now, e, "end");
            v.pin = e.hasAttribute("pin") ? Integer.parseInt(e.getAttribute("pin")) : 0;
            v.moderated = e.getAttribute("moderated").equals("true");
            m.events.put(v.id, v);
        }
        for (Element e : all(root, "checkin")) {
            Event v = m.events.get(e.getAttribute("event"));
            v.guests.put(e.getAttribute("person"), at(now, e, "at"));
            if (e.getAttribute("blocked").equals("true")) v.blocked.add(e.getAttribute("person"));
        }
        for (Element e : all(root, "favorite")) {
            m.persons.get(e.getAttribute("person")).favorites.add(e.getAttribute("location"));
        }
        item(m.posts, root, "post", now);
        item(m.comments, root, "comment", now);
        item(m.notes, root, "notification", now);
        for (Element e : all(root, "like")) {
            Item i = e.hasAttribute("post") ? m.posts.get(e.getAttribute("post")) : m.comments.get(e.getAttribute("comment"));
            i.likes.add(e.getAttribute("by"));
        }
        for (Element e : all(root, "blob")) {
            m.blobs.put(e.getAttribute("container") + "/" + e.getAttribute("id"), e.getTextContent().trim());
        }
        return m;
    }

    private static void item(Map<String, Item> into, Element root, String tag, long now) {
        for (Element e : all(root, tag)) {
            Item i = new Item();
            i.id = e.getAttribute("id");
            i.parent = e.getAttribute("parent");
            i.by = e.getAttribute("by");
            i.text = e.getTextContent().trim();
            i.image = opt(e, "image");
            i.created = i.modified = at(now, e, "at");
            into.put(i.id, i);
        }
    }

    private static List<Element> all(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    private static String opt(Element e, String attribute) {
        return e.hasAttribute(attribute) ? e.getAttribute(attribute) : null;
    }

    private static Date at(long now, Element e, String attribute) {
        double hours = e.hasAttribute(attribute) ? Double.parseDouble(e.getAttribute(attribute)) : 0;
        return new Date((now / 1000 + Math.round(hours * 3600)) * 1000);
    }
}
