/*
 * Describes one house as a required number string and a required GeoPoint position; both setters
 * check their argument with JniHelpers.checkNotNull, and serialize passes the name, then the
 * position, to the archive.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class House extends Serializable {

    public static final Serializable.Creator<House> CREATOR = new Serializable.Creator<House>(House.class);

    /**
     * Leaves name and position null until they are set.
     */
    public House() {
    }

    public House(String aName, GeoPoint aPosition) {
        setName(aName);
        setPosition(aPosition);
    }

    // House number (like 1, 12, 153)
    public String getName() {
        return name;
    }

    // House number (like 1, 12, 153)
    public void setName(String aName) {
        JniHelpers.checkNotNull(aName);
        name = aName;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint aPosition) {
        JniHelpers.checkNotNull(aPosition);
        position = aPosition;
    }

    @Override
    public void serialize(Archive aArchive) {
        name = aArchive.add(name);
        // Position goes through addStruct as a GeoPoint, after the name.
        position = aArchive.addStruct(position, GeoPoint.class);
    }

    private String name;

    private GeoPoint position;

}
