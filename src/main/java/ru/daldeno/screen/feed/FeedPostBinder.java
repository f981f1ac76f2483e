/*
 * Binds one feed post, given as a ContentValues row, onto a recycled list item view, and caches
 * the child views in a ViewHolder stored as the item's tag. Each clickable child gets a tag (the
 * whole row, the post id or the user id), and the shared listener fields read that tag back on
 * click. Those listeners open the map, the post detail screen or the author's feed, or start a
 * vote. Voting takes two steps: GetPriceTask fetches the vote price and shows a warning with it,
 * and only on confirmation does it start VotePostTask with the post id read from the clicked
 * view's tag. bind casts its Context to FeedActivity to read the current location, so it must be
 * called with that activity.
 */
package ru.daldeno.screen.feed;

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
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.screen.postDetail.PostDetailActivity;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.tasks.VotePostTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.TagListView;
import ru.yandex.maps.mapkit.geometry.GeoPoint;
import ru.yandex.maps.mapkit.location.Location;

public class FeedPostBinder {

    /**
     * Reads the row stored as the view's tag and opens MapActivity at the post's coordinates with
     * its item id. If either lat or lon is missing, the click does nothing, so the map is never
     * started without a point.
     */
    private View.OnClickListener onShowOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();

                Double lat = values.getAsDouble("lat");
                Double lon = values.getAsDouble("lon");

                if (lat != null && lon != null) {
                    Intent intent = new Intent(v.getContext(), MapActivity.class);
                    intent.putExtra("LAT", values.getAsDouble("lat"));
                    intent.putExtra("LON", values.getAsDouble("lon"));
                    intent.putExtra("ITEM_ID", values.getAsInteger("item_id"));
                    v.getContext().startActivity(intent);
                }
            }
        }
    };

    /**
     * Shared by the post title (the single-post case) and the whole card. It passes source_id and
     * item_id from the tagged row to PostDetailActivity.
     */
    private View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();
                Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                intent.putExtra("source_id", values.getAsInteger("source_id"));
                intent.putExtra("item_id", values.getAsInteger("item_id"));
                v.getContext().startActivity(intent);
            }
        }
    };


    /**
     * v is the vote image, including when a vote layout forwards its click through performClick.
     * The task keeps v as its control, and later reads the post id from v's tag, which bind sets.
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
     * The tag is the user id that bind puts on the avatar and the user name. A null id, as from a
     * row whose user_id value is null, makes the click do nothing.
     */
    private View.OnClickListener onAuthorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer userID = (Integer) v.getTag();
            if (userID != null)
                FeedActivity.startForUser(v.getContext(), userID);
        }
    };

    /**
     * Sends the same extras as onPostClickListener, so the comments controls also lead to the post
     * detail screen.
     */
    private View.OnClickListener onCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();
                Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
                intent.putExtra("source_id", values.getAsInteger("source_id"));
                intent.putExtra("item_id", values.getAsInteger("item_id"));
                v.getContext().startActivity(intent);
            }
        }
    };

    /**
     * Fills the view only when the row has a user_id key. Otherwise nothing is set or replaced,
     * and the view keeps whatever an earlier bind put on it.
     */
    public void bind(View view, final Context context, ContentValues values) {


        // Reuses the holder left on a recycled view, so findViewById runs only the first time a
        // given item view is bound.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // A final copy of the holder is needed so the anonymous forwarding listeners below can
        // reach the child views.
        final ViewHolder finalHolder = holder;

        if (values.containsKey("user_id")) {
            final Integer userID = values.getAsInteger("user_id");
            final Integer itemID = values.getAsInteger("item_id");

            // source_id is unboxed into an int, so the row must carry a non-null value here or
            // this line throws NullPointerException.
            final int postID = values.getAsInteger("source_id");
            final String caption = values.getAsString("caption");
            final Integer postCount = values.getAsInteger("post_count");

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

            // A title tap opens a feed filtered to the item when the item has other than one post
            // and an item id. For example, post_count 3 opens FeedActivity.startForItem. Otherwise
            // (post_count 1 or null, or no item id) the tap opens this post's detail through the
            // tagged row.
            if (postCount != null && postCount.intValue() != 1 && itemID != null) {
                holder.mTextPostTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedActivity.startForItem(v.getContext(), itemID, caption, postID);
                    }
                });
            } else {
                holder.mTextPostTitle.setTag(values);
                holder.mTextPostTitle.setOnClickListener(onPostClickListener);
            }

            // An empty or missing address is replaced by a prompt to show the object on the map,
            // so the map row always has text.
            if (TextUtils.isEmpty(values.getAsString("address"))) {
                holder.mTextAddress.setText(context.getResources().getString(R.string.txt_feed_show_object_on_map));
            } else {
                holder.mTextAddress.setText(values.getAsString("address"));
            }

            // The distance is shown only when the activity has a current location and the row has
            // both coordinates. Every other case sets GONE so a recycled view can't keep a stale
            // distance.
            Location mLocation = ((FeedActivity) context).getCurrentLocation();
            if (mLocation != null) {
                Double lat = values.getAsDouble("lat");
                Double lon = values.getAsDouble("lon");
                if (lat != null && lon != null) {
                    double distance = GeoUtils.distance(mLocation.getPos(), new GeoPoint(lat, lon));
                    holder.mTextDistance.setText(AppUtils.formatDistance(distance));
                    holder.mTextDistance.setVisibility(View.VISIBLE);
                } else {
                    holder.mTextDistance.setVisibility(View.GONE);
                }
            } else {
                holder.mTextDistance.setVisibility(View.GONE);
            }

            // The image carries the row and the listener, and the surrounding layout forwards its
            // clicks to the image, so both use the same tag and handler.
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
            } else {
                holder.mTextDescription.setVisibility(View.VISIBLE);
                holder.mTextDescription.setText(text);
            }

            // The tag list is reset to "" before it is hidden, so a recycled view can't keep tags
            // from another post.
            String tags = values.getAsString("tags");
            if (TextUtils.isEmpty(tags)) {
                holder.mTextTags.setTags("");
                holder.mTextTags.setVisibility(View.GONE);
                holder.mImageTags.setVisibility(View.GONE);
            } else {
                holder.mTextTags.setTags(tags);
                holder.mTextTags.setVisibility(View.VISIBLE);
                holder.mImageTags.setVisibility(View.VISIBLE);
            }

            // Only the exact string "1" marks a post as anonymous; such a post gets a fixed name
            // and icon whatever its gender or colour. For other posts, gender "1" picks avatar
            // index 1 and anything else, null included, picks 0. The colour string is first turned
            // into a code by MisterUtils.
            if ("1".equals(values.getAsString("is_anonymous"))) {
                holder.mTextUserName.setText(context.getResources().getString(R.string.txt_anonymous_post_male));
                holder.mImageUserPic.setImageResource(R.drawable.icon_post_user_male_blue);
            } else {
                int genderIndex = "1".equals(values.getAsString("gender")) ? 1 : 0;
                int intCode = MisterUtils.fromString(values.getAsString("user_color"));
                int resId = MisterUtils.getFeedResourceId(intCode, genderIndex);
                holder.mImageUserPic.setImageResource(resId);

                String username = values.getAsString("username");
                holder.mTextUserName.setText(username);
            }

            // The user id is tagged even on anonymous posts, so tapping the avatar or name still
            // opens that author's feed.
            holder.mImageUserPic.setTag(userID);
            holder.mImageUserPic.setOnClickListener(onAuthorClickListener);

            if (TextUtils.isEmpty(values.getAsString("created"))) {
                holder.mTextTimeStamp.setText("");
            } else {
                holder.mTextTimeStamp.setText("" + TimestampUtils.convertToDateTime(values.getAsString("created")));
            }

            holder.mTextUserName.setTag(userID);
            holder.mTextUserName.setOnClickListener(onAuthorClickListener);

            // The count shows total minus unread, and unread is subtracted only when positive. For
            // example, comments_count 10 with unread_count 3 shows "7", and the badge below shows
            // "+3". An empty comments_count shows "0".
            if (TextUtils.isEmpty(values.getAsString("comments_count"))) {
                holder.mTextCommentsCount.setText("0");
            } else {
                int unread = 0;
                if (!TextUtils.isEmpty(values.getAsString("unread_count")) && values.getAsInteger("unread_count") > 0) {
                    unread = values.getAsInteger("unread_count");
                }
                int comments = values.getAsInteger("comments_count");
                holder.mTextCommentsCount.setText(Integer.toString(comments - unread));
            }

            // The badge appears for any non-zero unread_count. Otherwise it is hidden and reset to
            // "0".
            if (!TextUtils.isEmpty(values.getAsString("unread_count")) && values.getAsInteger("unread_count") != 0) {
                holder.mTextNewComments.setVisibility(View.VISIBLE);
                holder.mTextNewComments.setText("+" + values.getAsString("unread_count"));
            } else {
                holder.mTextNewComments.setVisibility(View.GONE);
                holder.mTextNewComments.setText("0");
            }

            // All three comment views carry the row, and the layout forwards its clicks to the
            // image, so any tap in the comments area opens the detail screen.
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
            } else {
                holder.mTextRating.setText(values.getAsString("rating"));
            }

            // The sign of voted picks which arrow is drawn active. A negative value marks down as
            // active, a positive value marks up as active, and 0 gives both arrows their normal
            // selectors. When the key is absent, the arrows keep the images from an earlier bind.
            if (values.containsKey("voted")) {
                int voted = values.getAsInteger("voted");
                if (voted < 0) {
                    holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                    holder.mImageVoteDown.setImageResource(R.drawable.icon_post_downvote_active_normal);
                } else if (voted > 0) {
                    holder.mImageVoteUp.setImageResource(R.drawable.icon_post_upvote_active_normal);
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                } else {
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                    holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                }
            }

            // The post id goes on both the images and the layouts. GetPriceTask later reads the
            // image's tag, since the layouts forward their clicks to the images.
            holder.mImageVoteUp.setTag(postID);
            holder.mImageVoteDown.setTag(postID);
            holder.mLayoutVoteUp.setTag(postID);
            holder.mLayoutVoteDown.setTag(postID);

            // On the current user's own post, the arrows are dimmed to half alpha and disabled.
            // The else branch restores them, because the view may be recycled from an own post.
            if (userID != null && UserCredentials.load(context).getId() == userID) {
                holder.mImageVoteUp.setAlpha(0.5f);
                holder.mImageVoteDown.setAlpha(0.5f);
                holder.mImageVoteUp.setEnabled(false);
                holder.mImageVoteDown.setEnabled(false);
            } else {
                holder.mImageVoteDown.setAlpha(1.0f);
                holder.mImageVoteUp.setAlpha(1.0f);
                holder.mImageVoteUp.setEnabled(true);
                holder.mImageVoteDown.setEnabled(true);
            }

            holder.mImageVoteUp.setOnClickListener(onVoteUpClickListener);
            holder.mImageVoteDown.setOnClickListener(onVoteDownClickListener);

            // The isEnabled check is what stops a tap on the layout from voting on an own post,
            // since performClick calls the listener even on a disabled view.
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
            holder.mCardView.setTag(values);
            holder.mCardView.setOnClickListener(onPostClickListener);
        }
    }


    /**
     * call requests the vote price from Api for the chosen direction. onOkay handles the response:
     * on success it shows the vote warning with the price rounded to a whole number, otherwise it
     * shows the status message. The vote itself is sent only from the dialog's confirm branch.
     */
    private class GetPriceTask extends ViewBlockingApiTask<PostVoteResponse> {

        /**
         * true for an up vote and false for a down vote, as set by the two vote listeners.
         */
        boolean mUp;

        public GetPriceTask(Context context, View control, boolean up) {
            super(context, control);
            mUp = up;
        }

        @Override
        protected PostVoteResponse call() throws IOException {
            return Api.getVotePostPrice(0, mUp);
        }

        @Override
        protected void onOkay(PostVoteResponse response) {
            if (response.status.success) {
                DialogsMaster.showVoteWarning(mContext, new DialogsMaster.DialogHandler() {
                    @Override
                    public void onOkay(Context context) {
                        // The control is the clicked vote image, whose tag bind set to the post id
                        // as an Integer.
                        int postID = (Integer) mControl.getTag();
                        new VotePostTask(mContext, postID, mUp, mControl).execute();
                    }

                    @Override
                    public void onCancel(Context context) {

                    }
                }, Math.round(response.price));


            } else {
                showError(response.status.message);
            }

        }
    }

    /**
     * Looks up every child of one feed item once, so each later bind on the same view can reuse
     * the references.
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
}
