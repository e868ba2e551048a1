/*
 * Static bitmap helpers for scaling, rounding corners, framing, and turning a Drawable into a
 * Bitmap. Rounding and framing draw into a new ARGB_8888 bitmap and leave the input unchanged.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageHelper {

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Rounds the corners; round=true makes it a circle/ellipse, false a small corner radius. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, boolean round) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		RectF rect = new RectF(0, 0, width, height);
		// Example: a 100x60 bitmap gives radius 30 with round=true, so the short ends are fully
		// round, and radius 7.5 otherwise.
		float radius = round ? Math.min(width, height) / 2f : Math.min(width, height) / 8f;
		canvas.drawRoundRect(rect, radius, radius, paint);

		// SRC_IN keeps source pixels only where the black rounded shape was drawn, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** Adds a frame of the given width and colour around the image. */
	public static Bitmap addBorder(Bitmap bitmap, int size, int color) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + size * 2, bitmap.getHeight() + size * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawColor(color);
		// The frame is the colour fill left showing around the image drawn at offset size. A
		// 100x100 image with size 4 becomes 108x108. Transparent pixels in the image also show the
		// frame colour.
		canvas.drawBitmap(bitmap, size, size, null);
		return output;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned, not a copy, so changing the result also
		// changes the drawable.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
		// failing on a zero or negative size.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
