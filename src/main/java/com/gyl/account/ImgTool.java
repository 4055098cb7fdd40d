package com.gyl.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

/**
 * Bitmaps sized for the screen. The layouts are drawn for a 1280-pixel-wide screen; every bitmap
 * handed out here is its size at mdpi multiplied by {@link #scale}, and is marked density-free so
 * a BitmapDrawable or ImageView shows it at exactly that many pixels.
 */
public class ImgTool {

	/** Screen width / 1280, set by GSYJActivity.onCreate. */
	public static float scale = 1.0f;

	/** A resource id of 0 or -1, or one that does not decode, gives null. */
	public static Bitmap getBitmap(Context context, int resId) {
		// 0 is never a valid resource id, and -1 is treated the same way.
		if (context == null || resId == 0 || resId == -1) {
			return null;
		}
		Resources res = context.getResources();
		Bitmap raw = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Keep the file's own pixels; scaleBitmap applies the density itself.
			opts.inScaled = false;
			// decodeResource returns null instead of throwing when the resource is not a bitmap
			// image.
			raw = BitmapFactory.decodeResource(res, resId, opts);
		} catch (Resources.NotFoundException e) {
			return null;
		}
		if (raw == null) {
			// Not a plain image (for example an XML drawable): use its drawable if it has a bitmap.
			try {
				// The drawable's bitmap goes through scaleBitmap as not owned, so a bitmap that
				// may be shared is only copied, never changed.
				return getBitmap(context, context.getDrawable(resId));
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}
		// raw was decoded here and nobody else holds it, so scaleBitmap may hand it back as it is.
		return scaleBitmap(raw, true);
	}

	/** The view's background, scaled; null when it has no bitmap background. */
	public static Bitmap getBitmap(View view) {
		if (view == null) {
			return null;
		}
		return fromDrawable(view.getBackground());
	}

	/** The image shown by the ImageView (its src), scaled; null when it is not a bitmap. */
	public static Bitmap getBitmap(ImageView view) {
		if (view == null) {
			return null;
		}
		return fromDrawable(view.getDrawable());
	}

	/** The drawable's bitmap, scaled; null for a null drawable or one without a bitmap. */
	public static Bitmap getBitmap(Context context, Drawable drawable) {
		return fromDrawable(drawable);
	}

	/** A scaled copy of the bitmap; null for null. */
	public static Bitmap getBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return scaleBitmap(bitmap, false);
	}

	/**
	 * Sets the view's background. A BitmapDrawable without a bitmap (getBitmap gave null) leaves
	 * the background as it was.
	 */
	@SuppressWarnings("deprecation")
	public static void adaptLowAPI(View view, Drawable drawable) {
		if (view == null) {
			return;
		}
		if (drawable instanceof BitmapDrawable
				&& ((BitmapDrawable) drawable).getBitmap() == null) {
			return;
		}
		// setBackground exists from API 16. Older releases only have setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	private static Bitmap fromDrawable(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			return null;
		}
		return scaleBitmap(bitmap, false);
	}

	/**
	 * Size = pixels at mdpi (pixels * 160 / bitmap density) * scale, at least 1x1. The result has
	 * no density. A source that is shared (not ours) is never changed: when the size stays the
	 * same it is copied first.
	 */
	private static Bitmap scaleBitmap(Bitmap src, boolean owned) {
		float factor = scale;
		int density = src.getDensity();
		// A density of 0 (DENSITY_NONE) means the pixels are already taken as mdpi.
		if (density > 0) {
			// Example: a bitmap at 240 dpi, 300 px wide, with scale 1.5 gives factor 1.5 * 160 /
			// 240 = 1.0, so the result is 300 px.
			factor = factor * DisplayMetrics.DENSITY_DEFAULT / density;
		}
		int width = Math.max(1, Math.round(src.getWidth() * factor));
		int height = Math.max(1, Math.round(src.getHeight() * factor));
		Bitmap out = Bitmap.createScaledBitmap(src, width, height, true);
		// createScaledBitmap returns the source itself when the size is unchanged. Without the
		// copy, setDensity below would alter a bitmap another drawable holds.
		if (out == src && !owned) {
			Bitmap.Config config = src.getConfig();
			// getConfig can be null for some formats, so ARGB_8888 is the fallback.
			out = src.copy(config != null ? config : Bitmap.Config.ARGB_8888, false);
		}
		// Without this, BitmapDrawable would rescale the bitmap by screen density on top of the
		// scale applied here.
		out.setDensity(Bitmap.DENSITY_NONE);
		return out;
	}
}
