/*
 * Removes the user's subscription to an item through the Api, unchecking the Checkable control at
 * construction and disabling it during the call. On success the item row is refreshed from the
 * returned item, and the item's subscription row is updated with active set to 0 rather than
 * deleted. A response whose status is not successful shows its message instead.
 */
package ru.daldeno.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Checkable;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataService;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.SubscriptionResponse;

public class UnsubscribeItemTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final int item_id;
	private Checkable view;


	public UnsubscribeItemTask(Context context, View view, int id) {
		super(context, view);
		item_id = id;
		this.view = (Checkable) view;
		// Unchecked immediately, before the request runs, so the view shows the new state while
		// the call is still pending.
		this.view.setChecked(false);
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		return Api.unsetItemSubscription(item_id);
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		if (response.status.success) {
			showMessage(R.string.txt_subscribe_favorite_removed);
			ContentValues itemValues = DataService.itemToValues(response.subscription.item);
			
			mContext.getContentResolver().update(DataProvider.Items.CONTENT_URI,
					DataService.itemToValues(response.subscription.item), "source_id = ?",
					new String[] { Integer.toString(item_id) });		
			
			ContentValues values = DataService.subscriptionToValues(response.subscription);
			// Marks the subscription inactive; only update is called, so if no row matches this
			// item id nothing is written.
			values.put("active", 0);
			mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "item_id = ?",
					new String[] { Integer.toString(item_id) });
		} else {
			showError(response.status.message);
		}
	}

	Animation voteIn, voteOut;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onFinally() {
		super.onFinally();
		// The end listeners check this flag, so the two fades stop alternating once the result has
		// been handled.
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
				mControl.startAnimation(voteIn);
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
				mControl.startAnimation(voteOut);
			}
		}
	};


}
