/*
 * Draws a filled triangle into a new bitmap of the given size, or wipes an existing bitmap to
 * fully transparent.
 */
package game.scene.newAlone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import meltera.rt.XBitmap;
import meltera.rt.XColor;

public class DrawBitmap {
	public Bitmap setJaianTou(int x, int y, int width, int height,
			XColor color_bac, boolean LorR) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		Canvas c = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setColor(color_bac.CColor());
		Path path = new Path();
		// With width 90 and height 30, true gives corners (30,0), (90,0), (0,30); false gives
		// (0,0), (60,0), (90,30).
		if (LorR) {
			path.moveTo(width / 3, 0);
			path.lineTo(width, 0);
			path.lineTo(0, height);
			path.close();
		} else {
			path.moveTo(0, 0);
			path.lineTo(width * 2 / 3, 0);
			path.lineTo(width, height);
			path.close();
		}
		c.drawPath(path, p);
		c.setBitmap(bitmap);
		return bitmap;
	}

	public void clear(Bitmap mBitmap) {
		Canvas c = new Canvas(mBitmap);
		// CLEAR mode replaces every pixel, alpha included, rather than blending over it.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
}
