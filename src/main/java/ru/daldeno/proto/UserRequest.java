/*
 * Immutable Wire protobuf message for fetching or editing a user. A Command chooses the action,
 * user names the target and fetch describes what to send back. command and user are both REQUIRED,
 * so build() must run checkRequiredFields before the private constructor copies the three fields,
 * and only fetch may be omitted. equals and hashCode are derived from all three fields, with the
 * hash cached after first use. DEFAULT_COMMAND names COMMAND_RETRIEVE as the enum's default
 * constant.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.User;
import ru.daldeno.proto.entities.UserFetch;

/**
 * Запрос на получение/редактирование какой либо информации о пользователе
 */
public final class UserRequest extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Команда для запроса
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.ENUM)
	public final Command command;

	/**
	 * Пользователь, информацию о котором или которого редактирование запрашивается
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2)
	public final User user;

	/**
	 * Данные, которые необходимо включить в ответный запрос
	 */
	@ProtoField(tag = 3)
	public final UserFetch fetch;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private UserRequest(Builder builder) {
		super(builder);
		this.command = builder.command;
		this.user = builder.user;
		this.fetch = builder.fetch;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof UserRequest)) {
			UserRequest that = (UserRequest) other;
			// Command is an enum, so its comparison effectively checks identity. user and fetch
			// compare through their own equals.
			return equals(this.command, that.command)
				&& equals(this.user, that.user)
				&& equals(this.fetch, that.fetch);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// An enum's hashCode is identity-based, so this hash can differ between JVM runs and
			// is only meaningful within one process.
			hashCode = this.command != null ? this.command.hashCode() : 0;
			hashCode = hashCode * 37 + (this.user != null ? this.user.hashCode() : 0);
			hashCode = hashCode * 37 + (this.fetch != null ? this.fetch.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<UserRequest> {

		/**
		 * Команда для запроса
		 */
		public Command command;

		/**
		 * Пользователь, информацию о котором или которого редактирование запрашивается
		 */
		public User user;

		/**
		 * Данные, которые необходимо включить в ответный запрос
		 */
		public UserFetch fetch;

		public Builder() {
		}

		/**
		 * Copies the three references from an existing request. A null request leaves all of them
		 * null, so build() would then fail until command and user are set.
		 */
		public Builder(UserRequest message) {
			super(message);

			if (message != null) {
				this.command = message.command;
				this.user = message.user;
				this.fetch = message.fetch;
			}
		}

		public Builder command(Command command) {
			this.command = command;
			return this;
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
		public UserRequest build() {
			// Fails when command or user is still null. Because the check happens here and not in
			// the setters, the fields can be filled in any order.
			checkRequiredFields();
			return new UserRequest(this);
		}
	}

	//-------------------------------------------------------------------------
	// default values
	//-------------------------------------------------------------------------
	public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;
}
