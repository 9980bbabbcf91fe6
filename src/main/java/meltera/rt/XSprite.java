/*
 * A textured plane over a bitmap that registers itself with XSpriteBox when constructed and is
 * drawn by it until removed. The drawing methods paint onto the bitmap with a Canvas and return at
 * once unless it is mutable and not recycled; updateBitmap must follow to upload the change.
 * touchPoint maps XInput's window coordinates to game and bitmap pixels for hit tests.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import meltera.root.shape.XPlane;

public class XSprite extends XPlane {
	public int width, height;
	public Paint paint;
	public Object tag;
	/**
	 * order is XSpriteBox's registration number and breaks ties in z. remove sets disposed, and
	 * the box then skips the sprite.
	 */
	int order;
	boolean disposed;

	public XSprite(Bitmap bmp) {
		this(bmp, null);
	}

	public XSprite(Bitmap bmp, XViewport view) {
		super(bmp);
		viewport = view;
		init(bmp);
	}

	public XSprite(int w, int h, XColor color) {
		// Makes a new w×h bitmap, at least 1×1, filled with color, or left transparent when color
		// is null.
		this(fill(XBitmap.CBitmap(w, h), color), null);
	}

	private static Bitmap fill(Bitmap bmp, XColor color) {
		if (color != null)
			bmp.eraseColor(color.CColor());
		return bmp;
	}

	private void init(Bitmap bmp) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(XVal.FONT_SIZE);
		setSize(bmp);
		XSpriteBox.add(this);
	}

	private void setSize(Bitmap bmp) {
		width = bmp == null || bmp.isRecycled() ? 0 : bmp.getWidth();
		height = bmp == null || bmp.isRecycled() ? 0 : bmp.getHeight();
	}

	public void setZ(int z) {
		this.z = z;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** shows another bitmap; the old one is left to its owner */
	public void setBitmap(Bitmap bmp) {
		mBitmap = null;
		initTexture(bmp);
		setSize(bmp);
		isReZoom = bmp != null;
	}

	public void changeOtherBitmap(Bitmap bmp) {
		setBitmap(bmp);
	}

	public void clearBitmap() {
		if (editable())
			mBitmap.eraseColor(Color.TRANSPARENT);
	}

	/** the bitmap was drawn on: upload it again at the next frame */
	public void updateBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled())
			loadBitmap(mBitmap);
	}

	public void disposeBitmap() {
		Bitmap b = mBitmap;
		// Cleared before recycling. If XVal.TMap holds this bitmap, XSpriteBox.freeTextures
		// deletes its texture at the next frame.
		mBitmap = null;
		if (b != null && !b.isRecycled())
			b.recycle();
	}

	/** off screen; the bitmap is kept (it may be shared) */
	public void disposeMin() {
		XSpriteBox.remove(this);
	}

	public void dispose() {
		XSpriteBox.remove(this);
		disposeBitmap();
	}

	private boolean editable() {
		return mBitmap != null && !mBitmap.isRecycled() && mBitmap.isMutable();
	}

	/** style 0 plain, 1 shadow, 2 outline (DSystem.textYype); y is the top of the text */
	public void drawText(String str, int x, int y, XColor color, float size,
			int style, XColor styleColor) {
		if (!editable() || str == null)
			return;
		Canvas c = new Canvas(mBitmap);
		paint.setTextSize(size);
		paint.setStyle(Paint.Style.FILL);
		// ascent is negative, so by is the baseline: with ascent -15 and y 10, the text sits on
		// 25.
		float by = y - paint.ascent();
		if (style != 0) {
			paint.setColor((styleColor == null ? XColor.Black() : styleColor).CColor());
			if (style == 1) {
				c.drawText(str, x + 1, by + 1, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				// The outline is a tenth of the size, but at least 2: size 30 gives 3, and size 12
				// gives 2.
				paint.setStrokeWidth(Math.max(2f, size / 10));
				c.drawText(str, x, by, paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}
		paint.setColor((color == null ? XVal.FONT_COLOR : color).CColor());
		c.drawText(str, x, by, paint);
	}

	/** draws coded text: \s[n] sets the size, \c[r,g,b] the colour, \n a new line */
	public void drawText(String str) {
		if (!editable() || str == null)
			return;
		float size = paint.getTextSize();
		XColor color = XVal.FONT_COLOR;
		int x = 0, y = 0, lh = 0;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// A code counts only if a ']' follows; \s[24] sets size 24 and moves i to the ']'. A
			// number that fails to parse falls through, and the backslash is drawn as text.
			int e = str.indexOf(']', i);
			if (ch == '\\' && i + 2 < str.length() && str.charAt(i + 2) == '[' && e > 0) {
				String arg = str.substring(i + 3, e);
				char k = str.charAt(i + 1);
				try {
					if (k == 's') {
						size = Float.parseFloat(arg.trim());
						i = e;
						continue;
					} else if (k == 'c') {
						color = new XColor(arg.replace(" ", ""));
						i = e;
						continue;
					}
				} catch (NumberFormatException ex) {
				}
			}
			if (ch == '\n') {
				x = 0;
				// y advances by the largest size drawn so far, because lh is never reset.
				y += lh;
				continue;
			}
			String s = String.valueOf(ch);
			// Each character is drawn and measured on its own, and x advances by its width.
			drawText(s, x, y, color, size, 0, null);
			x += XFont.GetWidth(s, paint);
			lh = Math.max(lh, (int) size);
		}
	}

	/** draws one glyph of a bitmap font at x, y + its height */
	public void drawBitmapText(String str, int x, int y, XColor color,
			int size, Bitmap bmp, int style, XColor styleColor) {
		if (!editable() || bmp == null || bmp.isRecycled())
			return;
		new Canvas(mBitmap).drawBitmap(bmp, x, y + bmp.getHeight(), null);
	}

	public void drawRect(Rect rect, XColor color) {
		if (!editable())
			return;
		Paint p = new Paint();
		p.setColor(color.CColor());
		// SRC replaces pixels, alpha included, so a transparent colour clears the rectangle.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		new Canvas(mBitmap).drawRect(rect, p);
	}

	public Rect GetRect() {
		return new Rect(x, y, x + (int) (width * zoomX), y + (int) (height * zoomY));
	}

	/** the touch point in game pixels, or null when it is outside the sprite */
	private int[] touchPoint() {
		if (disposed || !visible || opacity <= 0f || mBitmap == null || mBitmap.isRecycled())
			return null;
		// Converts window pixels to game pixels: a touch at 250 with SceneDX 50 and SZoom 2 is
		// game x 100.
		int tx = (int) ((XInput.TouchX - XVal.SceneDX) / XVal.SZoom);
		int ty = (int) ((XInput.TouchY - XVal.SceneDY) / XVal.SZoom);
		int sx = x, sy = y;
		if (viewport != null) {
			// A touch outside the viewport misses even over the sprite. Inside it, the sprite is
			// offset by the viewport's position plus its scroll, as when drawn.
			if (tx < viewport.x || ty < viewport.y || tx >= viewport.x + viewport.width
					|| ty >= viewport.y + viewport.height)
				return null;
			sx += viewport.x + viewport.ox;
			sy += viewport.y + viewport.oy;
		}
		int w = (int) (width * zoomX), h = (int) (height * zoomY);
		if (tx < sx || ty < sy || tx >= sx + w || ty >= sy + h)
			return null;
		// Dividing by the zoom gives the bitmap pixel: 30 px into a sprite at zoomX 2 is pixel 15.
		return new int[] { (int) ((tx - sx) / zoomX), (int) ((ty - sy) / zoomY) };
	}

	public boolean isSelected() {
		return touchPoint() != null;
	}

	public boolean IsSelectWithOpactiy() {
		int[] p = touchPoint();
		// The bounds check protects getPixel when width and height differ from the bitmap's, and
		// only a pixel with non-zero alpha counts as a hit.
		return p != null && p[0] < mBitmap.getWidth() && p[1] < mBitmap.getHeight()
				&& Color.alpha(mBitmap.getPixel(p[0], p[1])) > 0;
	}
}
