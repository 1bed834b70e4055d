// Stand-in for the app's backend server (the service/api/events-api hosts on :8080 and the blob
// storage on :80): the API calls, one object per request, run while the backend's lock is held.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.w3c.dom.Element;

/** Reads a call's query or XML body, checks the caller's access token, changes the model and writes the reply. */
final class Api {
    static final String OTHER = "E0000", DELETED = "E0001", REGISTERED = "E1001", PASSWORD = "E1002",
            EMAIL = "E1003", BLOCKED = "E1004", NO_TWITTER = "E1005", TWITTER_TAKEN = "E1006";

    /** The reply's root element for each path; the calls the app reads as a bare Response get root Response. */
    private static final Map<String, String> ROOTS = new HashMap<>();
    /** Elements that a reply class requires: error replies carry them too, so that they still parse. */
    private static final Map<String, String> REQUIRED = Map.of(
            "GetEventGuestsExtendedResponse", "<EventGuests/>", "GetEventsResponse", "<EventInfos/>",
            "GetEventNotificationsResponse", "<Notifications/>", "GetEventPostsResponse", "<Posts/>",
            "GetEventPostLikesResponse", "<PostLikes/>", "GetEventPostCommentLikesResponse", "<CommentLikes/>",
            "LikePostCommentResponse", "<Likes>0</Likes>", "UnlikePostCommentResponse", "<Likes>0</Likes>",
            "GetLocationResponse", "<EventLocation/>");
    /** The calls made without an access token (refresh carries the old one in its body). */
    private static final Set<String> OPEN = Set.of("account/login", "account/loginbyfacebook", "account/loginbytwitter",
            "account/register", "account/registerbytwitter", "account/refreshaccesstoken");
    private static final Comparator<Model.Event> BY_BEGIN = Comparator.comparing(e -> e.begin);

    static {
        route("AccountService", "AccountInfoResponse", "account/login", "account/loginbyfacebook",
                "account/loginbytwitter", "account/refreshaccesstoken", "account/register", "account/registerbytwitter");
        route("AccountService", "GetPersonResponse", "account/update", "account/get");
        route("AccountService", "Response", "account/updatemobiledevicedata");
        for (String type : new String[] {"NewNotification", "NewPostComment", "PostCommentLike", "PostLike"}) {
            route("PushService", "Get" + type + "PushMessageResponse", "pushmessages/" + type.toLowerCase());
        }
        route("EventService", "GetEventResponse", "events");
        route("EventService", "GetEventGuestsExtendedResponse", "events/guestsextended");
        route("EventService", "GetEventsResponse", "events/coordinates", "events/location", "events/favorites",
                "events/visited", "events/search");
        route("EventService", "Response", "events/checkin", "events/deletenotification", "events/deletepost",
                "events/deletepostcomment", "events/blockeventguest", "events/unblockeventguest");
        route("EventService", "CreateNotificationResponse", "events/createnotification");
        route("EventService", "UpdateNotificationResponse", "events/updatenotification");
        route("EventService", "GetEventNotificationsResponse", "events/notifications");
        route("EventService", "CreatePostResponse", "events/createpostextended");
        route("EventService", "GetEventPostsResponse", "events/posts");
        route("EventService", "GetEventPostResponse", "events/post");
        route("EventService", "LikePostResponse", "events/likepost");
        route("EventService", "UnlikePostResponse", "events/unlikepost");
        route("EventService", "GetEventPostLikesResponse", "events/postlikes");
        route("EventService", "CreatePostCommentResponse", "events/createpostcomment");
        route("EventService", "GetEventPostCommentsResponse", "events/postcomments");
        route("EventService", "LikePostCommentResponse", "events/likepostcomment");
        route("EventService", "UnlikePostCommentResponse", "events/unlikepostcomment");
        route("EventService", "GetEventPostCommentLikesResponse", "events/postcommentlikes");
        route("LocationService", "GetLocationResponse", "locations");
        route("LocationService", "GetLocationsResponse", "locations/coordinates", "locations/eventmanager",
                "locations/locationmanager");
        route("LocationService", "Response", "locations/createeventlocationfavorite",
                "locations/deleteeventlocationfavorite");
    }

    private static void route(String service, String root, String... calls) {
        for (String call : calls) ROOTS.put("/" + service + ".svc/" + call, root);
    }

    /** Ends a call with an error reply carrying this code. */
    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    private final Model m;
    private final Map<String, String> sas;
    private final Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
    private Map<String, String> q;
    private Element body;
    private Model.Person me;

    Api(Model m, Map<String, String> sas) {
        this.m = m;
        this.sas = sas;
    }

    /** The reply XML of a call, or null if the path is none of the API's. */
    String call(String path, Map<String, String> query, byte[] bytes, String token) {
        String root = ROOTS.get(path);
        if (root == null) return null;
        String call = path.substring(path.indexOf(".svc/") + 5);
        q = query;
        body = Xml.parse(bytes);
        try {
            if (!OPEN.contains(call)) {
                me = m.persons.get(m.tokens.get(token));
                if (me == null) throw new Fail(OTHER);
            }
            Xml x = new Xml().el("ResponseStatus", "Ok");
            handle(call, x);
            return Xml.doc(root, x.toString());
        } catch (Fail f) {
            return Xml.doc(root, "<ResponseStatus>Error</ResponseStatus><ErrorCode>" + f.code + "</ErrorCode>"
                    + REQUIRED.getOrDefault(root, ""));
        }
    }

    private void handle(String call, Xml x) {
        switch (call) {
            case "account/login" -> {
                Model.Person p = byEmail(text("Email"));
                if (p == null || p.password == null || !p.password.equals(text("Password"))) throw new Fail(OTHER);
                account(x, p);
            }
            case "account/loginbyfacebook" -> {
                String token = need(text("FacebookAccessToken"));
                Model.Person p = find(o -> token.equals(o.facebook));
                if (p == null) {
                    p = newPerson("Facebook user", "facebook" + (m.persons.size() + 1) + "@pelrilor.example");
                    p.facebook = token;
                }
                account(x, p);
            }
            case "account/loginbytwitter" -> {
                String token = text("TwitterAccessToken"), secret = text("TwitterAccessTokenSecret");
                Model.Person p = find(o -> o.twitter != null && o.twitter.equals(token) && secret != null && secret.equals(o.twitterSecret));
                if (p == null) throw new Fail(NO_TWITTER);
                account(x, p);
            }
            case "account/registerbytwitter" -> {
                String email = text("Email"), token = need(text("TwitterAccessToken"));
                if (!validEmail(email)) throw new Fail(EMAIL);
                if (find(o -> token.equals(o.twitter)) != null) throw new Fail(TWITTER_TAKEN);
                if (byEmail(email) != null) throw new Fail(REGISTERED);
                Model.Person p = newPerson(email.substring(0, email.indexOf('@')), email);
                p.twitter = token;
                p.twitterSecret = String.valueOf(text("TwitterAccessTokenSecret"));
                account(x, p);
            }
            case "account/register" -> {
                String email = text("Email"), password = text("Password"), name = text("DisplayName");
                if (!validEmail(email)) throw new Fail(EMAIL);
                if (byEmail(email) != null) throw new Fail(REGISTERED);
                if (password == null || password.length() < 6) throw new Fail(PASSWORD);
                Model.Person p = newPerson(name != null ? name : email.substring(0, email.indexOf('@')), email);
                p.password = password;
                account(x, p);
            }
            case "account/refreshaccesstoken" -> {
                Model.Person p = m.persons.get(m.tokens.remove(String.valueOf(text("AccessToken"))));
                if (p == null) throw new Fail(OTHER);
                account(x, p);
            }
            case "account/update" -> {
                if (!me.id.equalsIgnoreCase(text("Id"))) throw new Fail(OTHER);
                Element address = Xml.child(body, "Address");
                me.name = text("DisplayName") != null ? text("DisplayName") : me.name;
                me.about = orEmpty(text("AboutMe"));
                me.street = orEmpty(Xml.text(address, "StreetAndNumber"));
                me.postal = orEmpty(Xml.text(address, "PostalCode"));
                me.city = orEmpty(Xml.text(address, "City"));
                me.country = orEmpty(Xml.text(address, "Country"));
                me.phone = value(text("MobilePhone"));
                me.image = value(text("ImageRef"));
                me.born = Xml.parseDate(text("DateOfBirth"));
                me.gender = Stream.of("Male", "Female").filter(g -> g.equalsIgnoreCase(text("Gender"))).findFirst().orElse("None");
                me.allowPush = "true".equals(text("AllowPushNotifications"));
                me.publishToFacebook = "true".equals(text("PublishPostsToFacebook"));
                me.chat = "true".equals(text("IsAvailableForChat"));
                person(x, "Person", me);
            }
            case "account/get" -> person(x, "Person", found(get(m.persons, q("personId"))));
            case "account/updatemobiledevicedata" -> {
                String device = text("MobileDeviceId");
                for (Model.Person p : m.persons.values()) if (device != null && device.equals(p.device)) p.device = null;
                me.device = device;
            }
            case "pushmessages/newnotification", "pushmessages/newpostcomment", "pushmessages/postcommentlike",
                    "pushmessages/postlike" -> {
                Model.Push p = found(get(m.pushes, q("id")));
                if (!p.personId.equals(me.id) || !call.equals("pushmessages/" + p.type.toLowerCase())) throw new Fail(OTHER);
                x.raw(p.xml);
            }
            case "events" -> {
                Model.Event e = event(q("eventId"));
                event(x, "Event", e, true);
                x.el("GuestCount", e.guests.size());
            }
            case "events/guestsextended" -> {
                Model.Event e = event(q("eventId"));
                Date before = Xml.parseDate(q("checkedInBefore"));
                x.open("EventGuests");
                for (String id : page(e.guests.keySet().stream()
                        .filter(id -> before == null || !e.guests.get(id).after(before))
                        .sorted((a, b) -> e.guests.get(b).compareTo(e.guests.get(a))))) {
                    x.open("NoctEventGuest").el("IsBlocked", e.blocked.contains(id));
                    person(x, "EventGuest", m.persons.get(id));
                    x.close("NoctEventGuest");
                }
                x.close("EventGuests");
            }
            case "events/coordinates" -> {
                double lat = number("latitude"), lon = number("longitude");
                events(x, "EventInfos", page(upcoming().sorted(Comparator.comparingDouble(
                        (Model.Event e) -> distance(m.locations.get(e.locationId), lat, lon)).thenComparing(BY_BEGIN))));
            }
            case "events/location" -> {
                Model.Location l = found(get(m.locations, q("eventLocationId")));
                events(x, "EventInfos", page(upcoming().filter(e -> e.locationId.equals(l.id)).sorted(BY_BEGIN)));
            }
            case "events/favorites" -> events(x, "EventInfos",
                    page(upcoming().filter(e -> me.favorites.contains(e.locationId)).sorted(BY_BEGIN)));
            case "events/visited" -> events(x, "EventInfos", page(m.events.values().stream()
                    .filter(e -> e.guests.containsKey(me.id)).sorted(BY_BEGIN.reversed())));
            case "events/search" -> {
                String expression = orEmpty(q("expression")).toLowerCase();
                events(x, "EventInfos", page(m.events.values().stream()
                        .filter(e -> (e.name + "\n" + e.description).toLowerCase().contains(expression))
                        .sorted(BY_BEGIN.reversed())));
            }
            case "events/checkin" -> {
                Model.Event e = event(text("EventId"));
                if (e.blocked.contains(me.id)) throw new Fail(BLOCKED);
                if (!running(e)) throw new Fail(OTHER);
                e.guests.putIfAbsent(me.id, now);
            }
            case "events/createnotification" -> {
                Model.Event e = managed(event(text("EventId")));
                Model.Item n = item(m.notes, e.id, need(text("Message")), null);
                for (String guest : e.guests.keySet()) {
                    if (!guest.equals(me.id) && !e.blocked.contains(guest)) {
                        push(guest, "NewNotification", e, new Xml().el("NotificationId", n.id).el("NotificationMessage", n.text));
                    }
                }
                notification(x, n);
            }
            case "events/updatenotification" -> {
                Model.Item n = live(m.notes, text("Id"));
                managed(m.events.get(n.parent));
                n.text = need(text("Message"));
                n.modified = now;
                notification(x, n);
            }
            case "events/deletenotification" -> {
                Model.Item n = live(m.notes, guid());
                managed(m.events.get(n.parent));
                n.deleted = true;
            }
            case "events/notifications" -> {
                Model.Event e = event(q("eventId"));
                x.open("Notifications");
                for (Model.Item n : page(m.notes.values().stream().filter(n -> n.parent.equals(e.id) && !n.deleted)
                        .sorted((a, b) -> b.created.compareTo(a.created)))) {
                    notification(x, n);
                }
                x.close("Notifications");
            }
            case "events/createpostextended" -> {
                Element post = Xml.child(body, "Post");
                Model.Event e = event(Xml.text(post, "EventId"));
                String content = Xml.text(post, "Content"), image = Xml.text(post, "ImageRef");
                if (e.blocked.contains(me.id)) throw new Fail(BLOCKED);
                if (content == null && image == null) throw new Fail(OTHER);
                Model.Item p = item(m.posts, e.id, content, image);
                p.pending = awaitsApproval(e);
                post(x.el("IsAuthorized", !p.pending), p);
            }
            case "events/deletepost" -> {
                Model.Item p = live(m.posts, guid());
                if (!me.id.equals(p.by)) managed(m.events.get(p.parent));
                p.deleted = true;
            }
            case "events/posts" -> {
                Model.Event e = event(q("eventId"));
                Date before = Xml.parseDate(q("createdBefore"));
                Comparator<Model.Item> order = Comparator.comparing(p -> p.created);
                if ("Likes".equalsIgnoreCase(q("sortColumn"))) {
                    order = Comparator.comparingInt((Model.Item p) -> p.likes.size()).thenComparing(order);
                }
                if (!"Asc".equalsIgnoreCase(q("sortDirection"))) order = order.reversed();
                x.open("Posts");
                for (Model.Item p : page(m.posts.values().stream()
                        .filter(p -> p.parent.equals(e.id) && !p.deleted && !p.pending && (before == null || !p.created.after(before)))
                        .sorted(order))) {
                    post(x, p);
                }
                x.close("Posts");
            }
            case "events/post" -> {
                Model.Item p = live(m.posts, q("postId"));
                if (p.pending) throw new Fail(OTHER);
                post(x, p);
            }
            case "events/likepost", "events/unlikepost" -> {
                Model.Item p = live(m.posts, text("PostId"));
                Model.Event e = m.events.get(p.parent);
                if (call.endsWith("/unlikepost")) {
                    p.likes.remove(me.id);
                } else if (e.blocked.contains(me.id)) {
                    throw new Fail(BLOCKED);
                } else if (p.likes.add(me.id) && !me.id.equals(p.by)) {
                    push(p.by, "PostLike", e, by("LikedBy", me).el("PostContent", p.text).el("PostId", p.id));
                }
                x.el("Likes", p.likes.size());
            }
            case "events/postlikes" -> likes(x, "PostLikes", "PostLike", live(m.posts, q("postId")));
            case "events/createpostcomment" -> {
                Model.Item p = live(m.posts, text("PostId"));
                Model.Event e = m.events.get(p.parent);
                if (e.blocked.contains(me.id)) throw new Fail(BLOCKED);
                Model.Item c = item(m.comments, p.id, need(text("Content")), null);
                c.pending = awaitsApproval(e);
                if (!c.pending && !me.id.equals(p.by)) {
                    push(p.by, "NewPostComment", e, by("CommentedBy", me).el("PostContent", p.text).el("PostId", p.id));
                }
                comment(x.el("IsAuthorized", !c.pending), c);
            }
            case "events/deletepostcomment" -> {
                Model.Item c = live(m.comments, guid());
                if (!me.id.equals(c.by)) managed(m.events.get(m.posts.get(c.parent).parent));
                c.deleted = true;
            }
            case "events/postcomments" -> {
                Model.Item p = live(m.posts, q("postId"));
                x.open("PostComments");
                m.comments.values().stream().filter(c -> c.parent.equals(p.id) && !c.deleted && !c.pending)
                        .sorted(Comparator.comparing(c -> c.created)).forEach(c -> comment(x, c));
                x.close("PostComments");
            }
            case "events/likepostcomment", "events/unlikepostcomment" -> {
                Model.Item c = live(m.comments, text("PostCommentId"));
                Model.Item p = live(m.posts, c.parent);
                Model.Event e = m.events.get(p.parent);
                if (call.endsWith("/unlikepostcomment")) {
                    c.likes.remove(me.id);
                } else if (e.blocked.contains(me.id)) {
                    throw new Fail(BLOCKED);
                } else if (c.likes.add(me.id) && !me.id.equals(c.by)) {
                    push(c.by, "PostCommentLike", e, by("LikedBy", me).el("PostCommentContent", c.text)
                            .el("PostCommentId", c.id).el("PostId", p.id));
                }
                x.el("Likes", c.likes.size());
            }
            case "events/postcommentlikes" -> likes(x, "CommentLikes", "CommentLike", live(m.comments, q("postCommentId")));
            case "events/blockeventguest", "events/unblockeventguest" -> {
                Model.Event e = managed(event(text("EventId")));
                Model.Person guest = found(get(m.persons, text("EventGuestId")));
                if (call.endsWith("/blockeventguest")) e.blocked.add(guest.id);
                else e.blocked.remove(guest.id);
            }
            case "locations" -> location(x, "EventLocation", found(get(m.locations, q("eventLocationId"))));
            case "locations/coordinates" -> {
                double lat = number("latitude"), lon = number("longitude");
                locations(x, m.locations.values().stream().sorted(Comparator.comparingDouble(l -> distance(l, lat, lon))));
            }
            case "locations/createeventlocationfavorite" ->
                    me.favorites.add(found(get(m.locations, text("EventLocationId"))).id);
            case "locations/deleteeventlocationfavorite" ->
                    me.favorites.remove(found(get(m.locations, text("EventLocationId"))).id);
            case "locations/eventmanager" -> {
                String id = orEmpty(q("eventManagerId")).toLowerCase();
                locations(x, m.locations.values().stream().filter(l -> m.events.values().stream()
                        .anyMatch(e -> e.locationId.equals(l.id) && e.managerId.equals(id))));
            }
            case "locations/locationmanager" -> {
                String id = orEmpty(q("locationManagerId")).toLowerCase();
                locations(x, m.locations.values().stream().filter(l -> id.equals(l.managerId)));
            }
            default -> throw new Fail(OTHER);
        }
    }

    // ---- replies

    private void account(Xml x, Model.Person p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        m.tokens.put(token, p.id);
        person(x, "Person", p);
        x.el("NoctAccessToken", token).el("ImageBlobToken", sas.get("images"))
                .el("PersonImageBlobToken", sas.get("personimages"));
    }

    private void person(Xml x, String tag, Model.Person p) {
        if (p == null) return;
        x.open(tag).el("Id", p.id).el("DisplayName", p.name).el("Email", p.email).el("ImageRef", p.image)
                .el("RegistrationTime", p.registered).el("IsActive", true).el("IsAvailableForChat", p.chat)
                .el("PublishPostsToFacebook", p.publishToFacebook).el("AllowPushNotifications", p.allowPush);
        if (p.born == null) x.nil("DateOfBirth");
        x.el("DateOfBirth", p.born).el("Gender", p.gender).el("MobilePhone", p.phone).open("Address")
                .el("City", p.city, Xml.ENTITIES).el("Country", p.country, Xml.ENTITIES)
                .el("PostalCode", p.postal, Xml.ENTITIES).el("StreetAndNumber", p.street, Xml.ENTITIES)
                .close("Address").el("AboutMe", p.about).close(tag);
    }

    private void event(Xml x, String tag, Model.Event e, boolean full) {
        boolean in = e.guests.containsKey(me.id) || me.id.equals(e.managerId);
        x.open(tag).el("Id", e.id).el("EventName", e.name).el("Description", e.description).el("ImageRef", e.image)
                .el("IsActivePersonCheckedIn", in).el("IsFavorite", me.favorites.contains(e.locationId))
                .el("IsEventVisited", in && !e.end.after(now)).el("CanGuestsCheckIn", running(e))
                .el("EventManagerId", e.managerId).el("BeginTime", e.begin).el("EndTime", e.end)
                .el("EventLocationId", e.locationId);
        location(x, "EventLocation", m.locations.get(e.locationId));
        if (full) {
            if (e.pin > 0) x.el("CheckInCode", e.pin);
            person(x, "EventManager", m.persons.get(e.managerId));
        }
        x.close(tag);
    }

    private void events(Xml x, String tag, List<Model.Event> events) {
        x.open(tag);
        for (Model.Event e : events) event(x, "NoctEventInfo", e, false);
        x.close(tag);
    }

    private void location(Xml x, String tag, Model.Location l) {
        x.open(tag).el("Id", l.id).el("Name", l.name).el("ImageRef", l.image)
                .el("IsFavorite", me.favorites.contains(l.id)).el("Description", l.description).el("Street", l.street)
                .el("City", l.city).el("Country", l.country).el("Latitude", l.lat).el("Longitude", l.lon)
                .el("LocationManagerId", l.managerId);
        if (l.managerId != null) person(x, "LocationManager", m.persons.get(l.managerId));
        x.close(tag);
    }

    /** Locations, each with its events that have not ended yet. */
    private void locations(Xml x, Stream<Model.Location> locations) {
        x.open("EventLocationsWithUpcomingEvents");
        for (Model.Location l : page(locations)) {
            x.open("EventLocationWithUpcomingEvents");
            location(x, "EventLocation", l);
            events(x, "UpcomingNoctEvents", upcoming().filter(e -> e.locationId.equals(l.id)).sorted(BY_BEGIN)
                    .collect(Collectors.toList()));
            x.close("EventLocationWithUpcomingEvents");
        }
        x.close("EventLocationsWithUpcomingEvents");
    }

    private void post(Xml x, Model.Item p) {
        x.open("Post").el("Id", p.id).el("Content", p.text).el("ImageRef", p.image).el("EventId", p.parent)
                .el("CreatedById", p.by);
        person(x, "CreatedBy", m.persons.get(p.by));
        x.el("IsLikedByActivePerson", p.likes.contains(me.id)).el("Likes", p.likes.size()).el("IsDeleted", p.deleted)
                .el("Comments", m.comments.values().stream().filter(c -> c.parent.equals(p.id) && !c.deleted && !c.pending).count());
        likes(x, "PostLikes", "PostLike", p);
        x.el("CreationTime", p.created).el("ModificationTime", p.modified).close("Post");
    }

    private void comment(Xml x, Model.Item c) {
        x.open("PostComment").el("Id", c.id).el("PostId", c.parent).el("Content", c.text).el("CreatedById", c.by);
        person(x, "CreatedBy", m.persons.get(c.by));
        x.el("IsLikedByActivePerson", c.likes.contains(me.id)).el("Likes", c.likes.size()).el("IsDeleted", c.deleted);
        likes(x, "CommentLikes", "CommentLike", c);
        x.el("CreationTime", c.created).el("ModificationTime", c.modified).close("PostComment");
    }

    private void notification(Xml x, Model.Item n) {
        x.open("Notification").el("Id", n.id).el("EventId", n.parent).el("Message", n.text)
                .el("CreationTime", n.created).el("ImageRef", n.image).close("Notification");
    }

    private void likes(Xml x, String tag, String entry, Model.Item liked) {
        x.open(tag);
        for (String id : liked.likes) {
            Model.Person p = m.persons.get(id);
            x.open(entry).el("PersonId", p.id).el("PersonDisplayName", p.name).el("PersonImageRef", p.image).close(entry);
        }
        x.close(tag);
    }

    /** The person fields of a push message, under the message's prefix (LikedBy, CommentedBy). */
    private static Xml by(String prefix, Model.Person p) {
        return new Xml().el(prefix + "ImageRef", p.image).el(prefix + "PersonDisplayName", p.name)
                .el(prefix + "PersonEmail", p.email).el(prefix + "PersonId", p.id);
    }

    /** Makes a push message for a person and queues it for the person's registered device. */
    private void push(String personId, String type, Model.Event e, Xml fields) {
        Model.Push p = new Model.Push();
        Model.Location l = m.locations.get(e.locationId);
        p.id = UUID.randomUUID().toString();
        p.type = type;
        p.personId = personId;
        p.xml = new Xml().open(type + "PushMessage").el("EventId", e.id).el("EventLocationId", l.id)
                .el("EventLocationName", l.name).el("EventName", e.name).el("MessageTimestamp", now)
                .raw(fields.toString()).close(type + "PushMessage").toString();
        m.pushes.put(p.id, p);
        Model.Person to = m.persons.get(personId);
        if (to.device != null && to.allowPush) {
            m.devices.computeIfAbsent(to.device, d -> new ArrayList<>()).add(new String[] {type, p.id});
        }
    }

    // ---- model helpers

    private Model.Person newPerson(String name, String email) {
        Model.Person p = new Model.Person();
        p.id = UUID.randomUUID().toString();
        p.name = name;
        p.email = email;
        p.registered = now;
        m.persons.put(p.id, p);
        return p;
    }

    private Model.Item item(Map<String, Model.Item> into, String parent, String text, String image) {
        Model.Item i = new Model.Item();
        i.id = UUID.randomUUID().toString();
        i.parent = parent;
        i.by = me.id;
        i.text = text;
        i.image = image;
        i.created = i.modified = now;
        into.put(i.id, i);
        return i;
    }

    private Model.Person find(Predicate<Model.Person> test) {
        return m.persons.values().stream().filter(test).findFirst().orElse(null);
    }

    private Model.Person byEmail(String email) {
        return email == null ? null : find(p -> email.equalsIgnoreCase(p.email));
    }

    private static <T> T get(Map<String, T> map, String id) {
        return id == null ? null : map.get(id.trim().toLowerCase());
    }

    private static <T> T found(T t) {
        if (t == null) throw new Fail(OTHER);
        return t;
    }

    private Model.Event event(String id) {
        return found(get(m.events, id));
    }

    /** The event, if the caller is its manager. */
    private Model.Event managed(Model.Event e) {
        if (!me.id.equals(e.managerId)) throw new Fail(OTHER);
        return e;
    }

    /** A post, comment or notification that exists and is not deleted. */
    private static Model.Item live(Map<String, Model.Item> items, String id) {
        Model.Item i = found(get(items, id));
        if (i.deleted) throw new Fail(DELETED);
        return i;
    }

    private Stream<Model.Event> upcoming() {
        return m.events.values().stream().filter(e -> e.end.after(now));
    }

    /** A post or comment waits for the manager's approval at a moderated event; the app has no call that approves. */
    private boolean awaitsApproval(Model.Event e) {
        return e.moderated && !me.id.equals(e.managerId);
    }

    private boolean running(Model.Event e) {
        return !now.before(e.begin) && now.before(e.end);
    }

    /** Orders by great-circle distance (the angle is enough to sort by). */
    private static double distance(Model.Location l, double lat, double lon) {
        double dLat = Math.toRadians(l.lat - lat), dLon = Math.toRadians(l.lon - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(l.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.asin(Math.sqrt(Math.min(1, a)));
    }

    private <T> List<T> page(Stream<T> items) {
        int skip = Math.max(0, (int) number("skip")), take = q.containsKey("take") ? (int) number("take") : -1;
        return items.skip(skip).limit(take < 0 ? Long.MAX_VALUE : take).collect(Collectors.toList());
    }

    // ---- request reading

    private String q(String name) {
        return q.get(name);
    }

    private double number(String name) {
        try {
            return q.containsKey(name) ? Double.parseDouble(q.get(name)) : 0;
        } catch (NumberFormatException e) {
            throw new Fail(OTHER);
        }
    }

    private String text(String name) {
        return Xml.text(body, name);
    }

    /** The id in a hand-built guid body. */
    private String guid() {
        return body == null ? null : body.getTextContent().trim();
    }

    private static String need(String s) {
        if (s == null) throw new Fail(OTHER);
        return s;
    }

    /** The app writes a missing value into its hand-built bodies as the text "null". */
    private static String value(String s) {
        return s == null || s.equals("null") ? null : s;
    }

    private static String orEmpty(String s) {
        return s == null || s.equals("null") ? "" : s;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
