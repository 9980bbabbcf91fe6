/*
 * Runs the in-game menu scene. Init loads a backdrop and up to six buttons from the system menu
 * data, then starts a fade-in. Each update either counts down the fade wait or, once it is zero,
 * polls the back key, button clicks and the TV direction keys. A chosen button fades the menu out
 * and assigns a new scene to XVal.scene. On TV, each button's isMoved flag marks the focused
 * button, and the Enter key triggers it.
 */
package game.scene;

import android.util.Log;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DGameMenu;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSMenu extends SBase {
	private XSprite backImage;
	private XButton[] buttons;
	private DGameMenu data;
	private String Tag = "XSMenu";

	@Override
	public void Init() {
		Log.d(Tag, "init");

		XGameValue.data.System.SEClick.Play();

		data = XGameValue.data.System.GameMenu;

		backImage = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + data.backImage));
		backImage.setZ(9998);

		// Labels match data.buttons by index, so data.buttons needs at least six entries. Each
		// label becomes the button's tag, which buttonClick dispatches on.
		String[] type = new String[] { "Save", "Load", "Replay", "Auto", "System", "Back" };
		buttons = new XButton[type.length];
		for (int i = 0; i < buttons.length; i++) {
			DButton db = XGameValue.data.System.Buttons[data.buttons[i].index];
			// A button missing either image stays null in the array, and every later loop skips
			// null slots.
			if (db.image01.IsNil() || db.image02.IsNil()) {
				continue;
			}
			buttons[i] = new XButton(OBitmap.LoadBitamp("Graphics/Button/" + db.image01.name),
					OBitmap.LoadBitamp("Graphics/Button/" + db.image02.name), "", null, false, false,
					XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
			buttons[i].setX( data.buttons[i].x);
			buttons[i].setY( data.buttons[i].y);
			buttons[i].setZ( 9999);
			buttons[i].setVisible( true);
			buttons[i].tag =  type[i];
			// On TV, Save starts focused and every other button starts unfocused, which gives
			// arrow-key navigation its starting point.
			if (XVal.isTV) {
				if (buttons[i].tag.equals("Save")) {
					buttons[i].isMoved = true;
					Log.d(Tag, buttons[i].tag + ":true" + buttons[i].mouseOn);
				} else {
					buttons[i].isMoved = false;
					Log.d(Tag, buttons[i].tag + ":false" + buttons[i].mouseOn);
				}
			}
		}
		// Fade in from transparent; update ignores all input until this fade's wait runs out.
		FadeScene(0f, 1f, false);
	}

	int wait = 0;
	boolean isExit;

	public void FadeScene(float start, float To, boolean isExit) {
		// wait is shared with update: it is the fade length passed to each sprite, and update
		// decrements it once per frame, blocking input until it reaches zero.
		wait = 5;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].setOpactiy( start);
				buttons[i].setFade(To, wait);
			}
		}
		backImage.opacity =  start;
		backImage.fadeTo( To, wait);
		// Records whether this fade closes the menu; update calls dispose when the wait reaches
		// zero with this set.
		this.isExit = isExit;
	}

	private void cmdClose() {
		XGameValue.data.System.SEClick.Play();
		FadeScene(1f, 0f, true);
	}

	private void updateKey() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			cmdClose();
		}
	}

	private void updateButton() {
		try {
			for (XButton b : buttons) {
				if (b == null)
					continue;
				b.update();
				if (b.isClick()) {
					if (XGameValue.IsButtonTwice) {
						// first click only selects the button, the second one triggers it
						if (b.isMoved == false) {
							// The clicked button takes focus and every other present button loses
							// it, so at most one button is focused.
							b.isMoved = true;
							for (XButton bt : buttons) {
								if (bt == null || bt == b) {
								} else {
									bt.isMoved = false;
								}
							}
							continue;
						}
						buttonClick(b);
					} else {
						buttonClick(b);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buttonClick(XButton button) {
		if (button.tag.equals("Save")) {
			FadeScene(1f, 0f, true);
			// Save also fades out the message box before opening the file scene.
			XGameValue.canvas.message.MsgboxFadeOut();
			XVal.scene = (new XSFile(false, true));
		} else if (button.tag.equals("Load")) {
			FadeScene(1f, 0f, true);
			XVal.scene = (new XSFile(false, false));
		} else if (button.tag.equals("Replay")) {
			FadeScene(1f, 0f, true);
			XVal.scene = new XSReplay();
		} else if (button.tag.equals("Auto")) {
			FadeScene(1f, 0f, true);
			// Auto toggles autoRun and returns directly to the game scene.
			XGameValue.system.autoRun = !XGameValue.system.autoRun;
			XVal.scene = new XSGame();
		} else if (button.tag.equals("System")) {
			FadeScene(1f, 0f, true);
			XVal.scene = (new XSSystem(false));

		} else if (button.tag.equals("Back")) {
			cmdClose();
		}
	}

	@Override
	public void update() {
		if (wait > 0) {
			wait--;
			// For an exit fade, dispose runs on the frame where wait drops from 1 to 0.
			if (isExit && wait == 0) {
				dispose();
			}
		} else {
			updateKey();
			updateButton();
			updateTvKey();
		}
	}

	public void upDateKey() {
	}

	@Override
	public void dispose() {
		backImage.dispose();
		for (XButton b : buttons)
			if (b != null)
				b.dispose();
		// Disposing always leaves a fresh game scene in XVal.scene.
		XVal.scene = new XSGame();
	}

	// 电视处理
	public void updateTvKey() {
		if (XVal.isTV) {
			if (XInput.OnTouchEnterKey) {
				// Clearing every key makes one press act only once.
				XInput.clearAllKey();
				for (XButton b : buttons) {
					if (b == null)
						continue;
					try {
						if (b.isMoved) {
							buttonClick(b);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (XInput.OnTouchLeftKey || XInput.OnTouchUpKey) {
				XInput.clearAllKey();
				int moveindex = 0;
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] == null)
						continue;
					try {
						if (buttons[i].isMoved) {
							// Example: focus at index 0 gives -1, which wraps to 5; if slot 5 is
							// null, the search steps on to 4. The search stops at the first
							// present slot, and the current button counts as present, so the loop
							// ends.
							moveindex = i - 1;
							// step backwards, wrapping around, until a present button is found
							while (moveindex < 0 || moveindex >= buttons.length || buttons[moveindex] == null) {
								moveindex -= 1;
								if (moveindex < 0) {
									moveindex = buttons.length - 1;
								}
							}
							buttons[moveindex].isMoved = true;
							buttons[i].isMoved = false;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (XInput.OnTouchRightKey || XInput.OnTouchDownKey) {
				XInput.clearAllKey();
				int moveindex = 0;
				for (int i = 0; i < buttons.length; i++) {
					if (buttons[i] == null)
						continue;
					try {
						if (buttons[i].isMoved) {
							moveindex = i + 1;
							// step forwards, wrapping around, until a present button is found
							while (moveindex < 0 || moveindex >= buttons.length || buttons[moveindex] == null) {
								moveindex += 1;
								if (moveindex >= buttons.length) {
									moveindex = 0;
								}
							}
							buttons[moveindex].isMoved = true;
							buttons[i].isMoved = false;
							// Without this break, the forward loop would reach the newly focused
							// i+1 and move focus again within the same press.
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
