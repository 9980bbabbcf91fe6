/*
 * Makes a button whose background and text layers are MXSprite objects, so both layers can be
 * resized later with setWH. Titles are redrawn onto the text layer, centred across its width.
 */
package main.rt;

import android.graphics.Bitmap;

import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XFont;
import meltera.rt.XViewport;

/**
 * 按钮的基本定义
 */
public class MXButton extends XButton {

	public MXButton(Bitmap bmp1, Bitmap bmp2, String Title,
			XViewport viewport, boolean IsNeedDraw, Object FontTag,
			boolean isTranArea, int textAlign, XColor BackColor) {
		super(bmp1, bmp2, Title, viewport, IsNeedDraw, FontTag, isTranArea,
				textAlign, BackColor);
	}

	/**
	 * The base class's background sprite is replaced by a 1x1 sprite filled with BackColor, and
	 * its text layer by a 1x1 fully transparent one. Both stay 1x1 until setWH sizes them. The old
	 * sprites are disposed first so their bitmaps are released.
	 */
	public MXButton(Bitmap bmb1, Bitmap bmp2, String title, XViewport view,
			boolean IsNeedDraw, boolean isTranArea, int textAlign,
			XColor BackColor) {
		super(bmb1, bmp2, title, view, IsNeedDraw, isTranArea, textAlign,
				BackColor);
		back.dispose();
		back = new MXSprite(1, 1, BackColor);

		if (draw1 != null)
			draw1.dispose();
		draw1 = new MXSprite(1, 1, new XColor(0, 0, 0, 0));
	}

	public void drawTitles(String Titles, XColor FontColor, float fontSize,
			int align, XColor BackColor) {
		if (draw1 == null)
			drawTitle(Titles);
		draw1.clearBitmap();

		draw1.paint.setTextSize(fontSize);

		int w = XFont.GetWidth(Titles, draw1.paint);
		int h = XFont.GetHeight(Titles, draw1.paint);
		// Example: on a 200x90 layer, text 80 wide and 30 high is drawn at x = (200-80)/2 = 60 and
		// y = (90-30)/3 = 20.
		draw1.drawText(Titles, (draw1.width - w) / 2,
				(draw1.height - h) / 3, FontColor, fontSize, align,
				BackColor);
		draw1.updateBitmap();
	}

	/**
	 * The casts hold only when back and draw1 are MXSprite objects, as the second constructor
	 * makes them.
	 */
	public void setWH(int width, int height, XColor back_color,
			XColor textback_Color, boolean keepBitmap) {
		((MXSprite) back).setWH(width, height, back_color, keepBitmap);
		((MXSprite) draw1).setWH(width, height, textback_Color, keepBitmap);
	}
}
