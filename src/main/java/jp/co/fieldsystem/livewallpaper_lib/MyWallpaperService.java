/*
 * An abstract live wallpaper whose engine keeps named MyObjects in insertion order and, while
 * visible, runs a frame loop on the main looper: roopAction, then each object's step, then drawing
 * over bgColor. The scene's view size is scaled to cover the surface and panned by the home-screen
 * offset. Touches are mapped back to scene coordinates for touchAction.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MyWallpaperService extends WallpaperService {

	public abstract class MyEngine extends Engine {
		private static final long FRAME_TIME = 33;
		private static final float DEFAULT_EASING = 0.2f;

		public Context myContext;
		public MyCommon myCommon = new MyCommon();

		private final Map<String, MyObject> objects = new LinkedHashMap<>();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable frame = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		private SurfaceHolder holder;
		/**
		 * Sizes start at 1 so scale() never divides by zero before setViewSize and
		 * onSurfaceChanged have run.
		 */
		private int surfaceW = 1, surfaceH = 1, viewW = 1, viewH = 1, bgColor;
		/**
		 * anchor sets which part of any vertical overflow shows, with 0 showing the top; easing 1
		 * makes objects follow the offset at once until setAllEasing.
		 */
		private float anchor, previewX = Float.NaN, xOffset, yOffset, easing = 1;
		private boolean trial, visible;
		private long lastTime;

		public MyEngine(Context c) {
			myContext = c;
		}

		public abstract void startAction();

		public abstract void reStartAction(int w, int h);

		public abstract void roopAction(long nowTime, long oneTime, float xOffset, float yOffset);

		public abstract void touchAction(int touchType, int x, int y);

		public abstract void trialFunc();

		public abstract String prefName();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			startAction();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.holder = holder;
			surfaceW = width;
			surfaceH = height;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// Clearing first means that repeated shows never run two loops.
			handler.removeCallbacks(frame);
			if (visible) {
				if (trial) {
					trialFunc();
				}
				reStartAction(surfaceW, surfaceH);
				// Resetting lastTime keeps the hidden time out of the first frame's oneTime.
				lastTime = SystemClock.elapsedRealtime();
				handler.post(frame);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(frame);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// This inverts draw for objects without parallax: at scale 0.9375, spareW 240 and
			// offset 1, screen x 0 becomes scene (0 + 240) / 0.9375 = 256. It uses the raw offset,
			// not an object's eased off.
			touchAction(event.getAction(), (int) ((event.getX() + spareW() * offset()) / scale()),
					(int) ((event.getY() - top()) / scale()));
		}

		private void drawFrame() {
			long now = SystemClock.elapsedRealtime();
			// nowTime counts from myCommon.startTime, which stays 0 (time since boot) until
			// miriTimeFromBoot sets it.
			roopAction(now - myCommon.startTime, now - lastTime, xOffset, yOffset);
			for (MyObject o : objects.values()) {
				o.step(now - lastTime, offset());
			}
			lastTime = now;
			// Objects still step when there is no surface or canvas; only the drawing is skipped.
			Canvas c = holder == null ? null : holder.lockCanvas();
			if (c != null) {
				c.drawColor(bgColor);
				for (MyObject o : objects.values()) {
					if (o.visible) {
						o.draw(c, scale(), spareW(), top());
					}
				}
				holder.unlockCanvasAndPost(c);
			}
			// The loop continues only through this post, so visible being false ends it.
			if (visible) {
				handler.postDelayed(frame, FRAME_TIME);
			}
		}

		// the scene covers the screen
		private float scale() {
			// A 720×960 surface on a 1024×1024 view takes max(0.703, 0.9375) = 0.9375, leaving
			// spareW = 1024 × 0.9375 − 720 = 240 and no vertical overflow.
			return Math.max((float) surfaceW / viewW, (float) surfaceH / viewH);
		}

		private float spareW() {
			return viewW * scale() - surfaceW;
		}

		private float top() {
			return -(viewH * scale() - surfaceH) * anchor;
		}

		private float offset() {
			return isPreview() && !Float.isNaN(previewX) ? previewX : xOffset;
		}

		public void unsetAll() {
			objects.clear();
		}

		public void set(String name) {
			MyObject o = new MyObject(myContext.getResources());
			// New objects take the current easing and start at the current offset instead of
			// easing in from 0.
			o.share = easing;
			o.off = offset();
			objects.put(name, o);
		}

		public MyObject get(String name) {
			return objects.get(name);
		}

		public boolean isTouch(String name, int x, int y) {
			MyObject o = get(name);
			// Tests scene coordinates against the unscaled, unrotated bitmap box at nowX, nowY;
			// scale, rotation and parallax are ignored.
			return o.visible && x >= o.nowX && y >= o.nowY
					&& x < o.nowX + o.image().getWidth() && y < o.nowY + o.image().getHeight();
		}

		public void setViewSize(int w, int h, float anchor) {
			viewW = w;
			viewH = h;
			this.anchor = anchor;
		}

		public void setPreviewX(float x) {
			previewX = x;
		}

		public void setAllEasing() {
			easing = DEFAULT_EASING;
			for (MyObject o : objects.values()) {
				o.share = easing;
			}
		}

		public void setBgColor(int id) {
			bgColor = myContext.getColor(id);
		}

		public void setTrial() {
			trial = true;
		}

		public void setTaskBarMessage(int icon, String appName, String title, String message, String url) {
			NotificationManager nm = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(prefName(), appName, NotificationManager.IMPORTANCE_DEFAULT));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Reusing id 1 replaces an earlier notice rather than adding another.
			nm.notify(1, new Notification.Builder(myContext, prefName()).setSmallIcon(icon).setTicker(appName)
					.setContentTitle(title).setContentText(message).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(myContext, 0, intent, PendingIntent.FLAG_IMMUTABLE))
					.build());
		}
	}
}
