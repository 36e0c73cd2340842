/*
 * One timed segment of a MyObject animation: toMove, toScale and toAlpha flag a property and set
 * its target, from snapshots the object's current values when the segment begins, and apply
 * interpolates linearly by progress p from 0 to 1.
 */
package jp.co.fieldsystem.livewallpaper_lib;

// one segment of an object's animation: the targets it reaches over its time
public class MyAnim {
	final int time;
	private boolean move, scale, alpha;
	private float toX, toY, toScaleX, toScaleY, fromX, fromY, fromScaleX, fromScaleY;
	private int toAlpha, fromAlpha;

	MyAnim(int time) {
		this.time = time;
	}

	public void toMove(float x, float y) {
		move = true;
		toX = x;
		toY = y;
	}

	public void toScale(float sx, float sy) {
		scale = true;
		toScaleX = sx;
		toScaleY = sy;
	}

	public void toAlpha(int a) {
		alpha = true;
		toAlpha = a;
	}

	void from(MyObject o) {
		fromX = o.nowX;
		fromY = o.nowY;
		fromScaleX = o.nowScaleX;
		fromScaleY = o.nowScaleY;
		fromAlpha = o.nowAlpha;
	}

	void apply(MyObject o, float p) {
		if (move) {
			o.nowX = fromX + (toX - fromX) * p;
			o.nowY = fromY + (toY - fromY) * p;
		}
		if (scale) {
			o.nowScaleX = fromScaleX + (toScaleX - fromScaleX) * p;
			o.nowScaleY = fromScaleY + (toScaleY - fromScaleY) * p;
		}
		if (alpha) {
			// Rounded to an int, so fading 255 to 0 at p 0.5 gives Math.round(127.5) = 128.
			o.nowAlpha = Math.round(fromAlpha + (toAlpha - fromAlpha) * p);
		}
	}
}
