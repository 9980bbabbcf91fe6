/*
 * Builds a touch button from two bitmaps, with slot 0 shown normally and slot 1 while pressed, on
 * a back sprite. It can also carry two overlay sprites: draw1 for the title text and draw2 as a
 * blank canvas for extra drawing. update() is meant to run every frame: it reads the static XInput
 * touch flags and the hit test on back, then swaps the displayed bitmap. Every position,
 * visibility, opacity and animation setter fans out to all three sprites so they move as one. When
 * respTranArea is set, hit tests use back.IsSelectWithOpactiy() instead of back.isSelected().
 */
package meltera.rt;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class XButton {
	private Bitmap[] image;
	public boolean mouseOn, isNoUp;
	private boolean respTranArea;

	public XSprite back, draw1, draw2;
	public int index;
	private String name;
	public Object tag, fontBmpTag;
	public boolean isMoved;
	public XSound click, move;
	/**
	 * When XVal.is2Power is set, both images pass through XBitmap.to2PowerNSize, and the overlay
	 * canvases are sized from back afterwards. A title sprite exists only when Name is non-empty.
	 * This variant leaves fontBmpTag null, so with XVal.IsUserBitmapFont the title draws no
	 * glyphs.
	 */
	public XButton(Bitmap bmp1, Bitmap bmp2, String Name, XViewport view,
			boolean isNeedDraw, boolean isTranArea, int Align, XColor color) {
		respTranArea = isTranArea;
		image = new Bitmap[2];
		if (XVal.is2Power) {
			image[0] = XBitmap.to2PowerNSize(bmp1);
			image[1] = XBitmap.to2PowerNSize(bmp2);
		} else {
			image[0] = bmp1;
			image[1] = bmp2;
		}
		back = new XSprite(image[0], view);
		back.setBitmap(image[0]);
		if (isNeedDraw) {
			draw2 = new XSprite(
					XBitmap.CBitmap(back.width, back.height), view);
		}
		name = Name;
		if (name.length() > 0) {
			draw1 = new XSprite(
					XBitmap.CBitmap(back.width, back.height), view);
			drawTitle(Name, XVal.FONT_COLOR, XVal.FONT_SIZE, Align, color);
		}
		setZ(0);
	}

	public XButton(Bitmap bmp1, Bitmap bmp2, String Name, XViewport view,
			boolean isNeedDraw, Object fontName, boolean isTranArea,
			int Align, XColor color) {
		respTranArea = isTranArea;
		image = new Bitmap[2];
		if (XVal.is2Power) {
			image[0] = XBitmap.to2PowerNSize(bmp1);
			image[1] = XBitmap.to2PowerNSize(bmp2);
		} else {
			image[0] = bmp1;
			image[1] = bmp2;
		}
		back = new XSprite(image[0], view);
		back.setBitmap(image[0]);
		if (isNeedDraw) {
			draw2 = new XSprite(
					XBitmap.CBitmap(back.width, back.height), view);
		}
		// fontBmpTag must be set before drawTitle runs, because drawBitmapFont reads the glyph
		// list from it.
		fontBmpTag = fontName;
		name = Name;
		if (name.length() > 0) {
			draw1 = new XSprite(
					XBitmap.CBitmap(back.width, back.height), view);
			drawTitle(Name, XVal.FONT_COLOR, XVal.FONT_SIZE, Align, color);
		}
		setZ(0);
	}

	/**
	 * Recycles the current images before replacing them. A null argument becomes a 1x1
	 * placeholder, so both slots always hold a bitmap. Clearing isMoved lets update() decide the
	 * pressed state from touch again.
	 */
	public void setBitmap(Bitmap bmp1, Bitmap bmp2) {
		if (image[0] != null) {
			if (image[0] != null && !image[0].isRecycled()) {
				image[0].recycle();
				image[0] = null;
			}
		}
		if (image[1] != null) {
			if (image[1] != null && !image[1].isRecycled()) {
				image[1].recycle();
				image[1] = null;
			}
		}
		if (bmp1 == null)
			image[0] = XBitmap.CBitmap(1, 1);
		else {
			if (XVal.is2Power) {
				image[0] = XBitmap.to2PowerNSize(bmp1);
			} else {
				image[0] = bmp1;
			}
		}
		if (bmp2 == null)
			image[1] = XBitmap.CBitmap(1, 1);
		else {
			if (XVal.is2Power) {
				image[1] = XBitmap.to2PowerNSize(bmp2);
			} else {
				image[1] = bmp2;
			}
		}
		isMoved = false;
	}

	/**
	 * With one name given, both slots share that single bitmap, so normal and pressed look the
	 * same. With no names, both slots get 1x1 blank bitmaps.
	 */
	public void setBitmap(String fileName, String fileName2, boolean isAssets) {
		if (!image[0].isRecycled()) {
			image[0].recycle();
			image[0] = null;
		}
		if (!image[1].isRecycled()) {
			image[1].recycle();
			image[1] = null;
		}
		if ((fileName == null || fileName.length() <= 0)
				&& (fileName2 == null || fileName2.length() <= 0)) {
			image[0] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			image[1] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else if (fileName != null && fileName.length() > 0) {
			if (fileName2 != null && fileName2.length() > 0) {
				image[0] = isAssets ? XBitmap.ABitmap(fileName) : XBitmap
						.SDBitmap(fileName);
				image[1] = isAssets ? XBitmap.ABitmap(fileName2) : XBitmap
						.SDBitmap(fileName2);
			} else {
				Bitmap tmp = isAssets ? XBitmap.ABitmap(fileName) : XBitmap
						.SDBitmap(fileName);
				image[1] = tmp;
				image[0] = tmp;
			}
		} else {
			Bitmap tmp = isAssets ? XBitmap.ABitmap(fileName2) : XBitmap
					.SDBitmap(fileName2);
			image[0] = tmp;
			image[1] = tmp;
		}
		if (XVal.is2Power) {
			image[0] = XBitmap.to2PowerNSize(image[0]);
			image[1] = XBitmap.to2PowerNSize(image[1]);
		}
		isMoved = false;
	}

	public XSprite getSprite() {
		return draw2;
	}

	public XSprite getText() {
		return draw1;
	}

	public void drawTitle(String str) {
		drawTitle(str, XVal.FONT_COLOR, XVal.FONT_SIZE, 0, null);
	}

	/**
	 * Creates the title sprite on demand and copies back's position, z, visibility and opacity
	 * onto it. Vector text is centred horizontally and placed a third of the way down: a 200x60
	 * sprite with 80x18 text draws at (60, 14).
	 */
	public void drawTitle(String Name, XColor color, float size, int textAlign,
			XColor shadowColor) {
		if (draw1 == null) {
			draw1 = new XSprite(XBitmap.CBitmap(back.width, back.height), back.viewport);
			setX(back.x);
			setY(back.y);
			setZ(back.z);
			setVisible(back.visible);
			setOpactiy(back.opacity);
		}
		draw1.clearBitmap();
		draw1.paint.setTextSize(size);
		int widthreal = XFont.GetWidth(Name, draw1.paint);
		int heightreal = XFont.GetHeight(Name, draw1.paint);
		if (!XVal.IsUserBitmapFont) {
			draw1.drawText(Name, (draw1.width - widthreal) / 2,
					(draw1.height - heightreal) / 3, color, size,
					textAlign, shadowColor);
		} else {
			drawBitmapFont(draw1, Name, color, textAlign, shadowColor);
		}
		draw1.updateBitmap();
	}

	/**
	 * Expects fontBmpTag to be a list of bitmaps, one per character, drawn left to right. The run
	 * is centred on the sum of the glyph widths: three 20-pixel glyphs in a 200-wide sprite start
	 * at x = 70.
	 */
	public void drawBitmapFont(XSprite NameMsg, String Name, XColor color,
			int textAlign, XColor shadowColor) {
		char[] cnames = Name.toCharArray();
		int dx = 0;
		List<Bitmap> btms = new ArrayList<Bitmap>();
		int xx = 0;
		if (fontBmpTag != null)
			btms = (List<Bitmap>) fontBmpTag;
		// one bitmap per character is required
		if (btms == null || btms.size() != cnames.length)
			return;
		for (Bitmap bmp : btms)
			xx += bmp.getWidth();
		xx = (draw1.width - xx) / 2;
		for (int i = 0; i < cnames.length; i++) {
			String str = String.valueOf(cnames[i]);
			Bitmap tmpBmp = btms.get(i);
			NameMsg.drawBitmapText(str, xx + dx,
					(draw1.height - tmpBmp.getHeight()) / 2
							- tmpBmp.getHeight(), color, 18, tmpBmp, textAlign,
					shadowColor);
			NameMsg.updateBitmap();
			dx += tmpBmp.getWidth();
		}
	}

	/**
	 * The glyph bitmaps in fontBmpTag are recycled here too, so that list cannot be reused after
	 * disposal.
	 */
	public void dispose() {
		if (draw1 != null)
			draw1.dispose();
		if (draw2 != null)
			draw2.dispose();
		if (image[0] != null)
			if (!image[0].isRecycled()) {
				image[0].recycle();
				image[0] = null;
			}
		if (image[1] != null)
			if (!image[1].isRecycled()) {
				image[1].recycle();
				image[1] = null;
			}
		if (back != null)
			back.dispose();
		@SuppressWarnings("unchecked")
		List<Bitmap> fbmps = (List<Bitmap>) fontBmpTag;
		if (fbmps != null)
			for (Bitmap bmp : fbmps)
				if (bmp != null)
					if (!bmp.isRecycled())
						bmp.recycle();
		fontBmpTag = null;
	}

	public void disposeMin() {
		if (draw1 != null)
			draw1.disposeMin();
		if (draw2 != null)
			draw2.disposeMin();
		if (back != null)
			back.disposeMin();
	}

	public boolean isSelected() {
		return mouseOn;
	}

	/**
	 * A click is a touch-up over the button. Clearing OnTouchUp consumes it, so buttons checked
	 * later in the same frame report no click.
	 */
	public boolean isClick() {
		boolean clicked = false;
		if (respTranArea ? back.IsSelectWithOpactiy() : back.isSelected()) {
			if (XInput.OnTouchUp) {
				clicked = true;
			}
		}
		if (clicked) {
			XInput.OnTouchUp = false;
		}
		if (clicked && click != null) {
			click.play();
		}
		return clicked;
	}

	/**
	 * Stores the hit result in isMoved, which makes update() treat the button as pressed.
	 * XInput.OnTouchClick() consumes the touch-up.
	 */
	public boolean isClickMove() {
		isMoved = respTranArea ? back.IsSelectWithOpactiy() : back.isSelected();
		if (isMoved) {
			if (XInput.OnTouchClick()) {
				return true;
			}
		}
		return false;
	}

	public boolean isDown() {
		if (respTranArea ? back.IsSelectWithOpactiy() : back.isSelected()) {
			if (XInput.OnTouchDown) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses setBitmap rather than changeOtherBitmap, and does nothing unless the button was
	 * pressed.
	 */
	public void cancelSelect() {
		if (mouseOn) {
			mouseOn = false;
			Bitmap bmp = image[mouseOn ? 1 : 0];
			if (bmp != back.getBitmap()) {
				back.setBitmap(bmp);
			}
		}
	}

	public int getX() {
		return back.x;
	}

	public int getY() {
		return back.y;
	}

	public void setX(int value) {
		if (back != null)
			back.x = value;
		if (draw1 != null)
			draw1.x = value;
		if (draw2 != null)
			draw2.x = value;
	}

	public void setY(int value) {
		if (back != null)
			back.y = value;
		if (draw1 != null)
			draw1.y = value;
		if (draw2 != null)
			draw2.y = value;
	}

	/**
	 * Stacks the title above the extra-drawing sprite, which sits above the background: back z,
	 * draw2 z+1, draw1 z+2.
	 */
	public void setZ(int z) {
		if (back != null)
			back.setZ(z);
		if (draw1 != null)
			draw1.setZ(z + 2);
		if (draw2 != null)
			draw2.setZ(z + 1);
	}

	public void setVisible(boolean value) {
		if (back != null)
			back.visible = value;
		if (draw1 != null)
			draw1.visible = value;
		if (draw2 != null)
			draw2.visible = value;
	}

	public void setFade(float alpha, int duration) {
		if (back != null)
			back.fadeTo(alpha, duration);
		if (draw1 != null)
			draw1.fadeTo(alpha, duration);
		if (draw2 != null)
			draw2.fadeTo(alpha, duration);
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	public void setOpactiy(float o) {
		if (back != null)
			back.opacity = o;
		if (draw1 != null)
			draw1.opacity = o;
		if (draw2 != null)
			draw2.opacity = o;
	}

	public void setCale(float ScaleX, float ScaleY, int time) {
		if (back != null)
			back.scaleTo(ScaleX, ScaleY, time);
		if (draw1 != null)
			draw1.scaleTo(ScaleX, ScaleY, time);
		if (draw2 != null)
			draw2.scaleTo(ScaleX, ScaleY, time);
	}

	public void setSlide(int SlideX, int SlideY, int time) {
		if (back != null)
			back.slideTo(SlideX, SlideY, time);
		if (draw1 != null)
			draw1.slideTo(SlideX, SlideY, time);
		if (draw2 != null)
			draw2.slideTo(SlideX, SlideY, time);
	}

	/**
	 * mouseOn is true while isMoved holds, or else while the finger is down over the button. The
	 * bitmap, and the move sound, change only when the chosen image differs from the one shown, so
	 * the sound plays once per state change. A hidden button returns false even when mouseOn is
	 * set.
	 */
	public boolean update() {
		if (back == null)
			return false;
		mouseOn = isMoved ? true
				: (respTranArea ? back.IsSelectWithOpactiy() : back
						.isSelected()) && XInput.OnTouchDown;
		if (back.visible) {
			Bitmap bmp = image[mouseOn ? 1 : 0];
			if (bmp != back.getBitmap()) {
				back.changeOtherBitmap(bmp);
				if (move != null)
					move.play();
			}
			return mouseOn;
		}
		return false;
	}
}
