/*
 * Fills a post-detail view from one ContentValues row and wires its click handling, reusing a
 * ViewHolder kept in the view's tag so child lookups happen once per view. The listeners get their
 * data back from view tags that bind sets: the whole row on the photo layout, the author id on the
 * name and picture, and the post id on the four vote views. Voting goes through GetPriceTask,
 * which fetches a price from Api, shows a warning dialog with the rounded price and starts
 * VotePostTask only when the dialog is confirmed. bind must run before any click so those tags are
 * in place.
 */
package ru.daldeno.screen.postDetail;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import ru.daldeno.screen.fullPhoto.FullPhotoActivity;
import ru.daldeno.screen.map.MapActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.tasks.VotePostTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.util.UserCredentials;
import ru.daldeno.view.TagListView;

public class PostDetailBinder {

    /**
     * Value in dp, run through AppUtils.dp2px; the root's top margin is the screen height in
     * pixels minus that result, so if the conversion gives 690 on a 1920-pixel-high screen, the
     * margin is 1230.
     */
    private static final int TOP_MARGIN = 230;

    /**
     * Caches the child views of one post layout so repeated binds of a reused view skip the
     * findViewById calls.
     */
    public static class ViewHolder {

        public TextView mTextDescription;
        public TagListView mTextTags;
        public TextView mTextUserName;
        public ImageView mImageTags;
        public ImageView mImageUserPic;
        public TextView mTextTimeStamp;
        public ImageView mImageComments;
        public TextView mTextCommentsCount;
        public TextView mTextRating;
        public LinearLayout mLayoutComments;
        public RelativeLayout mLayoutVoteDown;
        public RelativeLayout mLayoutVoteUp;
        public ImageView mImageVoteUp;
        public ImageView mImageVoteDown;
        public RelativeLayout mLayoutRoot;
        public RelativeLayout mLayoutPostDetail;

        /**
         * Each cast assumes the layout uses these widget types for these ids; an id missing from
         * the layout leaves its field null and bind will then fail on it.
         */
        public ViewHolder(View view) {
            mTextDescription = (TextView) view.findViewById(R.id.textDescription);
            mTextTags = (TagListView) view.findViewById(R.id.textTags);
            mTextUserName = (TextView) view.findViewById(R.id.textUserName);
            mImageTags = (ImageView) view.findViewById(R.id.imageTags);
            mImageUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
            mTextTimeStamp = (TextView) view.findViewById(R.id.textTimeStamp);
            mImageComments = (ImageView) view.findViewById(R.id.imageComments);
            mTextCommentsCount = (TextView) view.findViewById(R.id.textCommentsCount);
            mTextRating = (TextView) view.findViewById(R.id.textRating);
            mLayoutComments = (LinearLayout) view.findViewById(R.id.layoutComments);
            mLayoutVoteDown = (RelativeLayout) view.findViewById(R.id.layoutVoteDown);
            mLayoutVoteUp = (RelativeLayout) view.findViewById(R.id.layoutVoteUp);
            mImageVoteUp = (ImageView) view.findViewById(R.id.imageVoteUp);
            mImageVoteDown = (ImageView) view.findViewById(R.id.imageVoteDown);
            mLayoutRoot = (RelativeLayout) view.findViewById(R.id.layoutRoot);
            mLayoutPostDetail = (RelativeLayout) view.findViewById(R.id.layoutPostDetail);
        }
    }

    public void bind(View view, final Context context, ContentValues item) {

        // The view's tag must be null or a ViewHolder; any other tag makes this cast throw.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // The anonymous vote-layout listeners below need a final reference to the holder.
        final ViewHolder finalHolder = holder;

        // Rows without user_id bind nothing, so a reused view keeps whatever the previous row put
        // into it.
        if (item.containsKey("user_id")) {
            final Integer userID = item.getAsInteger("user_id");
            Integer itemID = item.getAsInteger("item_id");
            // Unboxed into an int, so the row must contain source_id; it becomes the tag every
            // vote control carries.
            int postID = item.getAsInteger("source_id");
            String caption = item.getAsString("caption");
            Integer postCount = item.getAsInteger("post_count");
            // The whole row is stored so onPhotoClickListener can read item_id, source_id,
            // media_url and caption when the photo area is tapped.
            holder.mLayoutPostDetail.setTag(item);
            holder.mLayoutPostDetail.setOnClickListener(onPhotoClickListener);

            FontUtils.setFont(holder.mTextUserName, 1);
            FontUtils.setFont(holder.mTextTimeStamp, 2);
            FontUtils.setFont(holder.mTextDescription, 0);
            FontUtils.setFont(holder.mTextCommentsCount, 2);
            FontUtils.setFont(holder.mTextRating, 2);

            String text = item.getAsString("post_text");
            // Both branches set visibility explicitly because a reused view may still be hidden or
            // shown from an earlier row.
            if (TextUtils.isEmpty(text)) {
                holder.mTextDescription.setVisibility(View.GONE);
            } else {
                holder.mTextDescription.setVisibility(View.VISIBLE);
                holder.mTextDescription.setText(text);
            }

            RelativeLayout.LayoutParams mRelativeParams = (RelativeLayout.LayoutParams)holder.mLayoutRoot.getLayoutParams();
            mRelativeParams.topMargin = context.getResources().getDisplayMetrics().heightPixels - AppUtils.dp2px(TOP_MARGIN);
            holder.mLayoutRoot.setLayoutParams(mRelativeParams);

            // swallow clicks so they don't reach the photo layout underneath
            holder.mLayoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            String tags = item.getAsString("tags");
            // Clearing the tags with an empty string stops a reused view from showing the previous
            // post's tags.
            if (TextUtils.isEmpty(tags)) {
                holder.mTextTags.setTags("");
                holder.mTextTags.setVisibility(View.GONE);
                holder.mImageTags.setVisibility(View.GONE);
            } else {
                holder.mTextTags.setTags(tags);
                holder.mTextTags.setVisibility(View.VISIBLE);
                holder.mImageTags.setVisibility(View.VISIBLE);
            }

            // A post is anonymous only when the value is exactly "1"; a null or any other value
            // shows the author's name and picture.
            boolean isAnonymous = "1".equals(item.getAsString("is_anonymous"));
            if (isAnonymous) {
                holder.mTextUserName.setText(context.getResources().getString(R.string.txt_anonymous_post_male));
                holder.mImageUserPic.setImageResource(R.drawable.icon_post_user_male_blue);
            } else {
                // Only "1" maps to gender 1; a missing value falls through to 0.
                int gender = "1".equals(item.getAsString("gender")) ? 1 : 0;
                int resId = MisterUtils.getFeedResourceId(MisterUtils.fromString(item.getAsString("user_color")), gender);
                holder.mImageUserPic.setImageResource(resId);
                String username = item.getAsString("username");
                holder.mTextUserName.setText(username);
            }

            // Anonymous posts get their tags and listeners cleared so a reused view cannot open
            // the previous author's feed.
            if (!isAnonymous) {
                holder.mImageUserPic.setTag(userID);
                holder.mImageUserPic.setOnClickListener(onAuthorClickListener);
                holder.mTextUserName.setTag(userID);
                holder.mTextUserName.setOnClickListener(onAuthorClickListener);
            } else {
                holder.mImageUserPic.setTag(null);
                holder.mImageUserPic.setOnClickListener(null);
                holder.mTextUserName.setTag(null);
                holder.mTextUserName.setOnClickListener(null);
            }

            //Время
            if (TextUtils.isEmpty(item.getAsString("created"))) {
                holder.mTextTimeStamp.setText("");
            } else {
                // Concatenating with "" turns whatever convertToDateTime returns into a String.
                String timeStamp = TimestampUtils.convertToDateTime(item.getAsString("created")) + "";
                holder.mTextTimeStamp.setText(timeStamp + "");
            }

            //Кол-во комментариев
            int commentsCount;
            if (TextUtils.isEmpty(item.getAsString("comments_count"))) {
                holder.mTextCommentsCount.setText("0");
            } else {
                // A positive unread count takes priority: comments_count 12 with unread_count 3
                // shows 3, and unread_count 0 or missing shows 12. An empty comments_count shows
                // "0" whatever the unread count is.
                if (!TextUtils.isEmpty(item.getAsString("unread_count")) && item.getAsInteger("unread_count") > 0) {
                    commentsCount = item.getAsInteger("unread_count");
                } else {
                    commentsCount = item.getAsInteger("comments_count");
                }
                holder.mTextCommentsCount.setText(Integer.toString(commentsCount));
            }

            //Рейтинг
            if (TextUtils.isEmpty(item.getAsString("rating"))) {
                // The rating is shown as the raw stored string, without parsing.
                holder.mTextRating.setText("0");
            } else {
                holder.mTextRating.setText(item.getAsString("rating"));
            }

            //Голос пользователя за пост
            if (item.containsKey("voted")) {
                // The sign picks the icons: negative marks the downvote as active, positive marks
                // the upvote, and zero restores both selectors. If there is no voted key, the
                // icons stay as the last binding left them.
                int voted = item.getAsInteger("voted");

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

            // GetPriceTask later reads the post id from the clicked control's tag, so both the
            // images and their wrapping layouts carry it.
            holder.mImageVoteUp.setTag(postID);
            holder.mImageVoteDown.setTag(postID);
            holder.mLayoutVoteUp.setTag(postID);
            holder.mLayoutVoteDown.setTag(postID);
            //disabling voting for own posts
            if (userID != null && UserCredentials.load(context).getId() == userID) {
                // Own posts get dimmed, disabled vote images, and the isEnabled checks in the
                // layout listeners below keep the forwarded clicks from voting.
                holder.mImageVoteUp.setAlpha(0.5f);
                holder.mImageVoteDown.setAlpha(0.5f);
                holder.mImageVoteUp.setEnabled(false);
                holder.mImageVoteDown.setEnabled(false);
            } else {
                holder.mImageVoteDown.setAlpha(1f);
                holder.mImageVoteUp.setAlpha(1f);
                holder.mImageVoteUp.setEnabled(true);
                holder.mImageVoteDown.setEnabled(true);
            }
            holder.mImageVoteUp.setOnClickListener(onVoteUpClickListener);
            holder.mImageVoteDown.setOnClickListener(onVoteDownClickListener);
            // The larger wrapping layouts forward taps to the images, so the vote listener always
            // gets the image view as its control.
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
        }

    }

    private View.OnClickListener onPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The instanceof test alone already rejects a null tag; any tag that is not a
            // ContentValues row is ignored.
            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = (ContentValues) v.getTag();
            Intent mIntent = new Intent(v.getContext(), FullPhotoActivity.class);
            mIntent.putExtra("item_id", values.getAsInteger("item_id"));
            mIntent.putExtra("source_id", values.getAsInteger("source_id"));
            mIntent.putExtra("media_url", values.getAsString("media_url"));
            mIntent.putExtra("caption", values.getAsString("caption"));
            v.getContext().startActivity(mIntent);
        }
    };

    /**
     * Clicking on "show on map" button
     */
    private View.OnClickListener onShowOnMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = (ContentValues) v.getTag();

            Double lat = values.getAsDouble("lat");
            Double lon = values.getAsDouble("lon");
            // Either coordinate missing means the map is not opened at all.
            if (lat == null || lon == null) {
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
     * Opens the post details screen
     */
    private View.OnClickListener onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = (ContentValues) v.getTag();

            Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
            intent.putExtra("source_id", values.getAsInteger("source_id"));
            intent.putExtra("item_id", values.getAsInteger("item_id"));

            v.getContext().startActivity(intent);
        }
    };

    /**
     * Starts the price lookup for an upvote; the post id travels with the view passed as control.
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
     * The tag is an Integer user id set by bind, or null for anonymous posts, in which case
     * nothing opens.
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
     * Opens the same detail screen with the same extras as onPostClickListener.
     */
    private View.OnClickListener onCommentsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof ContentValues)) {
                return;
            }

            ContentValues values = (ContentValues) v.getTag();

            Intent intent = new Intent(v.getContext(), PostDetailActivity.class);
            intent.putExtra("source_id", values.getAsInteger("source_id"));
            intent.putExtra("item_id", values.getAsInteger("item_id"));

            v.getContext().startActivity(intent);
        }
    };

    /**
     * Runs the price request for one vote direction and, on success, asks the user to confirm
     * before the actual vote is sent.
     */
    private class GetPriceTask extends ViewBlockingApiTask<PostVoteResponse> {

        /**
         * true for an upvote, false for a downvote; it is passed both to the price request and to
         * VotePostTask.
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
            // The dialog shows the price rounded to the nearest whole number, so 2.5 becomes 3 and
            // 2.4 becomes 2; cancelling does nothing.
            if (response.status.success) {
                DialogsMaster.showVoteWarning(mContext, new DialogsMaster.DialogHandler() {

                    @Override
                    public void onOkay(Context context) {
                        // The post id comes from the tag bind put on the control, which ties the
                        // vote to the post that is bound at that moment.
                        int postID = (Integer) mControl.getTag();
                        new VotePostTask(mContext, postID, mUp, mControl).execute();
                    }

                    @Override
                    public void onCancel(Context context) {
                    }

                }, Math.round(response.price));
            } else {
                // A failed price request shows the server's status message, and no dialog or vote
                // follows.
                showError(response.status.message);
            }
        }

    }
}
