/*
 * Provides two Picasso transformations that both end in a shared helper. The helper paints the
 * bitmap through a shader into a rounded rectangle on a new ARGB_8888 bitmap. The circle variant
 * first crops to a centred square and uses half its side as the radius; the corner variant
 * converts a dp radius to pixels once, at construction. Each path recycles its input, as Picasso
 * requires when a new bitmap is returned.
 */
package com.obbetix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformations that round the loaded bitmaps.
 */
public class PicassoTransform {

	/** Crops the bitmap to a centred circle. */
	public static class RoundBitmapTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			// A 200x100 source gives a 100x100 square starting at x 50; createBitmap may return
			// the source itself when it is already square, which is why the source is recycled
			// only when the two differ.
			Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
			if (square != source) {
				source.recycle();
			}
			return round(square, size / 2f);
		}

		@Override
		public String key() {
			return "round";
		}
	}

	/** Rounds the corners with a radius given in dp. */
	public static class RoundedCornersTransformation implements Transformation {

		private final float radius;

		public RoundedCornersTransformation(Context context, float radiusDp) {
			radius = radiusDp * context.getResources().getDisplayMetrics().density;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			return round(source, radius);
		}

		@Override
		public String key() {
			// The radius is part of the key, so Picasso caches results with different radii
			// separately.
			return "rounded_corners(" + radius + ")";
		}
	}

	private static Bitmap round(Bitmap source, float radius) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		source.recycle();
		return output;
	}
}
