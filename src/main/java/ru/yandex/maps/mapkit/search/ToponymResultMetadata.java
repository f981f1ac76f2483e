/*
 * Carries a result count and optional response details for a toponym search, and moves them
 * through an Archive. The outer class stores found as a plain int and responseInfo as an optional
 * struct. The nested ResponseInfo holds a Mode, GEOCODE or REVERSE, archived as a plain enum, and
 * an accuracy archived as an optional value.
 */
package ru.yandex.maps.mapkit.search;

import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class ToponymResultMetadata extends SourceMetadata
{
    public static final Creator<ToponymResultMetadata> CREATOR = new Creator<ToponymResultMetadata>(ToponymResultMetadata.class);
    
    public ToponymResultMetadata() {}
    
    /**
     * Assigns both fields directly, so found skips the checkPositive call that the one-argument
     * form makes through setFound, and responseInfo may be null.
     */
    public ToponymResultMetadata(final int aFound,
                                 final ResponseInfo aResponseInfo)
    {
        found = aFound;
        responseInfo = aResponseInfo;
    }

    public ToponymResultMetadata(final int aFound)
    {
        setFound(aFound);
    }

    public int getFound()
    {
        return found;
    }

    public void setFound(final int aFound)
    {
        JniHelpers.checkPositive(aFound);
        found = aFound;
    }

    public ResponseInfo getResponseInfo()
    {
        return responseInfo;
    }

    public void setResponseInfo(final ResponseInfo aResponseInfo)
    {
        responseInfo = aResponseInfo;
    }

    public void serialize(final Archive aArchive)
    {
        // found goes through the plain add, while responseInfo uses the optional-struct form that
        // admits null.
        found = aArchive.add(found);
        responseInfo = aArchive.addOptionalStruct(responseInfo, ResponseInfo.class);
    }

    private int found;
    private ResponseInfo responseInfo;

    public static final class ResponseInfo extends Serializable
    {
        public static final Creator<ResponseInfo> CREATOR = new Creator<ResponseInfo>(ResponseInfo.class);
        public static enum Mode { GEOCODE, REVERSE };

        public ResponseInfo() {}

        /**
         * Neither argument is checked. accuracy is a boxed Double, so null is allowed and matches
         * addOptional in serialize, while mode is archived with addEnum.
         */
        public ResponseInfo(final Mode aMode, final Double aAccuracy)
        {
            mode = aMode;
            accuracy = aAccuracy;
        }

        public Mode getMode()
        {
            return mode;
        }

        public void setMode(final Mode aMode)
        {
            mode = aMode;
        }

        public Double getAccuracy()
        {
            return accuracy;
        }

        public void setAccuracy(final Double aAccuracy)
        {
            accuracy = aAccuracy;
        }

        public void serialize(final Archive aArchive)
        {
            mode = aArchive.addEnum(mode, Mode.class);
            accuracy = aArchive.addOptional(accuracy);
        }

        private Mode mode;
        private Double accuracy;
    }
}
