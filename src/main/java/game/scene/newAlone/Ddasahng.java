/*
 * Shows a fading-in panel with a close button in its top-right corner and six buttons laid out in
 * two rows of three. Init builds everything, update polls the close button each frame, and a click
 * disposes all the pieces before the active scene is replaced by a new XSGame.
 */
package game.scene.newAlone;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import main.rbrs.XGameValue;

public class Ddasahng extends SBase {
	private XSprite sprite;
	private XButton back;
	private XButton[] yuebis;
	private String[] tag;

	@Override
	public void Init() {
		// The panel is 60% of the screen wide and 80% high; the x and y offsets of 20% and 10%
		// centre it.
		sprite = new XSprite((int) (XVal.GWidth * 0.6),
				(int) (XVal.GHeight * 0.8), new XColor(233, 236, 243));
		sprite.x = (int) (XVal.GWidth * 0.4 / 2);
		sprite.y = (int) (XVal.GHeight * 0.2 / 2);
		// The buttons use z 10010 so they draw above the panel at 10000.
		sprite.setZ(10000);
		sprite.opacity = 0;
		sprite.fadeTo(1f, 30);
		back = new XButton(XBitmap.ABitmap("system/close.png"), null, "", null,
				false, false, XGameValue.data.System.textYype,
				XGameValue.data.System.teShadowColor);
		back.setX(sprite.x + sprite.width - back.width());
		back.setY(sprite.y);
		back.setZ(10010);
		back.setFade(1f, 60);
		back.isMoved = false;
		back.setVisible(true);

		tag = new String[] { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "" };
		int ytop = back.getY() + back.height();

		int xleft = (int) (XVal.GWidth * 0.4 / 2);
		int xx = XVal.GWidth / 42;
		yuebis = new XButton[6];
		for (int i = 0; i < yuebis.length; i++) {
			yuebis[i] = new XButton(XBitmap.ABitmap("system/Text.png"), null,
					"", null, false, false, XGameValue.data.System.textYype,
					XGameValue.data.System.teShadowColor);
			if (i < 3) {
				// The spacing splits the panel's spare width into sixths: with a 600-wide panel
				// and 100-wide buttons, xx is 50, so the buttons start 100 in and sit 50 apart.
				xx = (sprite.width - yuebis[0].width() * 3) / 6;
				yuebis[i].setX(i * xx + xleft + xx * 2 + yuebis[0].width() * i);
				yuebis[i].setY(ytop);
			} else {
				// The second row reuses the xx computed for the first row, so both rows share the
				// same columns.
				int j = i - 3;
				yuebis[i].setX(j * xx + xleft + xx * 2 + yuebis[0].width() * j);
				yuebis[i].setY((int) (XVal.GHeight * 0.5));
			}
			yuebis[i].setZ(10010);
			yuebis[i].setOpactiy(0);
			yuebis[i].setFade(1f, 60);
			yuebis[i].setCale(1f, 1f, 60);
			yuebis[i].setVisible(true);
		}
	}

	@Override
	public void dispose() {
		for (XButton x : yuebis) {
			if (x != null)
				x.dispose();
		}
		if (back != null) {
			back.dispose();
			back = null;
		}
		if (sprite != null) {
			sprite.dispose();
			sprite = null;
		}
	}

	private void cmdClose() {
		// Disposing first releases the panel and buttons before the next scene takes over.
		dispose();
		XVal.scene = new XSGame();
	}

	@Override
	public void update() {
		updateBotton();
	}

	private void updateBotton() {
		// The click is only checked while the close button's back field is non-null.
		if (back.back != null) {
			if (back.isClick()) {
				cmdClose();
			}
		}
	}
}
