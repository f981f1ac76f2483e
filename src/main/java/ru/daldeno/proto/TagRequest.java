/*
 * Immutable Wire message that asks for an operation on a Tag. It holds an optional Command, the
 * required Tag and optional TagFetch parameters, in the same shape as SubscriptionRequest. The
 * Builder collects the three fields, build() checks that tag is set, and the private constructor
 * copies them into final fields.
 */
package ru.daldeno.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import ru.daldeno.proto.entities.Command;
import ru.daldeno.proto.entities.Tag;
import ru.daldeno.proto.entities.TagFetch;

public final class TagRequest extends Message {

  /**
   * This is only a fallback for readers; the constructor leaves an unset command null rather than
   * COMMAND_RETRIEVE.
   */
  public static final Command DEFAULT_COMMAND = Command.COMMAND_RETRIEVE;

  @ProtoField(tag = 1, type = Datatype.ENUM)
  public final Command command;

  @ProtoField(label = Label.REQUIRED, tag = 2)
  public final Tag tag;

  @ProtoField(tag = 3)
  public final TagFetch fetch;

  private TagRequest(Builder builder) {
    super(builder);
    this.command = builder.command;
    this.tag = builder.tag;
    this.fetch = builder.fetch;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TagRequest)) return false;
    TagRequest o = (TagRequest) other;
    return equals(command, o.command)
        && equals(tag, o.tag)
        && equals(fetch, o.fetch);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example with command, tag and fetch all null: 0, then 0*37+0, then 0 again, so the result
      // stays 0 and the cache is never filled; the fold reruns on every call.
      result = command != null ? command.hashCode() : 0;
      result = result * 37 + (tag != null ? tag.hashCode() : 0);
      result = result * 37 + (fetch != null ? fetch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<TagRequest> {

    public Command command;

    public Tag tag;

    public TagFetch fetch;

    public Builder() {
    }

    public Builder(TagRequest message) {
      super(message);
      if (message == null) return;
      this.command = message.command;
      this.tag = message.tag;
      this.fetch = message.fetch;
    }

    public Builder command(Command command) {
      this.command = command;
      return this;
    }

    public Builder tag(Tag tag) {
      this.tag = tag;
      return this;
    }

    public Builder fetch(TagFetch fetch) {
      this.fetch = fetch;
      return this;
    }

    @Override
    public TagRequest build() {
      // Throws when tag is null; command and fetch may stay unset.
      checkRequiredFields();
      return new TagRequest(this);
    }
  }
}
