package com.almetix.iappoffice.handwrite;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a page image through its matrix: one finger pans it, two fingers zoom it (1x to 4x).
 * The image always covers the view from its top left corner, so the matrix offsets stay at or
 * below 0 (CustomSignature maps strokes back onto the page from them).
 */
public class ScaleImageView extends ImageView {

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private boolean flag = true;
	private float lastX, lastY;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float[] v = new float[9];
				matrix.getValues(v);
				float s = Math.max(1f, Math.min(4f, v[Matrix.MSCALE_X] * detector.getScaleFactor()));
				matrix.postScale(s / v[Matrix.MSCALE_X], s / v[Matrix.MSCALE_X], detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	/** Whether touches zoom and pan the image. */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!flag || getDrawable() == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			apply();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** Keeps the image over the view from its top left corner and shows the matrix. */
	private void apply() {
		Drawable d = getDrawable();
		float[] v = new float[9];
		matrix.getValues(v);
		float minX = Math.min(0, getWidth() - d.getIntrinsicWidth() * v[Matrix.MSCALE_X]);
		float minY = Math.min(0, getHeight() - d.getIntrinsicHeight() * v[Matrix.MSCALE_Y]);
		float x = Math.max(minX, Math.min(0, v[Matrix.MTRANS_X]));
		float y = Math.max(minY, Math.min(0, v[Matrix.MTRANS_Y]));
		matrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
		setImageMatrix(matrix);
	}
}
