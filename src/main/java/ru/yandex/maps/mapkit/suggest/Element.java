/*
 * Holds one suggestion entry and moves it through an Archive. The entry has a required type,
 * display text and search text, an optional localized distance and a list of Highlight entries.
 * The full constructor routes each single-valued field through its setter, so it applies the same
 * null checks as later updates.
 */
package ru.yandex.maps.mapkit.suggest;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.LocalizedValue;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Element extends Serializable
{
    public static final Creator<Element> CREATOR = new Creator<Element>(Element.class);
    public static enum Type
    {
        TOPONYM,
        BUSINESS,
        CATEGORY,
        CHAIN
    }

    public Element() {}

    public Element(final Type aType,
                   final String aDisplayText,
                   final String aSearchText,
                   final LocalizedValue aDistance,
                   final ArrayList<Highlight> aHighlights)
    {
        setType(aType);
        setDisplayText(aDisplayText);
        setSearchText(aSearchText);
        setDistance(aDistance);
        // Copies the caller's items into this object's final list, so later changes to aHighlights
        // do not reach it; a null list makes addAll throw NullPointerException.
        highlights.addAll(aHighlights);
    }

    public Type getType()
    {
        return type;
    }

    public void setType(final Type aType)
    {
        JniHelpers.checkNotNull(aType);
        type = aType;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public void setDisplayText(final String aDisplayText)
    {
        JniHelpers.checkNotNull(aDisplayText);
        displayText = aDisplayText;
    }

    public String getSearchText()
    {
        return searchText;
    }

    public void setSearchText(final String aSearchText)
    {
        JniHelpers.checkNotNull(aSearchText);
        searchText = aSearchText;
    }

    public LocalizedValue getDistance()
    {
        return distance;
    }

    /**
     * Accepts null, which matches the optional-struct form serialize uses for distance.
     */
    public void setDistance(final LocalizedValue aDistance)
    {
        distance = aDistance;
    }

    /**
     * Returns the live list; with no setter, this is how callers add or remove highlights.
     */
    public ArrayList<Highlight> getHighlights()
    {
        return highlights;
    }

    public void serialize(final Archive aArchive)
    {
        type = aArchive.addEnum(type, Type.class);
        displayText = aArchive.add(displayText);
        searchText = aArchive.add(searchText);
        distance = aArchive.addOptionalStruct(distance, LocalizedValue.class);
        // Not reassigned, because the final list is passed in place.
        aArchive.addList(highlights, Highlight.class);
    }

    private Type type;
    private String displayText;
    private String searchText;
    private LocalizedValue distance;
    private final ArrayList<Highlight> highlights = new ArrayList<Highlight>();
}
