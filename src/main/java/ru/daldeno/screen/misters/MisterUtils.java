/*
 * Converts integer colour codes for misters to and from text ids, and maps each code and gender to
 * a drawable resource id in five icon families and to display strings from resources. fromString
 * and toString translate between text ids and MisterColors codes. The five get…ResourceId methods
 * are stateless switches that fall back to the grey drawable for any code they do not list.
 * getName and getColorName read four static SparseArray caches, each filled from paired resource
 * arrays by its init method, which the getter calls only while that cache is null. The nested
 * Mister types are plain holders whose color field carries a MisterColors code.
 */
package ru.daldeno.screen.misters;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import ru.daldeno.R;

public class MisterUtils {

    /**
     * Gender codes. Every method here compares only against MALE, so FEMALE and any other int,
     * such as 2, take the female branch.
     */
    public static final int MALE = 0;
    public static final int FEMALE = 1;

    /**
     * Map from colour code to male display name, built by initMaleNames on the first male getName
     * call. Nothing in this class clears it, so later calls keep returning the strings read on
     * that first call, whatever Context they pass.
     */
    private static SparseArray<String> sMaleNames;
    /**
     * Female counterpart of sMaleNames, built by initFemaleNames and read by getName for every
     * non-MALE gender.
     */
    private static SparseArray<String> sFemaleNames;
    /**
     * Map from colour code to male colour text, built by initMaleColors and read by getColorName.
     * Grey is never looked up here, because getColorName reads the grey string directly.
     */
    private static SparseArray<String> sMaleColors;
    /**
     * Female counterpart of sMaleColors, built by initFemaleColors.
     */
    private static SparseArray<String> sFemaleColors;

    /**
     * Colour codes fall into four groups: -1 for grey, 0..8, 101..104, and 1001. fromString and
     * toString use them by these names. They must also match the keys in the integer arrays
     * arrayMisterColor and arrayImprovedMisterColor. Changing a value here alone breaks those
     * lookups.
     */
    public static class MisterColors {

        /**
         * fromString returns this for null and "gray". The default branches of the resource
         * getters also give grey drawables for this code and for any code they do not list.
         */
        public final static int COLOR_GREY = -1;
        /**
         * Sits apart from both numeric ranges. getResourceId, getProfileResourceId and
         * getDashResourceId map it to drawables named "gay". getMisterResourceId and
         * getFeedResourceId map it to drawables named "gainsborough".
         */
        public final static int COLOR_GAINSBOROUGH = 1001;
        public final static int COLOR_YELLOW = 0;
        public final static int COLOR_ORANGE = 1;
        public final static int COLOR_LIME = 2;
        public final static int COLOR_RED = 3;
        public final static int COLOR_CRIMSON = 4;
        public final static int COLOR_BURGUNDY = 5;
        public final static int COLOR_VIOLET = 6;
        public final static int COLOR_BLUE = 7;
        public final static int COLOR_DARK_BLUE = 8;
        /**
         * The 101..104 codes are mixed with the 0..8 codes in every switch and string mapping
         * here. Nothing in this class treats the ranges differently.
         */
        public final static int COLOR_SAFFRON = 101;
        public final static int COLOR_CARMINE = 102;
        public final static int COLOR_JADE = 103;
        public final static int COLOR_STRIPES = 104;
    }

    /**
     * Mutable data holder with public fields and no validation. color is expected to be a
     * MisterColors code so it can be passed to the getters in this class.
     */
    public static class Mister {
        public String id;
        public int color;
        public String nameMale;
        public String nameFemale;
        /**
         * Each subclass passes null here, so only instances built directly as Mister carry a group
         * id.
         */
        public String groupID;
        public String requirements;
        public String effects;

        public Mister(String id, int color, String nameMale, String nameFemale, String groupID,
                      String requirements, String effects) {
            this.id = id;
            this.color = color;
            this.nameMale = nameMale;
            this.nameFemale = nameFemale;
            this.groupID = groupID;
            this.requirements = requirements;
            this.effects = effects;
        }
    }

    /**
     * Groups other Mister instances under one colour. Its group id is always null.
     */
    public static class ImprovedMister extends Mister {
        /**
         * The constructor stores the list reference it is given, so later changes made through the
         * caller's reference are visible here.
         */
        public List<Mister> arrayMisters;

        public ImprovedMister(String id, int color, String nameMale, String nameFemale,
                              String requirements, String effects, List<Mister> arrayMisters) {
            super(id, color, nameMale, nameFemale, null, requirements, effects);
            this.arrayMisters = arrayMisters;
        }
    }

    /**
     * Adds no fields. Only the runtime type sets it apart from a plain Mister whose group id is
     * null.
     */
    public static class MisterGay extends Mister {
        public MisterGay(String id, int color, String nameMale, String nameFemale,
                         String requirements, String effects) {
            super(id, color, nameMale, nameFemale, null, requirements, effects);
        }
    }

    /**
     * Like MisterGay, it differs from Mister only by type and a null group id.
     */
    public static class MisterStripes extends Mister {
        public MisterStripes(String id, int color, String nameMale, String nameFemale,
                         String requirements, String effects) {
            super(id, color, nameMale, nameFemale, null, requirements, effects);
        }
    }

    // Unknown codes map to null; null or "gray" map to grey (-1).
    public static Integer fromString(String id) {
        // Integer rather than int, because unknown ids produce null. A caller that unboxes the
        // result into an int gets a NullPointerException for such ids.
        Integer result;
        // The null test comes first, which keeps id.equals from being called on null. As a result,
        // a missing id is read as grey, not as unknown.
        if (id == null || id.equals("gray")) {
            result = MisterColors.COLOR_GREY;
        } else if (id.equals("yellow")) {
            result = MisterColors.COLOR_YELLOW;
        } else if (id.equals("orange")) {
            result = MisterColors.COLOR_ORANGE;
        } else if (id.equals("lime")) {
            result = MisterColors.COLOR_LIME;
        } else if (id.equals("saffron")) {
            result = MisterColors.COLOR_SAFFRON;
        } else if (id.equals("red")) {
            result = MisterColors.COLOR_RED;
        } else if (id.equals("crimson")) {
            result = MisterColors.COLOR_CRIMSON;
        } else if (id.equals("burgundy")) {
            result = MisterColors.COLOR_BURGUNDY;
        } else if (id.equals("carmine")) {
            result = MisterColors.COLOR_CARMINE;
        } else if (id.equals("violet")) {
            result = MisterColors.COLOR_VIOLET;
        } else if (id.equals("blue")) {
            result = MisterColors.COLOR_BLUE;
        } else if (id.equals("darkblue")) {
            result = MisterColors.COLOR_DARK_BLUE;
        } else if (id.equals("jade")) {
            result = MisterColors.COLOR_JADE;
        } else if (id.equals("gainsborough")) {
            result = MisterColors.COLOR_GAINSBOROUGH;
        } else if (id.equals("stripes")) {
            result = MisterColors.COLOR_STRIPES;
        } else {
            // Matching uses equals, so it is case-sensitive. "Yellow" or "dark_blue" reach this
            // branch and return null, while "yellow" returns 0.
            result = null;
        }
        return result;
    }

    /**
     * Inverse of fromString for the fifteen codes. For example, toString(103) is "jade", and
     * fromString("jade") is 103 again. toString(-1) is "gray", so fromString(null) followed by
     * toString gives "gray", not null. Codes outside the list, for example 9 or 105, return null.
     */
    public static String toString(int color) {
        return color == MisterColors.COLOR_YELLOW
                ? "yellow"
                : color == MisterColors.COLOR_ORANGE
                ? "orange"
                : color == MisterColors.COLOR_LIME
                ? "lime"
                : color == MisterColors.COLOR_SAFFRON
                ? "saffron"
                : color == MisterColors.COLOR_RED
                ? "red"
                : color == MisterColors.COLOR_CRIMSON
                ? "crimson"
                : color == MisterColors.COLOR_BURGUNDY
                ? "burgundy"
                : color == MisterColors.COLOR_CARMINE
                ? "carmine"
                : color == MisterColors.COLOR_VIOLET
                ? "violet"
                : color == MisterColors.COLOR_BLUE
                ? "blue"
                : color == MisterColors.COLOR_DARK_BLUE
                ? "darkblue"
                : color == MisterColors.COLOR_JADE
                ? "jade"
                : color == MisterColors.COLOR_GAINSBOROUGH
                ? "gainsborough"
                : color == MisterColors.COLOR_GREY
                ? "gray"
                : color == MisterColors.COLOR_STRIPES
                ? "stripes"
                : null;
    }

    /**
     * Picks a drawable from the icon_acfeed_user family. Each case checks only gender == MALE, so
     * any non-MALE value gets the female image. Listed codes select their own pair of drawables.
     * Grey (-1) and unlisted codes such as 9 fall to default and get the grey pair.
     */
    public static int getMisterResourceId(int color, int gender) {
        // The 0 is never returned, because every case, including default, assigns res before
        // break.
        int res = 0;
        switch (color) {
            case MisterColors.COLOR_YELLOW:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_yellow
                        : R.drawable.icon_acfeed_user_female_yellow;
                break;
            case MisterColors.COLOR_ORANGE:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_orange
                        : R.drawable.icon_acfeed_user_female_orange;
                break;
            case MisterColors.COLOR_LIME:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_lime
                        : R.drawable.icon_acfeed_user_female_lime;
                break;
            case MisterColors.COLOR_SAFFRON:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_saffron
                        : R.drawable.icon_acfeed_user_female_saffron;
                break;
            case MisterColors.COLOR_RED:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_red
                        : R.drawable.icon_acfeed_user_female_red;
                break;
            case MisterColors.COLOR_CRIMSON:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_crimson
                        : R.drawable.icon_acfeed_user_female_crimson;
                break;
            case MisterColors.COLOR_BURGUNDY:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_burgundy
                        : R.drawable.icon_acfeed_user_female_burgundy;
                break;
            case MisterColors.COLOR_CARMINE:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_carmine
                        : R.drawable.icon_acfeed_user_female_carmine;
                break;
            case MisterColors.COLOR_VIOLET:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_violet
                        : R.drawable.icon_acfeed_user_female_violet;
                break;
            case MisterColors.COLOR_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_blue
                        : R.drawable.icon_acfeed_user_female_blue;
                break;
            case MisterColors.COLOR_DARK_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_darkblue
                        : R.drawable.icon_acfeed_user_female_darkblue;
                break;
            // Here, and in the other four getters, the JADE case names a female drawable spelled
            // differently from the male one. A rename in the resources must keep these references
            // in step, or the build fails.
            case MisterColors.COLOR_JADE:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_jade
                        : R.drawable.icon_acfeed_user_female_jadr;
                break;
            case MisterColors.COLOR_GAINSBOROUGH:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_gainsborough
                        : R.drawable.icon_acfeed_user_female_gainsborough;
                break;
            case MisterColors.COLOR_STRIPES:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_stripes
                        : R.drawable.icon_acfeed_user_female_stripes;
                break;
            // Catches COLOR_GREY as well as every unknown code, so these getters never return 0
            // and never throw for an out-of-range colour.
            default:
                res = gender == MALE
                        ? R.drawable.icon_acfeed_user_male_grey
                        : R.drawable.icon_acfeed_user_female_grey;
                break;
        }
        return res;
    }

    /**
     * Same switch as getMisterResourceId, but it picks from the icon_…_misters family. Unlisted
     * codes and grey map to the grey pair.
     */
    public static int getResourceId(int color, int gender) {
        int res = 0;
        switch (color) {
            case MisterColors.COLOR_YELLOW:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_yellow
                        : R.drawable.icon_female_misters_yellow;
                break;
            case MisterColors.COLOR_ORANGE:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_orange
                        : R.drawable.icon_female_misters_orange;
                break;
            case MisterColors.COLOR_LIME:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_lime
                        : R.drawable.icon_female_misters_lime;
                break;
            case MisterColors.COLOR_SAFFRON:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_saffron
                        : R.drawable.icon_female_misters_saffron;
                break;
            case MisterColors.COLOR_RED:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_red
                        : R.drawable.icon_female_misters_red;
                break;
            case MisterColors.COLOR_CRIMSON:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_crimson
                        : R.drawable.icon_female_misters_crimson;
                break;
            case MisterColors.COLOR_BURGUNDY:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_burgundy
                        : R.drawable.icon_female_misters_burgundy;
                break;
            case MisterColors.COLOR_CARMINE:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_carmine
                        : R.drawable.icon_female_misters_carmine;
                break;
            case MisterColors.COLOR_VIOLET:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_violet
                        : R.drawable.icon_female_misters_violet;
                break;
            case MisterColors.COLOR_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_blue
                        : R.drawable.icon_female_misters_blue;
                break;
            case MisterColors.COLOR_DARK_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_darkblue
                        : R.drawable.icon_female_misters_darkblue;
                break;
            case MisterColors.COLOR_JADE:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_jade
                        : R.drawable.icon_female_misters_jadr;
                break;
            // Gainsborough selects the "gay" drawables in this family, so its name and the
            // drawable names differ here.
            case MisterColors.COLOR_GAINSBOROUGH:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_gay
                        : R.drawable.icon_female_misters_gay;
                break;
            case MisterColors.COLOR_STRIPES:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_stripes
                        : R.drawable.icon_female_misters_stripes;
                break;
            default:
                res = gender == MALE
                        ? R.drawable.icon_male_misters_grey
                        : R.drawable.icon_female_misters_grey;
                break;
        }
        return res;
    }

    /**
     * Same switch shape, picking from the icon_…_profile family. Gainsborough again maps to the
     * "gay" pair, and unlisted codes map to grey.
     */
    public static int getProfileResourceId(int color, int gender) {
        int res = 0;
        switch (color) {
            case MisterColors.COLOR_YELLOW:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_yellow
                        : R.drawable.icon_female_profile_yellow;
                break;
            case MisterColors.COLOR_ORANGE:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_orange
                        : R.drawable.icon_female_profile_orange;
                break;
            case MisterColors.COLOR_LIME:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_lime
                        : R.drawable.icon_female_profile_lime;
                break;
            case MisterColors.COLOR_SAFFRON:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_saffron
                        : R.drawable.icon_female_profile_saffron;
                break;
            case MisterColors.COLOR_RED:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_red
                        : R.drawable.icon_female_profile_red;
                break;
            case MisterColors.COLOR_CRIMSON:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_crimson
                        : R.drawable.icon_female_profile_crimson;
                break;
            case MisterColors.COLOR_BURGUNDY:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_burgundy
                        : R.drawable.icon_female_profile_burgundy;
                break;
            case MisterColors.COLOR_CARMINE:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_carmine
                        : R.drawable.icon_female_profile_carmine;
                break;
            case MisterColors.COLOR_VIOLET:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_violet
                        : R.drawable.icon_female_profile_violet;
                break;
            case MisterColors.COLOR_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_blue
                        : R.drawable.icon_female_profile_blue;
                break;
            case MisterColors.COLOR_DARK_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_darkblue
                        : R.drawable.icon_female_profile_darkblue;
                break;
            case MisterColors.COLOR_JADE:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_jade
                        : R.drawable.icon_female_profile_jadr;
                break;
            // As in getResourceId, code 1001 maps to the "gay" drawables, not to ones named
            // "gainsborough".
            case MisterColors.COLOR_GAINSBOROUGH:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_gay
                        : R.drawable.icon_female_profile_gay;
                break;
            case MisterColors.COLOR_STRIPES:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_stripes
                        : R.drawable.icon_female_profile_stripes;
                break;
            default:
                res = gender == MALE
                        ? R.drawable.icon_male_profile_grey
                        : R.drawable.icon_female_profile_grey;
                break;
        }
        return res;
    }

    /**
     * Same switch shape, picking from the icon_…_dash family. The gainsborough, jade and default
     * cases follow the same pattern as getProfileResourceId.
     */
    public static int getDashResourceId(int color, int gender) {
        int res = 0;
        switch (color) {
            case MisterColors.COLOR_YELLOW:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_yellow
                        : R.drawable.icon_female_dash_yellow;
                break;
            case MisterColors.COLOR_ORANGE:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_orange
                        : R.drawable.icon_female_dash_orange;
                break;
            case MisterColors.COLOR_LIME:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_lime
                        : R.drawable.icon_female_dash_lime;
                break;
            case MisterColors.COLOR_SAFFRON:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_saffron
                        : R.drawable.icon_female_dash_saffron;
                break;
            case MisterColors.COLOR_RED:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_red
                        : R.drawable.icon_female_dash_red;
                break;
            case MisterColors.COLOR_CRIMSON:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_crimson
                        : R.drawable.icon_female_dash_crimson;
                break;
            case MisterColors.COLOR_BURGUNDY:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_burgundy
                        : R.drawable.icon_female_dash_burgundy;
                break;
            case MisterColors.COLOR_CARMINE:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_carmine
                        : R.drawable.icon_female_dash_carmine;
                break;
            case MisterColors.COLOR_VIOLET:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_violet
                        : R.drawable.icon_female_dash_violet;
                break;
            case MisterColors.COLOR_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_blue
                        : R.drawable.icon_female_dash_blue;
                break;
            case MisterColors.COLOR_DARK_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_darkblue
                        : R.drawable.icon_female_dash_darkblue;
                break;
            case MisterColors.COLOR_JADE:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_jade
                        : R.drawable.icon_female_dash_jadr;
                break;
            case MisterColors.COLOR_GAINSBOROUGH:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_gay
                        : R.drawable.icon_female_dash_gay;
                break;
            case MisterColors.COLOR_STRIPES:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_stripes
                        : R.drawable.icon_female_dash_stripes;
                break;
            default:
                res = gender == MALE
                        ? R.drawable.icon_male_dash_grey
                        : R.drawable.icon_female_dash_grey;
                break;
        }
        return res;
    }

    /**
     * Same switch shape, picking from the icon_post_user family. Like getMisterResourceId, it uses
     * "gainsborough" drawables for code 1001.
     */
    public static int getFeedResourceId(int color, int gender) {
        int res = 0;
        switch (color) {
            case MisterColors.COLOR_YELLOW:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_yellow
                        : R.drawable.icon_post_user_female_yellow;
                break;
            case MisterColors.COLOR_ORANGE:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_orange
                        : R.drawable.icon_post_user_female_orange;
                break;
            case MisterColors.COLOR_LIME:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_lime
                        : R.drawable.icon_post_user_female_lime;
                break;
            case MisterColors.COLOR_SAFFRON:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_saffron
                        : R.drawable.icon_post_user_female_saffron;
                break;
            case MisterColors.COLOR_RED:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_red
                        : R.drawable.icon_post_user_female_red;
                break;
            case MisterColors.COLOR_CRIMSON:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_crimson
                        : R.drawable.icon_post_user_female_crimson;
                break;
            case MisterColors.COLOR_BURGUNDY:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_burgundy
                        : R.drawable.icon_post_user_female_burgundy;
                break;
            case MisterColors.COLOR_CARMINE:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_carmine
                        : R.drawable.icon_post_user_female_carmine;
                break;
            case MisterColors.COLOR_VIOLET:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_violet
                        : R.drawable.icon_post_user_female_violet;
                break;
            case MisterColors.COLOR_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_blue
                        : R.drawable.icon_post_user_female_blue;
                break;
            case MisterColors.COLOR_DARK_BLUE:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_darkblue
                        : R.drawable.icon_post_user_female_darkblue;
                break;
            case MisterColors.COLOR_JADE:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_jade
                        : R.drawable.icon_post_user_female_jadr;
                break;
            case MisterColors.COLOR_GAINSBOROUGH:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_gainsborough
                        : R.drawable.icon_post_user_female_gainsborough;
                break;
            case MisterColors.COLOR_STRIPES:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_stripes
                        : R.drawable.icon_post_user_female_stripes;
                break;
            default:
                res = gender == MALE
                        ? R.drawable.icon_post_user_male_grey
                        : R.drawable.icon_post_user_female_grey;
                break;
        }
        return res;
    }

    /**
     * Fills sMaleNames from two pairs of parallel resource arrays: the improved pair first, then
     * the base pair. Index i of each int array supplies the key for index i of its string array. A
     * string array shorter than its int array throws ArrayIndexOutOfBoundsException. A code
     * present in both int arrays ends up with the base-array name, because SparseArray.put
     * replaces the earlier value.
     */
    private static void initMaleNames(Context mContext) {
        // The empty map is published before the loops run. If a loop then throws, getName sees a
        // non-null cache and never rebuilds it, so later lookups miss the absent codes.
        sMaleNames = new SparseArray<>();
        String[] arrayImprovedMisterMaleName = mContext.getResources()
                .getStringArray(R.array.array_txt_improved_mister_male_name);
        int[] arrayImprovedMisterColor = mContext.getResources()
                .getIntArray(R.array.arrayImprovedMisterColor);
        for (int i = 0; i < arrayImprovedMisterColor.length; i++) {
            sMaleNames.put(arrayImprovedMisterColor[i], arrayImprovedMisterMaleName[i]);
        }
        String[] arrayMisterMaleName = mContext.getResources()
                .getStringArray(R.array.array_txt_mister_male_name);
        int[] arrayMisterColor = mContext.getResources().getIntArray(R.array.arrayMisterColor);
        for (int i = 0; i < arrayMisterColor.length; i++) {
            sMaleNames.put(arrayMisterColor[i], arrayMisterMaleName[i]);
        }
    }

    /**
     * Public, so it can be called outside getName. Each call replaces sFemaleNames with a freshly
     * built map, using the same improved-then-base order and overwrite rule as initMaleNames.
     */
    public static void initFemaleNames(Context mContext) {
        sFemaleNames = new SparseArray<>();
        String[] arrayImprovedMisterFemaleName = mContext.getResources()
                .getStringArray(R.array.array_txt_improved_mister_female_name);
        int[] arrayImprovedMisterColor = mContext.getResources()
                .getIntArray(R.array.arrayImprovedMisterColor);
        for (int i = 0; i < arrayImprovedMisterColor.length; i++) {
            sFemaleNames.put(arrayImprovedMisterColor[i], arrayImprovedMisterFemaleName[i]);
        }
        String[] arrayMisterFemaleName = mContext.getResources()
                .getStringArray(R.array.array_txt_mister_female_name);
        int[] arrayMisterColor = mContext.getResources().getIntArray(R.array.arrayMisterColor);
        for (int i = 0; i < arrayMisterColor.length; i++) {
            sFemaleNames.put(arrayMisterColor[i], arrayMisterFemaleName[i]);
        }
    }

    /**
     * MALE reads sMaleNames, and any other gender reads sFemaleNames. Each cache is built on first
     * need, so the Context matters only on that call. For example, the first getName(ctx, 7,
     * FEMALE) builds sFemaleNames and returns its entry for key 7. A code that neither int array
     * contains, including -1 unless a resource lists it, returns null, not "".
     */
    public static String getName(Context mContext, int color, int gender) {
        // The empty-string start value is always overwritten by a SparseArray.get result, which is
        // null for a missing key.
        String response = "";
        if (gender == MALE) {
            if (sMaleNames == null) {
                initMaleNames(mContext);
            }
            response = sMaleNames.get(color);
        } else {
            if (sFemaleNames == null) {
                initFemaleNames(mContext);
            }
            response = sFemaleNames.get(color);
        }
        return response;
    }

    /**
     * Grey is handled first and read from a string resource on every call, without caching, so it
     * works even if the colour arrays do not list -1. Any other code goes through the lazily built
     * colour cache for the gender and returns null if that code is not a key.
     */
    public static String getColorName(Context mContext, int color, int gender) {
        String response = "";
        // As in getName, only MALE selects the male strings, and every other gender value uses the
        // female branch.
        if (gender == MALE) {
            if (color == MisterColors.COLOR_GREY) {
                response = mContext.getResources().getString(R.string.txt_misters_male_color_grey);
            } else {
                if (sMaleColors == null) {
                    initMaleColors(mContext);
                }
                response = sMaleColors.get(color);
            }
        } else {
            if (color == MisterColors.COLOR_GREY) {
                response = mContext.getResources().getString(R.string.txt_misters_female_color_grey);
            } else {
                if (sFemaleColors == null) {
                    initFemaleColors(mContext);
                }
                response = sFemaleColors.get(color);
            }
        }
        return response;
    }

    /**
     * Builds sMaleColors by the same steps as initMaleNames, but from the text_color string
     * arrays. It pairs them with the same two int arrays, so each text-colour array must line up
     * index for index with its int array.
     */
    private static void initMaleColors(Context mContext) {
        sMaleColors = new SparseArray<>();
        String[] arrayImprovedMisterMaleTextColor = mContext.getResources()
                .getStringArray(R.array.array_txt_improved_mister_text_color_male);
        int[] arrayImprovedMisterColor = mContext.getResources()
                .getIntArray(R.array.arrayImprovedMisterColor);
        for (int i = 0; i < arrayImprovedMisterColor.length; i++) {
            sMaleColors.put(arrayImprovedMisterColor[i], arrayImprovedMisterMaleTextColor[i]);
        }
        String[] arrayMisterMaleColor = mContext.getResources()
                .getStringArray(R.array.array_txt_mister_text_color_male);
        int[] arrayMisterColor = mContext.getResources().getIntArray(R.array.arrayMisterColor);
        for (int i = 0; i < arrayMisterColor.length; i++) {
            sMaleColors.put(arrayMisterColor[i], arrayMisterMaleColor[i]);
        }
    }

    /**
     * Public, like initFemaleNames. Calling it rebuilds sFemaleColors, and entries from the base
     * arrays overwrite improved entries that share a code.
     */
    public static void initFemaleColors(Context mContext) {
        sFemaleColors = new SparseArray<>();
        String[] arrayImprovedMisterFemaleTextColors = mContext.getResources()
                .getStringArray(R.array.array_txt_improved_mister_text_color_female);
        int[] arrayImprovedMisterColor = mContext.getResources()
                .getIntArray(R.array.arrayImprovedMisterColor);
        for (int i = 0; i < arrayImprovedMisterColor.length; i++) {
            sFemaleColors.put(arrayImprovedMisterColor[i], arrayImprovedMisterFemaleTextColors[i]);
        }
        String[] arrayMisterFemaleName = mContext.getResources()
                .getStringArray(R.array.array_txt_mister_text_color_female);
        int[] arrayMisterColor = mContext.getResources().getIntArray(R.array.arrayMisterColor);
        for (int i = 0; i < arrayMisterColor.length; i++) {
            sFemaleColors.put(arrayMisterColor[i], arrayMisterFemaleName[i]);
        }
    }

}
