package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

/** bitmaps for sprites: all mutable so that sprites can draw on them; null when the source can't be read */
public class XBitmap {
	private static BitmapFactory.Options options() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inMutable = true;
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return o;
	}

	public static Bitmap ABitmap(String assetPath) {
		try {
			InputStream in = XVal.context.getAssets().open(assetPath);
			try {
				return BitmapFactory.decodeStream(in, null, options());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap SDBitmap(String file) {
		return BitmapFactory.decodeFile(file, options());
	}

	public static Bitmap BBitmap(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options());
	}

	public static Bitmap CBitmap(int w, int h) {
		return Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
	}

	/** the bitmap on a transparent canvas whose sides are powers of two (the same bitmap if they already are) */
	public static Bitmap to2PowerNSize(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled())
			return bmp;
		int w = pow2(bmp.getWidth()), h = pow2(bmp.getHeight());
		if (w == bmp.getWidth() && h == bmp.getHeight())
			return bmp;
		Bitmap r = CBitmap(w, h);
		new Canvas(r).drawBitmap(bmp, 0, 0, null);
		return r;
	}

	private static int pow2(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}
}
