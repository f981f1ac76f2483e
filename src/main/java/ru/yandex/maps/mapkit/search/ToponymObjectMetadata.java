/*
 * Holds the metadata for a toponym result and moves it through an Archive. The outer class keeps a
 * required Address, an optional Precision and an optional ToponymInfo. ToponymInfo carries a
 * required balloon point, a required Houses, a list of geometries of mixed kinds and a flag. Each
 * serialize passes its fields to the archive in declaration order and stores back what the archive
 * returns.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.GeoObjectMetadata;
import ru.yandex.maps.mapkit.geometry.CircleGeometry;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.geometry.IGeometry;
import ru.yandex.maps.mapkit.geometry.PolygonGeometry;
import ru.yandex.maps.mapkit.geometry.PolylineGeometry;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class ToponymObjectMetadata extends GeoObjectMetadata
{
    public static final Creator<ToponymObjectMetadata> CREATOR = new Creator<ToponymObjectMetadata>(ToponymObjectMetadata.class);
    
    /**
     * Leaves every field null, so call setAddress before archiving; serialize passes address
     * through addStruct, not the optional form.
     */
    public ToponymObjectMetadata() {}

    public ToponymObjectMetadata(final Address aAddress)
    {
        setAddress(aAddress);
    }

    public Address getAddress()
    {
        return address;
    }

    /**
     * Rejects null, which matches serialize: address goes through addStruct, while precision and
     * toponymInfo use the optional forms.
     */
    public void setAddress(final Address aAddress)
    {
        JniHelpers.checkNotNull(aAddress);
        address = aAddress;
    }

    public Precision getPrecision()
    {
        return precision;
    }

    /**
     * Accepts null, since precision is archived with addOptionalEnum.
     */
    public void setPrecision(final Precision aPrecision)
    {
        precision = aPrecision;
    }

    public ToponymInfo getToponymInfo()
    {
        return toponymInfo;
    }

    public void setToponymInfo(final ToponymInfo aToponymInfo)
    {
        toponymInfo = aToponymInfo;
    }

    /**
     * Each field is reassigned from the archive's return value in the fixed order address,
     * precision, toponymInfo. Reordering these calls, or switching a field between plain and
     * optional forms, changes what the archive handles at each step.
     */
    public void serialize(final Archive aArchive)
    {
        address = aArchive.addStruct(address, Address.class);
        precision = aArchive.addOptionalEnum(precision, Precision.class);
        toponymInfo = aArchive.addOptionalStruct(toponymInfo, ToponymInfo.class);
    }

    private Address address;
    private Precision precision;
    private ToponymInfo toponymInfo;

    public static final class ToponymInfo extends Serializable
    {
        public static final Creator<ToponymInfo> CREATOR = new Creator<ToponymInfo>(ToponymInfo.class);

        public ToponymInfo() {}

        public ToponymInfo(
            final GeoPoint aBalloonPoint,
            final Houses aHouses,
            final boolean aIsUserData)
        {
            setBallonPoint(aBalloonPoint);
            setHouses(aHouses);
            setIsUserData(aIsUserData);
        }

        public GeoPoint getBallonPoint()
        {
            return balloonPoint;
        }

        public void setBallonPoint(final GeoPoint aBallonPoint)
        {
            JniHelpers.checkNotNull(aBallonPoint);
            balloonPoint = aBallonPoint;
        }

        public Houses getHouses()
        {
            return houses;
        }

        public void setHouses(final Houses aHouses)
        {
            JniHelpers.checkNotNull(aHouses);
            houses = aHouses;
        }

        /**
         * Returns the live list rather than a copy. The field is final and has no setter, so
         * callers add or remove geometries through this reference.
         */
        public ArrayList<IGeometry> getHighlightGeometry()
        {
            return highlightGeometry;
        }

        public boolean isUserData()
        {
            return isUserData;
        }

        public void setIsUserData(final boolean aIsUserData)
        {
            isUserData = aIsUserData;
        }

        public void serialize(final Archive aArchive)
        {
            balloonPoint = aArchive.addStruct(balloonPoint, GeoPoint.class);
            houses = aArchive.addStruct(houses, Houses.class);
            // The final list is passed in place rather than reassigned. Its elements are limited
            // to the five geometry classes named here.
            aArchive.addListVariant(highlightGeometry,
                                    GeoPoint.class,
                                    GeoBounds.class,
                                    CircleGeometry.class,
                                    PolylineGeometry.class,
                                    PolygonGeometry.class);
            isUserData = aArchive.add(isUserData);
        }

        private GeoPoint balloonPoint;
        private Houses houses;
        private final ArrayList<IGeometry> highlightGeometry = new ArrayList<IGeometry>();
        private boolean isUserData;
    }
}
