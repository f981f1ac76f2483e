/*
 * Wraps a list of House entries so the whole list can be serialized as one object.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Houses extends Serializable {

    public static final Serializable.Creator<Houses> CREATOR = new Serializable.Creator<Houses>(Houses.class);

    public Houses() {
    }

    /**
     * Copies the elements in; getHouses returns the live list, not a copy.
     */
    public Houses(ArrayList<House> aHouses) {
        houses.addAll(aHouses);
    }

    public ArrayList<House> getHouses() {
        return houses;
    }

    @Override
    public void serialize(Archive aArchive) {
        aArchive.addList(houses, House.class);
    }

    private final ArrayList<House> houses = new ArrayList<House>();

}
