/*
 * Lists entity kinds as a protobuf enum whose wire numbers skip some values, so getValue and
 * ordinal differ: ENTITY_CONFIRMATION has ordinal 8 but value 11.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.ProtoEnum;

public enum Entity implements ProtoEnum {
  ENTITY_USER(1),
  ENTITY_ITEM(2),
  ENTITY_POST(3),
  ENTITY_COMMENT(4),
  ENTITY_VOTE(5),
  ENTITY_TAG(6),
  ENTITY_SUBSCRIPTION(7),
  ENTITY_MEDIA(8),
  ENTITY_CONFIRMATION(11),
  ENTITY_QUEST(12),
  ENTITY_USER_EVENT(14);

  private final int value;

  private Entity(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
