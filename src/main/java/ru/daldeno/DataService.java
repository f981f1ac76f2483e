package ru.daldeno;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.daldeno.api.Api;
import ru.daldeno.proto.CommentFeedResponse;
import ru.daldeno.proto.CommentListResponse;
import ru.daldeno.proto.EventFeedRequest;
import ru.daldeno.proto.EventFeedResponse;
import ru.daldeno.proto.EventListResponse;
import ru.daldeno.proto.ItemFeedResponse;
import ru.daldeno.proto.ItemListResponse;
import ru.daldeno.proto.ItemPostsResponse;
import ru.daldeno.proto.ItemRangeRequest;
import ru.daldeno.proto.ItemRangeResponse;
import ru.daldeno.proto.ItemResponse;
import ru.daldeno.proto.LeaderboardFeedResponse;
import ru.daldeno.proto.PostBestResponse;
import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.proto.PostFeedResponse;
import ru.daldeno.proto.PostListResponse;
import ru.daldeno.proto.PostResponse;
import ru.daldeno.proto.QuestFeedResponse;
import ru.daldeno.proto.QuestListResponse;
import ru.daldeno.proto.TagPostsFeedResponse;
import ru.daldeno.proto.TagSearchResponse;
import ru.daldeno.proto.UserFeedResponse;
import ru.daldeno.proto.UserListResponse;
import ru.daldeno.proto.UserPostsFeedResponse;
import ru.daldeno.proto.entities.Comment;
import ru.daldeno.proto.entities.Entity;
import ru.daldeno.proto.entities.Event;
import ru.daldeno.proto.entities.FeedUnit;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Leaderboard;
import ru.daldeno.proto.entities.Post;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.proto.entities.Subscription;
import ru.daldeno.proto.entities.Tag;
import ru.daldeno.proto.entities.User;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.Joiner;
import ru.daldeno.util.UriUtils;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

public class DataService extends StatefulIntentService {
    /**
     * Used as the log tag and also passed to the superclass constructor in DataService().
     */
    private static final String TAG = "DataService";

    /**
     * Intent extra holding one of the Reasons strings; onHandleStatefulIntent does nothing for an
     * intent that lacks it.
     */
    public static final String REASON = "reason";
    public static final String BACK_ID = "back_id";
    public static final String FEED_KEY = "feed_key";
    public static final String FEED_ID = "feed_id";
    /**
     * Search radius for startMapItemFeed, read as a double with 1 as the default.
     */
    public static final String RANGE = "range";
    /**
     * When true, loaders pass the flag on to the provider, either as a URI query parameter or, in
     * the post feed loaders, through the Feeds status row.
     */
    public static final String RELOAD = "reload";
    /**
     * Must hold the exact name of a PostFeedRequest.Type constant, because fetchPostFeed hands it
     * straight to valueOf, which throws for any other name and for a missing extra.
     */
    public static final String FEED_FILTER_TYPE = "feed_filter_type";
    public static final String REQUEST = "request";
    public static final String LOCATION = "location";
    public static final String OFFSET = "offset";
    public static final String AZIMUTH = "azimuth";
    /**
     * The string values of LAT and LON are the same literals trackUser reads, so intents built
     * with these constants feed that method as well.
     */
    public static final String LAT = "lattitude";
    public static final String LON = "longitude";
    public static final String VALUE = "value";
    /**
     * Only the presence of this extra counts: fetch methods test it with hasExtra and never read
     * its value.
     */
    public static final String FORCE = "force";
    private static final String DELETE = "delete";

    /**
     * Empty typed array handed to List.toArray, which then returns a new ContentValues[] the size
     * of the list, so one shared constant serves every bulkInsert call.
     */
    public static final ContentValues[] CVAT = {};

    /**
     * Values for the REASON extra, compared with equals in onHandleStatefulIntent; a value that
     * method does not test for is ignored without error.
     */
    public static class Reasons {
        public static final String POST_FEED_START = "post_feed_start";
        public static final String POST_FEED = "post_feed";
        public static final String POST = "post";
        public static final String ITEM_POST = "item_post";
        public static final String USER_POSTS = "user_posts";
        public static final String POST_COMMENTS = "comments";
        public static final String USER = "user";

        public static final String QUESTS_HISTORY = "quests_history";
        public static final String QUIZES_HISTORY = "quizes_history";

        public static final String ITEM_FEED_START = "item_feed_start";
        public static final String ITEM_FEED = "item_feed";
        public static final String ITEM = "item";

        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String SEARCH_TAG_SUBSCRIPTIONS = "search_tag_subscriptions";
        public static final String SEARCH_USER_SUBSCRIPTIONS = "search_user_subscriptions";
        public static final String SEARCH_ITEM_SUBSCRIPTIONS = "search_item_subscriptions";

        public static final String USER_TRACK = "user_track";
        /**
         * An intent with this reason must carry a Uri in the "task_uri" extra, which dispatchUri
         * then routes by its match code.
         */
        public static final String URI_DISPATCHED = "uri_dispatched";

        public static final String CURRENT_QUESTS = "quests";

        public static final String EVENT_FEED = "event_feed";
    };





    public DataService() {
        super(TAG);
    }

    /**
     * Built by startMapItemFeed and read by fetchItemFeed while handling a later intent;
     * fetchItemFeed does nothing while it is still null.
     */
    private ItemRangeRequest mCurrentItemFeedRequest;
    /**
     * Wall-clock milliseconds taken when mCurrentItemFeedRequest was built.
     */
    private long mCurrentItemFeedRequestTimestamp;

    ////////// converting methods

    public static ContentValues postToValues(Post post) {
        // Maps a Post onto Posts table columns: source_id is the server id, and wrapper fields
        // that are null are left out of the map instead of being written as null, so the row
        // carries only what the server sent. failures, successes and unread_count are put without
        // a check. For example, a post with no media and no preview yields no media_url or
        // preview_url key.
        ContentValues v = new ContentValues();
        v.put("failures", post.failures);
        v.put("successes", post.successes);
        // A missing type is only logged; the map is still built without post_type.
        if (post.type != null) {
            v.put("post_type", post.type.toString());
        } else {
            AppLog.d(TAG, "post.type is null");
        }
        if (post.id != null)
            v.put("source_id", post.id);
        if (post.text != null)
            v.put("post_text", post.text);
        if (post.user_id != null)
            v.put("user_id", post.user_id);
        if (post.item_id != null)
            v.put("item_id", post.item_id);
        if (post.created_at != null)
            v.put("created", post.created_at);
        // The tag list is flattened into one string joined with ", ", so the Posts row stores all
        // tags in a single column.
        if (post.tags != null)
            v.put("tags", Joiner.joinTags(post.tags, ", "));
        if (post.rating != null)
            v.put("rating", post.rating);
        if (post.voted != null)
            v.put("voted", post.voted);
        if (post.media != null)
            v.put("media_url", post.media.url);
        if (post.preview != null)
            v.put("preview_url", post.preview);
        if (post.comments_count != null)
            v.put("comments_count", post.comments_count);
        v.put("unread_count", post.unread_count);
        // Quiz coordinates come from the post's nested item and are written only when both the
        // item and its geo are present.
        if (post.item != null) {
            if (post.item.geo != null) {
                v.put("quiz_lat", post.item.geo.lat);
                v.put("quiz_lon", post.item.geo.lon);
            }
        }
        // is_anonymous is always written, and a null flag counts as 0, so the column never holds
        // NULL.
        v.put("is_anonymous", booleanAsInt(post.is_anonymous));

        return v;
    }

    private static int booleanAsInt(Boolean value) {
        // Turns a nullable Boolean into a SQLite-style flag: null and FALSE both give 0 and only
        // TRUE gives 1, so "unknown" and "no" cannot be told apart afterwards.
        return ((value != null) && value)?1:0;
    }

    public static ContentValues commentToValues(Comment comment, String key) {
        // Maps a Comment onto Comments table columns: source_id, timestamp and commentor_id come
        // from id, created_at and user_id. key is the comment feed key and is left out when null,
        // as in loadEventFeed, which stores comments outside any feed. comment_is_anonymous is
        // always written, through booleanAsInt.
        ContentValues v = new ContentValues();
        if (comment.post_id != null)
            v.put("post_id", comment.post_id);
        if (comment.text != null)
            v.put("comment_text", comment.text);
        if (comment.id != null)
            v.put("source_id", comment.id);
        if (comment.created_at != null)
            v.put("timestamp", comment.created_at);
        if (comment.user_id != null)
            v.put("commentor_id", comment.user_id);
        if (comment.rating != null)
            v.put("comment_rating", comment.rating);
        if (comment.voted != null)
            v.put("voted", comment.voted);
        if (key != null)
            v.put("feed_key", key);
        v.put("comment_is_anonymous", booleanAsInt(comment.is_anonymous));

        return v;
    }

    public static ContentValues userAttibutesToValues(User.Attributes v) {
        // Maps a user's attribute block onto user columns. Unlike the post converter, a missing
        // rating or karma_income is written as an explicit NULL rather than left out, so the map
        // always has those two keys; level, power, the comment and post counts and the quiz totals
        // are put as they come.
        ContentValues values = new ContentValues();
        values.put("level", v.level);
        values.put("power", v.power);
        if (v.rating != null)
            values.put("user_rating", v.rating);
        else
            values.putNull("user_rating");
        if (v.karma_income != null)
            values.put("karma_income", v.karma_income);
        else
            values.putNull("karma_income");

        values.put("user_comment_count", v.comments_count);

        values.put("user_post_count", v.posts_count);

        values.put("quiz_success", v.quiz_success);
        values.put("quiz_total", v.quiz_total);

        return values;
    }

    public static ContentValues userToValues(User v) {
        // Maps a User onto Users table columns; source_id, username and new_events are always put,
        // and gender is 1 only when woman is TRUE, so null and FALSE both store 0.
        ContentValues values = new ContentValues();
        values.put("source_id", v.id);
        values.put("username", v.name);
        values.put("new_events", v.new_events);
        values.put("gender", (((v.woman != null) && v.woman) ? 1 : 0));
        // The colour code is stored only when both the colour and its code are present; otherwise
        // no user_color key is written and the event is only logged.
        if (v.color != null && v.color.code != null)
            values.put("user_color", v.color.code);
        else
            AppLog.d(TAG, "user.color is null");
        // Attribute columns are merged in with putAll, so a user without an attributes block
        // produces a row with none of the level, rating or count keys.
        if (v.attributes != null)
            values.putAll(userAttibutesToValues(v.attributes));

        return values;
    }

    public static ContentValues itemToValues(Item item) {
        // Maps an Item onto Items table columns. A known type stores type.getValue(), with
        // item_count set to the item's count for ITEM_CLUSTER and 0 for every other type; with no
        // type the row falls back to DataProvider.Items.TYPE_SINGLE and an item_count of 10.
        // Missing geo stores lat and lon as 0 with no city or address, and a missing posts_count
        // becomes 1.
        ContentValues v = new ContentValues();
        v.put("source_id", item.id);
        v.put("caption", item.caption);
        if (item.type != null) {
            v.put("item_type", item.type.getValue());
            if (item.type == Item.Type.ITEM_CLUSTER)
                v.put("item_count", item.count);
            else
                v.put("item_count", 0);
        } else {
            v.put("item_type", DataProvider.Items.TYPE_SINGLE);
            v.put("item_count", 10);
        }
        if (item.geo != null) {
            v.put("lat", item.geo.lat);
            v.put("lon", item.geo.lon);
            v.put("city", item.geo.city);
        } else {
            v.put("lat", 0);
            v.put("lon", 0);
        }
        // subscribed is stored as 1 or 0 so it can be tested as an integer column.
        v.put("subscribed", item.subscribed ? 1 : 0);
        if (item.posts_count != null)
            v.put("post_count", item.posts_count);
        else
            v.put("post_count", 1);

        if (item.geo != null)
            v.put("address", item.geo.address);

        return v;
    }

    public static ContentValues eventToValues(Event item) {
        // Maps an Event onto event_* columns. type is dereferenced with toString, so every event
        // passed in must have a type; the other fields are put as they are, and event_unread goes
        // through booleanAsInt so a null flag stores 0.
        ContentValues v = new ContentValues();
        v.put("source_id", item.id);
        v.put("event_color", item.color_code);
        v.put("event_comment_id", item.comment_id);
        v.put("event_karma", item.karma);
        v.put("event_level", item.level);
        v.put("event_post_id", item.post_id);
        v.put("event_quest_id", item.quest_id);
        v.put("event_source_user_id", item.source_user_id);
        v.put("event_timestamp", item.created_at);
        v.put("event_type", item.type.toString());
        v.put("event_walk_id", item.walk_id);
        v.put("event_user_id", item.user_id);
        v.put("event_unread", booleanAsInt(item.unread));
        v.put("event_address", item.address);

        v.put("event_text", item.text);

        // Walk media is flattened into one string by Joiner.joinMedia and written only when
        // present.
        if (item.walk_media != null) {
            v.put("event_walk_media", Joiner.joinMedia(item.walk_media));
        }

        // The karma breakdown columns appear only when the event carries stats; without them none
        // of the karma_* keys are in the map.
        if (item.stats != null) {
            v.put("karma_my_comments", item.stats.my_comments);
            v.put("karma_my_posts", item.stats.my_posts);
            v.put("karma_my_quizzes", item.stats.my_quizzes);
            v.put("karma_other_comments", item.stats.other_comments);
            v.put("karma_other_posts", item.stats.other_posts);
            v.put("karma_quests", item.stats.quests);
            v.put("karma_quests_extend", item.stats.quests_extend);
            v.put("karma_quests_reset", item.stats.quests_reset);
            v.put("karma_quiz_successes", item.stats.quiz_successes);
            v.put("karma_quiz_summary", item.stats.quiz_summary);
            v.put("karma_social_summary", item.stats.social_summary);
            v.put("karma_walk_summary", item.stats.walk_summary);
            v.put("karma_walks", item.stats.walks);
        }

        // The event's targets are reduced to their addresses joined with ", " and stored as one
        // text column.
        String cityNames = Joiner.joinItemAdresses(item.targets, ", ");
        v.put("event_cities", cityNames);

        return v;

    }

    private static int boolToInt(Boolean b) {
        // Same mapping as booleanAsInt: null and FALSE give 0, TRUE gives 1.
        return (b != null && b)?1:0;
    }

    public static ContentValues questToValues(Quest quest) {
        // Maps a Quest onto Quests table columns. Position comes from the quest's item geo;
        // without an item or geo, lat and lon are stored as 0 and azimuth and address are left
        // out. A null item is logged as an error but the quest is still converted. quest.type is
        // dereferenced, so it must be set.
        ContentValues v = new ContentValues();
        v.put("source_id", quest.id);
        if (quest.item != null && quest.item.geo != null) {
            v.put("lat", quest.item.geo.lat);
            v.put("lon", quest.item.geo.lon);
            v.put("azimuth", quest.item.geo.azimuth);
            v.put("address", quest.item.geo.address);
        } else {
            v.put("lat", 0);
            v.put("lon", 0);
        }
        v.put("level", quest.level);
        if (quest.item == null) {
            AppLog.e(TAG, "quest " + quest.id + "item is null");
        }
        v.put("completed", quest.completed_at);
        v.put("bonus", quest.bonus);
        v.put("expires", quest.expires_at);
        v.put("quest_type", quest.type.getValue());

        if (quest.media != null)
            v.put("media_url", quest.media.url);

        v.put("quiz_failures", quest.quiz_failures);
        v.put("quiz_successes", quest.quiz_successes);

        // reset and extended are stored as 0 or 1, with null counting as 0.
        v.put("reset", boolToInt(quest.reset));
        v.put("extended", boolToInt(quest.extended));

        return v;
    }

    private static int nvl(Integer value) {
        // Unboxes with null mapped to 0, e.g. nvl(null) gives 0 and nvl(7) gives 7.
        return (value == null)?0:value;
    }


    private boolean itemExists(Uri uri, int id) {
        // Looks for a row whose source_id equals id and answers whether the cursor has at least
        // one row; the cursor is closed in finally so it is released even when moveToFirst throws.
        Cursor c = getContentResolver().query(uri, new String[]{"_id"}, "source_id = ?", new String[]{Integer.toString(id)}, null);
        try {
            boolean result = c.moveToFirst();
            return result;
        } finally {
            c.close();
        }
    }

    private boolean itemExists(Uri uri, int id, long timestamp) {
        // Same lookup, but the row must also have a modified value of at least timestamp, bound as
        // its decimal string.
        Cursor c = getContentResolver().query(uri, new String[]{"_id"}, "source_id = ? and modified >= ?", new String[]{Integer.toString(id), Long.toString(timestamp)}, null);
        try {
            boolean result = c.moveToFirst();
            return result;
        } finally {
            c.close();
        }
    }


    // end converting methods


    protected void continueItemFeed(Intent intent) {
        // Queues a fresh ITEM_FEED intent to this service carrying only REASON and task_uri; the
        // other extras of the incoming intent are not copied, so fetchItemFeed works from the
        // request stored in mCurrentItemFeedRequest rather than from extras.
        Intent continueIntent  = new Intent(this, getClass());
        continueIntent.putExtra(REASON, Reasons.ITEM_FEED);
        continueIntent.putExtra("task_uri", (Parcelable) intent.getParcelableExtra("task_uri"));
        startService(continueIntent);

    }


    /**
     * First step of the map item feed: builds the range request from the AZIMUTH, LAT and LON
     * extras (0 when absent) and RANGE (1 when absent), keeps it in the fields, and only then
     * queues the ITEM_FEED step that sends it.
     */
    protected void startMapItemFeed(Intent intent) {
        Log.d(TAG, "startItemFeed");
        Geo geo = new Geo.Builder().azimuth(intent.getDoubleExtra(AZIMUTH, 0))
                .lat(intent.getDoubleExtra(LAT, 0))
                .lon(intent.getDoubleExtra(LON, 0)).build();
        // The request also carries the device languages from AppUtils.getLanguages.
        ItemRangeRequest request = new ItemRangeRequest.Builder().geo(geo).lang(AppUtils.getLanguages())
                .range(intent.getDoubleExtra(RANGE, 1)).build();
        mCurrentItemFeedRequest = request;
        mCurrentItemFeedRequestTimestamp = System.currentTimeMillis();


        continueItemFeed(intent);
    }

    /**
     * Second step of the map item feed. The items in range become both ItemFeed rows holding just
     * item_id and full Items rows; the top-rated posts for those items are then fetched with their
     * author ids, and the authors are loaded in one batch when there are any. A failed post lookup
     * is passed over silently, so items are still stored without posts.
     */
    protected void fetchItemFeed(Intent intent) {

        try {
            if (mCurrentItemFeedRequest != null) {
                ItemRangeResponse response = Api.getItemRange(mCurrentItemFeedRequest);
                if (!response.status.success) {
                    AppUtils.showMessage(response.status.message);
                } else {
                    List<ContentValues> feedValues = new ArrayList<ContentValues>();
                    Set<Integer> usersIdToLoad = new HashSet<Integer>();
                    List<ContentValues> itemsValues = new ArrayList<ContentValues>();
                    List<ContentValues> postValues = new ArrayList<ContentValues>();
                    List<ContentValues> userValues = new ArrayList<ContentValues>();

                    // Feed rows keep the server's item order; each holds only the item id and
                    // points at the Items row built next to it.
                    for (Item item : response.items) {
                        ContentValues v = new ContentValues();
                        v.put("item_id", item.id);
                        feedValues.add(v);

                        ContentValues itemValues = itemToValues(item);
                        itemsValues.add(itemValues);

                    }

                    PostBestResponse postsResponse = Api.getTopRatedPost(response.items);
                    if (postsResponse.status.success) {
                        for (Post post : postsResponse.posts) {
                            if (post.user_id != null) {
                                usersIdToLoad.add(post.user_id);
                            }

                            ContentValues postV = postToValues(post);
                            postValues.add(postV);
                        }
                    }

                    // The user call is skipped when no post had an author id, which saves a
                    // request for an empty set.
                    if (usersIdToLoad.size() > 0) {
                        UserListResponse usersResponse = Api.getUserList(new ArrayList<Integer>(usersIdToLoad));
                        for (User user : usersResponse.users) {
                            userValues.add(userToValues(user));
                        }
                    }

                    Uri uri = DataProvider.ItemFeed.CONTENT_URI;
                    // The ItemFeed table is cleared before the startId check below, so a run that
                    // has become outdated still empties the feed but writes nothing into it.
                    getContentResolver().delete(uri, null, null);
                    // New rows are written only when this run's startId still equals
                    // mItemFeedActualId; a newer map request changes that value and silences the
                    // older run's insert.
                    if (mItemFeedActualId == intent.getIntExtra("startId", 0)) {
                        getContentResolver().bulkInsert(uri, feedValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemsValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, userValues.toArray(CVAT));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-sends a copy of the intent to this service about 5000 ms later through AlarmManager in
     * RTC mode, which does not wake a sleeping device. With request code 20 and
     * FLAG_UPDATE_CURRENT, scheduling again for a matching intent reuses the same PendingIntent
     * and replaces its extras.
     */
    private void delayedRestart(Intent intent) {
        Intent continuation = new Intent(intent);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(this, 20, continuation, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 5000, pi);
        AppLog.d(TAG, "delayedRestart");
    }

    /**
     * Loads a page of the post feed, always with type POST_FEED_ALL and feed_type 1. Feed ids are
     * turned into PostFeed rows numbered from offset, the posts are fetched in one batch, authors
     * are taken from the users embedded in each post with no extra call, and the posts' items are
     * fetched in a second batch. Nothing is stored unless both the post and item lookups succeed.
     */
    protected void loadPostFeed(String feedKey, int offset, boolean reload) {
        AppLog.d(TAG, "loadPostFeed");
        try {
            List<ContentValues> postFeedValues = new ArrayList<ContentValues>();
            PostFeedResponse response = Api.getPostFeed(offset, PostFeedRequest.Type.POST_FEED_ALL, feedKey);
            if (!response.status.success) {
                // An "invalid location" status ends the load quietly; any other failure is shown
                // to the user before returning.
                if ("invalid location".equals(response.status.message)) {
                    return;
                } else {
                    AppUtils.showMessage(response.status.message);
                }
                return;
            }
            Set<Integer> ids = new HashSet<Integer>();
            int row_num = 0;
            int feed_type = 1;

            for (FeedUnit fu: response.feed) {
                ContentValues v = new ContentValues();
                v.put("post_id", fu.id);
                // row_num counts from the page offset, so with offset 20 and three feed units the
                // rows get 20, 21 and 22 and stay in order when pages are appended.
                v.put("row_num", offset + row_num);
                v.put("feed_type", feed_type);

                ++row_num;

                postFeedValues.add(v);

                ids.add(fu.id);
            }

            PostListResponse postsResponse = Api.getPostList(ids);
            if (!postsResponse.status.success) {
                AppUtils.showMessage(postsResponse.status.message);
            } else {
                List<ContentValues> postsValues = new ArrayList<ContentValues>();
                List<ContentValues> usersValues  = new ArrayList<ContentValues>();

                ids.clear();
                Set<Integer> itemsToLoad = new HashSet<Integer>();
                for (Post post : postsResponse.posts) {
                    ContentValues v = postToValues(post);
                    postsValues.add(v);

                    if (post.user != null) {
                        usersValues.add(userToValues(post.user));
                    }

                    if (post.item_id != null) {
                        itemsToLoad.add(post.item_id);
                    } else {
                        AppLog.e(TAG, "post.item_id is null");
                    }

                }

                List<ContentValues> itemsValues = new ArrayList<ContentValues>();
                ItemListResponse itemsResponse = Api.getItemList(itemsToLoad);
                if (!itemsResponse.status.success) {
                    AppUtils.showMessage(itemsResponse.status.message);
                } else {
                    for (Item item : itemsResponse.items) {
                        ContentValues v = itemToValues(item);
                        itemsValues.add(v);
                    }

                    // Items, users and posts are stored before any feed row, so the rows a feed
                    // row points to already exist by the time it is written.
                    getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemsValues.toArray(CVAT));
                    getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, usersValues.toArray(CVAT));
                    getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postsValues.toArray(CVAT));

                    // An empty page writes a Feeds row with status 1 at that offset, while the
                    // first page of a reload writes status 0 together with the feed key from the
                    // response; other pages leave Feeds alone.
                    if (response.feed.size() == 0) {
                        ContentValues v = new ContentValues();
                        v.put("source_id", feed_type);
                        v.put("offset", offset);
                        v.put("status", 1);
                        getContentResolver().insert(DataProvider.Feeds.CONTENT_URI, v);
                    } else if (offset == 0 && reload) {
                        ContentValues v = new ContentValues();
                        v.put("source_id", feed_type);
                        v.put("offset", offset);
                        v.put("status", 0);
                        v.put("key", response.key);
                        getContentResolver().insert(DataProvider.Feeds.CONTENT_URI, v);
                    }

                    // Feed rows go in last, with the reload flag and feed_type carried as URI
                    // parameters built by UriUtils.
                    Uri uri =  new UriUtils(DataProvider.PostFeed.CONTENT_URI).reload(reload).feedFilter(feed_type).build();
                    getContentResolver().bulkInsert(uri, postFeedValues.toArray(CVAT));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadPostFeed, but the filter comes from FEED_FILTER_TYPE and selects the
     * feed_type stored on rows and in Feeds: 2 for POST_FEED_ALL and 1 for every other filter.
     * OFFSET defaults to 0, RELOAD to false, and FEED_KEY may be null.
     */
    protected void fetchPostFeed(Intent intent) {
        AppLog.d(TAG, "fetchPostFeed");
        int offset = intent.getIntExtra(DataService.OFFSET, 0);

        boolean reload = intent.getBooleanExtra(RELOAD, false);
        String feedKey = intent.getStringExtra(FEED_KEY);
        PostFeedRequest.Type filterType = PostFeedRequest.Type.valueOf(intent.getStringExtra(FEED_FILTER_TYPE));

        int feed_type;

        if (filterType == PostFeedRequest.Type.POST_FEED_ALL) {
            feed_type = 2;
        } else {
            feed_type = 1;
        }

        Log.d(TAG, "starting load process");

        try {
            List<ContentValues> postFeedValues = new ArrayList<ContentValues>();
            PostFeedResponse response = Api.getPostFeed(offset, filterType, feedKey);
            if (!response.status.success) {
                // A "no location tracked" status is passed over without a message; other failures
                // are shown, and in both cases nothing is stored.
                if (!TextUtils.equals("no location tracked", response.status.message))
                    AppUtils.showMessage(response.status.message);
            } else {
                Set<Integer> ids = new HashSet<>();
                int row_num = 0;

                for (FeedUnit fu: response.feed) {
                    ContentValues v = new ContentValues();
                    v.put("post_id", fu.id);
                    v.put("row_num", offset + row_num);
                    v.put("feed_type", feed_type);

                    ++row_num;

                    postFeedValues.add(v);

                    ids.add(fu.id);
                }

                PostListResponse postsResponse = Api.getPostList(ids);
                if (!postsResponse.status.success) {
                    AppUtils.showMessage(postsResponse.status.message);
                } else {
                    List<ContentValues> postsValues = new ArrayList<ContentValues>();
                    List<ContentValues> usersValues  = new ArrayList<ContentValues>();

                    ids.clear();
                    Set<Integer> itemsToLoad = new HashSet<Integer>();
                    for (Post post : postsResponse.posts) {
                        ContentValues v = postToValues(post);
                        postsValues.add(v);

                        if (post.user != null) {
                            usersValues.add(userToValues(post.user));
                        }

                        if (post.item_id != null) {
                            itemsToLoad.add(post.item_id);
                        } else {
                            AppLog.e(TAG, "post.item_id is null");
                        }

                    }

                    List<ContentValues> itemsValues = new ArrayList<ContentValues>();
                    ItemListResponse itemsResponse = Api.getItemList(itemsToLoad);
                    if (!itemsResponse.status.success) {
                        AppUtils.showMessage(itemsResponse.status.message);
                    } else {
                        for (Item item : itemsResponse.items) {
                            ContentValues v = itemToValues(item);
                            itemsValues.add(v);
                        }

                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemsValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, usersValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postsValues.toArray(CVAT));

                        if (response.feed.size() == 0) {
                            ContentValues v = new ContentValues();
                            v.put("source_id", feed_type);
                            v.put("offset", offset);
                            v.put("status", 1);
                            getContentResolver().insert(DataProvider.Feeds.CONTENT_URI, v);
                        } else if (offset == 0 && reload) {
                            ContentValues v = new ContentValues();
                            v.put("source_id", feed_type);
                            v.put("offset", offset);
                            v.put("status", 0);
                            v.put("key", response.key);
                            getContentResolver().insert(DataProvider.Feeds.CONTENT_URI, v);
                        }

                        Uri uri =  new UriUtils(DataProvider.PostFeed.CONTENT_URI).reload(reload).feedFilter(feed_type).build();
                        getContentResolver().bulkInsert(uri, postFeedValues.toArray(CVAT));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one user by id and stores the first user in the reply; an empty list stores nothing,
     * and force is not consulted here.
     */
    protected void loadUser(int id, boolean force) {

        Set<Integer> ids = new HashSet<Integer>();
        ids.add(id);
        try {
            UserListResponse response = Api.getUserList(ids);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                if (response.users.size() > 0) {
                    User user = response.users.get(0);

                    ContentValues values = userToValues(user);
                    getContentResolver().insert(DataProvider.Users.CONTENT_URI, values);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchPost(Intent intent) {
        // A missing source_id extra becomes 0, which is then looked up like any other id.
        int id = intent.getIntExtra("source_id", 0);
        boolean force = intent.hasExtra(FORCE);

        loadPost(id, force);
    }

    /**
     * Fetches a post with its author and the first page of its comments, but skips the network
     * entirely when a Posts row with this source_id already exists, unless force is set.
     */
    protected void loadPost(int id, boolean force) {
        if (force || !itemExists(DataProvider.Posts.CONTENT_URI, id)) {

            Log.d(TAG, "fetching post " + id);
            try {
                PostResponse response = Api.getPostWithUser(id);

                if (!response.status.success) {
                    AppUtils.showMessage(response.status.message);
                } else {
                    List<ContentValues> postsValues = new ArrayList<ContentValues>();
                    List<ContentValues> usersValues = new ArrayList<ContentValues>();
                    List<ContentValues> commentsValues = new ArrayList<ContentValues>();

                    Post post = response.post;
                    if (post.user != null) {
                        ContentValues value = userToValues(post.user);
                        usersValues.add(value);
                    }



                    // The first comment page is asked for with a null key and offset 0, so a new
                    // comment feed starts from the top.
                    CommentFeedResponse commentsFeedResult = Api.getCommentFeed(id, null, 0);

                    if (!commentsFeedResult.status.success) {
                        AppUtils.showMessage(commentsFeedResult.status.message);
                    } else {
                        ContentValues value = postToValues(post);
                        value.put("feed_comments_count", commentsFeedResult.count);
                        postsValues.add(value);

                        if (commentsFeedResult.count > 0) {
                            Set<Integer> ids = new HashSet<Integer>();
                            for (FeedUnit fu: commentsFeedResult.feed) {
                                ids.add(fu.id);
                            }

                            CommentListResponse commentsResult = Api.getCommentList(ids);
                            if (!commentsResult.status.success) {
                                AppUtils.showMessage(commentsResult.status.message);
                                // A failed comment lookup returns before any insert, so the post,
                                // its author and the comments are all left unsaved.
                                return;
                            } else {
                                Set<Integer> usersToLoad = new HashSet<Integer>();
                                for (Comment comment : commentsResult.comments) {
                                    value = commentToValues(comment, commentsFeedResult.key);
                                    commentsValues.add(value);

                                    // Only authors missing from the local Users table are
                                    // requested, using one itemExists query per comment; the set
                                    // removes duplicate ids before the single batch call.
                                    if ((comment.user_id != null) && !itemExists(DataProvider.Users.CONTENT_URI, comment.user_id)) {
                                        usersToLoad.add(comment.user_id);
                                    }
                                }
                                if (!usersToLoad.isEmpty()) {
                                    UserListResponse userResponse = Api.getUserList(usersToLoad);
                                    for (User user : userResponse.users) {
                                        usersValues.add(userToValues(user));
                                    }
                                }

                            }

                        }

                        // Users go in first, then comments, then the post; the comments URI names
                        // the post and sets reload=true for the provider.
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, usersValues.toArray(new ContentValues[0]));

                        Uri uri = DataProvider.Comments.CONTENT_URI.buildUpon()
                                .appendQueryParameter("postId", Integer.toString(id))
                                .appendQueryParameter("reload", "true").build();
                        getContentResolver().bulkInsert(uri, commentsValues.toArray(new ContentValues[0]));

                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postsValues.toArray(new ContentValues[0]));


                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "fetching post " + id + ", but we have one!");
        }
    }

    protected void fetchUserPosts(Intent intent) {
        int id = intent.getIntExtra("source_id", 0);
        boolean force = intent.hasExtra(FORCE);


    }

    protected void fetchPostComments(Intent intent) {
        // source_id and OFFSET default to 0 and FEED_KEY may be null, which loadPostComments
        // passes straight to the comment feed call.
        int id = intent.getIntExtra("source_id", 0);
        int offset = intent.getIntExtra(OFFSET, 0);
        String key = intent.getStringExtra(FEED_KEY);

        loadPostComments(id, key, offset);
    }

    /**
     * Loads one page of a post's comments: the page's ids are resolved to full comments, each
     * stored with the key returned by the feed, and authors not yet in the Users table are fetched
     * in one batch. Unlike loadPost, the comments go to the plain Comments URI with no post id or
     * reload parameter.
     */
    protected void loadPostComments(int id, String key, int offset) {
        try {
            CommentFeedResponse commentsFeedResult = Api.getCommentFeed(id, key, offset);
            if (!commentsFeedResult.status.success) {
                AppUtils.showMessage(commentsFeedResult.status.message);
            } else {
                Set<Integer> ids = new HashSet<Integer>();
                for (FeedUnit fu: commentsFeedResult.feed) {
                    ids.add(fu.id);
                }

                CommentListResponse response = Api.getCommentList(ids);
                if (!response.status.success) {
                    AppUtils.showMessage(response.status.message);
                } else {
                    List<ContentValues> usersValues = new ArrayList<ContentValues>();
                    List<ContentValues> commentsValues = new ArrayList<ContentValues>();
                    ContentValues value = new ContentValues();
                    Set<Integer> usersToLoad = new HashSet<Integer>();
                    for (Comment comment : response.comments) {
                        value = commentToValues(comment, commentsFeedResult.key);
                        commentsValues.add(value);

                        if ((comment.user_id != null) && !itemExists(DataProvider.Users.CONTENT_URI, comment.user_id)) {
                            usersToLoad.add(comment.user_id);
                        }
                    }
                    if (!usersToLoad.isEmpty()) {
                        UserListResponse userResponse = Api.getUserList(usersToLoad);
                        for (User user : userResponse.users) {
                            usersValues.add(userToValues(user));
                        }
                    }

                    getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, usersValues.toArray(new ContentValues[0]));
                    getContentResolver().bulkInsert(DataProvider.Comments.CONTENT_URI, commentsValues.toArray(new ContentValues[0]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchUser(Intent intent) {
        int id = intent.getIntExtra("source_id", 0);
        boolean force = intent.hasExtra(FORCE);

        loadUser(id, force);
    }


    protected void fetchItem(Intent intent) {
        // Reads the item id, defaulting to 0, and whether FORCE is present.
        int id = intent.getIntExtra("source_id", 0);
        boolean force = intent.hasExtra(FORCE);

        loadItem(id, force);
    }

    /**
     * Fetches an item with its post list, stores the item at once, then fetches the full posts by
     * the ids listed on the item. The item row is written before the post lookup, so it is kept
     * even when that lookup fails; no authors are loaded here.
     */
    protected void loadItem(int id, boolean force) {
        try {
            Log.d(TAG, "loading item with id = " + id);
            ItemResponse response = Api.getItemWithPosts(id);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                Item item = response.item;
                ContentValues values = itemToValues(item);
                getContentResolver().insert(DataProvider.Items.CONTENT_URI, values);

                Set<Integer> ids = new HashSet<Integer>();
                for (Post post : item.posts) {
                    ids.add(post.id);
                }


                List<ContentValues> posts = new ArrayList<ContentValues>();

                PostListResponse postListResponse = Api.getPostList(ids);
                if (!postListResponse.status.success) {
                    AppUtils.showMessage(postListResponse.status.message);
                } else {
                    for (Post post : postListResponse.posts) {
                        ContentValues value = postToValues(post);
                        posts.add(value);
                    }
                    getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, posts.toArray(CVAT));
                }

            }



        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a stored subscription onto Subscriptions columns; only the target entities that are
     * present contribute their id or title, a missing target counts as ENTITY_TAG, and active is
     * always 1.
     */
    public static ContentValues subscriptionToValues(Subscription s) {
        ContentValues values = new ContentValues();
        if (s.item != null) {
            values.put("item_id", s.item.id);
        }
        if (s.person != null) {
            values.put("person_id", s.person.id);
        }
        if (s.tag != null) {
            values.put("tag", s.tag.title);
        }
        if (s.target == null) {
            values.put("target", Entity.ENTITY_TAG.toString());
        } else {
            values.put("target", s.target.toString());
        }
        values.put("user_id", s.user_id);
        values.put("source_id", s.id);
        values.put("active", 1);

        return values;
    }

    /**
     * Search-result rows carry no source_id; active mirrors the tag's subscribed flag, and the
     * caller adds the search term so the row can be replaced by the next search for that term.
     */
    public static ContentValues tagToSubscriptionValues(Tag t) {
        ContentValues values = new ContentValues();
        values.put("tag", t.title);
        values.put("target", Entity.ENTITY_TAG.toString());
        values.put("active", t.subscribed ? 1 : 0);
        return values;
    }

    public static ContentValues userToSubscriptionValues(User t) {
        ContentValues values = new ContentValues();
        values.put("person_id", t.id);
        values.put("target", Entity.ENTITY_USER.toString());
        values.put("active", t.subscribed ? 1 : 0);
        return values;
    }

    public static ContentValues itemToSubscriptionValues(Item t) {
        ContentValues values = new ContentValues();
        values.put("item_id", t.id);
        values.put("target", Entity.ENTITY_ITEM.toString());
        values.put("active", t.subscribed ? 1 : 0);
        return values;
    }

    protected void fetchSearchTagSubscriptions(Intent intent) {
        String value = intent.getStringExtra(VALUE);
        loadSearchTagSubscriptions(value);
    }

    /**
     * Searches tags by the term, then replaces the stored tag results for that term: rows with
     * target ENTITY_TAG and the same term are deleted and the new ones inserted. The delete runs
     * only after a successful reply, so a failed search keeps the previous results.
     */
    protected void loadSearchTagSubscriptions(String value) {
        try {
            TagSearchResponse response = Api.getAllTags(value);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> tags = new ArrayList<ContentValues>();
                for (Tag tag : response.tags) {
                    ContentValues v = tagToSubscriptionValues(tag);
                    v.put("term", value);
                    tags.add(v);
                }
                getContentResolver().delete(DataProvider.Subscriptions.CONTENT_URI, "target = ? and term = ? ",
                        new String[]{Entity.ENTITY_TAG.toString(), value});

                getContentResolver().bulkInsert(DataProvider.Subscriptions.CONTENT_URI, tags.toArray(CVAT));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchSearchUserSubscriptions(Intent intent) {
        String value = intent.getStringExtra(VALUE);
        loadSearchUserSubscriptions(value);
    }

    /**
     * Searches users by the term, passing 100 as the second argument, stores each matching user in
     * Users and builds one ENTITY_USER subscription row per user tagged with the term. When the
     * feed is empty no user call is made, but the old rows for the term are still deleted, so the
     * term ends with no results.
     */
    protected void loadSearchUserSubscriptions(String value) {
        try {
            UserFeedResponse response = Api.getUserFeed(value, 100);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                Set<Integer> ids = new HashSet<Integer>();
                List<ContentValues> subscriptions = new ArrayList<ContentValues>();

                for (FeedUnit feed : response.feed) {
                    ids.add(feed.id);
                }
                if (!ids.isEmpty()) {
                    UserListResponse usersResponse = Api.getUserList(ids);

                    if (!usersResponse.status.success) {
                        AppUtils.showMessage(usersResponse.status.message);
                        // A failed user lookup returns before the delete, so the previous results
                        // for this term stay in place.
                        return;
                    } else {
                        List<ContentValues> users = new ArrayList<ContentValues>();
                        for (User user : usersResponse.users) {
                            ContentValues v1 = userToValues(user);
                            users.add(v1);

                            ContentValues v = userToSubscriptionValues(user);
                            v.put("term", value);
                            subscriptions.add(v);
                        }

                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, users.toArray(CVAT));
                    }
                }
                getContentResolver().delete(DataProvider.Subscriptions.CONTENT_URI, "target = ? and term = ? ",
                        new String[]{Entity.ENTITY_USER.toString(), value});

                getContentResolver().bulkInsert(DataProvider.Subscriptions.CONTENT_URI, subscriptions.toArray(CVAT));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchSearchItemSubscriptions(Intent intent) {
        String value = intent.getStringExtra(VALUE);
        loadSearchItemSubscriptions(value);
    }

    /**
     * Same flow as the user search but for items: matching items are stored in Items, one
     * ENTITY_ITEM subscription row per item is built with the term, and the old rows for that term
     * are replaced. A failed item lookup returns before the delete.
     */
    protected void loadSearchItemSubscriptions(String value) {
        try {
            ItemFeedResponse response = Api.getItemFeed(value, 100);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                Set<Integer> ids = new HashSet<Integer>();
                List<ContentValues> subscriptions = new ArrayList<ContentValues>();

                for (FeedUnit feed : response.feed) {
                    ids.add(feed.id);
                }
                if (!ids.isEmpty()) {
                    ItemListResponse itemsResponse = Api.getItemList(ids);

                    if (!itemsResponse.status.success) {
                        AppUtils.showMessage(itemsResponse.status.message);
                        return;
                    } else {
                        List<ContentValues> items = new ArrayList<ContentValues>();
                        for (Item item : itemsResponse.items) {
                            ContentValues v = itemToValues(item);
                            items.add(v);

                            v = itemToSubscriptionValues(item);
                            v.put("term", value);
                            subscriptions.add(v);
                        }

                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, items.toArray(CVAT));

                    }
                }
                getContentResolver().delete(DataProvider.Subscriptions.CONTENT_URI, "target = ? and term = ?",
                        new String[]{Entity.ENTITY_ITEM.toString(), value});

                getContentResolver().bulkInsert(DataProvider.Subscriptions.CONTENT_URI, subscriptions.toArray(CVAT));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the three empty-term searches one after another; each catches its own IOException and
     * reports its own errors, so a failure in one does not stop the others.
     */
    protected void fetchUserSubscriptions(Intent intent) {
        int id = intent.getIntExtra("source_id", 0);
        // An empty search answers with what the signed-in user subscribes to, stored under term ''.
        loadSearchUserSubscriptions("");
        loadSearchTagSubscriptions("");
        loadSearchItemSubscriptions("");

    }

    /**
     * The presence of LAT picks the position-based lookup; LON is then read with 0 as the default.
     */
    protected void fetchCurrentQuests(Intent intent) {
        if (intent.hasExtra(DataService.LAT)) {
            loadCurrentQuests(intent.getDoubleExtra(DataService.LAT, 0), intent.getDoubleExtra(DataService.LON, 0));
        } else {
            loadCurrentQuests();
        }
    }

    /**
     * Asks for the quests around a single position, stores them in Quests, and writes one
     * CurrentQuests row per quest holding just quest_id, sent with reload=true so the provider
     * receives the whole current list in one call.
     */
    protected void loadCurrentQuests(double lat, double lon) {
        try {
            Geo geo = new Geo.Builder().lat(lat).lon(lon).build();
            List<Geo> geos = new ArrayList<Geo>();
            geos.add(geo);

            QuestListResponse response = Api.getQuestListByPositions(geos);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> questValues = new ArrayList<ContentValues>();
                List<ContentValues> currentQuestValues = new ArrayList<ContentValues>();
                for (Quest quest : response.quests) {
                    questValues.add(questToValues(quest));
                    ContentValues valueCurrentQuests = new ContentValues();
                    valueCurrentQuests.put("quest_id", quest.id);
                    currentQuestValues.add(valueCurrentQuests);
                }

                getContentResolver().bulkInsert(DataProvider.Quests.CONTENT_URI, questValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.CurrentQuests.CONTENT_URI.buildUpon().appendQueryParameter("reload", "true").build(),
                        currentQuestValues.toArray(CVAT));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the positional version but sends null instead of a position list.
     */
    protected void loadCurrentQuests() {
        try {

            QuestListResponse response = Api.getQuestListByPositions(null);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> questValues = new ArrayList<ContentValues>();
                List<ContentValues> currentQuestValues = new ArrayList<ContentValues>();
                for (Quest quest : response.quests) {
                    questValues.add(questToValues(quest));
                    ContentValues valueCurrentQuests = new ContentValues();
                    valueCurrentQuests.put("quest_id", quest.id);
                    currentQuestValues.add(valueCurrentQuests);
                }

                getContentResolver().bulkInsert(DataProvider.Quests.CONTENT_URI, questValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.CurrentQuests.CONTENT_URI.buildUpon().appendQueryParameter("reload", "true").build(),
                        currentQuestValues.toArray(CVAT));

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void fetchQuestsHistory(Intent intent) {
        // FEED_KEY may be null, OFFSET defaults to 0 and RELOAD to false.
        String key = intent.getStringExtra(FEED_KEY);
        int offset = intent.getIntExtra(OFFSET, 0);
        boolean reload = intent.getBooleanExtra(RELOAD, false);
        loadQuestsHistory(key, offset, reload);
    }


    /**
     * Loads one page of the user's quest history: the feed ids are resolved with getQuestList and
     * each quest row gets the feed key, total count and a feed_row counted from offset. feed_row
     * follows the order in which getQuestList returns the quests. A null or empty feed still ends
     * in a bulk insert of an empty array, so a reload with an empty page still reaches the
     * provider.
     */
    protected void loadQuestsHistory(String key, int offset, boolean reload) {
        try {
            QuestFeedResponse response = Api.getUserQuestsFeed(key, offset);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> questsValues = new ArrayList<ContentValues>();
                if (response.feed != null) {
                    if (response.feed.size() > 0) {
                        QuestListResponse qresponse = Api.getQuestList(AppUtils.extractIdsFromFeed(response.feed));
                        int row = offset;
                        for (Quest quest : qresponse.quests) {
                            ContentValues v = questToValues(quest);
                            v.put("feed_key", response.key);
                            v.put("feed_count", response.count);
                            v.put("feed_row", row++);

                            if (quest.media != null) {
                                v.put("media_url", quest.media.url);
                            }

                            questsValues.add(v);
                        }
                    }
                }
                getContentResolver().bulkInsert(new UriUtils(DataProvider.QuestsHistory.CONTENT_URI).reload(reload).build(),
                        questsValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    protected void fetchQuizesHistory(Intent intent) {
        String key = intent.getStringExtra(FEED_KEY);
        int offset = intent.getIntExtra(OFFSET, 0);
        boolean reload = intent.getBooleanExtra(RELOAD, false);
        loadQuizesHistory(key, offset, reload);
    }

    /**
     * Quiz history works like quest history but uses posts: rows are built only when the reported
     * count is above 0 and the page is not empty, and the insert with the reload flag happens in
     * every successful case.
     */
    protected void loadQuizesHistory(String key, int offset, boolean reload) {
        try {
            PostFeedResponse response = Api.getUserHistoryQuizzesFeed(key, offset);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> quizValues = new ArrayList<ContentValues>();
                if (response.count > 0) {
                    if (response.feed.size() > 0) {
                        PostListResponse qresponse = Api.getPostList(AppUtils.extractIdsFromFeed(response.feed));

                        int row = offset;
                        for (Post quiz : qresponse.posts) {
                            ContentValues v = postToValues(quiz);
                            v.put("feed_key", response.key);
                            v.put("feed_count", response.count);
                            // With offset 40 and three quizzes, feed_row takes 40, 41 and 42.
                            v.put("feed_row", row++);

                            quizValues.add(v);
                        }
                    }
                }
                getContentResolver().bulkInsert(new UriUtils(DataProvider.QuizesHistory.CONTENT_URI).reload(reload).build(),
                        quizValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one page of the event feed with the chosen filters. Each event becomes an EventFeed
     * row with feed key, count and a feed_row counted from offset, and the ids it mentions (user
     * and source user, quest, post, comment) are gathered into sets. Each set is then fetched in
     * one batch, with items found through the fetched posts' nested item. All entity tables are
     * written before the event rows.
     */
    protected void loadEventFeed(String key, int offset, boolean reload, EnumSet<EventFeedRequest.Filter> filter) {
        try {
            EventFeedResponse response = Api.getEventFeed(key, offset, filter);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> eventValues = new ArrayList<ContentValues>();

                Set<Integer> userIdsToLoad = new HashSet<Integer>();
                List<ContentValues> userValues = new ArrayList<ContentValues>();

                Set<Integer> postIdsToLoad = new HashSet<Integer>();
                List<ContentValues> postValues = new ArrayList<ContentValues>();

                Set<Integer> questIdsToLoad = new HashSet<Integer>();
                List<ContentValues> questValues = new ArrayList<ContentValues>();

                Set<Integer> commentIdsToLoad = new HashSet<Integer>();
                List<ContentValues> commentValues = new ArrayList<ContentValues>();

                Set<Integer> itemsIdsToLoad = new HashSet<Integer>();
                List<ContentValues> itemValues = new ArrayList<ContentValues>();

                Set<Integer> jobsIdsToLoad = new HashSet<Integer>();
                List<ContentValues> jobValues = new ArrayList<ContentValues>();

                // Event rows and ids are gathered only when the count is positive and the page has
                // entries; otherwise the later batch calls run with empty sets and only an empty
                // event insert is done.
                if (response.count > 0 && response.feed.size() > 0) {
                    int row = offset;

                    EventListResponse eventListResponse = Api.getEventList(response.feed);
                    for (Event item : eventListResponse.events) {
                        ContentValues v = eventToValues(item);

                        v.put("feed_key", response.key);
                        v.put("feed_count", response.count);
                        v.put("feed_row", row++);

                        eventValues.add(v);
                        // Both the event's user and its source user are collected, so either can
                        // be shown from the local Users table.
                        if (item.user_id != null)
                            userIdsToLoad.add(item.user_id);
                        if (item.source_user_id != null)
                            userIdsToLoad.add(item.source_user_id);
                        if (item.quest_id != null)
                            questIdsToLoad.add(item.quest_id);
                        if (item.post_id != null)
                            postIdsToLoad.add(item.post_id);
                        if (item.comment_id != null)
                            commentIdsToLoad.add(item.comment_id);
                    }

                }

                UserListResponse userListResponse = Api.getUserList(userIdsToLoad);
                for (User user : userListResponse.users) {
                    ContentValues v = userToValues(user);
                    userValues.add(v);
                }

                PostListResponse postListResponse = Api.getPostList(postIdsToLoad);
                for (Post post : postListResponse.posts) {
                    ContentValues v = postToValues(post);
                    postValues.add(v);

                    // Item ids come from each fetched post's nested item, so items are loaded one
                    // level deeper than the events themselves.
                    if (post.item != null)
                        if (post.item.id != null)
                            itemsIdsToLoad.add(post.item.id);
                }

                ItemListResponse itemListResponse = Api.getItemList(itemsIdsToLoad);
                for (Item item : itemListResponse.items) {
                    ContentValues v = itemToValues(item);
                    itemValues.add(v);
                }

                QuestListResponse questListResponse = Api.getQuestList(questIdsToLoad);
                for (Quest quest : questListResponse.quests) {
                    ContentValues v = questToValues(quest);
                    questValues.add(v);
                }

                CommentListResponse commentListResponse = Api.getCommentList(commentIdsToLoad);
                for (Comment comment : commentListResponse.comments) {
                    // Comments reached through events carry no feed key.
                    ContentValues v = commentToValues(comment, null);
                    commentValues.add(v);
                }

                getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, userValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Quests.CONTENT_URI, questValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Comments.CONTENT_URI, commentValues.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.UserJobs.CONTENT_URI, jobValues.toArray(CVAT));

                // Event rows go in last, with the reload flag in the URI, so everything they point
                // at is already stored.
                getContentResolver().bulkInsert(new UriUtils(DataProvider.EventFeed.CONTENT_URI).reload(reload).build(),
                        eventValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a page of the new post feed near an optional position and returns true only when the
     * server answers "no location tracked", so callers can tell that case apart; every other
     * outcome, including success, returns false. A null feedType means POST_FEED_ALL, while a name
     * that is not a constant makes valueOf throw, and that exception is not caught here.
     */
    protected boolean loadNewPostFeed(String key, int offset, boolean reload, Double lat, Double lon, String feedType) {
        try {
            if (feedType == null) {
                feedType = PostFeedRequest.Type.POST_FEED_ALL.toString();
            }

            PostFeedRequest.Type type = PostFeedRequest.Type.valueOf(feedType);
            if (type == null) {
                type = PostFeedRequest.Type.POST_FEED_ALL;
            }

            PostFeedResponse response = Api.getPostFeed(offset, type, key, lat, lon);

            if (!response.status.success) {
                boolean isNotTracked = TextUtils.equals("no location tracked", response.status.message);
                AppLog.d(TAG, "tracked " + response.status.message + " " + isNotTracked);

                if (isNotTracked) {
                    return true;
                } else {
                    AppUtils.showMessage(response.status.message);
                }
            } else {
                List<ContentValues> feedValues = new ArrayList<ContentValues>();
                Set<Integer> postsToLoad = new HashSet<Integer>();

                // Feed rows carry the key and count from the response and a feed_row counted from
                // offset, e.g. offset 0 with two units gives rows 0 and 1.
                if (response.count > 0 && response.feed.size() > 0) {
                    int row = offset;
                    for (FeedUnit fu : response.feed) {
                        ContentValues values = new ContentValues();
                        values.put("feed_key", response.key);
                        values.put("feed_count", response.count);
                        values.put("feed_row", row++);

                        values.put("post_id", fu.id);

                        postsToLoad.add(fu.id);
                        feedValues.add(values);
                    }
                }
                // Posts, then their authors and items, are fetched only when the page named some
                // posts; a failed post lookup returns false before any feed row is written.
                if (postsToLoad.size() > 0) {
                    PostListResponse postListResponse = Api.getPostList(postsToLoad);

                    if (!postListResponse.status.success) {
                        AppUtils.showMessage(postListResponse.status.message);
                        return false;
                    } else {
                        List<ContentValues> postValues = new ArrayList<ContentValues>();
                        List<ContentValues> userValues = new ArrayList<ContentValues>();
                        List<ContentValues> itemValues = new ArrayList<ContentValues>();

                        Set<Integer> usersToLoad = new HashSet<Integer>();
                        Set<Integer> itemsToLoad = new HashSet<Integer>();

                        for (Post post : postListResponse.posts) {
                            ContentValues values = postToValues(post);
                            postValues.add(values);

                            if (post.user_id != null) {
                                usersToLoad.add(post.user_id);
                            }

                            if (post.item_id != null) {
                                itemsToLoad.add(post.item_id);
                            } else {
                                AppLog.e(TAG, "item_id is null");
                            }
                        }

                        UserListResponse userListResponse = Api.getUserList(usersToLoad);
                        for (User user : userListResponse.users) {
                            ContentValues values = userToValues(user);
                            userValues.add(values);
                        }

                        ItemListResponse itemListResponse = Api.getItemList(itemsToLoad);
                        for (Item item : itemListResponse.items) {
                            ContentValues values = itemToValues(item);
                            itemValues.add(values);
                        }

                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, userValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postValues.toArray(CVAT));

                    }
                }

                // Feed rows are inserted even when the page was empty, so a reload with no results
                // still reaches the provider.
                getContentResolver().bulkInsert(new UriUtils(DataProvider.NewPostFeed.CONTENT_URI).reload(reload).build(),
                        feedValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Same flow as loadNewPostFeed for one user's posts: each feed row also stores user_id, and
     * the feed URI carries userId so the provider can keep separate feeds per user. A failed post
     * lookup returns before the feed rows are written.
     */
    protected void loadUserPostFeed(int userId, String key, int offset, boolean reload) {
        try {
            UserPostsFeedResponse response = Api.getUserPostFeed(userId, key, offset);

            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> feedValues = new ArrayList<ContentValues>();
                Set<Integer> postsToLoad = new HashSet<Integer>();

                if (response.count > 0 && response.feed.size() > 0) {
                    int row = offset;
                    for (FeedUnit fu : response.feed) {
                        ContentValues values = new ContentValues();
                        values.put("feed_key", response.key);
                        values.put("feed_count", response.count);
                        values.put("feed_row", row++);

                        values.put("post_id", fu.id);
                        values.put("user_id", userId);

                        postsToLoad.add(fu.id);
                        feedValues.add(values);
                    }
                }
                if (postsToLoad.size() > 0) {
                    PostListResponse postListResponse = Api.getPostList(postsToLoad);

                    if (!postListResponse.status.success) {
                        AppUtils.showMessage(postListResponse.status.message);
                        return;
                    } else {
                        List<ContentValues> postValues = new ArrayList<ContentValues>();
                        List<ContentValues> userValues = new ArrayList<ContentValues>();
                        List<ContentValues> itemValues = new ArrayList<ContentValues>();

                        Set<Integer> usersToLoad = new HashSet<Integer>();
                        Set<Integer> itemsToLoad = new HashSet<Integer>();

                        for (Post post : postListResponse.posts) {
                            ContentValues values = postToValues(post);
                            postValues.add(values);

                            if (post.user_id != null) {
                                usersToLoad.add(post.user_id);
                            }

                            if (post.item_id != null) {
                                itemsToLoad.add(post.item_id);
                            } else {
                                AppLog.e(TAG, "item_id for post " + post.id + " is null");
                            }
                        }

                        UserListResponse userListResponse = Api.getUserList(usersToLoad);
                        for (User user : userListResponse.users) {
                            ContentValues values = userToValues(user);
                            userValues.add(values);
                        }

                        ItemListResponse itemListResponse = Api.getItemList(itemsToLoad);
                        for (Item item : itemListResponse.items) {
                            ContentValues values = itemToValues(item);
                            itemValues.add(values);
                        }

                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, userValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postValues.toArray(CVAT));
                    }

                }

                getContentResolver().bulkInsert(new UriUtils(DataProvider.UserPostFeed.CONTENT_URI).reload(reload).userId(userId).build(),
                        feedValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every post of an item in one call; key is not sent, and the feed rows hold feed_count,
     * feed_row, post_id and item_id but no feed key. With offset 0 and three posts, feed_row takes
     * 0, 1 and 2 and feed_count is 3.
     */
    protected void loadItemPostFeed(int itemId, String key, final int offset, boolean reload) {
        try {
            ItemPostsResponse response = Api.getItemPosts(itemId);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> feedValues = new ArrayList<ContentValues>();
                Set<Integer> postsToLoad = new HashSet<Integer>();

                List<ContentValues> posts = new ArrayList<ContentValues>();
                List<ContentValues> users = new ArrayList<ContentValues>();
                List<ContentValues> items = new ArrayList<ContentValues>();
                Set<Integer> usersToLoad = new HashSet<Integer>();
                Set<Integer> itemsToLoad = new HashSet<Integer>();

                for (Post post : response.posts) {
                    ContentValues values = postToValues(post);
                    posts.add(values);

                    // One feed row per post, in the order the server lists them; the whole list
                    // comes in one response, so its size is the feed count.
                    ContentValues feedRow = new ContentValues();
                    feedRow.put("feed_count", response.posts.size());
                    feedRow.put("feed_row", offset + feedValues.size());
                    feedRow.put("post_id", post.id);
                    feedRow.put("item_id", itemId);
                    feedValues.add(feedRow);

                    if (post.user_id != null) {
                        usersToLoad.add(post.user_id);
                    }
                    // Every post's item_id goes into the set, so the item batch usually resolves
                    // just this item.
                    itemsToLoad.add(post.item_id);
                }


                UserListResponse userListResponse = Api.getUserList(usersToLoad);
                for (User user : userListResponse.users) {
                    ContentValues values = userToValues(user);
                    users.add(values);
                }

                ItemListResponse itemListResponse = Api.getItemList(itemsToLoad);
                for (Item item : itemListResponse.items) {
                    ContentValues values = itemToValues(item);
                    items.add(values);
                }

                getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, items.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, users.toArray(CVAT));
                getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, posts.toArray(CVAT));


                // The feed URI carries itemId and the reload flag so rows for different items are
                // kept apart.
                getContentResolver().bulkInsert(new UriUtils(DataProvider.ItemPostFeed.CONTENT_URI).reload(reload).itemId(itemId).build(),
                        feedValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the event filter from the boolean extras "posts", "quests" and "quizzes"; when none
     * is true the filter set is empty.
     */
    protected void fetchEventFeed(Intent intent) {
        String key = intent.getStringExtra(FEED_KEY);
        int offset = intent.getIntExtra(OFFSET, 0);
        boolean reload = intent.getBooleanExtra(RELOAD, false);

        EnumSet<EventFeedRequest.Filter> filter = EnumSet.noneOf(EventFeedRequest.Filter.class);
        if (intent.getBooleanExtra("posts", false))
            filter.add(EventFeedRequest.Filter.FILTER_POST);

        if (intent.getBooleanExtra("quests", false))
            filter.add(EventFeedRequest.Filter.FILTER_QUEST);

        if (intent.getBooleanExtra("quizzes", false))
            filter.add(EventFeedRequest.Filter.FILTER_QUIZ);

        loadEventFeed(key, offset, reload, filter);
    }


    /**
     * Same flow as loadUserPostFeed for posts under a tag: each feed row also stores the tag, and
     * the feed URI carries it. A failed post lookup returns before the feed rows are written.
     */
    protected void loadTagPostFeed(String tag, String key, final int offset, boolean reload) {
        try {
            TagPostsFeedResponse response = Api.getTagPostFeed(tag, key, offset);
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<ContentValues> feedValues = new ArrayList<ContentValues>();
                Set<Integer> postsToLoad = new HashSet<Integer>();

                if (response.count > 0 && response.feed.size() > 0) {
                    int row = offset;
                    for (FeedUnit fu : response.feed) {
                        ContentValues values = new ContentValues();
                        values.put("feed_key", response.key);
                        values.put("feed_count", response.count);
                        values.put("feed_row", row++);
                        values.put("post_id", fu.id);
                        values.put("tag", tag);

                        postsToLoad.add(fu.id);
                        feedValues.add(values);
                    }
                }
                if (postsToLoad.size() > 0) {
                    PostListResponse postListResponse = Api.getPostList(postsToLoad);

                    if (!postListResponse.status.success) {
                        AppUtils.showMessage(postListResponse.status.message);
                        return;
                    } else {
                        List<ContentValues> postValues = new ArrayList<ContentValues>();
                        List<ContentValues> userValues = new ArrayList<ContentValues>();
                        List<ContentValues> itemValues = new ArrayList<ContentValues>();

                        Set<Integer> usersToLoad = new HashSet<Integer>();
                        Set<Integer> itemsToLoad = new HashSet<Integer>();

                        for (Post post : postListResponse.posts) {
                            ContentValues values = postToValues(post);
                            postValues.add(values);

                            if (post.user_id != null) {
                                usersToLoad.add(post.user_id);
                            }
                            itemsToLoad.add(post.item_id);
                        }


                        UserListResponse userListResponse = Api.getUserList(usersToLoad);
                        for (User user : userListResponse.users) {
                            ContentValues values = userToValues(user);
                            userValues.add(values);
                        }

                        ItemListResponse itemListResponse = Api.getItemList(itemsToLoad);
                        for (Item item : itemListResponse.items) {
                            ContentValues values = itemToValues(item);
                            itemValues.add(values);
                        }

                        getContentResolver().bulkInsert(DataProvider.Items.CONTENT_URI, itemValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI, userValues.toArray(CVAT));
                        getContentResolver().bulkInsert(DataProvider.Posts.CONTENT_URI, postValues.toArray(CVAT));


                    }
                }

                getContentResolver().bulkInsert(new UriUtils(DataProvider.TagPostFeed.CONTENT_URI).reload(reload).tag(tag).build(),
                        feedValues.toArray(CVAT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads one leaderboard page; feedType must be the exact name of a Leaderboard constant, since
     * valueOf throws for any other name. The listed user ids are fetched in one batch and each
     * user gets feed_row values counted from offset, in the order getUserList returns them.
     */
    protected void loadLeaderboard(String key, int offset, boolean isReload, String feedType) {
        try {
            LeaderboardFeedResponse response = Api.getLeaderboard(key, offset, Leaderboard.valueOf(feedType));
            if (!response.status.success) {
                AppUtils.showMessage(response.status.message);
            } else {
                List<Integer> userIds = AppUtils.extractIdsFromFeed(response.feed);
                UserListResponse userListResponse = Api.getUserList(userIds);
                if (!userListResponse.status.success) {
                    AppUtils.showMessage(userListResponse.status.message);
                } else {
                    int row = offset;

                    List<ContentValues> positionValueList = new ArrayList<>();
                    List<ContentValues> userValueList = new ArrayList<>();


                    for (User user : userListResponse.users) {
                        // Each user is converted twice: one map gets the feed columns for the
                        // Leaderboard table, the other stays plain for Users, so the feed columns
                        // never end up in the users rows.
                        ContentValues positionValues = userToValues(user);
                        positionValues.put("feed_key", response.key);
                        positionValues.put("feed_count", response.count);
                        positionValues.put("feed_row", row++);

                        positionValueList.add(positionValues);

                        ContentValues userValues = userToValues(user);

                        userValueList.add(userValues);
                    }

                    getContentResolver().bulkInsert(DataProvider.Users.CONTENT_URI,
                            userValueList.toArray(CVAT));
                    getContentResolver().bulkInsert(new UriUtils(DataProvider.Leaderboard.CONTENT_URI).reload(isReload).build(),
                            positionValueList.toArray(CVAT));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes a provider URI to a loader by the code DataProvider.matchUri gives it; codes listed
     * together share one loader, and UriUtils supplies key, offset, reload and the loader's own
     * parameters. Codes 152, 182 and 262 are accepted and do nothing, while any other unmatched
     * code throws InvalidParameterException, an unchecked exception that leaves
     * onHandleStatefulIntent.
     */
    protected void dispatchUri(Intent intent, Uri uri) {
        Log.d(TAG, "Dispatching " + uri.toString());
        int uriCode = DataProvider.matchUri(uri);
        UriUtils uu = new UriUtils(uri);
        switch (uriCode) {
            case 12:
                loadPostFeed(uu.key(), uu.offset(), uu.isReload());
                break;
            case 122: {
                // Filters are added only for the flags the URI carries, so a URI with none of them
                // gives an empty set.
                EnumSet<EventFeedRequest.Filter> filter = EnumSet.noneOf(EventFeedRequest.Filter.class);

                if (uu.hasPostFilter())
                    filter.add(EventFeedRequest.Filter.FILTER_POST);

                if (uu.hasQuizFilter())
                    filter.add(EventFeedRequest.Filter.FILTER_QUIZ);

                if (uu.hasQuestFilter())
                    filter.add(EventFeedRequest.Filter.FILTER_QUEST);

                loadEventFeed(uu.key(), uu.offset(), uu.isReload(), filter);
                break;
            }
            case 172: {
                // The boolean result of loadNewPostFeed is not used on this path.
                loadNewPostFeed(uu.key(), uu.offset(), uu.isReload(), uu.lat(), uu.lon(), uu.feedType());
                break;
            }
            case 192:
            case 202:
                loadUserPostFeed(uu.userId(), uu.key(), uu.offset(), uu.isReload());
                break;
            case 212:
            case 222:
                loadItemPostFeed(uu.itemId(), uu.key(), uu.offset(), uu.isReload());
            break;
            case 232:
            case 242:
                loadTagPostFeed(uu.tag(), uu.key(), uu.offset(), uu.isReload());
            break;
            case 152:
            case 182:
            case 262:
                break;
            case 292:
                loadLeaderboard(uu.key(), uu.offset(), uu.isReload(), uu.feedType());
                break;
            default:
                throw new InvalidParameterException("Uri not matched in DataService :" + uri.toString());
        }
    }

    @Override
    protected void onHandleStatefulIntent(Intent intent) {
        String reason = intent.getStringExtra(REASON);
        Log.d(TAG, "onHandleIntent " + reason);
        if (reason != null) {
            if (reason.equals(Reasons.ITEM_FEED_START) && mItemFeedActualId == intent.getIntExtra("startId", 0)) {
                startMapItemFeed(intent);
            } else if (reason.equals(Reasons.ITEM_FEED) && mItemFeedActualId == intent.getIntExtra("startId", 0)) {
                fetchItemFeed(intent);
            } else if (reason.equals(Reasons.POST_FEED)) {
                fetchPostFeed(intent);
            } else if (reason.equals(Reasons.POST)) {
                fetchPost(intent);
            } else if (reason.equals(Reasons.USER)) {
                fetchUser(intent);
            } else if (reason.equals(Reasons.USER_POSTS)) {
                fetchUserPosts(intent);
            } else if (reason.equals(Reasons.ITEM)) {
                fetchItem(intent);
            } else if (reason.equals(Reasons.SUBSCRIPTIONS)) {
                fetchUserSubscriptions(intent);
            } else if (reason.equals(Reasons.SEARCH_TAG_SUBSCRIPTIONS)) {
                fetchSearchTagSubscriptions(intent);
            } else if (reason.equals(Reasons.SEARCH_USER_SUBSCRIPTIONS)) {
                fetchSearchUserSubscriptions(intent);
            } else if (reason.equals(Reasons.SEARCH_ITEM_SUBSCRIPTIONS)) {
                fetchSearchItemSubscriptions(intent);
            } else if (reason.equals(Reasons.CURRENT_QUESTS)) {
                fetchCurrentQuests(intent);
            } else if (reason.equals(Reasons.POST_COMMENTS)) {
                fetchPostComments(intent);
            } else if (reason.equals(Reasons.QUESTS_HISTORY)) {
                fetchQuestsHistory(intent);
            } else if (reason.equals(Reasons.QUIZES_HISTORY)) {
                fetchQuizesHistory(intent);
            } else if (reason.equals(Reasons.USER_TRACK)) {
                trackUser(intent);
            } else if (reason.equals(Reasons.URI_DISPATCHED)) {
                // The task_uri extra must be present, since dispatchUri calls toString on the Uri
                // right away.
                Uri uri = (Uri) intent.getParcelableExtra("task_uri");
                dispatchUri(intent, uri);
            }
        }
    }

    /**
     * Sends the position from the "lattitude" and "longitude" extras (0 when absent) to the server
     * as a Location that has only its position set; an IOException is printed and the position is
     * not sent again.
     */
    private void trackUser(Intent intent) {
        Location location = new Location();

        GeoPoint geo = new GeoPoint(intent.getDoubleExtra("lattitude", 0),
                intent.getDoubleExtra("longitude",0));

        location.setPos(geo);

        try {
            Api.trackUser(location);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
