/*
 * Holds the sprite box and two black bars that cover the area outside the scene. init sizes the
 * bars from the scene offset and zoom. update draws the sprite box, then draws the FPS overlay on
 * top in debug mode.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class XGMain {

	public int FPS;
	public XSpriteBox sb;
	public XSprite SFPS, MB1, MB2;

	public XGMain() {
		sb = new XSpriteBox();
	}

	public void init() {
		int GW, GH;
		// When SceneDX is positive the bars run the full height on the left and right; otherwise
		// they run the full width above and below.
		if (XVal.SceneDX > 0) {
			GW = (int) (XVal.SceneDX * XVal.SZoom);
			GH = XVal.GHeight;
		} else {
			GW = XVal.GWidth;
			GH = (int) (XVal.SceneDY * XVal.SZoom);
		}
		// With a zero size no bars are made, so MB1 and MB2 stay null.
		if (GW == 0 || GH == 0)
			return;
		Bitmap bmp = XBitmap.CBitmap(GW, GH);
		Canvas c = new Canvas(bmp);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		c.drawRect(0, 0, GW, GH, p);
		// Both bars share one bitmap, and each gets a very large z.
		MB1 = new XSprite(bmp);
		MB2 = new XSprite(bmp);
		MB1.setZ(999999999);
		if (XVal.SceneDX > 0) {
			// MB1 ends exactly at 0, and MB2 starts at the screen's far edge.
			MB1.x = -MB1.width;
			MB2.x = XVal.GWidth;
		} else {
			MB1.y = -MB1.height;
			MB2.y = XVal.GHeight;
		}
		MB2.setZ(999999999);
	}

	public void update(GL10 gl) {
		sb.update(gl);
		if (XVal.DEBUG)
			drawFPS(gl);
	}

	public void drawFPS(GL10 gl) {
		// The 200x50 bitmap is made on first use, then cleared and redrawn every frame.
		if (SFPS == null)
			SFPS = new XSprite(XBitmap.CBitmap(200, 50));
		SFPS.clearBitmap();
		SFPS.drawText("\\s[18]\\c[255,255,255]FPS:\\c[255,0,0]" + FPS
				+ "\\c[255,255,255]  Sprite:\\c[255,0,0]" + sb.GetSize());
		SFPS.updateBitmap();
		SFPS.draw(gl);
	}
}
