/*
 * Describes opening hours as a required text string plus a list of Availability entries, and moves
 * them through an Archive. Each Availability pairs a bitmask of days with a list of TimeInterval
 * entries. Each TimeInterval has an OpeningHoursType and optional from and to values.
 * WorkingHours.serialize archives the text and then the availabilities list, naming Availability
 * as its element class; Availability does the same for its TimeInterval list.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class WorkingHours extends Serializable
{
    public static final Creator<WorkingHours> CREATOR = new Creator<WorkingHours>(WorkingHours.class);
    public final static class Availability extends Serializable
    {
        public static final Creator<Availability> CREATOR = new Creator<Availability>(Availability.class);
        public Availability() {}

        /**
         * Day flags are distinct powers of two, so they combine with bitwise or and are tested
         * with bitwise and. For example, MONDAY | FRIDAY is 2 | 32 = 34, and (34 & FRIDAY) != 0
         * shows that Friday is included.
         */
        public static final int SUNDAY = 1;
        public static final int MONDAY = 2;
        public static final int TUESDAY = 4;
        public static final int WEDNESDAY = 8;
        public static final int THURSDAY = 16;
        public static final int FRIDAY = 32;
        public static final int SATURDAY = 64;
        /**
         * WEEKDAYS is 2+4+8+16+32 = 62 and WEEKEND is 1+64 = 65. Together they make 127, which is
         * every bit from SUNDAY to SATURDAY.
         */
        public static final int WEEKDAYS = MONDAY | TUESDAY | WEDNESDAY |
            THURSDAY | FRIDAY;
        public static final int WEEKEND = SUNDAY | SATURDAY;
        public static final int EVERYDAY = 127;

        public int getDays()
        {
            return days;
        }

        /**
         * Stores the mask as given with no range check, so bits above SATURDAY are kept.
         */
        public void setDays(final int aDays)
        {
            days = aDays;
        }

        public ArrayList<TimeInterval> getTimeIntervals()
        {
            return timeIntervals;
        }

        public void setTimeIntervals(final ArrayList<TimeInterval> aTimeIntervals)
        {
            JniHelpers.checkNotNull(aTimeIntervals);
            timeIntervals = aTimeIntervals;
        }

        public void serialize(final Archive aArchive)
        {
            days = aArchive.add(days);
            timeIntervals = aArchive.addList(timeIntervals, TimeInterval.class);
        }

        /**
         * Defaults to EVERYDAY, so a new Availability covers all seven days until setDays narrows
         * it.
         */
        private int days = 127;
        private ArrayList<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
    }

    public static class TimeInterval extends Serializable
    {
        public static final Creator<TimeInterval> CREATOR = new Creator<TimeInterval>(TimeInterval.class);
        public static enum OpeningHoursType
        {
            OPENING_HOURS_INTERVAL,
            OPENING_HOURS_TWENTY_FOUR_HOURS
        }

        public TimeInterval() {}

        public OpeningHoursType getType()
        {
            return type;
        }

        public void setType(final OpeningHoursType aType)
        {
            JniHelpers.checkNotNull(aType);
            type = aType;
        }

        public Integer getFrom()
        {
            return from;
        }

        public void setFrom(final Integer aFrom)
        {
            from = aFrom;
        }

        public Integer getTo()
        {
            return to;
        }

        public void setTo(final Integer aTo)
        {
            to = aTo;
        }

        public void serialize(final Archive aArchive)
        {
            type = aArchive.addEnum(type,
                    OpeningHoursType.class);
            from = aArchive.addOptional(from);
            to = aArchive.addOptional(to);
        }

        /**
         * Defaults to a plain interval. setType rejects null, so type can only be changed to
         * another non-null value.
         */
        private OpeningHoursType type = OpeningHoursType.OPENING_HOURS_INTERVAL;
        /**
         * Both ends are boxed Integers archived with addOptional, so either may be null.
         */
        private Integer from;
        private Integer to;
    }

    public WorkingHours() {}

    public WorkingHours(final String aText)
    {
        setText(aText);
    }

    public String getText()
    {
        return text;
    }

    public void setText(final String aText)
    {
        JniHelpers.checkNotNull(aText);
        text = aText;
    }

    public ArrayList<Availability> getAvailabilities()
    {
        return availabilities;
    }

    public void serialize(final Archive aArchive)
    {
        text = aArchive.add(text);
        // The list is final and has no setter, so it is handed to the archive in place, and
        // callers change it through getAvailabilities.
        aArchive.addList(availabilities, Availability.class);
    }

    private String text;
    private final ArrayList<Availability> availabilities = new ArrayList<Availability>();
}
