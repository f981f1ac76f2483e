/*
 * Protobuf enum of three leaderboard kinds, numbered 1 to 3; no constant has the number 0.
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.ProtoEnum;

public enum Leaderboard implements ProtoEnum {
    LEADERBOARD_KARMA(1),
    LEADERBOARD_LEVEL(2),
    LEADERBOARD_QUIZ(3);
    private final int value;

    private Leaderboard(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
