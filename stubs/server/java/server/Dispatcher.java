package server;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.daldeno.proto.*;
import ru.daldeno.proto.entities.*;

import server.World.Account;
import server.World.Code;
import server.World.Entry;
import server.World.Follow;
import server.World.Note;
import server.World.Photo;
import server.World.Place;
import server.World.Remark;
import server.World.Task;
import server.World.Trip;

/**
 * Answers one request packet: decodes the request message of its Function, works on the world and
 * builds the response message. A failure the client should show (a refused vote, a wrong quiz
 * answer, ...) is a RESPONSE whose status has success=false and the message the client translates;
 * an undecodable or unknown request, and a refused post photo upload (MEDIA without a command, whose
 * caller reads the media without looking at the status), get an ERROR packet carrying a Status.
 */
class Dispatcher {

    /** The user a connection is logged in as (0 = anonymous). */
    static class Session {
        int user;
    }

    /** A refusal with the message the client shows. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message);
        }
    }

    static final String MEDIA_URL = "http://api-server.example:7054/media/";
    static final int PAGE = 20;
    static final double PRICE_UP = 1, PRICE_DOWN = 2, PRICE_RESET = 5, PRICE_EXTEND = 3, PRICE_QUIZZES = 10;
    static final double QUIZ_DISTANCE = 300;

    private final World w;
    private final Wire wire = new Wire();
    // feed key -> the ids of that feed when its first page was made, so later pages stay stable
    private final Map<String, List<Integer>> feeds = new LinkedHashMap<String, List<Integer>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, List<Integer>> eldest) {
            return size() > 500;
        }
    };

    Dispatcher(World world) {
        w = world;
    }

    Packet answer(Session s, Packet request) {
        Function f = request.function;
        try {
            if (request.type != Packet.Type.REQUEST || f == null) {
                throw new IllegalArgumentException("not a request");
            }
            if (request.version != null && request.version.major != null
                    && request.version.major != Version.Value.MAJOR.getValue()) {
                throw new IllegalArgumentException("unsupported version " + request.version.major);
            }
            Class<? extends Message> requestClass = requestClass(f);
            byte[] buffer = request.buffer == null ? new byte[0] : request.buffer.toByteArray();
            Message message = wire.parseFrom(buffer, requestClass);
            Message response;
            try {
                response = handle(s, f, message);
            } catch (Refusal r) {
                // Api.createMedia (no command) reads media.item without looking at the status;
                // the quest upload (command CREATE) looks at it and would retry an IOException.
                if (f == Function.FUNC_MEDIA && ((MediaRequest) message).command == null) {
                    return error(r.getMessage());
                }
                response = failure(responseClass(requestClass), r.getMessage());
            }
            return new Packet.Builder()
                    .type(Packet.Type.RESPONSE)
                    .function(f)
                    .id(request.id)
                    .buffer(ByteString.of(response.toByteArray()))
                    .build();
        } catch (Exception e) {
            System.out.println("[server] " + f + ": " + e);
            return error(e instanceof UnsupportedOperationException ? "unsupported function" : "invalid params");
        }
    }

    static Packet error(String message) {
        return new Packet.Builder()
                .type(Packet.Type.ERROR)
                .buffer(ByteString.of(status(false, message).toByteArray()))
                .build();
    }

    /** FUNC_POST_FEED -> ru.daldeno.proto.PostFeedRequest; FUNC_WALK_GET is GetWalkRequest. */
    @SuppressWarnings("unchecked")
    static Class<? extends Message> requestClass(Function f) throws ClassNotFoundException {
        if (f == Function.FUNC_WALK_GET) return GetWalkRequest.class;
        StringBuilder name = new StringBuilder("ru.daldeno.proto.");
        for (String part : f.name().substring(5).split("_")) {
            name.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return (Class<? extends Message>) Class.forName(name.append("Request").toString());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Message> responseClass(Class<? extends Message> requestClass) throws ClassNotFoundException {
        return (Class<? extends Message>) Class.forName(requestClass.getName().replaceAll("Request$", "Response"));
    }

    /** Every response message has a required status; a refusal sets only that. */
    @SuppressWarnings("unchecked")
    static Message failure(Class<? extends Message> responseClass, String message) throws Exception {
        Class<?> builderClass = Class.forName(responseClass.getName() + "$Builder");
        Message.Builder<Message> builder = (Message.Builder<Message>) builderClass.getConstructor().newInstance();
        builderClass.getField("status").set(builder, status(false, message));
        return builder.build();
    }

    static Status status(boolean success, String message) {
        return new Status.Builder().success(success).message(message).build();
    }

    static Status ok() {
        return status(true, null);
    }

    private Account me(Session s) {
        return w.accounts.get(s.user);
    }

    private Account need(Session s) {
        Account a = me(s);
        if (a == null) throw new Refusal("authentication error");
        return a;
    }

    private static boolean has(Geo g) {
        return g != null && g.lat != null && g.lon != null;
    }

    private static boolean validEmail(String email) {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private Message handle(Session s, Function f, Message m) {
        switch (f) {
            case FUNC_USER: return user(s, (UserRequest) m);
            case FUNC_USER_LOGIN: return login(s, (UserLoginRequest) m);
            case FUNC_USER_LOGOUT:
                s.user = 0;
                return new UserLogoutResponse.Builder().status(ok()).build();
            case FUNC_USER_REGISTRATION: return register(s, (UserRegistrationRequest) m);
            case FUNC_USER_FEED: return userFeed(s, (UserFeedRequest) m);
            case FUNC_USER_LIST: return userList(s, (UserListRequest) m);
            case FUNC_USER_TRACK: return track(s, (UserTrackRequest) m);
            case FUNC_PASSWORD_CHANGE: return changePassword(s, (PasswordChangeRequest) m);
            case FUNC_PASSWORD_RESET: return resetPassword((PasswordResetRequest) m);
            case FUNC_RANDOM_NAME: return randomName();
            case FUNC_ITEM: return item(s, (ItemRequest) m);
            case FUNC_ITEM_FEED: return itemFeed(s, (ItemFeedRequest) m);
            case FUNC_ITEM_LIST: return itemList(s, (ItemListRequest) m);
            case FUNC_ITEM_RANGE: return itemRange(s, (ItemRangeRequest) m);
            case FUNC_ITEM_POSTS: return itemPosts(s, (ItemPostsRequest) m);
            case FUNC_POST: return post(s, (PostRequest) m);
            case FUNC_POST_FEED: return postFeed(s, (PostFeedRequest) m);
            case FUNC_POST_LIST: return postList(s, (PostListRequest) m);
            case FUNC_POST_VOTE: return votePost(s, (PostVoteRequest) m);
            case FUNC_POST_BEST: return bestPosts(s, (PostBestRequest) m);
            case FUNC_USER_POSTS_FEED: return userPosts(s, (UserPostsFeedRequest) m);
            case FUNC_TAG_POSTS_FEED: return tagPosts(s, (TagPostsFeedRequest) m);
            case FUNC_TAG_SEARCH: return tagSearch(s, (TagSearchRequest) m);
            case FUNC_COMMENT: return comment(s, (CommentRequest) m);
            case FUNC_COMMENT_FEED: return commentFeed((CommentFeedRequest) m);
            case FUNC_COMMENT_LIST: return commentList(s, (CommentListRequest) m);
            case FUNC_COMMENT_VOTE: return voteComment(s, (CommentVoteRequest) m);
            case FUNC_SUBSCRIPTION: return subscription(s, (SubscriptionRequest) m);
            case FUNC_MEDIA: return media(s, (MediaRequest) m);
            case FUNC_CONFIRMATION: return confirm(s, (ConfirmationRequest) m);
            case FUNC_QUEST_LIST: return questList(s, (QuestListRequest) m);
            case FUNC_QUEST_FEED: return questFeed(s, (QuestFeedRequest) m);
            case FUNC_QUEST_COMPLETE: return completeQuest(s, (QuestCompleteRequest) m);
            case FUNC_QUEST_EXTEND: return extendQuest(s, (QuestExtendRequest) m);
            case FUNC_QUEST_RESET: return resetQuest(s, (QuestResetRequest) m);
            case FUNC_QUEST_RESULT: return questResult(s);
            case FUNC_QUEST_START_MINI: return startWalk(s, (QuestStartMiniRequest) m);
            case FUNC_ACTIVE_WALK: return activeWalk(s);
            case FUNC_WALK_GET: return getWalk(s, (GetWalkRequest) m);
            case FUNC_QUIZ_CHECK: return checkQuiz(s, (QuizCheckRequest) m);
            case FUNC_QUIZ_IGNORE: return ignoreQuiz(s, (QuizIgnoreRequest) m);
            case FUNC_QUIZ_RESULTS: return quizResults(s);
            case FUNC_QUIZ_BUY: return buyQuizzes(s, (QuizBuyRequest) m);
            case FUNC_COLOR_LIST:
                return new ColorListResponse.Builder().status(ok()).colors(colours(me(s))).build();
            case FUNC_COLOR_SET: return setColour(s, (ColorSetRequest) m);
            case FUNC_EVENT_FEED: return eventFeed(s, (EventFeedRequest) m);
            case FUNC_EVENT_LIST: return eventList(s, (EventListRequest) m);
            case FUNC_LEADERBOARD_FEED: return leaderboard(s, (LeaderboardFeedRequest) m);
            case FUNC_LEADERBOARD_POSITION: return position(s, (LeaderboardPositionRequest) m);
            case FUNC_REGISTER_FOR_PUSH:
                need(s).pushKey = ((RegisterForPushRequest) m).key;
                return new RegisterForPushResponse.Builder().status(ok()).build();
            case FUNC_SEARCH_GEO: return searchGeo((SearchGeoRequest) m);
            default:
                throw new UnsupportedOperationException(f.name());
        }
    }

    // ================================================================ users and accounts

    private Message user(Session s, UserRequest r) {
        Account me = me(s);
        if (r.command == Command.COMMAND_RETRIEVE) {
            Account a = r.user.id == null ? null : w.accounts.get(r.user.id);
            if (a == null) throw new Refusal("user not found");
            return new UserResponse.Builder().status(ok()).user(user(a, me, false)).build();
        }
        if (r.command != Command.COMMAND_UPDATE) throw new Refusal("invalid params");
        me = need(s);
        if (r.user.id != null && r.user.id != me.id) throw new Refusal("invalid permissions");
        if (!World.empty(r.user.name) && !r.user.name.trim().equals(me.name)) {
            Account other = w.accountByName(r.user.name);
            if (other != null && other != me) throw new Refusal("user already exists");
            me.name = r.user.name.trim();
        }
        if (r.user.woman != null) me.woman = r.user.woman;
        return new UserResponse.Builder().status(ok()).user(user(me, me, false)).build();
    }

    /**
     * By e-mail or name; the password must match, or else the device id must be one the account
     * registered or logged in from (accounts made by one-tap registration have no password). An
     * account with neither has nothing to check and logs in by its name.
     */
    private Message login(Session s, UserLoginRequest r) {
        s.user = 0;
        User u = r.user;
        Account a;
        if (!World.empty(u.email)) {
            a = w.accountByEmail(u.email);
        } else if (!World.empty(u.name)) {
            a = w.accountByName(u.name);
        } else {
            throw new Refusal("invalid login");
        }
        if (a == null) throw new Refusal("user not found");
        boolean byPassword = a.password != null && a.password.equals(u.password);
        boolean byDevice = !World.empty(u.device_id) && a.devices.contains(u.device_id);
        boolean open = a.password == null && a.devices.isEmpty() && World.empty(u.password);
        if (!byPassword && !byDevice && !open) throw new Refusal("invalid password");
        if (!World.empty(u.device_id)) a.devices.add(u.device_id);
        s.user = a.id;
        w.issueQuests(a, false);
        return new UserLoginResponse.Builder().status(ok()).user(user(a, a, true)).build();
    }

    private Message register(Session s, UserRegistrationRequest r) {
        User u = r.user;
        if (u == null || World.empty(u.name)) throw new Refusal("invalid login");
        if (w.accountByName(u.name) != null) throw new Refusal("user already exists");
        String email = World.empty(u.email) ? null : u.email.trim();
        if (email != null && (!validEmail(email) || w.accountByEmail(email) != null)) {
            // one-tap registration (no password) sends an address guessed from the device: drop it
            if (World.empty(u.password)) {
                email = null;
            } else if (!validEmail(email)) {
                throw new Refusal("invalid email");
            } else {
                throw new Refusal("email already exists");
            }
        }
        Account a = w.newAccount(u.name.trim(), u.password, email, u.woman != null && u.woman, u.device_id);
        a.rating = World.START_KARMA;
        a.lang = u.attributes == null ? null : u.attributes.lang;
        s.user = a.id;
        w.issueQuests(a, false);
        Note n = w.note(a.id, Event.Type.EVENT_GENERIC);
        n.text = "Welcome, " + a.name + "! Walk, take photos and guess places to earn karma.";
        if (a.email != null) w.newCode(a, a.email, false);
        return new UserRegistrationResponse.Builder().status(ok()).user(user(a, a, true)).build();
    }

    private Message userFeed(Session s, UserFeedRequest r) {
        String q = r.search == null ? "" : r.search.trim().toLowerCase(Locale.ROOT);
        List<Account> found = new ArrayList<>();
        for (Account a : w.accounts.values()) {
            if (q.isEmpty() ? follows(s, Entity.ENTITY_USER, a.id, null)
                    : a.name.toLowerCase(Locale.ROOT).contains(q)) found.add(a);
        }
        Collections.sort(found, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        List<Integer> ids = new ArrayList<>();
        for (Account a : found) {
            ids.add(a.id);
        }
        Page p = page(ids, Entity.ENTITY_USER, r.paging, r.key);
        return new UserFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    /** An empty search lists what the caller subscribes to: nothing for a guest. */
    private boolean follows(Session s, Entity target, int ref, String tag) {
        Account me = me(s);
        return me != null && w.follows(me.id, target, ref, tag);
    }

    private Message userList(Session s, UserListRequest r) {
        List<User> users = new ArrayList<>();
        for (Integer id : r.ids) {
            Account a = id == null ? null : w.accounts.get(id);
            if (a != null) users.add(user(a, me(s), false));
        }
        return new UserListResponse.Builder().status(ok()).users(users).build();
    }

    private Message track(Session s, UserTrackRequest r) {
        Account me = need(s);
        for (Position p : r.position) {
            if (!has(p.geo)) continue;
            me.hasPosition = true;
            me.lat = p.geo.lat;
            me.lon = p.geo.lon;
            me.track.add(new double[]{World.now(), p.geo.lat, p.geo.lon});
            if (me.track.size() > 500) me.track.remove(0);
        }
        return new UserTrackResponse.Builder().status(ok()).build();
    }

    private Message changePassword(Session s, PasswordChangeRequest r) {
        Account me = need(s);
        if (World.empty(r._new)) throw new Refusal("invalid password");
        if (me.password != null && !me.password.equals(r.old)) throw new Refusal("invalid password");
        me.password = r._new;
        return new PasswordChangeResponse.Builder().status(ok()).build();
    }

    private Message resetPassword(PasswordResetRequest r) {
        if (!validEmail(r.email)) throw new Refusal("invalid email");
        Account a = w.accountByEmail(r.email);
        if (a == null) throw new Refusal("user not found");
        w.newCode(a, r.email.trim(), true);
        return new PasswordResetResponse.Builder().status(ok()).build();
    }

    /**
     * CONFIRM_EMAIL with a password attaches e-mail and password to the caller and mails a code;
     * CONFIRM_EMAIL with a code confirms the e-mail; CONFIRM_PASSWORD with a code and a password
     * sets the password of the account whose reset sent that code.
     */
    private Message confirm(Session s, ConfirmationRequest r) {
        Confirmation c = r.confirmation;
        if (c == null || c.type == null) throw new Refusal("invalid confirmation type");
        String password = c.user != null ? c.user.password : r.password;
        if (!World.empty(c.code)) {
            Code code = w.codes.get(c.code.trim());
            boolean forPassword = c.type == Confirmation.Type.CONFIRM_PASSWORD;
            if (code == null || code.password != forPassword
                    || (!forPassword && c.endpoint != null && !c.endpoint.trim().equalsIgnoreCase(code.email))) {
                throw new Refusal("invalid confirmation code");
            }
            Account a = w.accounts.get(code.user);
            if (forPassword) {
                if (World.empty(password)) throw new Refusal("invalid password");
                a.password = password;
            } else {
                a.email = code.email;
                a.emailConfirmed = true;
            }
            w.codes.remove(code.code);
        } else if (c.type == Confirmation.Type.CONFIRM_EMAIL) {
            Account me = need(s);
            String email = World.empty(c.endpoint) ? me.email : c.endpoint.trim();
            if (!validEmail(email)) throw new Refusal("invalid email");
            Account other = w.accountByEmail(email);
            if (other != null && other != me) throw new Refusal("email already exists");
            if (me.emailConfirmed && email.equalsIgnoreCase(me.email)) throw new Refusal("email already confirmed");
            if (!World.empty(password)) me.password = password;
            me.email = email;
            me.emailConfirmed = false;
            w.newCode(me, email, false);
        } else {
            throw new Refusal("confirmation not found");
        }
        return new ConfirmationResponse.Builder().status(ok()).build();
    }

    private Message randomName() {
        List<String> free = new ArrayList<>();
        for (String n : w.names) {
            if (w.accountByName(n) == null) free.add(n);
        }
        String name;
        if (!free.isEmpty()) {
            name = free.get(w.random.nextInt(free.size()));
        } else {
            String base = w.names.get(w.random.nextInt(w.names.size()));
            int i = 2;
            while (w.accountByName(base + i) != null) i++;
            name = base + i;
        }
        return new RandomNameResponse.Builder().status(ok()).name(name).build();
    }

    // ================================================================ items

    private Message item(Session s, ItemRequest r) {
        if (r.command == Command.COMMAND_CREATE) {
            Account me = need(s);
            if (!has(r.item.geo)) throw new Refusal("invalid geo");
            Place p = w.newPlace(r.item.geo.lat, r.item.geo.lon, w.addressNear(r.item.geo.lat, r.item.geo.lon));
            p.caption = r.item.caption;
            return new ItemResponse.Builder().status(ok()).item(item(p, me)).build();
        }
        if (r.command != Command.COMMAND_RETRIEVE) throw new Refusal("invalid params");
        Place p = r.item.id == null ? null : w.places.get(r.item.id);
        if (p == null) throw new Refusal("item not found");
        List<Post> posts = new ArrayList<>();
        for (int id : p.posts) {
            posts.add(new Post.Builder().id(id).item_id(p.id).build());
        }
        Item item = new Item.Builder(item(p, me(s))).posts(posts).build();
        return new ItemResponse.Builder().status(ok()).item(item).build();
    }

    private Message itemFeed(Session s, ItemFeedRequest r) {
        String q = r.search == null ? "" : r.search.trim().toLowerCase(Locale.ROOT);
        List<Integer> ids = new ArrayList<>();
        for (Place p : w.places.values()) {
            String text = r.scope == ItemFeedRequest.Scope.ADDRESS ? p.address : p.caption;
            if (w.visible(p) && (q.isEmpty() ? follows(s, Entity.ENTITY_ITEM, p.id, null)
                    : text != null && text.toLowerCase(Locale.ROOT).contains(q))) ids.add(p.id);
        }
        Page p = page(ids, Entity.ENTITY_ITEM, r.paging, r.key);
        return new ItemFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Message itemList(Session s, ItemListRequest r) {
        List<Item> items = new ArrayList<>();
        for (Integer id : r.ids) {
            Place p = id == null ? null : w.places.get(id);
            if (p != null) items.add(item(p, me(s)));
        }
        return new ItemListResponse.Builder().status(ok()).items(items).build();
    }

    /** The map's objects: range is the Euclidean distance in degrees from the centre. */
    private Message itemRange(Session s, ItemRangeRequest r) {
        if (!has(r.geo)) throw new Refusal("invalid geo");
        final double lat = r.geo.lat, lon = r.geo.lon;
        double range = r.range == null ? 1 : r.range;
        List<Place> found = new ArrayList<>();
        for (Place p : w.places.values()) {
            if (w.visible(p) && Math.hypot(p.lat - lat, p.lon - lon) <= range) found.add(p);
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(World.distance(lat, lon, a.lat, a.lon), World.distance(lat, lon, b.lat, b.lon));
            }
        });
        List<Item> items = new ArrayList<>();
        for (Place p : found) {
            items.add(item(p, me(s)));
        }
        return new ItemRangeResponse.Builder().status(ok()).items(items).build();
    }

    private Message itemPosts(Session s, ItemPostsRequest r) {
        Place p = r.item_id == null ? null : w.places.get(r.item_id);
        if (p == null) throw new Refusal("item not found");
        List<Post> posts = new ArrayList<>();
        for (int id : newestFirst(p.posts)) {
            posts.add(post(w.entries.get(id), me(s)));
        }
        return new ItemPostsResponse.Builder().status(ok()).posts(posts).build();
    }

    // ================================================================ posts

    private Message post(Session s, PostRequest r) {
        if (r.command == Command.COMMAND_RETRIEVE) {
            Entry e = r.post.id == null ? null : w.entries.get(r.post.id);
            if (e == null) throw new Refusal("post not found");
            Account me = me(s);
            Post post = post(e, me);
            if (me != null && me.id == e.author) e.seenComments = e.comments.size();
            return new PostResponse.Builder().status(ok()).post(post).build();
        }
        if (r.command != Command.COMMAND_CREATE) throw new Refusal("invalid params");
        Account me = need(s);
        Post p = r.post;
        if (World.empty(p.text)) throw new Refusal("invalid post body");
        Integer placeId = p.item != null && p.item.id != null ? p.item.id : p.item_id;
        Place place = placeId == null ? null : w.places.get(placeId);
        if (place == null) throw new Refusal("invalid item");
        if (World.empty(place.caption)) {
            if (p.item == null || World.empty(p.item.caption)) throw new Refusal("invalid caption");
            place.caption = p.item.caption.trim();
        }
        int photo = 0;
        Integer mediaId = p.media != null && p.media.id != null ? p.media.id : p.media_id;
        if (mediaId != null) {
            Photo ph = w.photos.get(mediaId);
            if (ph == null || ph.owner != me.id) throw new Refusal("media not found");
            photo = ph.id;
        }
        List<String> titles = new ArrayList<>();
        for (Tag t : p.tags) {
            titles.add(t.title);
        }
        Entry e = w.newEntry(me.id, place.id, p.text.trim(), titles, photo);
        // tell the followers of the author, the object and the tags, once each
        List<Integer> told = new ArrayList<>();
        for (Follow f : w.follows.values()) {
            boolean match = (f.target == Entity.ENTITY_USER && f.ref == me.id)
                    || (f.target == Entity.ENTITY_ITEM && f.ref == place.id)
                    || (f.target == Entity.ENTITY_TAG && containsIgnoreCase(e.tags, f.tag));
            if (match && f.owner != me.id && !told.contains(f.owner)) {
                told.add(f.owner);
                Note n = w.note(f.owner, Event.Type.EVENT_POST);
                n.post = e.id;
                n.sourceUser = me.id;
                n.address = place.address;
                n.targets.add(place.id);
            }
        }
        return new PostResponse.Builder().status(ok()).post(post(e, me)).build();
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s.equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /**
     * ALL: facts and quizzes not yet answered, nearest first, around the request's location or the
     * last tracked one; RATING: the newest facts; QUIZ: quizzes not answered or skipped;
     * QUIZ_HISTORY: the quizzes answered.
     */
    private Message postFeed(Session s, PostFeedRequest r) {
        final Account me = me(s);
        PostFeedRequest.Type type = r.type == null ? PostFeedRequest.Type.POST_FEED_ALL : r.type;
        final double lat, lon;
        if (has(r.location)) {
            lat = r.location.lat;
            lon = r.location.lon;
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new Refusal("invalid location");
        } else if (me != null && me.hasPosition) {
            lat = me.lat;
            lon = me.lon;
        } else if (type == PostFeedRequest.Type.POST_FEED_ALL) {
            throw new Refusal("no location tracked");
        } else {
            lat = w.centreLat;
            lon = w.centreLon;
        }
        List<Entry> found = new ArrayList<>();
        for (Entry e : w.entries.values()) {
            if (!inLanguages(e, r.lang)) continue;
            Integer answer = me == null ? null : me.quizzes.get(e.id);
            boolean answered = answer != null && answer != 0;
            switch (type) {
                case POST_FEED_RATING:
                    if (!e.quiz) found.add(e);
                    break;
                case POST_FEED_QUIZ:
                    if (e.quiz && answer == null) found.add(e);
                    break;
                case POST_FEED_QUIZ_HISTORY:
                    if (e.quiz && answered) found.add(e);
                    break;
                default:
                    if (!e.quiz || answer == null) found.add(e);
            }
        }
        if (type == PostFeedRequest.Type.POST_FEED_ALL) {
            Collections.sort(found, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    Place pa = w.places.get(a.place), pb = w.places.get(b.place);
                    int c = Double.compare(World.distance(lat, lon, pa.lat, pa.lon), World.distance(lat, lon, pb.lat, pb.lon));
                    return c != 0 ? c : b.created - a.created;
                }
            });
        } else {
            sortNewestFirst(found);
        }
        List<Integer> ids = new ArrayList<>();
        for (Entry e : found) {
            ids.add(e.id);
        }
        Page p = page(ids, Entity.ENTITY_POST, r.paging, r.key);
        return new PostFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    /** Whether the post is in one of the languages a request names ("ru;en"): any post when it names none. */
    private static boolean inLanguages(Entry e, String langs) {
        return langs == null || langs.isEmpty() || Arrays.asList(langs.split(";")).contains(e.lang);
    }

    private Message postList(Session s, PostListRequest r) {
        List<Post> posts = new ArrayList<>();
        for (FeedUnit u : r.units) {
            Entry e = u.id == null ? null : w.entries.get(u.id);
            if (e != null) posts.add(post(e, me(s)));
        }
        return new PostListResponse.Builder().status(ok()).posts(posts).build();
    }

    /** Up costs the voter 1 karma, down 2; the author gets +1 or -1 and hears of it. */
    private Message votePost(Session s, PostVoteRequest r) {
        boolean up = r.up != null && r.up;
        if (r.check_price != null && r.check_price) {
            return new PostVoteResponse.Builder().status(ok()).price(up ? PRICE_UP : PRICE_DOWN).build();
        }
        Account me = need(s);
        Entry e = r.id == null ? null : w.entries.get(r.id);
        if (e == null) throw new Refusal("post not found");
        if (r.up == null) throw new Refusal("invalid vote direction");
        if (e.author == me.id) throw new Refusal("self voting");
        if (e.votes.containsKey(me.id)) throw new Refusal("already voted");
        int price = (int) (up ? PRICE_UP : PRICE_DOWN);
        if (me.rating < price) throw new Refusal("insufficient karma");
        Place place = w.places.get(e.place);
        Entry bestBefore = w.best(place);
        e.votes.put(me.id, up ? 1 : -1);
        w.karma(me, World.K_OTHER_POSTS, -price);
        Account author = w.accounts.get(e.author);
        w.karma(author, World.K_MY_POSTS, up ? 1 : -1);
        Note n = w.note(author.id, Event.Type.EVENT_POST);
        n.post = e.id;
        n.sourceUser = me.id;
        n.karma = up ? 1 : -1;
        n.address = place.address;
        n.targets.add(place.id);
        if (!e.quiz && bestBefore != e && w.best(place) == e && place.posts.size() > 1) {
            Note top = w.note(author.id, Event.Type.EVENT_TOP_POST);
            top.post = e.id;
            top.address = place.address;
            top.targets.add(place.id);
        }
        return new PostVoteResponse.Builder().status(ok()).post(post(e, me)).build();
    }

    /** One post per requested object, in the same order: its top rated fact. */
    private Message bestPosts(Session s, PostBestRequest r) {
        List<Post> posts = new ArrayList<>();
        for (Item i : r.items) {
            Place p = i.id == null ? null : w.places.get(i.id);
            Entry best = p == null ? null : w.best(p);
            if (best == null && p != null && !p.posts.isEmpty()) best = w.entries.get(p.posts.get(0));
            if (best != null) posts.add(post(best, me(s)));
        }
        return new PostBestResponse.Builder().status(ok()).posts(posts).build();
    }

    private Message userPosts(Session s, UserPostsFeedRequest r) {
        Account a = r.user_id == null ? null : w.accounts.get(r.user_id);
        if (a == null) throw new Refusal("user not found");
        List<Integer> ids = new ArrayList<>();
        for (Entry e : w.entries.values()) {
            if (e.author == a.id) ids.add(e.id);
        }
        Page p = page(newestFirst(ids), Entity.ENTITY_POST, r.paging, r.key);
        return new UserPostsFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Message tagPosts(Session s, TagPostsFeedRequest r) {
        if (World.empty(r.tag_title)) throw new Refusal("tag not found");
        List<Integer> ids = new ArrayList<>();
        for (Entry e : w.entries.values()) {
            if (containsIgnoreCase(e.tags, r.tag_title.trim())) ids.add(e.id);
        }
        Page p = page(newestFirst(ids), Entity.ENTITY_POST, r.paging, r.key);
        return new TagPostsFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Message tagSearch(Session s, TagSearchRequest r) {
        String q = r.search == null ? "" : r.search.trim().toLowerCase(Locale.ROOT);
        List<String> titles = new ArrayList<>();
        for (String t : w.tags.keySet()) {
            if (q.isEmpty() ? follows(s, Entity.ENTITY_TAG, 0, t) : t.toLowerCase(Locale.ROOT).contains(q)) titles.add(t);
        }
        Collections.sort(titles, String.CASE_INSENSITIVE_ORDER);
        List<Integer> ids = new ArrayList<>();
        for (String t : titles) {
            ids.add(w.tags.get(t));
        }
        Page p = page(ids, Entity.ENTITY_TAG, r.paging, null);
        List<Tag> tags = new ArrayList<>();
        for (FeedUnit u : p.feed) {
            tags.add(tag(titles.get(ids.indexOf(u.id)), me(s)));
        }
        return new TagSearchResponse.Builder().status(ok()).tags(tags).build();
    }

    // ================================================================ comments

    private Message comment(Session s, CommentRequest r) {
        Comment c = r.comment;
        if (r.command == Command.COMMAND_RETRIEVE) {
            Remark rm = c.id == null ? null : w.remarks.get(c.id);
            if (rm == null) throw new Refusal("comment not found");
            return new CommentResponse.Builder().status(ok()).comment(comment(rm, me(s))).build();
        }
        if (r.command != Command.COMMAND_CREATE) throw new Refusal("invalid params");
        Account me = need(s);
        Integer postId = c.post != null && c.post.id != null ? c.post.id : c.post_id;
        Entry e = postId == null ? null : w.entries.get(postId);
        if (e == null) throw new Refusal("post not found");
        if (World.empty(c.text)) throw new Refusal("invalid comment");
        Remark rm = w.newRemark(e.id, me.id, c.text.trim());
        if (e.author != me.id) {
            Note n = w.note(e.author, Event.Type.EVENT_COMMENT);
            n.post = e.id;
            n.comment = rm.id;
            n.sourceUser = me.id;
            n.address = w.places.get(e.place).address;
            n.targets.add(e.place);
        }
        return new CommentResponse.Builder().status(ok()).comment(comment(rm, me)).build();
    }

    /** Oldest first. */
    private Message commentFeed(CommentFeedRequest r) {
        Entry e = r.post_id == null ? null : w.entries.get(r.post_id);
        if (e == null) throw new Refusal("post not found");
        Page p = page(new ArrayList<>(e.comments), Entity.ENTITY_COMMENT, r.paging, r.key);
        return new CommentFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Message commentList(Session s, CommentListRequest r) {
        List<Comment> comments = new ArrayList<>();
        for (Integer id : r.ids) {
            Remark rm = id == null ? null : w.remarks.get(id);
            if (rm != null) comments.add(comment(rm, me(s)));
        }
        return new CommentListResponse.Builder().status(ok()).comments(comments).build();
    }

    private Message voteComment(Session s, CommentVoteRequest r) {
        boolean up = r.up != null && r.up;
        if (r.check_price != null && r.check_price) {
            return new CommentVoteResponse.Builder().status(ok()).price(up ? PRICE_UP : PRICE_DOWN).build();
        }
        Account me = need(s);
        Remark rm = r.id == null ? null : w.remarks.get(r.id);
        if (rm == null) throw new Refusal("comment not found");
        if (r.up == null) throw new Refusal("invalid vote direction");
        if (rm.author == me.id) throw new Refusal("self voting");
        if (rm.votes.containsKey(me.id)) throw new Refusal("already voted");
        int price = (int) (up ? PRICE_UP : PRICE_DOWN);
        if (me.rating < price) throw new Refusal("insufficient karma");
        rm.votes.put(me.id, up ? 1 : -1);
        w.karma(me, World.K_OTHER_COMMENTS, -price);
        w.karma(w.accounts.get(rm.author), World.K_MY_COMMENTS, up ? 1 : -1);
        return new CommentVoteResponse.Builder().status(ok()).comment(comment(rm, me)).build();
    }

    // ================================================================ subscriptions

    private Message subscription(Session s, SubscriptionRequest r) {
        Account me = need(s);
        Subscription sub = r.subscription;
        Command command = r.command == null ? Command.COMMAND_CREATE : r.command;
        Follow f = null;
        if (sub.id != null) {
            f = w.follows.get(sub.id);
            if (f == null || f.owner != me.id) throw new Refusal("subscription not found");
        }
        if (command == Command.COMMAND_RETRIEVE || (command == Command.COMMAND_DELETE && f != null)) {
            if (f == null) throw new Refusal("subscription not found");
            if (command == Command.COMMAND_DELETE) w.follows.remove(f.id);
            return new SubscriptionResponse.Builder().status(ok()).subscription(subscription(f, me)).build();
        }
        Entity target = sub.target;
        if (target == null) {
            target = sub.item != null ? Entity.ENTITY_ITEM : sub.person != null ? Entity.ENTITY_USER : Entity.ENTITY_TAG;
        }
        int ref = 0;
        String tag = null;
        if (target == Entity.ENTITY_ITEM) {
            Integer id = sub.item != null ? sub.item.id : sub.item_id;
            if (id == null || !w.places.containsKey(id)) throw new Refusal("item not found");
            ref = id;
        } else if (target == Entity.ENTITY_USER) {
            Integer id = sub.person != null ? sub.person.id : sub.person_id;
            if (id == null || !w.accounts.containsKey(id)) throw new Refusal("user not found");
            if (id == me.id) throw new Refusal("invalid subscription target");
            ref = id;
        } else if (target == Entity.ENTITY_TAG) {
            String title = sub.tag == null ? null : sub.tag.title;
            for (String t : w.tags.keySet()) {
                if (title != null && t.equalsIgnoreCase(title.trim())) tag = t;
            }
            if (tag == null) throw new Refusal("tag not found");
        } else {
            throw new Refusal("invalid subscription target");
        }
        f = w.findFollow(me.id, target, ref, tag);
        if (command == Command.COMMAND_DELETE) {
            if (f == null) throw new Refusal("subscription not found");
            w.follows.remove(f.id);
        } else if (command == Command.COMMAND_CREATE) {
            if (f != null) throw new Refusal("already subscribed");
            f = new Follow();
            f.id = w.nextId();
            f.owner = me.id;
            f.target = target;
            f.ref = ref;
            f.tag = tag;
            w.follows.put(f.id, f);
        } else {
            throw new Refusal("invalid params");
        }
        return new SubscriptionResponse.Builder().status(ok()).subscription(subscription(f, me)).build();
    }

    // ================================================================ media

    /**
     * Keeps an uploaded photo. The object is an existing one ({id}) or a new one made at {geo}. A
     * photo of a place where the caller has just completed a quest becomes that quest's photo.
     */
    private Message media(Session s, MediaRequest r) {
        Account me = need(s);
        Media m = r.media;
        if (r.command != null && r.command != Command.COMMAND_CREATE) throw new Refusal("invalid params");
        if (m.content == null || m.content.size() == 0) throw new Refusal("invalid media content");
        Place place;
        if (m.item != null && m.item.id != null) {
            place = w.places.get(m.item.id);
            if (place == null) throw new Refusal("item not found");
        } else if (m.item != null && has(m.item.geo)) {
            place = w.newPlace(m.item.geo.lat, m.item.geo.lon, w.addressNear(m.item.geo.lat, m.item.geo.lon));
        } else {
            throw new Refusal("invalid item");
        }
        double lat = has(m.position) ? m.position.lat : place.lat;
        double lon = has(m.position) ? m.position.lon : place.lon;
        Photo ph = w.newPhoto(me.id, place.id, m.content.toByteArray(), lat, lon);
        Task quest = null;
        for (Task t : w.tasks.values()) {
            if (t.owner == me.id && t.place == place.id && t.completed != 0 && t.photo == 0) quest = t;
        }
        if (quest != null) quest.photo = ph.id;
        Media media = new Media.Builder(media(ph)).item(item(place, me)).position(
                new Geo.Builder().lat(lat).lon(lon).build()).build();
        return new MediaResponse.Builder().status(ok()).media(media).build();
    }

    // ================================================================ quests and walks

    /** No ids and no fetch (the client's "current quests"): the caller's open quests. */
    private Message questList(Session s, QuestListRequest r) {
        Account me = me(s);
        List<Quest> quests = new ArrayList<>();
        if (r.ids.isEmpty() && r.fetch == null) {
            if (me != null) {
                w.activeTrip(me);
                for (Task t : w.tasks.values()) {
                    if (t.owner == me.id && t.open()) quests.add(quest(t));
                }
            }
        } else {
            for (Integer id : r.ids) {
                Task t = id == null ? null : w.tasks.get(id);
                if (t != null) quests.add(quest(t));
            }
        }
        return new QuestListResponse.Builder().status(ok()).quests(quests).build();
    }

    private Message questFeed(Session s, QuestFeedRequest r) {
        Account me = need(s);
        List<Task> done = new ArrayList<>();
        for (Task t : w.tasks.values()) {
            if (t.owner == me.id && t.completed != 0 && (r.walk_id == null || r.walk_id == t.walk)) done.add(t);
        }
        Collections.sort(done, new Comparator<Task>() {
            @Override
            public int compare(Task a, Task b) {
                return b.completed != a.completed ? b.completed - a.completed : b.id - a.id;
            }
        });
        List<Integer> ids = new ArrayList<>();
        for (Task t : done) {
            ids.add(t.id);
        }
        Page p = page(ids, Entity.ENTITY_QUEST, r.paging, r.key);
        return new QuestFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Task myQuest(Account me, Quest q) {
        Task t = q == null || q.id == null ? null : w.tasks.get(q.id);
        if (t == null || t.owner != me.id) throw new Refusal("quest not found");
        return t;
    }

    /** Completes a quest, or drops it when state is QUEST_STATE_RESET. */
    private Message completeQuest(Session s, QuestCompleteRequest r) {
        Account me = need(s);
        Task t = myQuest(me, r.quest);
        int now = World.now();
        if (t.completed != 0) throw new Refusal("quest already completed");
        if (t.dropped) throw new Refusal("invalid quest");
        if (r.quest.state != null && r.quest.state == World.QUEST_RESET) {
            t.dropped = true;
        } else {
            if (t.expires < now) throw new Refusal("quest already expired");
            t.completed = now;
            if (t.type == World.DEFAULT_QUEST) {
                me.templatesDone.add(t.template);
                w.karma(me, World.K_QUESTS, t.bonus);
                Note n = w.note(me.id, Event.Type.EVENT_QUEST_COMPLETED);
                n.quest = t.id;
                n.karma = t.bonus;
                n.address = w.places.get(t.place).address;
                n.targets.add(t.place);
                w.levelUp(me, t, null, false);
            }
        }
        if (t.walk != 0) w.checkWalk(w.trips.get(t.walk));
        return new QuestCompleteResponse.Builder().status(ok()).quest(quest(t)).build();
    }

    /** A mini quest extends its walk; a default quest extends all open default quests by a day. */
    private Message extendQuest(Session s, QuestExtendRequest r) {
        if (r.check_price != null && r.check_price) {
            return new QuestExtendResponse.Builder().status(ok()).price(PRICE_EXTEND).build();
        }
        Account me = need(s);
        Task t = myQuest(me, r.quests.isEmpty() ? null : r.quests.get(0));
        if (!t.open()) throw new Refusal(t.completed != 0 ? "quest already completed" : "invalid quest");
        if (me.rating < PRICE_EXTEND) throw new Refusal("insufficient karma");
        int now = World.now();
        for (Task other : w.tasks.values()) {
            boolean same = t.walk != 0 ? other.walk == t.walk : other.type == World.DEFAULT_QUEST;
            if (other.owner == me.id && other.open() && same) {
                other.expires = Math.max(other.expires, now) + World.DAY;
                other.extended = true;
            }
        }
        if (t.walk != 0) {
            Trip trip = w.trips.get(t.walk);
            trip.expires = Math.max(trip.expires, now) + World.DAY;
            trip.updated = now;
        }
        w.karma(me, World.K_EXTEND, (int) -PRICE_EXTEND);
        return new QuestExtendResponse.Builder().status(ok()).build();
    }

    /** A mini quest ends its walk; a default quest replaces the open default quests by fresh ones. */
    private Message resetQuest(Session s, QuestResetRequest r) {
        if (r.check_price != null && r.check_price) {
            return new QuestResetResponse.Builder().status(ok()).price(PRICE_RESET).build();
        }
        Account me = need(s);
        Task t = myQuest(me, r.quests.isEmpty() ? null : r.quests.get(0));
        if (me.rating < PRICE_RESET) throw new Refusal("insufficient karma");
        if (t.walk != 0) {
            w.abandon(w.trips.get(t.walk));
        } else {
            for (Task other : w.tasks.values()) {
                if (other.owner == me.id && other.type == World.DEFAULT_QUEST && other.open()) other.dropped = true;
            }
            w.issueQuests(me, true);
        }
        w.karma(me, World.K_RESET, (int) -PRICE_RESET);
        return new QuestResetResponse.Builder().status(ok()).build();
    }

    private Message questResult(Session s) {
        Account me = need(s);
        int done = 0;
        for (Task t : w.tasks.values()) {
            if (t.owner == me.id && t.completed != 0) done++;
        }
        return new QuestResultResponse.Builder().status(ok()).completed(done).build();
    }

    /** Builds the walk at once; too short a walk leaves "no points" for ACTIVE_WALK to tell. */
    private Message startWalk(Session s, QuestStartMiniRequest r) {
        Account me = need(s);
        if (!has(r.geo) || !has(r.center)) throw new Refusal("invalid geo");
        double d = World.distance(r.center.lat, r.center.lon, r.geo.lat, r.geo.lon);
        if (d > 10000) throw new Refusal("invalid walk distance");
        String key = "";
        if (d < 200) {
            me.walkFailed = true;
        } else {
            me.walkFailed = false;
            key = Integer.toString(w.startWalk(me, r.center.lat, r.center.lon, r.geo.lat, r.geo.lon).id);
        }
        return new QuestStartMiniResponse.Builder().status(ok()).key(key).build();
    }

    /** Status message "error" when the last walk found no points, "ready" with the active walk. */
    private Message activeWalk(Session s) {
        Account me = me(s);
        if (me != null && me.walkFailed) {
            me.walkFailed = false;
            return new ActiveWalkResponse.Builder().status(status(true, "error")).build();
        }
        Trip t = me == null ? null : w.activeTrip(me);
        if (t != null) {
            return new ActiveWalkResponse.Builder().status(status(true, "ready")).walk_id(t.id).walk(walk(t)).build();
        }
        return new ActiveWalkResponse.Builder().status(status(true, "no active walk")).build();
    }

    private Message getWalk(Session s, GetWalkRequest r) {
        Trip t = w.trips.get(r.walk_id);
        if (t == null || t.owner != s.user) throw new Refusal("walk not found");
        return new GetWalkResponse.Builder().status(ok()).walk(walk(t)).build();
    }

    // ================================================================ quizzes

    /** Right within 300 m of the answer point; only the first answer to a quiz counts. */
    private Message checkQuiz(Session s, QuizCheckRequest r) {
        Account me = need(s);
        Entry e = r.entry.id == null ? null : w.entries.get(r.entry.id);
        if (e == null || !e.quiz) throw new Refusal("post not found");
        if (!has(r.location)) throw new Refusal("invalid geo");
        boolean right = World.distance(e.answerLat, e.answerLon, r.location.lat, r.location.lon) <= QUIZ_DISTANCE;
        Integer before = me.quizzes.get(e.id);
        if (before == null || before == 0) {
            me.quizzes.put(e.id, right ? 1 : -1);
            Note n = w.note(me.id, right ? Event.Type.EVENT_QUIZ_SUCCESS : Event.Type.EVENT_QUIZ_FAILURE);
            n.post = e.id;
            n.address = e.answerAddress;
            n.targets.add(e.place);
            if (right) {
                e.successes++;
                w.karma(me, World.K_QUIZ, e.bonus);
                n.karma = e.bonus;
            } else {
                e.failures++;
                w.karma(w.accounts.get(e.author), World.K_MY_QUIZZES, 1);
                n.karma = 0;
            }
        }
        if (!right) throw new Refusal("wrong answer");
        return new QuizCheckResponse.Builder().status(ok()).build();
    }

    private Message ignoreQuiz(Session s, QuizIgnoreRequest r) {
        Account me = need(s);
        Entry e = r.entry.id == null ? null : w.entries.get(r.entry.id);
        if (e == null || !e.quiz) throw new Refusal("post not found");
        if (!me.quizzes.containsKey(e.id)) me.quizzes.put(e.id, 0);
        return new QuizIgnoreResponse.Builder().status(ok()).build();
    }

    private Message quizResults(Session s) {
        Account me = need(s);
        return new QuizResultsResponse.Builder().status(ok())
                .successes(quizCount(me, true)).failures(quizCount(me, false) - quizCount(me, true)).build();
    }

    /** Buying quizzes brings back the ones the caller skipped. */
    private Message buyQuizzes(Session s, QuizBuyRequest r) {
        if (r.check_price != null && r.check_price) {
            return new QuizBuyResponse.Builder().status(ok()).price(PRICE_QUIZZES).build();
        }
        Account me = need(s);
        if (me.rating < PRICE_QUIZZES) throw new Refusal("insufficient karma");
        me.quizzes.values().removeAll(Collections.singleton(0));
        w.karma(me, World.K_MY_QUIZZES, (int) -PRICE_QUIZZES);
        return new QuizBuyResponse.Builder().status(ok()).build();
    }

    /** Right answers (right=true) or all answers. */
    private static int quizCount(Account a, boolean right) {
        int n = 0;
        for (int v : a.quizzes.values()) {
            if (right ? v == 1 : v != 0) n++;
        }
        return n;
    }

    // ================================================================ colours, events, boards, geo

    private List<Color> colours(Account a) {
        List<Color> list = new ArrayList<>();
        if (a == null) {
            list.add(new Color.Builder().code("gray").active(true).build());
            return list;
        }
        for (String code : w.unlockedColours(a)) {
            list.add(new Color.Builder().code(code).active(code.equals(a.color)).build());
        }
        return list;
    }

    /** An empty list chooses gray; otherwise the active colour, which must be unlocked. */
    private Message setColour(Session s, ColorSetRequest r) {
        Account me = need(s);
        String code = "gray";
        for (Color c : r.colors) {
            if (c.active) code = c.code;
        }
        if (!w.unlockedColours(me).contains(code)) throw new Refusal("invalid params");
        me.color = code;
        return new ColorSetResponse.Builder().status(ok()).colors(colours(me)).build();
    }

    /** The caller's events, newest first; filter bits QUEST=1, QUIZ=2, POST=4 (others always). */
    private Message eventFeed(Session s, EventFeedRequest r) {
        Account me = need(s);
        w.digest(me);
        List<Integer> ids = new ArrayList<>();
        for (Note n : w.notes.values()) {
            int group;
            switch (n.type) {
                case EVENT_QUEST_COMPLETED:
                case EVENT_MINI_QUEST_COMPLETED:
                    group = EventFeedRequest.Filter.FILTER_QUEST.getValue();
                    break;
                case EVENT_QUIZ_SUCCESS:
                case EVENT_QUIZ_FAILURE:
                    group = EventFeedRequest.Filter.FILTER_QUIZ.getValue();
                    break;
                case EVENT_POST:
                case EVENT_TOP_POST:
                case EVENT_COMMENT:
                    group = EventFeedRequest.Filter.FILTER_POST.getValue();
                    break;
                default:
                    group = 0;
            }
            if (n.owner == me.id && (group == 0 || r.filter == null || (r.filter & group) != 0)) ids.add(n.id);
        }
        Collections.reverse(ids);
        Page p = page(ids, Entity.ENTITY_USER_EVENT, r.paging, r.key);
        return new EventFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    /** The events asked for, in that order; listing them marks them read. */
    private Message eventList(Session s, EventListRequest r) {
        Account me = need(s);
        List<Event> events = new ArrayList<>();
        List<Note> shown = new ArrayList<>();
        for (FeedUnit u : r.units) {
            Note n = u.id == null ? null : w.notes.get(u.id);
            if (n != null && n.owner == me.id) {
                events.add(event(n));
                shown.add(n);
            }
        }
        for (Note n : shown) {
            n.unread = false;
        }
        return new EventListResponse.Builder().status(ok()).events(events).build();
    }

    /** KARMA by karma earned this week, LEVEL by level, QUIZ by right answers. */
    private List<Account> board(final Leaderboard type) {
        final int week = World.now() - 7 * World.DAY;
        List<Account> list = new ArrayList<>(w.accounts.values());
        Collections.sort(list, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                int c;
                if (type == Leaderboard.LEADERBOARD_LEVEL) {
                    c = b.level() - a.level();
                } else if (type == Leaderboard.LEADERBOARD_QUIZ) {
                    c = quizCount(b, true) - quizCount(a, true);
                    if (c == 0) c = quizCount(a, false) - quizCount(b, false);
                } else {
                    c = w.karmaSince(b, week, true) - w.karmaSince(a, week, true);
                }
                if (c == 0) c = b.rating - a.rating;
                return c != 0 ? c : a.id - b.id;
            }
        });
        return list;
    }

    private Message leaderboard(Session s, LeaderboardFeedRequest r) {
        List<Integer> ids = new ArrayList<>();
        for (Account a : board(r.leaderboard)) {
            ids.add(a.id);
        }
        Page p = page(ids, Entity.ENTITY_USER, r.paging, r.key);
        return new LeaderboardFeedResponse.Builder().status(ok()).feed(p.feed).count(p.count).key(p.key).build();
    }

    private Message position(Session s, LeaderboardPositionRequest r) {
        Account me = me(s);
        LeaderboardPositionResponse.Builder b = new LeaderboardPositionResponse.Builder().status(ok());
        if (me != null) b.position(board(r.leaderboard).indexOf(me) + 1);
        return b.build();
    }

    /** Known addresses and the objects' addresses containing the query, nearest first. */
    private Message searchGeo(SearchGeoRequest r) {
        String q = r.query == null ? "" : r.query.trim().toLowerCase(Locale.ROOT);
        final double lat = has(r.center) ? r.center.lat : w.centreLat;
        final double lon = has(r.center) ? r.center.lon : w.centreLon;
        final List<Geo> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Object[]> all = new ArrayList<>(w.addresses);
        for (Place p : w.places.values()) {
            if (w.visible(p)) all.add(new Object[]{p.lat, p.lon, p.address});
        }
        for (Object[] a : all) {
            String text = (String) a[2];
            if (!q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q) && !seen.contains(text)) {
                seen.add(text);
                found.add(new Geo.Builder().lat((Double) a[0]).lon((Double) a[1]).address(text).city(w.city).build());
            }
        }
        Collections.sort(found, new Comparator<Geo>() {
            @Override
            public int compare(Geo a, Geo b) {
                return Double.compare(World.distance(lat, lon, a.lat, a.lon), World.distance(lat, lon, b.lat, b.lon));
            }
        });
        return new SearchGeoResponse.Builder().status(ok())
                .results(found.subList(0, Math.min(10, found.size()))).build();
    }

    // ================================================================ paging

    static class Page {
        List<FeedUnit> feed = new ArrayList<>();
        int count;
        String key;
    }

    /**
     * A page of a feed. Page 0 (or an unknown key) takes a snapshot of the ids under a new key;
     * later pages with that key read the snapshot, so count and order stay stable while the client
     * pages at offset = rows it has. No limit means 20; limit 0 means everything.
     */
    private Page page(List<Integer> ids, Entity type, Fetch paging, String key) {
        int offset = paging == null || paging.offset == null ? 0 : paging.offset;
        int limit = paging == null || paging.limit == null ? PAGE : paging.limit;
        List<Integer> snapshot = key == null || offset == 0 ? null : feeds.get(key);
        Page p = new Page();
        if (snapshot == null) {
            snapshot = new ArrayList<>(ids);
            key = w.newToken().substring(0, 12);
            feeds.put(key, snapshot);
        }
        int end = limit == 0 ? snapshot.size() : Math.min(snapshot.size(), offset + limit);
        for (int i = Math.max(0, offset); i < end; i++) {
            p.feed.add(new FeedUnit.Builder().id(snapshot.get(i)).type(type).build());
        }
        p.count = snapshot.size();
        p.key = key;
        return p;
    }

    private List<Integer> newestFirst(List<Integer> postIds) {
        List<Entry> list = new ArrayList<>();
        for (int id : postIds) {
            list.add(w.entries.get(id));
        }
        sortNewestFirst(list);
        List<Integer> ids = new ArrayList<>();
        for (Entry e : list) {
            ids.add(e.id);
        }
        return ids;
    }

    private static void sortNewestFirst(List<Entry> list) {
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.created != b.created ? b.created - a.created : b.id - a.id;
            }
        });
    }

    // ================================================================ proto messages

    User user(Account a, Account viewer, boolean withSession) {
        int now = World.now();
        int posts = 0, comments = 0, quests = 0, minis = 0, minisDone = 0;
        for (Entry e : w.entries.values()) {
            if (e.author == a.id) posts++;
        }
        for (Remark r : w.remarks.values()) {
            if (r.author == a.id) comments++;
        }
        for (Task t : w.tasks.values()) {
            if (t.owner != a.id) continue;
            if (t.type == World.MINI_QUEST) {
                minis++;
                if (t.completed != 0) minisDone++;
            } else {
                quests++;
            }
        }
        User.Attributes attributes = new User.Attributes.Builder()
                .created_at(a.created)
                .rating(a.rating)
                .power(1 + a.level())
                .level(a.level())
                .posts_count(posts)
                .comments_count(comments)
                .quests_completed_count(a.questsDone)
                .quests_count(quests)
                .mini_quests_completed_count(minisDone)
                .mini_quests_count(minis)
                .top_position(board(Leaderboard.LEADERBOARD_KARMA).indexOf(a) + 1)
                .today_karma(w.karmaSince(a, now - World.DAY, false))
                .karma_income(w.karmaSince(a, now - 7 * World.DAY, true))
                .quiz_total(quizCount(a, false))
                .quiz_success(quizCount(a, true))
                .complete(a.password != null && a.email != null)
                .lang(a.lang)
                .build();
        User.Builder b = new User.Builder()
                .id(a.id)
                .name(a.name)
                .woman(a.woman)
                .color(new Color.Builder().code(a.color).active(true).build())
                .attributes(attributes)
                .new_events(w.unreadNotes(a.id))
                .subscribed(viewer != null && w.follows(viewer.id, Entity.ENTITY_USER, a.id, null));
        if (viewer == a && a.emailConfirmed) b.email(a.email);
        if (withSession) b.session_id(a.session);
        return b.build();
    }

    Item item(Place p, Account viewer) {
        int posts = 0;
        for (int id : p.posts) {
            if (!w.entries.get(id).quiz) posts++;
        }
        return new Item.Builder()
                .id(p.id)
                .caption(p.caption != null ? p.caption : p.address)
                .type(Item.Type.ITEM_SINGLE)
                .count(1)
                .posts_count(posts)
                .subscribed(viewer != null && w.follows(viewer.id, Entity.ENTITY_ITEM, p.id, null))
                .updated_at(p.created)
                .geo(new Geo.Builder().lat(p.lat).lon(p.lon).azimuth(0.0).address(p.address).city(p.city).build())
                .build();
    }

    Media media(Photo ph) {
        return new Media.Builder()
                .id(ph.id)
                .url(MEDIA_URL + ph.id + ".jpeg")
                .size(Media.Size.MEDIA_SIZE_ORIGINAL)
                .item_id(ph.place)
                .updated_at(ph.created)
                .build();
    }

    Tag tag(String title, Account viewer) {
        int posts = 0;
        for (Entry e : w.entries.values()) {
            if (containsIgnoreCase(e.tags, title)) posts++;
        }
        return new Tag.Builder()
                .id(w.tagId(title))
                .title(title)
                .posts_count(posts)
                .subscribed(viewer != null && w.follows(viewer.id, Entity.ENTITY_TAG, 0, title))
                .build();
    }

    Post post(Entry e, Account viewer) {
        List<Tag> tags = new ArrayList<>();
        for (String t : e.tags) {
            tags.add(new Tag.Builder().id(w.tagId(t)).title(t).build());
        }
        Integer vote = viewer == null ? null : e.votes.get(viewer.id);
        boolean own = viewer != null && viewer.id == e.author;
        Post.Builder b = new Post.Builder()
                .id(e.id)
                .created_at(e.created)
                .updated_at(e.created)
                .type(e.quiz ? Post.Type.POST_QUIZ : Post.Type.POST_FACT)
                .text(e.text)
                .rating(e.quiz ? e.bonus : e.rating())   // a quiz card shows its rating as the bonus
                .votes_count(e.votes.size())
                .comments_count(e.comments.size())
                .unread_count(own ? e.comments.size() - e.seenComments : 0)
                .voted(vote == null ? 0 : vote)
                .tags(tags)
                .tags_count(tags.size())
                .user_id(e.author)
                .user(user(w.accounts.get(e.author), viewer, false))
                .item_id(e.place)
                .item(item(w.places.get(e.place), viewer))
                .is_anonymous(false)
                .featured(false)
                .successes(e.successes)
                .failures(e.failures);
        Photo ph = w.photos.get(e.photo);
        if (ph != null) {
            Media m = media(ph);
            b.media(m).media_id(ph.id).preview(m.url);
        }
        return b.build();
    }

    Comment comment(Remark r, Account viewer) {
        Integer vote = viewer == null ? null : r.votes.get(viewer.id);
        return new Comment.Builder()
                .id(r.id)
                .post_id(r.post)
                .user_id(r.author)
                .user(user(w.accounts.get(r.author), viewer, false))
                .text(r.text)
                .created_at(r.created)
                .updated_at(r.created)
                .rating(r.rating())
                .votes_count(r.votes.size())
                .voted(vote == null ? 0 : vote)
                .unread(false)
                .is_anonymous(false)
                .build();
    }

    /** The level a quest's completion brings its owner to: the one it brought, or the next while it is open. */
    private int level(Task t) {
        for (Note n : w.notes.values()) {
            if (n.type == Event.Type.EVENT_LEVEL && n.quest != null && n.quest == t.id) return n.level;
        }
        return w.accounts.get(t.owner).level() + 1;
    }

    Quest quest(Task t) {
        Quest.Builder b = new Quest.Builder()
                .id(t.id)
                .user_id(t.owner)
                .type(t.type == World.DEFAULT_QUEST ? Quest.Type.QUEST_TYPE_DEFAULT : Quest.Type.QUEST_TYPE_MINI)
                .state(t.state(World.now()))
                .item(item(w.places.get(t.place), null))
                .item_id(t.place)
                .bonus(t.bonus)
                .level(level(t))
                .created_at(t.created)
                .expires_at(t.expires)
                .reset(t.reset)
                .extended(t.extended)
                .quiz_successes(0)
                .quiz_failures(0)
                .tutorial(false);
        if (t.completed != 0) b.completed_at(t.completed);
        Photo ph = w.photos.get(t.photo);
        if (ph != null) b.media(media(ph)).media_id(ph.id);
        return b.build();
    }

    Walk walk(Trip t) {
        List<Quest> quests = new ArrayList<>();
        int done = 0;
        for (int id : t.quests) {
            Task q = w.tasks.get(id);
            quests.add(quest(q));
            if (q.completed != 0) done++;
        }
        Walk.Builder b = new Walk.Builder()
                .id(t.id)
                .user_id(t.owner)
                .created_at(t.created)
                .updated_at(t.updated)
                .from_point(new Geo.Builder().lat(t.fromLat).lon(t.fromLon).build())
                .to_point(new Geo.Builder().lat(t.toLat).lon(t.toLon).address(t.toAddress).build())
                .quests_count(t.quests.size())
                .quests_completed(done)
                .quests(quests)
                .active(t.active)
                .distance(t.distance)
                .expires_at(t.expires);
        if (t.completed != 0) b.completed_at(t.completed);
        return b.build();
    }

    Event event(Note n) {
        List<Item> targets = new ArrayList<>();
        for (int id : n.targets) {
            targets.add(item(w.places.get(id), null));
        }
        List<Media> photos = new ArrayList<>();
        if (n.walk != null && n.type == Event.Type.EVENT_MINI_QUEST_COMPLETED) {
            for (int id : w.trips.get(n.walk).quests) {
                Photo ph = w.photos.get(w.tasks.get(id).photo);
                if (ph != null) photos.add(media(ph));
            }
        }
        Event.Builder b = new Event.Builder()
                .id(n.id)
                .user_id(n.owner)
                .type(n.type)
                .created_at(n.created)
                .post_id(n.post)
                .comment_id(n.comment)
                .quest_id(n.quest)
                .source_user_id(n.sourceUser)
                .level(n.level)
                .karma(n.karma)
                .color_code(n.color)
                .text(n.text)
                .address(n.address)
                .walk_id(n.walk)
                .targets(targets)
                .walk_media(photos)
                .unread(n.unread);
        if (n.stats != null) {
            int[] k = n.stats;
            b.stats(new Event.KarmaStats.Builder()
                    .walk_summary(k[0] + k[1] + k[2] + k[3])
                    .social_summary(k[4] + k[5] + k[6] + k[7])
                    .quiz_summary(k[8] + k[9])
                    .quests(k[0]).walks(k[1]).quests_reset(k[2]).quests_extend(k[3])
                    .my_posts(k[4]).my_comments(k[5]).other_posts(k[6]).other_comments(k[7])
                    .quiz_successes(k[8]).my_quizzes(k[9])
                    .build());
        }
        return b.build();
    }

    Subscription subscription(Follow f, Account viewer) {
        Subscription.Builder b = new Subscription.Builder()
                .id(f.id)
                .user_id(f.owner)
                .target(f.target);
        if (f.target == Entity.ENTITY_ITEM) {
            b.item(item(w.places.get(f.ref), viewer)).item_id(f.ref);
        } else if (f.target == Entity.ENTITY_USER) {
            b.person(user(w.accounts.get(f.ref), viewer, false)).person_id(f.ref);
        } else {
            b.tag(tag(f.tag, viewer)).tag_id(w.tagId(f.tag));
        }
        return b.build();
    }
}
