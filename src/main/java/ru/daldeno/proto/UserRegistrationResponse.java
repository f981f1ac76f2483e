/*
 * Immutable Wire protobuf message answering a registration request with a mandatory status and an
 * optional user. Values are set on the Builder, and build() checks that status is present before
 * the private constructor copies both fields. equals compares status and user. hashCode combines
 * them with factor 37 and caches the result in the inherited hashCode field.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

/**
 * Ответ на запрос регистрации
 */
public final class UserRegistrationResponse extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Статус выполнения операции
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1)
	public final Status status;

	/**
	 * Информация о пользователе в случае успешной регистрации
	 */
	@ProtoField(tag = 2)
	public final User user;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserRegistrationResponse(Builder builder) {
		super(builder);
		this.status = builder.status;
		this.user = builder.user;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserRegistrationResponse)) {
			UserRegistrationResponse that = (UserRegistrationResponse) other;
			// Both fields use the base class's null-safe equals, so a response without a user can
			// still equal another response that also lacks one.
			return equals(this.status, that.status)
				&& equals(this.user, that.user);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		// A nonzero result is stored. A zero result leaves the cache empty and is recomputed on
		// the next call.
		if (hashCode == 0) {
			hashCode = this.status != null ? this.status.hashCode() : 0;
			hashCode = hashCode * 37 + (this.user != null ? this.user.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserRegistrationResponse> {

		/**
		 * Статус выполнения операции
		 */
		public Status status;

		/**
		 * Информация о пользователе в случае успешной регистрации
		 */
		public User user;

		public Builder() {
		}

		/**
		 * Passing null gives an empty builder. Otherwise both references are taken from the
		 * existing response, which lets a caller derive a modified copy.
		 */
		public Builder(UserRegistrationResponse message) {
			super(message);

			if (message != null) {
				this.status = message.status;
				this.user = message.user;
			}
		}

		public Builder status(Status status) {
			this.status = status;
			return this;
		}

		public Builder user(User user) {
			this.user = user;
			return this;
		}

		@Override
		public UserRegistrationResponse build() {
			// Fails if status was never set, since status is the only REQUIRED field. user may
			// stay null.
			checkRequiredFields();
			return new UserRegistrationResponse(this);
		}
	}
}
