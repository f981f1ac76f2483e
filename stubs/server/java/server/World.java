package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import ru.daldeno.proto.entities.Entity;
import ru.daldeno.proto.entities.Event;

/**
 * Everything the stand-in server knows: the seeded world (places, posts, quizzes, quest templates,
 * colours, names, addresses) and what clients sent since the start (accounts, posts, comments,
 * votes, photos, subscriptions, quests, walks, quiz answers, events, tracks). It also holds the
 * rules that change that state: karma, levels, colours and the events they cause.
 *
 * Not thread safe on its own: the connection threads lock the world while they handle a request.
 */
class World {

    static final int QUEST_ACTIVE = 1;
    static final int QUEST_EXPIRED = 2;
    static final int QUEST_COMPLETED = 4;
    static final int QUEST_RESET = 8;
    static final int DEFAULT_QUEST = 1;
    static final int MINI_QUEST = 2;
    static final int DAY = 24 * 3600;
    static final int START_KARMA = 20;   // a new account's karma, enough for a few votes

    // Karma categories, in the order of the event digest (Event.KarmaStats fields 4 to 13).
    static final int K_QUESTS = 0, K_WALKS = 1, K_RESET = 2, K_EXTEND = 3, K_MY_POSTS = 4,
            K_MY_COMMENTS = 5, K_OTHER_POSTS = 6, K_OTHER_COMMENTS = 7, K_QUIZ = 8, K_MY_QUIZZES = 9;

    /** A user account (proto User). */
    static class Account {
        int id;
        String name, password, email, session, pushKey;
        boolean woman, emailConfirmed;
        String lang;
        Set<String> devices = new HashSet<>();
        int created;
        int rating;
        int levelBase, questsDone, walksDone;
        String color = "gray";
        boolean hasPosition;
        double lat, lon;
        List<double[]> track = new ArrayList<>();
        // post id -> 1 answered right, -1 answered wrong, 0 ignored
        Map<Integer, Integer> quizzes = new HashMap<>();
        Set<Integer> templatesDone = new HashSet<>();
        List<int[]> ledger = new ArrayList<>();   // {time, category, delta}
        int digestAt;
        boolean walkFailed;

        int level() {
            return levelBase + questsDone + walksDone;
        }
    }

    /** An object on the map (proto Item). Places without a fact post are not shown on the map. */
    static class Place {
        int id;
        String caption, address, city;
        double lat, lon;
        int created;
        List<Integer> posts = new ArrayList<>();
    }

    /** A post (proto Post): a fact about a place or a quiz with a hidden answer point. */
    static class Entry {
        int id, author, place, photo, created, baseRating;
        boolean quiz;
        String text, lang;   // lang: the language code it is written in ("en", "ru")
        List<String> tags = new ArrayList<>();
        Map<Integer, Integer> votes = new HashMap<>();
        List<Integer> comments = new ArrayList<>();
        int seenComments;
        double answerLat, answerLon;
        String answerAddress;
        int bonus, successes, failures;

        int rating() {
            int sum = baseRating;
            for (int v : votes.values()) {
                sum += v;
            }
            return sum;
        }
    }

    /** A comment (proto Comment). */
    static class Remark {
        int id, post, author, created;
        String text;
        Map<Integer, Integer> votes = new HashMap<>();

        int rating() {
            int sum = 0;
            for (int v : votes.values()) {
                sum += v;
            }
            return sum;
        }
    }

    /** An uploaded or seeded photo (proto Media); seeded ones have no bytes of their own. */
    static class Photo {
        int id, owner, place, created;
        byte[] bytes;
        double lat, lon;
    }

    /** A quest of one user (proto Quest): a default quest at a template place or a mini quest. */
    static class Task {
        int id, owner, type, place, bonus, created, expires, completed, walk, photo;
        int template = -1;
        boolean dropped, reset, extended;

        int state(int now) {
            if (completed != 0) return QUEST_COMPLETED;
            if (dropped) return QUEST_RESET;
            if (expires < now) return QUEST_EXPIRED;
            return QUEST_ACTIVE;
        }

        boolean open() {
            return completed == 0 && !dropped;
        }
    }

    /** A walk (proto Walk): a chain of mini quests from one point to another. */
    static class Trip {
        int id, owner, created, updated, expires, completed, distance;
        double fromLat, fromLon, toLat, toLon;
        String toAddress;
        boolean active = true;
        List<Integer> quests = new ArrayList<>();
    }

    /** An event in a user's event feed (proto Event). */
    static class Note {
        int id, owner, created;
        Event.Type type;
        Integer post, comment, quest, sourceUser, level, karma, walk;
        String color, text, address;
        List<Integer> targets = new ArrayList<>();
        int[] stats;
        boolean unread = true;
    }

    /** A subscription (proto Subscription) to a user, a place or a tag. */
    static class Follow {
        int id, owner;
        Entity target;   // ENTITY_USER, ENTITY_ITEM or ENTITY_TAG
        int ref;         // the user or item id
        String tag;
    }

    /** A confirmation code sent "by e-mail". */
    static class Code {
        String code, email;
        int user;
        boolean password;   // true: password reset, false: e-mail confirmation
    }

    // seed
    double centreLat, centreLon;
    String city = "";
    List<String> names = new ArrayList<>();
    List<Object[]> addresses = new ArrayList<>();   // {lat, lon, text}
    List<int[]> templates = new ArrayList<>();      // {place id, bonus}
    Map<String, Integer> colourLevels = new LinkedHashMap<>();
    byte[] placeholder;

    // state
    Map<Integer, Account> accounts = new LinkedHashMap<>();
    Map<Integer, Place> places = new LinkedHashMap<>();
    Map<Integer, Entry> entries = new LinkedHashMap<>();
    Map<Integer, Remark> remarks = new LinkedHashMap<>();
    Map<Integer, Photo> photos = new HashMap<>();
    Map<Integer, Task> tasks = new LinkedHashMap<>();
    Map<Integer, Trip> trips = new LinkedHashMap<>();
    Map<Integer, Note> notes = new LinkedHashMap<>();
    Map<Integer, Follow> follows = new LinkedHashMap<>();
    Map<String, Integer> tags = new LinkedHashMap<>();   // title -> id
    Map<String, Code> codes = new HashMap<>();           // code -> pending confirmation
    Map<String, String> lastCodes = new HashMap<>();     // e-mail -> last code sent

    private int lastId = 100;
    final Random random = new Random();
    private final SecureRandom secure = new SecureRandom();

    int nextId() {
        return ++lastId;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- seed

    /**
     * Reads the seed file: lines of kind|field|field..., '#' starts a comment. Kinds: centre, user,
     * item, post, comment, quiz, quest, color, tag, name, address (see the file itself).
     */
    void load(InputStream seed, InputStream jpeg) throws IOException {
        placeholder = readAll(jpeg);
        Map<String, Integer> placeKeys = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "centre":
                    centreLat = Double.parseDouble(f[1]);
                    centreLon = Double.parseDouble(f[2]);
                    city = f[3];
                    break;
                case "user": {
                    Account a = newAccount(f[1], f[2], f[3], "1".equals(f[4]), null);
                    a.emailConfirmed = true;
                    a.rating = Integer.parseInt(f[5]);
                    a.levelBase = Integer.parseInt(f[6]);
                    a.color = f[7];
                    a.created -= 30 * DAY;
                    break;
                }
                case "item": {
                    Place p = newPlace(Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5]);
                    p.caption = f[2];
                    placeKeys.put(f[1], p.id);
                    break;
                }
                case "post": {
                    int author = accountByName(f[2]).id;
                    int place = placeKeys.get(f[1]);
                    Entry e = newEntry(author, place, f[7], f[6], newPhoto(author, place, null, 0, 0).id);
                    e.created = now() - Integer.parseInt(f[3]) * 3600;
                    e.baseRating = Integer.parseInt(f[4]);
                    e.lang = f[5];
                    break;
                }
                case "comment": {
                    Place p = places.get(placeKeys.get(f[1]));
                    newRemark(p.posts.get(p.posts.size() - 1), accountByName(f[2]).id, f[3]);
                    break;
                }
                case "quiz": {
                    Account author = accountByName(f[1]);
                    Place hint = newPlace(centreLat, centreLon, city);
                    hint.caption = city;
                    Entry e = newEntry(author.id, hint.id, f[9], f[8],
                            newPhoto(author.id, hint.id, null, 0, 0).id);
                    e.quiz = true;
                    e.answerLat = Double.parseDouble(f[2]);
                    e.answerLon = Double.parseDouble(f[3]);
                    e.answerAddress = f[4];
                    e.bonus = Integer.parseInt(f[5]);
                    e.baseRating = e.bonus;
                    e.created = now() - Integer.parseInt(f[6]) * 3600;
                    e.lang = f[7];
                    break;
                }
                case "quest": {
                    Place p = newPlace(Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3]);
                    p.caption = f[3];
                    templates.add(new int[]{p.id, Integer.parseInt(f[4])});
                    break;
                }
                case "color":
                    colourLevels.put(f[1], Integer.parseInt(f[2]));
                    break;
                case "tag":
                    tagId(f[1]);
                    break;
                case "name":
                    names.add(f[1]);
                    break;
                case "address":
                    addresses.add(new Object[]{Double.parseDouble(f[1]), Double.parseDouble(f[2]), f[3]});
                    break;
                default:
                    throw new IOException("unknown seed line: " + line);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- creation

    Account newAccount(String name, String password, String email, boolean woman, String device) {
        Account a = new Account();
        a.id = nextId();
        a.name = name;
        a.password = empty(password) ? null : password;
        a.email = empty(email) ? null : email;
        a.woman = woman;
        if (!empty(device)) a.devices.add(device);
        a.created = now();
        a.digestAt = 0;
        a.session = newToken();
        accounts.put(a.id, a);
        return a;
    }

    Place newPlace(double lat, double lon, String address) {
        Place p = new Place();
        p.id = nextId();
        p.lat = lat;
        p.lon = lon;
        p.address = address;
        p.city = city;
        p.created = now();
        places.put(p.id, p);
        return p;
    }

    Photo newPhoto(int owner, int place, byte[] bytes, double lat, double lon) {
        Photo ph = new Photo();
        ph.id = nextId();
        ph.owner = owner;
        ph.place = place;
        ph.bytes = bytes;
        ph.lat = lat;
        ph.lon = lon;
        ph.created = now();
        photos.put(ph.id, ph);
        return ph;
    }

    /** Tags come as one space separated string from the seed. */
    Entry newEntry(int author, int place, String text, String tagLine, int photo) {
        List<String> list = new ArrayList<>();
        for (String t : tagLine.split(" ")) {
            list.add(t);
        }
        return newEntry(author, place, text, list, photo);
    }

    Entry newEntry(int author, int place, String text, List<String> tagList, int photo) {
        Entry e = new Entry();
        e.id = nextId();
        e.author = author;
        e.place = place;
        e.text = text;
        e.lang = accounts.get(author).lang;
        e.photo = photo;
        e.created = now();
        for (String t : tagList) {
            String title = t == null ? "" : t.trim();
            if (!title.isEmpty() && !e.tags.contains(title)) {
                e.tags.add(title);
                tagId(title);
            }
        }
        entries.put(e.id, e);
        places.get(place).posts.add(e.id);
        return e;
    }

    Remark newRemark(int post, int author, String text) {
        Remark r = new Remark();
        r.id = nextId();
        r.post = post;
        r.author = author;
        r.text = text;
        r.created = now();
        remarks.put(r.id, r);
        entries.get(post).comments.add(r.id);
        return r;
    }

    Note note(int owner, Event.Type type) {
        Note n = new Note();
        n.id = nextId();
        n.owner = owner;
        n.type = type;
        n.created = now();
        notes.put(n.id, n);
        return n;
    }

    int tagId(String title) {
        Integer id = tags.get(title);
        if (id == null) {
            id = nextId();
            tags.put(title, id);
        }
        return id;
    }

    String newToken() {
        return Long.toHexString(secure.nextLong()) + Long.toHexString(secure.nextLong());
    }

    /** Makes a six digit code for an e-mail and logs it, as if it had been mailed. */
    String newCode(Account a, String email, boolean password) {
        Code c = new Code();
        do {
            c.code = String.format("%06d", secure.nextInt(1000000));
        } while (codes.containsKey(c.code));
        c.email = email;
        c.user = a.id;
        c.password = password;
        codes.put(c.code, c);
        lastCodes.put(email.toLowerCase(), c.code);
        System.out.println("[server] " + (password ? "password reset" : "e-mail confirmation")
                + " code for " + email + ": " + c.code);
        return c.code;
    }

    // ---------------------------------------------------------------- look-ups

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (a.name.equalsIgnoreCase(name.trim())) return a;
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** A place is on the map when it has at least one fact post. */
    boolean visible(Place p) {
        return best(p) != null;
    }

    /** The place's fact post with the highest rating, the newest on a tie. */
    Entry best(Place p) {
        Entry best = null;
        for (int id : p.posts) {
            Entry e = entries.get(id);
            if (e.quiz) continue;
            if (best == null || e.rating() > best.rating()
                    || (e.rating() == best.rating() && e.created > best.created)) {
                best = e;
            }
        }
        return best;
    }

    /** The nearest known address within 300 m, else the coordinates. */
    String addressNear(double lat, double lon) {
        String found = null;
        double min = 300;
        for (Object[] a : addresses) {
            double d = distance(lat, lon, (Double) a[0], (Double) a[1]);
            if (d < min) {
                min = d;
                found = (String) a[2];
            }
        }
        for (Place p : places.values()) {
            double d = distance(lat, lon, p.lat, p.lon);
            if (d < min && visible(p)) {
                min = d;
                found = p.address;
            }
        }
        return found != null ? found : String.format(java.util.Locale.US, "%.5f, %.5f", lat, lon);
    }

    boolean follows(int owner, Entity target, int ref, String tag) {
        return findFollow(owner, target, ref, tag) != null;
    }

    Follow findFollow(int owner, Entity target, int ref, String tag) {
        for (Follow f : follows.values()) {
            if (f.owner == owner && f.target == target
                    && (tag != null ? tag.equalsIgnoreCase(f.tag) : f.ref == ref)) {
                return f;
            }
        }
        return null;
    }

    int unreadNotes(int owner) {
        int n = 0;
        for (Note note : notes.values()) {
            if (note.owner == owner && note.unread) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- rules

    /** Changes a user's karma and books it under a category for the digest and the income. */
    void karma(Account a, int category, int delta) {
        if (delta == 0) return;
        a.rating += delta;
        a.ledger.add(new int[]{now(), category, delta});
    }

    /** Karma booked within the last period; positive entries only when onlyIncome is set. */
    int karmaSince(Account a, int since, boolean onlyIncome) {
        int sum = 0;
        for (int[] k : a.ledger) {
            if (k[0] >= since && (!onlyIncome || k[2] > 0)) sum += k[2];
        }
        return sum;
    }

    /** Counts a finished quest or walk: one level up, and the colours that level unlocks. */
    void levelUp(Account a, Task quest, Trip trip, boolean walk) {
        if (walk) a.walksDone++; else a.questsDone++;
        Note n = note(a.id, Event.Type.EVENT_LEVEL);
        n.level = a.level();
        if (trip != null) {
            n.walk = trip.id;
            n.address = trip.toAddress;
        } else {
            n.quest = quest.id;
            n.address = places.get(quest.place).address;
            n.targets.add(quest.place);
        }
        for (Map.Entry<String, Integer> c : colourLevels.entrySet()) {
            if (c.getValue() == a.level()) {
                Note cn = note(a.id, Event.Type.EVENT_COLOR);
                cn.color = c.getKey();
            }
        }
    }

    List<String> unlockedColours(Account a) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Integer> c : colourLevels.entrySet()) {
            if (c.getValue() <= a.level() || c.getKey().equals(a.color)) list.add(c.getKey());
        }
        return list;
    }

    /** Gives the user a default quest for every template not done yet, unless some are open. */
    void issueQuests(Account a, boolean afterReset) {
        int now = now();
        for (Task t : tasks.values()) {
            if (t.owner == a.id && t.type == DEFAULT_QUEST && t.open()) return;
        }
        for (int i = 0; i < templates.size(); i++) {
            if (a.templatesDone.contains(i)) continue;
            Task t = new Task();
            t.id = nextId();
            t.owner = a.id;
            t.type = DEFAULT_QUEST;
            t.template = i;
            t.place = templates.get(i)[0];
            t.bonus = templates.get(i)[1];
            t.created = now;
            t.expires = now + DAY;
            t.reset = afterReset;
            tasks.put(t.id, t);
        }
    }

    /**
     * Builds a walk of mini quests on the line from one point to another, one every 500 m or so
     * (2 to 5), the last one at the target. A previous active walk of the user is abandoned.
     */
    Trip startWalk(Account a, double fromLat, double fromLon, double toLat, double toLon) {
        for (Trip old : trips.values()) {
            if (old.owner == a.id && old.active) abandon(old);
        }
        int now = now();
        Trip w = new Trip();
        w.id = nextId();
        w.owner = a.id;
        w.created = now;
        w.updated = now;
        w.expires = now + DAY;
        w.fromLat = fromLat;
        w.fromLon = fromLon;
        w.toLat = toLat;
        w.toLon = toLon;
        w.distance = (int) distance(fromLat, fromLon, toLat, toLon);
        w.toAddress = addressNear(toLat, toLon);
        int count = Math.max(2, Math.min(5, (int) Math.round(w.distance / 500.0)));
        for (int i = 1; i <= count; i++) {
            double lat = fromLat + (toLat - fromLat) * i / count;
            double lon = fromLon + (toLon - fromLon) * i / count;
            Place p = newPlace(lat, lon, addressNear(lat, lon));
            p.caption = p.address;
            Task t = new Task();
            t.id = nextId();
            t.owner = a.id;
            t.type = MINI_QUEST;
            t.place = p.id;
            t.bonus = 5;
            t.created = now;
            t.expires = w.expires;
            t.walk = w.id;
            tasks.put(t.id, t);
            w.quests.add(t.id);
        }
        trips.put(w.id, w);
        return w;
    }

    /** The user's active walk, if any; a walk past its expiry is abandoned first. */
    Trip activeTrip(Account a) {
        Trip active = null;
        for (Trip t : trips.values()) {
            if (t.owner == a.id && t.active) {
                if (t.expires < now()) abandon(t); else active = t;
            }
        }
        return active;
    }

    void abandon(Trip w) {
        w.active = false;
        w.updated = now();
        for (int id : w.quests) {
            Task t = tasks.get(id);
            if (t.open()) t.dropped = true;
        }
    }

    /** Called after a mini quest changed: finishes the walk when none of its quests is open. */
    void checkWalk(Trip w) {
        if (!w.active) return;
        int done = 0, bonus = 0;
        for (int id : w.quests) {
            Task t = tasks.get(id);
            if (t.open()) return;
            if (t.completed != 0) {
                done++;
                bonus += t.bonus;
            }
        }
        w.active = false;
        w.updated = now();
        if (done == 0) return;
        w.completed = w.updated;
        Account a = accounts.get(w.owner);
        karma(a, K_WALKS, bonus);
        Note n = note(a.id, Event.Type.EVENT_MINI_QUEST_COMPLETED);
        n.walk = w.id;
        n.karma = bonus;
        n.address = w.toAddress;
        for (int id : w.quests) {
            n.targets.add(tasks.get(id).place);
        }
        levelUp(a, null, w, true);
    }

    /** Makes a karma digest of what was booked since the last one, at most once an hour. */
    void digest(Account a) {
        int now = now();
        if (now - a.digestAt < 3600) return;
        int[] sums = new int[10];
        boolean any = false;
        for (int[] k : a.ledger) {
            if (k[0] > a.digestAt && k[0] <= now) {
                sums[k[1]] += k[2];
                any = true;
            }
        }
        if (!any) return;
        a.digestAt = now;
        Note n = note(a.id, Event.Type.EVENT_KARMA_DIGEST);
        n.stats = sums;
        n.karma = 0;
        for (int s : sums) {
            n.karma += s;
        }
    }
}
