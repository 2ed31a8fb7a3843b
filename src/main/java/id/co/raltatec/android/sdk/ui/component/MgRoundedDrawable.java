/*
 * Paints a bitmap through a BitmapShader onto a rounded rectangle that covers the bounds.
 * onBoundsChange scales the shader so the whole bitmap fills the bounds, which can stretch its
 * aspect ratio. draw then paints the rounded rect with the shared paint, which also carries the
 * alpha and the colour filter.
 */
package id.co.raltatec.android.sdk.ui.component;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners, like
 * SdkUtils.getRoundedCornerBitmap. A null bitmap draws nothing.
 */
public class MgRoundedDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final float mRadius;
	private final Paint mPaint = new Paint();
	private final RectF mRect = new RectF();
	private BitmapShader mShader;

	public MgRoundedDrawable(Bitmap aBitmap, float aRadius) {
		mBitmap = aBitmap;
		mRadius = aRadius;
		mPaint.setAntiAlias(true);
		if (aBitmap != null) {
			mShader = new BitmapShader(aBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mPaint.setShader(mShader);
		}
	}

	@Override
	protected void onBoundsChange(Rect aBounds) {
		super.onBoundsChange(aBounds);
		mRect.set(aBounds);
		// Skipped when there is no shader or the bitmap has a zero side, which would give an
		// infinite scale. For example, a 100x50 bitmap in 200x200 bounds at (10,10) is scaled by 2
		// and 4, then moved to (10,10).
		if (mShader != null && mBitmap.getWidth() > 0 && mBitmap.getHeight() > 0) {
			Matrix lMatrix = new Matrix();
			lMatrix.setScale(mRect.width() / mBitmap.getWidth(), mRect.height() / mBitmap.getHeight());
			lMatrix.postTranslate(mRect.left, mRect.top);
			mShader.setLocalMatrix(lMatrix);
		}
	}

	@Override
	public void draw(Canvas aCanvas) {
		if (mBitmap != null) {
			aCanvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
		}
	}

	@Override
	public void setAlpha(int aAlpha) {
		mPaint.setAlpha(aAlpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter aColorFilter) {
		mPaint.setColorFilter(aColorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		// Returns -1 without a bitmap, which tells the framework there is no intrinsic size.
		return mBitmap != null ? mBitmap.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : -1;
	}
}
