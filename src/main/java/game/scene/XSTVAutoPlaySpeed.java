/*
 * Shows an auto-play speed slider over a fading backdrop and copies the slider value into
 * XGameValue.AutoWaitCount whenever the player nudges it. Init must run before update, because
 * update drives the bar that Init creates. Key 3 ends the screen through dispose, which also makes
 * a new XSGame the active scene.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DSetting;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSTVAutoPlaySpeed extends SBase {

	private DSetting data;

	private XSprite mianzeBack;

	private int x;
	private int y;

	private XScrollbar scrollbar;

	public XSTVAutoPlaySpeed() {
	}

	public void Init() {
		data = XGameValue.data.System.Setting;

		mianzeBack = new XSprite(1, 1, new XColor(255, 255, 255));
		mianzeBack.setBitmap(OBitmap.LoadBitmapAssets(
				XVal.context.getResources(), "system/mianzeback.png").copy(
				Bitmap.Config.ARGB_8888, true));
		// The backdrop sits at depth 10000 and fades in from fully transparent over 30 frames;
		// SetBar puts the bar at 10001 so it draws above the backdrop.
		mianzeBack.setZ(10000);
		mianzeBack.x = 0;
		mianzeBack.y = 0;
		mianzeBack.opacity = 0;
		mianzeBack.fadeTo(1, 30);

		scrollbar = SetBar("" + data.BarNone, "" + data.BarMove,
				"cmdAutoPlaySpeed", XGameValue.AutoWaitCount, x, y);
	}

	public XScrollbar SetBar(String back, String fill, String eventClick,
			int max, int x, int y) {
		XScrollbar bar = new XScrollbar(OBitmap.LoadBitamp("Graphics/UI/" + back), OBitmap.LoadBitamp("Graphics/UI/" + fill), max, 100);
		// Placement depends only on screen size: the bar is centred horizontally, with its top two
		// thirds of the way down the screen.
		int y0 = XVal.GHeight / 3 * 2;
		bar.setX((XVal.GWidth - bar.width()) / 2);
		bar.setY(y0);
		bar.SetVisible(true);
		bar.setZ(10001);
		bar.tag = eventClick;
		return bar;
	}

	private void CmdAutoSpeed() {
		XGameValue.AutoWaitCount = scrollbar.value;
	}

	public void dispose() {
		if (mianzeBack != null) {
			mianzeBack.dispose();
			mianzeBack = null;
		}
		if (scrollbar != null) {
			scrollbar.dispose();
			scrollbar = null;
		}
		XVal.scene = new XSGame();
	}

	public void update() {
		scrollbar.update();
		if (XInput.OnTouchKey_3) {
			XInput.clearAllKey();
			this.dispose();
		} else if (XInput.OnTouchLeftKey || XInput.OnTouchUpKey) {
			scrollbar.updateValue();
			// Left or up raises the value by 3 and right or down lowers it by 3. CmdAutoSpeed then
			// copies the value to AutoWaitCount at once, so the setting holds even if the screen
			// is closed on the next frame.
			scrollbar.value += 3;

			XInput.clearAllKey();
			CmdAutoSpeed();
		} else if (XInput.OnTouchRightKey || XInput.OnTouchDownKey) {
			scrollbar.updateValue();
			scrollbar.value -= 3;

			XInput.clearAllKey();
			CmdAutoSpeed();
		}
	}

}
