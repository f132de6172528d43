package com.braveto.stickers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.braveto.EditorActivity;

/**
 * A sticker over the editor's photo. The view fills the frame; the sticker is drawn at its centre
 * point, turned and scaled. One finger on the sticker moves it; one finger on the push view, the
 * handle at its lower right corner, turns and scales it about its centre. A touch outside both
 * is left to the views below.
 */
public class SingleFingerView extends FrameLayout {
	private final int pushSize;
	private ImageView mView, mPushView;
	private float centerX, centerY, scale = 1, angle;
	private int viewWidth, viewHeight;
	private float lastX, lastY;
	private boolean pushing;

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 24 dp in pixels, so the handle has one physical size on every screen: 72 px at density
		// 3.
		pushSize = (int) (24 * getResources().getDisplayMetrics().density);
		mView = new ImageView(context);
		// Zero-sized until setDrawable, so until then no touch lands on the sticker.
		addView(mView, new LayoutParams(0, 0));

		ShapeDrawable handle = new ShapeDrawable(new OvalShape());
		handle.getPaint().setColor(Color.rgb(255, 143, 0));
		mPushView = new ImageView(context);
		mPushView.setImageDrawable(handle);
		addView(mPushView, new LayoutParams(pushSize, pushSize));
	}

	/**
	 * Shows the drawable centred in the frame, scaled down to half the frame's shorter side if it
	 * is larger.
	 */
	public void setDrawable(Drawable drawable) {
		mView.setImageDrawable(drawable);
		viewWidth = drawable.getIntrinsicWidth();
		viewHeight = drawable.getIntrinsicHeight();
		// The parent must already be laid out; at zero size the sticker keeps its own size and is
		// centred at 0, 0.
		View frame = (View) getParent();
		int fit = Math.min(frame.getWidth(), frame.getHeight()) / 2;
		if (fit > 0 && Math.max(viewWidth, viewHeight) > fit) {
			// A frame of 800 x 600 gives fit 300, so a 600 x 400 drawable becomes 300 x 200.
			float ratio = (float) fit / Math.max(viewWidth, viewHeight);
			viewWidth = (int) (viewWidth * ratio);
			viewHeight = (int) (viewHeight * ratio);
		}
		mView.setLayoutParams(new LayoutParams(viewWidth, viewHeight));
		centerX = frame.getWidth() / 2f;
		centerY = frame.getHeight() / 2f;
		applyTransform();
	}

	public void setStickerAlpha(float alpha) {
		mView.setAlpha(alpha);
	}

	public void showPushView() {
		mPushView.setVisibility(View.VISIBLE);
	}

	public void hidePushView() {
		mPushView.setVisibility(View.GONE);
	}

	private void applyTransform() {
		// Turn and scale act about the view's own centre, so the sticker's centre stays at
		// centerX, centerY.
		mView.setTranslationX(centerX - viewWidth / 2f);
		mView.setTranslationY(centerY - viewHeight / 2f);
		mView.setRotation(angle);
		mView.setScaleX(scale);
		mView.setScaleY(scale);
		// The lower right corner of the turned and scaled sticker.
		double rad = Math.toRadians(angle);
		float dx = viewWidth * scale / 2, dy = viewHeight * scale / 2;
		mPushView.setTranslationX(centerX - pushSize / 2f
				+ (float) (dx * Math.cos(rad) - dy * Math.sin(rad)));
		mPushView.setTranslationY(centerY - pushSize / 2f
				+ (float) (dx * Math.sin(rad) + dy * Math.cos(rad)));
	}

	// Whether the point lies on the sticker, taken back through its turn and scale.
	private boolean onSticker(float x, float y) {
		// Turns the point back into the sticker's own axes and tests it against half the scaled
		// size.
		double rad = Math.toRadians(-angle);
		double dx = x - centerX, dy = y - centerY;
		double rx = dx * Math.cos(rad) - dy * Math.sin(rad);
		double ry = dx * Math.sin(rad) + dy * Math.cos(rad);
		return Math.abs(rx) <= viewWidth * scale / 2 && Math.abs(ry) <= viewHeight * scale / 2;
	}

	private boolean onPushView(float x, float y) {
		// A hidden handle never catches a touch, so only the selected sticker can be turned.
		return mPushView.getVisibility() == View.VISIBLE
				&& Math.abs(x - mPushView.getTranslationX() - pushSize / 2f) <= pushSize / 2f
				&& Math.abs(y - mPushView.getTranslationY() - pushSize / 2f) <= pushSize / 2f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The handle is tested first, so where it overlaps the sticker a touch turns rather
			// than moves.
			pushing = onPushView(x, y);
			// Returning false lets the frame offer the touch to the sticker below; this view then
			// gets no more of the gesture.
			if (!pushing && !onSticker(x, y)) {
				return false;
			}
			// The touched sticker becomes the selected one; the others hide their handles.
			EditorActivity.sfv = this;
			EditorActivity.selectedPos = EditorActivity.viewsList.indexOf(this);
			for (SingleFingerView view : EditorActivity.viewsList) {
				view.hidePushView();
			}
			showPushView();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pushing) {
				// Scale follows the ratio of the finger's distances from the centre; at zero
				// distance the step is skipped rather than divided by zero.
				double before = Math.hypot(lastX - centerX, lastY - centerY);
				double after = Math.hypot(x - centerX, y - centerY);
				if (before > 0) {
					scale *= (float) (after / before);
				}
				// The angle grows by the finger's turn about the centre: from 45 to 135 degrees
				// adds 90.
				angle += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)
						- Math.atan2(lastY - centerY, lastX - centerX));
			} else {
				centerX += x - lastX;
				centerY += y - lastY;
			}
			applyTransform();
			break;
		}
		// Kept for every action, so each move is measured from the event before it.
		lastX = x;
		lastY = y;
		return true;
	}
}
