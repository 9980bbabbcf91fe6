/*
 * Builds image buttons from button descriptors and polls them each frame until one is chosen.
 * SetuptChoice fills the shared usedLits list and sets waiting; Update records the clicked
 * button's index in choiceIndex and closes the choice.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XInput;

import game.data.DButton;
import game.data.DButtonIndex;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class CButtonChoice extends CChoiceBase {
	public void SetuptChoice(DButtonIndex[] list) {
		if (list == null || list.length <= 0) {
			return;
		}
		int index = 0;
		for (DButtonIndex db : list) {
			// db.index selects the button definition; null definitions are skipped and do not use
			// up an index.
			DButton data = XGameValue.data.System.Buttons[db.index];
			if (data != null) {
				Bitmap bitmap1 = OBitmap.LoadBitamp("Graphics/Button/"
						+ data.image01);
				Bitmap bitmap2 = OBitmap.LoadBitamp("Graphics/Button/"
						+ data.image02);
				if (bitmap1 == null) {
					bitmap1 = XBitmap.CBitmap(20, 20);
				}
				if (bitmap2 == null) {
					bitmap2 = bitmap1;
				}
				XButton b = new XButton(bitmap1, bitmap2, "", null, false,
						true, XGameValue.data.System.textYype,
						XGameValue.data.System.teShadowColor);
				b.index = index;
				b.setX(db.x);
				b.setY(db.y);
				// Later buttons draw higher: indices 0, 1 and 2 get depths 5510, 5520 and 5530.
				b.setZ(5510 + index * 10);
				b.setVisible(true);

				b.setOpactiy(1);
				// Inserting at the front makes Update visit the buttons newest first.
				usedLits.add(0, b);
				index++;
			}
		}
		waiting = true;
	}
	
	@Override
	public void Update() {
		if (waiting) {
			for (XButton b : usedLits) {
				if (b != null) {
					b.update();
					if (b.back.IsSelectWithOpactiy()) {
						if (XInput.OnTouchLong)
							isTouchLongComein = true;
					}
					if (b.isClick()) {
						// A click that ends a long press over a button is ignored once.
						if (isTouchLongComein) {
							isTouchLongComein = false;
							return;
						}
						// With two-step selection, the first click only marks this button and
						// unmarks the others; a second click on the same button selects it.
						if(XGameValue.IsButtonTwice){
							if(!b.isMoved)
							{
								b.isMoved=true;
								for(XButton bt:usedLits){
									if(bt!=b)
									bt.isMoved=false;
								}
								continue;
							}
						}

						XGameValue.data.System.SEClick.Play();
						choiceIndex = b.index;
						CloseChoice();
						return;
					}
				}
			}
		}

	}
}
