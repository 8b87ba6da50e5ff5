package com.welvelia.android.common.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawables of application icons, at the screen's density.
 */
public final class DrawableUtils {

	public static Drawable fromFile(Resources res, String path) {
		return new BitmapDrawable(res, path);
	}

	public static Drawable fromBitmap(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	/** The centre square of the image, scaled to the launcher icon size. */
	public static Bitmap cropIcon(Resources res, Bitmap image) {
		final int size = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
		final int side = Math.min(image.getWidth(), image.getHeight());
		final Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
				(image.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}
}
