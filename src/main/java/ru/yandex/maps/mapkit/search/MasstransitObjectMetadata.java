/*
 * Holds mass transit metadata for a geo object as a list of stops, each with a name, a localized
 * distance, a colour style and a GeoPoint. Style wraps one ARGB colour int. Stop passes all four
 * parts through JniHelpers.checkNotNull in its setters. The outer class only serializes its stop
 * list. Its constructor is package-private, so only code in this package can call new on it, while
 * outside code reads the stops through getStop.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.GeoObjectMetadata;
import ru.yandex.maps.mapkit.LocalizedValue;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class MasstransitObjectMetadata extends GeoObjectMetadata {

    public static final class Style extends Serializable {

        public static final Serializable.Creator<Style> CREATOR = new Serializable.Creator<Style>(Style.class);

        public Style() {
        }

        /**
         * Takes the packed ARGB int as is; for example 0xFF0000FF is opaque blue and, as a signed
         * int, equals -16776961.
         */
        public Style(int aColor) {
            color = aColor;
        }

        /**
         * Color as an integer in ARGB format.
         */
        public int getColor() {
            return color;
        }

        /**
         * Color as an integer in ARGB format.
         */
        public void setColor(int aColor) {
            color = aColor;
        }

        @Override
        public void serialize(Archive aArchive) {
            // Uses addColor rather than plain add, so the archive handles the int as a colour.
            color = aArchive.addColor(color);
        }

        private int color;

    }

    public static final class Stop extends Serializable {

        public static final Serializable.Creator<Stop> CREATOR = new Serializable.Creator<Stop>(Stop.class);

        public Stop() {
        }

        /**
         * All four arguments go through the setters that call JniHelpers.checkNotNull.
         */
        public Stop(String aName, LocalizedValue aDistance, Style aStyle, GeoPoint aPoint) {
            setName(aName);
            setDistance(aDistance);
            setStyle(aStyle);
            setPoint(aPoint);
        }

        public String getName() {
            return name;
        }

        public void setName(String aName) {
            JniHelpers.checkNotNull(aName);
            name = aName;
        }

        public LocalizedValue getDistance() {
            return distance;
        }

        public void setDistance(LocalizedValue aDistance) {
            JniHelpers.checkNotNull(aDistance);
            distance = aDistance;
        }

        public Style getStyle() {
            return style;
        }

        public void setStyle(Style aStyle) {
            JniHelpers.checkNotNull(aStyle);
            style = aStyle;
        }

        public GeoPoint getPoint() {
            return point;
        }

        public void setPoint(GeoPoint aPoint) {
            JniHelpers.checkNotNull(aPoint);
            point = aPoint;
        }

        @Override
        public void serialize(Archive aArchive) {
            // The order is name, distance, style, point; the nested Style is passed as a struct
            // just like the library types.
            name = aArchive.add(name);
            distance = aArchive.addStruct(distance, LocalizedValue.class);
            style = aArchive.addStruct(style, Style.class);
            point = aArchive.addStruct(point, GeoPoint.class);
        }

        private String name;

        private LocalizedValue distance;

        private Style style;

        private GeoPoint point;

    }

    public static final Serializable.Creator<MasstransitObjectMetadata> CREATOR = new Serializable.Creator<MasstransitObjectMetadata>(MasstransitObjectMetadata.class);

    /**
     * Package-private, unlike the other constructors in these classes.
     */
    MasstransitObjectMetadata() {
    }

    public ArrayList<Stop> getStop() {
        return stop;
    }

    @Override
    public void serialize(Archive aArchive) {
        // The final stop list is handed over without reassignment, so the archive works on this
        // same list.
        aArchive.addList(stop, Stop.class);
    }

    private final ArrayList<Stop> stop = new ArrayList<Stop>();

}
