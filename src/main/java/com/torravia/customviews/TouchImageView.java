package com.torravia.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user drags with one finger and pinch-zooms with two, through
 * its image matrix.
 */
public class TouchImageView extends ImageView {

	/**
	 * Each change is posted onto this one matrix, so drags and zooms add up.
	 */
	private final Matrix matrix = new Matrix();

	private final ScaleGestureDetector scaleDetector;

	private float lastX, lastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix takes effect only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float f = detector.getScaleFactor();
						// Scales about the pinch centre, so the point under the fingers stays in
						// place.
						matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can follow a pinch that starts in the middle
		// of a drag.
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Only single-finger moves pan. With two fingers down, the scale detector handles the
		// gesture.
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Tracks the first finger that stays down, so a drag goes on without a jump after a pinch.
		int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		lastX = event.getX(index);
		lastY = event.getY(index);
		return true;
	}
}
