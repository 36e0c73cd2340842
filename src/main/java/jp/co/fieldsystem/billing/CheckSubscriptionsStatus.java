package jp.co.fieldsystem.billing;

import android.content.Context;

import store.BillingStore;

public class CheckSubscriptionsStatus {
	private final Context context;

	public CheckSubscriptionsStatus(Context c) {
		context = c;
	}

	// asks the store which subscriptions are active and keeps their status
	public void checkHAStatus() {
		new BillingPreferencesEdit(context).writeProductIdStatus(BillingStore.activeSubscriptions());
	}
}
