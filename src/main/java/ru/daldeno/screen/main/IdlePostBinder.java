/*
 * Fills one recycled main-screen post card from a ContentValues row and wires up its click
 * targets. bind caches a ViewHolder in the view's tag, then sets text, visibility, icons and
 * per-view tags on every call. The shared listener fields read those tags back when tapped, so one
 * listener instance serves every row. Taps open post detail, an item feed, an author feed or the
 * map. A vote tap first fetches a price through GetPriceTask, shows a confirmation dialog with it,
 * and only then starts VotePostTask.
 */
package ru.daldeno.screen.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.PostVoteResponse;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.tasks.VotePostTask;
import ru.daldeno.util.AppLog;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.TagListView;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

public class IdlePostBinder {

    private static final String TAG = "IdlePostBinder";
    /**
     * Holds the card's child views, looked up once per inflated view so later binds of a recycled
     * view skip findViewById; bind calls methods on every field, so each id must exist in the card
     * layout.
     */
    public static class ViewHolder {

        public TextView mTextPostTitle;
        public TextView mTextAddress;
        public CardView mCardView;
        public TextView mTextDescription;
        public TagListView mTextTags;
        public TextView mTextUserName;
        public ImageView mImageTags;
        public ImageView mImageUserPic;
        public TextView mTextTimeStamp;
        public ImageView mImageComments;
        public TextView mTextCommentsCount;
        public TextView mTextNewComments;
        public ImageView mImagePhoto;
        public ImageView mImageShowMap;
        public TextView mTextRating;
        public LinearLayout mLayoutComments;
        public RelativeLayout mLayoutVoteDown;
        public RelativeLayout mLayoutVoteUp;
        public ImageView mImageVoteUp;
        public ImageView mImageVoteDown;
        public TextView mTextDistance;
        public RelativeLayout mLayoutShowMap;

        public ViewHolder(View view) {
            mTextPostTitle = (TextView) view.findViewById(R.id.textPostTitle);
            mTextAddress = (TextView) view.findViewById(R.id.textAddress);
            mCardView = (CardView) view.findViewById(R.id.cardView);
            mTextDescription = (TextView) view.findViewById(R.id.textDescription);
            mTextTags = (TagListView) view.findViewById(R.id.textTags);
            mTextUserName = (TextView) view.findViewById(R.id.textUserName);
            mImageTags = (ImageView) view.findViewById(R.id.imageTags);
            mImageUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
            mTextTimeStamp = (TextView) view.findViewById(R.id.textTimeStamp);
            mImageComments = (ImageView) view.findViewById(R.id.imageComments);
            mTextCommentsCount = (TextView) view.findViewById(R.id.textCommentsCount);
            mTextNewComments = (TextView) view.findViewById(R.id.textNewComments);
            mImagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
            mImageShowMap = (ImageView) view.findViewById(R.id.imageShowMap);
            mTextRating = (TextView) view.findViewById(R.id.textRating);
            mLayoutComments = (LinearLayout) view.findViewById(R.id.layoutComments);
            mLayoutVoteDown = (RelativeLayout) view.findViewById(R.id.layoutVoteDown);
            mLayoutVoteUp = (RelativeLayout) view.findViewById(R.id.layoutVoteUp);
            mImageVoteUp = (ImageView) view.findViewById(R.id.imageVoteUp);
            mImageVoteDown = (ImageView) view.findViewById(R.id.imageVoteDown);
            mTextDistance = (TextView) view.findViewById(R.id.textDistance);
            mLayoutShowMap = (RelativeLayout) view.findViewById(R.id.layoutShowMap);
        }
    }

    /**
     * Runs for each row shown. Most branches set both the shown and the hidden state of a view,
     * because a recycled view still carries what the previous row put there. values is also stored
     * as the tag of several views so the listeners can read it back later.
     */
    public void bind(View view, final Context context, final ContentValues values) {

        // The holder is created only on the first bind of this view and reused after that.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        final ViewHolder finalHolder = holder;
        // Rows without user_id return here, so every view keeps what it showed before.
        if (!values.containsKey("user_id")) {
            return;
        }
        final Integer userID = values.getAsInteger("user_id");
        final Integer itemID = values.getAsInteger("item_id");
        final Integer postID = values.getAsInteger("source_id");
        // A missing source_id is only logged and binding goes on; the feed click and the vote
        // confirmation each check postID for null themselves.
        if (postID == null) {
            AppLog.d(TAG, "postID is null for values : " + values.toString());
        }
        final String caption = values.getAsString("caption");
        final Integer postCount = values.getAsInteger("post_count");
        // Only the exact string "1" marks an anonymous post; any other value, or none, counts as a
        // named author.
        boolean isAnonymous = "1".equals(values.getAsString("is_anonymous"));

        holder.mTextPostTitle.setText(values.getAsString("caption"));
        holder.mTextPostTitle.setAllCaps(true);

        FontUtils.setFont(holder.mTextUserName, 1);
        FontUtils.setFont(holder.mTextTimeStamp, 2);
        FontUtils.setFont(holder.mTextPostTitle, 1);
        FontUtils.setFont(holder.mTextAddress, 0);
        FontUtils.setFont(holder.mTextDescription, 0);
        FontUtils.setFont(holder.mTextCommentsCount, 2);
        FontUtils.setFont(holder.mTextNewComments, 2);
        FontUtils.setFont(holder.mTextRating, 2);
        FontUtils.setFont(holder.mTextDistance, 0);

        // A single post (post_count absent or 1), or a row with no item_id, opens post detail
        // through the shared listener. Otherwise the title opens the item's feed: post_count 4
        // with item_id 7 starts FeedActivity for item 7 with this caption and source_id.
        if (postCount == null || postCount == 1 || itemID == null) {
            holder.mTextPostTitle.setTag(values);
            holder.mTextPostTitle.setOnClickListener(onPostClickListener);
        }
        else {
            holder.mTextPostTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postID != null) {
                        FeedActivity.startForItem(v.getContext(), itemID, caption, postID);
                    }
                }
            });
        }

        // Without an address, the label shows a prompt string in its place.
        if (TextUtils.isEmpty(values.getAsString("address"))) {
            holder.mTextAddress.setText(context.getResources().getString(R.string.txt_idle_show_object_on_map));
        }
        else {
            holder.mTextAddress.setText(values.getAsString("address"));
        }

        // The cast requires the context to be a MainActivity. Distance is shown only when the
        // current location and both the row's lat and lon exist; in every other case the label is
        // hidden, so a recycled view drops the old distance.
        Location mLocation = ((MainActivity) context).getCurrentLocation();
        if(mLocation!=null) {
            Double lat = values.getAsDouble("lat");
            Double lon = values.getAsDouble("lon");
            if(lat!=null && lon!=null) {
                double distance = GeoUtils.distance(mLocation.getPos(), new GeoPoint(lat,lon));
                holder.mTextDistance.setText(AppUtils.formatDistance(distance));
                holder.mTextDistance.setVisibility(View.VISIBLE);
            } else{
                holder.mTextDistance.setVisibility(View.GONE);
            }
        } else{
            holder.mTextDistance.setVisibility(View.GONE);
        }

        // The map listener reads the coordinates from this tag; the surrounding layout forwards
        // its taps to the icon so both share one handler.
        holder.mImageShowMap.setTag(values);
        holder.mImageShowMap.setOnClickListener(onShowOnMapClickListener);
        holder.mLayoutShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.mImageShowMap.performClick();
            }
        });

        String text = values.getAsString("post_text");
        if (TextUtils.isEmpty(text)) {
            holder.mTextDescription.setVisibility(View.GONE);
        }
        else {
            holder.mTextDescription.setVisibility(View.VISIBLE);
            holder.mTextDescription.setText(text);
        }

        // Tags are reset to empty before being hidden, so a recycled view does not keep the
        // previous row's tag list.
        String tags = values.getAsString("tags");
        if (TextUtils.isEmpty(tags)) {
            holder.mTextTags.setTags("");
            holder.mTextTags.setVisibility(View.GONE);
            holder.mImageTags.setVisibility(View.GONE);
        }
        else {
            holder.mTextTags.setTags(tags);
            holder.mTextTags.setVisibility(View.VISIBLE);
            holder.mImageTags.setVisibility(View.VISIBLE);
        }
        if (isAnonymous) {
            holder.mTextUserName.setText(context.getResources().getString(R.string.txt_anonymous_post_male));
            holder.mImageUserPic.setImageResource(R.drawable.icon_post_user_male_blue);
        }
        else {
            // gender is 1 only for the string "1". Together with the color parsed from user_color,
            // it picks the avatar drawable through MisterUtils.
            int gender = "1".equals(values.getAsString("gender")) ? 1 : 0;

            int color = MisterUtils.fromString(values.getAsString("user_color"));
            int postRsId = MisterUtils.getFeedResourceId(color, gender);

            holder.mImageUserPic.setImageResource(postRsId);

            String name = values.getAsString("username");
            holder.mTextUserName.setText(name);
        }

        if (TextUtils.isEmpty(values.getAsString("created"))) {
            holder.mTextTimeStamp.setText("");
        }
        else {
            holder.mTextTimeStamp.setText("" + TimestampUtils.convertToDateTime(values.getAsString("created")));
        }

        // Anonymous cards clear both the tag and the listener, so a reused view cannot open the
        // previous row's author feed. Named cards store userID, which onAuthorClickListener reads
        // back.
        if (!isAnonymous) {
            holder.mImageUserPic.setTag(userID);
            holder.mImageUserPic.setOnClickListener(onAuthorClickListener);
            holder.mTextUserName.setTag(userID);
            holder.mTextUserName.setOnClickListener(onAuthorClickListener);
        }
        else {
            holder.mImageUserPic.setTag(null);
            holder.mImageUserPic.setOnClickListener(null);
            holder.mTextUserName.setTag(null);
            holder.mTextUserName.setOnClickListener(null);
        }

        // The main count excludes unread comments, which get their own badge: comments_count 10
        // and unread_count 3 show "7" and "+3". A non-positive or empty unread_count subtracts
        // nothing.
        if (TextUtils.isEmpty(values.getAsString("comments_count"))) {
            holder.mTextCommentsCount.setText("0");
        }
        else {
            int unreadCount = 0;
            if (!TextUtils.isEmpty(values.getAsString("unread_count")) && values.getAsInteger("unread_count") > 0) {
                unreadCount = values.getAsInteger("unread_count");
            }
            int totalCount = values.getAsInteger("comments_count");
            holder.mTextCommentsCount.setText(Integer.toString(totalCount - unreadCount));
        }

        // The +N badge appears for any non-zero unread_count and is hidden otherwise.
        if (!TextUtils.isEmpty(values.getAsString("unread_count")) && values.getAsInteger("unread_count") != 0) {
            holder.mTextNewComments.setVisibility(View.VISIBLE);
            holder.mTextNewComments.setText("+" + values.getAsString("unread_count"));
        }
        else {
            holder.mTextNewComments.setVisibility(View.GONE);
            holder.mTextNewComments.setText("0");
        }

        // All three comment views carry values and share one listener; the row layout forwards its
        // taps to the icon.
        holder.mImageComments.setTag(values);
        holder.mTextCommentsCount.setTag(values);
        holder.mTextNewComments.setTag(values);
        holder.mImageComments.setOnClickListener(onCommentsClickListener);
        holder.mTextCommentsCount.setOnClickListener(onCommentsClickListener);
        holder.mTextNewComments.setOnClickListener(onCommentsClickListener);
        holder.mLayoutComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.mImageComments.performClick();
            }
        });

        if (TextUtils.isEmpty(values.getAsString("rating"))) {
            holder.mTextRating.setText("0");
        }
        else {
            holder.mTextRating.setText(values.getAsString("rating"));
        }

        // voted below zero marks the down arrow active, above zero marks the up arrow active, and
        // zero restores both selectors. Without a voted value, the icons are left unchanged.
        if (values.containsKey("voted")) {
            Integer voted = values.getAsInteger("voted");
            if (voted != null) {
                if (voted < 0) {
                    holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                    holder.mImageVoteDown.setImageResource(R.drawable.icon_post_downvote_active_normal);
                }
                else if (voted > 0) {
                    holder.mImageVoteUp.setImageResource(R.drawable.icon_post_upvote_active_normal);
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                }
                else {
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                    holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                }
            }
        }

        // Both the images and their layouts carry postID; GetPriceTask reads it from the tapped
        // image when the vote is confirmed.
        holder.mImageVoteUp.setTag(postID);
        holder.mImageVoteDown.setTag(postID);
        holder.mLayoutVoteUp.setTag(postID);
        holder.mLayoutVoteDown.setTag(postID);

        // Voting is dimmed and disabled on the current user's own posts. It is re-enabled in the
        // other branch because the view may have shown such a post before.
        if (userID != null && UserCredentials.load(context).getId() == userID) {
            holder.mImageVoteUp.setAlpha(0.5f);
            holder.mImageVoteDown.setAlpha(0.5f);
            holder.mImageVoteUp.setEnabled(false);
            holder.mImageVoteDown.setEnabled(false);
        }
        else {
            holder.mImageVoteDown.setAlpha(1f);
            holder.mImageVoteUp.setAlpha(1f);
            holder.mImageVoteUp.setEnabled(true);
            holder.mImageVoteDown.setEnabled(true);
        }

        holder.mImageVoteUp.setOnClickListener(onVoteUpClickListener);
        holder.mImageVoteDown.setOnClickListener(onVoteDownClickListener);
        // performClick runs the listener even on a disabled view, so the layouts check isEnabled
        // first to keep the own-post block in force.
        holder.mLayoutVoteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.mImageVoteUp.isEnabled()) {
                    finalHolder.mImageVoteUp.performClick();
                }
            }
        });
        holder.mLayoutVoteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.mImageVoteDown.isEnabled()) {
                    finalHolder.mImageVoteDown.performClick();
                }
            }
        });

        // Tapping anywhere else on the card opens post detail, the same as a single-post title
        // tap.
        holder.mCardView.setTag(values);
        holder.mCardView.setOnClickListener(onPostClickListener);

    }

    /**
     * Does nothing unless the tag is a ContentValues with both lat and lon. Otherwise it starts
     * MapActivity with those coordinates and item_id, which may be null.
     */
    private View.OnClickListener onShowOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = ((ContentValues) v.getTag());
            Double lat = values.getAsDouble("lat");
            Double lon = values.getAsDouble("lon");
            if(lat==null || lon==null){
                return;
            }
            Intent intent = new Intent(v.getContext(), MapActivity.class);
            intent.putExtra("LAT", values.getAsDouble("lat"));
            intent.putExtra("LON", values.getAsDouble("lon"));
            intent.putExtra("ITEM_ID", values.getAsInteger("item_id"));
            v.getContext().startActivity(intent);

        }
    };

    /**
     * Starts PostDetailActivity with source_id and item_id from the tagged row; either extra may
     * be null.
     */
    private View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = ((ContentValues) v.getTag());
            Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
            intent.putExtra("source_id", values.getAsInteger("source_id"));
            intent.putExtra("item_id", values.getAsInteger("item_id"));
            v.getContext().startActivity(intent);

        }
    };

    /**
     * Fetches the vote price for an up or down vote before any vote is cast. The tapped vote image
     * is passed as the control, and its tag supplies postID once the user confirms.
     */
    private class GetPriceTask extends ViewBlockingApiTask<PostVoteResponse> {

        boolean mUp;

        public GetPriceTask(Context context, View control, boolean up) {
            super(context, control);
            mUp = up;
        }

        @Override
        protected PostVoteResponse call() throws IOException {
            // The first argument is always 0 here; only the direction changes between up and down
            // taps.
            return Api.getVotePostPrice(0, mUp);
        }

        @Override
        protected void onOkay(PostVoteResponse data) {

            // On success, the price is rounded to the nearest whole number (2.5 becomes 3) and
            // shown in the warning dialog, and cancelling does nothing. On failure, the status
            // message is passed to showError.
            if (data.status.success) {

                DialogsMaster.showVoteWarning(mContext, new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context) {
                        // The tag is read when the user confirms, not at click time; a null postID
                        // drops the vote.
                        Integer postID = (Integer) mControl.getTag();
                        if (postID == null) {
                            return;
                        }

                        new VotePostTask(mContext, postID, mUp, mControl).execute();
                    }

                    @Override
                    public void onCancel(Context context) {

                    }
                }, Math.round(data.price.doubleValue()));
            }
            else {
                showError(data.status.message);
            }
        }
    }

    /**
     * Each vote tap starts its own price request; the boolean chooses the direction.
     */
    private View.OnClickListener onVoteUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new GetPriceTask(v.getContext(), v, true).execute();
        }
    };

    private View.OnClickListener onVoteDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new GetPriceTask(v.getContext(), v, false).execute();
        }
    };

    /**
     * userID comes from the tag set in bind; a null tag does nothing.
     */
    private View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer userID = (Integer) v.getTag();
            if (userID == null) {
                return;
            }

            FeedActivity.startForUser(v.getContext(), userID);
        }
    };

    /**
     * Goes to the same destination with the same extras as onPostClickListener, using a separate
     * instance for the comment views.
     */
    private View.OnClickListener onCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = ((ContentValues) v.getTag());
            Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
            intent.putExtra("source_id", values.getAsInteger("source_id"));
            intent.putExtra("item_id", values.getAsInteger("item_id"));
            v.getContext().startActivity(intent);

        }
    };

}
