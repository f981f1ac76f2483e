/*
 * Protobuf enum of numbered function codes, and getValue() returns each constant's wire number.
 * The numbers are grouped roughly by tens but are not contiguous, and the declaration order does
 * not follow them. For example, FUNC_USER_TRACK(19) comes after FUNC_USER_LIST(15), and
 * FUNC_QUEST_FEED(116) is listed before FUNC_QUEST_LIST(111).
 */
package ru.daldeno.proto.entities;

import com.squareup.wire.ProtoEnum;

public enum Function implements ProtoEnum {
    FUNC_USER(10),
    FUNC_USER_LOGIN(11),
    FUNC_USER_LOGOUT(12),
    FUNC_USER_REGISTRATION(13),
    FUNC_USER_FEED(14),
    FUNC_USER_LIST(15),
    FUNC_USER_TRACK(19),
    FUNC_PASSWORD_CHANGE(16),
    FUNC_PASSWORD_RESET(17),
    FUNC_RANDOM_NAME(18),
    FUNC_ITEM(20),
    FUNC_ITEM_FEED(21),
    FUNC_ITEM_LIST(22),
    FUNC_ITEM_SCAN(23),
    FUNC_ITEM_RANGE(24),
    FUNC_POST(30),
    FUNC_POST_FEED(31),
    FUNC_POST_LIST(32),
    FUNC_POST_VOTE(33),
    FUNC_POST_TAG(34),
    FUNC_POST_COMPOSE(35),
    FUNC_POST_BEST(36),
    FUNC_COMMENT(40),
    FUNC_COMMENT_FEED(41),
    FUNC_COMMENT_LIST(42),
    FUNC_COMMENT_VOTE(43),
    FUNC_SUBSCRIPTION(60),
    FUNC_MEDIA(70),
    FUNC_MEDIA_LIST(71),
    FUNC_TAG(80),
    FUNC_TAG_SEARCH(81),
    FUNC_CONFIRMATION(100),
    FUNC_QUEST(110),
    FUNC_QUEST_FEED(116),
    FUNC_QUEST_LIST(111),
    FUNC_QUEST_COMPLETE(112),
    FUNC_QUEST_EXTEND(113),
    FUNC_QUEST_RESET(114),
    FUNC_QUEST_RESULT(115),
    FUNC_QUEST_START_MINI(157),
    FUNC_ACTIVE_WALK(158),
    FUNC_WALK_GET(159),
    FUNC_QUIZ_CHECK(131),
    FUNC_QUIZ_RESULTS(132),
    FUNC_QUIZ_BUY(133),
    FUNC_QUIZ_IGNORE(156),
    FUNC_COLOR_LIST(140),
    FUNC_COLOR_SET(141),
    FUNC_EVENT_FEED(144),
    FUNC_EVENT_LIST(145),
    FUNC_LEADERBOARD_FEED(146),
    FUNC_LEADERBOARD_POSITION(152),
    FUNC_ITEM_POSTS(150),
    FUNC_USER_POSTS_FEED(151),
    FUNC_TAG_POSTS_FEED(153),
    FUNC_REGISTER_FOR_PUSH(154),
    FUNC_SEARCH_GEO(155);
    private final int value;

    private Function(int value) {
        this.value = value;
    }

    /**
     * Store or send this value, not ordinal(). Because the constants are declared out of numeric
     * order, the ordinal and the wire number differ, and every constant here has a distinct
     * number.
     */
    public int getValue() {
        return value;
    }
}
