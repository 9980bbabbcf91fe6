/*
 * Shows a white panel with a centered prompt, an orange download button and a close button, then
 * polls those buttons every frame. Init builds all sprites and buttons and positions each one
 * relative to boxbackSprite, so moving the panel moves everything with it. update handles a close
 * click or the back key by disposing and switching XVal.scene to a new XSGame. A download click
 * builds a DownloadApp with the activity's han_reload handler and calls downloadapk. dispose nulls
 * every field, and the null checks in update skip any work on disposed members.
 */
package game.scene.newAlone;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;
import game.update.DownloadApp;

import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class DownBox extends SBase {
	private XSprite boxbackSprite;
	private XSprite textSprite;
	private XButton downButton;
	private XButton closeButton;

	private XColor textColor_b;
	private XColor backColor;
	private XColor butColor;
	private XColor toumingColor;

	private String textString;
	private int textheigth;
	private int textwidth;

	@Override
	public void Init() {
		textColor_b = new XColor(67, 67, 67);
		backColor = new XColor(255, 255, 255);
		butColor = new XColor(255, 172, 40);
		toumingColor = new XColor(0, 0, 0, 0);

		textString = "更多精彩内容尽在星辰游戏中心";
		// The line height is 1.2 times the configured font size, so a font size of 20 gives 24;
		// the width allows one font-size-wide cell per character.
		textheigth = (int) (XGameValue.data.System.FontSize * 1.2);
		textwidth = XGameValue.data.System.FontSize;
		// boxbackSprite
		boxbackSprite = new XSprite(550, 250, backColor);
		boxbackSprite.x = 234;
		boxbackSprite.y = 136;
		boxbackSprite.setZ(10000);
		boxbackSprite.fadeTo(1, 0);
		boxbackSprite.opacity = 1;
		// textSprite
		textSprite = new XSprite(textwidth * textString.length(), textheigth,
				toumingColor);
		// This centers the text inside the panel: 14 characters at size 20 give a width of 280, so
		// x = (550 - 280) / 2 + 234 = 369.
		textSprite.x = (boxbackSprite.width - textSprite.width) / 2
				+ boxbackSprite.x;
		textSprite.y = boxbackSprite.y + 73;
		textSprite.setZ(boxbackSprite.z + 1);
		textSprite.fadeTo(1f, 0);
		textSprite.drawText(textString, 0, 0, textColor_b,
				XGameValue.CurFontSize, 0, null);
		// downButton
		downButton = new XButton(XBitmap.CBitmap(450, 70), null, "下载", null,
				false, false, XGameValue.data.System.textYype,
				XGameValue.data.System.teShadowColor);
		downButton.back = new XSprite(downButton.width(), downButton.height(),
				butColor);
		downButton.setX(boxbackSprite.x + 49);
		downButton.setY(boxbackSprite.y + 143);
		downButton.setZ(boxbackSprite.z + 1);
		downButton.setFade(1f, 0);
		// The label is centered vertically: with a line height of 24, y = (70 - 24) / 2 = 23.
		downButton.draw1.drawText("下载", 189, (downButton.height() - textheigth)
				/ 2, textColor_b, XGameValue.CurFontSize, 0, null);
		// 关闭按钮
		closeButton = new XButton(XBitmap.ABitmap("system/newalone/close.png"),
				null, "", null, false, false, XGameValue.data.System.textYype,
				XGameValue.data.System.teShadowColor);
		// Subtracting half the button's size puts its center on the panel's top-right corner, so
		// it straddles the edge.
		closeButton.setX(boxbackSprite.x + boxbackSprite.width
				- closeButton.width() / 2);
		closeButton.setY(boxbackSprite.y - closeButton.height() / 2);
		closeButton.setZ(boxbackSprite.z + 1);
		closeButton.setFade(1, 0);

	}

	@Override
	public void dispose() {
		if (boxbackSprite != null) {
			boxbackSprite.dispose();
			boxbackSprite = null;
		}
		if (textSprite != null) {
			textSprite.dispose();
			textSprite = null;
		}
		if (downButton != null) {
			downButton.dispose();
			downButton = null;
		}

		if (closeButton != null) {
			closeButton.dispose();
			closeButton = null;
		}
	}

	@Override
	public void update() {
		if (closeButton != null) {
			if (closeButton.isClick() || XInput.BackButton) {
				// dispose nulls downButton, so the download check below is skipped in the same
				// frame.
				dispose();
				XVal.scene = new XSGame();
			}
		}
		if (downButton != null) {
			if (downButton.isClick()) {
				// 下载
				DownloadApp app = new DownloadApp(XVal.context,
						((OrgPlayerActivity) XVal.context).han_reload);
				app.downloadapk();
			}
		}

	}
}
