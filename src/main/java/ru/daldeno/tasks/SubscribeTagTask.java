/*
 * Subscribes the user to a tag string through the Api with the control disabled. It then saves the
 * returned subscription, updating the row whose tag column equals the text or inserting one.
 */
package ru.daldeno.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.DataService;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.SubscriptionResponse;

public class SubscribeTagTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final String tag;


	public SubscribeTagTask(Context context, View control, String text) {
		super(context, control);
		this.tag = text;	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		return Api.setTagSubscription(tag);
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		showMessage(R.string.txt_subscription_created);
		ContentValues values = DataService.subscriptionToValues(response.subscription);
		// The tag is passed as a selection argument, so the text is bound as a value rather than
		// spliced into the where clause.
		int rows = mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "tag = ?",
				new String[] { tag });
		if (rows == 0) {
			mContext.getContentResolver().insert(DataProvider.Subscriptions.CONTENT_URI, values);
		}
	}

}
