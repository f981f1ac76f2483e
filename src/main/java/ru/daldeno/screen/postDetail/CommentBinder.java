/*
 * Fills one comment row from a ContentValues record and wires up its author and vote controls.
 * bind() reuses a ViewHolder cached in the row's tag and sets the text, avatar and vote images. It
 * then stores the same ContentValues as the tag of both vote images and both vote layouts. A vote
 * click reads that tag and runs GetPriceTask, which asks Api for the vote's price. On success a
 * warning dialog shows the rounded price, and only its confirm button starts VoteCommentTask.
 */
package ru.daldeno.screen.postDetail;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.dialog.DialogsMaster;
import ru.daldeno.proto.CommentVoteResponse;
import ru.daldeno.screen.feed.FeedActivity;
import ru.daldeno.screen.misters.MisterUtils;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.tasks.VoteCommentTask;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.TimestampUtils;
import ru.daldeno.util.UserCredentials;

public class CommentBinder {

    /**
     * Up-vote handler for the vote image; the ContentValues tag set in bind() supplies the
     * source_id given to GetPriceTask, and a view without such a tag is ignored.
     */
    private View.OnClickListener onCommentVoteUpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();
                new GetPriceTask(v.getContext(), v, true, values.getAsInteger("source_id"), values.getAsInteger("source_id")).execute();
            }
        }
    };

    /**
     * Same as the up-vote handler but with up set to false, so both the price and the later vote
     * are for a down-vote.
     */
    private View.OnClickListener onCommentVoteDownClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof ContentValues) {
                ContentValues values = (ContentValues) v.getTag();
                new GetPriceTask(v.getContext(), v, false, values.getAsInteger("source_id"), values.getAsInteger("source_id")).execute();
            }
        }
    };

    /**
     * Two-step vote flow: call() fetches the price from Api, and onOkay() asks the user to confirm
     * before VoteCommentTask performs the vote, passing on the same control view.
     */
    private static class GetPriceTask extends ViewBlockingApiTask<CommentVoteResponse> {

        boolean mUp;
        int mCommentId;
        int mPostId;

        public GetPriceTask(Context context, View control, boolean up, int commentId, int postId) {
            super(context, control);
            mUp = up;
            mCommentId = commentId;
            mPostId = postId;
        }


        @Override
        protected CommentVoteResponse call() throws IOException {
            return Api.getVoteCommentPrice(mCommentId, mUp);
        }

        @Override
        protected void onOkay(CommentVoteResponse response) {
            // Only a successful status opens the dialog; otherwise the server message is shown and
            // no vote is made.
            if (response.status.success) {
                // The price is rounded to a whole number for the dialog, so 2.5 becomes 3 and 2.4
                // becomes 2.
                DialogsMaster.showVoteWarning(mContext, new DialogsMaster.DialogHandler() {

                    @Override
                    public void onOkay(Context context) {
                        // Runs only when the user confirms; cancelling the dialog does nothing.
                        new VoteCommentTask(context, mCommentId, mPostId, mUp, mControl).execute();
                    }

                    @Override
                    public void onCancel(Context context) {
                    }
                }, Math.round(response.price.doubleValue()));
            } else {
                showError(response.status.message);
            }

        }
    }

    /**
     * Opens the author's feed; the tag holds the user id set in bind(), and a null tag, as on
     * anonymous rows, does nothing.
     */
    private View.OnClickListener onAuthorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer userID = (Integer) v.getTag();
            if (userID != null) {
                FeedActivity.startForUser(v.getContext(), userID);
            }
        }
    };

    public void bind(View view, final Context context, ContentValues values) {
        // A reused row already carries its ViewHolder, so the lookups in ViewHolder run once per
        // view.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        // Effectively final copy of the holder for the layout click listeners created below.
        final ViewHolder finalHolder = holder;

        FontUtils.setFont(holder.mTextUserName, 1);
        FontUtils.setFont(holder.mTextTimeStamp, 2);
        FontUtils.setFont(holder.mTextComment, 0);
        FontUtils.setFont(holder.mTextRating, 2);

        String text = values.getAsString("comment_text");

        // An empty or missing text hides the comment view instead of leaving a blank gap.
        if (TextUtils.isEmpty(text)) {
            holder.mTextComment.setVisibility(View.GONE);
        } else {
            holder.mTextComment.setVisibility(View.VISIBLE);
            holder.mTextComment.setText(text);
        }
        final Integer userId = values.getAsInteger("commentor_id");

        // Only the exact string "1" marks a comment as anonymous; a missing value counts as not
        // anonymous.
        boolean isAnonymous = "1".equals(values.getAsString("comment_is_anonymous"));
        if (isAnonymous) {
            holder.mTextUserName.setText(context.getResources().getString(R.string.txt_anonymous_comment_male));
            holder.mImageUserPic.setImageResource(R.drawable.icon_male_feed_darkblue);
        } else {
            // The avatar resource depends on the user's color and gender, with gender 1 for "1"
            // and 0 for anything else.
            int gender = "1".equals(values.getAsString("gender")) ? 1 : 0;
            String colorCode = values.getAsString("user_color");

            int colorValue = MisterUtils.fromString(colorCode);
            holder.mImageUserPic.setImageResource(MisterUtils.getFeedResourceId(colorValue, gender));

            String username = values.getAsString("username");
            holder.mTextUserName.setText(username);

        }

        // Both tag and listener are reset on anonymous rows because a reused view may still hold
        // the previous author's id and listener.
        if (!isAnonymous) {
            holder.mImageUserPic.setTag(userId);
            holder.mImageUserPic.setOnClickListener(onAuthorClickListener);
            holder.mTextUserName.setTag(userId);
            holder.mTextUserName.setOnClickListener(onAuthorClickListener);
        } else {
            holder.mImageUserPic.setTag(null);
            holder.mImageUserPic.setOnClickListener(null);
            holder.mTextUserName.setTag(null);
            holder.mTextUserName.setOnClickListener(null);
        }

        // A missing timestamp clears the text, so a reused row does not keep an old time.
        if (TextUtils.isEmpty(values.getAsString("timestamp")))
            holder.mTextTimeStamp.setText("");
        else
            holder.mTextTimeStamp.setText("" + TimestampUtils.convertToDateTime(values.getAsString("timestamp")));

        // A missing rating is shown as 0.
        if (TextUtils.isEmpty(values.getAsString("comment_rating"))) {
            holder.mTextRating.setText("0");
        } else {
            holder.mTextRating.setText(values.getAsString("comment_rating"));
        }

        // A voted value below zero highlights the down arrow, above zero the up arrow, and zero
        // shows both neutral selectors.
        if (values.containsKey("voted")) {
            int voted = values.getAsInteger("voted");
            if (voted < 0) {
                holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                holder.mImageVoteDown.setImageResource(R.drawable.icon_post_downvote_active_normal);
            } else {
                if (voted > 0) {
                    holder.mImageVoteUp.setImageResource(R.drawable.icon_post_upvote_active_normal);
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                } else {
                    holder.mImageVoteDown.setImageResource(R.drawable.selector_button_post_vote_down);
                    holder.mImageVoteUp.setImageResource(R.drawable.selector_button_post_vote_up);
                }
            }
        }

        // Every vote view carries the row's values, so the shared listeners can read source_id
        // from whichever view was clicked.
        holder.mImageVoteUp.setTag(values);
        holder.mImageVoteDown.setTag(values);
        holder.mLayoutVoteUp.setTag(values);
        holder.mLayoutVoteDown.setTag(values);

        // users cannot vote on their own comments
        if (userId != null && UserCredentials.load(context).getId() == userId) {
            // Disabled arrows on the user's own comment are dimmed to half opacity.
            holder.mImageVoteUp.setAlpha(0.5f);
            holder.mImageVoteDown.setAlpha(0.5f);
            holder.mImageVoteUp.setEnabled(false);
            holder.mImageVoteDown.setEnabled(false);
        } else {
            // Other rows restore full opacity and re-enable the arrows, undoing a reused view's
            // own-comment state.
            holder.mImageVoteDown.setAlpha(1f);
            holder.mImageVoteUp.setAlpha(1f);
            holder.mImageVoteUp.setEnabled(true);
            holder.mImageVoteDown.setEnabled(true);
        }

        holder.mImageVoteUp.setOnClickListener(onCommentVoteUpClickListener);
        holder.mImageVoteDown.setOnClickListener(onCommentVoteDownClickListener);
        // The larger layout forwards taps to the arrow only while the arrow is enabled, so the
        // own-comment lock also covers the layout.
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

    /**
     * Caches the row's child views; each one is looked up once, in the constructor.
     */
    public static class ViewHolder {

        public TextView mTextComment;
        public TextView mTextUserName;
        public ImageView mImageUserPic;
        public TextView mTextTimeStamp;
        public TextView mTextRating;
        public RelativeLayout mLayoutVoteDown;
        public RelativeLayout mLayoutVoteUp;
        public ImageView mImageVoteUp;
        public ImageView mImageVoteDown;


        public ViewHolder(View view) {
            mTextComment = (TextView) view.findViewById(R.id.textComment);
            mTextUserName = (TextView) view.findViewById(R.id.textUserName);
            mImageUserPic = (ImageView) view.findViewById(R.id.imageUserPic);
            mTextTimeStamp = (TextView) view.findViewById(R.id.textTimeStamp);
            mTextRating = (TextView) view.findViewById(R.id.textRating);
            mLayoutVoteDown = (RelativeLayout) view.findViewById(R.id.layoutVoteDown);
            mLayoutVoteUp = (RelativeLayout) view.findViewById(R.id.layoutVoteUp);
            mImageVoteUp = (ImageView) view.findViewById(R.id.imageVoteUp);
            mImageVoteDown = (ImageView) view.findViewById(R.id.imageVoteDown);
        }
    }
}
