// Stand-in for the PhotoView library (com.bm.library), written for this project.
package com.bm.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enable()d, zooms its image with two fingers (1x up to the max scale) and
 * moves a zoomed image with one. The image is first fitted into the view and centred; scale and
 * offset are kept relative to that fit.
 */
public class PhotoView extends ImageView {
	private float maxScale = 2.5f;
	private boolean enabled;
	private float scale = 1f;
	private float dx;
	private float dy;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector dragDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				scale = Math.max(1f, Math.min(maxScale, scale * d.getScaleFactor()));
				apply();
				return true;
			}
		});
		dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dx -= distanceX;
				dy -= distanceY;
				apply();
				return true;
			}
		});
	}

	/** Turns on the zoom and drag gestures. */
	public void enable() {
		enabled = true;
	}

	public void setMaxScale(float max) {
		maxScale = max;
	}

	public Info getInfo() {
		return new Info(scale, dx, dy);
	}

	/** Shows the image in the state of info, then animates it back to the plain fitted state. */
	public void animaFrom(Info info) {
		animate(info, new Info(1f, 0, 0), null);
	}

	/** Animates the image from its present state to the state of info, then runs done. */
	public void animaTo(Info info, Runnable done) {
		animate(getInfo(), info, done);
	}

	private void animate(final Info from, final Info to, final Runnable done) {
		ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
		a.setDuration(300);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				scale = from.scale + (to.scale - from.scale) * t;
				dx = from.dx + (to.dx - from.dx) * t;
				dy = from.dy + (to.dy - from.dy) * t;
				apply();
			}
		});
		if (done != null) {
			a.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					done.run();
				}
			});
		}
		a.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			dragDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		apply();
	}

	/** Fits the image into the view, centres it, then applies the zoom and the offset kept within the image's bounds. */
	private void apply() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
		float fit = Math.min(vw / iw, vh / ih) * scale;
		float sw = iw * fit, sh = ih * fit;
		float maxDx = Math.max(0, (sw - vw) / 2), maxDy = Math.max(0, (sh - vh) / 2);
		dx = Math.max(-maxDx, Math.min(maxDx, dx));
		dy = Math.max(-maxDy, Math.min(maxDy, dy));
		Matrix m = new Matrix();
		m.setScale(fit, fit);
		m.postTranslate((vw - sw) / 2 + dx, (vh - sh) / 2 + dy);
		setImageMatrix(m);
	}
}
