/*
 * Removes the user's subscription to a tag through the Api with the control disabled. It then
 * marks the stored subscription whose tag column matches the text as inactive.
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

public class UnsubscribeTagTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final String tag;


	public UnsubscribeTagTask(Context context, View control, String text) {
		super(context, control);
		this.tag = text;
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		return Api.unsetTagSubscription(tag);
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		showMessage(R.string.txt_subscription_removed);
		ContentValues values = DataService.subscriptionToValues(response.subscription);
		// Deactivated rather than deleted; when no row has this tag, update changes nothing and no
		// row is added.
		values.put("active", 0);
		mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "tag = ?",
				new String[] { tag });
	}

}
