/*
 * Defines an immutable Wire protocol-buffer message for a user, plus a nested Attributes message
 * of counters, timestamps and flags; each is assembled through its own mutable Builder. Callers
 * fill a Builder by chained setters or by copying an existing message, then call build(), whose
 * private constructor copies every builder field into a final field. The @ProtoField tags, not the
 * declaration order, give each field its identity on the wire. equals compares all declared
 * fields, and hashCode folds them with a multiplier of 37, caching the result in the hashCode
 * field inherited from Message.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class User extends Message {

	/**
	 * Default for an unset string field. The constructor never substitutes these constants, so a
	 * field left unset in the builder stays null in the message rather than taking this value.
	 */
	public static final String DEFAULT_DEVICE_ID = "";
	public static final String DEFAULT_EMAIL = "";
	public static final String DEFAULT_NAME = "";
	public static final String DEFAULT_PASSWORD = "";
	public static final String DEFAULT_PHONE = "";
	public static final String DEFAULT_SESSION_ID = "";

	/**
	 * The numeric and boolean defaults match protobuf's zero values, 0 and false; like the string
	 * defaults, none of the code here applies them.
	 */
	public static final Integer DEFAULT_ID = 0;
	public static final Boolean DEFAULT_WOMAN = false;
	public static final Boolean DEFAULT_SUBSCRIBED = false;
	public static final Integer DEFAULT_NEW_EVENTS = 0;

	/**
	 * Tags are what identify fields in encoded data, so renumbering or reusing one breaks
	 * compatibility with data already written. This field is UINT32 but is held in a signed
	 * Integer, so an encoded value above 2147483647 comes back as a negative Integer.
	 */
	@ProtoField(tag = 1, type = Datatype.UINT32)
	public final Integer id;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String name;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String password;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String email;

	/**
	 * Declared before phone even though its tag is 6 and phone's is 5. Declaration order does not
	 * change the wire tags.
	 */
	@ProtoField(tag = 6, type = Datatype.STRING)
	public final String session_id;

	@ProtoField(tag = 5, type = Datatype.STRING)
	public final String phone;

	@ProtoField(tag = 7, type = Datatype.BOOL)
	public final Boolean woman;

	@ProtoField(tag = 12, type = Datatype.STRING)
	public final String device_id;

	/**
	 * No Datatype is given, so Wire derives the encoding from the declared type Color.
	 */
	@ProtoField(tag = 41)
	public final Color color;

	@ProtoField(tag = 20, type = Datatype.BOOL)
	public final Boolean subscribed;

	@ProtoField(tag = 43, type = Datatype.UINT32)
	public final Integer new_events;

	/**
	 * Embedded message under tag 42. Like color, it has no Datatype, so its encoding follows the
	 * declared type User.Attributes.
	 */
	@ProtoField(tag = 42)
	public final User.Attributes attributes;

	/**
	 * Reachable only through Builder.build(). It copies each builder field as-is, references
	 * included, so a User and the builder that made it hold the same Attributes instance. Later
	 * builder setter calls only reassign the builder's fields, so they never reach an already
	 * built message.
	 */
	private User(Builder builder) {
		super(builder);
		this.id = builder.id;
		this.name = builder.name;
		this.password = builder.password;
		this.email = builder.email;
		this.session_id = builder.session_id;
		this.phone = builder.phone;
		this.woman = builder.woman;
		this.device_id = builder.device_id;
		this.color = builder.color;
		this.subscribed = builder.subscribed;
		this.new_events = builder.new_events;
		this.attributes = builder.attributes;
	}

	/**
	 * The instanceof check rejects null and other message types. After that, two users are equal
	 * only when all twelve declared fields match under the inherited two-argument equals helper,
	 * and the && chain stops at the first mismatch. Attributes is compared through its own
	 * field-by-field equals.
	 */
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		} else if(!(other instanceof User)) {
			return false;
		} else {
			User o = (User)other;
			return this.equals(this.id, o.id) &&
					this.equals(this.name, o.name) &&
					this.equals(this.password, o.password) &&
					this.equals(this.email, o.email) &&
					this.equals(this.session_id, o.session_id) &&
					this.equals(this.phone, o.phone) &&
					this.equals(this.woman, o.woman) &&
					this.equals(this.device_id, o.device_id) &&
					this.equals(this.color, o.color) &&
					this.equals(this.subscribed, o.subscribed) &&
					this.equals(this.new_events, o.new_events) &&
					this.equals(this.attributes, o.attributes);
		}
	}

	/**
	 * Computes the hash lazily and caches it in the inherited hashCode field, where 0 means not
	 * yet computed; a combined hash that is itself 0 is recomputed on every call. Each step
	 * multiplies by 37 and adds the next field's hash, or 0 for null, with int overflow wrapping
	 * silently. Example: a User whose only set field is attributes hashes to exactly
	 * attributes.hashCode(), because every earlier term is 0 and 0 times 37 stays 0. Caching holds
	 * only because every field is final.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.id != null?this.id.hashCode():0;
			result = result * 37 + (this.name != null?this.name.hashCode():0);
			result = result * 37 + (this.password != null?this.password.hashCode():0);
			result = result * 37 + (this.email != null?this.email.hashCode():0);
			result = result * 37 + (this.session_id != null?this.session_id.hashCode():0);
			result = result * 37 + (this.phone != null?this.phone.hashCode():0);
			result = result * 37 + (this.woman != null?this.woman.hashCode():0);
			result = result * 37 + (this.device_id != null?this.device_id.hashCode():0);
			result = result * 37 + (this.color != null?this.color.hashCode():0);
			result = result * 37 + (this.subscribed != null?this.subscribed.hashCode():0);
			result = result * 37 + (this.new_events != null?this.new_events.hashCode():0);
			result = result * 37 + (this.attributes != null?this.attributes.hashCode():0);
			// The cache is written only after the full fold, so a call that still reads 0
			// recomputes the same value instead of seeing a partial one.
			this.hashCode = result;
		}

		return result;
	}

	/**
	 * Embedded message of per-user statistics and flags, carried inside User under tag 42. Its
	 * tags are numbered separately from User's, so the same tag number can appear in both without
	 * conflict.
	 */
	public static final class Attributes extends Message {

		public static final String DEFAULT_LANG = "";
		public static final String DEFAULT_MINI_QUESTS_CHAIN = "";

		public static final Boolean DEFAULT_COMPLETE = false;
		public static final Integer DEFAULT_LOGGED_IN_AT = 0;
		public static final Integer DEFAULT_CREATED_AT = 0;
		public static final Integer DEFAULT_UPDATED_AT = 0;
		public static final Integer DEFAULT_SUBSCRIPTIONS_UPDATED_AT = 0;
		public static final Integer DEFAULT_RATING = 0;
		/**
		 * power is the only default in this class that is not zero, false or empty; it is 1.
		 */
		public static final Integer DEFAULT_POWER = 1;
		public static final Integer DEFAULT_LEVEL = 0;
		public static final Integer DEFAULT_POSTS_COUNT = 0;
		public static final Integer DEFAULT_COMMENTS_COUNT = 0;
		public static final Integer DEFAULT_VOTES_COUNT = 0;
		public static final Integer DEFAULT_TAGS_COUNT = 0;
		public static final Integer DEFAULT_SUBSCRIPTIONS_COUNT = 0;
		public static final Integer DEFAULT_QUESTS_COMPLETED_COUNT = 0;
		public static final Integer DEFAULT_QUESTS_COUNT = 0;
		public static final Integer DEFAULT_TOP_POSITION = 0;
		public static final Integer DEFAULT_TODAY_KARMA = 0;
		public static final Integer DEFAULT_MINI_QUESTS_COMPLETED_COUNT = 0;
		public static final Integer DEFAULT_MINI_QUESTS_COUNT = 0;
		public static final Integer DEFAULT_KARMA_INCOME = 0;
		public static final Integer DEFAULT_QUIZ_TOTAL = 0;
		public static final Integer DEFAULT_QUIZ_SUCCESS = 0;
		public static final Boolean DEFAULT_TUTORIAL_COMPLETE = false;
		public static final Integer DEFAULT_TUTORIAL_COMPLETED_JOBS = 0;
		public static final Boolean DEFAULT_HAS_MINI_QUESTS_CHAIN = false;

		@ProtoField(tag = 25, type = Datatype.BOOL)
		public final Boolean complete;

		/**
		 * The four _at fields use FIXED32, which always takes four bytes on the wire whatever the
		 * value, instead of the variable length a varint would use.
		 */
		@ProtoField(tag = 8, type = Datatype.FIXED32)
		public final Integer logged_in_at;

		@ProtoField(tag = 9, type = Datatype.FIXED32)
		public final Integer created_at;

		@ProtoField(tag = 21, type = Datatype.FIXED32)
		public final Integer updated_at;

		@ProtoField(tag = 19, type = Datatype.FIXED32)
		public final Integer subscriptions_updated_at;

		/**
		 * SINT32 uses zigzag encoding, so small negative values stay short on the wire. For
		 * example, -1 encodes as 1 and 1 as 2, whereas a plain int32 -1 would take ten bytes.
		 */
		@ProtoField(tag = 10, type = Datatype.SINT32)
		public final Integer rating;

		@ProtoField(tag = 11, type = Datatype.UINT32)
		public final Integer power;

		@ProtoField(tag = 23, type = Datatype.UINT32)
		public final Integer level;

		@ProtoField(tag = 13, type = Datatype.UINT32)
		public final Integer posts_count;

		@ProtoField(tag = 14, type = Datatype.UINT32)
		public final Integer comments_count;

		@ProtoField(tag = 15, type = Datatype.UINT32)
		public final Integer votes_count;

		@ProtoField(tag = 17, type = Datatype.UINT32)
		public final Integer tags_count;

		@ProtoField(tag = 18, type = Datatype.UINT32)
		public final Integer subscriptions_count;

		@ProtoField(tag = 38, type = Datatype.UINT32)
		public final Integer quests_completed_count;

		@ProtoField(tag = 39, type = Datatype.UINT32)
		public final Integer quests_count;

		/**
		 * Tag 42 here is scoped to Attributes and is unrelated to User's attributes field, which
		 * also uses tag 42.
		 */
		@ProtoField(tag = 42, type = Datatype.UINT32)
		public final Integer top_position;

		/**
		 * Together with rating, one of only two signed (SINT32) fields in this message; all other
		 * counters are UINT32.
		 */
		@ProtoField(tag = 43, type = Datatype.SINT32)
		public final Integer today_karma;

		@ProtoField(tag = 44, type = Datatype.UINT32)
		public final Integer mini_quests_completed_count;

		@ProtoField(tag = 45, type = Datatype.UINT32)
		public final Integer mini_quests_count;

		@ProtoField(tag = 46, type = Datatype.UINT32)
		public final Integer karma_income;

		@ProtoField(tag = 47, type = Datatype.UINT32)
		public final Integer quiz_total;

		@ProtoField(tag = 48, type = Datatype.UINT32)
		public final Integer quiz_success;

		@ProtoField(tag = 49, type = Datatype.BOOL)
		public final Boolean tutorial_complete;

		@ProtoField(tag = 50, type = Datatype.UINT32)
		public final Integer tutorial_completed_jobs;

		/**
		 * This flag and mini_quests_chain are independent fields, and build() accepts any
		 * combination of them, including the flag set with the string null.
		 */
		@ProtoField(tag = 51, type = Datatype.BOOL)
		public final Boolean has_mini_quests_chain;

		@ProtoField(tag = 52, type = Datatype.STRING)
		public final String mini_quests_chain;

		@ProtoField(tag = 53, type = Datatype.STRING)
		public final String lang;

		/**
		 * Mirrors the User constructor: every builder value is copied unchanged, so unset fields
		 * stay null instead of taking their DEFAULT_ constants.
		 */
		private Attributes(Builder builder) {
			super(builder);
			this.complete = builder.complete;
			this.logged_in_at = builder.logged_in_at;
			this.created_at = builder.created_at;
			this.updated_at = builder.updated_at;
			this.subscriptions_updated_at = builder.subscriptions_updated_at;
			this.rating = builder.rating;
			this.power = builder.power;
			this.level = builder.level;
			this.posts_count = builder.posts_count;
			this.comments_count = builder.comments_count;
			this.votes_count = builder.votes_count;
			this.tags_count = builder.tags_count;
			this.subscriptions_count = builder.subscriptions_count;
			this.quests_completed_count = builder.quests_completed_count;
			this.quests_count = builder.quests_count;
			this.top_position = builder.top_position;
			this.today_karma = builder.today_karma;
			this.mini_quests_completed_count = builder.mini_quests_completed_count;
			this.mini_quests_count = builder.mini_quests_count;
			this.karma_income = builder.karma_income;
			this.quiz_total = builder.quiz_total;
			this.quiz_success = builder.quiz_success;
			this.tutorial_complete = builder.tutorial_complete;
			this.tutorial_completed_jobs = builder.tutorial_completed_jobs;
			this.has_mini_quests_chain = builder.has_mini_quests_chain;
			this.mini_quests_chain = builder.mini_quests_chain;
			this.lang = builder.lang;
		}

		/**
		 * Equal only when all 27 fields match. A null field differs from a field explicitly set to
		 * its default, so an instance with power null is not equal to one with power 1.
		 */
		public boolean equals(Object other) {
			if(other == this) {
				return true;
			} else if(!(other instanceof Attributes)) {
				return false;
			} else {
				Attributes o = (Attributes)other;
				return this.equals(this.complete, o.complete) &&
						this.equals(this.logged_in_at, o.logged_in_at) &&
						this.equals(this.created_at, o.created_at) &&
						this.equals(this.updated_at, o.updated_at) &&
						this.equals(this.subscriptions_updated_at, o.subscriptions_updated_at) &&
						this.equals(this.rating, o.rating) &&
						this.equals(this.power, o.power) &&
						this.equals(this.level, o.level) &&
						this.equals(this.posts_count, o.posts_count) &&
						this.equals(this.comments_count, o.comments_count) &&
						this.equals(this.votes_count, o.votes_count) &&
						this.equals(this.tags_count, o.tags_count) &&
						this.equals(this.subscriptions_count, o.subscriptions_count) &&
						this.equals(this.quests_completed_count, o.quests_completed_count) &&
						this.equals(this.quests_count, o.quests_count) &&
						this.equals(this.top_position, o.top_position) &&
						this.equals(this.today_karma, o.today_karma) &&
						this.equals(this.mini_quests_completed_count, o.mini_quests_completed_count) &&
						this.equals(this.mini_quests_count, o.mini_quests_count) &&
						this.equals(this.karma_income, o.karma_income) &&
						this.equals(this.quiz_total, o.quiz_total) &&
						this.equals(this.quiz_success, o.quiz_success) &&
						this.equals(this.tutorial_complete, o.tutorial_complete) &&
						this.equals(this.tutorial_completed_jobs, o.tutorial_completed_jobs) &&
						this.equals(this.has_mini_quests_chain, o.has_mini_quests_chain) &&
						this.equals(this.mini_quests_chain, o.mini_quests_chain) &&
						this.equals(this.lang, o.lang);
			}
		}

		/**
		 * Folds the 27 fields in the same order as equals, with multiplier 37 and 0 for null, and
		 * caches the result the same way User does. Example: if only lang is set, the hash is
		 * lang.hashCode(). A Boolean set to false adds 1237 (true adds 1231), so explicit false
		 * hashes differently from null.
		 */
		public int hashCode() {
			int result = this.hashCode;
			if(result == 0) {
				result = this.complete != null?this.complete.hashCode():0;
				result = result * 37 + (this.logged_in_at != null?this.logged_in_at.hashCode():0);
				result = result * 37 + (this.created_at != null?this.created_at.hashCode():0);
				result = result * 37 + (this.updated_at != null?this.updated_at.hashCode():0);
				result = result * 37 + (this.subscriptions_updated_at != null?this.subscriptions_updated_at.hashCode():0);
				result = result * 37 + (this.rating != null?this.rating.hashCode():0);
				result = result * 37 + (this.power != null?this.power.hashCode():0);
				result = result * 37 + (this.level != null?this.level.hashCode():0);
				result = result * 37 + (this.posts_count != null?this.posts_count.hashCode():0);
				result = result * 37 + (this.comments_count != null?this.comments_count.hashCode():0);
				result = result * 37 + (this.votes_count != null?this.votes_count.hashCode():0);
				result = result * 37 + (this.tags_count != null?this.tags_count.hashCode():0);
				result = result * 37 + (this.subscriptions_count != null?this.subscriptions_count.hashCode():0);
				result = result * 37 + (this.quests_completed_count != null?this.quests_completed_count.hashCode():0);
				result = result * 37 + (this.quests_count != null?this.quests_count.hashCode():0);
				result = result * 37 + (this.top_position != null?this.top_position.hashCode():0);
				result = result * 37 + (this.today_karma != null?this.today_karma.hashCode():0);
				result = result * 37 + (this.mini_quests_completed_count != null?this.mini_quests_completed_count.hashCode():0);
				result = result * 37 + (this.mini_quests_count != null?this.mini_quests_count.hashCode():0);
				result = result * 37 + (this.karma_income != null?this.karma_income.hashCode():0);
				result = result * 37 + (this.quiz_total != null?this.quiz_total.hashCode():0);
				result = result * 37 + (this.quiz_success != null?this.quiz_success.hashCode():0);
				result = result * 37 + (this.tutorial_complete != null?this.tutorial_complete.hashCode():0);
				result = result * 37 + (this.tutorial_completed_jobs != null?this.tutorial_completed_jobs.hashCode():0);
				result = result * 37 + (this.has_mini_quests_chain != null?this.has_mini_quests_chain.hashCode():0);
				result = result * 37 + (this.mini_quests_chain != null?this.mini_quests_chain.hashCode():0);
				result = result * 37 + (this.lang != null?this.lang.hashCode():0);
				this.hashCode = result;
			}

			return result;
		}

		/**
		 * The public fields can be assigned directly or through the chained setters. Each setter
		 * stores its argument unchecked, null included, so negative counts or any other values
		 * pass straight into the message.
		 */
		public static final class Builder extends Message.Builder<User.Attributes> {

			public Boolean complete;
			public Integer logged_in_at;
			public Integer created_at;
			public Integer updated_at;
			public Integer subscriptions_updated_at;
			public Integer rating;
			public Integer power;
			public Integer level;
			public Integer posts_count;
			public Integer comments_count;
			public Integer votes_count;
			public Integer tags_count;
			public Integer subscriptions_count;
			public Integer quests_completed_count;
			public Integer quests_count;
			public Integer top_position;
			public Integer today_karma;
			public Integer mini_quests_completed_count;
			public Integer mini_quests_count;
			public Integer karma_income;
			public Integer quiz_total;
			public Integer quiz_success;
			public Boolean tutorial_complete;
			public Integer tutorial_completed_jobs;
			public Boolean has_mini_quests_chain;
			public String mini_quests_chain;
			public String lang;

			/**
			 * Starts with every field null; build() on a fresh builder yields an Attributes with
			 * no fields set.
			 */
			public Builder() {
			}

			/**
			 * Seeds the builder from an existing message so a copy can be altered and rebuilt
			 * while the original stays untouched. The message goes to the base builder first; a
			 * null message leaves every declared field null.
			 */
			public Builder(Attributes message) {
				super(message);
				if(message != null) {
					this.complete = message.complete;
					this.logged_in_at = message.logged_in_at;
					this.created_at = message.created_at;
					this.updated_at = message.updated_at;
					this.subscriptions_updated_at = message.subscriptions_updated_at;
					this.rating = message.rating;
					this.power = message.power;
					this.level = message.level;
					this.posts_count = message.posts_count;
					this.comments_count = message.comments_count;
					this.votes_count = message.votes_count;
					this.tags_count = message.tags_count;
					this.subscriptions_count = message.subscriptions_count;
					this.quests_completed_count = message.quests_completed_count;
					this.quests_count = message.quests_count;
					this.top_position = message.top_position;
					this.today_karma = message.today_karma;
					this.mini_quests_completed_count = message.mini_quests_completed_count;
					this.mini_quests_count = message.mini_quests_count;
					this.karma_income = message.karma_income;
					this.quiz_total = message.quiz_total;
					this.quiz_success = message.quiz_success;
					this.tutorial_complete = message.tutorial_complete;
					this.tutorial_completed_jobs = message.tutorial_completed_jobs;
					this.has_mini_quests_chain = message.has_mini_quests_chain;
					this.mini_quests_chain = message.mini_quests_chain;
					this.lang = message.lang;
				}
			}

			/**
			 * Passing null clears the field, so the built message will not carry it.
			 */
			public User.Attributes.Builder complete(Boolean complete) {
				this.complete = complete;
				return this;
			}

			public User.Attributes.Builder logged_in_at(Integer logged_in_at) {
				this.logged_in_at = logged_in_at;
				return this;
			}

			public User.Attributes.Builder created_at(Integer created_at) {
				this.created_at = created_at;
				return this;
			}

			public User.Attributes.Builder updated_at(Integer updated_at) {
				this.updated_at = updated_at;
				return this;
			}

			public User.Attributes.Builder subscriptions_updated_at(Integer subscriptions_updated_at) {
				this.subscriptions_updated_at = subscriptions_updated_at;
				return this;
			}

			public User.Attributes.Builder rating(Integer rating) {
				this.rating = rating;
				return this;
			}

			public User.Attributes.Builder power(Integer power) {
				this.power = power;
				return this;
			}

			public User.Attributes.Builder level(Integer level) {
				this.level = level;
				return this;
			}

			public User.Attributes.Builder posts_count(Integer posts_count) {
				this.posts_count = posts_count;
				return this;
			}

			public User.Attributes.Builder comments_count(Integer comments_count) {
				this.comments_count = comments_count;
				return this;
			}

			public User.Attributes.Builder votes_count(Integer votes_count) {
				this.votes_count = votes_count;
				return this;
			}

			public User.Attributes.Builder tags_count(Integer tags_count) {
				this.tags_count = tags_count;
				return this;
			}

			public User.Attributes.Builder subscriptions_count(Integer subscriptions_count) {
				this.subscriptions_count = subscriptions_count;
				return this;
			}

			public User.Attributes.Builder quests_completed_count(Integer quests_completed_count) {
				this.quests_completed_count = quests_completed_count;
				return this;
			}

			public User.Attributes.Builder quests_count(Integer quests_count) {
				this.quests_count = quests_count;
				return this;
			}

			public User.Attributes.Builder top_position(Integer top_position) {
				this.top_position = top_position;
				return this;
			}

			public User.Attributes.Builder today_karma(Integer today_karma) {
				this.today_karma = today_karma;
				return this;
			}

			public User.Attributes.Builder mini_quests_completed_count(Integer mini_quests_completed_count) {
				this.mini_quests_completed_count = mini_quests_completed_count;
				return this;
			}

			public User.Attributes.Builder mini_quests_count(Integer mini_quests_count) {
				this.mini_quests_count = mini_quests_count;
				return this;
			}

			public User.Attributes.Builder karma_income(Integer karma_income) {
				this.karma_income = karma_income;
				return this;
			}

			public User.Attributes.Builder quiz_total(Integer quiz_total) {
				this.quiz_total = quiz_total;
				return this;
			}

			public User.Attributes.Builder quiz_success(Integer quiz_success) {
				this.quiz_success = quiz_success;
				return this;
			}

			public User.Attributes.Builder tutorial_complete(Boolean tutorial_complete) {
				this.tutorial_complete = tutorial_complete;
				return this;
			}

			public User.Attributes.Builder tutorial_completed_jobs(Integer tutorial_completed_jobs) {
				this.tutorial_completed_jobs = tutorial_completed_jobs;
				return this;
			}

			public User.Attributes.Builder has_mini_quests_chain(Boolean has_mini_quests_chain) {
				this.has_mini_quests_chain = has_mini_quests_chain;
				return this;
			}

			public User.Attributes.Builder mini_quests_chain(String mini_quests_chain) {
				this.mini_quests_chain = mini_quests_chain;
				return this;
			}

			public User.Attributes.Builder lang(String lang) {
				this.lang = lang;
				return this;
			}

			/**
			 * Checks nothing before constructing, so any field may be null. Because the
			 * constructor copies the values, the builder can be changed and build() called again
			 * to get an independent message.
			 */
			public User.Attributes build() {
				return new User.Attributes(this);
			}
		}
	}

	/**
	 * Same pattern as Attributes.Builder, with mutable public fields that build() snapshots into a
	 * new immutable User.
	 */
	public static final class Builder extends Message.Builder<User> {

		public Integer id;
		public String name;
		public String password;
		public String email;
		public String session_id;
		public String phone;
		public Boolean woman;
		public String device_id;
		public Color color;
		public Boolean subscribed;
		public Integer new_events;
		public User.Attributes attributes;

		public Builder() {
		}

		/**
		 * The copy shares the source's Attributes instance. To change a single attribute, build a
		 * new one via new User.Attributes.Builder(message.attributes), then pass it to
		 * attributes() before calling build().
		 */
		public Builder(User message) {
			super(message);
			if(message != null) {
				this.id = message.id;
				this.name = message.name;
				this.password = message.password;
				this.email = message.email;
				this.session_id = message.session_id;
				this.phone = message.phone;
				this.woman = message.woman;
				this.device_id = message.device_id;
				this.color = message.color;
				this.subscribed = message.subscribed;
				this.new_events = message.new_events;
				this.attributes = message.attributes;
			}
		}

		public User.Builder id(Integer id) {
			this.id = id;
			return this;
		}

		public User.Builder name(String name) {
			this.name = name;
			return this;
		}

		public User.Builder password(String password) {
			this.password = password;
			return this;
		}

		public User.Builder email(String email) {
			this.email = email;
			return this;
		}

		public User.Builder session_id(String session_id) {
			this.session_id = session_id;
			return this;
		}

		public User.Builder phone(String phone) {
			this.phone = phone;
			return this;
		}

		public User.Builder woman(Boolean woman) {
			this.woman = woman;
			return this;
		}

		public User.Builder device_id(String device_id) {
			this.device_id = device_id;
			return this;
		}

		public User.Builder color(Color color) {
			this.color = color;
			return this;
		}

		public User.Builder subscribed(Boolean subscribed) {
			this.subscribed = subscribed;
			return this;
		}

		public User.Builder new_events(Integer new_events) {
			this.new_events = new_events;
			return this;
		}

		/**
		 * Stores the reference as given. A null argument means the built User carries no
		 * attributes at all, not an Attributes instance holding defaults.
		 */
		public User.Builder attributes(User.Attributes attributes) {
			this.attributes = attributes;
			return this;
		}

		/**
		 * No field is validated or required, and each call returns a new User built from the
		 * builder's current values.
		 */
		public User build() {
			return new User(this);
		}
	}
}
