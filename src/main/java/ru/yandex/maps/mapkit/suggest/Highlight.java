/*
 * Describes one highlighted span as a type, EXACT or CLOSE, plus start and end integers. serialize
 * moves the three through an Archive in that order.
 */
package ru.yandex.maps.mapkit.suggest;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class Highlight extends Serializable
{
    public static final Creator<Highlight> CREATOR = new Creator<Highlight>(Highlight.class);
    public static enum Type
    {
        EXACT,
        CLOSE
    }

    public Highlight() {}

    /**
     * Only the type is checked for null. start and end are stored without any range or order
     * check, so a start greater than end is kept as given.
     */
    public Highlight(final Type aType, final int aStart, final int aEnd)
    {
        setType(aType);
        setStart(aStart);
        setEnd(aEnd);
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

    public int getStart()
    {
        return start;
    }

    public void setStart(final int aStart)
    {
        start = aStart;
    }

    public int getEnd()
    {
        return end;
    }

    public void setEnd(final int aEnd)
    {
        end = aEnd;
    }

    public void serialize(final Archive aArchive)
    {
        type = aArchive.addEnum(type, Type.class);
        start = aArchive.add(start);
        end = aArchive.add(end);
    }

    private Type type;
    private int start;
    private int end;
}
