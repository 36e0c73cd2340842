/*
 * Robolectric tests that drive Action through WallpaperHost as Android would: they attach an
 * engine, hand it a surface, advance the main looper's clock with idle, and read back pixels,
 * object state, notifications and started services. Each test starts unpaid, with no purchases or
 * hits recorded and the tracker closed. Choices the scene makes at random are pinned by replacing
 * the engine's Rand with fixed.
 */
package uistore.fieldsystem.lost_in_the_forest_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uistore.fieldsystem.lost_in_the_forest_free.WallpaperHost.attach;
import static uistore.fieldsystem.lost_in_the_forest_free.WallpaperHost.idle;
import static uistore.fieldsystem.lost_in_the_forest_free.WallpaperHost.show;
import static uistore.fieldsystem.lost_in_the_forest_free.WallpaperHost.tap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import jp.co.fieldsystem.billing.BillingPreferencesEdit;
import jp.co.fieldsystem.livewallpaper_lib.MyObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import banner.BannerServer;
import store.BillingStore;
import tracker.Tracker;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
	private static final String PAID_ID = "subscriptions001";
	/**
	 * edge compares pixels to these colours exactly, so they must match the artwork's colours as
	 * drawn.
	 */
	private static final int TREE = Color.rgb(110, 70, 30), BOUGH = Color.rgb(20, 90, 20);

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void resetStandIns() {
		BillingStore.setActive(PAID_ID, false);
		BillingStore.purchases.clear();
		Tracker.sent.clear();
		Tracker.open = 0;
	}

	// a Random whose every nextInt(n) answers k, or n - 1 where k is out of range
	private static Random fixed(int k) {
		return new Random() {
			@Override
			public int nextInt(int n) {
				return Math.min(k, n - 1);
			}
		};
	}

	// the first column of a screen row whose colour is (or is not) the given one
	private static int edge(Bitmap screen, int y, int colour, boolean is) {
		int x = 0;
		while (x < screen.getWidth() && (screen.getPixel(x, y) == colour) != is) {
			x++;
		}
		return x;
	}

	// a 720×960 screen: scale 960/1024, 240 spare pixels
	private static Bitmap showOnScreen(Action.ActionEngine engine) {
		Bitmap screen = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
		show(engine, screen, 720, 960);
		return screen;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// --- the wallpaper library ---

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachFrameDrawsTheSceneScaledToCoverTheScreen() throws Exception {
		Bitmap screen = showOnScreen(attach(false));
		// The offset starts at 0, so the tree's edge is just 724 × 0.9375 = 678.75.
		assertEquals(679, edge(screen, 375, TREE, true), 1); // scene x 724
		assertEquals(Color.rgb(60, 120, 40), screen.getPixel(10, 959));
		// Whitening the screen and then idling shows that later frames redraw the whole scene.
		screen.eraseColor(Color.WHITE);
		idle(100);
		assertEquals(679, edge(screen, 375, TREE, true), 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theScenePansWithTheHomeScreenEasedAndTheFrontLeavesFurther() throws Exception {
		Action.ActionEngine engine = attach(false);
		Bitmap screen = showOnScreen(engine);
		assertEquals(563, edge(screen, 56, BOUGH, false), 1);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		// The first 33 ms frame takes the tree's off to 0.2: 679 − 0.2 × 240 = 631.
		idle(33);
		assertEquals(631, edge(screen, 375, TREE, true), 1); // a fifth of the 240 spare pixels
		// The asserted values fit this object easing by one half with a moveX of 10: 563 − 0.5 ×
		// 240 − 0.5 × 10 × 0.9375 ≈ 438, and at rest 563 − 240 − 10 × 0.9375 ≈ 313.
		assertEquals(438, edge(screen, 56, BOUGH, false), 1); // its own half, and 5 scene pixels more
		idle(3000);
		// Three seconds let off reach 1: 679 − 240 = 439.
		assertEquals(439, edge(screen, 375, TREE, true), 1);
		assertEquals(313, edge(screen, 56, BOUGH, false), 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePreviewStaysAtItsFixedOffset() throws Exception {
		Action.ActionEngine engine = attach(true);
		Bitmap screen = showOnScreen(engine);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		idle(3000);
		// 559 = 679 − 0.5 × 240, so the preview pans as if the offset were one half, whatever
		// onOffsetsChanged reported.
		assertEquals(559, edge(screen, 375, TREE, true), 1);
	}

	@Test
	public void aTappedButterflyTurnsBack() throws Exception {
		Action.ActionEngine engine = attach(false);
		engine.Rand = fixed(Integer.MAX_VALUE);
		show(engine, null, 720, 960);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		idle(100);
		MyObject chou = engine.get("chou3");
		float heading = chou.nowScaleX;
		// Scene to screen at offset 1 is x × 0.9375 − 240 and y × 0.9375. Touch mapping uses the
		// raw offset, so the point lands 20, 15 into the butterfly's box even while its drawing
		// still lags behind.
		tap(engine, (chou.nowX + 20) * 0.9375f - 240, (chou.nowY + 15) * 0.9375f);
		idle(33);
		// The tap mirrors the butterfly by negating nowScaleX.
		assertEquals(-heading, chou.nowScaleX, 0);
	}

	@Test
	public void theSquirrelClimbsOnceAndTheBearsImagesCrossFade() throws Exception {
		BillingStore.setActive(PAID_ID, true);
		Action.ActionEngine engine = attach(false);
		engine.Rand = fixed(1); // the bear comes out
		// At 1024 × 1024 the scale is 1 with no spare width, so screen and scene coordinates
		// coincide.
		show(engine, null, 1024, 1024);
		engine.Rand = fixed(0); // the second squirrel steps aside, then the first starts to climb
		idle(66);
		engine.Rand = fixed(Integer.MAX_VALUE);
		idle(1434);
		MyObject risu = engine.get("risu1"), kuma1 = engine.get("kuma1"), kuma2 = engine.get("kuma2");
		// After 66 + 1434 = 1500 ms the fade has swapped the two images' alphas, give or take 25.
		assertEquals(0, kuma1.nowAlpha, 25);
		assertEquals(255, kuma2.nowAlpha, 25);
		assertEquals(385, risu.nowY, 10);
		assertTrue(risu.imageStartFlag);
		assertTrue(engine.get("bg_tree_fore").visible);
		idle(2000);
		// Two seconds later risu1's non-looping animation has ended on its last targets and
		// stopped there.
		assertEquals(822, risu.nowX, 0);
		assertEquals(750, risu.nowY, 0);
		assertEquals(-1, risu.nowScaleX, 0);
		assertFalse(risu.animStartFlag || risu.imageStartFlag || engine.get("bg_tree_fore").visible);
		assertTrue(kuma1.animStartFlag && kuma2.animStartFlag);
		// Each alpha is rounded on its own, so the pair may miss 255 by a unit or two.
		assertEquals(255, kuma1.nowAlpha + kuma2.nowAlpha, 2);
	}

	@Test
	public void theFramesStopWhileHiddenAndOnDestroy() throws Exception {
		Action.ActionEngine engine = attach(false);
		engine.Rand = fixed(Integer.MAX_VALUE);
		show(engine, null, 1024, 1024);
		MyObject chou = engine.get("chou0");
		// Hiding removes the pending frame, so nothing moves during the following second.
		engine.onVisibilityChanged(false);
		float x = chou.nowX;
		idle(1000);
		assertEquals(x, chou.nowX, 0);
		engine.onVisibilityChanged(true);
		idle(1000);
		assertTrue(x != chou.nowX);
		// onDestroy clears visible as well as the queued frame, so the loop does not resume.
		engine.onDestroy();
		x = chou.nowX;
		idle(1000);
		assertEquals(x, chou.nowX, 0);
	}

	// --- billing and the free-version gate ---

	@Test
	public void unpaidShowsTheTrialNoticeStartsTheBannerCheckAndKeepsOnlyTheBackground() throws Exception {
		Action.ActionEngine engine = attach(false);
		show(engine, null, 1024, 1024);
		// The notice is read after frames have run; the banner check is only started here, not
		// run.
		idle(100);
		Notification n = notifications().get(0);
		assertEquals(app.getString(R.string.trial_title), shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.trial_message), shadowOf(n).getContentText());
		assertEquals(Uri.parse(app.getString(R.string.trial_url)), shadowOf(n.contentIntent).getSavedIntent().getData());
		assertEquals(MyHTTPCheckIntentService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// While unpaid, these objects stay hidden and the layers listed next still show.
		for (String name : new String[] {"shika_l1", "shika_r", "kuma3", "rabbit1", "risu1", "tori0", "hachi0", "ha0", "kttk"}) {
			assertFalse(name, engine.get(name).visible);
		}
		for (String name : new String[] {"bg", "bg_f", "bg_tree", "bg_tree_btm", "ha_top", "chou0", "chou5"}) {
			assertTrue(name, engine.get(name).visible);
		}
	}

	@Test
	public void paidRunsTheFullSceneAndAnimatesWhatIsTapped() throws Exception {
		BillingStore.setActive(PAID_ID, true);
		Action.ActionEngine engine = attach(false);
		engine.Rand = fixed(1);
		show(engine, null, 1024, 1024);
		assertTrue(engine.get("kuma3").visible);
		assertFalse(engine.get("shika_c1_1").visible);
		// Hiding and showing again reruns reStartAction with the new Rand, which here hides kuma3.
		engine.onVisibilityChanged(false);
		engine.Rand = fixed(Integer.MAX_VALUE);
		engine.onVisibilityChanged(true);
		idle(100);
		assertTrue(notifications().isEmpty());
		assertFalse(engine.get("kuma3").visible);
		for (String name : new String[] {"shika_l1", "shika_c1_1", "shika_r", "rabbit1", "risu1", "hachi0", "ha0", "kttk"}) {
			assertTrue(name, engine.get(name).visible);
		}
		// With the surface matching the view, these screen points are the same scene points that
		// isTouch tests.
		tap(engine, 338, 637); // the deer in front
		tap(engine, 94, 691); // the rabbit
		tap(engine, 844, 329); // the mosquito coil
		assertTrue(engine.get("shika_c1_2").visible && engine.get("rabbit2").visible);
		assertFalse(engine.get("shika_c1_1").visible || engine.get("rabbit1").visible);
		assertTrue(engine.get("kttk").imageStartFlag);
		// After 1700 ms the tap animations are over. kttk's images ran once and rest on image 0,
		// because the image clock wraps before it stops.
		idle(1700);
		assertTrue(engine.get("shika_c1_1").visible && engine.get("rabbit1").visible);
		assertFalse(engine.get("kttk").imageStartFlag);
		assertEquals(0, engine.get("kttk").nowImage);
	}

	@Test
	public void aSubscriptionThatLapsesAtTheStoreIsUnpaidAtTheNextCheck() throws Exception {
		BillingStore.setActive(PAID_ID, true);
		show(attach(false), null, 1024, 1024);
		assertTrue(notifications().isEmpty());
		// Each attach rechecks the store, so the second engine finds the lapse and posts the
		// notice.
		BillingStore.setActive(PAID_ID, false);
		show(attach(false), null, 1024, 1024);
		assertEquals(1, notifications().size());
	}

	// --- analytics ---

	@Test
	public void showingSendsOneStartHitAndDestroyClosesTheTracker() throws Exception {
		Action.ActionEngine preview = attach(true);
		show(preview, null, 1024, 1024);
		preview.onDestroy();
		Action.ActionEngine engine = attach(false);
		show(engine, null, 1024, 1024);
		engine.onVisibilityChanged(false);
		// Re-showing adds no hit, and an open count of 1 shows that the preview's onDestroy closed
		// what it had opened.
		engine.onVisibilityChanged(true);
		assertEquals(Arrays.asList(Action.SHARED_PREFS_NAME + " preview start", Action.SHARED_PREFS_NAME + " wallpaper start"),
				Tracker.sent);
		assertEquals(1, Tracker.open);
		engine.onDestroy();
		assertEquals(0, Tracker.open);
	}

	// --- the free-version banner ---

	@Test
	public void theBannerOpensWhenTheServerAnswersAndItsButtonsAct() throws Exception {
		HttpServer server = BannerServer.start();
		try {
			Action.ActionEngine engine = attach(false);
			show(engine, null, 1024, 1024);
			WallpaperHost.runStartedService();
			// The service's 200 reply leads the engine to create the WebView and load the banner
			// page.
			WebView wv = engine.WV.wv;
			String url = shadowOf(wv).getLastLoadedUrl();
			assertEquals("https://banner.example/index.php?packagename=" + app.getPackageName() + "&lang=en", url);
			// Finishing the page load starts FreeVerBanner, which the test then builds from the
			// started intent.
			shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
			FreeVerBanner banner = Robolectric.buildActivity(FreeVerBanner.class, shadowOf(app).getNextStartedActivity())
					.setup().get();
			Action.ActionEngine.JsObj page = (Action.ActionEngine.JsObj) shadowOf(wv).getJavascriptInterface("JsObject");
			page.SettingOpen();
			// idle(0) delivers the broadcast to the banner's receiver.
			idle(0);
			assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(app).getNextStartedActivity().getAction());
			page.BillingOpen(PAID_ID);
			idle(0);
			assertEquals(Arrays.asList(PAID_ID), BillingStore.purchases);
			// Purchasing only records the item; the store still lists it as inactive, so the
			// rewritten status is unpaid.
			assertFalse(new BillingPreferencesEdit(app).readProductIdStatus(PAID_ID));
			page.ActivityClose();
			idle(0);
			assertTrue(banner.isFinishing());
			assertNull(engine.WV.wv);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void noBannerOpensWhenTheServerIsUnreachable() throws Exception {
		// Starting and then stopping the server leaves it unanswered, so the check gets an
		// IOException and no WebView is made.
		BannerServer.start().stop(0);
		Action.ActionEngine engine = attach(false);
		show(engine, null, 1024, 1024);
		WallpaperHost.runStartedService();
		assertNull(engine.WV.wv);
	}
}
