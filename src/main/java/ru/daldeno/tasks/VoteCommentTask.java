/*
 * Votes a comment up or down through the Api while the vote icon pulses. It then saves the
 * comment's new rating and vote in the content provider and swaps the icon to its active state.
 * The pulse is two animations whose end listeners start each other until onFinally sets
 * isLoadFinished after the result is handled. Unlike the post vote task, this one does not disable
 * the control during the call.
 */
package ru.daldeno.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.CommentVoteResponse;

public class VoteCommentTask extends ApiTask<CommentVoteResponse> {

	int mId;
	int mPostId;
	boolean mUp;
	private ImageView view;

	public VoteCommentTask(Context context, int votable, int postId, boolean up, View control) {
		super(context);
		mId = votable;
		mUp = up;
		mPostId = postId;
		this.view = (ImageView) control;
		isLoadFinished = false;
		voteIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_vote);
		voteOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_vote);
		// The listener fields are already assigned here, since field initializers run before the
		// constructor body.
		voteIn.setAnimationListener(animationFadeInListener);
		voteOut.setAnimationListener(animationFadeOutListener);
	}

	@Override
	protected void onOkay(CommentVoteResponse response) {
		ContentValues itemValues = new ContentValues();
		itemValues.put("source_id", response.comment.id);
		itemValues.put("comment_rating", response.comment.rating);
		itemValues.put("voted", response.comment.voted);
		mContext.getContentResolver().update(DataProvider.Comments.CONTENT_URI, itemValues, "source_id= ?",
				new String[] { Integer.toString(response.comment.id) });
		DataServiceHelper.startLoadUri(mContext, DataProvider.ActiveUserJobs.CONTENT_URI);

		// mUp picks the icon: true shows the active upvote icon, false the active downvote one.
		if (mUp) {
			view.setImageResource(R.drawable.icon_post_upvote_active_pressed);
		} else {
			view.setImageResource(R.drawable.icon_post_downvote_active_pressed);
		}
	}

	@Override
	protected CommentVoteResponse call() throws IOException {
		return Api.voteComment(mId, mUp);
	}

	Animation voteIn, voteOut;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		view.startAnimation(voteIn);
	}

	@Override
	protected void onFinally() {
		super.onFinally();
		view.clearAnimation();
		isLoadFinished = true;
	}

	boolean isLoadFinished;

	Animation.AnimationListener animationFadeOutListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The fade-out has ended: restart the fade-in unless the result has already been
			// handled.
			if (!isLoadFinished) {
				view.startAnimation(voteIn);
			}
		}
	};

	Animation.AnimationListener animationFadeInListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The fade-in has ended: continue with the fade-out while the call is still pending.
			if (!isLoadFinished) {
				view.startAnimation(voteOut);
			}
		}
	};
}
