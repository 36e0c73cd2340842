/*
 * On IntentService's worker thread, requests the banner page for this package and the device
 * language, then broadcasts STATUS_CODE carrying the code only on HTTP 200; any other code or an
 * IOException sends nothing.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//バナーサーバーが応答すればステータスコードを送信
public class MyHTTPCheckIntentService extends IntentService {

	public MyHTTPCheckIntentService() {
		super("MyHTTPCheckIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String lang = getResources().getConfiguration().locale.getLanguage();
		String addr = "https://banner.example/index.php?packagename=" + getPackageName() + "&lang=" + lang;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(addr).openConnection();
			int code = con.getResponseCode();
			// Only the status code is read, never the body, and the connection is closed before
			// the broadcast.
			con.disconnect();
			if (code == HttpURLConnection.HTTP_OK) {
				sendBroadcast(new Intent(getPackageName() + ".STATUS_CODE").putExtra("code", code));
			}
		} catch (IOException e) {
		}
	}
}
