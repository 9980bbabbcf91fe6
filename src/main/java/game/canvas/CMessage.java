/*
 * Runs a dialogue box. Talk resolves variable codes in the name and text, and turns the escape
 * codes into one-character markers. It draws the name at once and leaves the body to be typed.
 * update then types one character every speed frames and handles touches, the enter key, fast mode
 * and auto mode. The pen state (text, dx, dy, size, color, waitFrames) is reset by Talk and used
 * up by typeNext, so Talk must run before update types anything. MsgboxFadeOut and MsgboxFadeIn
 * hide the box and bring it back without losing the message.
 */
package game.canvas;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import game.data.DMessageBox;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * 对话框 (event 100: Argv[0] name, Argv[1] face under Graphics/Face/, Argv[2] text,
 * Argv[3] frames per character, 0 = all at once)
 */
public class CMessage {
	/**
	 * Marker characters that analysis puts in place of the escape codes. Every marker but NEWLINE
	 * is followed in the coded text by a bracketed argument, such as [255,0,0], which typeNext
	 * reads.
	 */
	public static final char NEWLINE = '\u00c8', SIZE = '\u00c9', COLOR = '\u00ca', WAIT = '\u00cb';

	public XSprite TalkWin, TalkMsg, NameWin, NameMsg, FaceBorder, Face;
	public String[] Args;

	private DMessageBox data;
	private int level;
	/** the coded text still to type */
	private String text = "";
	/**
	 * dx and dy are the pen position inside TalkMsg; right is the x width past which typeNext
	 * wraps a character to the next line.
	 */
	private int dx, dy, lineH, size, right;
	private XColor color;
	/**
	 * speed is frames per character; count is frames since the last character; autoCount is frames
	 * the typed-out message has waited in fast or auto mode; waitFrames is the pause still owed by
	 * wait codes.
	 */
	private int speed, count, autoCount, waitFrames;
	/** box on screen / a message waits to be read / box taken away by FadeOut but to come back */
	private boolean show, showing, fresh, saved, held;

	public CMessage() {
		data = XGameValue.data.System.MessageBox;
		TalkWin = new XSprite(load("Graphics/UI/", data.Talk.backImage.name));
		TalkWin.x = data.Talk.backX;
		TalkWin.y = data.Talk.backY;
		if (!data.Talk.FaceBorderImage.IsNil()) {
			FaceBorder = new XSprite(load("Graphics/UI/", data.Talk.FaceBorderImage.name));
			FaceBorder.x = TalkWin.x + data.Talk.FaceBorderX;
			FaceBorder.y = TalkWin.y + data.Talk.FaceBorderY;
		}
		Face = new XSprite(XBitmap.CBitmap(1, 1));
		// The text bitmap reaches from the text origin to the screen's right and bottom edges, or
		// to the window's size if that is larger, and is at least 1x1.
		int w = Math.max(TalkWin.width, XVal.GWidth - TalkWin.x) - data.Talk.textX;
		int h = Math.max(TalkWin.height, XVal.GHeight - TalkWin.y) - data.Talk.textY;
		TalkMsg = new XSprite(XBitmap.CBitmap(Math.max(w, 1), Math.max(h, 1)));
		TalkMsg.x = TalkWin.x + data.Talk.textX;
		TalkMsg.y = TalkWin.y + data.Talk.textY;
		// Wrap width is the window width less textX on both sides; when the window is not wider
		// than twice textX, the whole text bitmap width is used instead.
		right = TalkWin.width > data.Talk.textX * 2 ? TalkWin.width - data.Talk.textX * 2 : TalkMsg.width;
		NameWin = new XSprite(load("Graphics/UI/", data.Name.backImage.name));
		NameWin.x = data.Name.backX;
		NameWin.y = data.Name.backY;
		// The name bitmap is at least a third of the screen wide and 64 high, even for a small
		// name window.
		NameMsg = new XSprite(XBitmap.CBitmap(Math.max(NameWin.width, XVal.GWidth / 3), Math.max(NameWin.height, 64)));
		// A centred name starts at the window's left edge, and Talk then offsets it by its
		// centring x.
		NameMsg.x = NameWin.x + (data.Name.isCenter ? 0 : data.Name.textX);
		NameMsg.y = NameWin.y + data.Name.textY;
		// Draw order inside the box, bottom to top: window, face frame, face, text, name window,
		// name text.
		SetLevel(5000);
		visible(false);
	}

	private static Bitmap load(String dir, String name) {
		// A null or empty name, or a failed load, gives a 1x1 blank bitmap, so sprites are never
		// built on null.
		Bitmap b = name == null || name.length() == 0 ? null : OBitmap.LoadBitamp(dir + name);
		return b != null ? b : XBitmap.CBitmap(1, 1);
	}

	public void SetLevel(int z) {
		level = z;
		TalkWin.setZ(z);
		if (FaceBorder != null)
			FaceBorder.setZ(z + 1);
		Face.setZ(z + 2);
		TalkMsg.setZ(z + 3);
		NameWin.setZ(z + 4);
		NameMsg.setZ(z + 5);
	}

	public void visible(boolean v) {
		show = v;
		// The name and the face show only while the box is shown and Args holds a non-empty entry
		// for them.
		boolean name = v && Args != null && Args.length > 0 && Args[0].length() > 0;
		boolean face = v && Args != null && Args.length > 1 && Args[1].length() > 0;
		TalkWin.visible = v;
		TalkMsg.visible = v;
		NameWin.visible = name;
		NameMsg.visible = name;
		Face.visible = face;
		if (FaceBorder != null)
			FaceBorder.visible = face && data.FaceInMessageBox();
		// Every call resets opacity to full, which undoes any fade on the sprites.
		for (XSprite s : sprites())
			if (s != null)
				s.opacity = 1f;
	}

	private XSprite[] sprites() {
		return new XSprite[] { TalkWin, TalkMsg, NameWin, NameMsg, FaceBorder, Face };
	}

	/** clears the box: no message is up any more */
	public void MegboxClear() {
		// With Args cleared, the next visible call hides the name and the face.
		Args = null;
		text = "";
		showing = false;
		saved = false;
		TalkMsg.clearBitmap();
		TalkMsg.updateBitmap();
		NameMsg.clearBitmap();
		NameMsg.updateBitmap();
	}

	/**
	 * shows a message
	 * @param all  the whole text at once
	 * @param load restored from a save: shown whole, not added to the backlog again
	 */
	public void Talk(String[] args, boolean all, boolean load) {
		Args = args;
		// The name and text are resolved as event 100 codes, where only a backslash starts a code.
		String name = args.length > 0 ? MadeString(args[0], 0, 100) : "";
		String msg = args.length > 2 ? MadeString(args[2], 0, 100) : "";
		speed = 0;
		try {
			// Frames per character, divided by fpsZoom: 4 with fpsZoom 2 gives 2. A missing or
			// non-numeric value leaves 0, and the text is then typed all at once.
			speed = args.length > 3 ? (int) (Integer.parseInt(args[3].trim()) / XGameValue.fpsZoom) : 0;
		} catch (NumberFormatException e) {
		}
		// A message restored from a save is not added to the backlog again.
		if (!load)
			XGameValue.system.replay.Add(name.length() > 0 ? name + "：" + msg : msg);
		size = XGameValue.IsUserBitmapFont ? XGameValue.data.System.FontSize : XGameValue.CurFontSize;
		// Line height is 1.2 times the font size (size 20 gives 24), set once per message even if
		// a size code changes size later.
		lineH = (int) (size * 1.2f);
		color = XGameValue.data.System.FontTalkColor;
		dx = 0;
		dy = 0;
		count = 0;
		autoCount = 0;
		waitFrames = 0;
		// analysis leaves only characters and markers in text.
		text = analysis(msg, true);
		TalkMsg.clearBitmap();
		NameMsg.clearBitmap();
		if (name.length() > 0) {
			// Centred x = (window width − name width) / 2, clamped at 0: a 100-wide window and a
			// 60-wide name give 20.
			int x = data.Name.isCenter ? (NameWin.width - textWidth(name)) / 2 : 0;
			drawString(NameMsg, name, Math.max(x, 0), 0);
		}
		NameMsg.updateBitmap();
		// The old face bitmap is released before the new one is set.
		Face.disposeBitmap();
		Face.setBitmap(args.length > 1 && args[1].length() > 0 ? load("Graphics/Face/", args[1]) : XBitmap.CBitmap(1, 1));
		// With a face frame shown in the box, the face is centred in that frame; otherwise it sits
		// on top of the window, aligned with its left edge.
		if (data.FaceInMessageBox() && FaceBorder != null) {
			Face.x = FaceBorder.x + (FaceBorder.width - Face.width) / 2;
			Face.y = FaceBorder.y + (FaceBorder.height - Face.height) / 2;
		} else {
			Face.x = TalkWin.x;
			Face.y = TalkWin.y - Face.height;
		}
		visible(true);
		showing = true;
		saved = false;
		// fresh makes the next update ignore the touch still held from ending the previous
		// message.
		fresh = true;
		// The text is typed at once when all is asked for, when restored from a save, or when
		// speed is 0 or less.
		if (all || load || speed <= 0)
			typeAll();
		TalkMsg.updateBitmap();
	}

	public void update() {
		// a new press (IText ends a typed-out message on the held touch itself)
		boolean press = XInput.OnTouchDown && !held;
		held = XInput.OnTouchDown;
		if (!show || !showing)
			return;
		boolean enter = XVal.isTV && XInput.OnTouchEnterKey;
		if (fresh) {
			// the touch that ended the last message does not hurry this one
			fresh = false;
			press = false;
		}
		boolean fast = XGameValue.system.quickRun || XInput.OnTouchLong;
		// While text or a wait remains, a press, the enter key or fast mode finishes it all.
		// Otherwise a pending wait uses up this frame; otherwise a character is typed once every
		// speed frames.
		if (text.length() > 0 || waitFrames > 0) {
			if (press || enter || fast) {
				if (press)
					XInput.OnTouchDown = false;
				XInput.OnTouchEnterKey = false;
				typeAll();
			} else if (waitFrames > 0) {
				waitFrames--;
			} else if (++count >= speed) {
				count = 0;
				typeNext();
			}
			TalkMsg.updateBitmap();
		} else if (enter) {
			XInput.OnTouchEnterKey = false;
			showing = false;
		} else if (fast ? ++autoCount >= 2 : XGameValue.system.autoRun && ++autoCount >= XGameValue.AutoWaitCount) {
			showing = false;
		}
	}

	private void typeAll() {
		while (text.length() > 0)
			typeNext();
		// Finishing at once also drops every pause the wait codes added.
		waitFrames = 0;
	}

	/** types one character, reading the codes before it; a wait code ends it first, so the pause comes before the character */
	private void typeNext() {
		while (text.length() > 0) {
			char c = text.charAt(0);
			text = text.substring(1);
			if (c == NEWLINE) {
				dx = 0;
				dy += lineH;
			} else if (c == COLOR || c == SIZE || c == WAIT) {
				String[] s = TextToTemp(text, "[", "]", "\\[([0-9| ]+(,[0-9| ]+)*)]");
				text = s[1];
				try {
					if (c == COLOR)
						color = new XColor(s[0]);
					else if (c == SIZE && !XGameValue.IsUserBitmapFont)
						size = Integer.parseInt(s[0]);
					else if (c == WAIT)
						waitFrames += Integer.parseInt(s[0]);
				} catch (NumberFormatException e) {
				}
				// Stopping after a wait code lets update count waitFrames down before the next
				// character is typed.
				if (c == WAIT)
					return;
			} else {
				String ch = String.valueOf(c);
				int w = textWidth(ch);
				// Wraps when the character would pass right, but not at the start of a line, so a
				// character wider than the line is still drawn.
				if (dx + w > right && dx > 0) {
					dx = 0;
					dy += lineH;
				}
				drawChar(TalkMsg, ch, dx, dy);
				dx += w;
				return;
			}
		}
	}

	/**
	 * Uses the bitmap font's own width when there is one. Otherwise it measures with TalkMsg's
	 * paint at the current size, which is also how names are measured.
	 */
	private int textWidth(String s) {
		if (XGameValue.IsUserBitmapFont && XGameValue.font != null)
			return XGameValue.font.GetWidth(s);
		TalkMsg.paint.setTextSize(size);
		return (int) TalkMsg.paint.measureText(s);
	}

	private void drawString(XSprite sp, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			String ch = s.substring(i, i + 1);
			drawChar(sp, ch, x, y);
			// Each character moves x on by its own width, the same way typeNext advances the pen.
			x += textWidth(ch);
		}
	}

	private void drawChar(XSprite sp, String ch, int x, int y) {
		int style = XGameValue.data.System.textYype;
		XColor shadow = XGameValue.data.System.teShadowColor;
		if (XGameValue.IsUserBitmapFont && XGameValue.font != null) {
			Bitmap b = XGameValue.font.GetFont(ch);
			if (b != null) {
				// The glyph is drawn its own height above y, and its bitmap is recycled straight
				// after drawing.
				sp.drawBitmapText(ch, x, y - b.getHeight(), color, size, b, style, shadow);
				b.recycle();
			}
		} else {
			sp.drawText(ch, x, y, color, size, style, shadow);
		}
	}

	/** a message is up and not yet read */
	public boolean IsShowing() {
		return showing;
	}

	/** the text has been typed out */
	public boolean MessageTextIsNull() {
		return text.length() == 0;
	}

	/** the box is on screen */
	public boolean IsShow() {
		return show;
	}

	/** the height of the box, from its top to the bottom of the screen */
	public int GetHeight() {
		// Measured from the higher of the talk window and the name window, if the name window is
		// visible.
		return XVal.GHeight - Math.min(TalkWin.y, NameWin.visible ? NameWin.y : TalkWin.y);
	}

	public void MsgboxFadeOut() {
		// Records whether the box was up, so that MsgboxFadeIn brings it back only in that case.
		saved = show;
		visible(false);
	}

	public void MsgboxFadeIn() {
		if (saved)
			visible(true);
		saved = false;
	}

	public void Dispose() {
		for (XSprite s : sprites())
			if (s != null)
				s.dispose();
	}

	/** \n, \c[r,g,b] for XFloatButton and the like: other codes are dropped */
	public static String TextAnalysis(String str) {
		return analysis(str, false);
	}

	private static String analysis(String str, boolean all) {
		// \n or \N becomes NEWLINE.
		String s = str.replaceAll("\\\\[Nn]", String.valueOf(NEWLINE));
		// \c[r,g,b], with ASCII or full-width commas and any spaces, becomes COLOR with its
		// argument.
		s = replace(s, "\\\\[Cc]\\[([0-9 ]+[，,][0-9 ]+[，,][0-9 ]+)]", COLOR);
		if (all) {
			s = replace(s, "\\\\[Ss]\\[([0-9 ]+)]", SIZE);
			s = replace(s, "\\\\[Ww]\\[([0-9 ]+)]", WAIT);
			// \| waits XVal.FPS frames and \. waits a quarter of that: an FPS of 60 gives 60 and
			// 15.
			s = s.replace("\\|", WAIT + "[" + XVal.FPS + "]");
			s = s.replace("\\.", WAIT + "[" + XVal.FPS / 4 + "]");
		}
		// Codes not turned into markers are stripped, including size and wait codes when all is
		// false. Markers survive because they carry no backslash.
		return TextAnalysisNull(s);
	}

	private static String replace(String s, String regex, char code) {
		Matcher m = Pattern.compile(regex).matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(code + "[" + m.group(1).replace('，', ',').replace(" ", "") + "]"));
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * @return { the text between start and end when str begins with regex, the rest }
	 */
	public static String[] TextToTemp(String str, String start, String end, String regex) {
		// Anchored, so only an argument right at the front of the text is taken.
		Matcher m = Pattern.compile("^" + regex).matcher(str);
		if (!m.find())
			return new String[] { "", str };
		String g = m.group();
		// The argument lies between the first start and the last end inside the match.
		int b = g.indexOf(start) + start.length(), e = g.lastIndexOf(end);
		return new String[] { g.substring(b, e).replace(" ", ""), str.substring(m.end()) };
	}

	/** the text without its codes (the backlog) */
	public static String TextAnalysisNull(String str) {
		String content = str;
		// These patterns also accept |, unlike the ones in analysis.
		content = content.replaceAll("\\\\[Ww]\\[([0-9| ]+)]", "");
		content = content.replaceAll("\\\\[Cc]\\[([0-9| ]+[，,][0-9| ]+[，,][0-9| ]+)]", "");
		content = content.replaceAll("\\\\[Ss]\\[([0-9| ]+)]", "");
		content = content.replaceAll("\\\\\\|", "");
		content = content.replaceAll("\\\\\\.", "");
		content = content.replaceAll("\\\\\\>", "");
		content = content.replaceAll("\\\\\\=", "");
		content = content.replaceAll("\\\\[Vv]\\[([0-9| ]+)]", "");
		content = content.replaceAll("\\\\[Xx]\\[([0-9| ]+)]", "");
		content = content.replaceAll("\\\\[Tt]\\[([0-9| ]+)]", "");
		return content;
	}

	/**
	 * puts variables (\v[n]), extended variables (\x[n]) and strings (\t[n]) into a text;
	 * events other than 100/107/215 had their backslashes turned into slashes when read (DEvent)
	 */
	public static String MadeString(String str, int depth, int code) {
		if (str == null)
			return "";
		// Events 100, 107 and 215 keep their backslashes; for any other code a slash also starts a
		// variable code.
		String esc = code == 100 || code == 107 || code == 215 ? "\\\\" : "[\\\\/]";
		Matcher m = Pattern.compile(esc + "([VvXxTt])\\[([0-9 ]+)]").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int n = Integer.parseInt(m.group(2).replace(" ", ""));
			char k = Character.toLowerCase(m.group(1).charAt(0));
			String v;
			if (k == 'v')
				v = String.valueOf(XGameValue.system.vars.GetVar(n));
			else if (k == 'x')
				v = String.valueOf(XGameValue.system.varsEx.GetVar(n));
			else
				v = depth < 8 ? MadeString(XGameValue.system.string.GetString(n), depth + 1, code) : "";
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
