/*
 * Holds the shared list of live sprites under its own lock and draws them each frame on the GL
 * thread. update first deletes textures of recycled bitmaps, then sorts a copy of the list and
 * clips viewport sprites with a scissor box in window pixels. A single counter numbers both
 * sprites and viewports, so equal z values fall back to creation order.
 */
package meltera.rt;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/** every live sprite; drawn each frame in ascending z (a viewport's sprites at the viewport's z, then their own) */
public class XSpriteBox {
	private static final List<XSprite> sprites = new ArrayList<XSprite>();
	private static int counter;
	/** the window's height in pixels, for clipping to viewports */
	public static int screenHeight;

	static final Comparator<XSprite> ORDER = new Comparator<XSprite>() {
		public int compare(XSprite a, XSprite b) {
			XViewport va = a.viewport, vb = b.viewport;
			// Sprites in a viewport sort by the viewport's z and order, so they stay together, and
			// within it by their own z, then creation order; for example, a loose sprite at z 5
			// draws after a whole viewport at z 3.
			int c = Integer.compare(va == null ? a.z : va.z, vb == null ? b.z : vb.z);
			if (c == 0)
				c = Integer.compare(va == null ? a.order : va.order, vb == null ? b.order : vb.order);
			if (c == 0 && va != null)
				c = Integer.compare(a.z, b.z);
			return c != 0 ? c : Integer.compare(a.order, b.order);
		}
	};

	static synchronized int nextOrder() {
		return ++counter;
	}

	static void add(XSprite s) {
		synchronized (sprites) {
			s.order = nextOrder();
			// A sprite added again gets a new order, so it draws after others with the same z.
			s.disposed = false;
			if (!sprites.contains(s))
				sprites.add(s);
		}
	}

	static void remove(XSprite s) {
		synchronized (sprites) {
			s.disposed = true;
			sprites.remove(s);
		}
	}

	/** every live sprite loads its texture again (after the GL context was lost) */
	public static void reload() {
		for (XSprite s : sorted())
			if (s.getBitmap() != null && !s.getBitmap().isRecycled())
				s.loadBitmap(s.getBitmap());
	}

	public int GetSize() {
		synchronized (sprites) {
			return sprites.size();
		}
	}

	/** the live sprites in drawing order */
	static List<XSprite> sorted() {
		List<XSprite> list;
		synchronized (sprites) {
			list = new ArrayList<XSprite>(sprites);
		}
		Collections.sort(list, ORDER);
		return list;
	}

	public void update(GL10 gl) {
		freeTextures(gl);
		for (XSprite s : sorted()) {
			if (s.disposed)
				continue;
			s.update(gl);
			XViewport v = s.viewport;
			if (v == null) {
				s.draw(gl);
				continue;
			}
			int sx = v.x + v.ox + s.x, sy = v.y + v.oy + s.y;
			// Sprites that lie wholly outside their viewport are skipped before the scissor is
			// set.
			if (sx >= v.x + v.width || sy >= v.y + v.height
					|| sx + s.width * s.zoomX <= v.x || sy + s.height * s.zoomY <= v.y)
				continue;
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			// glScissor counts y from the window's bottom, so the viewport's lower edge is scaled,
			// offset and flipped against screenHeight, which XRun.place sets each frame.
			gl.glScissor(XVal.SceneDX + (int) (v.x * XVal.SZoom),
					screenHeight - XVal.SceneDY - (int) ((v.y + v.height) * XVal.SZoom),
					(int) (v.width * XVal.SZoom), (int) (v.height * XVal.SZoom));
			s.draw(gl);
			gl.glDisable(GL10.GL_SCISSOR_TEST);
		}
	}

	/** textures of recycled bitmaps are deleted */
	private void freeTextures(GL10 gl) {
		for (Iterator<Map.Entry<Bitmap, Integer>> it = XVal.TMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Bitmap, Integer> e = it.next();
			if (e.getKey().isRecycled()) {
				it.remove();
				if (e.getValue() != null && e.getValue() != -1)
					gl.glDeleteTextures(1, new int[] { e.getValue() }, 0);
			}
		}
	}
}
