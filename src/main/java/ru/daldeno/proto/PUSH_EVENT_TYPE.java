/*
 * Protobuf enum of push event kinds whose wire numbers run from 1 to 5; getValue returns that
 * number, which here equals the ordinal plus one.
 */
package ru.daldeno.proto;

import com.squareup.wire.ProtoEnum;

public enum PUSH_EVENT_TYPE implements ProtoEnum {
  PUSH_EVENT_USER_COLOR(1),
  PUSH_EVENT_USER_LEVEL(2),
  PUSH_EVENT_USER_GENERIC(3),
  PUSH_EVENT_FEED_UPDATE(4),
  PUSH_EVENT_NEW_EVENTS(5);

  private final int value;

  private PUSH_EVENT_TYPE(int value) {
    this.value = value;
  }

  /**
   * Return the constant's value.
   */
  public int getValue() {
    return value;
  }
}
