/*
 * Removes the user's subscription to a person through the Api while the control is disabled. It
 * then shows a confirmation and flags the stored subscription for that person as inactive.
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

public class UnsubscribePersonTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final int personId;

	public UnsubscribePersonTask(Context context, View control, int personId) {
		super(context, control);
		this.personId = personId;
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		SubscriptionResponse response;
		response = Api.unsetPersonSubscription(personId);
		return response;
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		showMessage(R.string.txt_subscription_removed);
		ContentValues values = DataService.subscriptionToValues(response.subscription);
		// The row is kept and marked with active 0; there is no insert, so a row that does not
		// exist is not created.
		values.put("active", 0);
		mContext.getContentResolver().update(DataProvider.Subscriptions.CONTENT_URI, values, "person_id = ?",
				new String[] { Integer.toString(personId) });
	}

}
