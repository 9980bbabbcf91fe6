/*
 * Builds and removes a vertical list of text choice buttons, plus an optional timer bar. All
 * buttons share one normal and one pressed bitmap, chosen by the system message box settings.
 * SetuptChoice and SetuptChoiceEX fill the inherited usedLits list and set waiting. CloseChoice
 * hides and frees the buttons and clears the list. The shared bitmaps live until Dispose, so one
 * instance can show many rounds of choices.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XScrollbar;
import meltera.rt.XVal;

import game.data.DButton;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class CTextChoice extends CChoiceBase {

	public XScrollbar timeBar;
	public XButton s;
	public XButton sEx;

	private int textYype = XGameValue.data.System.textYype;
	private XColor teShadowColor = XGameValue.data.System.teShadowColor;

	/**
	 * The gap between buttons is a quarter of the button height, so 100-pixel buttons sit 25
	 * pixels apart.
	 */
	private int choiceSpace;
	private Bitmap bmp1;
	private Bitmap bmp2;

	public CTextChoice() {

		DButton data = XGameValue.data.System.Buttons[XGameValue.data.System.MessageBox.ChoiceButtonIndex];
		// A missing or empty image name falls back to a blank 200x100 bitmap.
		if (data .image01.name != null && data .image01.name.length() > 0) {
			bmp1 = OBitmap.LoadBitamp("Graphics/Button/"
					+ data.image01.name);
		} else {
			bmp1 = XBitmap.CBitmap(200, 100);
		}
		if (data.image02.name != null && data.image02.name.length() > 0) {
			bmp2 = OBitmap.LoadBitamp("Graphics/Button/"
					+ data.image02.name);
		} else {
			bmp2 = XBitmap.CBitmap(200, 100);
		}
		// If the image could not be loaded, the missing-data flag is raised and choiceSpace stays
		// 0.
		if (bmp1 != null) {
			choiceSpace = bmp1.getHeight() / 4;
		} else {
			DRemberValue.gameDataLack = true;
		}

		timeBar = null;
	}

	@Override
	public void SetuptChoice(String[] list) {
		if (list == null || list.length <= 0) {
			return;
		}
		int index = 0;
		int startY;
		// Centres the block vertically. With a screen height of 480, button height 100, gap 25 and
		// 3 choices, the block is 350 tall and starts at 65. When the message box is showing, the
		// block is centred in the space above it instead.
		startY = (XVal.GHeight - (bmp1.getHeight() * list.length + choiceSpace
				* (list.length - 1))) / 2;
		if (XGameValue.canvas.message.IsShow()) {
			int bH =XVal.GHeight- XGameValue.canvas.message.GetHeight();
			startY = (bH - (bmp1.getHeight() * list.length + choiceSpace
					* (list.length - 1))) / 2;
		}
		for (int i = 0; i < list.length; i++) {
			List<Bitmap> fBmps = new ArrayList<Bitmap>();
			// With a bitmap font, each character becomes its own glyph bitmap for the button.
			if (XGameValue.IsUserBitmapFont) {
				for (int k = 0; k < list[i].length(); k++) {
					String so = list[i].substring(k, k + 1);
					fBmps.add(XGameValue.font.GetFont(so));
				}
				s = new XButton(bmp1, bmp2, list[i], null, false, fBmps, false,
						textYype, teShadowColor);
			} else {
				s = new XButton(bmp1, bmp2, list[i], null, false, false,
						textYype, teShadowColor);
			}
			s.index = index;
			// Buttons start 20 pixels left of centre and slide in over i+10 frames while fading
			// in, so each later choice arrives one frame later.
			s.setX((XVal.GWidth - bmp1.getWidth()) / 2-20);
			s.setY((bmp1.getHeight() + choiceSpace) * index + startY);
			// Z values from 5500 upward keep the choices above the message box level of 5000.
			s.setZ(5500 + index * 10);
			s.setVisible(true);

			s.setSlide((XVal.GWidth - bmp1.getWidth()) / 2, (bmp1.getHeight() + choiceSpace) * index + startY,i+10);
			s.setOpactiy(0);
			s.setFade(1f,i+10);
			usedLits.add(s);
			index++;
		}
		waiting = true;

		// On TV, the first choice gets focus so it can be picked without touch.
		if (XVal.isTV) {
			if (usedLits.size() > 0) {
				choiceIndex = 0;
				usedLits.get(0).isMoved = true;
			}
		}
	}

	public void SetuptChoiceEX(Hashtable<Integer, String> list, int x, int y) {
		if (list == null || list.size() <= 0) {
			return;
		}
		int index = 0;
		int startY;
		startY = (XVal.GHeight - (bmp1.getHeight() * list.size() + choiceSpace
				* (list.size() - 1))) / 2;
		if (XGameValue.canvas.message.IsShow()) {
			// Unlike SetuptChoice, this scales the message height by the screen zoom.
			int H = (int) (XGameValue.canvas.message.GetHeight()*XVal.SZoomF);
			int bH = XVal.GHeight - H;
			startY = (bH - (bmp1.getHeight() * list.size() + choiceSpace
					* (list.size() - 1))) / 2;
		}
		// Keys are taken in ascending order. A button's index is its key, but its row comes from
		// the running position.
		Iterator<Integer> keyList = new TreeSet<Integer>(list.keySet()).iterator();
		while (keyList.hasNext()) {
			Integer k = keyList.next();
			String v = list.get(k);

			List<Bitmap> fBmps = new ArrayList<Bitmap>();
			if (XGameValue.IsUserBitmapFont) {
				for (int k1 = 0; k1 < v.length(); k1++) {
					String so = v.substring(k1, k1 + 1);
					fBmps.add(XGameValue.font.GetFont(so));
				}
				sEx = new XButton(bmp1, bmp2, v, null, false, fBmps, false,
						textYype, teShadowColor);
			} else {
				sEx = new XButton(bmp1, bmp2, v, null, false, false, textYype,
						teShadowColor);
			}
			sEx.index = k;
			// A value of -2001 for x or y means the centred default position is used.
			sEx.setX(x == -2001 ? (XVal.GWidth - bmp1.getWidth()) / 2 : x);
			sEx.setY((y == -2001 ? startY : y)
					+ ((bmp1.getHeight() + choiceSpace) * index));
			sEx.setZ(5500 + k * 10);
			sEx.setVisible(true);
			sEx.setOpactiy(0);
			sEx.setFade(1f,10);
			usedLits.add(sEx);
			index++;
		}
		waiting = true;

		if (XVal.isTV) {
			if (usedLits.size() > 0) {
				choiceIndex = 0;
				usedLits.get(0).isMoved = true;
			}
		}
	}

	public void SetupTimeBar(String image1, String image2, int timeNow,
			int Max, int x, int y) {
		// All slashes are removed, so the name is read directly from Graphics/Other/.
		String image1s = image1.replaceAll("/", "");
		String image2s = image2.replaceAll("/", "");
		timeBar = new XScrollbar(
				OBitmap.LoadBitamp("Graphics/Other/" + image1s),
				OBitmap.LoadBitamp("Graphics/Other/" + image2s), timeNow, Max);
		timeBar.setX(x);
		timeBar.setY(y);
		timeBar.setZ(5500);
	}

	public void UpdateTimeBar(int timeMax, int timeNow) {

		if (timeBar != null) {
			try {
				// The bar takes the current value before the maximum, the reverse of this method's
				// parameter order.
				timeBar.setValue(timeNow, timeMax);
				timeBar.reDrawBar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void CloseTimeBar() {
		if (timeBar != null)
			timeBar.SetVisible(false);
	}

	@Override
	public void CloseChoice() {
		try {
			// waiting is cleared first. Any exception during cleanup is printed rather than
			// thrown.
			waiting = false;
			for (XButton b : usedLits) {
				b.setVisible(false);
				b.disposeMin();
			}
			if (timeBar != null)
				timeBar.dispose();
			usedLits.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void Dispose() {
		super.Dispose();
		// Each bitmap is recycled only if it has not been recycled already.
		if (bmp1 != null) {
			if (!bmp1.isRecycled()) {
				bmp1.recycle();
				bmp1 = null;
			}
		}
		if (bmp2 != null) {
			if (!bmp2.isRecycled()) {
				bmp2.recycle();
				bmp2 = null;
			}
		}
	}

}
