/*
 * A modal scene showing a dimmed panel that announces new downloadable chapters, with a cancel
 * button and a confirm button beneath it. Init lays out fixed-size sprites and buttons centred on
 * the game screen. Update redraws their text every frame and polls for clicks. Cancel, or the back
 * button, disposes everything and switches XVal.scene to XSGame. Confirm stores two preference
 * flags, clears DRemberValue.tempSence and switches to AloneUpdateNew.
 */
package game.scene.newAlone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;

public class WIFIAutoUp extends SBase {
	private XSprite backSprite;
	private XSprite titleSprite;
	private XSprite textSprite;
	private XButton cannelButton;
	private XButton conButton;
	private String title;
	private String text;
	private XSprite hengtiaoSprite;
	private XSprite shutiaoSprite;

	@Override
	public void Init() {
		title = "游戏内容更新：";
		text = "有新的章节可以下载了，快去看看吧~";

		backSprite = new XSprite(478, 198, new XColor(0, 0, 0, 204));
		// Vertical centring uses 277 rather than the panel's 198, so the panel, its divider and
		// the 76-pixel button row below are centred roughly as one block.
		backSprite.x = (XVal.GWidth - 478) / 2;
		backSprite.y = (XVal.GHeight - 277) / 2;
		backSprite.setZ(10001);
		backSprite.fadeTo(1, 2);
		backSprite.opacity = 0.8f;

		titleSprite = new XSprite(432, 28, new XColor(0, 0, 0, 255));
		titleSprite.x = backSprite.x + 21;
		titleSprite.y = backSprite.y + 54;
		titleSprite.setZ(10002);
		titleSprite.fadeTo(1, 2);

		textSprite = new XSprite(432, titleSprite.height, new XColor(0, 0, 0,
				0));
		textSprite.x = titleSprite.x;
		textSprite.y = titleSprite.y + 61;
		textSprite.setZ(10002);
		textSprite.fadeTo(1, 0);

		// A one-pixel horizontal line, as wide as the panel, placed directly under it to separate
		// the button row.
		hengtiaoSprite = new XSprite(478, 1, new XColor(255, 255, 255));
		hengtiaoSprite.x = backSprite.x;
		hengtiaoSprite.y = backSprite.y + backSprite.height;
		hengtiaoSprite.setZ(backSprite.z);
		hengtiaoSprite.fadeTo(1, 2);

		// A vertical line at the panel's midpoint splits the button row: 478 / 2 = 239, matching
		// the left button's width, and 239 + 1 + 238 = 478.
		shutiaoSprite = new XSprite(1, 76, new XColor(255, 255, 255));
		shutiaoSprite.x = (backSprite.width / 2) + backSprite.x;
		shutiaoSprite.y = hengtiaoSprite.y + hengtiaoSprite.height;
		shutiaoSprite.setZ(backSprite.z);
		shutiaoSprite.fadeTo(1, 2);

		cannelButton = new XButton(colorToBitmap(239, 76, new XColor(0, 0, 0,
				204)), null, "text", null, false, false, 0, new XColor(0, 0, 0,
				204));
		cannelButton.setX( backSprite.x);
		cannelButton.setY(shutiaoSprite.y);
		cannelButton.setZ(backSprite.z );
		cannelButton.setFade(1, 2);

		conButton = new XButton(colorToBitmap(238, 76, new XColor(0, 0, 0,
				204)), null, "text", null, false, false, 0, new XColor(0, 0, 0,
				204));
		// The confirm button starts just right of the one-pixel vertical line, so both buttons
		// together span the panel width.
		conButton.setX(shutiaoSprite.x + shutiaoSprite.width);
		conButton.setY(shutiaoSprite.y);
		conButton.setZ(backSprite.z );
		conButton.setFade(1, 0);

	}

	@Override
	public void dispose() {
		// Each field is nulled after disposal, so the null checks in update skip the rest of the
		// frame once the scene has switched.
		if (backSprite != null) {
			backSprite.dispose();
			backSprite = null;
		}
		if (titleSprite != null) {
			titleSprite.dispose();
			titleSprite = null;
		}
		if (textSprite != null) {
			textSprite.dispose();
			textSprite = null;
		}
		if (hengtiaoSprite != null) {
			hengtiaoSprite.dispose();
			hengtiaoSprite = null;
		}
		if (shutiaoSprite != null) {
			shutiaoSprite.dispose();
			shutiaoSprite = null;
		}
		if (cannelButton != null) {
			cannelButton.dispose();
			cannelButton = null;
		}
		if (conButton != null) {
			conButton.dispose();
			conButton = null;
		}
	}

	@Override
	public void update() {
		if (titleSprite != null) {
			titleSprite.clearBitmap();
			titleSprite.drawText(title, 0, 0, new XColor(255, 255, 255), 24, 0,
					new XColor(255, 255, 255));
			titleSprite.updateBitmap();
		}
		if (textSprite != null) {
			textSprite.clearBitmap();
			textSprite.drawText(text, 0, 0, new XColor(255, 255, 255), 24, 0,
					new XColor(255, 255, 255));
			textSprite.updateBitmap();
		}
		if (cannelButton != null) {
			cannelButton.draw1.clearBitmap();
			// The y offset centres a size-28 label assuming a line height of 33.6 (1.2 × 28); for
			// a 76-pixel button, (76 - 33.6) / 2 = 21.2, truncated to 21.
			cannelButton.draw1.drawText("取消", 96, (int)((cannelButton.height() - 33.6) / 2),
					new XColor(255, 255, 255), 28, 0, new XColor(255, 255, 255));
			cannelButton.draw1.updateBitmap();

			// Disposing before replacing XVal.scene releases this scene's sprites; afterwards
			// conButton is null, so its block is skipped.
			if (cannelButton.isClick()|| XInput.BackButton) {
				dispose();
				XVal.scene = new XSGame();
			}

		}
		if (conButton != null) {
			conButton.draw1.clearBitmap();
			conButton.draw1.drawText("确定", 88, (int)((conButton.height() - 33.6) / 2), new XColor(
					255, 172, 40), 28, 0, new XColor(255, 172, 40));
			conButton.draw1.updateBitmap();

			if (conButton.isClick()) {
				 SPUtils.put(XVal.context, "lasttype", 1);
			     SPUtils.put(XVal.context, "upnew", 1);
			     // tempSence is cleared before leaving so the next scene does not see a stale
			     // value.
			     DRemberValue.tempSence=null;
			     dispose();
			     XVal.scene = new AloneUpdateNew(false);
			}

		}

	}
	
	/**
	 * Returns a width × height bitmap from XBitmap.CBitmap filled with the given colour; with a
	 * null colour the bitmap is returned without drawing on it.
	 */
	private Bitmap colorToBitmap(int width, int height, XColor color) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		if (color != null) {
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(color.CColor());
			c.drawRect(new Rect(0, 0, width, height), p);
		}
		return bitmap;
	}

}
