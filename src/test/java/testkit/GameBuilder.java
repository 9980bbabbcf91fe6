/*
 * Builds a complete game container in memory so tests can run the player against known data. oge()
 * resets the shared resource map and character set, then gameBin() writes every data section in a
 * fixed order through an Out writer that records the characters of each string it writes. While
 * writing, fn() and the custom-screen and float loops add a placeholder picture or a silent sound
 * the first time each file name appears. font() then builds the glyph table and pages from the
 * collected characters, so it must run after gameBin(). The container holds the data first, then
 * the font, then the generated resources, then any extra entries.
 */
package testkit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Builds a small game as the player reads it: Data/Game.bin (laid out as game.data.DMain reads it),
 * the bitmap font (Font/name$size.xfi + page PNGs, as main.rbrs.XTOFont reads them, always holding '□'
 * and every character the data uses), placeholder pictures and a silent sound for every name the
 * data uses, all in one container ({@link OgeWriter}).
 * <pre>
 * GameBuilder g = new GameBuilder();            // title, menus, galleries, message box; no story
 * g.story(1, "Start").text("Ann", "Hello").e(208); // events by code + args; in()/out() change the indent
 * g.write(dir);                                   // dir/map.oge + dir/game.oge
 * GameBuilder.sample(false).write(dir);           // the shipped sample; sample(true) = its newer version
 * </pre>
 * Button indices in {@code System.Buttons}: see the B_* constants. Entry names are lower case.
 */
public class GameBuilder {
	/**
	 * These are positions in the DButton list that gameBin writes: the twelve names in its array
	 * take 0 to 11 in order, then Close to Cell take 12 to 19 in the order of the later button()
	 * calls. Reordering either list shifts every bi() reference and the sample's button arguments.
	 */
	public static final int B_NEW = 0, B_LOAD = 1, B_CG = 2, B_BGM = 3, B_SETTING = 4, B_EXIT = 5, B_SAVE = 6,
			B_MLOAD = 7, B_REPLAY = 8, B_AUTO = 9, B_SYSTEM = 10, B_BACK = 11, B_CLOSE = 12, B_SLOT = 13,
			B_CHOICE = 14, B_PICK_A = 15, B_PICK_B = 16, B_TITLE = 17, B_CHECK = 18, B_CELL = 19;
	/** the good the sample's purchase names (OrgGoods.xml vid) and the extended variable it sets */
	public static final int SAMPLE_VID = 101, SAMPLE_PAY_VAR = 5;

	/**
	 * dataVersion decides which optional parts are written: one more int in DSystem from 101,
	 * custom screens and menuIndex from 103, and float buttons from 104. projectVersion goes into
	 * both the header and the container map.
	 */
	public int dataVersion = 104, width = 960, height = 540, projectVersion = 1, fontSize = 24;
	public int startStory = 1, menuIndex = 10001;
	public boolean skipTitle, showLogo;
	/**
	 * The title is written twice, once in the header and once at the head of the story section;
	 * fontName is lower-cased only in the font entry's name.
	 */
	public String guid = "0a1b2c3d4e5f60718293a4b5c6d7e8f9", title = "Sample Game", fontName = "font";
	public final List<Story> stories = new ArrayList<Story>();
	public final List<Cui> cuis = new ArrayList<Cui>();
	public final List<Floater> floats = new ArrayList<Floater>();
	/** extra entries (relative game path to body), e.g. a picture an event names */
	public final Map<String, byte[]> extra = new LinkedHashMap<String, byte[]>();

	/**
	 * Written by events() as list index, code, indent, argument count, then each argument as a
	 * string.
	 */
	public static class Ev {
		public int code, indent;
		public String[] args;

		public Ev(int code, int indent, String... args) {
			this.code = code;
			this.indent = indent;
			this.args = args;
		}
	}

	/** a list of events; e() adds at the current indent, in()/out() change it */
	@SuppressWarnings("unchecked")
	public static class Events<T extends Events<T>> {
		/**
		 * The self type T lets chained calls on a Story or EvList keep their own type. e() stamps
		 * each event with the indent in force when it is added, so in() must come before the
		 * nested events and out() after them.
		 */
		public final List<Ev> events = new ArrayList<Ev>();
		public int indent;

		public T e(int code, String... args) {
			events.add(new Ev(code, indent, args));
			return (T) this;
		}

		public T in() {
			indent++;
			return (T) this;
		}

		public T out() {
			indent--;
			return (T) this;
		}

		/** event 100: name, face, text, frames per character */
		public T text(String name, String text) {
			return e(100, name, "", text, "1");
		}

		/** event 207: variable id, op (0 set, 1 add, 2 sub...), value */
		public T var(int id, int op, int value) {
			// The third argument is always "0". For example, var(1, 0, 5) stores the arguments
			// "1", "0", "0", "5".
			return e(207, "" + id, "" + op, "0", "" + value);
		}
	}

	public static class Story extends Events<Story> {
		public String name;
		public int id;
	}

	public static class EvList extends Events<EvList> {
	}

	/** a custom UI screen (System.Cuis) */
	public static class Cui {
		public EvList load = new EvList(), after = new EvList();
		public List<Ctl> controls = new ArrayList<Ctl>();
		public int showEffect;
		public boolean mouseExit, keyExit = true;
	}

	/** a custom UI control: type 0 button, 1 string, 2 variable, 3 image, 4 bar */
	public static class Ctl {
		public EvList events = new EvList();
		public int type, stringIndex, x, y, index, maxIndex;
		public boolean userString, userVar, userIndex;
		public String image1, image2, color = "255,255,255";

		/** index: the variable shown (type 2, 4); stringIndex: the string shown (type 1) */
		public Ctl(int type, int x, int y, String image1, String image2, int index, int stringIndex) {
			this.type = type;
			this.x = x;
			this.y = y;
			this.image1 = image1;
			this.image2 = image2;
			this.index = index;
			this.stringIndex = stringIndex;
		}
	}

	/** a float button (data version 104) with its elements: type 0 image, 1 string, 2 variable */
	public static class Floater {
		public EvList events = new EvList();
		public int x, y;
		public String name = "float";
		public List<String[]> elements = new ArrayList<String[]>();

		/** type, x, y, image, isUserString(0/1), indexOfStr, stringIndex, varIndex, colour */
		public Floater element(String... e) {
			elements.add(e);
			return this;
		}
	}

	/**
	 * Stories are written in the order they are added, with their list position as the index and
	 * id as a separate field, so ids need not be consecutive.
	 */
	public Story story(int id, String name) {
		Story s = new Story();
		s.id = id;
		s.name = name;
		stories.add(s);
		return s;
	}

	// ---------------------------------------------------------------- output

	/** all entries of the container: data, font, pictures, sounds */
	public OgeWriter oge() {
		// Both collections are rebuilt on each call, so calling oge() again on the same builder
		// starts from empty.
		res = new LinkedHashMap<String, byte[]>();
		chars = new TreeSet<Character>();
		byte[] bin = gameBin();
		OgeWriter w = new OgeWriter();
		w.version = projectVersion;
		// Keys are lower-cased on output. An extra entry whose lower-cased name equals a generated
		// one replaces that body but keeps its earlier position, because the map is a
		// LinkedHashMap.
		w.put("data/game.bin", bin);
		font(w);
		for (Map.Entry<String, byte[]> e : res.entrySet())
			w.put(e.getKey().toLowerCase(), e.getValue());
		for (Map.Entry<String, byte[]> e : extra.entrySet())
			w.put(e.getKey().toLowerCase(), e.getValue());
		return w;
	}

	public void write(File dir) throws IOException {
		oge().write(dir);
	}

	/**
	 * Keys are game paths in mixed case, e.g. "Graphics/UI/talk.png"; the first name seen wins, so
	 * later sizes for the same name are ignored.
	 */
	private Map<String, byte[]> res;
	private TreeSet<Character> chars;

	/** records every character written, for the font */
	private class Out extends OgeWriter.Bin {
		/**
		 * Only s() is recorded. The "ORGBIN" mark goes through ms() and raw() and is skipped, but
		 * its letters are printable ASCII, which font() adds anyway.
		 */
		@Override
		public OgeWriter.Bin s(String... v) {
			for (String x : v)
				for (char c : x.toCharArray())
					chars.add(c);
			return super.s(v);
		}
	}

	private Out o;

	/** DFileName (the picture/sound is made when first named) */
	private void fn(String dir, String name, int w, int h) {
		// Writes two zero ints and the name, whether or not a resource is made. An empty name
		// makes nothing. Names under "Audio" get a 200 ms silent WAV and ignore w and h. Any other
		// name gets an opaque w×h PNG coloured from the hash of the full path.
		o.i(0, 0).s(name);
		if (name.length() > 0 && !res.containsKey(dir + name))
			res.put(dir + name, dir.startsWith("Audio") ? OgeWriter.silentWav(200)
					: OgeWriter.png(w, h, 0xff000000 | ((dir + name).hashCode() & 0xffffff)));
	}

	private void ui(String name, int w, int h) {
		fn("Graphics/UI/", name, w, h);
	}

	private void music(String dir, String name, int vol) {
		// Layout: 0, a file-name record, then the volume.
		o.i(0);
		fn("Audio/" + dir + "/", name, 0, 0);
		o.i(vol);
	}

	private void bi(int index, int x, int y) {
		o.i(0, index, x, y);
	}

	private void view(int x, int y, int w, int h) {
		o.i(0, x, y, w, h);
	}

	/**
	 * Writes 0 and the display name, then file-name records for the normal and "_on" pictures,
	 * then two zeros. For example, img "new" creates Graphics/Button/new.png and new_on.png at
	 * 200×48.
	 */
	private void button(String name, String img, int w, int h) {
		o.i(0).s(name);
		fn("Graphics/Button/", img + ".png", w, h);
		fn("Graphics/Button/", img + "_on.png", w, h);
		o.i(0, 0);
	}

	private void events(List<Ev> list) {
		o.i(list.size());
		for (int i = 0; i < list.size(); i++) {
			Ev e = list.get(i);
			o.i(i, e.code, e.indent, e.args.length).s(e.args);
		}
	}

	private byte[] gameBin() {
		o = new Out();
		// DHeader
		o.ms("ORGBIN").i(dataVersion, width, height, width, height).s(guid, title).i(projectVersion, 0, 0);
		// DSystem
		o.i(0).s(fontName).i(fontSize).s("255,255,255", "255,255,255");
		// This int is present only from data version 101, so older layouts stay one int shorter.
		if (dataVersion >= 101)
			o.i(0);
		o.b(skipTitle).i(startStory).b(false);
		// An empty name writes the record but creates no resource.
		fn("Graphics/UI/", "", 0, 0);
		o.b(false).s("").i(0).b(false, true);
		// Four sound records alternate between se.wav and an empty name; only one WAV is made
		// because fn() skips names it already holds.
		music("SE", "se.wav", 80);
		music("SE", "", 80);
		music("SE", "se.wav", 80);
		music("SE", "", 80);
		// DTitle
		o.i(0).b(showLogo);
		ui(showLogo ? "logo.png" : "", width, height);
		fn("Graphics/Background/", "title.png", width, height);
		o.b(true);
		music("BGM", "bgm.wav", 80);
		// Six title buttons, B_NEW to B_EXIT, at x 380 and y 190, 245, 300, 355, 410, 465.
		o.i(6);
		for (int i = 0; i < 6; i++)
			bi(B_NEW + i, 380, 190 + i * 55);
		// DGameMenu
		o.i(0);
		ui("menu_back.png", width, height);
		o.i(6);
		// Menu buttons B_SAVE to B_BACK (6 to 11), at y 140 to 415 in steps of 55.
		for (int i = 0; i < 6; i++)
			bi(B_SAVE + i, 380, 140 + i * 55);
		// DCG
		o.i(0);
		ui("cg_back.png", width, height);
		o.i(2, 140, 220).b(true).i(10, 110, 20, 4, 4);
		ui("nopic.png", 192, 108);
		o.i(1, 0).s("Sample CG");
		fn("Graphics/Background/", "cg1.png", width, height);
		o.s("The first CG");
		view(60, 80, 840, 400);
		bi(B_CELL, 0, 0);
		bi(B_CLOSE, 900, 12);
		// DBGM
		o.i(0);
		ui("bgm_back.png", width, height);
		o.i(2, 140, 220).b(true, true).i(4, 4, 10, 110, 10, 60).s("???");
		ui("nopic.png", 192, 108);
		o.i(1, 0).s("Sample BGM");
		fn("Audio/BGM/", "bgm.wav", 0, 0);
		fn("Graphics/Other/", "bgm_pic.png", 192, 108);
		o.s("The theme");
		view(60, 80, 840, 400);
		bi(B_CELL, 0, 0);
		bi(B_CLOSE, 900, 12);
		// DSaveData
		o.i(0).b(true, true);
		ui("save_back.png", width, height);
		o.i(6, 2, 110, 420).b(true).i(150, 30, 150, 60, 8, 8, 12);
		view(60, 80, 840, 400);
		bi(B_SLOT, 0, 0);
		bi(B_CLOSE, 900, 12);
		// DMessageBox: talk window, then name window
		o.i(0, 0, B_CHOICE, 0, 30, 380);
		ui("talk.png", 900, 150);
		ui("", 0, 0);
		o.i(0, 0, 30, 0, 30, 0, 0);
		o.i(0, 40, 340);
		ui("name.png", 200, 40);
		o.b(false).i(10, 8);
		// DReplay
		o.i(0);
		ui("replay_back.png", width, height);
		bi(B_CLOSE, 900, 12);
		view(60, 60, 840, 420);
		// DSetting
		o.i(0);
		ui("setting_back.png", width, height);
		ui("bar_none.png", 300, 20);
		ui("bar_move.png", 300, 20);
		o.i(330, 150, 330, 220, 330, 290).b(false, true, true, true, true, true);
		bi(B_CLOSE, 900, 12);
		bi(B_CHECK, 0, 0);
		bi(B_CHECK, 0, 0);
		bi(B_CHECK, 330, 360);
		bi(B_CHECK, 420, 360);
		bi(B_TITLE, 380, 440);
		// DButton list
		String[][] b = { { "NewGame", "new" }, { "LoadGame", "load" }, { "CG", "cg" }, { "BGM", "bgm" },
				{ "Setting", "setting" }, { "Exit", "exit" }, { "Save", "save" }, { "Load", "mload" },
				{ "Replay", "replay" }, { "Auto", "auto" }, { "System", "system" }, { "Back", "back" } };
		// This count must equal the twelve array buttons plus the eight single button() calls that
		// follow.
		o.i(20);
		for (String[] x : b)
			button(x[0], x[1], 200, 48);
		button("Close", "close", 48, 48);
		button("Slot", "slot", 400, 90);
		button("Choice", "choice", 400, 48);
		button("PickA", "pick_a", 160, 160);
		button("PickB", "pick_b", 160, 160);
		button("Title", "title", 200, 48);
		button("Check", "check", 48, 48);
		button("Cell", "cell", 200, 130);
		o.b(false);
		if (dataVersion >= 103) {
			o.i(cuis.size());
			for (Cui c : cuis) {
				o.i(0);
				events(c.load.events);
				events(c.after.events);
				o.i(c.controls.size());
				for (Ctl t : c.controls) {
					o.i(0);
					events(t.events.events);
					o.i(t.type).b(t.userString).s(t.image1, t.image2).i(t.stringIndex).b(t.userVar).i(t.x, t.y)
							.b(t.userIndex).i(t.index, t.maxIndex).s(t.color);
					// The picture folder depends on the control type. Strings (1) and variables
					// (2) get no placeholders. Bars (4) get 200×20 placeholders and others 120×48,
					// coloured from the bare name's hash rather than the full path.
					String dir = t.type == 4 ? "Graphics/UI/" : t.type == 3 ? "Graphics/Other/" : "Graphics/Button/";
					if (t.type == 0 || t.type == 3 || t.type == 4)
						for (String n : new String[] { t.image1, t.image2 })
							if (n.length() > 0 && !res.containsKey(dir + n))
								res.put(dir + n, OgeWriter.png(t.type == 4 ? 200 : 120, t.type == 4 ? 20 : 48, 0xff000000 | (n.hashCode() & 0xffffff)));
				}
				o.i(c.showEffect).b(c.mouseExit, c.keyExit);
			}
			// menuIndex is written only inside this version-103 branch.
			o.i(menuIndex);
		}
		// DMain: stories
		o.i(0).s(title).i(stories.size());
		for (int i = 0; i < stories.size(); i++) {
			Story s = stories.get(i);
			// Each story writes its list index, name and id, then its events.
			o.i(i).s(s.name).i(s.id);
			events(s.events);
		}
		if (dataVersion >= 104) {
			o.i(floats.size());
			for (Floater f : floats) {
				events(f.events.events);
				o.i(f.x, f.y).s(f.name).i(f.elements.size());
				for (String[] e : f.elements) {
					// Elements need nine strings. Fields 0–2 and 5–7 go through Integer.parseInt,
					// so non-numeric text throws NumberFormatException, and field 4 is true only
					// when it is exactly "1". A non-empty image gets a 64×64 orange placeholder
					// under Graphics/Other.
					o.i(Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2])).s(e[3])
							.b(e[4].equals("1")).i(Integer.parseInt(e[5]), Integer.parseInt(e[6]), Integer.parseInt(e[7])).s(e[8]);
					if (e[3].length() > 0 && !res.containsKey("Graphics/Other/" + e[3]))
						res.put("Graphics/Other/" + e[3], OgeWriter.png(64, 64, 0xffff8800));
				}
			}
		}
		return o.bytes();
	}

	// ---------------------------------------------------------------- font

	/** Font/name$size.xfi: rows, cols, max_w, max_h, count, then per glyph index, width, height, UTF-16LE char; pages name$size$N.png */
	private void font(OgeWriter w) {
		// Printable ASCII 32–126 and '□' are always present, so the font covers them even when no
		// string uses them. CR and LF are dropped because they have no glyph.
		for (char c = 32; c < 127; c++)
			chars.add(c);
		chars.add('□');
		chars.remove('\r');
		chars.remove('\n');
		// There are 256 glyphs per page, and pages = n / 256 + 1. For example, 100 characters give
		// one page, while exactly 256 give two, the second empty because both copyOfRange bounds
		// clamp to n.
		int rows = 16, cols = 16, per = rows * cols, n = chars.size(), pages = n / per + 1;
		OgeWriter.Bin x = new OgeWriter.Bin().i(rows, cols, fontSize, fontSize, n);
		Character[] cs = chars.toArray(new Character[0]);
		// Each glyph writes its index, a width of half fontSize below code 128 and full fontSize
		// otherwise, height fontSize, then the char's low and high bytes (UTF-16LE). At size 24,
		// 'A' is 12 wide and '□' is 24.
		for (int i = 0; i < n; i++)
			x.i(i, cs[i] < 128 ? fontSize / 2 : fontSize, fontSize).raw(new byte[] { (byte) cs[i].charValue(), (byte) (cs[i] >> 8) });
		// With the defaults this gives "font/font$24.xfi" and pages "font/font$24$1.png" onward.
		String base = "font/" + fontName.toLowerCase() + "$" + fontSize;
		w.put(base + ".xfi", x.bytes());
		for (int p = 0; p < pages; p++)
			w.put(base + "$" + (p + 1) + ".png", page(Arrays.copyOfRange(cs, Math.min(p * per, n), Math.min(p * per + per, n)), rows, cols));
	}

	/** a font page: the glyphs drawn white with AWT when it is there, else a small mark per glyph */
	private byte[] page(Character[] cs, int rows, int cols) {
		// The page is cols×s by rows×s pixels, and glyph i sits in cell (i % cols, i / cols). At s
		// = 24, glyph 17 is drawn at x 25 with baseline y 43.
		int s = fontSize, W = cols * s, H = rows * s;
		int[] px = new int[W * H];
		try {
			java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(W, H, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(java.awt.Color.WHITE);
			// The text is 5/6 of the cell height, i.e. 20 pt for 24-pixel cells.
			g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, s * 5 / 6));
			for (int i = 0; i < cs.length; i++)
				g.drawString(String.valueOf(cs[i]), i % cols * s + 1, i / cols * s + s * 4 / 5);
			g.dispose();
			img.getRGB(0, 0, W, H, px, 0, W);
		} catch (Throwable t) {
			// This is reached when any AWT step throws. Each glyph then gets a white bar from y
			// s/4 to 3s/4, 2 pixels in from each side of its width; a space stays transparent.
			for (int i = 0; i < cs.length; i++)
				for (int y = s / 4; y < s * 3 / 4; y++)
					for (int k = 2; k < (cs[i] < 128 ? s / 2 : s) - 2; k++)
						px[(i / cols * s + y) * W + i % cols * s + k] = cs[i] == ' ' ? 0 : 0xffffffff;
		}
		// px starts zeroed, so untouched pixels are fully transparent.
		return OgeWriter.png(W, H, px);
	}

	// ---------------------------------------------------------------- the shipped sample

	/** the sample game; newer = the next version (more story) for the update server */
	public static GameBuilder sample(boolean newer) {
		GameBuilder g = new GameBuilder();
		// The two versions differ only in this project version and one extra line of text.
		g.projectVersion = newer ? 2 : 1;
		// Event arguments are written without fn(), so a picture named only in an event (here
		// "Other/pic.png" in event 400) must be supplied through extra.
		g.extra.put("Graphics/Other/pic.png", OgeWriter.png(120, 120, 0xff3366cc));
		Story s = g.story(1, "Start");
		// Each in() here is matched by an out(), so the indent is back to 0 before the final
		// texts. Every string's characters also go into the font.
		s.text("Guide", "Welcome to the sample game.").e(215, "1", "Player").var(1, 0, 5)
				.e(200, "1", "1", "0", "5", "1").in().text("Guide", "Variable 1 is at least 5.").out()
				.e(211).in().text("Guide", "Variable 1 is below 5.").out().e(201)
				.var(2, 0, 0).e(202).in().var(2, 1, 1).e(200, "2", "1", "0", "3", "0").in().e(209, "1").out().e(201).out().e(203)
				.text("Guide", "The loop ran three times.")
				.e(101, "Red", "Blue").in().e(108, "Red").in().var(3, 0, 1).text("Guide", "You chose red.").out()
				.e(108, "Blue").in().var(3, 0, 2).text("Guide", "You chose blue.").out().out().e(102)
				.e(204, B_PICK_A + ",200,150", B_PICK_B + ",600,150").in().e(212).in().var(4, 0, 1).text("Guide", "Left picture.").out()
				.e(212).in().var(4, 0, 2).text("Guide", "Right picture.").out().out().e(205)
				.e(400, "1", "Other/pic.png", "0", "100", "100", "100", "100", "255", "0")
				.e(402, "1", "0", "0", "600", "200", "100", "100", "255", "0", "30").e(210, "30")
				.e(501, "BGM/bgm.wav", "80").e(502, "SE/se.wav", "80").e(308, "0").e(307, "0")
				.e(301, "3").e(302, "5", "5", "0", "20").e(303, "255,255,255", "10").e(210, "30").e(301, "0").e(112, "1")
				.text("Guide", "Unlock the full story?")
				.e(200, "PA|" + SAMPLE_PAY_VAR, "0", "" + SAMPLE_VID, "0", "0").in().text("Guide", "Purchase requested.")
				.e(200, "EX|" + SAMPLE_PAY_VAR, "0", "0", "1", "1").in().text("Guide", "Thank you for your purchase.").out()
				.e(211).in().text("Guide", "The purchase was not completed.").out().e(201).out().e(201)
				.e(214, "0").e(210, "1").text("Guide", "Back from the custom screen.").e(401, "1").e(505, "30");
		// The newer version adds this single line before the ending.
		if (newer)
			s.text("Guide", "A new chapter came with the update.");
		s.text("Guide", "The end.").e(208);
		// The screen shows string 2 and variable 6. The first button adds 1 to variable 6 with
		// var(6, 1, 1), then event 150. The second button runs event 151.
		Cui c = new Cui();
		c.load.e(215, "2", "Custom screen");
		c.controls.add(new Ctl(1, 380, 100, "", "", 0, 2));
		c.controls.add(new Ctl(2, 380, 180, "", "", 6, 0));
		Ctl t = new Ctl(0, 300, 300, "cui_add.png", "cui_add_on.png", 0, 0);
		t.events.var(6, 1, 1).e(150);
		c.controls.add(t);
		// image2 is empty, so only cui_back.png gets a placeholder.
		t = new Ctl(0, 540, 300, "cui_back.png", "", 0, 0);
		t.events.e(151);
		c.controls.add(t);
		g.cuis.add(c);
		// The float adds 1 to variable 7 per event, and its second element, which has field 7 set
		// to "7", shows that variable.
		Floater f = new Floater();
		f.x = 20;
		f.y = 20;
		f.events.var(7, 1, 1);
		f.element("0", "0", "0", "float.png", "0", "0", "0", "0", "255,255,255");
		f.element("2", "70", "20", "", "0", "0", "0", "7", "255,255,0");
		g.floats.add(f);
		return g;
	}

	/** the APK's own pictures (assets/system/..., ok_b.png): blank placeholders, .jpg ones as JPEG */
	public static void systemAssets(File assets) throws IOException {
		// Names in full become 960×540, "2.png" and "3.png" become 300×24, and every other name
		// becomes 64×64.
		String full = "game_start.jpg game_start_tv.jpg loading_background.png loading_background_1.png guide.png mianzeback.png"
				+ " other/blak_back.png newalone/APP_make.jpg";
		String small = "2.png 3.png qg_run_01.png qg_run_02.png Text.png back_b.png back_f.png close.png game_menu.png"
				+ " alone/tb1130_r11_c23.png alone/tb1130_r16_c23.png alone/tb1130_r1_c2.png alone/tb1130_r1_c20.png"
				+ " alone/tb1130_r1_c24.png alone/tb1130_r1_c5.png alone/tb1130_r3_c1.png alone/tb1130_r3_c19.png"
				+ " alone/tb1130_r3_c24.png alone/tb1130_r3_c5.png alone/tbleft.png alone/tbright.png"
				+ " newalone/01.png newalone/02.png newalone/03.png newalone/04.png newalone/05.png newalone/1.png"
				+ " newalone/2.png newalone/3.png newalone/4.png newalone/5.png newalone/OK.png newalone/close.png"
				+ " newalone/right.png newalone/up_close.png other/close_update.png other/lockicon.png"
				+ " share/share_friend_circle.png share/share_message.png share/share_qq.png share/share_qq_zone.png"
				+ " share/share_sinaweibo.png share/share_weichar.png";
		for (String n : (full + " " + small).split(" ")) {
			boolean big = full.contains(n);
			// String.matches tests the whole name, so "2.png" matches but "newalone/2.png" does
			// not.
			int w = big ? 960 : n.matches("[23]\\.png") ? 300 : 64, h = big ? 540 : n.matches("[23]\\.png") ? 24 : 64;
			File f = new File(assets, "system/" + n);
			// Creates the subfolders such as alone/ or share/ before writing.
			f.getParentFile().mkdirs();
			int c = 0xff000000 | (n.hashCode() & 0xffffff);
			// JPEG has no alpha, so these are filled as TYPE_INT_RGB with AWT and written by
			// ImageIO; the rest use the framed PNG maker.
			if (n.endsWith(".jpg")) {
				java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = img.createGraphics();
				g.setColor(new java.awt.Color(c));
				g.fillRect(0, 0, w, h);
				javax.imageio.ImageIO.write(img, "jpg", f);
			} else
				java.nio.file.Files.write(f.toPath(), OgeWriter.png(w, h, c));
		}
		java.nio.file.Files.write(new File(assets, "ok_b.png").toPath(), OgeWriter.png(120, 48, 0xff44aa44));
	}

	/**
	 * writes the shipped sample into src/main/assets/game and the system placeholders into src/main/assets;
	 * with args: dir [new] = the sample (or its newer version) into dir only
	 */
	public static void main(String[] args) throws IOException {
		// With arguments, args[0] is the target folder, and a second argument equal to "new"
		// selects the newer sample; nothing else is written.
		if (args.length > 0) {
			sample(args.length > 1 && args[1].equals("new")).write(new File(args[0]));
			return;
		}
		// With no arguments, both paths are relative to the working folder.
		sample(false).write(new File("src/main/assets/game"));
		systemAssets(new File("src/main/assets"));
	}
}
