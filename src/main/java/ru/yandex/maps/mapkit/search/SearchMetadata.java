/*
 * Carries the summary of a search response: the number of items found, how results are to be
 * displayed, and the sort type and sort origin. It also holds an optional show point, bounding box
 * and toponym, plus a list of per-source metadata. Only found and displayType are required; every
 * other single field goes to the archive through an optional call, so null means absent. The
 * source list is typed by the abstract SourceMetadata and is serialized as a variant over two
 * concrete metadata classes.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.GeoObject;
import ru.yandex.maps.mapkit.geometry.GeoBounds;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.JniHelpers;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class SearchMetadata extends Serializable {

    // Desired way of displaying search results:
    // - collection of 'proper' geometries or
    // - list of texts.
    public enum DisplayType {
        DISPLAY_TYPE_SINGLE,
        DISPLAY_TYPE_MULTIPLE,
    }

    // Type of sort.
    public enum SortType {
        SORT_RANK,
        SORT_DISTANCE,
    }

    // Origin of sorting.
    public enum SortOrigin {
        SORT_ORIGIN_USER,
        SORT_ORIGIN_QUERY,
        SORT_ORIGIN_REQUEST,
    }

    public static final Serializable.Creator<SearchMetadata> CREATOR = new Serializable.Creator<SearchMetadata>(SearchMetadata.class);

    public SearchMetadata() {
    }

    /**
     * Leaves all optional fields null and the source list empty.
     */
    public SearchMetadata(int aFound, DisplayType aDisplayType) {
        setFound(aFound);
        setDisplayType(aDisplayType);
    }

    public int getFound() {
        return found;
    }

    /**
     * Number of found items
     */
    public void setFound(int aFound) {
        JniHelpers.checkPositive(aFound);
        found = aFound;
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    /**
     * Desired way of displaying search results:
     * - collection of 'proper' geometries or
     * - list of texts.
     */
    public void setDisplayType(DisplayType aDisplayType) {
        JniHelpers.checkNotNull(aDisplayType);
        displayType = aDisplayType;
    }

    public SortType getSortType() {
        return sortType;
    }

    /**
     * Type of the current sort operation
     */
    public void setDisplayType(SortType aSortType) {
        // This overload is chosen by a SortType argument and stores sortType, not displayType;
        // null is allowed and means no sort type.
        sortType = aSortType;
    }

    public SortOrigin getSortOrigin() {
        return sortOrigin;
    }

    /**
     * Origin of the current sort type.
     */
    public void setDisplayOrigin(SortOrigin aSortOrigin) {
        // Stores sortOrigin with no null check, since it is serialized as an optional enum.
        sortOrigin = aSortOrigin;
    }

    public GeoPoint getShowPoint() {
        return showPoint;
    }

    /**
     * Point better to put to map center
     */
    public void setShowPoint(GeoPoint aShowPoint) {
        showPoint = aShowPoint;
    }

    public GeoBounds getBoundingBox() {
        return boundingBox;
    }

    /**
     * Bounding box of the result
     */
    public void setBoundingBox(GeoBounds aBoundingBox) {
        boundingBox = aBoundingBox;
    }

    public GeoObject getToponym() {
        return toponym;
    }

    public void setToponym(GeoObject aToponym) {
        toponym = aToponym;
    }

    /**
     * Returns the live list; entries added here are what serialize records.
     */
    public ArrayList<SourceMetadata> getSourceMetadata() {
        return sourceMetadata;
    }

    @Override
    public void serialize(Archive aArchive) {
        found = aArchive.add(found);
        // Fields go to the archive in declaration order; enums use addEnum or addOptionalEnum, and
        // the geometry and toponym types use addOptionalStruct.
        displayType = aArchive.addEnum(displayType, DisplayType.class);
        sortType = aArchive.addOptionalEnum(sortType, SortType.class);
        sortOrigin = aArchive.addOptionalEnum(sortOrigin, SortOrigin.class);
        showPoint = aArchive.addOptionalStruct(showPoint, GeoPoint.class);
        boundingBox = aArchive.addOptionalStruct(boundingBox, GeoBounds.class);
        toponym = aArchive.addOptionalStruct(toponym, GeoObject.class);
        // The list is handed over without reassignment, and the archive is given
        // ToponymResultMetadata and BusinessResultMetadata as the possible kinds of element.
        aArchive.addListVariant(sourceMetadata, ToponymResultMetadata.class, BusinessResultMetadata.class);
    }

    private int found = 0;

    /**
     * A default, so a no-argument instance has the required display type before any setter runs.
     */
    private DisplayType displayType = DisplayType.DISPLAY_TYPE_SINGLE;

    private SortType sortType;

    private SortOrigin sortOrigin;

    private GeoPoint showPoint;

    private GeoBounds boundingBox;

    private GeoObject toponym;

    private final ArrayList<SourceMetadata> sourceMetadata = new ArrayList<SourceMetadata>();

}
