/*
 * Subscribes the user to a person through the Api while the given control is disabled. It then
 * shows a confirmation and writes the returned subscription to the content provider, matching the
 * row by person id.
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

public class SubscribePersonTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final int personId;

	public SubscribePersonTask(Context context, View control, int personId) {
		super(context, control);
		this.personId = personId;
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		SubscriptionResponse response;
		response = Api.setPersonSubscription(personId);
		return response;
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		showMessage(R.string.txt_subscription_created);
		ContentValues values = DataService.subscriptionToValues(response.subscription);
		int rows = mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "person_id = ?",
				new String[] { Integer.toString(personId) });
		// No existing row for this person means update changed 0 rows, so the subscription is
		// inserted as a new row.
		if (rows == 0) {
			mContext.getContentResolver().insert(DataProvider.Subscriptions.CONTENT_URI, values);
		}
	}

}
