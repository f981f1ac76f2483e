/*
 * Immutable Wire protobuf message carrying a batch of user positions as a single repeated field.
 * The Builder collects the list, and position() screens it for null entries. build() hands the
 * builder to the private constructor, which passes the list through immutableCopyOf. Nothing is
 * REQUIRED, so build() runs no check. equals and hashCode depend only on the list, compared in
 * order.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import ru.daldeno.proto.entities.Position;

/**
 * Запрос на отправку позиций пользователя. Формат ответа - UserTrackResponse
 */
public final class UserTrackRequest extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Информация о позициях
	 */
	@ProtoField(label = Message.Label.REPEATED, tag = 1)
	public final List<Position> position;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserTrackRequest(Builder builder) {
		super(builder);
		// The list is stored through immutableCopyOf rather than as the builder's own field.
		this.position = immutableCopyOf(builder.position);
	}

	@Override
	public boolean equals(Object other) {
		// && binds tighter than ||, so the cast is only reached after instanceof has succeeded.
		return (other == this) || (other instanceof UserTrackRequest)
			&& equals(this.position, ((UserTrackRequest) other).position);
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// A null list contributes 1, matching the hashCode of an empty List, so a missing and
			// an empty position list hash alike.
			hashCode = this.position != null ? this.position.hashCode() : 1;
			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserTrackRequest> {

		/**
		 * Информация о позициях
		 */
		public List<Position> position;

		public Builder() {
		}

		public Builder(UserTrackRequest message) {
			super(message);

			if (message != null) {
				this.position = copyOf(message.position);
			}
		}

		public Builder position(List<Position> position) {
			// Null entries are screened at this setter. Assigning the public field directly skips
			// that screening.
			this.position = checkForNulls(position);
			return this;
		}

		@Override
		public UserTrackRequest build() {
			return new UserTrackRequest(this);
		}
	}

	//-------------------------------------------------------------------------
	// default values
	//-------------------------------------------------------------------------
	public static final List<Position> DEFAULT_POSITION = Collections.emptyList();
}
