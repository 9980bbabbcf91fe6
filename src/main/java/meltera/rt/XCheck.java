/*
 * A two-image toggle drawn by one sprite, where bmps[0] is the selected look and bmps[1] the
 * unselected look. Calling update once per frame reads hover state from the sprite, and
 * updateMoveOn then swaps the sprite's bitmap. The swap only happens when the selection or hover
 * state has changed since the last swap. clickBox assumes setOtherCheck was called first: it
 * clears the linked check and selects this one, so the pair behaves like radio buttons.
 */
package meltera.rt;

import android.graphics.Bitmap;

public class XCheck {
	/**
	 * Partner check cleared by clickBox; it stays null until setOtherCheck is called, and clickBox
	 * would then throw.
	 */
	private XCheck checks;
	private Bitmap[] bmps;
	public boolean mouseOn = false, selected = false;
	private boolean tempSelect = false, tempMouseOn = false;
	public XSprite sprBack;
	public Object tag;

	public XCheck(Bitmap bmp1, Bitmap bmp2, boolean s) {
		if (XVal.is2Power) {
			bmps = new Bitmap[] { XBitmap.to2PowerNSize(bmp1),
					XBitmap.to2PowerNSize(bmp2) };
		} else {
			bmps = new Bitmap[] { bmp1, bmp2 };
		}
		// The constructor picks the starting image from s directly, since updateMoveOn only swaps
		// images on a state change.
		sprBack = new XSprite(s ? bmps[0] : bmps[1]);
		mouseOn = false;
		selected = s;
		tempSelect = false;
		tempMouseOn = false;
	}

	public void setOtherCheck(XCheck checks) {
		this.checks = checks;
	}

	public void dispose() {
		if (bmps[0] != null)
			if (!bmps[0].isRecycled()) {
				bmps[0].recycle();
				bmps[0] = null;
			}
		if (bmps[1] != null)
			if (!bmps[1].isRecycled()) {
				bmps[1].recycle();
				bmps[1] = null;
			}
		bmps = null;
		sprBack.dispose();
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	/**
	 * The partner is cleared first, so if a check is linked to itself it still ends up selected.
	 */
	public void clickBox() {
		checks.setSelected(false);
		selected = true;
	}

	public boolean isClick() {
		return mouseOn && XInput.OnTouchClick();
	}

	public void setX(int value) {
		sprBack.x = value;
	}

	public void setY(int value) {
		sprBack.y = value;
	}

	public void setZ(int value) {
		sprBack.setZ(value);
	}

	public int getWidth() {
		return sprBack.width;
	}

	public int getHeight() {
		return sprBack.height;
	}

	public void setVisible(boolean visible) {
		sprBack.visible = visible;
	}

	public void setOpacity(int value) {
		sprBack.opacity = value;
	}

	public void update() {
		mouseOn = sprBack.isSelected();
		if (sprBack.visible) {
			updateMoveOn();
		}
	}

	public void updateMoveOn() {
		// The temp fields hold the state at the last swap, so the bitmap is only touched when
		// selected or mouseOn has changed.
		if (tempSelect != selected || tempMouseOn != mouseOn) {
			if (selected) {
				sprBack.changeOtherBitmap(bmps[0]);
				tempMouseOn = mouseOn;
				tempSelect = selected;
			} else {
				// hovering shows the selected image
				Bitmap tmp = bmps[mouseOn ? 0 : 1];
				// This skips the swap when the sprite already shows that image, for example on
				// leaving hover just after being deselected.
				if (tmp != sprBack.getBitmap()) {
					sprBack.changeOtherBitmap(tmp);
				}
				tempMouseOn = mouseOn;
				tempSelect = selected;
			}
		}
	}
}
