package uistore.fieldsystem.lost_in_the_forest_free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Does Android's part for the start and the tests: binds Action as the wallpaper manager does,
// hands its engine a surface, shows it, runs the looper's clock and passes touches.
final class WallpaperHost {

	static Action.ActionEngine attach(boolean preview) throws RemoteException {
		Action service = Robolectric.setupService(Action.class);
		IWallpaperEngine[] bound = new IWallpaperEngine[1];
		IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(
				new IWallpaperConnection.Default() {
					@Override
					public void attachEngine(IWallpaperEngine engine, int displayId) {
						bound[0] = engine;
					}
				}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 1024, 1024, new Rect(), 0, 1, null);
		idle(0);
		return ReflectionHelpers.getField(bound[0], "mEngine");
	}

	// a w×h screen; frames are drawn into the bitmap (NATIVE graphics), or onto the engine's own surface
	static void show(Action.ActionEngine engine, Bitmap screen, int w, int h) {
		SurfaceHolder holder = screen == null ? engine.getSurfaceHolder()
				: (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
						new Class<?>[] {SurfaceHolder.class},
						(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		engine.onVisibilityChanged(true);
		idle(0);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void tap(Action.ActionEngine engine, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// runs the banner check that the engine started, as Android runs an IntentService's work
	static void runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MyHTTPCheckIntentService.class, intent).create().get().onHandleIntent(intent);
		idle(0);
	}
}
