/*
 * Immutable Wire protobuf message asking for one user's post feed. A caller fills a Builder
 * through its chained setters, then build() hands the builder to the private constructor, which
 * copies each field once. No field is labelled REQUIRED, so build() runs no check and any field
 * may stay null. equals and hashCode look only at user_id, paging and key, and the hash is
 * computed on first use and kept in the inherited hashCode field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Fetch;

/**
 * Список постов определенного пользователя с их подробной информацией
 */
public final class UserPostsFeedRequest extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Для кого запрашивается лента постов
	 */
	@ProtoField(tag = 1, type = Message.Datatype.UINT32)
	public final Integer user_id;

	/**
	 * Параметры для навигации по списку
	 */
	@ProtoField(tag = 2)
	public final Fetch paging;

	/**
	 * Ключ, необходимый клиентов для запроса добавленных постов в ленте
	 */
	@ProtoField(tag = 3, type = Message.Datatype.STRING)
	public final String key;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserPostsFeedRequest(Builder builder) {
		super(builder);
		this.user_id = builder.user_id;
		this.paging = builder.paging;
		this.key = builder.key;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserPostsFeedRequest)) {
			UserPostsFeedRequest that = (UserPostsFeedRequest) other;
			// All three fields go through the base class's null-safe equals, so two requests that
			// both leave the same field null still count as equal.
			return equals(this.user_id, that.user_id)
				&& equals(this.paging, that.paging)
				&& equals(this.key, that.key);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		// Zero means "not computed yet". A message whose hash really comes out as 0 is recomputed
		// on every call, with the same result.
		if (hashCode == 0) {
			// Example: user_id 5 with paging and key null gives 5, then 5*37+0 = 185, then
			// 185*37+0 = 6845. Overflow in the multiplications just wraps around.
			hashCode = this.user_id != null ? this.user_id.hashCode() : 0;
			hashCode = hashCode * 37 + (this.paging != null ? this.paging.hashCode() : 0);
			hashCode = hashCode * 37 + (this.key != null ? this.key.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserPostsFeedRequest> {

		/**
		 * Для кого запрашивается лента постов
		 */
		public Integer user_id;

		/**
		 * Параметры для навигации по списку
		 */
		public Fetch paging;

		/**
		 * Ключ, необходимый клиентов для запроса добавленных постов в ленте
		 */
		public String key;

		public Builder() {
		}

		/**
		 * A null message leaves every field null, the same state the no-argument constructor
		 * gives.
		 */
		public Builder(UserPostsFeedRequest message) {
			super(message);

			if (message != null) {
				this.user_id = message.user_id;
				this.paging = message.paging;
				this.key = message.key;
			}
		}

		public Builder user_id(Integer user_id) {
			this.user_id = user_id;
			return this;
		}

		public Builder paging(Fetch paging) {
			this.paging = paging;
			return this;
		}

		public Builder key(String key) {
			this.key = key;
			return this;
		}

		@Override
		public UserPostsFeedRequest build() {
			return new UserPostsFeedRequest(this);
		}
	}

	//-------------------------------------------------------------------------
	// default values
	//-------------------------------------------------------------------------
	public static final String DEFAULT_KEY = "";

	/**
	 * The constructor does not apply these defaults. An unset user_id or key stays null on the
	 * message, so readers substitute DEFAULT_USER_ID or DEFAULT_KEY themselves.
	 */
	public static final Integer DEFAULT_USER_ID = 0;
}
