/*
 * Draws a bar as two sprites at the same place: back shows the track, and top, one z higher, shows
 * the fill cropped from the left to value/max of its width. update redraws the fill only when
 * value differs from the value last drawn. setValue forces a redraw when max changes. updateValue
 * turns a touch on the track into a value.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/** a bar: back shows the track, top the part of the fill for value/max */
public class XScrollbar {
	public XSprite back, top;
	public Object tag;
	public int value;
	protected int max;
	protected Bitmap fill;
	/**
	 * The value last drawn into top; -1 makes the next update redraw.
	 */
	private int drawn = -1;

	public XScrollbar(Bitmap back, Bitmap fill, int value, int max) {
		this.back = new XSprite(back);
		this.fill = fill;
		top = new XSprite(fill == null ? XBitmap.CBitmap(1, 1) : XBitmap.CBitmap(fill.getWidth(), fill.getHeight()));
		this.value = value;
		this.max = max;
		update();
	}

	public void setX(int x) {
		back.x = x;
		top.x = x;
	}

	public void setY(int y) {
		back.y = y;
		top.y = y;
	}

	public void setZ(int z) {
		back.setZ(z);
		top.setZ(z + 1);
	}

	public void SetVisible(boolean v) {
		back.visible = v;
		top.visible = v;
	}

	public void setOpactiy(float o) {
		back.opacity = o;
		top.opacity = o;
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	public void setValue(int value, int max) {
		if (max != this.max)
			drawn = -1;
		this.value = value;
		this.max = max;
	}

	public void reDrawBar() {
		// Clamps the public value to 0..max before drawing.
		value = Math.max(0, Math.min(value, max));
		drawn = value;
		top.clearBitmap();
		if (fill == null || fill.isRecycled() || max <= 0)
			return;
		// Fill 300 wide, value 50, max 100: the left 150 pixels are copied.
		int w = fill.getWidth() * value / max;
		if (w > 0 && top.getBitmap() != null && !top.getBitmap().isRecycled())
			new Canvas(top.getBitmap()).drawBitmap(fill, new Rect(0, 0, w, fill.getHeight()),
					new Rect(0, 0, w, fill.getHeight()), null);
		top.updateBitmap();
	}

	public void update() {
		if (value != drawn)
			reDrawBar();
	}

	/** a touch on the bar sets value from where it lies along the track */
	public void updateValue() {
		if (!back.isSelected() || back.width <= 0)
			return;
		float gx = (XInput.TouchX - XVal.SceneDX) / XVal.SZoom;
		int x0 = back.x + (back.viewport == null ? 0 : back.viewport.x + back.viewport.ox);
		// The touch is turned into game coordinates, taken from the track's left edge plus any
		// viewport offset, and scaled by the zoomed width. A touch 150 px into a 300-wide track
		// with max 100 gives 50.
		value = Math.max(0, Math.min(max, Math.round((gx - x0) * max / (back.width * back.zoomX))));
	}

	public void dispose() {
		back.dispose();
		top.dispose();
		if (fill != null && !fill.isRecycled())
			fill.recycle();
	}
}
