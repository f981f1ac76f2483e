/*
 * Pairs a link type with an Attribution.Link and an optional aref string, serialized in the order
 * aref, type, link.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.Attribution;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Link extends Serializable {

    public enum Type {
        SELF,
        SOCIAL,
        ATTRIBUTION,
        SHOWTIMES,
        BOOKING,
    }

    public static final Serializable.Creator<Link> CREATOR = new Serializable.Creator<Link>(Link.class);

    /**
     * link stays null until setLink or the two-argument constructor sets it.
     */
    public Link() {
    }

    public Link(Type aType, Attribution.Link aLink) {
        setType(aType);
        setLink(aLink);
    }

    // Optional link id.
    public String getAref() {
        return aref;
    }

    // Optional link id.
    public void setAref(String aAref) {
        aref = aAref;
    }

    // Link type.
    public Type getType() {
        return type;
    }

    // Link type.
    public void setType(Type aType) {
        JniHelpers.checkNotNull(aType);
        type = aType;
    }

    public Attribution.Link getLink() {
        return link;
    }

    public void setLink(Attribution.Link aLink) {
        JniHelpers.checkNotNull(aLink);
        link = aLink;
    }

    @Override
    public void serialize(Archive aArchive) {
        aref = aArchive.addOptional(aref);
        type = aArchive.addEnum(type, Type.class);
        link = aArchive.addStruct(link, Attribution.Link.class);
    }

    private String aref;

    /**
     * Defaults to SOCIAL, so an object made with the no-argument constructor already has a type
     * before any setter runs.
     */
    private Type type = Type.SOCIAL;

    private Attribution.Link link;

}
