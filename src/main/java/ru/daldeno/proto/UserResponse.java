/*
 * Immutable Wire protobuf message holding a mandatory status and optional user information. The
 * Builder collects both, build() verifies that status is set, and the private constructor copies
 * the two references. equals and hashCode depend on exactly these two fields, and the hash is
 * cached after its first computation.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.User;

public final class UserResponse extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Статус выполнения запроса
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1)
	public final Status status;

	/**
	 * Информация о пользователе
	 */
	@ProtoField(tag = 2)
	public final User user;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserResponse(Builder builder) {
		super(builder);
		this.status = builder.status;
		this.user = builder.user;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserResponse)) {
			UserResponse that = (UserResponse) other;
			// Null-safe comparison of both fields. No other state of the message takes part in
			// equality.
			return equals(this.status, that.status)
				&& equals(this.user, that.user);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// Example: a status hashing to 3 with user null gives 3*37+0 = 111.
			hashCode = this.status != null ? this.status.hashCode() : 0;
			hashCode = hashCode * 37 + (this.user != null ? this.user.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserResponse> {

		/**
		 * Статус выполнения запроса
		 */
		public Status status;

		/**
		 * Информация о пользователе
		 */
		public User user;

		public Builder() {
		}

		public Builder(UserResponse message) {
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
		public UserResponse build() {
			// Rejects a builder whose status was left null. A response carrying only a status and
			// no user is valid.
			checkRequiredFields();
			return new UserResponse(this);
		}
	}
}
