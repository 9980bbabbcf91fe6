/*
 * Shows a scrolling grid of gallery cells over a background, with a close button, inside a
 * viewport; subclasses reuse open, cell, load and text for the same layout. Init reads the unlock
 * list, draws each cell's picture with zoom and an optional caption, and tags unlocked cells with
 * their item. Each update first lets a full-screen picture take the frame, then checks the close
 * button or back key, then a vertical drag, then cell clicks, which go to select. close disposes
 * everything and sets XVal.scene to the title, the custom UI in CUIFromIndex, or the game scene.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DButtonIndex;
import game.data.DCG;
import game.data.DFileName;
import game.data.DViewport;

import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * CG鉴赏: a grid of System.CG entries; open ones (system.other.cg_index) show their picture
 */
public class XSCG extends SBase {
	protected boolean FTitle;
	protected XSprite tempTitle, back, whole;
	protected XButton closeButton;
	protected XButton[] buttons;
	protected XViewport viewport;
	private DCG data;

	public XSCG(boolean fTitle) {
		super(fTitle);
	}

	@Override
	public void Bulid(Object obj) {
		// FTitle decides in open, dispose and close whether the title picture or the message box
		// is involved.
		FTitle = (Boolean) obj;
	}

	@Override
	public void Init() {
		data = XGameValue.data.System.CG;
		open(data.backimage, data.viewport, data.closeButton);
		buttons = new XButton[data.cgList.length];
		List<Integer> opened = XGameValue.system.other.cg_index;
		for (int i = 0; i < buttons.length; i++) {
			DCG.DCGItem item = data.cgList[i];
			boolean isOpen = opened.contains(i);
			XButton b = cell(i, data.backButton, data.column, data.spanRow, data.spanCol);
			Bitmap pic = isOpen ? OBitmap.LoadBitamp("Graphics/Background/" + item.cgPath) : load("Graphics/UI/", data.noPic);
			if (pic != null) {
				// Zoom is a percentage used only for unlocked pictures: zoom 50 draws the CG at
				// half size. A zoom of 0 or less, or a locked cell's noPic, is drawn at 1:1; both
				// are offset by cgX, cgY.
				float zoom = isOpen && data.zoom > 0 ? data.zoom / 100f : 1f;
				Matrix m = new Matrix();
				m.setScale(zoom, zoom);
				m.postTranslate(data.cgX, data.cgY);
				new Canvas(b.getSprite().getBitmap()).drawBitmap(pic, m, null);
				pic.recycle();
			}
			if (data.showMessage && isOpen)
				text(b.getSprite(), item.message.length() > 0 ? item.message : item.name, data.megX, data.megY);
			b.getSprite().updateBitmap();
			b.tag = isOpen ? item : null;
			buttons[i] = b;
		}
	}

	/** the background, close button and viewport of a gallery; takes the unlocks from huge.oge */
	protected void open(DFileName backImage, DViewport view, DButtonIndex close) {
		XGameValue.data.System.SEClick.Play();
		// the unlocks are kept in huge.oge; the extended variables in memory are the newer ones
		int[] ex = XGameValue.system.varsEx.getData().clone();
		XGameValue.system.other.LoadData();
		System.arraycopy(ex, 0, XGameValue.system.varsEx.getData(), 0, ex.length);
		if (FTitle) {
			tempTitle = new XSprite(OBitmap.LoadBitamp("Graphics/Background/" + XGameValue.data.System.Title.titleImage));
			// Z values stack the layers: title 5999, back 6000, viewport 6002, close button 6003,
			// and a full picture at 7000 above them all.
			tempTitle.setZ(5999);
		} else {
			// Outside the title, the message box is faded out here and faded back in by dispose.
			XGameValue.canvas.message.MsgboxFadeOut();
		}
		back = new XSprite(load("Graphics/UI/", backImage));
		back.setZ(6000);
		DButton b = XGameValue.data.System.Buttons[close.index];
		closeButton = new XButton(OBitmap.LoadBitamp("Graphics/Button/" + b.image01),
				OBitmap.LoadBitamp("Graphics/Button/" + b.image02), "", null, false, true,
				XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		closeButton.setZ(6003);
		closeButton.setX(close.x);
		closeButton.setY(close.y);
		closeButton.setVisible(true);
		viewport = new XViewport(view.x, view.y, view.width, view.height);
		viewport.setZ(6002);
	}

	/** a cell as XSFile lays its slots; its entry is drawn on its sprite */
	protected XButton cell(int index, DButtonIndex cell, int column, int spanRow, int spanCol) {
		DButton db = XGameValue.data.System.Buttons[cell.index];
		Bitmap b1 = load("Graphics/Button/", db.image01);
		Bitmap b2 = load("Graphics/Button/", db.image02);
		XButton b = new XButton(b1, b2, "", viewport, true, false,
				XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		// column is raised to at least 1 so the modulo and division never divide by zero. For
		// example, column 4, spanCol 120, spanRow 90 and index 6 give x 240, y 90.
		column = Math.max(column, 1);
		b.setX(index % column * spanCol);
		b.setY(index / column * spanRow);
		b.setVisible(true);
		b.index = index;
		return b;
	}

	protected static Bitmap load(String dir, DFileName name) {
		// A null or nil name, or a failed load, gives a 1×1 blank bitmap, so callers get a bitmap
		// rather than null.
		Bitmap b = name == null || name.IsNil() ? null : OBitmap.LoadBitamp(dir + name.name);
		return b != null ? b : XBitmap.CBitmap(1, 1);
	}

	protected static void text(XSprite sp, String s, int x, int y) {
		if (XGameValue.IsUserBitmapFont) {
			// The bitmap font is given y minus the font size, while drawText gets y itself.
			XGameValue.font.DrawBitmapFontS(sp, s, x, y - XGameValue.data.System.FontSize,
					XGameValue.data.System.FontUiColor, XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		} else {
			sp.drawText(s, x, y, XGameValue.data.System.FontUiColor, XGameValue.data.System.FontSize,
					XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		}
	}

	@Override
	public void update() {
		// While a picture is shown full, a touch release, back or enter closes it. The frame ends
		// there in every case, so nothing beneath reacts to the same input.
		if (whole != null) {
			if (XInput.OnTouchUp || XInput.BackButton || XInput.OnTouchEnterKey) {
				XInput.OnTouchUp = false;
				XInput.BackButton = false;
				XInput.clearAllKey();
				whole.dispose();
				whole = null;
			}
			return;
		}
		closeButton.update();
		if (closeButton.isClick() || XInput.BackButton) {
			XInput.BackButton = false;
			XGameValue.data.System.SEClick.Play();
			close();
			return;
		}
		// A drag takes the frame, so a touch that scrolls does not also click a cell.
		if (updateMove())
			return;
		for (XButton b : buttons) {
			b.update();
			if (b.isClick() && b.tag != null) {
				// With IsButtonTwice, a first click only marks this cell as isMoved and clears the
				// others. A second click on the same cell selects it.
				if (XGameValue.IsButtonTwice && !b.isMoved) {
					for (XButton bt : buttons)
						bt.isMoved = bt == b;
					continue;
				}
				XGameValue.data.System.SEClick.Play();
				select(b);
				return;
			}
		}
	}

	/** drags the grid */
	private boolean updateMove() {
		if (!XInput.OnTouchMove || buttons.length == 0)
			return false;
		// bottom is how far the last cell's lower edge reaches past the viewport, and oy is kept
		// between -bottom and 0. For example, a last cell at y 900 with height 90 in a 600-high
		// viewport gives bottom 390, so oy stays within [-390, 0].
		int bottom = buttons[buttons.length - 1].getY() + buttons[buttons.length - 1].height() - viewport.height;
		viewport.oy += (int) ((XInput.TouchY - XInput.TouchDY) / XVal.SZoom);
		viewport.oy = Math.max(Math.min(viewport.oy, 0), -Math.max(bottom, 0));
		// The drag delta is divided by SZoom, and TouchDY is reset so the next frame adds only the
		// new movement.
		XInput.TouchDY = XInput.TouchY;
		return true;
	}

	/** an open cell is touched: the picture whole until the next touch */
	protected void select(XButton b) {
		DCG.DCGItem item = (DCG.DCGItem) b.tag;
		Bitmap pic = OBitmap.LoadBitamp("Graphics/Background/" + item.cgPath);
		whole = new XSprite(pic != null ? pic : XBitmap.CBitmap(1, 1));
		whole.setZ(7000);
		// Clearing OnTouchUp stops the same release from closing the picture on the next update.
		XInput.OnTouchUp = false;
	}

	/** back where it came from: the title, the custom UI it was called from, or the game */
	protected void close() {
		dispose();
		if (FTitle)
			XVal.scene = new XSTitle(false);
		else if (XGameValue.CUIFromIndex != -1)
			XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
		else
			XVal.scene = new XSGame();
	}

	@Override
	public void dispose() {
		// tempTitle exists only when the gallery was opened from the title, so its absence means
		// the message box was faded out and must fade back in.
		if (tempTitle != null)
			tempTitle.dispose();
		else
			XGameValue.canvas.message.MsgboxFadeIn();
		if (whole != null)
			whole.dispose();
		back.dispose();
		closeButton.dispose();
		for (XButton b : buttons)
			b.dispose();
		viewport.dispose();
	}
}
