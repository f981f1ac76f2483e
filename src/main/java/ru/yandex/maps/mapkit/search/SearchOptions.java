/*
 * Collects the options for a search request: search type and snippet bitfields, a result limit,
 * geometry and verbosity flags, business filters, the user position and sorting. Setters return
 * this, so calls chain, for example new SearchOptions().setSearchType(SEARCH_TYPE_GEO |
 * SEARCH_TYPE_BIZ).setResults(10). Unset object fields stay null and go to the archive through
 * optional calls.
 */
package ru.yandex.maps.mapkit.search;

import java.util.ArrayList;

import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.internals.Archive;
import ru.yandex.maps.mapkit.internals.Serializable;

public final class SearchOptions extends Serializable {

    public static final Serializable.Creator<SearchOptions> CREATOR = new Serializable.Creator<SearchOptions>(SearchOptions.class);

    // Geographical objects: locations, buildings, etc.
    public static final int SEARCH_TYPE_GEO = 1;
    // Businesses.
    public static final int SEARCH_TYPE_BIZ = 2;
    /**
     * Each search type is its own power of two, so types combine with bitwise OR; GEO | BIZ gives
     * 3, and 3 & SEARCH_TYPE_BIZ is non-zero.
     */
    public static final int SEARCH_TYPE_PSEARCH = 4;
    // Web search.
    public static final int SEARCH_TYPE_WEB = 8;

    // Photos.
    public static final int SNIPPET_PHOTOS = 1;
    // Business rating.
    public static final int SNIPPET_BUSINESS_RATING = 2;
    // Business list.
    public static final int SNIPPET_BUSINESS_LIST = 4;
    // Mass transit: line, stop, etc.
    public static final int SNIPPET_MASSTRANSIT = 8;

    /**
     * Null when no search type was set; the value is recorded through addOptional.
     */
    public Integer getSearchType() {
        return searchType;
    }

    /**
     * Desired search types.
     */
    public SearchOptions setSearchType(Integer aSearchType) {
        searchType = aSearchType;
        return this;
    }

    public boolean isAlternativeResults() {
        return alternativeResults;
    }

    /**
     * Display alternative locations in search results
     */
    public SearchOptions setAlternativeResults(boolean aAlternativeResults) {
        alternativeResults = aAlternativeResults;
        return this;
    }

    /**
     * Returns an Integer that stays null until setResults is called.
     */
    public Integer getResults() {
        return results;
    }

    /**
     * Desired results limit
     */
    public SearchOptions setResults(int aResults) {
        // The int is boxed when stored, so once set, results cannot be cleared back to null
        // through this setter.
        results = aResults;
        return this;
    }

    public boolean isRequestGeometry() {
        return requestGeometry;
    }

    /**
     * Request for displaying 'proper' geometry
     */
    public SearchOptions setRequestGeometry(boolean aRequestGeometry) {
        requestGeometry = aRequestGeometry;
        return this;
    }

    public ArrayList<BusinessFilter> getFilters() {
        return filters;
    }

    /**
     * Appends with no null or duplicate check, so the same filter added twice appears twice.
     */
    public SearchOptions addFilter(BusinessFilter aFilter) {
        filters.add(aFilter);
        return this;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Verbose search response
     */
    public SearchOptions setVerbose(boolean aVerbose) {
        verbose = aVerbose;
        return this;
    }

    /**
     * A bitfield of SNIPPET_ constants; for example SNIPPET_PHOTOS | SNIPPET_MASSTRANSIT is 1 | 8
     * = 9, and the default 0 has no bit set.
     */
    public int getSnippets() {
        return snippets;
    }

    /**
     * Bitfield with snippets to request in response
     */
    public SearchOptions setSnippets(int aSnippets) {
        snippets = aSnippets;
        return this;
    }

    public GeoPoint getUserPosition() {
        return userPosition;
    }

    /**
     * User specified location.
     */
    public SearchOptions setUserPosition(GeoPoint aPosition) {
        userPosition = aPosition;
        return this;
    }

    public SearchMetadata.SortType getSortType() {
        return sortType;
    }

    /**
     * Desired sort type
     */
    public SearchOptions setSortType(SearchMetadata.SortType aSortType) {
        sortType = aSortType;
        return this;
    }

    /**
     * Unlike SearchMetadata, where the sort origin is a SortOrigin enum, here it is a GeoPoint
     * passed as an optional struct.
     */
    public GeoPoint getSortOrigin() {
        return sortOrigin;
    }

    /**
     * Desired sort origin
     */
    public SearchOptions setSortOrigin(GeoPoint aSortOrigin) {
        sortOrigin = aSortOrigin;
        return this;
    }

    @Override
    public void serialize(Archive aArchive) {
        // The order is searchType, alternativeResults, results, requestGeometry, filters, verbose,
        // snippets, userPosition, sortType, sortOrigin. Boxed and object fields use optional
        // calls, while primitives use plain add.
        searchType = aArchive.addOptional(searchType);
        alternativeResults = aArchive.add(alternativeResults);
        results = aArchive.addOptional(results);
        requestGeometry = aArchive.add(requestGeometry);
        // filters is final and never reassigned, so the archive works on this same list.
        aArchive.addList(filters, BusinessFilter.class);
        verbose = aArchive.add(verbose);
        snippets = aArchive.add(snippets);
        userPosition = aArchive.addOptionalStruct(userPosition, GeoPoint.class);
        sortType = aArchive.addOptionalEnum(sortType, SearchMetadata.SortType.class);
        sortOrigin = aArchive.addOptionalStruct(sortOrigin, GeoPoint.class);
    }

    private Integer searchType;

    private boolean alternativeResults = false;

    private Integer results;

    private boolean requestGeometry = false;

    private final ArrayList<BusinessFilter> filters = new ArrayList<BusinessFilter>();

    private boolean verbose = false;

    private int snippets = 0;

    private GeoPoint userPosition;

    private SearchMetadata.SortType sortType;

    private GeoPoint sortOrigin;

}
