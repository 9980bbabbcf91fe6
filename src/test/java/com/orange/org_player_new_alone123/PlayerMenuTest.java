package com.orange.org_player_new_alone123;

import static org.junit.Assert.*;
import static testkit.AppHost.get;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import game.canvas.CMessage;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XOStart;
import game.scene.XSReplay;
import game.scene.XSSystem;
import game.scene.XSTitle;
import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;
import testkit.AppHost;
import testkit.GameBuilder;

/** The game menu, the settings and the galleries, each from the app's start (the shipped sample unless said) */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerMenuTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameServer server;
	AppHost host;

	@Before
	public void setUp() throws Exception {
		File pack = tmp.newFolder("pack");
		GameBuilder.sample(false).write(pack);
		server = new GameServer(pack).start().proxyAll();
		server.apkVersion = null;
		newProcess();
		host = new AppHost(server);
		// Sounds in the container are keyed by their offset, and last() builds the same key to
		// find a player.
		DataSource.setFileDescriptorTransform((fd, offset) -> "oge@" + offset); // the sounds in the container
	}

	@After
	public void tearDown() {
		newProcess();
		server.stop();
	}

	/** no sound and the settings' volumes at full, as in a new process */
	static void newProcess() {
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopSE();
		OAudio.StopVoice();
		OAudio.SetBgmVolumeGame(100);
		OAudio.SetBGSVolumeGame(100);
		OAudio.SetSeVolumeGame(100);
		OAudio.SetVoiceVolumeGame(100);
	}

	@Test
	public void menuSavesLoadsShowsTheBacklogAndTogglesAuto() throws Exception {
		host.launch();
		toTitle();
		// This taps the title's load button.
		host.tap(button("LoadGame")); // nothing saved yet; Back goes back to the title (and no further)
		assertTrue(XVal.scene instanceof XSFile);
		host.frames(6);
		back();
		assertTrue(XVal.scene instanceof XSTitle);
		host.newGame();
		CMessage m = XGameValue.canvas.message;
		next(); // "Welcome..."
		next(); // "Variable 1 is at least 5."
		assertEquals(5, XGameValue.system.vars.GetVar(1));
		// Menu key → Save → slot 1: the save and its thumbnail
		host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(XVal.scene instanceof XSMenu);
		menu("Save");
		assertTrue(XVal.scene instanceof XSFile);
		host.frames(6);
		// Slot 1 is one column (420) right of slot 0's point at 60 + 200.
		at(60 + 420 + 200, 80 + 45);
		host.play(() -> XVal.scene instanceof XSGame, 5000);
		File pic = new File(XGameValue.GamePath + "save_pic1.jpg0");
		Bitmap thumb = BitmapFactory.decodeFile(pic.getPath());
		// The thumbnail is 12% of the 960×540 screen, 115×64.
		assertEquals(960 * 12 / 100, thumb.getWidth());
		assertEquals(540 * 12 / 100, thumb.getHeight());
		assertTrue(new File(XGameValue.GamePath + "save1.oge").exists());
		// the story goes on
		next();
		assertEquals("The loop ran three times.", m.Args[2]);
		assertEquals(3, XGameValue.system.vars.GetVar(2));
		// the menu button → Load → slot 1 (its thumbnail shown): back at the saved message
		host.frames(61);
		host.tap(XGameValue.canvas.menu);
		menu("Load");
		host.frames(6);
		XButton[] slots = get(XVal.scene, "buttons");
		// Thumbnails are drawn 8 px into the slot, so slot 1 shows the saved thumbnail and slot 2
		// does not.
		assertEquals(thumb.getPixel(60, 50), slots[1].getSprite().getBitmap().getPixel(8 + 60, 8 + 50));
		assertNotEquals(thumb.getPixel(60, 50), slots[2].getSprite().getBitmap().getPixel(8 + 60, 8 + 50));
		at(60 + 420 + 200, 80 + 45);
		host.play(() -> XVal.scene instanceof XSGame, 5000);
		assertEquals("Variable 1 is at least 5.", m.Args[2]);
		// The save was made before the loop, so variable 2 is back to 0.
		assertEquals(0, XGameValue.system.vars.GetVar(2));
		// After the load the backlog holds only the two messages up to the save.
		assertEquals(2, XGameValue.system.replay.replay.size());
		// backlog
		host.key(KeyEvent.KEYCODE_MENU);
		menu("Replay");
		assertTrue(XVal.scene instanceof XSReplay);
		List<String> lines = get(XVal.scene, "lines");
		assertTrue(String.join("", lines).startsWith("Guide：Welcome to the sample game.Guide：Variable 1 is at least 5."));
		host.frames(6);
		at(900 + 24, 12 + 24);
		host.play(() -> XVal.scene instanceof XSGame, 5000);
		// auto on: the story goes on untouched; then off; back
		host.key(KeyEvent.KEYCODE_MENU);
		menu("Auto");
		assertTrue(XGameValue.system.autoRun);
		host.play(() -> "The loop ran three times.".equals(m.Args[2]), 10000);
		host.key(KeyEvent.KEYCODE_MENU);
		menu("Auto");
		assertFalse(XGameValue.system.autoRun);
		host.key(KeyEvent.KEYCODE_MENU);
		menu("Back");
		host.play(() -> XVal.scene instanceof XSGame, 5000);
		// With auto off the message stays up untouched.
		host.frames(150); // waits for a touch: the choice after it does not come
		assertEquals("The loop ran three times.", m.Args[2]);
		assertEquals(0, XGameValue.canvas.TextChoice.usedLits.size());
	}

	@Test
	public void aSaveOfAStoryTheGameNoLongerHoldsIsNotLoaded() throws Exception {
		host.launch();
		toTitle();
		List<Byte> save = new ArrayList<Byte>();
		OWRFile.writeString("26/01/01 10:00", save);
		OWRFile.writeString("Gone", save);
		// 9 is a story index the sample does not have.
		OWRFile.writeInt(9, save); // a story the data has not (an older or newer pack's)
		OWRFile.writeFile(XGameValue.GamePath + "save0.oge", save);
		host.tap(button("LoadGame"));
		host.frames(6);
		at(60 + 200, 80 + 45);
		assertEquals("您读取的存档并没有包含在您当前的游戏数据中\n您需要更新一下章节内容", ShadowToast.getTextOfLatestToast());
		host.frames(10);
		assertTrue(XVal.scene instanceof XSFile);
	}

	@Test
	public void settingsBarsSetTheVolumesFromTheTitleAndFromTheMenu() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		host.launch();
		toTitle();
		// The title music file's own volume 80 gives 0.8.
		ShadowMediaPlayer bgm = last(players, "audio/bgm/bgm.wav"); // the title's music, its own volume 80
		assertEquals(0.8f, bgm.getLeftVolume(), 0.01f);
		host.tap(button("Setting"));
		assertTrue(XVal.scene instanceof XSSystem);
		drag(330 + 150, 150 + 10); // BGM bar (300 wide) at half
		assertEquals(50, XGameValue.system.BgmV);
		// The player's 50 times the file's 80 gives 0.4.
		assertEquals(0.4f, bgm.getLeftVolume(), 0.01f);
		// 60 px into a 300 px bar is 20.
		drag(330 + 60, 220 + 10); // SE bar
		assertEquals(20, XGameValue.system.SeV);
		// Back, held for a few frames as a finger does: the title, and no exit dialog
		back();
		assertTrue(XVal.scene instanceof XSTitle);
		// the menu's settings show the same values; the click sounds at the new SE volume
		host.newGame();
		// The click file's 0.8 times SE 20 gives 0.16.
		assertEquals(0.8f * 0.2f, last(players, "audio/se/se.wav").getLeftVolume(), 0.01f);
		host.key(KeyEvent.KEYCODE_MENU);
		menu("System");
		List<XScrollbar> bars = get(XVal.scene, "bars");
		assertEquals(50, bars.get(0).value);
		assertEquals(20, bars.get(1).value);
		drag(330 + 270, 150 + 10);
		assertEquals(90, XGameValue.system.BgmV);
		at(380 + 100, 440 + 24); // "title"
		assertTrue(XVal.scene instanceof XSTitle);
		// 0.8 × 0.9 gives 0.72.
		assertEquals(0.8f * 0.9f, last(players, "audio/bgm/bgm.wav").getLeftVolume(), 0.01f);
	}

	@Test
	public void galleriesShowWhatTheStoryUnlockedAlsoAfterARestart() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		GameBuilder g = GameBuilder.sample(false);
		g.stories.clear();
		g.story(1, "Start").text("Guide", "A picture.").e(308, "0").e(307, "0").text("Guide", "And a song.").e(208);
		g.write(new File(DRemberValue.PathBase)); // the installed pack
		host.launch();
		toTitle();
		host.tap(button("CG"));
		assertNull(AppHost.<XButton[]>get(XVal.scene, "buttons")[0].tag);
		host.frames(2);
		at(900 + 24, 12 + 24);
		assertTrue(XVal.scene instanceof XSTitle);
		host.newGame();
		next();
		next();
		at(480, 450);
		host.play(() -> XVal.scene instanceof XSTitle, 10000);
		for (int run = 0; run < 2; run++) {
			if (run == 1) { // a second launch, as a new process: the unlocks come back from the saved file
				newProcess();
				host = new AppHost(server).launch();
				toTitle();
			}
			host.frames(70);
			host.tap(button("CG"));
			assertNotNull(AppHost.<XButton[]>get(XVal.scene, "buttons")[0].tag);
			host.frames(2);
			at(60 + 100, 80 + 65); // the open cell: the picture whole, until a touch
			assertNotNull(get(XVal.scene, "whole"));
			at(480, 270);
			assertNull(get(XVal.scene, "whole"));
			at(900 + 24, 12 + 24);
			host.tap(button("BGM"));
			host.frames(2);
			ShadowMediaPlayer bgm = last(players, "audio/bgm/bgm.wav"); // the title's, at its volume 80
			assertEquals(0.8f, bgm.getLeftVolume(), 0.01f);
			at(60 + 100, 80 + 65); // the open cell plays its music (the same song: at the player's volume)
			// The gallery plays the same song at the player's full volume, so the title's 0.8 is
			// gone.
			assertEquals(1f, bgm.getLeftVolume(), 0.01f);
			at(900 + 24, 12 + 24); // the title's music again
			assertTrue(XVal.scene instanceof XSTitle);
		}
	}

	/** Back, held for a few frames as a finger does: one step back, not the exit dialog too */
	void back() {
		host.view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is held four frames before it is released.
		host.frames(4);
		host.view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.frame();
		// One Back press must not also open the exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** the title, past the first run's splash */
	void toTitle() {
		host.frame();
		// On the first run a splash waits for a touch.
		if (XVal.scene instanceof XOStart && (Boolean) get(XVal.scene, "IsStart"))
			at(10, 10);
		host.frameUntil(XSTitle.class, 600);
		host.frames(70);
	}

	XButton button(String tag) {
		for (XButton b : AppHost.<XButton[]>get(XVal.scene, "buttons"))
			if (b != null && tag.equals(b.tag))
				return b;
		throw new AssertionError("no button " + tag + " in " + XVal.scene);
	}

	/** the last player made for the entry of the container */
	static ShadowMediaPlayer last(List<ShadowMediaPlayer> players, String entry) {
		// The same "oge@" + offset key as the transform in setUp.
		DataSource ds = DataSource.toDataSource("oge@" + XGameValue.resMap.get(entry).startPos);
		for (int i = players.size() - 1; i >= 0; i--)
			if (ds.equals(players.get(i).getDataSource()))
				return players.get(i);
		throw new AssertionError("no player for " + entry);
	}

	/** a finger down on the place, moved, and up */
	void drag(float gx, float gy) {
		touch(MotionEvent.ACTION_DOWN, gx, gy);
		touch(MotionEvent.ACTION_MOVE, gx, gy);
		touch(MotionEvent.ACTION_UP, gx, gy);
		// The release is cleared so later frames do not see it again.
		XInput.OnTouchUp = false;
	}

	/** until the next message is typed out; then touches it away */
	void next() {
		CMessage m = XGameValue.canvas.message;
		String[] was = m.Args;
		if (was != null)
			at(480, 450);
		// Args is compared by reference, so a message with the same text as the last still counts
		// as new.
		host.play(() -> m.Args != was && m.IsShowing() && m.MessageTextIsNull(), 10000);
	}

	/** the menu's fade, then its button */
	void menu(String tag) {
		host.frames(6);
		host.tap(button(tag));
	}

	/** a touch at a place of the game screen */
	void at(float gx, float gy) {
		touch(MotionEvent.ACTION_DOWN, gx, gy);
		touch(MotionEvent.ACTION_UP, gx, gy);
		XInput.OnTouchUp = false;
	}

	void touch(int action, float gx, float gy) {
		long t = SystemClock.uptimeMillis();
		host.view.onTouchEvent(MotionEvent.obtain(t, t, action, XVal.SceneDX + gx * XVal.SZoom, XVal.SceneDY + gy * XVal.SZoom, 0));
		host.frame();
	}
}
