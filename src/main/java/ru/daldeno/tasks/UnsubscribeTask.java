/*
 * Cancels a subscription by its id through the Api with the control disabled, then shows a
 * confirmation. When the cancelled subscription targets an item, that item's stored row is
 * refreshed from the response.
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
import ru.daldeno.proto.entities.Entity;

public class UnsubscribeTask extends ViewBlockingApiTask<SubscriptionResponse> {

	private final int subscription_id;

	public UnsubscribeTask(Context context, View view, int id) {
		super(context, view);
		subscription_id = id;
	}

	@Override
	protected SubscriptionResponse call() throws IOException {
		return Api.unsetSubscription(subscription_id);
	}

	@Override
	protected void onOkay(SubscriptionResponse response) {
		// Uses the String overload, so the resolved text still passes through
		// AppUtils.getTranslatedMessage before it is shown.
		showMessage(mContext.getString(R.string.text_unsubscribed));
		if (response.subscription.target == Entity.ENTITY_ITEM) {
			ContentValues itemValues = DataService.itemToValues(response.subscription.item);
			// The row is matched by the returned item's id.
			mContext.getContentResolver().update(DataProvider.Items.CONTENT_URI, itemValues, "source_id = ?",
					new String[] { Integer.toString(response.subscription.item.id) } );
		}			
	}

}
