/*
 * Runs a custom screen from System.Cuis[index] in stages. Init records the index in CUIFromIndex,
 * hides the message box and runs the load events. Once they finish, update builds the controls and
 * runs the after events. From then on, each frame checks controls for clicks and runs their
 * events, or exits on the back key or on a touch outside every control when the data allows it.
 * updateControl places and redraws controls from variables and strings, and exit disposes the
 * controls and returns to the game scene.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DCustomUIData;
import game.data.DCustomUiItem;
import game.data.DEvent;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * 自定义界面: System.Cuis[index]; controls 0 button, 1 string, 2 variable, 3 image, 4 bar
 */
public class XSCUI extends SBase {
	private int index;
	private DCustomUIData data;
	/** the load events, then the after events, then the events of a clicked control */
	private IMain inter;
	/**
	 * Stage 0 means the controls are not built yet; update moves it to 1 when the load events end.
	 */
	private int stage;
	private List<Control> controls;

	private class Control {
		DCustomUiItem item;
		XButton button;
		XSprite sprite;
		XScrollbar bar;
		String shown;

		XSprite back() {
			// The sprite used for hit tests: a button's back, a plain sprite, or the bar's back.
			return button != null ? button.back : sprite != null ? sprite : bar.back;
		}
	}

	public XSCUI(int index) {
		super(index);
	}

	@Override
	public void Bulid(Object obj) {
		index = (Integer) obj;
	}

	@Override
	public void Init() {
		// CUIFromIndex lets a scene opened from here, such as the CG gallery, come back to this
		// screen.
		XGameValue.CUIFromIndex = index;
		XGameValue.canvas.message.MsgboxFadeOut();
		data = XGameValue.data.System.Cuis[index];
		controls = new ArrayList<Control>();
		stage = 0;
		run(data.loadEvent);
	}

	private void run(DEvent[] events) {
		inter = new IMain();
		inter.isCui = true;
		inter.JumpStory(events);
	}

	@Override
	public void update() {
		// While events run, nothing else is handled. The check after Update lets a run that
		// finished in this frame fall through at once.
		if (inter != null && !inter.IsFinish()) {
			IMain i = inter;
			i.Update();
			// an event may have left this screen or opened it again
			if (XVal.scene != this || inter != i || !i.IsFinish())
				return;
		}
		inter = null;
		if (stage == 0) {
			stage = 1;
			buildControls();
			run(data.afterEvent);
			return;
		}
		for (Control c : controls) {
			if (c.button != null) {
				c.button.update();
				if (c.button.isClick()) {
					XGameValue.data.System.SEClick.Play();
					run(c.item.events);
					return;
				}
			} else if (c.item.events.length > 0 && c.back().isSelected() && XInput.OnTouchUp) {
				XInput.OnTouchUp = false;
				XGameValue.data.System.SEClick.Play();
				run(c.item.events);
				return;
			}
		}
		if (data.isKeyExit && XInput.BackButton) {
			XInput.BackButton = false;
			exit();
		} else if (data.isMouseExit && XInput.OnTouchUp && !touched()) {
			XInput.OnTouchUp = false;
			exit();
		}
	}

	private boolean touched() {
		for (Control c : controls)
			if (c.back().isSelected())
				return true;
		return false;
	}

	private void exit() {
		XGameValue.data.System.SECancel.Play();
		dispose();
		XVal.scene = new XSGame();
	}

	private void buildControls() {
		// Controls are stacked from z 9000 in steps of 3 in data order, so later controls draw
		// above earlier ones.
		int z = 9000;
		for (DCustomUiItem item : data.controls) {
			Control c = new Control();
			c.item = item;
			if (item.type == 0) {
				Bitmap b1 = image(item, item.image1);
				// When the second image is missing, the button uses the first for both states.
				Bitmap b2 = item.image2.length() > 0 ? OBitmap.LoadBitamp("Graphics/Button/" + item.image2) : null;
				c.button = new XButton(b1, b2 != null ? b2 : b1, "", null, false, true,
						XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
				c.button.setVisible(true);
				c.button.setZ(z);
			} else if (item.type == 4) {
				c.bar = new XScrollbar(OBitmap.LoadBitamp("Graphics/UI/" + item.image1),
						OBitmap.LoadBitamp("Graphics/UI/" + item.image2), value(item), max(item));
				c.bar.SetVisible(true);
				c.bar.setZ(z);
			} else {
				// String and variable controls start on a 1×1 bitmap that updateControl draws
				// over.
				c.sprite = new XSprite(item.type == 3 ? image(item, item.image1) : XBitmap.CBitmap(1, 1));
				c.sprite.setZ(z);
			}
			z += 3;
			controls.add(c);
		}
		updateControl();
	}

	/** the picture of a button or image control: its own, or the one a string names */
	private Bitmap image(DCustomUiItem item, String name) {
		String path = (item.type == 0 ? "Graphics/Button/" : "Graphics/Other/")
				+ (item.isUserString ? XGameValue.system.string.GetString(item.stringIndex) : name);
		Bitmap b = OBitmap.LoadBitamp(path.replace("//", "/"));
		return b != null ? b : XBitmap.CBitmap(1, 1);
	}

	private int value(DCustomUiItem item) {
		// With isUserIndex, index names a variable that holds the variable number, so there are
		// two lookups: index 5 with var 5 = 12 reads var 12.
		int i = item.isUserIndex ? XGameValue.system.vars.GetVar(item.index) : item.index;
		return XGameValue.system.vars.GetVar(i);
	}

	private int max(DCustomUiItem item) {
		// max is the literal maxIndex, or with isUserIndex the variable it names.
		return item.isUserIndex ? XGameValue.system.vars.GetVar(item.maxIndex) : item.maxIndex;
	}

	/** redraws the controls from the variables and strings (event 150) */
	public void updateControl() {
		// Calls made before Init find controls null and do nothing.
		if (controls == null)
			return;
		int textYype = XGameValue.data.System.textYype;
		for (Control c : controls) {
			DCustomUiItem item = c.item;
			if (item.type == 1 || item.type == 2 || (item.type == 3 && item.isUserString)) {
				String now = item.type == 2 ? String.valueOf(value(item))
						: XGameValue.system.string.GetString(item.stringIndex);
				// Content is redrawn only when the shown string changes. c.shown starts null, so
				// the first pass always draws.
				if (!now.equals(c.shown)) {
					c.shown = now;
					if (item.type == 1)
						XFloatButton.DrawString(c.sprite, now, item.color, textYype, XGameValue.data.System.teShadowColor);
					else if (item.type == 2)
						XFloatButton.DrawVar(c.sprite, value(item), item.color, textYype, XGameValue.data.System.teShadowColor);
					else
						c.sprite.setBitmap(image(item, item.image1));
				}
			} else if (item.type == 4) {
				c.bar.setValue(value(item), max(item));
				c.bar.update();
			}
			// With isUserVar, x and y name variables and are read on every call, so controls
			// follow those variables.
			int x = item.isUserVar ? XGameValue.system.vars.GetVar(item.x) : item.x;
			int y = item.isUserVar ? XGameValue.system.vars.GetVar(item.y) : item.y;
			if (c.button != null) {
				c.button.setX(x);
				c.button.setY(y);
			} else if (c.bar != null) {
				c.bar.setX(x);
				c.bar.setY(y);
			} else {
				c.sprite.x = x;
				c.sprite.y = y;
				c.sprite.visible = true;
			}
		}
	}

	@Override
	public void dispose() {
		if (controls != null) {
			for (Control c : controls) {
				if (c.button != null)
					c.button.dispose();
				if (c.sprite != null)
					c.sprite.dispose();
				if (c.bar != null)
					c.bar.dispose();
			}
			controls.clear();
		}
		XGameValue.canvas.message.MsgboxFadeIn();
	}
}
