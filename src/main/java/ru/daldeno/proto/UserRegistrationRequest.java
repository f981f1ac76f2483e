/*
 * Immutable Wire protobuf message for a registration request. It pairs the new user's data with a
 * UserFetch that describes what the reply should include. The Builder gathers both fields and
 * build() hands it to the private constructor. Neither field is REQUIRED, so build() checks
 * nothing and accepts a request with both fields null. equals and hashCode cover user and fetch
 * only, and the hash is cached after the first call.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;
import ru.daldeno.proto.entities.UserFetch;

/**
 * Запрос на регистрацию
 * Формат ответа - UserRegistrationResponse
 */
public final class UserRegistrationRequest extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Информация о новом пользователе
	 */
	@ProtoField(tag = 1)
	public final User user;

	/**
	 * Данные, которые необходимо включить в ответный запрос
	 */
	@ProtoField(tag = 2)
	public final UserFetch fetch;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserRegistrationRequest(Builder builder) {
		super(builder);
		this.user = builder.user;
		this.fetch = builder.fetch;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserRegistrationRequest)) {
			UserRegistrationRequest that = (UserRegistrationRequest) other;
			// Both comparisons must succeed, and the base-class equals treats two nulls as equal.
			return equals(this.user, that.user)
				&& equals(this.fetch, that.fetch);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// Example: if user hashes to 2 and fetch is null, the result is 2*37+0 = 74.
			hashCode = this.user != null ? this.user.hashCode() : 0;
			hashCode = hashCode * 37 + (this.fetch != null ? this.fetch.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserRegistrationRequest> {

		/**
		 * Информация о новом пользователе
		 */
		public User user;

		/**
		 * Данные, которые необходимо включить в ответный запрос
		 */
		public UserFetch fetch;

		public Builder() {
		}

		/**
		 * The builder takes over references to the same User and UserFetch objects the source
		 * message holds. A null source leaves both fields null.
		 */
		public Builder(UserRegistrationRequest message) {
			super(message);

			if (message != null) {
				this.user = message.user;
				this.fetch = message.fetch;
			}
		}

		public Builder user(User user) {
			this.user = user;
			return this;
		}

		public Builder fetch(UserFetch fetch) {
			this.fetch = fetch;
			return this;
		}

		@Override
		public UserRegistrationRequest build() {
			// There is no checkRequiredFields call here, unlike the response types, because this
			// message has no REQUIRED field.
			return new UserRegistrationRequest(this);
		}
	}
}
