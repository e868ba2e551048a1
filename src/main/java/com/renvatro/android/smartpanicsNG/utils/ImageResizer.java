/*
 * Decodes a photo in two passes, first its size and then subsampled pixels. It scales the result
 * down exactly and overwrites the same file as JPEG at quality 85, returning whether that worked.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo in place to at most MAX_SIZE px on its longer side, as JPEG.
 */
public class ImageResizer {

	private static final int MAX_SIZE = 1280;

	public static boolean resize(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		// Unreadable or non-image files yield no size, so false is returned before the file is
		// touched.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return false;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Power-of-two subsampling keeps the decoded side at or above MAX_SIZE. For a 4000 px
		// side, 4000/2 = 2000 passes but 4000/4 = 1000 would not, so inSampleSize is 2.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) return false;

		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// Exact scaling follows: 2000x1500 at scale 0.64 gives 1280x960.
		if (longer > MAX_SIZE) {
			float scale = (float) MAX_SIZE / longer;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) bitmap.recycle();
			bitmap = scaled;
		}

		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (IOException e) {
			return false;
		} finally {
			// Runs after compress on every path, freeing the final bitmap.
			bitmap.recycle();
		}
	}
}
