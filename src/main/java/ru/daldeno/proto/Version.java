/*
 * Immutable Wire protobuf message holding a major and a minor application version number, both
 * optional UINT32 fields. The Builder collects them and build() passes it straight to the private
 * constructor without a required-field check. equals and hashCode use both numbers, with the hash
 * built using factor 37 and then cached. A nested ProtoEnum, Value, maps its two constants to the
 * integers Wire writes for them.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class Version extends Message {

	//-------------------------------------------------------------------------
	// message fields
	//-------------------------------------------------------------------------

	/**
	 * Мажорная версия приложения
	 */
	@ProtoField(tag = 1, type = Message.Datatype.UINT32)
	public final Integer major;

	/**
	 * Минорная версия приложения
	 */
	@ProtoField(tag = 2, type = Message.Datatype.UINT32)
	public final Integer minor;

	//-------------------------------------------------------------------------
	// constructors / builder
	//-------------------------------------------------------------------------

	private Version(Builder builder) {
		super(builder);
		this.major = builder.major;
		this.minor = builder.minor;
	}

	@Override
	public boolean equals(Object other) {

		if (other == this) {
			return true;
		}

		if ((other instanceof Version)) {
			Version that = (Version) other;
			return equals(this.major, that.major)
				&& equals(this.minor, that.minor);
		}

		return false;
	}

	@Override
	public int hashCode() {

		int hashCode = this.hashCode;
		if (hashCode == 0) {
			// Example: major 1 and minor 2 give 1*37+2 = 39, while major 2 and minor 1 give 75, so
			// swapping the numbers changes the hash.
			hashCode = this.major != null ? this.major.hashCode() : 0;
			hashCode = hashCode * 37 + (this.minor != null ? this.minor.hashCode() : 0);

			this.hashCode = hashCode;
		}

		return hashCode;
	}

	public static final class Builder extends Message.Builder<Version> {

		/**
		 * Мажорная версия приложения
		 */
		public Integer major;

		/**
		 * Минорная версия приложения
		 */
		public Integer minor;

		public Builder() {
		}

		public Builder(Version message) {
			super(message);

			if (message != null) {
				this.major = message.major;
				this.minor = message.minor;
			}
		}

		public Builder major(Integer major) {
			this.major = major;
			return this;
		}

		public Builder minor(Integer minor) {
			this.minor = minor;
			return this;
		}

		@Override
		public Version build() {
			return new Version(this);
		}
	}

	//-------------------------------------------------------------------------
	// default values
	//-------------------------------------------------------------------------
	public static final Integer DEFAULT_MAJOR = 0;

	/**
	 * An unset major or minor stays null on the message. Readers substitute these zero defaults
	 * themselves.
	 */
	public static final Integer DEFAULT_MINOR = 0;

	//-------------------------------------------------------------------------
	// enumeration types
	//-------------------------------------------------------------------------

	public enum Value implements ProtoEnum {
		/**
		 * getValue reports the number given here, so reordering the constants does not change
		 * their encoding, but changing these numbers does.
		 */
		MAJOR(2),
		MINOR(1);

		private final int value;

		Value(int value) {
			this.value = value;
		}

		@Override
		public int getValue() {
			return value;
		}
	}
}
