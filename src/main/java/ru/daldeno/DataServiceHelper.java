/*
 * Turns content URIs into explicit Intents for DataService and starts that service with them.
 * startLoadUri asks DataProvider.matchUri for a numeric route code. It reads the path segments or
 * query parameters that route needs and hands them to one of the private builders. Each builder
 * sets a "reason" extra naming the job, plus that job's own arguments. Before the service starts,
 * the Intent also gets the original URI under "task_uri" so the service can tie its work back to
 * the request. askProgress reuses that key with a get_state action, and trackUser follows the same
 * pattern for a location update.
 */
package ru.daldeno;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import ru.daldeno.proto.PostFeedRequest;
import ru.daldeno.util.UriUtils;
import ru.daldeno.util.UserCredentials;
import ru.yandex.maps.mapkit.location.Location;

public class DataServiceHelper {
	@SuppressWarnings("unused")
	private static final String TAG = "DataServiceHelper";

	/**
	 * Post and item loads both take their id from the last path segment and their force flag from
	 * the URI query, which defaults to false when absent.
	 */
	private static Intent loadPostIntent(Context context, Integer id, boolean force) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "post");
		intent.putExtra("source_id", id);
		intent.putExtra("force", force);
		return intent;
	}

	private static Intent loadPostCommentsIntent(Context context, Integer id, String key, int offset) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "comments");
		intent.putExtra("source_id", id);
		intent.putExtra("feed_key", key);
		intent.putExtra("offset", offset);
		return intent;
	}

	/**
	 * The filter is written with toString, so the service must map the name back to the enum.
	 * startLoadUri always passes a non-null filter, at least POST_FEED_ALL.
	 */
	private static Intent loadPostFeedIntent(Context context, int offset, boolean reload,
											 PostFeedRequest.Type filter, String key) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "post_feed");
		intent.putExtra("offset", offset);
		intent.putExtra("reload", reload);
		intent.putExtra("feed_filter_type", filter.toString());
		intent.putExtra("feed_key", key);
		return intent;
	}

	/**
	 * Coordinates go under the "lattitude" and "longitude" keys, the same spelling used by the
	 * quest and tracking intents, so readers must use these exact names.
	 */
	private static Intent loadItemFeedIntent(Context context, double lat, double lon,
                                             double range, double azimuth) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "item_feed_start");
		intent.putExtra("azimuth", azimuth);
		intent.putExtra("lattitude", lat);
		intent.putExtra("longitude", lon);
		intent.putExtra("range", range);
		return intent;
	}

	private static Intent loadCurrentQuests(Context context, double lat, double lng) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "quests");
		intent.putExtra("lattitude", lat);
		intent.putExtra("longitude", lng);
		return intent;
	}

	/**
	 * Same reason as the coordinate overload, but no location extras are set at all.
	 */
	private static Intent loadCurrentQuests(Context context) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "quests");
		return intent;
	}

	private static Intent loadUserIntent(Context context, Integer id) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "user");
		intent.putExtra("source_id", id);
		return intent;
	}

	private static Intent loadItemIntent(Context context, int id, boolean force) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "item");
		intent.putExtra("source_id", id);
		intent.putExtra("force", force);
		return intent;
	}

	private static Intent searchTagsIntent(Context context, String term) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "search_tag_subscriptions");
		intent.putExtra("value", term);
		return intent;
	}
	private static Intent searchUsersIntent(Context context, String term) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "search_user_subscriptions");
		intent.putExtra("value", term);
		return intent;
	}
	private static Intent searchItemsIntent(Context context, String term) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "search_item_subscriptions");
		intent.putExtra("value", term);
		return intent;
	}
	/**
	 * Unlike loadUserIntent, user post loads always carry force set to true.
	 */
	private static Intent loadUserPostsIntent(Context context, int userId) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "user_posts");
		intent.putExtra("source_id", userId);
		intent.putExtra("force", true);
		return intent;
	}
	private static Intent loadQuestsHistoryIntent(Context context, String key, int offset, boolean reload) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "quests_history");
		intent.putExtra("offset", offset);
		intent.putExtra("feed_key", key);
		intent.putExtra("reload", reload);
		return intent;
	}
	private static Intent loadQuizesHistoryIntent(Context context, String key, int offset, boolean reload) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "quizes_history");
		intent.putExtra("offset", offset);
		intent.putExtra("feed_key", key);
		intent.putExtra("reload", reload);
		return intent;
	}
	private static Intent loadEventFeedIntent(Context context, String key, int offset, boolean reload) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "event_feed");
		intent.putExtra("offset", offset);
		intent.putExtra("feed_key", key);
		intent.putExtra("reload", reload);
		return intent;
	}
	private static Intent reloadUserSubscriptionsIntent(Context context, int id) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "subscriptions");
		intent.putExtra("source_id", id);
		return intent;
	}
	/**
	 * Starts no new work: only the get_state action and the task URI are sent, and no reason extra
	 * is set.
	 */
	public static void askProgress(Context context, Uri uri) {
		Intent intent = new Intent(context, DataService.class);
		intent.setAction("ru.daldeno.actions.get_state");
		intent.putExtra("task_uri", uri);
		context.startService(intent);
	}
	/**
	 * Rewrites the URI with the paging offset and feed key through UriUtils, then routes the
	 * result exactly like any other URI.
	 */
	public static void startLoadUri(Context context, Uri uri, int offset, String key) {
		startLoadUri(context, new UriUtils(uri).offset(offset).key(key).build());
	}
	public static void startLoadUri(Context context, Uri uri) {
		String id;
		List<String> path = uri.getPathSegments();
		Intent intent;

		// Routes 1 and 3 use id directly, while routes 7, 20 and 32 read the second segment (index
		// 1). For segments a, 42, b, path.get(1) is "42". A non-numeric segment makes
		// Integer.valueOf throw NumberFormatException.
		id = uri.getLastPathSegment();

		// codes as returned by DataProvider.matchUri
		switch (DataProvider.matchUri(uri)) {
		case 1:
			intent = loadPostIntent(context, Integer.valueOf(id), uri.getBooleanQueryParameter("force", false));
			break;
		case 10:
			UriUtils uriUtils = new UriUtils(uri);
			PostFeedRequest.Type filter = PostFeedRequest.Type.POST_FEED_ALL;
			// Without a type query parameter the feed falls back to POST_FEED_ALL. A name that
			// matches no constant makes valueOf throw IllegalArgumentException.
			if (uri.getQueryParameter("type") != null) {
				filter = PostFeedRequest.Type.valueOf(uri.getQueryParameter("type"));
			}
			intent = loadPostFeedIntent(context, uriUtils.offset(), uriUtils.isReload(), filter, uriUtils.key());
			break;
		case 20:
			uriUtils = new UriUtils(uri);
			intent = loadPostCommentsIntent(context, Integer.valueOf(path.get(1)), uriUtils.key(), uriUtils.offset());
			break;
		case 3:
			intent = loadItemIntent(context, Integer.valueOf(id),  uri.getBooleanQueryParameter("force", false));
			break;
		case 7:
			intent = loadUserIntent(context, Integer.valueOf(path.get(1)));
			break;
		case 28:
			intent = searchTagsIntent(context, uri.getQueryParameter("term"));
			break;
		case 24:
			intent = searchUsersIntent(context, uri.getQueryParameter("term"));
			break;
		case 26:
			intent = searchItemsIntent(context, uri.getQueryParameter("term"));
			break;
		case 32:
			intent = loadUserPostsIntent(context, Integer.valueOf(path.get(1)));
			break;
		// All four values go through UriUtils.getDoubleParam, so what an absent parameter becomes
		// is decided there.
		case 14:
			UriUtils uu = new UriUtils(uri);
			double lat = uu.getDoubleParam("lat");
			double lon = uu.getDoubleParam("lon");
			double range = uu.getDoubleParam("range");
			double azimuth = uu.getDoubleParam("azimuth");
			intent = loadItemFeedIntent(context, lat, lon, range, azimuth);
			break;
		// Subscriptions are reloaded for the stored user's id, not for any id in the URI.
		case 22:
			intent = reloadUserSubscriptionsIntent(context, UserCredentials.load(context).getId());
			break;
		case 92:
			uriUtils = new UriUtils(uri);
			intent = loadQuestsHistoryIntent(context, uriUtils.key(), uriUtils.offset(), uriUtils.isReload());
			break;
		case 102:
			uriUtils = new UriUtils(uri);
			intent = loadQuizesHistoryIntent(context, uriUtils.key(), uriUtils.offset(), uriUtils.isReload());
			break;
		case 132:
			uu = new UriUtils(uri);
			// Coordinates are sent only when lat is present, and lon is then read without its own
			// check.
			if (uri.getQueryParameter("lat") != null) {
				lat = uu.getDoubleParam("lat");
				lon = uu.getDoubleParam("lon");
				intent = loadCurrentQuests(context, lat, lon);
			} else {
				intent = loadCurrentQuests(context);
			}
			break;
		// Unmatched codes still start the service, with reason uri_dispatched and only the task
		// URI.
		default:
			intent = new Intent(context, DataService.class);
			intent.putExtra("reason", "uri_dispatched");
			break;
		}
		// task_uri is added after routing so every built Intent carries it, whichever branch
		// created it.
		if (intent != null) {
			intent.putExtra("task_uri", uri);
			context.startService(intent);
		}
	}

	/**
	 * Reads coordinates from the position of loc, so loc and its position must be non-null. The
	 * task URI comes from UriUtils.trackuser, not from the caller.
	 */
	public static void trackUser(Context context, Location loc) {
		Intent intent = new Intent(context, DataService.class);
		intent.putExtra("reason", "user_track");
		intent.putExtra("lattitude", loc.getPos().getLatitude());
		intent.putExtra("longitude", loc.getPos().getLongitude());
		intent.putExtra("task_uri", new UriUtils().trackuser().build());
		context.startService(intent);
	}
}
