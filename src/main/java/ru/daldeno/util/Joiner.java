/*
 * Concatenates one string field of each element in a collection, with the delimiter only between
 * neighbours. joinGeoAdresses, join and both joinMedia overloads map a null collection to null;
 * joinTags and joinItemAdresses iterate it directly, which throws NullPointerException on null.
 */
package ru.daldeno.util;

import java.util.Collection;
import java.util.List;

import ru.daldeno.proto.entities.Geo;
import ru.daldeno.proto.entities.Item;
import ru.daldeno.proto.entities.Media;
import ru.daldeno.proto.entities.Tag;

public class Joiner {
    public static String joinMedia(Collection<Media> collection) {
        // Space-delimited shorthand; e.g. urls a and b give "a b".
        return joinMedia(collection, " ");
    }

    public static String joinGeoAdresses(Collection<Geo> collection, String delimiter) {
        StringBuilder sb = null;
        String result = null;

        if (collection == null) {
            result = null;
        } else {
            sb = new StringBuilder();
            boolean first = true;


            for (Geo elem : collection) {
                // The first flag skips the delimiter before the first element, so addresses A and
                // B with ", " give "A, B", and an empty collection gives an empty string.
                if (!first) {
                    sb.append(delimiter);
                }
                first = false;
                // StringBuilder.append writes a null address as the text "null".
                sb.append(elem.address);
            }

            result = sb.toString();
        }
        return result;
    }

    public static String joinMedia(Collection<Media> collection, String delimiter) {
        StringBuilder sb = null;
        String result = null;

        if (collection == null) {
            result = null;
        } else {
            sb = new StringBuilder();
            boolean first = true;


            for (Media elem : collection) {
                if (!first) {
                    sb.append(delimiter);
                }
                first = false;
                sb.append(elem.url);
            }

            result = sb.toString();
        }
        return result;
    }

    /**
     * Null elements are appended as "null", and duplicates are kept in iteration order.
     */
    public static String join(Collection<String> collection, String delimiter) {
        StringBuilder sb = null;
        String result = null;

        if (collection == null) {
            result = null;
        } else {
            sb = new StringBuilder();
            boolean first = true;


            for (String elem : collection) {
                if (!first) {
                    sb.append(delimiter);
                }
                first = false;
                sb.append(elem);
            }

            result = sb.toString();
        }
        return result;
    }

    public static String joinTags(Collection<Tag> collection, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Tag elem : collection) {
            if (!first) {
                sb.append(delimiter);
            }
            first = false;
            sb.append(elem.title);
        }

        return sb.toString();
    }

    public static String joinItemAdresses(List<Item> list, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (Item elem : list) {
            if (!first) {
                sb.append(delimiter);
            }
            first = false;
            // Each item needs a non-null geo, since its address is read through it.
            sb.append(elem.geo.address);
        }

        return sb.toString();
    }
}
