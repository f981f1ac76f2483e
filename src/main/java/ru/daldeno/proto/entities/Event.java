/*
 * Holds an immutable Wire protobuf message for an event: four required fields, optional scalars,
 * two repeated lists and seven optional message fields, with a nested enum of event kinds and a
 * nested all-required counters message, KarmaStats. Instances come only from the nested Builder:
 * callers set fields, then build() runs checkRequiredFields() and hands the builder to the private
 * constructor, which copies each field across. A Builder seeded from an existing Event derives a
 * changed copy. equals and hashCode cover all 24 fields, and hashCode caches its result in the
 * inherited hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.FIXED32;
import static com.squareup.wire.Message.Datatype.SINT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT32;

public final class Event extends Message {

    /**
     * Defaults for address, color_code and text. Like every DEFAULT_ constant in this class, none
     * is read by the Builder or the constructor, so a field left unset stays null in the built
     * message rather than taking its default.
     */
    public static final String DEFAULT_ADDRESS = "";
    public static final String DEFAULT_COLOR_CODE = "";
    public static final String DEFAULT_TEXT = "";
    /**
     * required uint32 id = 1;
     */
    public static final Integer DEFAULT_ID = 0;
    /**
     * required uint32 user_id = 2;
     */
    public static final Integer DEFAULT_USER_ID = 0;
    /**
     * required Type type = 3;
     */
    public static final Type DEFAULT_TYPE = Type.EVENT_GENERIC;
    /**
     * required fixed32 created_at = 4;
     */
    public static final Integer DEFAULT_CREATED_AT = 0;
    /**
     * optional uint32 post_id = 5;
     */
    public static final Integer DEFAULT_POST_ID = 0;
    /**
     * optional uint32 comment_id = 6;
     */
    public static final Integer DEFAULT_COMMENT_ID = 0;
    /**
     * optional uint32 quest_id = 7;
     */
    public static final Integer DEFAULT_QUEST_ID = 0;
    /**
     * optional uint32 source_user_id = 8;
     */
    public static final Integer DEFAULT_SOURCE_USER_ID = 0;
    /**
     * optional uint32 level = 9;
     */
    public static final Integer DEFAULT_LEVEL = 0;
    /**
     * optional sint32 karma = 10;
     */
    public static final Integer DEFAULT_KARMA = 0;
    /**
     * repeated Item targets = 13;
     */
    public static final List<Item> DEFAULT_TARGETS = Collections.emptyList();
    /**
     * repeated Media walk_media = 22;
     */
    public static final List<Media> DEFAULT_WALK_MEDIA = Collections.emptyList();
    /**
     * optional uint32 walk_id = 24;
     */
    public static final Integer DEFAULT_WALK_ID = 0;
    /**
     * optional bool unread = 26;
     */
    public static final Boolean DEFAULT_UNREAD = false;
    /**
     * Tags 1 to 4 carry Label.REQUIRED, which is what Builder.build() checks: id, user_id, type
     * and created_at must all be non-null. created_at is FIXED32, so it always occupies four bytes
     * on the wire rather than a variable-length varint.
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = UINT32)
    public final Integer id;
    @ProtoField(label = Label.REQUIRED, tag = 2, type = UINT32)
    public final Integer user_id;
    @ProtoField(label = Label.REQUIRED, tag = 3, type = ENUM)
    public final Type type;
    @ProtoField(label = Label.REQUIRED, tag = 4, type = FIXED32)
    public final Integer created_at;
    /**
     * Fields without a label are optional; a null here means the field is simply absent when the
     * message is encoded.
     */
    @ProtoField(tag = 5, type = UINT32)
    public final Integer post_id;
    @ProtoField(tag = 6, type = UINT32)
    public final Integer comment_id;
    @ProtoField(tag = 7, type = UINT32)
    public final Integer quest_id;
    @ProtoField(tag = 8, type = UINT32)
    public final Integer source_user_id;
    @ProtoField(tag = 9, type = UINT32)
    public final Integer level;
    /**
     * karma is the only SINT32 field at this level; zigzag encoding keeps small negative values
     * such as -1 to a single byte, whereas the UINT32 ids assume non-negative numbers.
     */
    @ProtoField(tag = 10, type = SINT32)
    public final Integer karma;
    @ProtoField(tag = 11, type = STRING)
    public final String color_code;
    /**
     * Repeated fields give no Datatype; their elements are messages, Item here and Media for
     * walk_media. Tag numbers, not declaration order, identify each field on the wire, so the
     * order of these declarations does not affect encoding.
     */
    @ProtoField(label = Label.REPEATED, tag = 13)
    public final List<Item> targets;
    @ProtoField(tag = 14, type = STRING)
    public final String text;
    /**
     * stats is a nested KarmaStats; one obtained from KarmaStats.Builder.build() has all 13 of its
     * counters set.
     */
    @ProtoField(tag = 21)
    public final KarmaStats stats;
    @ProtoField(label = Label.REPEATED, tag = 22)
    public final List<Media> walk_media;
    @ProtoField(tag = 23, type = STRING)
    public final String address;
    @ProtoField(tag = 24, type = UINT32)
    public final Integer walk_id;
    /**
     * unread is a boxed Boolean with three states. null and false are not equal for equals(), and
     * hashCode() folds in 0 for null but Boolean.FALSE.hashCode(), 1237, for false, even though
     * DEFAULT_UNREAD is false.
     */
    @ProtoField(tag = 26, type = BOOL)
    public final Boolean unread;
    /**
     * The six message fields from here down are optional and independent of the id fields: nothing
     * in this class requires user to agree with user_id or post with post_id. user and source_user
     * share the User type under separate tags, 16 and 20.
     */
    @ProtoField(tag = 16)
    public final User user;
    @ProtoField(tag = 17)
    public final Post post;
    @ProtoField(tag = 18)
    public final Comment comment;
    @ProtoField(tag = 19)
    public final Quest quest;
    @ProtoField(tag = 20)
    public final User source_user;
    @ProtoField(tag = 25)
    public final Walk walk;

    /**
     * Only Builder.build() calls this, and only after checkRequiredFields(), so the four required
     * fields arrive non-null. Scalars and nested messages are assigned directly, so a nested
     * message is the same object the builder held; the two list fields are the only ones routed
     * through immutableCopyOf.
     */
    private Event(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.user_id = builder.user_id;
        this.type = builder.type;
        this.created_at = builder.created_at;
        this.post_id = builder.post_id;
        this.comment_id = builder.comment_id;
        this.quest_id = builder.quest_id;
        this.source_user_id = builder.source_user_id;
        this.level = builder.level;
        this.karma = builder.karma;
        this.color_code = builder.color_code;
        this.targets = immutableCopyOf(builder.targets);
        this.text = builder.text;
        this.stats = builder.stats;
        this.walk_media = immutableCopyOf(builder.walk_media);
        this.address = builder.address;
        this.walk_id = builder.walk_id;
        this.unread = builder.unread;
        this.user = builder.user;
        this.post = builder.post;
        this.comment = builder.comment;
        this.quest = builder.quest;
        this.source_user = builder.source_user;
        this.walk = builder.walk;
    }

    @Override
    public boolean equals(Object other) {
        // Identity check first, so comparing an Event with itself skips all 24 field comparisons.
        if (other == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without touching o.
        if (!(other instanceof Event)) {
            return false;
        }
        Event o = (Event) other;
        // Fields are compared with the base class's two-argument equals helper in declaration
        // order; && stops at the first mismatch, so scalar fields such as id are checked before
        // the lists and nested messages.
        return equals(id, o.id)
                && equals(user_id, o.user_id)
                && equals(type, o.type)
                && equals(created_at, o.created_at)
                && equals(post_id, o.post_id)
                && equals(comment_id, o.comment_id)
                && equals(quest_id, o.quest_id)
                && equals(source_user_id, o.source_user_id)
                && equals(level, o.level)
                && equals(karma, o.karma)
                && equals(color_code, o.color_code)
                && equals(targets, o.targets)
                && equals(text, o.text)
                && equals(stats, o.stats)
                && equals(walk_media, o.walk_media)
                && equals(address, o.address)
                && equals(walk_id, o.walk_id)
                && equals(unread, o.unread)
                && equals(user, o.user)
                && equals(post, o.post)
                && equals(comment, o.comment)
                && equals(quest, o.quest)
                && equals(source_user, o.source_user)
                && equals(walk, o.walk);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field is the cache, with 0 meaning not yet computed. An Event
        // whose combined hash really is 0 is recomputed on every call, which stays consistent
        // because every field is final.
        int result = hashCode;
        if (result == 0) {
            // Fields are folded in declaration order as result * 37 + h, null adding 0 and int
            // overflow wrapping silently. Example: id = 5 and user_id = 7 give 5, then 5 * 37 + 7
            // = 192; a null type then gives 192 * 37 = 7104.
            result = id != null ? id.hashCode() : 0;
            result = result * 37 + (user_id != null ? user_id.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (created_at != null ? created_at.hashCode() : 0);
            result = result * 37 + (post_id != null ? post_id.hashCode() : 0);
            result = result * 37 + (comment_id != null ? comment_id.hashCode() : 0);
            result = result * 37 + (quest_id != null ? quest_id.hashCode() : 0);
            result = result * 37 + (source_user_id != null ? source_user_id.hashCode() : 0);
            result = result * 37 + (level != null ? level.hashCode() : 0);
            result = result * 37 + (karma != null ? karma.hashCode() : 0);
            result = result * 37 + (color_code != null ? color_code.hashCode() : 0);
            // Null lists add 1, not 0. An empty list's List.hashCode() is also 1, so a null and an
            // empty targets list contribute the same amount here.
            result = result * 37 + (targets != null ? targets.hashCode() : 1);
            result = result * 37 + (text != null ? text.hashCode() : 0);
            result = result * 37 + (stats != null ? stats.hashCode() : 0);
            result = result * 37 + (walk_media != null ? walk_media.hashCode() : 1);
            result = result * 37 + (address != null ? address.hashCode() : 0);
            result = result * 37 + (walk_id != null ? walk_id.hashCode() : 0);
            result = result * 37 + (unread != null ? unread.hashCode() : 0);
            result = result * 37 + (user != null ? user.hashCode() : 0);
            result = result * 37 + (post != null ? post.hashCode() : 0);
            result = result * 37 + (comment != null ? comment.hashCode() : 0);
            result = result * 37 + (quest != null ? quest.hashCode() : 0);
            result = result * 37 + (source_user != null ? source_user.hashCode() : 0);
            result = result * 37 + (walk != null ? walk.hashCode() : 0);
            // The hash is stored only after the whole chain is computed, so the cache never holds
            // a partial value.
            hashCode = result;
        }
        return result;
    }

    /**
     * Event kinds as a protobuf enum. getValue(), required by ProtoEnum, returns the number given
     * to each constant; that explicit number, not ordinal(), is the enum's protobuf value. The
     * numbers currently run 0 to 14 in declaration order, so inserting a constant alone changes no
     * existing value, but renumbering one does.
     */
    public enum Type
            implements ProtoEnum {
        /**
         * EVENT_GENERIC (0) doubles as DEFAULT_TYPE.
         */
        EVENT_GENERIC(0),
        EVENT_POST(1),
        EVENT_COMMENT(2),
        EVENT_QUEST_NEW(3),
        EVENT_QUEST_COMPLETED(4),
        EVENT_MINI_QUEST_NEW(5),
        EVENT_MINI_QUEST_COMPLETED(6),
        EVENT_LEVEL(7),
        EVENT_KARMA(8),
        EVENT_COLOR(9),
        EVENT_TOP_POST(10),
        EVENT_MINI_QUESTS_UNLOCKED(11),
        EVENT_QUIZ_SUCCESS(12),
        EVENT_QUIZ_FAILURE(13),
        EVENT_KARMA_DIGEST(14);
        private final int value;

        private Type(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

    }

    /**
     * Nested message of 13 counters, every one REQUIRED and SINT32, so negative values stay
     * compact on the wire. Unlike Event, no field is optional: Builder.build() rejects the message
     * unless all 13 are non-null. Tags 1 to 13 follow declaration order.
     */
    public static final class KarmaStats
            extends Message {

        /**
         * required sint32 walk_summary = 1;
         */
        public static final Integer DEFAULT_WALK_SUMMARY = 0;
        /**
         * required sint32 social_summary = 2;
         */
        public static final Integer DEFAULT_SOCIAL_SUMMARY = 0;
        /**
         * required sint32 quiz_summary = 3;
         */
        public static final Integer DEFAULT_QUIZ_SUMMARY = 0;
        /**
         * required sint32 quests = 4;
         */
        public static final Integer DEFAULT_QUESTS = 0;
        /**
         * required sint32 walks = 5;
         */
        public static final Integer DEFAULT_WALKS = 0;
        /**
         * required sint32 quests_reset = 6;
         */
        public static final Integer DEFAULT_QUESTS_RESET = 0;
        /**
         * required sint32 quests_extend = 7;
         */
        public static final Integer DEFAULT_QUESTS_EXTEND = 0;
        /**
         * required sint32 my_posts = 8;
         */
        public static final Integer DEFAULT_MY_POSTS = 0;
        /**
         * required sint32 my_comments = 9;
         */
        public static final Integer DEFAULT_MY_COMMENTS = 0;
        /**
         * required sint32 other_posts = 10;
         */
        public static final Integer DEFAULT_OTHER_POSTS = 0;
        /**
         * required sint32 other_comments = 11;
         */
        public static final Integer DEFAULT_OTHER_COMMENTS = 0;
        /**
         * required sint32 quiz_successes = 12;
         */
        public static final Integer DEFAULT_QUIZ_SUCCESSES = 0;
        /**
         * required sint32 my_quizzes = 13;
         */
        public static final Integer DEFAULT_MY_QUIZZES = 0;
        @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.SINT32)
        public final Integer walk_summary;
        @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.SINT32)
        public final Integer social_summary;
        @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.SINT32)
        public final Integer quiz_summary;
        @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.SINT32)
        public final Integer quests;
        @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.SINT32)
        public final Integer walks;
        @ProtoField(label = Label.REQUIRED, tag = 6, type = Datatype.SINT32)
        public final Integer quests_reset;
        @ProtoField(label = Label.REQUIRED, tag = 7, type = Datatype.SINT32)
        public final Integer quests_extend;
        @ProtoField(label = Label.REQUIRED, tag = 8, type = Datatype.SINT32)
        public final Integer my_posts;
        @ProtoField(label = Label.REQUIRED, tag = 9, type = Datatype.SINT32)
        public final Integer my_comments;
        @ProtoField(label = Label.REQUIRED, tag = 10, type = Datatype.SINT32)
        public final Integer other_posts;
        @ProtoField(label = Label.REQUIRED, tag = 11, type = Datatype.SINT32)
        public final Integer other_comments;
        @ProtoField(label = Label.REQUIRED, tag = 12, type = Datatype.SINT32)
        public final Integer quiz_successes;
        @ProtoField(label = Label.REQUIRED, tag = 13, type = Datatype.SINT32)
        public final Integer my_quizzes;

        /**
         * Called only from Builder.build() after checkRequiredFields(), so each of the 13 counters
         * copied here is non-null.
         */
        private KarmaStats(Builder builder) {
            super(builder);
            this.walk_summary = builder.walk_summary;
            this.social_summary = builder.social_summary;
            this.quiz_summary = builder.quiz_summary;
            this.quests = builder.quests;
            this.walks = builder.walks;
            this.quests_reset = builder.quests_reset;
            this.quests_extend = builder.quests_extend;
            this.my_posts = builder.my_posts;
            this.my_comments = builder.my_comments;
            this.other_posts = builder.other_posts;
            this.other_comments = builder.other_comments;
            this.quiz_successes = builder.quiz_successes;
            this.my_quizzes = builder.my_quizzes;
        }

        @Override
        public boolean equals(Object other) {
            // Same pattern as Event.equals: identity first, then instanceof, which also rules out
            // null, then each counter compared in declaration order.
            if (other == this) {
                return true;
            }
            if (!(other instanceof KarmaStats)) {
                return false;
            }
            KarmaStats o = (KarmaStats) other;
            return equals(walk_summary, o.walk_summary)
                    && equals(social_summary, o.social_summary)
                    && equals(quiz_summary, o.quiz_summary)
                    && equals(quests, o.quests)
                    && equals(walks, o.walks)
                    && equals(quests_reset, o.quests_reset)
                    && equals(quests_extend, o.quests_extend)
                    && equals(my_posts, o.my_posts)
                    && equals(my_comments, o.my_comments)
                    && equals(other_posts, o.other_posts)
                    && equals(other_comments, o.other_comments)
                    && equals(quiz_successes, o.quiz_successes)
                    && equals(my_quizzes, o.my_quizzes);
        }

        @Override
        public int hashCode() {
            // Cached exactly like Event.hashCode, with 0 meaning not computed. Example:
            // walk_summary = 2 and social_summary = -1 give 2, then 2 * 37 + (-1) = 73, before
            // quiz_summary is folded in.
            int result = hashCode;
            if (result == 0) {
                result = walk_summary != null ? walk_summary.hashCode() : 0;
                result = result * 37 + (social_summary != null ? social_summary.hashCode() : 0);
                result = result * 37 + (quiz_summary != null ? quiz_summary.hashCode() : 0);
                result = result * 37 + (quests != null ? quests.hashCode() : 0);
                result = result * 37 + (walks != null ? walks.hashCode() : 0);
                result = result * 37 + (quests_reset != null ? quests_reset.hashCode() : 0);
                result = result * 37 + (quests_extend != null ? quests_extend.hashCode() : 0);
                result = result * 37 + (my_posts != null ? my_posts.hashCode() : 0);
                result = result * 37 + (my_comments != null ? my_comments.hashCode() : 0);
                result = result * 37 + (other_posts != null ? other_posts.hashCode() : 0);
                result = result * 37 + (other_comments != null ? other_comments.hashCode() : 0);
                result = result * 37 + (quiz_successes != null ? quiz_successes.hashCode() : 0);
                result = result * 37 + (my_quizzes != null ? my_quizzes.hashCode() : 0);
                hashCode = result;
            }
            return result;
        }

        /**
         * Mutable staging area for a KarmaStats. Its public fields can be written directly or
         * through the chained setters; nothing is validated until build().
         */
        public static final class Builder
                extends com.squareup.wire.Message.Builder<KarmaStats> {

            public Integer walk_summary;
            public Integer social_summary;
            public Integer quiz_summary;
            public Integer quests;
            public Integer walks;
            public Integer quests_reset;
            public Integer quests_extend;
            public Integer my_posts;
            public Integer my_comments;
            public Integer other_posts;
            public Integer other_comments;
            public Integer quiz_successes;
            public Integer my_quizzes;

            public Builder() {
            }

            /**
             * Seeds the builder from an existing KarmaStats so a caller can change a few counters
             * and build a new message. When message is null the constructor returns after
             * super(message), leaving all 13 counters null.
             */
            public Builder(KarmaStats message) {
                super(message);
                if (message == null) {
                    return;
                }
                this.walk_summary = message.walk_summary;
                this.social_summary = message.social_summary;
                this.quiz_summary = message.quiz_summary;
                this.quests = message.quests;
                this.walks = message.walks;
                this.quests_reset = message.quests_reset;
                this.quests_extend = message.quests_extend;
                this.my_posts = message.my_posts;
                this.my_comments = message.my_comments;
                this.other_posts = message.other_posts;
                this.other_comments = message.other_comments;
                this.quiz_successes = message.quiz_successes;
                this.my_quizzes = message.my_quizzes;
            }

            /**
             * Each setter stores its argument unchecked, null included, and returns this for
             * chaining; a null counter only surfaces when build() runs checkRequiredFields().
             */
            public Builder walk_summary(Integer walk_summary) {
                this.walk_summary = walk_summary;
                return this;
            }

            public Builder social_summary(Integer social_summary) {
                this.social_summary = social_summary;
                return this;
            }

            public Builder quiz_summary(Integer quiz_summary) {
                this.quiz_summary = quiz_summary;
                return this;
            }

            public Builder quests(Integer quests) {
                this.quests = quests;
                return this;
            }

            public Builder walks(Integer walks) {
                this.walks = walks;
                return this;
            }

            public Builder quests_reset(Integer quests_reset) {
                this.quests_reset = quests_reset;
                return this;
            }

            public Builder quests_extend(Integer quests_extend) {
                this.quests_extend = quests_extend;
                return this;
            }

            public Builder my_posts(Integer my_posts) {
                this.my_posts = my_posts;
                return this;
            }

            public Builder my_comments(Integer my_comments) {
                this.my_comments = my_comments;
                return this;
            }

            public Builder other_posts(Integer other_posts) {
                this.other_posts = other_posts;
                return this;
            }

            public Builder other_comments(Integer other_comments) {
                this.other_comments = other_comments;
                return this;
            }

            public Builder quiz_successes(Integer quiz_successes) {
                this.quiz_successes = quiz_successes;
                return this;
            }

            public Builder my_quizzes(Integer my_quizzes) {
                this.my_quizzes = my_quizzes;
                return this;
            }

            @Override
            public KarmaStats build() {
                // Validation happens here, before the private constructor, so a KarmaStats with a
                // missing counter is never constructed.
                checkRequiredFields();
                return new KarmaStats(this);
            }

        }

    }

    /**
     * Mutable builder for Event. Its public fields mirror the message's, can be set directly or
     * through chained setters, and are only validated in build().
     */
    public static final class Builder
            extends Message.Builder<Event> {

        public Integer id;
        public Integer user_id;
        public Type type;
        public Integer created_at;
        public Integer post_id;
        public Integer comment_id;
        public Integer quest_id;
        public Integer source_user_id;
        public Integer level;
        public Integer karma;
        public String color_code;
        /**
         * Assigning this public field directly skips the null-element check that the targets(List)
         * setter applies; the same holds for walk_media.
         */
        public List<ru.daldeno.proto.entities.Item> targets;
        public String text;
        public KarmaStats stats;
        public List<Media> walk_media;
        public String address;
        public Integer walk_id;
        public Boolean unread;
        public User user;
        public Post post;
        public Comment comment;
        public Quest quest;
        public User source_user;
        public Walk walk;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing Event so a caller can change some fields and build a
         * new message. Scalars and nested messages are taken as they are, the two lists are the
         * only fields passed through copyOf, and a null message makes the constructor return after
         * super(message) with every field left null.
         */
        public Builder(Event message) {
            super(message);
            if (message == null) {
                return;
            }
            this.id = message.id;
            this.user_id = message.user_id;
            this.type = message.type;
            this.created_at = message.created_at;
            this.post_id = message.post_id;
            this.comment_id = message.comment_id;
            this.quest_id = message.quest_id;
            this.source_user_id = message.source_user_id;
            this.level = message.level;
            this.karma = message.karma;
            this.color_code = message.color_code;
            this.targets = copyOf(message.targets);
            this.text = message.text;
            this.stats = message.stats;
            this.walk_media = copyOf(message.walk_media);
            this.address = message.address;
            this.walk_id = message.walk_id;
            this.unread = message.unread;
            this.user = message.user;
            this.post = message.post;
            this.comment = message.comment;
            this.quest = message.quest;
            this.source_user = message.source_user;
            this.walk = message.walk;
        }

        /**
         * Setters store their argument unchecked and return this, so calls chain; passing null to
         * a required field such as id is accepted here and only rejected by build().
         */
        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder user_id(Integer user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder created_at(Integer created_at) {
            this.created_at = created_at;
            return this;
        }

        public Builder post_id(Integer post_id) {
            this.post_id = post_id;
            return this;
        }

        public Builder comment_id(Integer comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public Builder quest_id(Integer quest_id) {
            this.quest_id = quest_id;
            return this;
        }

        public Builder source_user_id(Integer source_user_id) {
            this.source_user_id = source_user_id;
            return this;
        }

        public Builder level(Integer level) {
            this.level = level;
            return this;
        }

        public Builder karma(Integer karma) {
            this.karma = karma;
            return this;
        }

        public Builder color_code(String color_code) {
            this.color_code = color_code;
            return this;
        }

        /**
         * Unlike the scalar setters, this one passes the list through checkForNulls before storing
         * it.
         */
        public Builder targets(List<ru.daldeno.proto.entities.Item> targets) {
            this.targets = checkForNulls(targets);
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder stats(KarmaStats stats) {
            this.stats = stats;
            return this;
        }

        /**
         * Same null-element check as targets(List).
         */
        public Builder walk_media(List<Media> walk_media) {
            this.walk_media = checkForNulls(walk_media);
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder walk_id(Integer walk_id) {
            this.walk_id = walk_id;
            return this;
        }

        public Builder unread(Boolean unread) {
            this.unread = unread;
            return this;
        }

        /**
         * user and the other message setters store the reference as given; the built Event then
         * holds that same object.
         */
        public Builder user(User user) {
            this.user = user;
            return this;
        }

        public Builder post(Post post) {
            this.post = post;
            return this;
        }

        public Builder comment(Comment comment) {
            this.comment = comment;
            return this;
        }

        public Builder quest(Quest quest) {
            this.quest = quest;
            return this;
        }

        public Builder source_user(User source_user) {
            this.source_user = source_user;
            return this;
        }

        public Builder walk(Walk walk) {
            this.walk = walk;
            return this;
        }

        @Override
        public Event build() {
            // checkRequiredFields() runs against this builder before the constructor, covering id,
            // user_id, type and created_at; optional fields, the lists and the nested messages may
            // all still be null.
            checkRequiredFields();
            return new Event(this);
        }

    }

}
