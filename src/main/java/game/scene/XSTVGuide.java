/*
 * Shows a full-screen guide image that fades in from transparent, then returns to the game scene
 * when the back key or a touch-down is seen, or, on TV, when enter or key 4 arrives while the
 * button's isMoved flag is set.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSTVGuide extends SBase {


	private XSprite mainzeBack;
	private XButton back;
	public XSTVGuide() {
		 
	}

	public void Init() {
		mainzeBack = new XSprite(1, 1, new XColor(255, 255, 255));
		// The loaded asset is copied as a mutable ARGB_8888 bitmap before the sprite takes it.
		mainzeBack.setBitmap(OBitmap.LoadBitmapAssets(
				XVal.context.getResources(), "system/game_start.jpg").copy(
				Bitmap.Config.ARGB_8888, true));
		mainzeBack.setZ(10000);
		mainzeBack.x = 0;
		mainzeBack.y = 0;
		mainzeBack.opacity = 0;
		mainzeBack.fadeTo(1, 30);
		
		back = new XButton(OBitmap.LoadBitmapAssets(XVal.context.getResources(), "system/back_f.png"), OBitmap.LoadBitmapAssets(XVal.context.getResources(), "system/back_b.png"), "", null, false, false, XGameValue.data.System.textYype, 
				 XGameValue.data.System.teShadowColor);
	
		// Places the button's right edge 50 pixels from the screen's right edge; with a height of
		// 60, its top sits 90 pixels above the bottom.
		back.setX(XVal.GWidth - back.width() - 50);
		back.setY((int) (XVal.GHeight - back.height() *1.5 ));
			back.setZ(10001);
			back.isMoved = true;
			// The button stays hidden, but isMoved is set so the TV key path can still close.
			back.setVisible(false);
	}

	public void dispose() {
		if (mainzeBack != null) {
			mainzeBack.dispose();
			mainzeBack = null;
		}
		if (back != null) {
			back.dispose();
			back = null;
		}
	}

	public void update() {
		if (XInput.BackButton || XInput.OnTouchDownKey) {
			XInput.BackButton = false;
			XInput.clearAllKey();
			cmdClose();
		}
			
		updateKey();

	}
	private void cmdClose()
	{
		dispose();
		// Assigning a new scene to XVal.scene is how this screen hands control back to the game.
		XVal.scene = new XSGame();
		
	}
	private void updateKey() {

		if (XVal.isTV) {
			if (XInput.OnTouchEnterKey || XInput.OnTouchKey_4) {
				XInput.clearAllKey();
				if (back.isMoved)
					cmdClose();
				 
			}
		}
	}
}
