package jp.co.fieldsystem.billing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

// the paid status of each subscription, kept in the billing preferences
public class BillingPreferencesEdit {
	private static final String PREFS_NAME = "billing";

	private final SharedPreferences prefs;

	public BillingPreferencesEdit(Context c) {
		prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean readProductIdStatus(String productId) {
		return prefs.getBoolean(productId, false);
	}

	// the active subscriptions become paid, every other one unpaid
	public void writeProductIdStatus(Set<String> activeIds) {
		SharedPreferences.Editor editor = prefs.edit().clear();
		for (String id : activeIds) {
			editor.putBoolean(id, true);
		}
		editor.commit();
	}
}
