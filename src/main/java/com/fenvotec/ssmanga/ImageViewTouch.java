package com.fenvotec.ssmanga;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The viewer's page: fitted to the view at scale 1, zoomed about a point up to mMaxZoom, and panned
 * within its edges.
 */
public class ImageViewTouch extends ImageView {
	private static final float ZOOM_STEP = 1.25F;

	public float mMaxZoom = 4F;

	/** Fits the bitmap to the view; the user's zoom and pan come on top of it. */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private Bitmap mBitmap;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && mBitmap != null) {
			setBaseMatrix();
			apply();
		}
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (resetSupp) mSuppMatrix.reset();
		setBaseMatrix();
		apply();
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	private void setBaseMatrix() {
		mBaseMatrix.reset();
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) return;
		float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2F,
				(getHeight() - mBitmap.getHeight() * scale) / 2F);
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1F, Math.min(scale, mMaxZoom));
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		center();
		apply();
	}

	/** Zooms to scale with the point (x, y) brought to the middle of the view. */
	public void zoomToPoint(float scale, float x, float y) {
		mSuppMatrix.postTranslate(getWidth() / 2F - x, getHeight() / 2F - y);
		zoomTo(scale);
	}

	public void zoomIn() {
		zoomTo(getScale() * ZOOM_STEP);
	}

	public void zoomOut() {
		zoomTo(getScale() / ZOOM_STEP);
	}

	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		center();
		apply();
	}

	/** Centres the page where it is smaller than the view, and otherwise leaves no gap at an edge. */
	private void center() {
		if (mBitmap == null) return;
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		mSuppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
	}

	private static float shift(float start, float end, int size) {
		if (end - start < size) return (size - (end - start)) / 2F - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	private void apply() {
		setImageMatrix(getImageViewMatrix());
	}
}
