/*
 * Shows the banner WebView held by the Application and, between onCreate and onDestroy, acts on
 * three package-scoped broadcasts. Close drops the shared WebView and finishes; setting opens the
 * live-wallpaper chooser preset to Action; billing starts a purchase and then rewrites the paid
 * status.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import jp.co.fieldsystem.billing.CheckSubscriptionsStatus;
import store.BillingStore;

//フリー版バナー
public class FreeVerBanner extends Activity {

	private MyFreeVerWebView WV;

	//バナーのボタンから受信
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// With the filter below, the final else only ever sees BILLING_OPEN.
			if (action.equals(getPackageName() + ".BANNER_CLOSE")) {
				WV.wv = null;
				finish();
			} else if (action.equals(getPackageName() + ".SETTING_OPEN")) {
				Intent setting = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				setting.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, Action.class));
				startActivity(setting);
			} else {
				BillingStore.purchase(intent.getStringExtra("itemkey"));
				// The status is rewritten at once from the store, so it turns paid only if the
				// store already lists the item as active.
				new CheckSubscriptionsStatus(context).checkHAStatus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WV = (MyFreeVerWebView) getApplication();
		setContentView(WV.wv);

		IntentFilter filter = new IntentFilter(getPackageName() + ".BANNER_CLOSE");
		filter.addAction(getPackageName() + ".SETTING_OPEN");
		filter.addAction(getPackageName() + ".BILLING_OPEN");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
