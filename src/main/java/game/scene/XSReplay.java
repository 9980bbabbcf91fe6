/*
 * Shows the replay history as scrollable text over a background image, with a close button. Init
 * builds the sprites, wraps each history entry into fixed-width lines, works out how many lines
 * fit and starts scrolled to the bottom before fading in. update ignores input while a fade counts
 * down, then handles the back key, touch dragging, the close button and TV up/down keys, all
 * moving the shared startline within 0..maxline and redrawing. Closing fades out, and when the
 * fade ends dispose picks the next scene.
 */
package game.scene;

import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DReplay;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSReplay extends SBase {
	private XSprite backimage;
	private XSprite text;
	private XButton closebutton;
	private List<String> lines;
	private DReplay data;
	private XColor teShadowColor;
	private int textYype;
	private String Tag = "XSReplay";

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();

		textYype = XGameValue.data.System.textYype;
		teShadowColor = XGameValue.data.System.teShadowColor;

		// The message box is hidden here and shown again in dispose.
		XGameValue.canvas.message.MsgboxFadeOut();

		data = XGameValue.data.System.Replay;

		backimage = new XSprite(XBitmap.CBitmap(30, 30));
		if (!data.backImage.IsNil()) {
			backimage.setBitmap(OBitmap.LoadBitamp("Graphics/UI/" + data.backImage));
		} else {
			backimage.setBitmap(XBitmap.CBitmap(10, 10));
		}

		// Z order puts the background at 6000 under the text at 6002 and the button at 6003.
		backimage.setZ(6000);

		DButton db = XGameValue.data.System.Buttons[data.closeButton.index];
		closebutton = new XButton(OBitmap.LoadBitamp("Graphics/Button/" + db.image01),
				OBitmap.LoadBitamp("Graphics/Button/" + db.image02), "", null, false, false, textYype, teShadowColor);
		closebutton.setZ(6003);
		closebutton.setX( data.closeButton.x);
		closebutton.setY(data.closeButton.y);
		closebutton.setVisible(true);

		text = new XSprite(XBitmap.CBitmap(data.viewport.width, data.viewport.height));
		text.paint.setColor(XGameValue.data.System.FontUiColor.CColor());
		text.x = data.viewport.x;
		text.y =  data.viewport.y;
		text.setZ(6002);

		lines = makeText();
		int textheigth = XGameValue.font.GetHeight("|");

		if (XGameValue.IsUserBitmapFont) {
			textheigth = (int) (XGameValue.data.System.FontSize * 1.2);
		} else {
			textheigth = (int) (XGameValue.CurFontSize * 1.2);
		}
		// Lines that fit the viewport, e.g. height 480 with a font size of 20 gives 480 / 24 = 20.
		maxnum = (int) (text.height * 1f / textheigth);
		// Scrolling to maxline shows the last lines, e.g. 50 lines with 20 fitting gives 30.
		maxline = Math.max(lines.size() - maxnum, 0);
		startline = maxline;
		updateText();
		FadeScene(0f, 1f, false);
	}

	private int maxline;
	private int maxnum;
	private int startline;

	private List<String> makeText() {
		List<String> s = XGameValue.system.replay.replay;
		List<String> rs;
		if (s.size() <= 0) {
			rs = new ArrayList<String>();
		} else {
			rs = new ArrayList<String>();
			for (int i = 0; i < s.size(); i++) {
				String string = s.get(i);
				String[] ts;
				// Removes any backslash-N markers already in the entry so only the wrap markers
				// added below split it.
				StringBuilder n_s = new StringBuilder(string.replaceAll("\\\\[Nn]", ""));
				// 判定长度
				int font_count;
				if (XGameValue.IsUserBitmapFont) {
					font_count = text.width / XGameValue.data.System.FontSize;
				} else {
					font_count = text.width / XGameValue.CurFontSize;
				}

				// Walks backwards so each insert leaves lower indexes unshifted; font_count must
				// be nonzero for the modulo. With font_count 20, a 45-char entry gets markers at
				// 40, 20 and 0.
				for (int j = n_s.length() - 1; j >= 0; j--) {
					if (j % font_count == 0) {
						n_s.insert(j, "\\n");
					}
				}
				ts = n_s.toString().split("\\\\[Nn]");
				for (int j = 0; j < ts.length; j++) {
					// The marker at index 0 makes a leading empty piece, giving one blank line
					// before each entry; a run of empty pieces keeps only its first.
					if (ts[j].length() == 0 && j > 0 && ts[j - 1].length() == 0) {
						// 跳过计量
					} else {
						rs.add(ts[j]);
					}
				}
			}
		}
		return rs;
	}

	private void updateText() {
		List<String> s = new ArrayList<String>();

		// Draws startline through startline + maxnum inclusive, clipped to the last line, so up to
		// maxnum + 1 lines.
		int tonum = startline + maxnum;
		if (tonum > lines.size() - 1) {
			tonum = lines.size() - 1;
		}

		for (int i = startline; i <= tonum; i++) {
			s.add(lines.get(i));
		}

		text.clearBitmap();
		int height;  

		// 是否指定字体
		height = XGameValue.font.GetHeight("|");
		if (XGameValue.IsUserBitmapFont) {
			height = (int) (XGameValue.data.System.FontSize * 1.2);
		} else {
			height = (int) (XGameValue.CurFontSize * 1.2);
		}

		for (int i = 0; i < s.size(); i++) {
			if (XGameValue.IsUserBitmapFont == false) {
				text.drawText(s.get(i), 0, i * height + 0, XGameValue.data.System.FontUiColor,
						XGameValue.CurFontSize, textYype, teShadowColor);
			} else {
				// Bitmap-font text is drawn 1.5 font sizes higher than its row position.
				XGameValue.font.DrawBitmapFontS(text, s.get(i), 0, i * height + 0
						- (int) (XGameValue.data.System.FontSize * 1.5f), XGameValue.data.System.FontUiColor, textYype,
						teShadowColor);

			}
			text.updateBitmap();
		}
	}

	int wait = 0;
	boolean isExit;

	public void FadeScene(float start, float To, boolean isExit) {
		// update ignores input for these 5 frames.
		wait = 5;
		backimage.opacity = start;
		backimage.fadeTo(To, wait);
		text.opacity = start;
		text.fade(start, To, wait);
		closebutton.setOpactiy( start);
		closebutton.setFade(To, wait);
		this.isExit = isExit;
	}

	@Override
	public void update() {
		if (wait > 0) {
			wait--;
			// Only an exit fade disposes the scene when it ends.
			if (isExit && wait == 0) {
				dispose();
			}
		} else {
			// Short-circuit order: the back key wins, then dragging, and only otherwise the button
			// and scroll keys.
			if (!updateKey() && !updateMove()) {
				updateButton();
				updateScrollKey();
			}
		}
	}

	private boolean updateKey() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			backScene();
			return true;
		}
		return false;
	}

	private void backScene() {
		FadeScene(1f, 0f, true);
	}

	private void updateButton() {
		if (closebutton.isClick()) {
			XGameValue.data.System.SEClick.Play();
			backScene();
		}
	}

	private boolean updateMove() {
		if (XInput.OnTouchMove) {
			if (text.isSelected()) {
				// Each 10 pixels of drag moves one line, e.g. 35 pixels moves 3.
				float move_y =(int)( XInput.TouchDY - XInput.TouchY);
				int moveline = (int) move_y / 10;
				startline += moveline;
				Log.d(Tag, "startline:"+startline);
				if(startline >= maxline){
					startline = maxline;
				}
				if(startline <= 0){
					startline = 0;
				}
				updateText();
				// Resetting the reference point makes the next move count only new distance.
				XInput.TouchDY = XInput.TouchY;
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		XGameValue.canvas.message.MsgboxFadeIn();

		backimage.dispose();
		closebutton.dispose();
		text.dispose();
		// Returns to the custom UI it came from, or else to the game scene.
		if (XGameValue.CUIFromIndex != -1) {
			XVal.scene = (new XSCUI(XGameValue.CUIFromIndex));
		} else {
			XVal.scene = (new XSGame());
		}
	}

	private void updateScrollKey() {
		// Up raises startline toward later lines; the clamp and redraw run every frame on TV.
		if (XVal.isTV) {
			if (XInput.OnTouchUpKey) {
				XInput.clearAllKey();
				startline++;
			} else if (XInput.OnTouchDownKey) {
				XInput.clearAllKey();
				startline--;
			}
			if(startline >= maxline){
				startline = maxline;
			}
			if(startline <= 0){
				startline = 0;
			}
			updateText();
		}
	}
}
