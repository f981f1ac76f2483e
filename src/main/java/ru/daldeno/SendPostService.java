/*
 * Sends one saved post draft to the server in the background. The caller passes the draft's
 * content URI under URI. A draft is sent only when its draft_status is 1. If item_id is 0, the
 * post creates a new item at the draft's item position; otherwise it is attached to the existing
 * item. On success the draft is deleted and the item feed is told to reload. On a server refusal
 * or an IOException the status goes back to 0, so the draft can be sent again.
 */
package ru.daldeno;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

import ru.daldeno.api.Api;
import ru.daldeno.proto.PostResponse;
import ru.daldeno.proto.entities.Geo;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.UserCredentials;

public class SendPostService extends IntentService {

    public static final String URI = "uri";

    public SendPostService() {
        super("SendPostService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without this extra nothing happens and no draft is touched.
        Uri mDraftUri = intent.getParcelableExtra(URI);

        if (mDraftUri != null){
            Cursor c = this.getContentResolver().query(mDraftUri, DataProvider.Drafts.ALL, null, null, null);
            try {
                if(c.moveToFirst()) {
                    // Any status other than 1 leaves the draft untouched.
                    int status = c.getInt(c.getColumnIndex("draft_status"));

                    // 1: draft is being sent
                    if(status == 1) {
                        String text = c.getString(c.getColumnIndex("post_text"));
                        String caption = c.getString(c.getColumnIndex("caption"));
                        UserCredentials uc = UserCredentials.load(this);
                        // Anonymous users are turned away by throwing an IOException, so the catch
                        // below resets the draft and shows the general send error.
                        if(uc.getIsAnonymous())
                            throw new IOException(getString(R.string.forbidden_for_anonymous));
                        int userId = uc.getId();
                        int mItemId = c.getInt(c.getColumnIndex("item_id"));
                        double mItemLat = c.getDouble(c.getColumnIndex("item_lat"));
                        double mItemLon = c.getDouble(c.getColumnIndex("item_lon"));
                        double mMediaLat = c.getDouble(c.getColumnIndex("media_position"));
                        double mMediaLon = c.getDouble(c.getColumnIndex("media_lon"));
                        // Tags are stored separated by spaces and split into an array for the
                        // request; for example, "park river" becomes two tags.
                        String tags = c.getString(c.getColumnIndex("tags"));
                        Uri mMediaUri = Uri.parse(c.getString(c.getColumnIndex("media_url")));
                        Geo mediaGeo = new Geo.Builder().lat(mMediaLat).lon(mMediaLon).build();
                        PostResponse response;
                        // item_id 0 means the draft has no existing item, so a new one is created
                        // at item_lat and item_lon.
                        if (mItemId == 0) {
                            Geo geo = new Geo.Builder().lat(mItemLat).lon(mItemLon).build();
                            response = Api.createPostWithItem(userId, caption, text, geo, tags.split(" "), mMediaUri, mediaGeo);
                        } else {
                            response = Api.createPostWithItemId(userId, caption, text, mItemId, tags.split(" "), mMediaUri, mediaGeo);
                        }
                        if (response.status.success) {
                            // delete from drafts
                            this.getContentResolver().delete(mDraftUri, null, null);
                            AppUtils.showMessage(getString(R.string.txt_post_sent));
                            // Receivers registered with LocalBroadcastManager for this action
                            // reload the item feed; the feed is also marked dirty.
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ru.daldeno.reload_item_feed"));
                            AppUtils.markItemFeedAsDirty();
                        } else {
                            // not sent, need resending
                            ContentValues cv = new ContentValues();
                            cv.put("draft_status", 0);
                            this.getContentResolver().update(mDraftUri, cv, null, null);
                            AppUtils.showMessage(AppUtils.getTranslatedMessage(response.status.message));
                        }

                    }

                }
            } catch (IOException e) {
                // Covers a network failure or an anonymous user. Setting status 0 returns the
                // draft to the unsent state.
                e.printStackTrace();
                ContentValues cv = new ContentValues();
                cv.put("draft_status", 0);
                this.getContentResolver().update(mDraftUri, cv, null, null);
                AppUtils.showMessage(R.string.cant_send_post_error);
            } finally {
                c.close();
            }
        }
    }

}
