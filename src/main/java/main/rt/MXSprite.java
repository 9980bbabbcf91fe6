/*
 * A sprite that owns a bitmap, which can be recreated or kept, filled with a background colour,
 * and passed to the base class as its texture through initTexture. dispose releases both the base
 * resources and that bitmap.
 */
package main.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XSprite;
import meltera.rt.XViewport;

public class MXSprite extends XSprite {
	/**
	 * Bitmap owned by this sprite; it is null until setWH runs and again after dispose.
	 */
	Bitmap bitmap = null;

	public MXSprite(int width, int height, XColor backColor) {
		super(width, height, backColor);
	}

	public MXSprite(Bitmap bmp, XViewport view) {
		super(bmp, view);
	}

	public MXSprite(Bitmap bmp) {
		super(bmp);
	}

	/**
	 * Any live bitmap is reused even when its size differs from the request, so the fill covers
	 * the requested rectangle, not the bitmap. width, height and paint are left unchanged here.
	 */
	public void setWH(int width, int height, XColor backColor) {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = XBitmap.CBitmap(width, height);
		}
		if (backColor != null) {
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(backColor.CColor());
			c.drawRect(new Rect(0, 0, width, height), p);
		}
		initTexture(bitmap);
	}

	/**
	 * 描述：设置宽高并填充背景颜色
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param backColor
	 *            背景颜色
	 * @param keepBitmap
	 *            为false时重新创建位图
	 */
	public void setWH(int width, int height, XColor backColor, boolean keepBitmap) {
		// A new bitmap is made when there is none, when it was recycled, or when keepBitmap is
		// false. The old one is recycled first so its memory is freed at once.
		if (bitmap == null || bitmap.isRecycled() || !keepBitmap) {
			if (bitmap != null)
				bitmap.recycle();
			bitmap = XBitmap.CBitmap(width, height);
		}
		if (backColor != null) {
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(backColor.CColor());
			c.drawRect(new Rect(0, 0, width, height), p);
		}
		initTexture(bitmap);
		// width and height come from the real bitmap. They differ from the arguments when an older
		// bitmap was kept.
		if (bitmap != null && !bitmap.isRecycled())
			init(bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * A fresh anti-aliased Paint replaces the old one, so any text size set earlier is lost.
	 * MXButton.drawTitles sets the size again on each call.
	 */
	private void init(int width, int height) {
		paint = new Paint();
		paint.setAntiAlias(true);
		this.width = width;
		this.height = height;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The field is nulled so that a later setWH creates a new bitmap instead of touching a
		// recycled one.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
