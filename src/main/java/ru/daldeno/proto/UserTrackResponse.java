/*
 * Immutable Wire protobuf message answering a track upload with nothing but a mandatory status.
 * The Builder holds the status, build() verifies it is set, and the private constructor copies it.
 * equals and hashCode depend on that single field, and the hash is cached after first use.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Ответ на запрос трека
 */
public final class UserTrackResponse extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Статус выполнения запроса
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1)
	public final Status status;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserTrackResponse(Builder builder) {
		super(builder);
		this.status = builder.status;
	}

	@Override
	public boolean equals(Object other) {
		// Operator precedence makes this read as identity, or else instanceof followed by a status
		// comparison, so the cast never runs on a foreign type.
		return (other == this) || (other instanceof UserTrackResponse)
			&& equals(this.status, ((UserTrackResponse) other).status);
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// With one field the hash is just status.hashCode(). It is 0 when status is null,
			// which also leaves the cache unset.
			hashCode = this.status != null ? this.status.hashCode() : 0;
			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserTrackResponse> {

		/**
		 * Статус выполнения запроса
		 */
		public Status status;

		public Builder() {
		}

		public Builder(UserTrackResponse message) {
			super(message);

			if (message != null) {
				this.status = message.status;
			}
		}

		public Builder status(Status status) {
			this.status = status;
			return this;
		}

		@Override
		public UserTrackResponse build() {
			// Because status is REQUIRED, build() fails on an empty builder, including one created
			// from a null message.
			checkRequiredFields();
			return new UserTrackResponse(this);
		}
	}
}
