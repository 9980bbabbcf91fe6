/*
 * Robolectric tests that launch the whole player against a local game server built over the
 * assets' game folder and drive it frame by frame through AppHost. They cover the first and second
 * start, the icon and default cover pixels, the sample story played to its end by touches and
 * choices, the back key's exit dialog, an offered server version, and TV remote keys. setUp builds
 * a fresh started server and a host over it for each test. tearDown stops the server and clears
 * XVal.isTV, because XVal state is static and would otherwise carry into the next test.
 */
package com.orange.org_player_new_alone123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;
import static testkit.AppHost.get;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import com.orange.org_player_new_alone442885.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import game.canvas.CChoiceBase;
import game.canvas.CMessage;
import game.scene.XOStart;
import game.scene.XSCUI;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSTVGuide;
import game.scene.XSTitle;
import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.GameServer;
import testkit.AppHost;

/** The player's start and its jobs from the launcher: first and second run, the sample story, exit, TV mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.LegacyStorageRequest.class, AppHost.CanvasSurface.class })
public class PlayerStartAndStoryTest {
	GameServer server;
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// The server is started before the host is built, so the host created below gets a running
		// server.
		server = new GameServer(new File("src/main/assets/game")).start().proxyAll();
		server.apkVersion = null; // the published APK is the one installed
		host = new AppHost(server);
	}

	@After
	public void tearDown() {
		server.stop();
		// The TV test turns this static flag on through the resources shadow; resetting it keeps
		// later tests on the touch path.
		XVal.isTV = false;
	}

	@Test
	public void firstRunShowsTheSplashOnceThenTheTitle() throws Exception {
		// The mark under PathBase records that the first run happened: it must be absent before
		// the launch and present after 30 frames.
		File mark = new File(DRemberValue.PathBase + "gfirst.oge");
		assertFalse(mark.exists());
		host.launch().frames(30);
		// "statr" is the splash sprite's field name on the start scene, read by reflection.
		XSprite splash = get(XVal.scene, "statr");
		assertTrue(XVal.scene instanceof XOStart && splash.visible); // it waits for a touch
		assertTrue(mark.exists());
		host.touch(100, 100);
		host.frameUntil(XSTitle.class, 10);
		assertEquals("NewGame", AppHost.<XButton[]>get(XVal.scene, "buttons")[0].tag);
		// the next start (a new process): straight to the title
		host = new AppHost(server).launch();
		host.frame(); // XOStart hands over at once
		assertTrue(XVal.scene instanceof XSTitle);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLauncherIconAndTheDefaultCoverShow() throws Exception {
		host.launch();
		// Draws the app's own launcher icon into an ARGB bitmap at its intrinsic size; NATIVE
		// graphics mode makes the drawing produce real pixels.
		Drawable icon = host.main.getResources().getDrawable(host.main.getApplicationInfo().icon);
		Bitmap drawn = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
		icon.draw(new Canvas(drawn));
		// Both the drawn icon and DRemberValue.LoadBitmap must have a fully opaque (alpha 255)
		// centre pixel.
		for (Bitmap b : new Bitmap[] { drawn, DRemberValue.LoadBitmap }) // the cover of a game without its own
			assertEquals(255, Color.alpha(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
	}

	@Test
	public void theSampleStoryRunsByTouchToItsEndAndBackToTheTitle() throws Exception {
		host.launch().newGame();
		CMessage msg = XGameValue.canvas.message;
		host.play(msg::IsShowing, 5000);
		assertEquals("Welcome to the sample game.", msg.Args[2]);
		// Right after the message shows, its text is not yet complete, which proves it is still
		// typing.
		assertFalse(msg.MessageTextIsNull()); // typed out a character a frame
		host.play(msg::MessageTextIsNull, 5000);
		List<String> read = new ArrayList<String>();
		boolean[] seen = new boolean[5]; // weather, shake, flash, BGM, SE
		// Holds the Args array of the last message read; it is compared by reference, so a message
		// that stays on screen is not counted twice.
		Object[] last = { null };
		while (!(XVal.scene instanceof XSTitle)) {
			// watch runs first on every frame and always returns true, so effects are recorded
			// each frame; play then stops at a fully typed new message, a waiting choice, the
			// custom UI scene or the title.
			host.play(() -> watch(seen) && (msg.IsShowing() && msg.MessageTextIsNull() && msg.Args != last[0]
					|| XGameValue.canvas.TextChoice.waiting || XGameValue.canvas.ButtonChoice.waiting
					|| XVal.scene instanceof XSCUI || XVal.scene instanceof XSTitle), 10000);
			if (XGameValue.canvas.TextChoice.waiting || XGameValue.canvas.ButtonChoice.waiting) {
				// TextChoice wins when both are waiting.
				CChoiceBase c = XGameValue.canvas.TextChoice.waiting ? XGameValue.canvas.TextChoice : XGameValue.canvas.ButtonChoice;
				host.frames(12); // faded in
				// Iterates over a copy, because tapping a choice can change usedLits.
				for (XButton b : new ArrayList<XButton>(c.usedLits))
					if (b.index == 1) // "Blue"; the right picture
						host.tap(b);
			} else if (XVal.scene instanceof XSCUI) {
				host.frames(3);
				// The fourth control of the custom screen, index 3, holds the back button.
				host.tap(get(AppHost.<List<?>>get(XVal.scene, "controls").get(3), "button")); // its back button
				host.play(() -> XVal.scene instanceof XSGame, 2000);
			} else if (msg.IsShowing()) {
				last[0] = msg.Args;
				read.add(msg.Args[2]);
				if (msg.Args[2].equals("Unlock the full story?")) {
					XSprite pic = XGameValue.canvas.GamePictrue[1];
					assertEquals(600, pic.x); // shown at 100,100 and moved
					assertEquals(200, pic.y);
					assertTrue(pic.visible);
				}
				// Touches game point 480,270 converted to screen pixels: for example, with SceneDX
				// 0 and SZoom 2 the touch lands at 960,540.
				host.touch(XVal.SceneDX + 480 * XVal.SZoom, XVal.SceneDY + 270 * XVal.SZoom);
			}
		}
		// The exact order of the messages read.
		assertEquals(Arrays.asList("Welcome to the sample game.", "Variable 1 is at least 5.", "The loop ran three times.",
				"You chose blue.", "Right picture.", "Unlock the full story?", "Purchase requested.",
				"The purchase was not completed.", "Back from the custom screen.", "The end."), read);
		assertEquals("[true, true, true, true, true]", Arrays.toString(seen));
		assertEquals("Player", XGameValue.system.string.GetString(1));
		assertEquals(5, XGameValue.system.vars.GetVar(1));
		assertEquals(3, XGameValue.system.vars.GetVar(2));
		assertEquals(2, XGameValue.system.vars.GetVar(3));
		assertEquals(2, XGameValue.system.vars.GetVar(4));
		assertEquals(0, XGameValue.system.varsEx.GetVar(testkit.GameBuilder.SAMPLE_PAY_VAR)); // stays unpaid
	}

	/** notes the weather, shake, flash and the sounds while they are on */
	static boolean watch(boolean[] seen) {
		// Before the canvas exists there is nothing to watch; returning true lets play go on.
		if (XGameValue.canvas == null)
			return true;
		// Each flag is ORed in, so once an effect is seen it stays recorded even after it ends.
		seen[0] |= XGameValue.canvas.weather != null && (Integer) get(XGameValue.canvas.weather, "type") == 3; // snow
		seen[1] |= (Integer) get(XGameValue.canvas, "Shake") != 0;
		seen[2] |= AppHost.<XSprite>get(XGameValue.canvas, "flashSprite").opacity > 0;
		// OAudio's private static names array: slot 0 is checked for the BGM and slot 2 for the
		// SE.
		String[] names = staticField(OAudio.class, "names");
		seen[3] |= "Audio/BGM/bgm.wav".equals(names[0]);
		seen[4] |= "Audio/SE/se.wav".equals(names[2]);
		// It always returns true, so it can lead an && chain without changing the result.
		return true;
	}

	@SuppressWarnings("unchecked")
	static <T> T staticField(Class<?> c, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void backAsksBeforeExitCancelGoesOnAndExitEndsTheProcess() throws Exception {
		host.launch().frame();
		host.touch(100, 100);
		host.frameUntil(XSTitle.class, 10);
		host.frames(3);
		host.key(KeyEvent.KEYCODE_BACK);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shown is the one the activity keeps in its static exitDialog.
		assertSame(OrgPlayerActivity.exitDialog, d);
		assertTrue(d.isShowing());
		// The negative button cancels, and the game keeps running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(d.isShowing());
		host.newGame(); // the title goes on
		host.frames(5);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(d.isShowing());
		// exitStatus runs the click and returns the process exit code, expected to be 0.
		assertEquals(0, AppHost.exitStatus(() -> {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
		}));
		assertTrue(host.player.isFinishing());
		assertTrue(host.main.isFinishing());
		assertEquals(null, XVal.scene);
		assertFalse(XGameValue.isGaming);
		// After the exit, the next service started carries gameStutas 4.
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(4, check.getIntExtra("gameStutas", -1)); // the update check goes on after the game
	}

	@Test
	public void aServerVersionWithMorePartsThanTheAppsIsOffered() throws Exception {
		server.apkVersion = "1.0.1"; // the installed APK is 1.0
		host.launch();
		// Waits up to 10000 for the update offer dialog.
		host.play(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** a TV build: R.string.is_tv reads "0" */
	@Implements(Resources.class)
	public static class TvResources extends ShadowResources {
		@RealObject
		Resources real;

		@Implementation
		protected CharSequence getText(int id) {
			return id == R.string.is_tv ? "0" : reflector(Text.class, real).getText(id);
		}

		@ForType(Resources.class)
		interface Text {
			@Direct
			CharSequence getText(int id);
		}
	}

	@Test
	@Config(shadows = TvResources.class)
	public void tvKeysDriveTheTitleMenuAndGameAndTheGuide() throws Exception {
		host.launch().frame();
		// The flag is set from the shadowed is_tv resource.
		assertTrue(XVal.isTV);
		tv(KeyEvent.KEYCODE_ENTER); // the splash
		host.frameUntil(XSTitle.class, 10);
		XButton[] t = get(XVal.scene, "buttons");
		// isMoved marks the focused button; the first one has focus at the start.
		assertTrue(t[0].isMoved);
		tv(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(t[1].isMoved && !t[0].isMoved);
		tv(KeyEvent.KEYCODE_DPAD_UP);
		// Trace: focus starts at 0, Down goes to 1, Up returns to 0, and a second Up wraps to the
		// last button, t[5]; the Down after it wraps back to 0, NewGame.
		tv(KeyEvent.KEYCODE_DPAD_UP); // round to the last
		assertTrue(t[5].isMoved && !t[0].isMoved);
		tv(KeyEvent.KEYCODE_DPAD_DOWN);
		tv(KeyEvent.KEYCODE_ENTER); // NewGame
		host.frameUntil(XSGame.class, 3);
		CMessage msg = XGameValue.canvas.message;
		host.play(msg::IsShowing, 5000);
		// Enter while the text types completes it at once.
		tv(KeyEvent.KEYCODE_ENTER); // the whole text at once
		assertTrue(msg.MessageTextIsNull());
		tv(KeyEvent.KEYCODE_ENTER); // next
		host.play(() -> msg.IsShowing() && "Variable 1 is at least 5.".equals(msg.Args[2]), 5000);
		// the menu (key 0): Save is chosen first, Up wraps to Back, Enter goes back
		tv(KeyEvent.KEYCODE_0);
		assertTrue(XVal.scene instanceof XSMenu);
		host.frames(30);
		// Up from Save wraps to Back.
		tv(KeyEvent.KEYCODE_DPAD_UP);
		tv(KeyEvent.KEYCODE_ENTER);
		host.play(() -> XVal.scene instanceof XSGame, 5000);
		// the guide opens with Down and closes with Enter on its back button
		tv(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(XVal.scene instanceof XSTVGuide);
		host.frames(3);
		tv(KeyEvent.KEYCODE_ENTER);
		assertTrue(XVal.scene instanceof XSGame);
		// After the guide closes, the same message is still shown.
		assertNotNull(msg.Args);
		assertEquals("Variable 1 is at least 5.", msg.Args[2]);
	}

	/** a remote key: down and up, then the frame that reads it */
	void tv(int code) {
		host.key(code);
		host.frame();
	}
}
