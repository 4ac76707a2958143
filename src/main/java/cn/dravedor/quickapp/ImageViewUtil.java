/*
 * Turns a Drawable into an ARGB bitmap at its intrinsic size, and builds a taller bitmap with the
 * image on top and its flipped lower half below, fading out toward the bottom.
 */
package cn.dravedor.quickapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 图标处理：转成Bitmap，并在下方加一个渐隐的倒影。
 */
public class ImageViewUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Intrinsic sizes are -1 for drawables that have none, and createBitmap rejects sizes
		// below 1, so each side is at least 1 px.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 原图在上，下面是半高的镜像，由半透明渐变到全透明。
	 */
	public static Bitmap createReflectedImage(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// Takes the rows from height/2 to the bottom and flips them with the -1 y scale; height -
		// height/2 keeps odd heights whole, so 101 rows give 51.
		Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width,
				height - height / 2, matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height + height / 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(reflection, 0, height, null);
		Paint paint = new Paint();
		// DST_IN keeps the pixels already drawn in the reflection, scaled by the gradient's alpha
		// from 0x70 at its top to 0 at the bottom; a 100 px icon becomes 150 px with a 50 px
		// fading mirror.
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(),
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}
}
