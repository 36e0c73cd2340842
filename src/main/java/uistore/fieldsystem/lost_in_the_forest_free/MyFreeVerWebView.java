/*
 * Application that holds the one banner WebView shared by the engine and FreeVerBanner.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import android.app.Application;
import android.webkit.WebView;

public class MyFreeVerWebView extends Application {
	//フリー版バナーのWebView
	public WebView wv;
}
