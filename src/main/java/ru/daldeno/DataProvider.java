/*
 * Exposes the app's local SQLite cache through a ContentProvider whose URIs all sit under the
 * ru.daldeno.provider authority. Each nested interface describes one table or view: its column
 * names, its content URI, the match codes it answers to and the SQL that builds it.
 * MainDatabaseHelper runs that SQL in a fixed order on create and on upgrade. Every provider call
 * resolves its URI with the static UriMatcher, turns the match code into a table or view name
 * through getTableName, runs its SQL and then calls notifyChange, which also notifies the URIs of
 * views built over the changed table. A single-row URI is told apart from a collection only by the
 * parity of its match code.
 */
package ru.daldeno;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.channels.FileChannel;
import java.util.List;

import ru.daldeno.proto.entities.Entity;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.util.AppLog;

/**
 * content://ru.daldeno.provider/posts/
 * content://ru.daldeno.provider/posts/id/
 * content://ru.daldeno.provider/posts/id/comments
 * content://ru.daldeno.provider/posts/id/comments/commentid
 * content://ru.daldeno.provider/subscriptions
 * content://ru.daldeno.provider/subscriptions/tags
 * content://ru.daldeno.provider/subscriptions/users
 * content://ru.daldeno.provider/subscriptions/items
 * content://ru.daldeno.provider/items/
 * content://ru.daldeno.provider/items/id/
 * content://ru.daldeno.provider/users/
 * content://ru.daldeno.provider/users/id/
 * content://ru.daldeno.provider/users/id/posts
 * content://ru.daldeno.provider/fullposts/
 * content://ru.daldeno.provider/fullposts/id
 * content://ru.daldeno.provider/feeds/
 * content://ru.daldeno.provider/feeds/id
 * content://ru.daldeno.provider/postfeed/
 * content://ru.daldeno.provider/postfeed/id
 * content://ru.daldeno.provider/fullpostfeed/
 * content://ru.daldeno.provider/itemfeed/
 * content://ru.daldeno.provider/itemfeed/id
 * content://ru.daldeno.provider/comments/
 * content://ru.daldeno.provider/comments/id
 * content://ru.daldeno.provider/fullitemfeed/
 * content://ru.daldeno.provider/fullitemfeed/id
 * content://ru.daldeno.provider/quests/
 * content://ru.daldeno.provider/quests/id
 * content://ru.daldeno.provider/fullmainpostfeed/
 * content://ru.daldeno.provider/fullmypostfeed/
 * content://ru.daldeno.provider/drafts/
 * content://ru.daldeno.provider/drafts/id
 * content://ru.daldeno.provider/questshistory/
 * content://ru.daldeno.provider/questshistory/id
 * content://ru.daldeno.provider/quizeshistory/
 * content://ru.daldeno.provider/quizeshistory/id
 * content://ru.daldeno.provider/currentquests/
 * content://ru.daldeno.provider/currentquests/id
 *
 * List of parameters:
 * feedFilter - filters feed by specific feed type defined in PostFeed class
 * delete - deletes present entries
 *
 */
public class DataProvider extends ContentProvider {

    /**
     * Runtime-retained marker for a type, holding in value the name of the view that type
     * describes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    private @interface View {
        String value();
    }

    /**
     * Runtime-retained marker for a type, holding in value the name of the table it describes;
     * Users carries it with "users".
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    private @interface Table {
        String value();
    }

    /**
     * Authority shared by every CONTENT_URI below and by every matcher registration, so a URI with
     * any other authority gets NO_MATCH and matchUri throws.
     */
    public static final String AUTHORITY = "ru.daldeno.provider";
    /**
     * Name of the bulkInsert query parameter: any non-empty value empties the whole target table
     * before the new rows are written, on top of any reload clearing.
     */
    public static final String DELETE = "delete";

    /**
     * Version handed to SQLiteOpenHelper. Raising it makes onUpgrade drop and rebuild every table
     * and view in SQL_CREATE_DROPABLE_DB, losing their rows. It then calls deltaMigrateTo once for
     * each version after the stored one, up to this one.
     */
    public static final int SCHEMA_VERSION = 163;
    public static final int SCHEMA_VERSION_DROP_MIGRATION = 139;
    public static final int SCHEMA_VERSION_MIGRABLE = 73;

    // used for the UriMatcher
    private static final int USERS_POSTS = 32;
    /**
     * Match codes keep a parity rule. A single-row code (path ending in #) is odd, and its
     * collection code is the even number beside it, e.g. POSTS_ID 1 and POSTS 2. isUriOfItem
     * decides item versus collection only by code % 2, so a new single-row code must be odd and a
     * new collection code even. The item/items constants in the interfaces repeat these numbers.
     */
    private static final int POSTS = 2;
    private static final int POSTS_ID = 1;
    private static final int ITEMS = 4;
    private static final int ITEMS_ID = 3;
    private static final int FULL_POSTS = 6;
    private static final int FULL_POSTS_ID = 5;
    private static final int USERS = 8;
    private static final int USERS_ID = 7;
    private static final int POST_FEED_ID = 9;
    private static final int POST_FEED = 10;
    private static final int FULL_POST_FEED_ID = 11;
    private static final int FULL_POST_FEED = 12;
    private static final int FULL_MY_POST_FEED_ID = 71;
    private static final int FULL_MY_POST_FEED = 72;
    private static final int FULL_MAIN_POST_FEED_ID = 61;
    private static final int FULL_MAIN_POST_FEED = 62;
    private static final int ITEM_FEED_ID = 13;
    private static final int ITEM_FEED = 14;
    private static final int FEEDS = 16;
    private static final int FEEDS_ID = 15;
    private static final int COMMENTS_ID = 17;
    private static final int COMMENTS = 18;
    private static final int POST_COMMENT_ID = 19;
    private static final int POST_COMMENT = 20;
    private static final int SUBSCRIPTIONS = 22;
    private static final int SUBSCRIPTIONS_ID = 21;
    private static final int TAG_SUBSCRIPTIONS_ID = 27;
    private static final int TAG_SUBSCRIPTIONS = 28;
    private static final int USER_SUBSCRIPTIONS_ID = 23;
    private static final int USER_SUBSCRIPTIONS = 24;
    private static final int ITEM_SUBSCRIPTIONS_ID = 25;
    private static final int ITEM_SUBSCRIPTIONS = 26;
    private static final int FULL_ITEM_FEED_ID = 29;
    private static final int FULL_ITEM_FEED = 30;
    private static final int TAGS = 34;
    private static final int QUESTS_ID = 51;
    private static final int QUESTS = 52;
    private static final int DRAFTS_ID = 81;
    private static final int DRAFTS = 82;
    private static final int QUESTS_HISTORY_ID = 91;
    private static final int QUESTS_HISTORY = 92;
    private static final int QUIZES_HISTORY_ID = 101;
    private static final int QUIZES_HISTORY = 102;
    private static final int EVENT_FEED_ID = 111;
    private static final int EVENT_FEED = 112;
    private static final int FULL_EVENT_FEED_ID = 121;
    private static final int FULL_EVENT_FEED = 122;
    private static final int CURRENTQUESTS_ID = 131;
    private static final int CURRENTQUESTS = 132;
    private static final int FULL_CURRENTQUESTS_ID = 141;
    private static final int FULL_CURRENTQUESTS = 142;
    private static final int GENERIC_QUESTFEED_ID = 151;
    private static final int GENERIC_QUESTFEED = 152;
    private static final int NEW_POSTFEED_ID = 161;
    private static final int NEW_POSTFEED = 162;
    private static final int FULL_NEW_POSTFEED_ID = 171;
    private static final int FULL_NEW_POSTFEED = 172;
    private static final int FULL_QUESTFEED_ID = 181;
    private static final int FULL_QUESTFEED = 182;
    private static final int USERPOSTFEED_ID = 191;
    private static final int USERPOSTFEED = 192;
    private static final int FULLUSERPOSTFEED_ID = 201;
    private static final int FULLUSERPOSTFEED = 202;
    private static final int ITEMPOSTFEED_ID = 211;
    private static final int ITEMPOSTFEED = 212;
    private static final int FULLITEMPOSTFEED_ID = 221;
    private static final int FULLITEMPOSTFEED = 222;
    private static final int TAGPOSTFEED_ID = 231;
    private static final int TAGPOSTFEED = 232;
    private static final int FULLTAGPOSTFEED_ID = 241;
    private static final int FULLTAGPOSTFEED = 242;
    //user jobs
    private static final int USERJOB_ID = 251;
    private static final int USERJOB = 252;
    /**
     * Even code for activeuserjobs, which has no single-row form; getTableName maps it to the
     * userjobs table, and insert clears the active flag on every row before writing through it.
     */
    private static final int USERJOB_ACTIVE = 262;
    //walks
    private static final int WALKS = 272;
    private static final int WALKS_ID = 271;
    /**
     * Codes registered for the completedquests and completedquests/# paths; getTableName sends
     * both to CompletedQuests.TABLENAME despite the constant names.
     */
    private static final int EVENT_FEED_STATE_ID = 281;
    private static final int EVENT_FEED_STATE = 282;
    private static final int LEADERBOARD_ID = 291;
    private static final int LEADERBOARD = 292;

    /**
     * Column names shared by records that carry an external id. bulkInsert treats source_id as the
     * key: a row with a source_id already present is updated in place, and only otherwise
     * inserted. The unique indexes on source_id in the helper stop the same record from being
     * stored twice.
     */
    public static interface SyncColumns {
        String SOURCE_ID = "source_id";
        String CREATED = "created";
        String MODIFIED = "modified";
    }

    /**
     * Paging columns shared by feed tables. feed_row gives the display order used by the full feed
     * views and appears in several unique indexes; feed_key and feed_count are stored beside it.
     */
    public static interface BaseFeed {
        String FEED_KEY = "feed_key";
        String FEED_COUNT = "feed_count";
        String FEED_ROW = "feed_row";
    }

    /**
     * _id is the local AUTOINCREMENT key. Single-row URIs in delete, update and query select by
     * this column, not by source_id, so posts/5 means local row 5.
     */
    public static interface BaseColumns {
        String _ID = "_id";

        /**
         * Projection that selects every column, usable as the projection argument of query.
         */
        String[] ALL = new String[]{"*"};
    }

    /**
     * Locally composed posts. Their table is built only from SQL_MIGRABLE_DB, so onUpgrade leaves
     * drafts in place while the droppable tables are rebuilt.
     */
    public static interface Drafts extends BaseColumns {

        /**
         * Same numbers as DRAFTS_ID and DRAFTS in the matcher: odd for one row, even for the
         * collection.
         */
        int item = 81;
        int items = 82;

        public static final String TABLENAME = "drafts";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String TEXT = "post_text";
        public static final String CREATED = "created";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_LAT = "item_lat";
        public static final String ITEM_LON = "item_lon";
        public static final String MEDIA_LAT = "media_position";
        public static final String MEDIA_LON = "media_lon";
        public static final String CAPTION = "caption";
        public static final String TAGS = "tags";
        public static final String MEDIA_URI = "media_url";
        /**
         * Holds STATUS_NONE, STATUS_READY or STATUS_SENDING, stored as INTEGER.
         */
        public static final String STATUS = "draft_status";

        /**
         * item_id and draft_status are INTEGER, and every other column, including coordinates and
         * created, is TEXT.
         */
        public static final String CREATE_DB = "CREATE TABLE drafts(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                TEXT + " TEXT, " +
                CREATED + " TEXT, " +
                ITEM_ID + " INTEGER, " +
                ITEM_LAT + " TEXT, " +
                ITEM_LON + " TEXT, " +
                MEDIA_LAT + " TEXT, " +
                MEDIA_LON + " TEXT, " +
                CAPTION + " TEXT, " +
                TAGS + " TEXT, " +
                MEDIA_URI + " TEXT," +
                STATUS + " INTEGER" +
                ");";

        public static final int STATUS_NONE = 0;
        public static final int STATUS_READY = 1;
        public static final int STATUS_SENDING = 2;
    }

    /**
     * Columns of the posts table. The fullposts view joins it with items and users, and every post
     * feed view reads posts through fullposts, so a change here reaches many views, and
     * notifyChange lists them for POSTS.
     */
    public static interface Posts extends BaseColumns, SyncColumns {

        int item = 1;
        int items = 2;

        public static final String TABLENAME = "posts";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String TEXT = "post_text";
        public static final String RATING = "rating";
        public static final String USER_ID = "user_id";
        public static final String IS_ANONYMOUS = "is_anonymous";
        public static final String ITEM_ID = "item_id";
        public static final String TAGS = "tags";
        public static final String MEDIA_URL = "media_url";
        public static final String PREVIEW_URL = "preview_url";
        public static final String COMMENTS_COUNT = "comments_count";
        public static final String FEED_COMMENTS_COUNT = "feed_comments_count";
        public static final String UNREAD_COUNT = "unread_count";
        public static final String VOTED = "voted";
        public static final String FAILURES = "failures";
        public static final String SUCCESSES = "successes";
        public static final String POST_TYPE = "post_type";
        public static final String QUIZ_COMPLETED = "quiz_completed";
        public static final String QUIZ_LAT = "quiz_lat";
        public static final String QUIZ_LON = "quiz_lon";

        /**
         * posts_src_id_idx puts a unique index on source_id, which bulkInsert relies on to upsert
         * posts. The column order here sets the result of posts.* but not of fullposts, which
         * names each column.
         */
        public static final String CREATE_DB = "CREATE TABLE posts(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                TEXT + " TEXT," +
                RATING + " TEXT," +
                USER_ID + " TEXT," +
                ITEM_ID + " TEXT," +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                TAGS + " TEXT,"
                + MEDIA_URL + " TEXT," +
                PREVIEW_URL + " TEXT," +
                COMMENTS_COUNT + " INTEGER, " +
                FEED_COMMENTS_COUNT + " INTEGER, " +
                UNREAD_COUNT + " INTEGER, " +
                VOTED + " INTEGER," +
                FAILURES + " INTEGER," +
                SUCCESSES + " INTEGER, " +
                POST_TYPE + " TEXT, " +
                QUIZ_COMPLETED + " INTEGER," +
                QUIZ_LAT + " TEXT, " +
                QUIZ_LON + " TEXT, " +
                IS_ANONYMOUS + " INTEGER " +
                ");";
    }

    /**
     * Places posts can be attached to. fullposts joins them on posts.item_id, and fullitemfeed
     * lists them together with quests and walk end points.
     */
    public static interface Items extends BaseColumns, SyncColumns {

        int item = 3;
        int items = 4;

        /**
         * Read from the Item.Type enum when the interface is initialised. fullitemfeed writes
         * TYPE_SINGLE as item_type for quest and walk rows, so those rows carry the same code as a
         * single item.
         */
        int TYPE_SINGLE = Item.Type.ITEM_SINGLE.getValue();
        int TYPE_CLUSTER = Item.Type.ITEM_CLUSTER.getValue();

        public static final String TABLENAME = "items";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String CAPTION = "caption";
        public static final String ADDRESS = "address";
        public static final String CITY = "city";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String SUBSCRIBED = "subscribed";
        public static final String POST_COUNT = "post_count";
        public static final String RANGE = "range";
        public static final String ITEM_COUNT = "item_count";
        public static final String ITEM_TYPE = "item_type";

        /**
         * range is the only REAL column; lat and lon are TEXT, as with the other coordinate
         * columns in this provider.
         */
        public static final String CREATE_DB = "CREATE TABLE items(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CAPTION + " TEXT," +
                ADDRESS + " TEXT," +
                LAT + " TEXT," +
                LON + " TEXT," +
                SUBSCRIBED + " INTEGER, " +
                POST_COUNT + " INTEGER, " +
                RANGE + " REAL," +
                ITEM_COUNT + " INTEGER," +
                ITEM_TYPE + " INTEGER," +
                CITY + " TEXT " +
                ");";
    }

    /**
     * Extends Quests only to reuse its column names, adding the feed paging columns. The URI path
     * is lowercase questshistory while the table is questsHistory. That works because SQLite table
     * names ignore case, which the unique index on questshistory(source_id) also relies on.
     */
    public static interface QuestsHistory extends Quests, BaseFeed {

        int item = 91;
        int items = 92;

        public static final String TABLENAME = "questsHistory";

        /**
         * The path must stay "questshistory" to match the matcher entry; getTableName then turns
         * it into the mixed-case table name.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/questshistory");

        public static final String MEDIA_URL = "media_url";

        /**
         * Compared with Quests.CREATE_DB, this adds feed_key, feed_count and feed_row and has no
         * level column. The helper arrays build the table from this string.
         */
        public static final String CREATE_DB = "CREATE TABLE questsHistory(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                COMPLETED + " INTEGER, " +
                EXPIRES + " TEXT, " +
                BONUS + " INTEGER, " +
                LAT + " TEXT, " +
                LON + " TEXT, " +
                ADDRESS + " TEXT, " +
                QUEST_TYPE + " INTEGER," +
                QUIZ_FAILURES + " INTEGER," +
                QUIZ_SUCCESSES + " INTEGER," +
                FEED_KEY + " TEXT," +
                MEDIA_URL + " TEXT," +
                RESET + " INTEGER," +
                EXTENDED + " INTEGER, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER," +
                AZIMUTH + " TEXT" +
                ");";

        /**
         * A narrower schema of the same table with only the base quest columns up to quest_type
         * plus feed_key; the helper arrays use CREATE_DB instead.
         */
        public static final String CREATE_DB_INITIAL = "CREATE TABLE questsHistory(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                COMPLETED + " INTEGER, " +
                EXPIRES + " TEXT, " +
                BONUS + " INTEGER, " +
                LAT + " TEXT, " +
                LON + " TEXT, " +
                ADDRESS + " TEXT, " +
                QUEST_TYPE + " INTEGER," +
                FEED_KEY + " TEXT" +
                ");";

    }

    /**
     * Quiz results listed as a feed. A unique index sits on feed_row, so one position holds one
     * row. If bulkInsert finds no row with a new source_id and another row already has the same
     * feed_row, the insert returns -1 and that row is not counted.
     */
    public static interface QuizesHistory extends SyncColumns, BaseColumns, BaseFeed {

        int item = 101;
        int items = 102;

        public static final String TABLENAME = "quizesHistory";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/quizeshistory");

        public static final String BONUS = "bonus";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String MEDIA_URL = "media_url";
        public static final String SUCCESSES = "successes";
        public static final String SUCCEEDED = "succeeded";

        /**
         * Holds every column of CREATE_DB_INITIAL plus feed_row and succeeded.
         */
        public static final String CREATE_DB = "CREATE TABLE quizesHistory(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                BONUS + " INTEGER, " +
                LAT + " TEXT, " +
                LON + " TEXT, " +
                FEED_KEY + " TEXT," +
                MEDIA_URL + " TEXT," +
                FEED_COUNT + " INTEGER," +
                FEED_ROW + " INTEGER, " +
                SUCCESSES + " INTEGER," +
                SUCCEEDED + " INTEGER" +
                " );";

        /**
         * A narrower variant without feed_row and succeeded; the helper arrays use CREATE_DB.
         */
        public static final String CREATE_DB_INITIAL = "CREATE TABLE quizesHistory(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                BONUS + " INTEGER, " +
                LAT + " TEXT, " +
                LON + " TEXT, " +
                FEED_KEY + " TEXT," +
                MEDIA_URL + " TEXT," +
                FEED_COUNT + " INTEGER," +
                SUCCESSES + " INTEGER" +
                ");";

    }

    /**
     * Quest records keyed by source_id. fullcurrentquests, fullgenericquestfeed and fulleventfeed
     * each join to quests.source_id, so a quest change is announced to those views in
     * notifyChange.
     */
    public static interface Quests extends BaseColumns, SyncColumns {

        /**
         * Values stored in quest_type.
         */
        public static final int TYPE_MAIN = 0;
        public static final int TYPE_MINI = 1;

        int item = 51;
        int items = 52;

        public static final String TABLENAME = "quests";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String EXPIRES = "expires";
        public static final String COMPLETED = "completed";
        public static final String BONUS = "bonus";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String ADDRESS = "address";
        public static final String QUEST_TYPE = "quest_type";
        public static final String QUIZ_SUCCESSES = "quiz_successes";
        public static final String QUIZ_FAILURES = "quiz_failures";
        public static final String EXTENDED = "extended";
        public static final String RESET = "reset";
        public static final String MEDIA_URL = "media_url";
        public static final String AZIMUTH = "azimuth";
        public static final String LEVEL = "level";

        /**
         * completed, extended, reset and level are INTEGER flags or counts, while coordinates,
         * expires and azimuth are TEXT.
         */
        public static final String CREATE_DB = "CREATE TABLE quests(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                CREATED + " TEXT, " +
                MODIFIED + " TEXT, " +
                COMPLETED + " INTEGER, " +
                EXPIRES + " TEXT, " +
                BONUS + " INTEGER, " +
                LAT + " TEXT, " +
                LON + " TEXT, " +
                ADDRESS + " TEXT, " +
                QUEST_TYPE + " INTEGER," +
                QUIZ_FAILURES + " INTEGER," +
                QUIZ_SUCCESSES + " INTEGER," +
                EXTENDED + " INTEGER," +
                RESET + " INTEGER," +
                MEDIA_URL + " TEXT," +
                AZIMUTH + " TEXT, " +
                LEVEL + " INTEGER " +
                ");";
    }

    /**
     * Rows naming a quest by quest_id with notified and done flags. The quest data itself comes
     * from quests through the fullcurrentquests view, and fullitemfeed shows those with done 0 or
     * null.
     */
    public static interface CurrentQuests extends BaseColumns {

        int item = 131;
        int items = 132;

        public static final String TABLENAME = "currentquests";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String QUEST_ID = "quest_id";
        public static final String NOTIFIED = "notified";
        public static final String DONE = "done";

        /**
         * No source_id column, so bulkInsert upserts rows here by quest_id. A reload deletes every
         * row whose quest_id is absent from the incoming batch.
         */
        public static final String CREATE_DB = "CREATE TABLE currentquests(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                QUEST_ID + " INTEGER," +
                NOTIFIED + " INTEGER," +
                DONE + " INTEGER" +
                ");";
    }

    /**
     * Redeclares item, items, TABLENAME, CONTENT_URI and CREATE_DB because both parents declare
     * them, and a simple-name use of an inherited field declared in two superinterfaces would be
     * ambiguous.
     */
    public static interface FullCurrentQuests extends Quests, CurrentQuests {

        static final int item = 141;
        static final int items = 142;

        public static final String TABLENAME = "fullcurrentquests";

        public static final String DONE = "done";
        public static final String QUEST_ID = "quest_id";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Left outer join starting from currentquests, so a quest_id with no matching quests row
         * still gives a row, with null quest columns. quest_id, done and notified come first, then
         * every quests column, including quests._id as _id.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " AS SELECT " +
                " " + CurrentQuests.TABLENAME + "." + CurrentQuests.QUEST_ID + " as " + CurrentQuests.QUEST_ID + ", " +
                " " + CurrentQuests.TABLENAME + "." + CurrentQuests.DONE + " as " + CurrentQuests.DONE + ", " +
                " " + CurrentQuests.TABLENAME + "." + CurrentQuests.NOTIFIED + " as " + CurrentQuests.NOTIFIED + ", " +
                " " + Quests.TABLENAME + ".* from " +
                CurrentQuests.TABLENAME + " left outer join " + Quests.TABLENAME +
                " on " + CurrentQuests.TABLENAME + "." + CurrentQuests.QUEST_ID +
                " = " + Quests.TABLENAME + "." + Quests.SOURCE_ID +
                " ;";
    }

    /**
     * Walk routes with start and end coordinates. fullitemfeed shows each walk only by its end
     * point (lat_to, lon_to) with subtype SUBTYPE_END_POINT and the walk's own completed flag.
     */
    public static interface Walks extends BaseColumns, SyncColumns {

        int item = 271;
        int items = 272;

        public static final String TABLENAME = "walks";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String LAT_FROM = "lat_from";
        public static final String LON_FROM = "lon_from";
        public static final String LAT_TO = "lat_to";
        public static final String LON_TO = "lon_to";
        public static final String QUEST_COUNT = "quest_count";
        public static final String COMPLETED = "completed";

        /**
         * Here modified and created are INTEGER, unlike posts and quests, which store them as
         * TEXT.
         */
        public static final String CREATE_DB = "CREATE TABLE walks(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER," +
                MODIFIED + " INTEGER," +
                CREATED + " INTEGER, " +
                LAT_FROM + " TEXT, " +
                LON_FROM + " TEXT, " +
                LAT_TO + " TEXT, " +
                LON_TO + " TEXT, " +
                QUEST_COUNT + " INTEGER," +
                COMPLETED + " INTEGER" +
                ");";
    }

    /**
     * Reuses every Users column name and adds position and feed paging. Unique indexes on
     * source_id and on feed_row allow one row per user and one user per position.
     */
    public static interface Leaderboard extends Users, BaseFeed {

        int item = 291;
        int items = 292;

        public static final String TABLENAME = "leaderboard";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POSITION = "position";

        /**
         * Holds every column of Users.CREATE_DB, then adds position, feed_key, feed_row and
         * feed_count.
         */
        public static final String CREATE_DB = "CREATE TABLE leaderboard(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                USERNAME + " TEXT," +
                LEVEL + " TEXT," +
                USER_RATING + " TEXT," +
                POWER + " TEXT," +
                GENDER + " TEXT," +
                USER_POST_COUNT + " INTEGER," +
                USER_COMMENT_COUNT + " INTEGER," +
                USER_COLOR + " TEXT," +
                NEW_EVENTS + " INTEGER, " +
                POSITION + " INTEGER," +
                KARMA_INCOME + " INTEGER," +
                QUIZ_SUCCESS + " INTEGER, " +
                QUIZ_TOTAL + " INTEGER, " +
                FEED_KEY + " TEXT," +
                FEED_ROW + " INTEGER, " +
                FEED_COUNT + " INTEGER" +
                ");";
    }

    /**
     * Rows whose state takes STATE_NOTHING_SENT, STATE_QUEST_SENT or STATE_DONE. onUpgrade never
     * drops this table, and deltaMigrateTo(163) only creates it when it is missing, so its rows
     * outlive upgrades.
     */
    public static interface CompletedQuests extends BaseColumns, SyncColumns {

        int item = 281;
        int items = 282;

        public static final String TABLENAME = "completedquests";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String FILE_URI = "file_uri";
        public static final String STATE = "state";
        public static final String ITEM_ID = "item_id";

        public static final int STATE_NOTHING_SENT = 1;
        public static final int STATE_QUEST_SENT = 2;
        public static final int STATE_DONE = 3;

        /**
         * IF NOT EXISTS lets one statement serve two places. SQL_MIGRABLE_DB runs it right after a
         * drop, and deltaMigrateTo runs it on a database that may already hold the table.
         */
        public static final String CREATE_DB = "CREATE TABLE IF NOT EXISTS completedquests(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER," +
                LAT + " TEXT," +
                LON + " TEXT," +
                FILE_URI + " TEXT," +
                STATE + " INTEGER," +
                ITEM_ID + " INTEGER" +
                ");";
    }

    /**
     * Jobs with type-specific columns for quests, posts, comments and descriptions. fulleventfeed
     * joins events to these rows by source_id to read owner, description and title. An insert
     * through activeuserjobs leaves the new row as the only one with active = 1 at that moment.
     */
    public static interface UserJobs extends BaseColumns, SyncColumns {

        int item = 251;
        int items = 252;

        public static final String TABLENAME = "userjobs";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String USER_ID = "user_id";
        public static final String COMPLETED_AT = "completed_at";
        public static final String COMPLETED = "completed";
        public static final String OWNER = "owner";
        public static final String USER_JOB_TYPE = "user_job_type";
        //quest parameters
        public static final String QUEST_ID = "quest_id";
        public static final String ACTIVE = "active";
        //post parameters
        public static final String POST_ID = "post_id";
        //comment parameters
        public static final String COMMENT_ID = "comment_id";
        //description parameters
        public static final String DESCRIPTION = "description";
        public static final String TITLE = "job_title";

        /**
         * userjobshistory_src_id_idx puts a unique index on source_id, which lets bulkInsert
         * update an existing job rather than add a second row.
         */
        public static final String CREATE_DB = "CREATE TABLE userjobs(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER," +
                MODIFIED + " INTEGER," +
                CREATED + " INTEGER, " +
                USER_ID + " INTEGER, "+
                OWNER + " TEXT, " +
                USER_JOB_TYPE + " TEXT, "+
                COMPLETED + " INTEGER, " +
                COMPLETED_AT + " INTEGER, " +
                QUEST_ID + " INTEGER, " +
                ACTIVE + " INTEGER, " +
                POST_ID + " INTEGER, " +
                COMMENT_ID + " INTEGER, "+
                DESCRIPTION + " TEXT, " +
                TITLE + " TEXT" +
                ");";
    }

    /**
     * Same columns as userjobs but addressed as activeuserjobs with code 262. getTableName maps it
     * to the userjobs table, and notifyChange also notifies the plain userjobs URI for it.
     */
    public static interface ActiveUserJobs extends UserJobs {

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/activeuserjobs");

        static final int items = 262;
    }

    /**
     * Lists item ids for the item listing. fullitemfeed reads only distinct item_id values from
     * it, so an id repeated here appears once in the view.
     */
    public static interface ItemFeed extends BaseColumns {

        int item = 13;
        int items = 14;

        public static final String TABLENAME = "itemfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String ITEM_ID = "item_id";
        public static final String ITEM_FEED_TIMESTAMP = "item_feed_timestamp";

        public static final String CREATE_DB = "CREATE TABLE itemfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ITEM_ID + " INTEGER, " +
                ITEM_FEED_TIMESTAMP + " INTEGER " +
                ");";
    }

    /**
     * Post ids per tag in feed order. A reload through bulkInsert deletes only the rows whose tag
     * equals the tag query parameter, and the unique index on (feed_row, tag) allows one post per
     * position per tag.
     */
    public static interface TagPostFeed extends BaseColumns, BaseFeed {

        int item = 231;
        int items = 232;

        public static final String TABLENAME = "tagpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";
        public static final String TAG = "tag";

        /**
         * No source_id column, so bulkInsert writes these rows with CONFLICT_REPLACE. A row at an
         * existing (feed_row, tag) removes the old one and gets a new _id.
         */
        public static final String CREATE_DB = "CREATE TABLE tagpostfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER," +
                TAG + " TEXT," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER " +
                ");";
    }

    public static interface FullTagPostFeed extends TagPostFeed, FullPosts {

        int item = 241;
        int items = 242;

        public static final String TABLENAME = "fulltagpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Joins each tagpostfeed row to fullposts where post_id = source_id, ordered by feed_row.
         * The left outer join keeps rows whose post is not cached, with null post columns.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " AS select " +
                TagPostFeed.TABLENAME + "." + TagPostFeed.FEED_COUNT + ", " +
                TagPostFeed.TABLENAME + "." + TagPostFeed.FEED_KEY + ", " +
                TagPostFeed.TABLENAME + "." + TagPostFeed.FEED_ROW + ", " +
                FullPosts.TABLENAME + ".* from " +
                TagPostFeed.TABLENAME + " left outer join " + FullPosts.TABLENAME +
                " on " + TagPostFeed.TABLENAME + "." + TagPostFeed.POST_ID +
                " = " + FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID +
                " order by " + TagPostFeed.TABLENAME + "." + TagPostFeed.FEED_ROW +
                ";";
    }

    /**
     * Post ids per item in feed order. A bulkInsert reload deletes only the rows whose item_id
     * equals the itemId query parameter.
     */
    public static interface ItemPostFeed extends BaseColumns, BaseFeed {

        int item = 211;
        int items = 212;

        public static final String TABLENAME = "itempostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";
        public static final String ITEM_ID = "item_id";

        /**
         * The unique index on (feed_row, item_id) allows one post per position per item; rows have
         * no source_id, so bulkInsert replaces on conflict.
         */
        public static final String CREATE_DB = "CREATE TABLE itempostfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER," +
                ITEM_ID + " INTEGER," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER " +
                ");";
    }

    public static interface FullItemPostFeed extends ItemPostFeed, FullPosts {

        int item = 221;
        int items = 222;

        public static final String TABLENAME = "fullitempostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Same join pattern as fulltagpostfeed: itempostfeed rows left-joined to fullposts on
         * post_id = source_id, ordered by feed_row.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " AS select " +
                ItemPostFeed.TABLENAME + "." + ItemPostFeed.FEED_COUNT + ", " +
                ItemPostFeed.TABLENAME + "." + ItemPostFeed.FEED_KEY + ", " +
                ItemPostFeed.TABLENAME + "." + ItemPostFeed.FEED_ROW + ", " +
                FullPosts.TABLENAME + ".* from " +
                ItemPostFeed.TABLENAME + " left outer join " + FullPosts.TABLENAME +
                " on " + ItemPostFeed.TABLENAME + "." + ItemPostFeed.POST_ID +
                " = " + FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID +
                " order by " + ItemPostFeed.TABLENAME + "." + ItemPostFeed.FEED_ROW +
                ";";
    }

    /**
     * Post ids per user in feed order. A bulkInsert reload deletes only the rows whose user_id
     * equals the userId query parameter.
     */
    public static interface UserPostFeed extends BaseColumns, BaseFeed {

        int item = 191;
        int items = 192;

        public static final String TABLENAME = "userpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";
        public static final String USER_ID = "user_id";

        /**
         * The unique index on (feed_row, user_id) allows one post per position per user; without
         * source_id, bulkInsert replaces conflicting rows.
         */
        public static final String CREATE_DB = "CREATE TABLE userpostfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER," +
                USER_ID + " INTEGER," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER " +
                ");";
    }

    public static interface FullUserPostFeed extends UserPostFeed, FullPosts {

        int item = 201;
        int items = 202;

        public static final String TABLENAME = "fulluserpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * userpostfeed rows left-joined to fullposts on post_id = source_id and ordered by
         * feed_row, so missing posts give rows with null post columns.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " AS select " +
                UserPostFeed.TABLENAME + "." + UserPostFeed.FEED_COUNT + ", " +
                UserPostFeed.TABLENAME + "." + UserPostFeed.FEED_KEY + ", " +
                UserPostFeed.TABLENAME + "." + UserPostFeed.FEED_ROW + ", " +
                FullPosts.TABLENAME + ".* from " +
                UserPostFeed.TABLENAME + " left outer join " + FullPosts.TABLENAME +
                " on " + UserPostFeed.TABLENAME + "." + UserPostFeed.POST_ID +
                " = " + FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID +
                " order by " + UserPostFeed.TABLENAME + "." + UserPostFeed.FEED_ROW +
                ";";
    }

    /**
     * Post ids for a single feed. The unique index on post_id lets a post appear once, so writing
     * it again with CONFLICT_REPLACE moves it to the new feed_row.
     */
    public static interface NewPostFeed extends BaseFeed, BaseColumns {

        int item = 161;
        int items = 162;

        public static final String TABLENAME = "newpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";

        /**
         * No source_id column; bulkInsert therefore writes each row with CONFLICT_REPLACE against
         * the post_id index.
         */
        public static final String CREATE_DB = "CREATE TABLE newpostfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER " +
                ");";
    }

    public static interface FullNewPostFeed extends NewPostFeed, FullPosts {

        int item = 171;
        int items = 172;

        public static final String TABLENAME = "fullnewpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Names each fullposts column one by one rather than using fullposts.*, and takes feed_key
         * and feed_count from newpostfeed. The unqualified feed_row in order by resolves to
         * newpostfeed, since fullposts has no such column.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                NewPostFeed.TABLENAME + "." + NewPostFeed.FEED_KEY + " feed_key, " +
                NewPostFeed.TABLENAME + "." + NewPostFeed.FEED_COUNT + " feed_count, " +
                FullPosts.TABLENAME + "." + FullPosts._ID + " _id, " +
                FullPosts.TABLENAME + "." + FullPosts.UNREAD_COUNT + ", " +
                FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID + " source_id, " +
                FullPosts.TABLENAME + "." + FullPosts.TEXT + " post_text, " +
                FullPosts.TABLENAME + "." + FullPosts.RATING + " rating, " +
                FullPosts.TABLENAME + "." + FullPosts.USER_ID + " user_id, " +
                FullPosts.TABLENAME + "." + FullPosts.ITEM_ID + " item_id, " +
                FullPosts.TABLENAME + "." + FullPosts.CREATED + " created, " +
                FullPosts.TABLENAME + "." + FullPosts.MODIFIED + " modified, " +
                FullPosts.TABLENAME + "." + FullPosts.TAGS + " tags, " +
                FullPosts.TABLENAME + "." + FullPosts.MEDIA_URL + " media_url, " +
                FullPosts.TABLENAME + "." + FullPosts.PREVIEW_URL + " preview_url, " +
                FullPosts.TABLENAME + "." + FullPosts.CAPTION + " caption, " +
                FullPosts.TABLENAME + "." + FullPosts.ADDRESS + " address," +
                FullPosts.TABLENAME + "." + FullPosts.LAT + " lat," +
                FullPosts.TABLENAME + "." + FullPosts.LON + " lon, " +
                FullPosts.TABLENAME + "." + FullPosts.SUBSCRIBED + " subscribed, " +
                FullPosts.TABLENAME + "." + FullPosts.USERNAME + " username, " +
                FullPosts.TABLENAME + "." + FullPosts.GENDER + " gender," +
                FullPosts.TABLENAME + "." + FullPosts.POST_COUNT + " post_count, " +
                " " + FullPosts.TABLENAME + "." + FullPosts.CREATED + " created, " +
                FullPosts.TABLENAME + "." + FullPosts.COMMENTS_COUNT + " comments_count, " +
                FullPosts.TABLENAME + "." + FullPosts.FEED_COMMENTS_COUNT + " feed_comments_count, " +
                FullPosts.TABLENAME + "." + FullPosts.VOTED + " voted, " +
                FullPosts.TABLENAME + "." + FullPosts.USER_COLOR + " user_color, " +
                FullPosts.TABLENAME + "." + FullPosts.POST_TYPE + " post_type, " +
                FullPosts.TABLENAME + "." + FullPosts.SUCCESSES + " successes, " +
                FullPosts.TABLENAME + "." + FullPosts.FAILURES + " failures, " +
                FullPosts.TABLENAME + "." + FullPosts.CITY + " city, " +
                FullPosts.TABLENAME + "." + FullPosts.QUIZ_COMPLETED + " quiz_completed, " +
                FullPosts.TABLENAME + "." + FullPosts.IS_ANONYMOUS + " is_anonymous, " +
                FullPosts.TABLENAME + "." + FullPosts.QUIZ_LAT + " quiz_lat, " +
                FullPosts.TABLENAME + "." + FullPosts.QUIZ_LON + " quiz_lon" +
                " from " +
                NewPostFeed.TABLENAME + " left outer join " + FullPosts.TABLENAME +
                " on " + NewPostFeed.TABLENAME + "." + NewPostFeed.POST_ID +
                " = " + FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID +
                " order by " + NewPostFeed.FEED_ROW;
    }

    /**
     * Gives each genericquestfeed row its quest's expiry and quiz counts. The counts are renamed
     * quest_quiz_failures and quest_quiz_successes because genericquestfeed.* already brings a
     * quiz_successes column.
     */
    public static interface FullGenericQuestFeed extends GenericQuestFeed, Quests {

        static final int item = 181;
        static final int items = 182;

        public static final String TABLENAME = "fullgenericquestfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String BONUS = "bonus";
        public static final String QUEST_TYPE = "quest_type";
        public static final String QUEST_QUIZ_FAILURES = "quest_quiz_failures";
        public static final String QUEST_QUIZ_SUCCESSES = "quest_quiz_successes";

        /**
         * expires is selected unqualified; genericquestfeed has no such column, so it resolves to
         * quests.expires. The left join on original_id = quests.source_id keeps feed rows without
         * a cached quest, with these three columns null.
         */
        public static final String CREATE_DB = "create view " + TABLENAME + " as  " +
                "select " +
                GenericQuestFeed.TABLENAME + ".*, " +
                Quests.EXPIRES + " " + Quests.EXPIRES + ", " +
                Quests.TABLENAME + "." + QUIZ_FAILURES + " " + QUEST_QUIZ_FAILURES + ", " +
                Quests.TABLENAME + "." + Quests.QUIZ_SUCCESSES + " " + QUEST_QUIZ_SUCCESSES +
                " from " +
                GenericQuestFeed.TABLENAME + " left outer join " +
                Quests.TABLENAME +
                " on " + GenericQuestFeed.TABLENAME + "." + GenericQuestFeed.ORIGINAL_ID +
                " = " + Quests.TABLENAME + "." + Quests.SOURCE_ID +
                " order by " + GenericQuestFeed.FEED_ROW + ";";
    }

    /**
     * Quest entries listed as a feed, each naming its quest by original_id. The unique index on
     * original_id allows each quest once, and since rows have no source_id, bulkInsert replaces on
     * that conflict.
     */
    public static interface GenericQuestFeed extends BaseFeed, BaseColumns {

        int item = 151;
        int items = 152;

        public static final String TABLENAME = "genericquestfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String ORIGINAL_ID = "original_id";
        public static final String ADDRESS = "address";
        public static final String BONUS = "bonus";
        public static final String TTL = "ttl";
        /**
         * Field and column names differ: QUEST_LAT and QUEST_LON are the columns lat and lon, and
         * QUEST_COMPLETED is completed.
         */
        public static final String QUEST_LAT = "lat";
        public static final String QUEST_LON = "lon";
        public static final String TYPE = "type";
        public static final String MEDIA_URL = "media_url";
        public static final String QUEST_COMPLETED = "completed";
        public static final String QUEST_TYPE = "quest_type";
        public static final String QUIZ_TRIES = "quiz_tries";
        public static final String QUIZ_SUCCESSES = "quiz_successes";

        public static final String CREATE_DB = "CREATE TABLE genericquestfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ORIGINAL_ID + " INTEGER," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER, " +
                ADDRESS + " TEXT, " +
                BONUS + " INTEGER," +
                TTL + " INTEGER, " +
                QUEST_LAT + " TEXT, " +
                QUEST_LON + " TEXT, " +
                TYPE + " TEXT, " +
                MEDIA_URL + " TEXT, " +
                QUEST_COMPLETED + " INTEGER," +
                QUEST_TYPE + " TEXT," +
                QUIZ_TRIES + " INTEGER," +
                QUIZ_SUCCESSES + " INTEGER" +
                ");";
    }

    /**
     * Event records keyed by source_id, which has a unique index. Ids point at a post, comment,
     * quest, job, walk and two users, plus karma breakdown columns; fulleventfeed resolves those
     * ids into readable columns.
     */
    public static interface EventFeed extends BaseFeed, BaseColumns, SyncColumns {

        int item = 111;
        int items = 112;

        public static final String TABLENAME = "eventfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String EVENT_COLOR = "event_color";
        public static final String EVENT_TYPE = "event_type";
        public static final String EVENT_POST_ID = "event_post_id";
        public static final String EVENT_COMMENT_ID = "event_comment_id";
        public static final String EVENT_KARMA = "event_karma";
        public static final String EVENT_LEVEL = "event_level";
        public static final String EVENT_QUEST_ID = "event_quest_id";
        public static final String EVENT_USER_ID = "event_user_id";
        public static final String EVENT_SOURCE_USER_ID = "event_source_user_id";
        public static final String EVENT_CITIES = "event_cities";
        public static final String EVENT_ADDRESS = "event_address";
        public static final String EVENT_TIMESTAMP = "event_timestamp";
        public static final String EVENT_TEXT = "event_text";
        public static final String EVENT_JOB_ID = "event_job_id";
        public static final String EVENT_WALK_MEDIA = "event_walk_media";
        public static final String EVENT_WALK_ID = "event_walk_id";
        public static final String EVENT_KARMA_WALK_SUMMARY = "karma_walk_summary";
        public static final String EVENT_KARMA_SOCIAL_SUMMARY = "karma_social_summary";
        public static final String EVENT_KARMA_QUIZ_SUMMARY = "karma_quiz_summary";
        public static final String EVENT_KARMA_QUESTS = "karma_quests";
        public static final String EVENT_KARMA_WALKS = "karma_walks";
        public static final String EVENT_KARMA_QUESTS_RESET = "karma_quests_reset";
        public static final String EVENT_KARMA_QUESTS_EXTEND = "karma_quests_extend";
        public static final String EVENT_KARMA_MY_POSTS = "karma_my_posts";
        public static final String EVENT_KARMA_MY_COMMENTS = "karma_my_comments";
        public static final String EVENT_KARMA_OTHER_POSTS = "karma_other_posts";
        public static final String EVENT_KARMA_OTHER_COMMENTS = "karma_other_comments";
        public static final String EVENT_KARMA_QUIZ_SUCCESSES = "karma_quiz_successes";
        public static final String EVENT_KARMA_MY_QUIZZES = "karma_my_quizzes";
        public static final String EVENT_UNREAD = "event_unread";

        /**
         * Each id column is INTEGER, matching the INTEGER source_id columns of the tables
         * fulleventfeed joins it to.
         */
        public static final String CREATE_DB = "CREATE TABLE eventfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER," +
                FEED_KEY + " TEXT, " +
                FEED_COUNT + " INTEGER, " +
                FEED_ROW + " INTEGER, " +
                EVENT_COLOR + " TEXT, " +
                EVENT_POST_ID + " INTEGER, " +
                EVENT_COMMENT_ID + " INTEGER, " +
                EVENT_KARMA + " INTEGER, " +
                EVENT_LEVEL + " INTEGER, " +
                EVENT_QUEST_ID + " INTEGER, " +
                EVENT_USER_ID + " INTEGER, " +
                EVENT_SOURCE_USER_ID + " INTEGER, " +
                EVENT_CITIES + " TEXT, " +
                EVENT_ADDRESS + " TEXT, " +
                EVENT_TIMESTAMP + " INTEGER, " +
                EVENT_TEXT + " TEXT, " +
                EVENT_JOB_ID + " INTEGER, " +
                EVENT_TYPE + " INTEGER," +
                EVENT_WALK_MEDIA + " TEXT, " +
                EVENT_WALK_ID + " INTEGER, " +
                EVENT_KARMA_WALK_SUMMARY + " INTEGER," +
                EVENT_KARMA_SOCIAL_SUMMARY + " INTEGER," +
                EVENT_KARMA_QUIZ_SUMMARY + " INTEGER," +
                EVENT_KARMA_QUESTS + " INTEGER," +
                EVENT_KARMA_WALKS + " INTEGER," +
                EVENT_KARMA_QUESTS_RESET + " INTEGER," +
                EVENT_KARMA_QUESTS_EXTEND + " INTEGER," +
                EVENT_KARMA_MY_POSTS + " INTEGER," +
                EVENT_KARMA_MY_COMMENTS + " INTEGER," +
                EVENT_KARMA_OTHER_POSTS + " INTEGER," +
                EVENT_KARMA_OTHER_COMMENTS + " INTEGER," +
                EVENT_KARMA_QUIZ_SUCCESSES + " INTEGER," +
                EVENT_KARMA_MY_QUIZZES + " INTEGER," +
                EVENT_UNREAD + " INTEGER" +
                ");";
    }

    /**
     * Extends three column sets to reuse their names. The extra constants alias joined columns:
     * the USER_* names are the event user (users1) and the SOURCE_USER_* names the source user
     * (users2).
     */
    public static interface FullEventFeed extends EventFeed, FullPosts, Quests {

        int item = 121;
        int items = 122;

        public static final String TABLENAME = "fulleventfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String QUEST_ADDRESS = "quest_address";
        public static final String ITEM_ADDRESS = "item_address";
        public static final String POST_ITEM_ID = "post_item_id";
        public static final String USER_COLOR = "user1_color";
        public static final String SOURCE_USER_COLOR = "user2_color";
        public static final String USER_NAME = "user1_name";
        public static final String SOURCE_USER_NAME = "user2_name";
        public static final String USER_GENDER = "user1_gender";
        public static final String SOURCE_USER_GENDER = "user2_gender";
        public static final String MEDIA_URL = "media_url";
        public static final String QUEST_MEDIA_URL = "quest_media_url";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String QUEST_AZIMUTH = "quest_azimuth";
        public static final String JOB_OWNER = "job_owner";
        public static final String JOB_DESCRIPTION = "job_description";
        public static final String JOB_TITLE = "job_title";

        /**
         * Joins users twice, under the aliases users1 and users2, so the event user and the source
         * user each get name, color and gender columns. Post and quest columns are renamed where
         * they would clash, e.g. the fullposts address becomes item_address and the quest address
         * becomes quest_address. Every join is a left outer join, so an event keeps its row when
         * none of its targets is cached.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " AS SELECT " +
                EventFeed.TABLENAME + ".*," +
                " users1." + Users.GENDER + " user1_gender," +
                " users1." + Users.USER_COLOR + " user1_color," +
                " users1." + Users.USERNAME + " user1_name," +
                " users2." + Users.GENDER + " user2_gender," +
                " users2." + Users.USER_COLOR + " user2_color," +
                " users2." + Users.USERNAME + " user2_name," +
                " " + FullPosts.TABLENAME + "." + FullPosts.MEDIA_URL + " " + MEDIA_URL + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.PREVIEW_URL + " " + PREVIEW_URL + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.CAPTION + " " + CAPTION + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.ADDRESS + " " + ITEM_ADDRESS + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.ITEM_ID + " " + POST_ITEM_ID + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.COMMENTS_COUNT + " " + FullPosts.COMMENTS_COUNT + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.RATING + " " + FullPosts.RATING + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.SUCCESSES + " " + FullPosts.SUCCESSES + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.FAILURES + " " + FullPosts.FAILURES + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.QUIZ_LAT + " " + FullPosts.QUIZ_LAT + "," +
                " " + FullPosts.TABLENAME + "." + FullPosts.QUIZ_LON + " " + FullPosts.QUIZ_LON + "," +
                " " + Quests.TABLENAME + "." + Quests.BONUS + " " + Quests.BONUS + "," +
                " " + Quests.TABLENAME + "." + Quests.ADDRESS + " " + QUEST_ADDRESS + "," +
                " " + Quests.TABLENAME + "." + Quests.COMPLETED + " " + Quests.COMPLETED + "," +
                " " + Quests.TABLENAME + "." + Quests.EXPIRES + " " + Quests.EXPIRES + "," +
                " " + Quests.TABLENAME + "." + Quests.LAT + " " + Quests.LAT + "," +
                " " + Quests.TABLENAME + "." + Quests.LON + " " + Quests.LON + "," +
                " " + Quests.TABLENAME + "." + Quests.MEDIA_URL + " " + QUEST_MEDIA_URL + "," +
                " " + Quests.TABLENAME + "." + Quests.RESET + " " + Quests.RESET + "," +
                " " + Quests.TABLENAME + "." + Quests.EXTENDED + " " + Quests.EXTENDED + "," +
                " " + Quests.TABLENAME + "." + Quests.AZIMUTH + " " + QUEST_AZIMUTH + "," +
                " " + UserJobs.TABLENAME + "." + UserJobs.OWNER + " " + JOB_OWNER + "," +
                UserJobs.TABLENAME + "." + UserJobs.DESCRIPTION + " " + JOB_DESCRIPTION + "," +
                UserJobs.TABLENAME + "." + UserJobs.TITLE + " " + JOB_TITLE + "," +
                Comments.TABLENAME + "." + Comments.COMMENT_TEXT + " " + Comments.COMMENT_TEXT +
                "  from " +
                EventFeed.TABLENAME + " left outer join " +
                Users.TABLENAME + " users1" +
                " on " + EventFeed.TABLENAME + "." + EventFeed.EVENT_USER_ID +
                " = " + "users1." + Users.SOURCE_ID +
                " " + " left outer join " +
                Users.TABLENAME + " users2" +
                " on " + EventFeed.TABLENAME + "." + EventFeed.EVENT_SOURCE_USER_ID +
                " = " + "users2." + Users.SOURCE_ID +
                " " + " left outer join " +
                FullPosts.TABLENAME +
                " on " + EventFeed.EVENT_POST_ID +
                " = " + FullPosts.TABLENAME + "." + Posts.SOURCE_ID +
                " " + " left outer join " +
                Quests.TABLENAME +
                " on " + EventFeed.EVENT_QUEST_ID +
                " = " + Quests.TABLENAME + "." + Quests.SOURCE_ID +
                " " + " left outer join " +
                Comments.TABLENAME +
                " on " + EventFeed.EVENT_COMMENT_ID +
                " = " + Comments.TABLENAME + "." + Comments.SOURCE_ID +
                " " + " left outer join " +
                UserJobs.TABLENAME +
                " on " + EventFeed.EVENT_JOB_ID +
                "= " + UserJobs.TABLENAME + "." + UserJobs.SOURCE_ID +
                " order by " + EventFeed.FEED_ROW +
                ";";
    }

    /**
     * One row per feed. fullpostfeed matches its source_id against postfeed.feed_type, which gives
     * each post row its feed's status, key and offset.
     */
    public static interface Feeds extends BaseColumns, SyncColumns {

        /**
         * Values meant for the status column.
         */
        static final int STATUS_ACTIVE = 0;
        static final int STATUS_DONE = 1;

        int item = 15;
        int items = 16;

        public static final String TABLENAME = "feeds";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String OFFSET = "offset";
        public static final String STATUS = "status";
        public static final String KEY = "key";

        /**
         * Posts.SOURCE_ID is the same source_id name from SyncColumns. The unique index
         * feed_src_id_idx lets bulkInsert update a feed's offset and status in place.
         */
        public static final String CREATE_DB = "CREATE TABLE feeds(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Posts.SOURCE_ID + " INTEGER," +
                OFFSET + " INTEGER," +
                STATUS + " TEXT, " + KEY + " TEXT);";

    }

    /**
     * Holds only match codes; items (34) is the code registered for the tags path.
     */
    public static interface Tags {

        int item = 33;
        int items = 34;
    }

    /**
     * One table for subscriptions to tags, users and items, told apart by target. Each of the
     * three views below keeps one target value, and notifyChange notifies all three when this
     * table changes.
     */
    public static interface Subscriptions extends BaseColumns, SyncColumns {

        int item = 21;
        int items = 22;

        public static final String TABLENAME = "subscriptions";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String USER_ID = "user_id";
        public static final String TARGET = "target";
        public static final String TAG = "tag";
        public static final String PERSON_ID = "person_id";
        public static final String ITEM_ID = "item_id";
        public static final String ACTIVE = "active";
        public static final String TERM = "term";

        /**
         * term and tag are TEXT, while person_id and item_id are INTEGER so they can join to the
         * INTEGER source_id of users and items.
         */
        public static final String CREATE_DB = "CREATE TABLE subscriptions(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                USER_ID + " INTEGER, " +
                SOURCE_ID + " INTEGER, " +
                TARGET + " TEXT, " +
                TAG + " TEXT, " +
                PERSON_ID + " INTEGER, " +
                ITEM_ID + " INTEGER, " +
                ACTIVE + " INTEGER, " +
                TERM + " TEXT " +
                ");";
    }

    public static interface ItemSubscriptions extends Subscriptions, Items {

        int item = 25;
        int items = 26;

        public static final String TABLENAME = "itemsubscriptions";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/subscriptions/items");

        /**
         * Keeps only rows whose target equals Entity.ENTITY_ITEM, and adds the item's caption,
         * address and post count matched by item_id. Subscriptions for items not yet cached keep
         * null item columns.
         */
        public static final String CREATE_DB = "create view " + TABLENAME + " as " +
                "select " +
                Subscriptions.TABLENAME + ".* , " +
                Items.TABLENAME + "." + Items.CAPTION + " , " +
                Items.TABLENAME + "." + Items.ADDRESS + ", " +
                Items.TABLENAME + "." + Items.POST_COUNT +
                "  from " +
                Subscriptions.TABLENAME + " left outer join " +
                Items.TABLENAME + " on " +
                ITEM_ID + " = " + Items.TABLENAME + "." + Items.SOURCE_ID +
                " where " + TARGET + "='" + Entity.ENTITY_ITEM + "'";
    }

    public static interface UserSubscriptions extends Subscriptions, Users {

        int item = 23;
        int items = 24;

        public static final String TABLENAME = "usersubscriptions";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/subscriptions/users");

        /**
         * Keeps only rows whose target equals Entity.ENTITY_USER, and adds the user's name,
         * gender, color and counts matched through person_id.
         */
        public static final String CREATE_DB = "create view " + TABLENAME + " as " +
                "select " +
                Subscriptions.TABLENAME + ".* ,  " +
                Users.TABLENAME + "." + Users.USERNAME + ", " +
                Users.TABLENAME + "." + Users.GENDER + ",  " +
                Users.TABLENAME + "." + Users.USER_COLOR + ",  " +
                Users.TABLENAME + "." + Users.USER_POST_COUNT + ",  " +
                Users.TABLENAME + "." + Users.USER_COMMENT_COUNT +
                " from " +
                Subscriptions.TABLENAME + " left outer join " +
                Users.TABLENAME + " on " +
                PERSON_ID + " = " + Users.TABLENAME + "." + Users.SOURCE_ID +
                " where " + TARGET + "='" + Entity.ENTITY_USER + "'";
    }

    public static interface TagSubscriptions extends Subscriptions {

        int item = 27;
        int items = 28;

        public static final String TABLENAME = "tagsubscriptions";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/subscriptions/tags");

        /**
         * Plain filter of subscriptions on target equal to Entity.ENTITY_TAG, with no join.
         */
        public static final String CREATE_DB = "create view " + TABLENAME + " as " +
                "select * from " +
                Subscriptions.TABLENAME + " where " + TARGET + "='" + Entity.ENTITY_TAG + "'";
    }

    public static interface Comments extends BaseColumns, SyncColumns {

        int item = 17;
        int items = 18;

        public static final String TABLENAME = "comments";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";
        public static final String COMMENT_TIMESTAMP = "timestamp";
        public static final String COMMENTOR_ID = "commentor_id";
        public static final String COMMENT_TEXT = "comment_text";
        public static final String COMMENT_RATING = "comment_rating";
        public static final String FEED_KEY = "feed_key";
        public static final String VOTED = "voted";
        public static final String COMMENT_IS_ANONYMOUS = "comment_is_anonymous";

        /**
         * comments_src_id_idx is unique on source_id. A bulkInsert reload with a postId parameter
         * deletes only that post's comments before the new ones are upserted.
         */
        public static final String CREATE_DB = "CREATE TABLE comments(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER, " +
                SOURCE_ID + " INTEGER, " +
                FEED_KEY + " TEXT, " +
                COMMENT_TIMESTAMP + " TEXT," +
                COMMENTOR_ID + " INTEGER," +
                COMMENT_TEXT + " TEXT," +
                COMMENT_RATING + " INTEGER," +
                VOTED + " INTEGER, " +
                COMMENT_IS_ANONYMOUS + " TEXT" +
                ");";
    }

    /**
     * View served for posts/#/comments; query adds a post_id filter taken from the path.
     */
    public static interface PostComments extends Comments, Users {

        int item = 19;
        int items = 20;

        public static final String TABLENAME = "postcomments";

        /**
         * The left join on commentor_id keeps comments whose author is not in users, with null
         * username, gender and user_color.
         */
        public static final String CREATE_DB = "create view " + TABLENAME + " as " +
                "select " +
                Comments.TABLENAME + ".*, " +
                Users.TABLENAME + "." + Users.USERNAME + " username," +
                Users.TABLENAME + "." + Users.GENDER + " gender," +
                Users.TABLENAME + "." + Users.USER_COLOR + "  user_color" +
                " from " +
                Comments.TABLENAME + " left outer join " +
                Users.TABLENAME +
                " on " + Comments.TABLENAME + "." + Comments.COMMENTOR_ID +
                " = " + Users.TABLENAME + "." + Users.SOURCE_ID +
                ";";
    }

    /**
     * One list of map points from three sources, told apart by subtype: distinct items, current
     * quests not yet done, and walk end points.
     */
    public static interface FullItemFeed extends BaseColumns, Items {

        int item = 29;
        int items = 30;

        public static final String COMPLETED = "completed";
        public static final String ITEM_ID = "item_id";
        public static final String SUBTYPE = "subtype";

        /**
         * The view writes the literal 1 for item rows rather than referring to this constant, so
         * changing SUBTYPE_ITEM alone would not change the view.
         */
        public static final int SUBTYPE_ITEM = 1;
        public static final int SUBTYPE_QUEST = 2;
        public static final int SUBTYPE_MINIQUEST = 3;
        public static final int SUBTYPE_END_POINT = 4;

        /**
         * The view is a union of three selects that must keep the same twelve columns in the same
         * order: item_id, source_id, lat, lon, post_count, subscribed, item_type, item_count,
         * completed, subtype, quest_type, expires. Quest and walk rows fill columns they lack with
         * 0. UNION, unlike UNION ALL, also drops rows that are identical in every column, and the
         * result is ordered by source_id.
         */
        public static final String TABLENAME = "fullitemfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        // union of items, current quests and walk end points
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                ItemFeed.TABLENAME + "." + ItemFeed.ITEM_ID + " " + ItemFeed.ITEM_ID + ", " +
                Items.TABLENAME + "." + Items.SOURCE_ID + " source_id, " +
                Items.TABLENAME + "." + Items.LAT + " lat, " +
                Items.TABLENAME + "." + Items.LON + " lon, " +
                Items.TABLENAME + "." + Items.POST_COUNT + " post_count, " +
                Items.TABLENAME + "." + Items.SUBSCRIBED + " subscribed, " +
                Items.TABLENAME + "." + Items.ITEM_TYPE + " item_type, " +
                Items.TABLENAME + "." + Items.ITEM_COUNT + " item_count, " +
                0 + " " + COMPLETED + ", " +
                1 + " " + SUBTYPE +
                "," + 0 + " quest_type" +
                "," + 0 + " expires" +
                " from  (select distinct " + ItemFeed.ITEM_ID + " from " + ItemFeed.TABLENAME +
                ")" + " " + ItemFeed.TABLENAME +
                " left outer join " + Items.TABLENAME +
                " on " +
                ItemFeed.TABLENAME + "." + ItemFeed.ITEM_ID +
                " = " + Items.TABLENAME + "." + Items.SOURCE_ID +
                " union " +
                " select " +
                0 + " " + ITEM_ID + ", " +
                FullCurrentQuests.TABLENAME + "." + FullCurrentQuests.SOURCE_ID + " source_id," +
                FullCurrentQuests.TABLENAME + "." + FullCurrentQuests.LAT + " lat, " +
                FullCurrentQuests.TABLENAME + "." + FullCurrentQuests.LON + " lon, " +
                0 + " " + Items.POST_COUNT + ", " +
                0 + " " + Items.SUBSCRIBED + ", " +
                Items.TYPE_SINGLE + " " + Items.ITEM_TYPE + ", " +
                0 + " " + Items.ITEM_COUNT + ", " +
                0 + " " + COMPLETED +
                ", " + SUBTYPE_QUEST + " " + SUBTYPE +
                "," + FullCurrentQuests.QUEST_TYPE + " quest_type" +
                "," + FullCurrentQuests.EXPIRES + " expires" +
                " from " + FullCurrentQuests.TABLENAME +
                " where " + FullCurrentQuests.DONE + " == 0 or " + FullCurrentQuests.DONE + " is null " +
                " union " +
                " select " +
                0 + " " + ITEM_ID + ", " +
                Walks.TABLENAME + "." + Walks.SOURCE_ID + " source_id," +
                Walks.TABLENAME + "." + Walks.LAT_TO + " lat, " +
                Walks.TABLENAME + "." + Walks.LON_TO + " lon, " +
                0 + " " + Items.POST_COUNT + ", " +
                0 + " " + Items.SUBSCRIBED + ", " +
                Items.TYPE_SINGLE + " " + Items.ITEM_TYPE + ", " +
                0 + " " + Items.ITEM_COUNT + ", " +
                Walks.TABLENAME + "." + Walks.COMPLETED + " " + COMPLETED + ", " +
                SUBTYPE_END_POINT + " " + SUBTYPE +
                "," + 0 + " quest_type" +
                "," + 0 + " expires" +
                " from " + Walks.TABLENAME +
                " order by " + SOURCE_ID +
                ";";
    }

    /**
     * Narrows fullpostfeed to rows whose feed_type is FEED_TYPE_MAIN.
     */
    public static interface FullMainPostFeed extends FullPostFeed {

        static final int item = 61;
        static final int items = 62;

        public static final String LOCAL_FEED_ID = "local_feed_id";

        public static final String TABLENAME = "fullmainpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Integer.toString(FEED_TYPE_MAIN) puts the literal 1 into the view SQL, so the filter is
         * fixed when the view is created.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                " * from " + FullPostFeed.TABLENAME +
                "  where " + FEED_TYPE + " = " + Integer.toString(FEED_TYPE_MAIN);
    }

    /**
     * Narrows fullpostfeed to rows whose feed_type is FEED_TYPE_MY.
     */
    public static interface FullMyPostFeed extends FullPostFeed {

        int item = 71;
        int items = 72;

        public static final String LOCAL_FEED_ID = "local_feed_id";

        public static final String TABLENAME = "fullmypostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Puts the literal 2 from FEED_TYPE_MY into the view, so changing the constant takes
         * effect only after the view is rebuilt by onCreate or onUpgrade.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                " * from " + FullPostFeed.TABLENAME +
                "  where " + FEED_TYPE + " = " + Integer.toString(FEED_TYPE_MY);
    }

    /**
     * Every post row of postfeed with its full post and its feed's state, ordered by row_num; the
     * main and my feed views select from it.
     */
    public static interface FullPostFeed extends Feeds, PostFeed, FullPosts {

        int item = 11;
        int items = 12;

        /**
         * Carries postfeed._id, exposed separately because the view's _id column is fullposts._id.
         */
        public static final String LOCAL_FEED_ID = "local_feed_id";

        public static final String TABLENAME = "fullpostfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Two left joins: postfeed.post_id to fullposts.source_id for the post, and
         * postfeed.feed_type to feeds.source_id for status, key and offset. Rows are ordered by
         * row_num, so callers get feed order without a sort argument.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                PostFeed.TABLENAME + "." + PostFeed._ID + " local_feed_id, " +
                PostFeed.TABLENAME + "." + POST_ID + " post_id, " +
                PostFeed.TABLENAME + "." + FEED_TYPE + " feed_type, " +
                FullPosts.TABLENAME + "." + FullPosts._ID + " _id, " +
                FullPosts.TABLENAME + "." + FullPosts.UNREAD_COUNT + ", " +
                FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID + " source_id, " +
                FullPosts.TABLENAME + "." + FullPosts.TEXT + " post_text, " +
                FullPosts.TABLENAME + "." + FullPosts.RATING + " rating, " +
                FullPosts.TABLENAME + "." + FullPosts.USER_ID + " user_id, " +
                FullPosts.TABLENAME + "." + FullPosts.ITEM_ID + " item_id, " +
                FullPosts.TABLENAME + "." + FullPosts.CREATED + " created, " +
                FullPosts.TABLENAME + "." + FullPosts.MODIFIED + " modified, " +
                FullPosts.TABLENAME + "." + FullPosts.TAGS + " tags, " +
                FullPosts.TABLENAME + "." + FullPosts.MEDIA_URL + " media_url, " +
                FullPosts.TABLENAME + "." + FullPosts.PREVIEW_URL + " preview_url, " +
                FullPosts.TABLENAME + "." + FullPosts.CAPTION + " caption, " +
                FullPosts.TABLENAME + "." + FullPosts.ADDRESS + " address," +
                FullPosts.TABLENAME + "." + FullPosts.LAT + " lat," +
                FullPosts.TABLENAME + "." + FullPosts.LON + " lon, " +
                FullPosts.TABLENAME + "." + FullPosts.SUBSCRIBED + " subscribed, " +
                FullPosts.TABLENAME + "." + FullPosts.USERNAME + " username, " +
                FullPosts.TABLENAME + "." + FullPosts.GENDER + " gender," +
                FullPosts.TABLENAME + "." + FullPosts.POST_COUNT + " post_count, " +
                " " + FullPosts.TABLENAME + "." + FullPosts.CREATED + " created, " +
                FullPosts.TABLENAME + "." + FullPosts.COMMENTS_COUNT + " comments_count, " +
                FullPosts.TABLENAME + "." + FullPosts.FEED_COMMENTS_COUNT + " feed_comments_count, " +
                FullPosts.TABLENAME + "." + FullPosts.VOTED + " voted, " +
                FullPosts.TABLENAME + "." + FullPosts.IS_ANONYMOUS + " is_anonymous, " +
                FullPosts.TABLENAME + "." + FullPosts.USER_COLOR + " user_color, " +
                FullPosts.TABLENAME + "." + FullPosts.QUIZ_LAT + " quiz_lat, " +
                FullPosts.TABLENAME + "." + FullPosts.QUIZ_LON + " quiz_lon, " +
                Feeds.TABLENAME + "." + Feeds.STATUS + " " + Feeds.STATUS + ", " +
                Feeds.TABLENAME + "." + Feeds.KEY + " " + Feeds.KEY + ", " +
                Feeds.TABLENAME + "." + Feeds.OFFSET + " " + Feeds.OFFSET +
                " from " +
                PostFeed.TABLENAME + " left outer join " + FullPosts.TABLENAME +
                " on " + PostFeed.TABLENAME + "." + PostFeed.POST_ID +
                " = " + FullPosts.TABLENAME + "." + FullPosts.SOURCE_ID +
                " left outer join " + Feeds.TABLENAME +
                " on " + PostFeed.TABLENAME + "." + PostFeed.FEED_TYPE +
                " = " + Feeds.TABLENAME + "." + Feeds.SOURCE_ID +
                " order by " + ROW_NUM;
    }

    /**
     * Post ids per feed type with a row position. The unique index on (post_id, feed_type) lets
     * one post appear in both feeds but only once in each.
     */
    public static interface PostFeed extends BaseColumns {

        /**
         * Values of feed_type, and the source_id of the matching feeds row; fullmainpostfeed and
         * fullmypostfeed filter on them.
         */
        static final int FEED_TYPE_MAIN = 1;
        static final int FEED_TYPE_MY = 2;

        int item = 9;
        int items = 10;

        public static final String TABLENAME = "postfeed";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String POST_ID = "post_id";
        /**
         * Order of posts inside a feed; fullpostfeed sorts by it.
         */
        public static final String ROW_NUM = "row_num";
        public static final String FEED_TYPE = "feed_type";

        /**
         * No source_id, so bulkInsert writes with CONFLICT_REPLACE. Re-sending a post for the same
         * feed_type replaces its row, including row_num, and gives it a new _id.
         */
        public static final String CREATE_DB = "CREATE TABLE postfeed(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                POST_ID + " INTEGER, " +
                ROW_NUM + " INTEGER," +
                FEED_TYPE + " INTEGER" +
                ");";
    }

    /**
     * Posts with their item and author. It extends Posts, Items and Users for their column names
     * and redeclares the members all three define.
     */
    public static interface FullPosts extends DataProvider.Posts, Items, Users {

        int item = 5;
        int items = 6;

        public static final String TABLENAME = "fullposts";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        /**
         * Left joins keep every post: posts.item_id is matched to items.source_id and
         * posts.user_id to users.source_id, and unmatched posts get null place or author columns.
         * _id is posts._id.
         */
        public static final String CREATE_DB = "CREATE VIEW " + TABLENAME + " as select " +
                Posts.TABLENAME + "." + Posts._ID + " _id, " +
                Posts.TABLENAME + "." + Posts.SOURCE_ID + " source_id, " +
                Posts.TABLENAME + "." + Posts.TEXT + " post_text, " +
                Posts.TABLENAME + "." + Posts.RATING + " rating, " +
                Posts.TABLENAME + "." + Posts.USER_ID + " user_id, " +
                Posts.TABLENAME + "." + Posts.ITEM_ID + " item_id, " +
                Posts.TABLENAME + "." + Posts.CREATED + " created, " +
                Posts.TABLENAME + "." + Posts.MODIFIED + " modified, " +
                Posts.TABLENAME + "." + Posts.TAGS + " tags, " +
                Posts.TABLENAME + "." + Posts.POST_TYPE + " post_type, " +
                Posts.TABLENAME + "." + Posts.MEDIA_URL + " media_url, " +
                Posts.TABLENAME + "." + Posts.PREVIEW_URL + " preview_url, " +
                Posts.TABLENAME + "." + Posts.COMMENTS_COUNT + " comments_count, " +
                Posts.TABLENAME + "." + Posts.CREATED + " created, " +
                Posts.TABLENAME + "." + Posts.VOTED + " voted, " +
                Posts.TABLENAME + "." + Posts.UNREAD_COUNT + " unread_count, " +
                Posts.TABLENAME + "." + Posts.FEED_COMMENTS_COUNT + " feed_comments_count, " +
                Posts.TABLENAME + "." + Posts.FAILURES + " failures, " +
                Posts.TABLENAME + "." + Posts.SUCCESSES + " successes, " +
                Posts.TABLENAME + "." + Posts.QUIZ_COMPLETED + " quiz_completed, " +
                Posts.TABLENAME + "." + Posts.QUIZ_LAT + " quiz_lat, " +
                Posts.TABLENAME + "." + Posts.QUIZ_LON + " quiz_lon, " +
                Posts.TABLENAME + "." + Posts.IS_ANONYMOUS + " is_anonymous, " +
                Items.TABLENAME + "." + Items.CAPTION + " caption, " +
                Items.TABLENAME + "." + Items.ADDRESS + " address," +
                Items.TABLENAME + "." + Items.LAT + " lat," +
                Items.TABLENAME + "." + Items.LON + " lon, " +
                Items.TABLENAME + "." + Items.SUBSCRIBED + " subscribed, " +
                Items.TABLENAME + "." + Items.POST_COUNT + " post_count, " +
                Items.TABLENAME + "." + Items.CITY + " city, " +
                Users.TABLENAME + "." + Users.USERNAME + " username, " +
                " " + Users.TABLENAME + "." + Users.GENDER + " gender," +
                " " + Users.TABLENAME + "." + Users.USER_COLOR + " user_color" +
                " from " + Posts.TABLENAME +
                " left outer join " + Items.TABLENAME +
                " on " + Posts.TABLENAME + "." + Posts.ITEM_ID +
                " = " + Items.TABLENAME + "." + Items.SOURCE_ID +
                " left outer join " + Users.TABLENAME +
                " on " + Posts.TABLENAME + "." + Posts.USER_ID +
                " = " + Users.TABLENAME + "." + Users.SOURCE_ID +
                ";";
    }

    /**
     * Registered users keyed by source_id with a unique index. A change here notifies posts, every
     * view that shows authors, and the leaderboard.
     */
    @Table("users")
    public static interface Users extends BaseColumns, SyncColumns {

        int item = 7;
        int items = 8;

        public static final String TABLENAME = "users";

        public static final Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY + "/" + TABLENAME);

        public static final String USERNAME = "username";
        public static final String LEVEL = "level";
        public static final String USER_RATING = "user_rating";
        public static final String POWER = "power";
        public static final String GENDER = "gender";
        public static final String USER_POST_COUNT = "user_post_count";
        public static final String USER_COMMENT_COUNT = "user_comment_count";
        public static final String USER_COLOR = "user_color";
        public static final String NEW_EVENTS = "new_events";
        public static final String KARMA_INCOME = "karma_income";
        public static final String QUIZ_SUCCESS = "quiz_success";
        public static final String QUIZ_TOTAL = "quiz_total";

        /**
         * Holds every column of CREATE_DB_INITIAL plus the counts, color, new events, karma income
         * and quiz totals; the helper arrays use this string.
         */
        public static final String CREATE_DB = "CREATE TABLE users(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                USERNAME + " TEXT," +
                LEVEL + " TEXT," +
                USER_RATING + " TEXT," +
                POWER + " TEXT," +
                GENDER + " TEXT," +
                USER_POST_COUNT + " INTEGER," +
                USER_COMMENT_COUNT + " INTEGER," +
                USER_COLOR + " TEXT," +
                NEW_EVENTS + " INTEGER," +
                KARMA_INCOME + " INTEGER," +
                QUIZ_SUCCESS + " INTEGER," +
                QUIZ_TOTAL + " INTEGER" +
                ");";

        /**
         * A narrower schema with only identity and rating columns; the helper arrays build users
         * from CREATE_DB.
         */
        public static final String CREATE_DB_INITIAL = "CREATE TABLE users(" + _ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SOURCE_ID + " INTEGER, " +
                USERNAME + " TEXT," +
                LEVEL + " TEXT," +
                USER_RATING + " TEXT," +
                POWER + " TEXT," +
                GENDER + " TEXT" +
                ");";

        // posts of a single user (users/#/posts)
        interface Posts extends DataProvider.Posts {
            /**
             * Code 32 is USERS_POSTS, registered for users/#/posts; it is even, so isUriOfItem
             * treats that path as a collection.
             */
            int items = 32;
        }
    }

    /**
     * Builds and upgrades the schema. Tables that can be refilled are dropped and rebuilt on every
     * upgrade; drafts and completedquests are built only on create and changed by deltaMigrateTo.
     */
    private static final class MainDatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept so onUpgrade can start the cache-clearing service after the schema is rebuilt.
         */
        private final Context mContext;

        /**
         * Opens the database file named by DBNAME at SCHEMA_VERSION; the file is only opened or
         * created at the first getWritableDatabase call.
         */
        MainDatabaseHelper(Context context) {
            super(context, DBNAME, null, SCHEMA_VERSION);
            mContext = context;
        }

        /**
         * Runs in order on create and on every upgrade. Each object is dropped just before it is
         * recreated, and each view comes after the tables and views it reads, e.g. fullitemfeed
         * after fullcurrentquests and walks. The unique indexes come last; dropping a table drops
         * its indexes, so they can be created again without IF NOT EXISTS.
         */
        private static final String[] SQL_CREATE_DROPABLE_DB = {

                "drop table if exists posts; ",
                Posts.CREATE_DB,

                "drop table if exists items; ",
                Items.CREATE_DB,

                "drop table if exists users; ",
                Users.CREATE_DB,

                "drop view if exists fullposts; ",
                FullPosts.CREATE_DB,

                "drop table if exists feeds;",
                Feeds.CREATE_DB,

                "drop table if exists postfeed;",
                PostFeed.CREATE_DB,

                "drop view if exists fullpostfeed;",
                FullPostFeed.CREATE_DB,

                "drop view if exists fullmypostfeed;",
                FullMyPostFeed.CREATE_DB,

                "drop view if exists fullmainpostfeed;",
                FullMainPostFeed.CREATE_DB,

                "drop table if exists itemfeed;",
                ItemFeed.CREATE_DB,

                "drop table if exists comments;",
                Comments.CREATE_DB,

                "drop view if exists postcomments;",
                PostComments.CREATE_DB,

                "drop table if exists subscriptions;",
                Subscriptions.CREATE_DB,

                "drop view if exists tagsubscriptions;",
                TagSubscriptions.CREATE_DB,

                "drop view if exists usersubscriptions;",
                UserSubscriptions.CREATE_DB,

                "drop view if exists itemsubscriptions;",
                ItemSubscriptions.CREATE_DB,

                "drop table if exists quests;",
                Quests.CREATE_DB,

                "drop table if exists questsHistory;",
                QuestsHistory.CREATE_DB,

                "drop table if exists quizesHistory;",
                QuizesHistory.CREATE_DB,

                "drop table if exists currentquests;",
                CurrentQuests.CREATE_DB,

                "drop view if exists fullcurrentquests;",
                FullCurrentQuests.CREATE_DB,

                "drop table if exists walks;",
                Walks.CREATE_DB,

                "drop view if exists fullitemfeed;",
                FullItemFeed.CREATE_DB,

                "drop table if exists eventfeed;",
                EventFeed.CREATE_DB,

                "drop table if exists userjobs;",
                UserJobs.CREATE_DB,

                "drop view if exists fulleventfeed;",
                FullEventFeed.CREATE_DB,

                "drop table if exists genericquestfeed;",
                GenericQuestFeed.CREATE_DB,

                "drop table if exists newpostfeed;",
                NewPostFeed.CREATE_DB,

                "drop view if exists fullnewpostfeed;",
                FullNewPostFeed.CREATE_DB,

                "drop view if exists fullgenericquestfeed;",
                FullGenericQuestFeed.CREATE_DB,

                "drop table if exists userpostfeed;",
                UserPostFeed.CREATE_DB,

                "drop view if exists fulluserpostfeed;",
                FullUserPostFeed.CREATE_DB,

                "drop table if exists itempostfeed;",
                ItemPostFeed.CREATE_DB,

                "drop view if exists fullitempostfeed;",
                FullItemPostFeed.CREATE_DB,

                "drop table if exists tagpostfeed;",
                TagPostFeed.CREATE_DB,

                "drop view if exists fulltagpostfeed;",
                FullTagPostFeed.CREATE_DB,

                "drop table if exists leaderboard;",
                Leaderboard.CREATE_DB,

                //create indices
                "create unique index posts_src_id_idx on posts(source_id);",
                "create unique index items_src_id_idx on items(source_id);",
                "create unique index users_src_id_idx on users(source_id);",
                "create unique index comments_src_id_idx on comments(source_id);",
                "create unique index postfeed_post_id_idx on postfeed(post_id, feed_type);",
                "create unique index feed_src_id_idx on feeds(source_id);",
                "create unique index newpostfeed_src_id_idx on newpostfeed(post_id);",
                "create unique index eventfeed_src_id_idx on eventfeed(source_id);",
                "create unique index genericquestfeed_src_id_idx on genericquestfeed(original_id);",
                "create unique index questshistory_src_id_idx on questshistory(source_id);",
                "create unique index quizeshistory_row_idx on quizeshistory(feed_row);",
                "create unique index userpostfeed_feed_idx on userpostfeed(feed_row, user_id);",
                "create unique index itempostfeed_feed_idx on itempostfeed(feed_row, item_id);",
                "create unique index tagpostfeed_feed_idx on tagpostfeed(feed_row, tag);",
                "create unique index userjobshistory_src_id_idx on userjobs(source_id);",
                "create unique index leaderbord_src_idx on leaderboard(source_id);",
                "create unique index leaderbord_row_idx on leaderboard(feed_row);",
        };

        /**
         * Objects kept across upgrades: only onCreate runs this array, so a column change here
         * needs a matching deltaMigrateTo case for existing installs.
         */
        private static final String[] SQL_MIGRABLE_DB = {
                "drop table if exists drafts;",
                Drafts.CREATE_DB,

                "drop table if exists completedquests;",
                CompletedQuests.CREATE_DB,
                //create indices
                "create unique index if not exists completed_quests_idx on completedquests(source_id);",
        };

        /**
         * Drops and recreates a table in two statements without logging, discarding its rows.
         */
        protected void recreateTable(SQLiteDatabase db, String tableName, String createTableSql) {
            db.execSQL("drop table if exists " + tableName + ";");
            db.execSQL(createTableSql);
        }

        /**
         * Same as recreateTable for a view, but through execSQL so both statements are logged.
         */
        protected void recreateView(SQLiteDatabase db, String viewName, String createViewSql) {
            execSQL(db, "drop view if exists " + viewName + ";");
            execSQL(db, createViewSql);
        }

        /**
         * Logs each statement before running it, so a failing migration shows which SQL was
         * executing last.
         */
        protected void execSQL(SQLiteDatabase db, String sql) {
            AppLog.d(TAG, "performing " + sql);
            db.execSQL(sql);
        }

        /**
         * Applies the change for one target version only, and onUpgrade calls it once per version
         * step. Upgrading from 160 to 163 calls it with 161, 162 and 163, and only the case 163
         * does anything.
         */
        protected void deltaMigrateTo(SQLiteDatabase db, int version) {

            AppLog.d(TAG, "Upgrading to version " + version);

            switch (version) {

                // Brings in completedquests for databases created before it existed. IF NOT EXISTS
                // on both statements keeps this harmless if the table and index are already there.
                case 163: {
                    execSQL(db, CompletedQuests.CREATE_DB);
                    execSQL(db,
                            "create unique index if not exists completed_quests_idx on completedquests(source_id);");
                    break;
                }
            }
        }

        /**
         * Fresh install: the droppable objects first, then drafts and completedquests, all in one
         * pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SQL_CREATE_DROPABLE_DB) {
                db.execSQL(sql);
            }
            for (String sql : SQL_MIGRABLE_DB) {
                db.execSQL(sql);
            }
        }

        /**
         * Unlike onCreate, this never runs SQL_MIGRABLE_DB, so drafts and completedquests keep
         * their rows while every droppable table starts empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            AppLog.w(TAG, "Upgrading database from version " +
                    oldVersion + " to " + newVersion);

            //drop and recreate all droppable tables and views
            for (String sql : SQL_CREATE_DROPABLE_DB) {
                db.execSQL(sql);
            }

            // Versions are applied one at a time in ascending order, so a later case can rely on
            // earlier ones having run.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                deltaMigrateTo(db, i);
            }
            // clean yandex map cache
            YandexCacheDeleteService.startDeleteCache(mContext);
        }
    }

    /**
     * Log tag for this provider and its helper.
     */
    private static final String TAG = "DataProvider";
    /**
     * Shared by all instances and filled once in the static block; NO_MATCH is returned for any
     * path not registered there.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Each path maps to one match code. # accepts only digits, so literal segments such as
        // subscriptions/tags never collide with subscriptions/#.
        sURIMatcher.addURI(AUTHORITY, "users/#/posts", USERS_POSTS);
        sURIMatcher.addURI(AUTHORITY, "tags", Tags.items);
        sURIMatcher.addURI(AUTHORITY, "posts/#", POSTS_ID);
        sURIMatcher.addURI(AUTHORITY, "posts", POSTS);
        sURIMatcher.addURI(AUTHORITY, "items/#", ITEMS_ID);
        sURIMatcher.addURI(AUTHORITY, "items", ITEMS);
        sURIMatcher.addURI(AUTHORITY, "users/#", USERS_ID);
        sURIMatcher.addURI(AUTHORITY, "users", USERS);
        sURIMatcher.addURI(AUTHORITY, "fullposts/#", FULL_POSTS_ID);
        sURIMatcher.addURI(AUTHORITY, "fullposts", FULL_POSTS);
        sURIMatcher.addURI(AUTHORITY, "feeds/#", FEEDS_ID);
        sURIMatcher.addURI(AUTHORITY, "feeds", FEEDS);
        sURIMatcher.addURI(AUTHORITY, "postfeed/#", POST_FEED_ID);
        sURIMatcher.addURI(AUTHORITY, "postfeed", POST_FEED);
        sURIMatcher.addURI(AUTHORITY, "fullpostfeed", FULL_POST_FEED);
        sURIMatcher.addURI(AUTHORITY, "fullmypostfeed", FULL_MY_POST_FEED);
        sURIMatcher.addURI(AUTHORITY, "fullmainpostfeed", FULL_MAIN_POST_FEED);
        sURIMatcher.addURI(AUTHORITY, "itemfeed/#", ITEM_FEED_ID);
        sURIMatcher.addURI(AUTHORITY, "itemfeed", ITEM_FEED);
        sURIMatcher.addURI(AUTHORITY, "comments", COMMENTS);
        sURIMatcher.addURI(AUTHORITY, "comments/#", COMMENTS_ID);
        sURIMatcher.addURI(AUTHORITY, "posts/#/comments", POST_COMMENT);
        sURIMatcher.addURI(AUTHORITY, "posts/#/comments/#", POST_COMMENT_ID);
        sURIMatcher.addURI(AUTHORITY, "subscriptions", SUBSCRIPTIONS);
        sURIMatcher.addURI(AUTHORITY, "subscriptions/#", SUBSCRIPTIONS_ID);
        sURIMatcher.addURI(AUTHORITY, "subscriptions/tags", TAG_SUBSCRIPTIONS);
        sURIMatcher
                .addURI(AUTHORITY, "subscriptions/users", USER_SUBSCRIPTIONS);
        sURIMatcher
                .addURI(AUTHORITY, "subscriptions/items", ITEM_SUBSCRIPTIONS);
        sURIMatcher.addURI(AUTHORITY, "fullitemfeed", FULL_ITEM_FEED);
        sURIMatcher.addURI(AUTHORITY, "fullitemfeed/#", FULL_ITEM_FEED_ID);

        sURIMatcher.addURI(AUTHORITY, "quests", QUESTS);
        sURIMatcher.addURI(AUTHORITY, "quests/#", QUESTS_ID);

        sURIMatcher.addURI(AUTHORITY, "drafts", DRAFTS);
        sURIMatcher.addURI(AUTHORITY, "drafts/#", DRAFTS_ID);

        sURIMatcher.addURI(AUTHORITY, "questshistory", QUESTS_HISTORY);
        sURIMatcher.addURI(AUTHORITY, "questshistory/#", QUESTS_HISTORY_ID);
        sURIMatcher.addURI(AUTHORITY, "quizeshistory", QUIZES_HISTORY);
        sURIMatcher.addURI(AUTHORITY, "quizeshistory/#", QUIZES_HISTORY_ID);
        sURIMatcher.addURI(AUTHORITY, "eventfeed/#", EVENT_FEED_ID);
        sURIMatcher.addURI(AUTHORITY, "eventfeed", EVENT_FEED);
        sURIMatcher.addURI(AUTHORITY, "fulleventfeed/#", FULL_EVENT_FEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fulleventfeed", FULL_EVENT_FEED);
        sURIMatcher.addURI(AUTHORITY, "currentquests/#", CURRENTQUESTS_ID);
        sURIMatcher.addURI(AUTHORITY, "currentquests", CURRENTQUESTS);
        sURIMatcher.addURI(AUTHORITY, "fullcurrentquests/#", FULL_CURRENTQUESTS_ID);
        sURIMatcher.addURI(AUTHORITY, "fullcurrentquests", FULL_CURRENTQUESTS);
        sURIMatcher.addURI(AUTHORITY, "genericquestfeed/#", GENERIC_QUESTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "genericquestfeed", GENERIC_QUESTFEED);
        sURIMatcher.addURI(AUTHORITY, "newpostfeed/#", NEW_POSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "newpostfeed", NEW_POSTFEED);
        sURIMatcher.addURI(AUTHORITY, "fullnewpostfeed/#", FULL_NEW_POSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fullnewpostfeed", FULL_NEW_POSTFEED);
        sURIMatcher.addURI(AUTHORITY, "fullgenericquestfeed/#", FULL_QUESTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fullgenericquestfeed", FULL_QUESTFEED);
        sURIMatcher.addURI(AUTHORITY, "userpostfeed/#", USERPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "userpostfeed", USERPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "fulluserpostfeed/#", FULLUSERPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fulluserpostfeed", FULLUSERPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "itempostfeed/#", ITEMPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "itempostfeed", ITEMPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "fullitempostfeed/#", FULLITEMPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fullitempostfeed", FULLITEMPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "tagpostfeed/#", TAGPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "tagpostfeed", TAGPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "fulltagpostfeed/#", FULLTAGPOSTFEED_ID);
        sURIMatcher.addURI(AUTHORITY, "fulltagpostfeed", FULLTAGPOSTFEED);
        sURIMatcher.addURI(AUTHORITY, "userjobs/#", USERJOB_ID);
        sURIMatcher.addURI(AUTHORITY, "userjobs", USERJOB);
        sURIMatcher.addURI(AUTHORITY, "activeuserjobs", USERJOB_ACTIVE);
        sURIMatcher.addURI(AUTHORITY, "walks", WALKS);
        sURIMatcher.addURI(AUTHORITY, "walks/#", WALKS_ID);
        // completedquests is registered under the EVENT_FEED_STATE codes, which getTableName maps
        // to the completedquests table.
        sURIMatcher.addURI(AUTHORITY, "completedquests", EVENT_FEED_STATE);
        sURIMatcher.addURI(AUTHORITY, "completedquests/#", EVENT_FEED_STATE_ID);
        sURIMatcher.addURI(AUTHORITY, "leaderboard", LEADERBOARD);
        sURIMatcher.addURI(AUTHORITY, "leaderboard/#", LEADERBOARD_ID);
    }
    /**
     * Created in onCreate and used by every provider call to get the writable database.
     */
    private MainDatabaseHelper mOpenHelper;

    /**
     * Turns a URI into its match code or throws IllegalArgumentException, so every provider method
     * fails fast on a URI it does not know.
     */
    public static int matchUri(Uri uri) {
        int uriType = sURIMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        } else {
            return uriType;
        }
    }

    /**
     * Maps a match code to the table or view name to run SQL against. Both codes of a pair share a
     * name, e.g. POSTS_ID and POSTS give posts, and USERJOB_ACTIVE also goes to userjobs. Any
     * other code reaches default and throws.
     */
    private static String getTableName(Uri uri) {
        String tableName;
        int uriType = matchUri(uri);
        switch (uriType) {
            case POSTS:
            case POSTS_ID:
                tableName = Posts.TABLENAME;
                break;
            case ITEMS:
            case ITEMS_ID:
                tableName = Items.TABLENAME;
                break;
            case FULL_POSTS_ID:
            case FULL_POSTS:
                tableName = FullPosts.TABLENAME;
                break;
            case USERS:
            case USERS_ID:
                tableName = Users.TABLENAME;
                break;
            case POST_FEED_ID:
            case POST_FEED:
                tableName = PostFeed.TABLENAME;
                break;
            case FULL_POST_FEED_ID:
            case FULL_POST_FEED:
                tableName = FullPostFeed.TABLENAME;
                break;
            case ITEM_FEED_ID:
            case ITEM_FEED:
                tableName = ItemFeed.TABLENAME;
                break;
            case FEEDS_ID:
            case FEEDS:
                tableName = Feeds.TABLENAME;
                break;
            case COMMENTS_ID:
            case COMMENTS:
                tableName = Comments.TABLENAME;
                break;
            case POST_COMMENT_ID:
            case POST_COMMENT:
                tableName = PostComments.TABLENAME;
                break;
            case SUBSCRIPTIONS_ID:
            case SUBSCRIPTIONS:
                tableName = Subscriptions.TABLENAME;
                break;
            case USER_SUBSCRIPTIONS_ID:
            case USER_SUBSCRIPTIONS:
                tableName = UserSubscriptions.TABLENAME;
                break;
            case ITEM_SUBSCRIPTIONS_ID:
            case ITEM_SUBSCRIPTIONS:
                tableName = ItemSubscriptions.TABLENAME;
                break;
            case TAG_SUBSCRIPTIONS_ID:
            case TAG_SUBSCRIPTIONS:
                tableName = TagSubscriptions.TABLENAME;
                break;
            case FULL_ITEM_FEED_ID:
            case FULL_ITEM_FEED:
                tableName = FullItemFeed.TABLENAME;
                break;
            case QUESTS_ID:
            case QUESTS:
                tableName = Quests.TABLENAME;
                break;
            case FULL_MAIN_POST_FEED_ID:
            case FULL_MAIN_POST_FEED:
                tableName = FullMainPostFeed.TABLENAME;
                break;
            case FULL_MY_POST_FEED_ID:
            case FULL_MY_POST_FEED:
                tableName = FullMyPostFeed.TABLENAME;
                break;
            case DRAFTS_ID:
            case DRAFTS:
                tableName = Drafts.TABLENAME;
                break;
            case QUESTS_HISTORY_ID:
            case QUESTS_HISTORY:
                tableName = QuestsHistory.TABLENAME;
                break;
            case QUIZES_HISTORY_ID:
            case QUIZES_HISTORY:
                tableName = QuizesHistory.TABLENAME;
                break;
            case EVENT_FEED_ID:
            case EVENT_FEED:
                tableName = EventFeed.TABLENAME;
                break;
            case FULL_EVENT_FEED_ID:
            case FULL_EVENT_FEED:
                tableName = FullEventFeed.TABLENAME;
                break;
            case CURRENTQUESTS_ID:
            case CURRENTQUESTS:
                tableName = CurrentQuests.TABLENAME;
                break;
            case FULL_CURRENTQUESTS_ID:
            case FULL_CURRENTQUESTS:
                tableName = FullCurrentQuests.TABLENAME;
                break;
            case GENERIC_QUESTFEED_ID:
            case GENERIC_QUESTFEED:
                tableName = GenericQuestFeed.TABLENAME;
                break;
            case NEW_POSTFEED_ID:
            case NEW_POSTFEED:
                tableName = NewPostFeed.TABLENAME;
                break;
            case FULL_NEW_POSTFEED_ID:
            case FULL_NEW_POSTFEED:
                tableName = FullNewPostFeed.TABLENAME;
                break;
            case FULL_QUESTFEED_ID:
            case FULL_QUESTFEED:
                tableName = FullGenericQuestFeed.TABLENAME;
                break;
            case USERPOSTFEED_ID:
            case USERPOSTFEED:
                tableName = UserPostFeed.TABLENAME;
                break;
            case FULLUSERPOSTFEED_ID:
            case FULLUSERPOSTFEED:
                tableName = FullUserPostFeed.TABLENAME;
                break;
            case ITEMPOSTFEED_ID:
            case ITEMPOSTFEED:
                tableName = ItemPostFeed.TABLENAME;
                break;
            case FULLITEMPOSTFEED_ID:
            case FULLITEMPOSTFEED:
                tableName = FullItemPostFeed.TABLENAME;
                break;
            case TAGPOSTFEED_ID:
            case TAGPOSTFEED:
                tableName = TagPostFeed.TABLENAME;
                break;
            case FULLTAGPOSTFEED_ID:
            case FULLTAGPOSTFEED:
                tableName = FullTagPostFeed.TABLENAME;
                break;
            case USERJOB_ID:
            case USERJOB:
            case USERJOB_ACTIVE:
                tableName = UserJobs.TABLENAME;
                break;
            case WALKS_ID:
            case WALKS:
                tableName = Walks.TABLENAME;
                break;
            case EVENT_FEED_STATE_ID:
            case EVENT_FEED_STATE:
                tableName = CompletedQuests.TABLENAME;
                break;
            case LEADERBOARD_ID:
            case LEADERBOARD:
                tableName = Leaderboard.TABLENAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    /**
     * Notifies the changed URI and then every view URI built over the same table, because query
     * registers cursors on the exact URI they read; a cursor on fullposts would otherwise miss a
     * change to users.
     */
    private void notifyChange(Uri uri) {
        // The exact URI is notified first, whatever its type.
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        int uriType = matchUri(uri);

        //dependant updates
        if ((uriType == ITEMS) || (uriType == ITEMS_ID)) {
            // Items are part of fullposts and fullitemfeed, so every view that shows a post's
            // place has to requery.
            resolver.notifyChange(FullPosts.CONTENT_URI, null);
            resolver.notifyChange(FullItemFeed.CONTENT_URI, null);
            resolver.notifyChange(FullPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMyPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMainPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullNewPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullUserPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullItemPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullTagPostFeed.CONTENT_URI, null);
        }
        // Feed status, key and offset appear in fullpostfeed and the two views filtered from it.
        if ((uriType == FEEDS) || (uriType == FEEDS_ID)) {
            resolver.notifyChange(FullPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMainPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMyPostFeed.CONTENT_URI, null);
        }

        // postfeed is the row source of fullpostfeed, so the main and my feed views are notified
        // as well.
        if ((uriType == POST_FEED) || (uriType == POST_FEED_ID)) {
            resolver.notifyChange(FullPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMainPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMyPostFeed.CONTENT_URI, null);
        }
        // itemfeed and quests both feed rows into fullitemfeed; QUESTS also gets its own block
        // below.
        if ((uriType == ITEM_FEED) || (uriType == ITEM_FEED_ID)
                || (uriType == QUESTS) || (uriType == QUESTS_ID)) {
            resolver.notifyChange(FullItemFeed.CONTENT_URI, null);
        }
        // Posts are read by fullposts, every post feed view and fulleventfeed.
        if ((uriType == POSTS) || (uriType == POSTS_ID)) {
            resolver.notifyChange(FullPosts.CONTENT_URI, null);
            resolver.notifyChange(FullPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMyPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMainPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullEventFeed.CONTENT_URI, null);
            resolver.notifyChange(FullNewPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullUserPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullItemPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullTagPostFeed.CONTENT_URI, null);
        }
        // Users give author name, gender and color to posts and comments and fill the leaderboard,
        // so both the raw posts URI and the views are notified.
        if ((uriType == USERS) || (uriType == USERS_ID)) {
            resolver.notifyChange(Posts.CONTENT_URI, null);
            resolver.notifyChange(FullPosts.CONTENT_URI, null);
            resolver.notifyChange(FullPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMainPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullMyPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullNewPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullUserPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullItemPostFeed.CONTENT_URI, null);
            resolver.notifyChange(FullTagPostFeed.CONTENT_URI, null);
            resolver.notifyChange(Leaderboard.CONTENT_URI, null);
        }
        // A subscriptions change reaches all three filtered views, whatever target the changed row
        // has.
        if ((uriType == SUBSCRIPTIONS) || (uriType == SUBSCRIPTIONS_ID)) {
            resolver.notifyChange(ItemSubscriptions.CONTENT_URI, null);
            resolver.notifyChange(UserSubscriptions.CONTENT_URI, null);
            resolver.notifyChange(TagSubscriptions.CONTENT_URI, null);
        }
        // Walk end points are rows in fullitemfeed.
        if ((uriType == WALKS) || (uriType == WALKS_ID)) {
            resolver.notifyChange(FullItemFeed.CONTENT_URI, null);
        }
        // Quests are joined into fullitemfeed, fulleventfeed, fullcurrentquests and
        // fullgenericquestfeed.
        if ((uriType == QUESTS) || (uriType == QUESTS_ID)) {
            resolver.notifyChange(FullItemFeed.CONTENT_URI, null);
            resolver.notifyChange(FullEventFeed.CONTENT_URI, null);
            resolver.notifyChange(FullCurrentQuests.CONTENT_URI, null);
            resolver.notifyChange(FullGenericQuestFeed.CONTENT_URI, null);
        }
        // Observers of the posts URI are notified when comments change.
        if ((uriType == COMMENTS) || (uriType == COMMENTS_ID)) {
            resolver.notifyChange(Posts.CONTENT_URI, null);
        }
        // currentquests decides which quests fullitemfeed shows, through fullcurrentquests.
        if ((uriType == CURRENTQUESTS) || (uriType == CURRENTQUESTS_ID)) {
            resolver.notifyChange(FullCurrentQuests.CONTENT_URI, null);
            resolver.notifyChange(FullItemFeed.CONTENT_URI, null);
        }
        // Each feed table below has one full view joined over it, and only that view is notified.
        if ((uriType == EVENT_FEED) || (uriType == EVENT_FEED_ID)) {
            resolver.notifyChange(FullEventFeed.CONTENT_URI, null);
        }
        if ((uriType == NEW_POSTFEED) || (uriType == NEW_POSTFEED_ID)) {
            resolver.notifyChange(FullNewPostFeed.CONTENT_URI, null);
        }
        if ((uriType == GENERIC_QUESTFEED) || (uriType == GENERIC_QUESTFEED_ID)) {
            resolver.notifyChange(FullGenericQuestFeed.CONTENT_URI, null);
        }
        if ((uriType == USERPOSTFEED_ID) || (uriType == USERPOSTFEED)) {
            resolver.notifyChange(FullUserPostFeed.CONTENT_URI, null);
        }
        if ((uriType == ITEMPOSTFEED_ID) || (uriType == ITEMPOSTFEED)) {
            resolver.notifyChange(FullItemPostFeed.CONTENT_URI, null);
        }
        if ((uriType == TAGPOSTFEED_ID) || (uriType == TAGPOSTFEED)) {
            resolver.notifyChange(FullTagPostFeed.CONTENT_URI, null);
        }
        // fulleventfeed reads job owner, description and title from userjobs.
        if ((uriType == USERJOB_ID) || (uriType == USERJOB)) {
            resolver.notifyChange(FullEventFeed.CONTENT_URI, null);
        }
        // Writes through activeuserjobs touch the userjobs table, so observers of its plain URI
        // and of fulleventfeed are notified as well.
        if (uriType == USERJOB_ACTIVE) {
            resolver.notifyChange(UserJobs.CONTENT_URI, null);
            resolver.notifyChange(FullEventFeed.CONTENT_URI, null);
        }
    }

    /**
     * Relies on the parity rule of the match codes. posts/12 gives POSTS_ID 1, odd, so true; posts
     * gives 2, so false; users/3/posts gives 32, so false despite the number in its path.
     */
    private boolean isUriOfItem(Uri uri) {
        int uriType = matchUri(uri);
        return ((uriType % 2) == 1);
    }

    /**
     * For a single-row URI, the caller's where and whereArgs are replaced by _id = the last path
     * segment; comments/7 deletes local row 7 whatever selection was passed. Observers are
     * notified even when nothing was deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tablename = getTableName(uri);
        if (isUriOfItem(uri)) {
            where = BaseColumns._ID + " = ?";
            whereArgs = new String[]{uri.getLastPathSegment()};
        }
        int countDeleted = db.delete(tablename, where, whereArgs);

        notifyChange(uri);

        return countDeleted;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes a batch in one transaction. It may first clear old rows when reload=true, or clear
     * the whole table when delete is set, then upserts each row. If any statement throws,
     * endTransaction rolls back everything, clearing included. Returns the number of rows written,
     * not the number cleared, except that an empty batch returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] insertValues) {
        AppLog.d(TAG, String.format("inserting %d values into %s", insertValues.length, uri.toString()));
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tablename = getTableName(uri);
        int count = 0;
        // Everything up to setTransactionSuccessful is one unit, so observers never see a
        // half-cleared table.
        db.beginTransaction();
        int uriType = matchUri(uri);
        try {
            //clear relevant table
            if (uri.getBooleanQueryParameter("reload", false)) {
                // Deletes every walk whose source_id is not in the batch. Values with source ids 5
                // and 7 give "source_id<> 5 AND source_id<> 7", so walks 5 and 7 stay to be
                // updated and the rest go.
                if (uriType == WALKS) {
                    StringBuilder where = new StringBuilder();
                    for (ContentValues values : insertValues) {
                        if (where.length() == 0) {
                            where.append(Walks.SOURCE_ID + "<> " + values.getAsString(Walks.SOURCE_ID));
                        } else {
                            where.append(" AND " + Walks.SOURCE_ID + "<> " + values.getAsString(Walks.SOURCE_ID));
                        }
                    }
                    count = db.delete(tablename, where.toString(), null);
                } else if (uriType == CURRENTQUESTS) {
                    // Same pruning keyed on quest_id: a reload with quest ids 3 and 4 keeps only
                    // those rows in currentquests.
                    StringBuilder where = new StringBuilder();
                    for (ContentValues values : insertValues) {
                        if (where.length() == 0) {
                            where.append(CurrentQuests.QUEST_ID + "<> " + values.getAsString(CurrentQuests.QUEST_ID));
                        } else {
                            where.append(" AND " + CurrentQuests.QUEST_ID + "<> " + values.getAsString(CurrentQuests.QUEST_ID));
                        }
                    }
                    count = db.delete(tablename, where.toString(), null);
                } else if (uriType == TAGPOSTFEED) {
                    // Per-feed reloads clear only the slice named by a query parameter, here the
                    // tag, so other tags' rows survive.
                    String tag = uri.getQueryParameter("tag");
                    count = db.delete(tablename, TagPostFeed.TAG + " = ? ", new String[]{tag});
                } else if (uriType == ITEMPOSTFEED) {
                    // Clears the posts of the one item given by itemId.
                    String itemId = uri.getQueryParameter("itemId");
                    count = db.delete(tablename, ItemPostFeed.ITEM_ID + " = ? ", new String[]{itemId});
                } else if (uriType == USERPOSTFEED) {
                    // Clears the posts of the one user given by userId.
                    String postId = uri.getQueryParameter("userId");
                    count = db.delete(tablename, UserPostFeed.USER_ID + " = ? ", new String[]{postId});
                } else if (uriType == COMMENTS) {
                    // Clears the comments of the one post given by postId.
                    String postId = uri.getQueryParameter("postId");
                    count = db.delete(tablename, Comments.POST_ID + " = ? ", new String[]{postId});
                } else if (uriType == POST_FEED) {
                    // Clears one feed type; postfeed?reload=true&feedFilter=2 removes only rows of
                    // FEED_TYPE_MY.
                    count = db.delete(tablename, PostFeed.FEED_TYPE + " = ? ",
                            new String[]{uri.getQueryParameter("feedFilter")});
                } else {
                    // Any other table is emptied entirely on reload.
                    count = db.delete(tablename, null, null);
                }
            }
            // An empty batch stops here. The transaction still commits the clearing, and observers
            // are told only if rows were actually deleted.
            if (insertValues.length == 0) {
                db.setTransactionSuccessful();
                if (count > 0) {
                    notifyChange(uri);
                }
                return 0;
            }
            // Independent of reload: any non-empty delete parameter empties the whole table, even
            // after a slice was already cleared above.
            if (!TextUtils.isEmpty(uri.getQueryParameter("delete"))) {
                db.delete(tablename, null, null);
            }
            // Resets the tally so the return value counts rows written, not rows cleared.
            count = 0;
            for (ContentValues values : insertValues) {
                // Rows with source_id are upserted: update by source_id first, insert only when no
                // row matched. A batch with source_id 42 updates the existing row 42 or, if there
                // is none, inserts it; either way count grows by 1.
                if (values.containsKey(SyncColumns.SOURCE_ID)) {
                    // Items.SOURCE_ID is the same source_id string as SyncColumns.SOURCE_ID, so
                    // this reads the key checked above.
                    int updated = db.update(
                            tablename, values,
                            SyncColumns.SOURCE_ID + " = ?",
                            new String[]{values.getAsString(Items.SOURCE_ID)});
                    // insert returns -1 on failure, e.g. a unique-index clash on another column,
                    // and such a row is not counted.
                    if (0 == updated && -1 != db.insert(tablename, null, values)) {
                        updated = 1;
                    }
                    count += updated;
                } else if (uriType == CURRENTQUESTS) {
                    // currentquests rows have no source_id, so the upsert key is quest_id instead.
                    int updated = db.update(
                            tablename, values,
                            CurrentQuests.QUEST_ID + " = ?",
                            new String[]{values.getAsString(CurrentQuests.QUEST_ID)});
                    if (0 == updated && -1 != db.insert(tablename, null, values)) {
                        updated = 1;
                    }
                    count += updated;
                } else {
                    // Tables without a key here rely on their unique indexes: CONFLICT_REPLACE
                    // deletes a clashing row and inserts the new one, and any id of 0 or more
                    // counts as written.
                    if (-1 < db.insertWithOnConflict(tablename, null, values, SQLiteDatabase.CONFLICT_REPLACE)) {
                        count++;
                    }
                }
            }
            // Marked successful only after every row is written, so endTransaction commits;
            // without this line it would roll back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Runs after the commit in finally, so observers requery committed data.
        notifyChange(uri);
        return count;
    }

    /**
     * Inserts with CONFLICT_REPLACE and returns the URI with the new row id appended, e.g. posts
     * becomes posts/17.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tablename = getTableName(uri);
        // For activeuserjobs, every job is set to active = 0 first and the new row gets active =
        // 1, so it is the only active job once the insert runs.
        if (matchUri(uri) == USERJOB_ACTIVE) {
            ContentValues updateAllValue = new ContentValues();
            updateAllValue.put(UserJobs.ACTIVE, 0);
            db.update(tablename, updateAllValue, null, null);
            if (values != null) {
                values.put(UserJobs.ACTIVE, 1);
            }
        }
        // insertWithOnConflict returns -1 on failure, and that value is appended to the result URI
        // as is.
        long _id = db.insertWithOnConflict(tablename, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        Uri resultUri = uri.buildUpon().appendPath(Long.toString(_id)).build();
        // Notifies the collection URI that was passed in, not the appended single-row URI.
        notifyChange(uri);
        return resultUri;
    }

    /**
     * Only builds the helper; no database file is touched until the first call needs one.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new MainDatabaseHelper(getContext());
        return false;
    }

    /**
     * Reads a table or view through SQLiteQueryBuilder. The URI adds row or post restrictions, and
     * these are ANDed with the caller's where clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where,
                        String[] whereArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = matchUri(uri);
        queryBuilder.setTables(getTableName(uri));
        // A single-row URI restricts to _id equal to its last path segment. posts/15/comments/9
        // also takes this path and filters postcomments by _id 9 only.
        if (isUriOfItem(uri)) {
            queryBuilder.appendWhere(Posts._ID + "=" + uri.getLastPathSegment());
        } else if (uriType == POST_COMMENT) {
            List<String> pathSegments = uri.getPathSegments();
            String postId = pathSegments.get(pathSegments.size() - 2);
            queryBuilder.appendWhere(Comments.POST_ID + "=" + postId);
        }

        // The writable database is used for reads as well; the helper opens or upgrades the file
        // on first use.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // No group by or having; sortOrder may be null, since several views already order their
        // rows.
        Cursor cursor = queryBuilder.query(db, projection, where,
                whereArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Like delete, a single-row URI replaces the caller's selection with _id = last segment.
     * Observers are notified and the count logged even when no row matched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String tablename = getTableName(uri);
        if (isUriOfItem(uri)) {
            where = BaseColumns._ID + " = ?";
            whereArgs = new String[]{uri.getLastPathSegment()};
        }
        int countUpdated = db.update(tablename, values, where, whereArgs);
        notifyChange(uri);
        AppLog.d(TAG, countUpdated + " updated at " + uri.toString());
        return countUpdated;
    }


    /**
     * File name given to SQLiteOpenHelper and the default name for exportDatabase.
     */
    private final static String DBNAME = "data";

    /**
     * Exports the provider's own database file by name.
     */
    public static void exportDatabase() {
        exportDatabase(DBNAME);
    }

    /**
     * Copies the database file byte for byte to exported_cache.db on external storage. It does
     * nothing when external storage is not writable, and only logs when the source file is absent.
     */
    public static void exportDatabase(String databaseName) {
        try {
            AppLog.w(TAG, "exporting database");
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                // The source path is fixed to the ru.daldeno.debug data directory whatever package
                // is running.
                String currentDBPath = "//data//ru.daldeno.debug//databases//" + databaseName;
                // Relative name, placed in the external storage root by new File(sd,
                // backupDBPath), so each export overwrites the previous one.
                String backupDBPath = "exported_cache.db";
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Only an existing file is copied; otherwise the warning below is logged and
                // nothing is written.
                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        // A FileChannel from each stream lets transferFrom copy the file in one
                        // call, without a manual buffer loop.
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();
                        // Copies from position 0 for the source's full size into the output, which
                        // FileOutputStream truncated when it opened.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // Nested finally closes dst even if closing src throws, so neither file
                        // handle is left open.
                        try {
                            if (src != null) {
                                src.close();
                            }
                        } finally {
                            if (dst != null) {
                                dst.close();
                            }
                        }
                    }
                    AppLog.w(TAG, "export finished");
                } else {
                    AppLog.w(TAG, "export failed - no db exists");
                }
            }
        } catch (Exception e) {

            // Any failure, I/O or otherwise, is printed and swallowed, so callers get no signal
            // that the export failed.
            e.printStackTrace();

        }
    }

}
