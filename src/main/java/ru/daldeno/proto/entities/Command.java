/*
 * Lists four command kinds as a protobuf enum; getValue returns each wire number, 0 to 3, which
 * here matches the ordinal.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.ProtoEnum;

public enum Command implements ProtoEnum {
  COMMAND_RETRIEVE(0),
  COMMAND_CREATE(1),
  COMMAND_UPDATE(2),
  COMMAND_DELETE(3);

  private final int value;

  private Command(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
