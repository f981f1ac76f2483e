/*
 * Votes a post up or down through the Api while its control is disabled and its icon pulses
 * between two fades. It then stores the post's new rating and vote, announces the vote with a
 * broadcast and sets the icon to its active state. The end listener of each fade starts the other
 * until onFinally marks the load finished.
 */
package ru.daldeno.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataServiceHelper;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.PostVoteResponse;

public class VotePostTask extends ViewBlockingApiTask<PostVoteResponse> {

	int mId;
	boolean mUp;
	private ImageView view;


	public VotePostTask(Context context, int votable, boolean up, View control) {
		super(context, control);
		mId = votable;
		mUp = up;
		// Reads mControl, which super has already set; the control must be an ImageView or this
		// cast fails.
		this.view = (ImageView) mControl;
		isLoadFinished = false;
		voteIn = AnimationUtils.loadAnimation(context, R.anim.fade_in_vote);
		voteOut = AnimationUtils.loadAnimation(context, R.anim.fade_out_vote);
		voteIn.setAnimationListener(animationFadeInListener);
		// Both listener fields are non-null here because field initializers run after super
		// returns and before this body.
		voteOut.setAnimationListener(animationFadeOutListener);
	}

	@Override
	protected void onOkay(PostVoteResponse response) {
		/*UPDATE VOTED POST*/
		ContentValues itemValues = new ContentValues();
		itemValues.put("source_id", response.post.id);
		itemValues.put("rating", response.post.rating);
		itemValues.put("voted", response.post.voted);
		mContext.getContentResolver().update(DataProvider.Posts.CONTENT_URI, itemValues, "source_id= ?",
				new String[] { Integer.toString(response.post.id) });
		
		Intent broadcast = new Intent("ru.daldeno.messages.vote");
		// The broadcast carries only the action string, with no extras, and is sent after the post
		// row has been updated.
		mContext.sendBroadcast(broadcast);
		
		DataServiceHelper.startLoadUri(mContext, DataProvider.ActiveUserJobs.CONTENT_URI);
				
		if (mUp) {
			view.setImageResource(R.drawable.icon_post_upvote_active_pressed);
		} else {
			view.setImageResource(R.drawable.icon_post_downvote_active_pressed);
		}
	}

	@Override
	protected PostVoteResponse call() throws IOException {
		return Api.votePost(mId, mUp);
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
		// Stops the running fade and sets the flag the end listeners test, ending the pulse once
		// the result is handled.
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
			if (!isLoadFinished) {
				view.startAnimation(voteOut);
			}
		}
	};
}
