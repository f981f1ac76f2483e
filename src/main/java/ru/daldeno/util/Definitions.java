/*
 * Holds shared constants: string keys whose values equal their own names, timing periods in
 * milliseconds, small integer codes for pages, menu items and fonts, and fragment tag strings.
 */
package ru.daldeno.util;

public class Definitions {

    /**
     * Each string constant's value is identical to its identifier, so renaming the identifier
     * leaves the passed or stored key unchanged, while editing the value changes it.
     */
    public static final String PHOTO_URI = "PHOTO_URI";
    public static final String QUEST_ID = "QUEST_ID";
    public static final String HAS_TO_RETURN = "HAS_TO_RETURN";
    public static final String IS_MAP_HINT_SHOWN = "IS_MAP_HINT_SHOWN";
    public static final String IS_POST_HINT_SHOWN = "IS_POST_HINT_SHOWN";
    public static final String IS_QUIZ_HINT_SHOWN = "IS_QUIZ_HINT_SHOWN";
    public static final String IS_WALK_HINT_SHOWN = "IS_WALK_HINT_SHOWN";
    public static final String IS_FIRST_LANGUAGE_SETUP = "IS_FIRST_LANGUAGE_SETUP";
    public static final String IS_LANGUAGE_RUSSIAN_ACTIVE = "IS_LANGUAGE_RUSSIAN_ACTIVE";
    public static final String IS_LANGUAGE_ENGLISH_ACTIVE = "IS_LANGUAGE_ENGLISH_ACTIVE";
    public static final String IS_FILTER_NEW_ACTIVE = "IS_FILTER_NEW_ACTIVE";
    public static final String IS_FILTER_NEARBY_ACTIVE = "IS_FILTER_NEARBY_ACTIVE";
    public static final String IS_FILTER_POST_ACTIVE = "IS_FILTER_POST_ACTIVE";
    public static final String IS_FILTER_QUEST_ACTIVE = "IS_FILTER_QUEST_ACTIVE";
    /**
     * IS_FILTER_QUIZZES_ACTIVE and IS_FILTER_QUIZ_ACTIVE are different strings and therefore
     * separate keys.
     */
    public static final String IS_FILTER_QUIZZES_ACTIVE = "IS_FILTER_QUIZZES_ACTIVE";
    public static final String IS_FILTER_QUIZ_ACTIVE = "IS_FILTER_QUIZ_ACTIVE";
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, that is 20 minutes; the product is computed in int, which
     * fits easily before widening to long.
     */
    public static final long USER_TRACK_PERIOD = 20 * 60 * 1000;
    /**
     * 10 * 60 * 1000 = 600,000 ms, that is 10 minutes.
     */
    public static final long QUEST_PROXIMITY_PERIOD = 10 * 60 * 1000;
    /**
     * Page codes 0 and 1 must stay distinct from each other.
     */
    public static final int PAGE_IDLE = 0;
    public static final int PAGE_WALK = 1;
    /**
     * Menu item codes run 0 to 9 without gaps, and all ten values are distinct.
     */
    public static final int MENU_ITEM_PROFILE = 0;
    public static final int MENU_ITEM_DRAFTS = 1;
    public static final int MENU_ITEM_STATISTIC = 2;
    public static final int MENU_ITEM_MISTERS = 3;
    public static final int MENU_ITEM_LIBRARY = 4;
    public static final int MENU_ITEM_FAVORITE = 5;
    public static final int MENU_ITEM_SUBSCRIPTIONS = 6;
    public static final int MENU_ITEM_PREFERENCES = 7;
    public static final int MENU_ITEM_USERNAME = 8;
    public static final int MENU_ITEM_EVENT = 9;
    /**
     * Fragment tag strings, each equal to its own identifier.
     */
    public static final String FRAGMENT_GENERATE_WALK = "FRAGMENT_GENERATE_WALK";
    public static final String IS_RESUME_FROM_GENERATE_WALK = "IS_RESUME_FROM_GENERATE_WALK";
    public static final String FRAGMENT_IDLE = "FRAGMENT_IDLE";
    public static final String FRAGMENT_WALK = "FRAGMENT_WALK";
    public static final String FRAGMENT_PAGER = "FRAGMENT_PAGER";
    public static final String FRAGMENT_GEO = "FRAGMENT_GEO";
    public static final String FRAGMENT_MAP = "FRAGMENT_MAP";
    public static final String FRAGMENT_POST_FEED = "FRAGMENT_POST_FEED";
    public static final String FRAGMENT_USER_POST_FEED = "FRAGMENT_USER_POST_FEED";
    public static final String FRAGMENT_EVENT_FEED = "FRAGMENT_EVENT_FEED";
    public static final String FRAGMENT_QUIZ_MAP = "FRAGMENT_QUIZ_MAP";
    public static final String FRAGMENT_QUIZ_PHOTO = "FRAGMENT_QUIZ_PHOTO";
    public static final String FRAGMENT_POST_DETAIL_ACTIVITY = "FRAGMENT_POST_DETAIL_ACTIVITY";
    public static final String FRAGMENT_FULL_PHOTO = "FRAGMENT_FULL_PHOTO";
    public static final String FRAGMENT_MISTERS = "FRAGMENT_MISTERS";
    public static final String FRAGMENT_DRAFTS = "FRAGMENT_DRAFTS";
    public static final String FRAGMENT_STATISTICS = "FRAGMENT_STATISTICS";
    public static final String FRAGMENT_CLOSE_OBJECT = "FRAGMENT_CLOSE_OBJECT";
    public static final String FRAGMENT_PROFILE = "FRAGMENT_PROFILE";
    public static final String FRAGMENT_PREFERENCES = "FRAGMENT_PREFERENCES";
    public static final String FRAGMENT_RULES = "FRAGMENT_RULES";
    public static final String FRAGMENT_EULA = "FRAGMENT_EULA";
    public static final String FRAGMENT_TUTORIAL = "FRAGMENT_TUTORIAL";
    public static final String FRAGMENT_START_TUTORIAL = "FRAGMENT_START_TUTORIAL";
    public static final String FRAGMENT_TUTORIAL_PAGE = "FRAGMENT_TUTORIAL_PAGE";
    public static final String FRAGMENT_LAUNCH = "FRAGMENT_LAUNCH";


    /**
     * Font codes 0 to 7 are the cases FontUtils.getFont switches on; any other int passed there
     * falls back to the condensed light face, the same as FONT_CONDENSED.
     */
    public static final int FONT_LIGHT  = 0;
    public static final int FONT_MEDIUM  = 1;
    public static final int FONT_REGULAR = 2;
    public static final int FONT_ITALIC  = 3;
    public static final int FONT_BOLD_ITALIC = 4;
    public static final int FONT_BOLD = 5;
    public static final int FONT_CONDENSED = 6;
    public static final int FONT_THIN = 7;
    /**
     * START_FOR_PHOTO equals 1, the same number as PAGE_WALK and MENU_ITEM_DRAFTS, so a value
     * alone does not tell which group it came from.
     */
    public static final int START_FOR_PHOTO = 1;

    public static final String DALDENO_PREFERENCES = "DALDENO_PREFERENCES";


}
