/*
 * Drives the whole wallpaper through WallpaperHost with the banner server left running, so that
 * the final banner check can get its reply. The idles give the scene three seconds to settle, then
 * two to finish easing after the swipe, before the butterfly tap and the readout.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.util.Map;

import jp.co.fieldsystem.livewallpaper_lib.MyObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import banner.BannerServer;

// The start, not a test: shows the wallpaper on a 720×1280 home screen as Android would, swipes
// and taps, prints what the scene shows and writes the screen to target/wallpaper.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		BannerServer.start();
		Action.ActionEngine engine = WallpaperHost.attach(false);
		Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		WallpaperHost.show(engine, screen, 720, 1280);
		WallpaperHost.idle(3000);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		WallpaperHost.idle(2000);
		MyObject chou = engine.get("chou0");
		float heading = chou.nowScaleX;
		// On 720×1280 the 1024×1024 view scales by 1280/1024 = 1.25, leaving 1024 × 1.25 − 720 =
		// 560 spare pixels. At offset 1, scene x therefore maps to x × 1.25 − 560, and the tap
		// lands 20, 15 into chou0's box.
		WallpaperHost.tap(engine, (chou.nowX + 20) * 1.25f - 560, (chou.nowY + 15) * 1.25f);
		WallpaperHost.idle(100);
		System.out.println("tapped butterfly 0 (a flying one turns back, a resting one flies off): heading " + heading + " -> " + chou.nowScaleX);

		// objects is private, so it is read by reflection; its LinkedHashMap order is the drawing
		// order, back to front.
		Map<String, MyObject> objects = ReflectionHelpers.getField(engine, "objects");
		for (Map.Entry<String, MyObject> o : objects.entrySet()) {
			if (o.getValue().visible) {
				System.out.printf("shows %-12s at %4.0f,%4.0f%n", o.getKey(), o.getValue().nowX, o.getValue().nowY);
			}
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
		}
		WallpaperHost.runStartedService();
		WebView wv = engine.WV.wv;
		System.out.println("banner: " + (wv == null ? "none" : shadowOf(wv).getLastLoadedUrl()));
		// The path is relative to the working directory, and its target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/wallpaper.png");
	}
}
