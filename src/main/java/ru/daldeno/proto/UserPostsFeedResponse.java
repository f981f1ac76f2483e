/*
 * Immutable Wire protobuf message carrying a page of feed entries together with a status, a total
 * count and a key. A Builder collects the values. build() first verifies that the required status
 * is set, then hands the builder to the private constructor, which passes the feed list through
 * immutableCopyOf. Going the other way, Builder(message) takes the list through copyOf rather than
 * sharing the field directly. equals and hashCode cover all four fields, and the hash is cached
 * after first use.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.FeedUnit;

/**
 * Лента постов
 */
public final class UserPostsFeedResponse extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Статус выполнения запроса
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1)
	public final Status status;

	/**
	 * Данный для ленты постов, с указанием позиции в списке и кол-вом
	 * комментариев
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public final List<FeedUnit> feed;

	/**
	 * Количество постов всего
	 */
	@ProtoField(tag = 3, type = Message.Datatype.UINT32)
	public final Integer count;

	/**
	 * Ключ, необходимый клиентов для запроса добавленных постов в ленте
	 */
	@ProtoField(tag = 4, type = Message.Datatype.STRING)
	public final String key;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserPostsFeedResponse(Builder builder) {
		super(builder);
		this.status = builder.status;
		// The message keeps the result of immutableCopyOf instead of assigning builder.feed
		// directly.
		this.feed = immutableCopyOf(builder.feed);
		this.count = builder.count;
		this.key = builder.key;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserPostsFeedResponse)) {
			UserPostsFeedResponse that = (UserPostsFeedResponse) other;
			// feed is compared as a List, so both the order of the FeedUnit entries and each
			// entry's equality matter.
			return equals(this.status, that.status)
				&& equals(this.feed, that.feed)
				&& equals(this.count, that.count)
				&& equals(this.key, that.key);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			hashCode = this.status != null ? this.status.hashCode() : 0;
			// A null feed contributes 1, which is also what an empty List returns from hashCode,
			// so null and empty feeds hash alike. Scalar fields contribute 0 when null.
			hashCode = hashCode * 37 + (this.feed != null ? this.feed.hashCode() : 1);
			hashCode = hashCode * 37 + (this.count != null ? this.count.hashCode() : 0);
			hashCode = hashCode * 37 + (this.key != null ? this.key.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserPostsFeedResponse> {

		/**
		 * Статус выполнения запроса
		 */
		public Status status;

		/**
		 * Данный для ленты постов, с указанием позиции в списке и кол-вом
		 * комментариев
		 */
		public List<FeedUnit> feed;

		/**
		 * Количество постов всего
		 */
		public Integer count;

		/**
		 * Ключ, необходимый клиентов для запроса добавленных постов в ленте
		 */
		public String key;

		public Builder() {
		}

		public Builder(UserPostsFeedResponse message) {
			super(message);

			if (message != null) {
				this.status = message.status;
				this.feed = copyOf(message.feed);
				this.count = message.count;
				this.key = message.key;
			}
		}

		public Builder status(Status status) {
			this.status = status;
			return this;
		}

		public Builder feed(List<FeedUnit> feed) {
			// Null entries are screened here at the setter rather than in build(). Assigning the
			// public field directly skips that check.
			this.feed = checkForNulls(feed);
			return this;
		}

		public Builder count(Integer count) {
			this.count = count;
			return this;
		}

		public Builder key(String key) {
			this.key = key;
			return this;
		}

		@Override
		public UserPostsFeedResponse build() {
			// status carries the REQUIRED label, so this check is what stops a response from being
			// built without it. feed, count and key may all be left unset.
			checkRequiredFields();
			return new UserPostsFeedResponse(this);
		}
	}

	//-------------------------------------------------------------------------
	// default values
	//-------------------------------------------------------------------------
	public static final List<FeedUnit> DEFAULT_FEED = Collections.emptyList();

	/**
	 * Like DEFAULT_FEED, these defaults are not filled in by the constructor, so an unset count or
	 * key stays null on the message.
	 */
	public static final Integer DEFAULT_COUNT = 0;

	public static final String DEFAULT_KEY = "";
}
