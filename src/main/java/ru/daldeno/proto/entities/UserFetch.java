/*
 * Immutable Wire message bundling five Fetch sub-messages, one each for posts, comments, votes,
 * tags and attributes, built through its nested Builder in the same way as User. equals compares
 * the five fields, and hashCode folds them with multiplier 37, caching the result in the inherited
 * hashCode field.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserFetch extends Message {
	/**
	 * Uses tags 1, 2, 3, 5 and 7; a new field must take a number not already used by any of these.
	 */
	@ProtoField(tag = 1)
	public final Fetch posts;

	@ProtoField(tag = 2)
	public final Fetch comments;

	@ProtoField(tag = 3)
	public final Fetch votes;

	@ProtoField(tag = 5)
	public final Fetch tags;

	@ProtoField(tag = 7)
	public final Fetch attributes;

	private UserFetch(UserFetch.Builder builder) {
		super(builder);
		this.posts = builder.posts;
		this.comments = builder.comments;
		this.votes = builder.votes;
		this.tags = builder.tags;
		this.attributes = builder.attributes;
	}

	public boolean equals(Object other) {
		if(other == this) {
			return true;
		} else if(!(other instanceof UserFetch)) {
			return false;
		} else {
			UserFetch o = (UserFetch)other;
			return this.equals(this.posts, o.posts) &&
					this.equals(this.comments, o.comments) &&
					this.equals(this.votes, o.votes) &&
					this.equals(this.tags, o.tags) &&
					this.equals(this.attributes, o.attributes);
		}
	}

	/**
	 * Example: if only posts is set, the hash is posts.hashCode() multiplied by 37 four times,
	 * with int overflow wrapping. If only attributes is set, the hash is exactly
	 * attributes.hashCode(). A result of 0 is recomputed on each call.
	 */
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.posts != null?this.posts.hashCode():0;
			result = result * 37 + (this.comments != null?this.comments.hashCode():0);
			result = result * 37 + (this.votes != null?this.votes.hashCode():0);
			result = result * 37 + (this.tags != null?this.tags.hashCode():0);
			result = result * 37 + (this.attributes != null?this.attributes.hashCode():0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends Message.Builder<UserFetch> {

		public Fetch posts;
		public Fetch comments;
		public Fetch votes;
		public Fetch tags;
		public Fetch attributes;

		public Builder() {
		}

		/**
		 * Copies the five Fetch references from an existing message; a null message leaves them
		 * all null.
		 */
		public Builder(UserFetch message) {
			super(message);
			if(message != null) {
				this.posts = message.posts;
				this.comments = message.comments;
				this.votes = message.votes;
				this.tags = message.tags;
				this.attributes = message.attributes;
			}
		}

		public UserFetch.Builder posts(Fetch posts) {
			this.posts = posts;
			return this;
		}

		public UserFetch.Builder comments(Fetch comments) {
			this.comments = comments;
			return this;
		}

		public UserFetch.Builder votes(Fetch votes) {
			this.votes = votes;
			return this;
		}

		public UserFetch.Builder tags(Fetch tags) {
			this.tags = tags;
			return this;
		}

		public UserFetch.Builder attributes(Fetch attributes) {
			this.attributes = attributes;
			return this;
		}

		/**
		 * Performs no validation, so any subset of the five fields may be null in the result.
		 */
		public UserFetch build() {
			return new UserFetch(this);
		}
	}
}
