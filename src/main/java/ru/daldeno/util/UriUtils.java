/*
 * Builds and reads content URIs for the "ru.daldeno.provider" authority through one fluent
 * wrapper. Static factories start a builder with scheme "content" and a first path segment.
 * Chained calls append more path segments or query parameters, and build() produces the Uri. The
 * reading methods parse the Uri passed to the one-argument constructor, so they work only on
 * instances made that way, because mUri is null otherwise. Setters and readers pair up on the same
 * parameter names, such as "offset", "postId" or "feedType".
 */
package ru.daldeno.util;

import android.net.Uri;

import ru.daldeno.proto.PostFeedRequest;

public class UriUtils {

	/**
	 * The builder starts from the given Uri, so later appends extend its path and query, while
	 * mUri keeps the original for the readers.
	 */
	public UriUtils(Uri uri) {
		super();
		this.mUri = uri;
		mBuilder = mUri.buildUpon();
	}
	
	/**
	 * mUri stays null here, so none of the reading methods can be used on an instance made this
	 * way.
	 */
	public UriUtils() {
		mBuilder = new Uri.Builder();
		mBuilder.scheme("content");
		mBuilder.authority("ru.daldeno.provider");
	}

	public UriUtils append(String s) {
		mBuilder.appendPath(s);
		return this;
	}

	public UriUtils id(int id) {
		return append(Integer.toString(id));
	}

	public UriUtils reload() {
		return reload(true);
	}

	/**
	 * appendQueryParameter adds rather than replaces, so calling this twice leaves two "reload"
	 * entries, and getQueryParameter-based readers see only the first.
	 */
	public UriUtils reload(boolean value) {
		mBuilder.appendQueryParameter("reload", Boolean.toString(value));
		return this;
	}

	public static Uri reload(Uri uri) {
		return new UriUtils(uri).reload().build();
	}

	public UriUtils posts() {
		return append("posts");
	}

	public UriUtils feedType(String value) {
		mBuilder.appendQueryParameter("feedType", value);
		return this;
	}
	
	public String feedType() {
		return mUri.getQueryParameter("feedType");
	}

	public UriUtils feedFilter(int value) {
		mBuilder.appendQueryParameter("feedFilter", Integer.toString(value));
		return this;
	}
	
	public int feedFilter() {
		// The parameter must be present, because Integer.valueOf(null) throws
		// NumberFormatException, whereas offset(), postId() and similar readers fall back to 0.
		return Integer.valueOf(mUri.getQueryParameter("feedFilter"));	
	}

	public UriUtils tags() {
		return append("tags");
	}

	public UriUtils items() {
		return append("items");
	}

	public UriUtils users() {
		return append("users");
	}

	public UriUtils comments() {
		return append("comments");
	}

	public static UriUtils item(int id) {
		return new UriUtils().append("items").id(id);
	}

	public static UriUtils post(int id) {
		return new UriUtils().append("posts").id(id);
	}

	public static UriUtils eventfeed() {
		return new UriUtils().append("eventfeed");
	}

	public static UriUtils fulleventfeed() {
		return new UriUtils().append("fulleventfeed");
	}

	public static UriUtils user(int id) {
		return new UriUtils().append("users").id(id);
	}

	public static UriUtils subscriptions() {
		return new UriUtils().append("subscriptions");
	}

	public static UriUtils quests() {
		return new UriUtils().append("quests");
	}

	public static UriUtils currentquests() {
		return new UriUtils().append("currentquests");
	}

	public static UriUtils itemfeed() {
		return new UriUtils().append("itemfeed");
	}

	public static UriUtils postfeed() {
		return new UriUtils().append("postfeed");
	}

	public static UriUtils userpostfeed() {
		return new UriUtils().append("userpostfeed");
	}

	public static UriUtils itempostfeed() {
		return new UriUtils().append("itempostfeed");
	}

	public static UriUtils tagpostfeed() {
		return new UriUtils().append("tagpostfeed");
	}

	/**
	 * Each call builds from the builder's current state, so appends made after a build affect only
	 * later builds.
	 */
	public Uri build() {
		return mBuilder.build();
	}

	Uri mUri;
	Uri.Builder mBuilder;

	public boolean isForce() {
		// getBooleanQueryParameter reads a missing key as false, "false" or "0" (any case) as
		// false, and any other value as true.
		return mUri.getBooleanQueryParameter("force", false);
	}

	public boolean isReload() {
		return mUri.getBooleanQueryParameter("reload", false);
	}

	public UriUtils force() {
		mBuilder.appendQueryParameter("force", "true");
		return this;
	}

	public UriUtils offset(int offset) {
		mBuilder.appendQueryParameter("offset", Integer.toString(offset));
		return this;
	}

	public int offset() {
		return getIntegerParam("offset");
	}

	public UriUtils postId(int postId) {
		mBuilder.appendQueryParameter("postId", Integer.toString(postId));
		return this;
	}

	public int postId() {
		return getIntegerParam("postId");
	}

	public UriUtils userId(int userId) {
		mBuilder.appendQueryParameter("userId", Integer.toString(userId));
		return this;
	}

	public int userId() {
		return getIntegerParam("userId");
	}

	public UriUtils itemId(int itemId) {
		mBuilder.appendQueryParameter("itemId", Integer.toString(itemId));
		return this;
	}

	public int itemId() {
		return getIntegerParam("itemId");
	}

	public UriUtils tag(String tag) {
		mBuilder.appendQueryParameter("tag", tag);
		return this;
	}

	public String tag() {
		return getStringParam("tag", null);
	}

	public UriUtils key(String key) {
		mBuilder.appendQueryParameter("key", key);
		return this;
	}

	public UriUtils lat(double value) {
		mBuilder.appendQueryParameter("lat", Double.toString(value));
		return this;
	}

	public UriUtils lon(double value) {
		mBuilder.appendQueryParameter("lon", Double.toString(value));
		return this;
	}

	public Double lat() {
		final String s = mUri.getQueryParameter("lat");
		// Returns null rather than 0 when the coordinate is absent, so callers can tell missing
		// from zero. A malformed value throws NumberFormatException.
		return s == null ? null : Double.valueOf(s);
	}

	public Double lon() {
		final String s = mUri.getQueryParameter("lon");
		return s == null ? null : Double.valueOf(s);
	}

	public UriUtils range(double value) {
		mBuilder.appendQueryParameter("range", Double.toString(value));
		return this;
	}

	public UriUtils postFeedType(PostFeedRequest.Type value) {
		mBuilder.appendQueryParameter("postfeedtype", value.toString());
		return this;
	}

	public Integer getId() {
		// The id is the last path segment, for example 7 from .../items/7. A non-numeric or
		// missing segment throws NumberFormatException.
		return Integer.valueOf(mUri.getLastPathSegment());
	}

	public String term() {
		return mUri.getQueryParameter("term");
	}

	public String key() {
		return mUri.getQueryParameter("key");
	}

	public UriUtils term(String value) {
		mBuilder.appendQueryParameter("term", value);
		return this;
	}

	public double getDoubleParam(String id, double defaultvalue) {
		final String s = mUri.getQueryParameter(id);
		return s != null ? Double.valueOf(s) : defaultvalue;
	}

	public double getDoubleParam(String id) {
		return getDoubleParam(id, 0);
	}

	public int getIntegerParam(String id, int defaultValue) {
		final String s = mUri.getQueryParameter(id);
		// A missing parameter gives defaultValue. A present but non-integer value throws
		// NumberFormatException instead of falling back.
		return s != null ? Integer.valueOf(s) : defaultValue;
	}

	public int getIntegerParam(String id) {
		return getIntegerParam(id, 0);
	}

	public String getStringParam(String id, String defaultValue) {
		final String s = mUri.getQueryParameter(id);
		return s != null ? s : defaultValue;
	}

	public UriUtils trackuser() {
		// This is a path segment, so call order sets its place in the path: user(5).trackuser()
		// gives /users/5/trackuser.
		mBuilder.appendPath("trackuser");
		return this;
	}

	public boolean hasPostFilter() {
		return mUri.getBooleanQueryParameter("postFilter", false);
	}

	public boolean hasQuizFilter() {
		return mUri.getBooleanQueryParameter("quizFilter", false);
	}

	public boolean hasQuestFilter() {
		return mUri.getBooleanQueryParameter("questFilter", false);
	}

	public UriUtils setPostFilter() {
		// Only "true" is ever written. The filter counts as off when the parameter is absent,
		// which is how hasPostFilter reads it.
		mBuilder.appendQueryParameter("postFilter", "true");
		return this;
	}

	public UriUtils setQuizFilter() {
		mBuilder.appendQueryParameter("quizFilter", "true");
		return this;
	}

	public UriUtils setQuestFilter() {
		mBuilder.appendQueryParameter("questFilter", "true");
		return this;
	}
}
