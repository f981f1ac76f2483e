/*
 * Subscribes the user to an item through the Api while its control is disabled, then stores the
 * returned item and subscription in the content provider. The control is cast to Checkable and
 * checked at construction, before the request runs. On success the item row is updated first, then
 * the subscription row is updated by item id, or inserted when none matched.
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

public class SubscribeItemTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final int item_id;
	private Checkable view;

	public SubscribeItemTask(Context context, View view, int id) {
		super(context, view);
		item_id = id;
		// The view must implement Checkable or this cast throws ClassCastException; it is checked
		// at once, before the result is known.
		this.view = (Checkable) view;
		this.view.setChecked(true);
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		return Api.setItemSubscription(item_id);
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		showMessage(R.string.txt_subscribe_favorite_item_added);
		ContentValues itemValues = DataService.itemToValues(response.subscription.item);
		mContext.getContentResolver().update(DataProvider.Items.CONTENT_URI, itemValues, "source_id = ?",
				new String[] { Integer.toString(item_id) });
		
		ContentValues values = DataService.subscriptionToValues(response.subscription);
		// Update-then-insert: if no subscription row exists yet for this item, update reports 0
		// rows and a new row is inserted below.
		int rows = mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "item_id = ?",
				new String[] { Integer.toString(item_id) });
		if (rows == 0) {
			mContext.getContentResolver().insert(DataProvider.Subscriptions.CONTENT_URI, values);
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
		// The animation listeners below read this flag: once it is set, an ending fade no longer
		// starts the opposite one.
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
