/*
 * A scene object that the engine steps and draws each frame. step advances an image clock over
 * per-image durations and an animation clock over MyAnim segments, and eases off toward the
 * home-screen offset. draw paints the current bitmap from the public now fields that MyAnim.apply
 * writes.
 */
package jp.co.fieldsystem.livewallpaper_lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class MyObject {
	private static final int DEFAULT_IMAGE_TIME = 100;

	public float nowX, nowY, nowScaleX = 1, nowScaleY = 1, nowDegrees;
	public int nowAlpha = 255, nowImage;
	/**
	 * imageStartFlag and imageLoop both start true, so images loop from creation and at least one
	 * image is needed before the first step or draw; startImage() with no argument plays the
	 * images once.
	 */
	public boolean visible = true, imageStartFlag = true, animStartFlag;

	// easing of the home screen's offset, and the parallax shift that easeMove adds
	float share = 1, off, moveX;

	private final Resources res;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final List<Bitmap> images = new ArrayList<>();
	private final List<Integer> imageTimes = new ArrayList<>();
	private final List<MyAnim> anims = new ArrayList<>();
	private boolean imageLoop = true, animLoop;
	private long imageTime, animTime;
	private int nowAnim;

	MyObject(Resources res) {
		this.res = res;
	}

	public void addImage(int resId) {
		addImage(resId, DEFAULT_IMAGE_TIME);
	}

	public void addImage(int resId, int time) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		images.add(BitmapFactory.decodeResource(res, resId, opts));
		imageTimes.add(time);
	}

	public void startImage() {
		startImage(false);
	}

	public void startImage(boolean loop) {
		imageStartFlag = true;
		imageLoop = loop;
		nowImage = 0;
		imageTime = 0;
	}

	public void stopImage() {
		imageStartFlag = false;
	}

	public int getWidth() {
		return image().getWidth();
	}

	Bitmap image() {
		return images.get(nowImage);
	}

	public void addAnim(int time) {
		anims.add(new MyAnim(time));
	}

	public MyAnim getAnim(int i) {
		return anims.get(i);
	}

	public void startAnim(boolean loop) {
		animStartFlag = true;
		animLoop = loop;
		nowAnim = 0;
		animTime = 0;
		anims.get(0).from(this);
	}

	public void stopAnim() {
		animStartFlag = false;
	}

	public void removeAnim() {
		anims.clear();
	}

	public void easeMove(float px, float share, int dir) {
		moveX = px * dir;
		this.share = share;
	}

	void step(long oneTime, float offset) {
		// Each frame, off covers share of the gap: with share 0.2 toward an offset of 1 it goes
		// 0.2, 0.36, 0.488.
		off += (offset - off) * share;
		if (imageStartFlag) {
			imageTime += oneTime;
			// This loops so that one long frame can pass several images, carrying the remainder:
			// with durations of 100 and 100, a 250 ms step advances two images and leaves 50 ms.
			while (imageStartFlag && imageTime >= imageTimes.get(nowImage)) {
				imageTime -= imageTimes.get(nowImage);
				nowImage = (nowImage + 1) % images.size();
				if (nowImage == 0 && !imageLoop) {
					imageStartFlag = false;
				}
			}
		}
		if (animStartFlag) {
			animTime += oneTime;
			MyAnim anim = anims.get(nowAnim);
			anim.apply(this, Math.min(1f, (float) animTime / anim.time));
			if (animTime >= anim.time) {
				// Overshoot is dropped here, unlike on the image clock, and the min(1, …) above
				// makes each segment end exactly on its targets.
				animTime = 0;
				nowAnim = (nowAnim + 1) % anims.size();
				if (nowAnim == 0 && !animLoop) {
					animStartFlag = false;
				} else {
					anims.get(nowAnim).from(this);
				}
			}
		}
	}

	// (nowX, nowY) is the top left; scale and rotation turn about the image's centre
	void draw(Canvas c, float scale, float spareW, float top) {
		Bitmap b = image();
		float w = b.getWidth() / 2f, h = b.getHeight() / 2f;
		c.save();
		// With off 1, spareW 240 and moveX 10, the scene shifts 240 screen pixels left and this
		// object shifts 10 scene pixels more.
		c.translate(scale * (nowX - moveX * off + w) - spareW * off, top + scale * (nowY + h));
		c.scale(scale, scale);
		c.rotate(nowDegrees);
		c.scale(nowScaleX, nowScaleY);
		paint.setAlpha(nowAlpha);
		c.drawBitmap(b, -w, -h, paint);
		c.restore();
	}
}
