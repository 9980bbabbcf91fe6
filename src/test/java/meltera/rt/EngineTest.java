package meltera.rt;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;

import meltera.activity.run.XRun;
import meltera.activity.run.XView;
import meltera.root.shape.XMesh;
import meltera.root.shape.XPlane;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import main.rt.MXButton;
import standin.StubGL;
import weldavan.game.scene.SBase;

/** game 540x960 on an 870x1440 window: zoom 1.5, bars of 30 pixels left and right */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w870dp-h1440dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	/**
	 * Every sprite is 40x40. back sits at z 5 and fades to half opacity over 10 frames. The
	 * viewport at game (100, 200), 100 by 100, sits at z 10 with origin (20, 10) and holds three
	 * sprites. clear (z 20) is fully transparent and hidden (z 30) is invisible.
	 */
	public static class Scene extends SBase {
		XViewport vp;
		XSprite back, low, edge, high, clear, hidden;

		public void Init() {
			back = sprite(null, 5, 255);
			vp = new XViewport(100, 200, 100, 100);
			vp.setZ(10);
			// The origin adds to positions: a viewport sprite at x 0 lands at game x 100 + 20 =
			// 120 and y 200 + 10 = 210.
			vp.ox = 20;
			vp.oy = 10;
			high = sprite(vp, -100, 255);
			low = sprite(vp, -200, 255);
			edge = sprite(vp, -150, 255);
			edge.x = 70; // game x 190..230, the viewport ends at 200
			clear = sprite(null, 20, 0);
			hidden = sprite(null, 30, 255);
			hidden.visible = false;
			back.fadeTo(0.5f, 10);
		}

		XSprite sprite(XViewport v, int z, int alpha) {
			Bitmap b = XBitmap.CBitmap(40, 40);
			b.eraseColor(android.graphics.Color.argb(alpha, 255, 0, 0));
			XSprite s = new XSprite(b, v);
			s.setZ(z);
			return s;
		}

		public void update() {
		}

		public void dispose() {
		}
	}

	StubGL stub = new StubGL();
	XRun run;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		run = new XRun(new XView(a, 540, 960, Scene.class));
	}

	/**
	 * Turns a game point into window pixels, e.g. x 10 → 30 + 10 × 1.5 = 45.
	 */
	void touch(float gx, float gy) {
		XInput.TouchX = XVal.SceneDX + gx * XVal.SZoom;
		XInput.TouchY = XVal.SceneDY + gy * XVal.SZoom;
	}

	/**
	 * Finds the first recorded call named name at or after index from and returns its numeric
	 * arguments, with the call's index in the last slot; it returns null if there is none.
	 */
	float[] call(String name, int from) {
		for (int i = from; i < stub.calls.size(); i++)
			if (stub.calls.get(i)[0].equals(name)) {
				Object[] c = stub.calls.get(i);
				float[] r = new float[c.length];
				for (int j = 1; j < c.length; j++)
					r[j - 1] = ((Number) c[j]).floatValue();
				r[c.length - 1] = i;
				return r;
			}
		return null;
	}

	/**
	 * Returns the index of the first glBindTexture of the texture that TMap holds for the bitmap,
	 * or -1 if that texture was never bound.
	 */
	int bound(Bitmap b) {
		for (int i = 0; i < stub.calls.size(); i++)
			if (stub.calls.get(i)[0].equals("glBindTexture") && stub.calls.get(i)[2].equals(XVal.TMap.get(b)))
				return i;
		return -1;
	}

	@Test
	public void framesDrawScene() {
		assertEquals(1.5f, XVal.SZoom, 0);
		assertEquals(30, XVal.SceneDX);
		for (int i = 0; i < 9; i++)
			run.frame(stub.gl);
		Scene s = (Scene) XVal.scene;
		assertTrue(s.back.opacity > 0.5f);
		// Only the tenth frame's calls are kept, the frame in which the fade reaches 0.5.
		stub.calls.clear();
		run.frame(stub.gl);
		assertEquals(0.5f, s.back.opacity, 0);
		// z order, the viewport's sprites at its z
		List<Integer> order = new ArrayList<Integer>();
		// The bind order must be back, low, edge, high, clear. The viewport's sprites are drawn at
		// its z of 10 and ordered among themselves by their own z: -200, -150, -100.
		for (XSprite x : new XSprite[] { s.back, s.low, s.edge, s.high, s.clear })
			order.add(bound(x.getBitmap()));
		for (int i = 1; i < order.size(); i++)
			assertTrue(order.get(i - 1) >= 0 && order.get(i - 1) < order.get(i));
		assertEquals(-1, bound(s.hidden.getBitmap()));
		// the top left corner of a sprite in the viewport lands on the letter-boxed window
		float[] t = call("glTranslatef", 0), sc = call("glScalef", 0);
		float[] m = call("glTranslatef", order.get(3));
		assertEquals(30 + 1.5f * 120, t[0] + sc[0] * (m[0] + XMesh.toGLX(0)), 0.01f);
		assertEquals(1440 - 1.5f * 210, t[1] + sc[1] * (m[1] + XMesh.toGLY(0)), 0.01f);
		float[] clip = call("glScissor", 0);
		// Scissor box: x 30 + 100 × 1.5 = 180, y 1440 - (200 + 100) × 1.5 = 990, and 150 by 150.
		assertArrayEquals(new float[] { 180, 990, 150, 150 }, new float[] { clip[0], clip[1], clip[2], clip[3] }, 0);
		// touches
		touch(10, 10);
		// At (10, 10) the clear sprite is hit by area but not by opacity, and the hidden one is
		// not hit at all.
		assertTrue(s.back.IsSelectWithOpactiy());
		assertTrue(s.clear.isSelected());
		assertFalse(s.clear.IsSelectWithOpactiy());
		assertFalse(s.hidden.isSelected());
		touch(125, 215);
		assertTrue(s.high.isSelected());
		// edge spans game x 190 to 230, so 195 hits it, while 205 lies past the viewport's right
		// edge at 200 and does not.
		touch(195, 215);
		assertTrue(s.edge.isSelected());
		touch(205, 215);
		assertFalse(s.edge.isSelected());
	}

	@Test
	public void disposeKeepsOrFreesBitmap() {
		run.frame(stub.gl);
		Bitmap b = XBitmap.CBitmap(10, 10);
		XSprite a = new XSprite(b), c = new XSprite(b);
		// Both sprites share b. disposeMin drops one sprite from the box but keeps b, and
		// disposing c twice is tolerated. Once a is disposed too, b is recycled, and the next
		// frame removes it from TMap.
		int size = new XSpriteBox().GetSize();
		run.frame(stub.gl);
		a.disposeMin();
		assertFalse(b.isRecycled());
		assertEquals(size - 1, new XSpriteBox().GetSize());
		c.dispose();
		c.dispose();
		a.dispose();
		assertTrue(b.isRecycled());
		run.frame(stub.gl);
		assertFalse(XVal.TMap.containsKey(b));
	}

	@Test
	public void scrollbarFollowsValueAndTouch() {
		Bitmap fill = XBitmap.CBitmap(200, 20);
		fill.eraseColor(android.graphics.Color.RED);
		// Value 50 of 100 fills 100 of the 200 pixels. A touch at game x 250, which is 150 pixels
		// into the bar at x 100, sets the value to 75, drawn as 150 pixels.
		XScrollbar bar = new XScrollbar(XBitmap.CBitmap(200, 20), fill, 50, 100);
		bar.setX(100);
		bar.setY(100);
		Bitmap top = bar.top.getBitmap();
		assertTrue(top.getPixel(99, 5) != 0 && top.getPixel(100, 5) == 0);
		touch(250, 110);
		bar.updateValue();
		assertEquals(75, bar.value);
		bar.update();
		assertTrue(top.getPixel(149, 5) != 0 && top.getPixel(150, 5) == 0);
	}

	@Test
	public void scrollbarRedrawsForNewMax() {
		Bitmap fill = XBitmap.CBitmap(200, 20);
		fill.eraseColor(android.graphics.Color.RED);
		XScrollbar bar = new XScrollbar(XBitmap.CBitmap(200, 20), fill, 50, 100);
		// Value 50 of a new max of 200 fills 50 pixels.
		bar.setValue(50, 200);
		bar.update();
		Bitmap top = bar.top.getBitmap();
		assertTrue(top.getPixel(49, 5) != 0 && top.getPixel(50, 5) == 0);
	}

	@Test
	public void titleOnNamelessButton() {
		Bitmap b = XBitmap.CBitmap(100, 40);
		XButton x = new XButton(b, b, "", null, false, false, 0, null);
		x.setX(50);
		x.drawTitle("OK");
		// The title text is placed at the button's x.
		assertEquals(50, x.getText().x);
		new MXButton(b, b, "", null, false, false, 0, null).drawTitles("OK", XVal.FONT_COLOR, 20, 0, null);
	}

	@Test
	public void moveClickOffButtonLeavesItUp() {
		XButton x = new XButton(XBitmap.CBitmap(40, 40), XBitmap.CBitmap(40, 40), "", null, false, false, 0, null);
		// The touch at (300, 300) lies off the 40x40 button at the origin, so with the finger up
		// it is no click-move and update returns false.
		touch(300, 300);
		XInput.OnTouchDown = false;
		assertFalse(x.isClickMove());
		assertFalse(x.update());
	}

	@Test
	public void colourPlaneIsDrawn() {
		new XPlane(10, 10, new XColor(255, 0, 0)).draw(stub.gl);
		assertNotNull(call("glTranslatef", 0));
	}

	@Test
	public void instantScaleReachesEnd() {
		XSprite s = new XSprite(XBitmap.CBitmap(10, 10));
		// A duration of 0 sets both zoom factors at once.
		s.scaleTo(2f, 0.5f, 0);
		assertEquals(2f, s.zoomX, 0);
		assertEquals(0.5f, s.zoomY, 0);
	}
}
