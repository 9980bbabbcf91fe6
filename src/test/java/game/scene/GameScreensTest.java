/*
 * Robolectric tests that build small games with GameBuilder, write them to a temporary folder and
 * run the game scene directly through XRun and a stub GL, one frame at a time, on a 960x540 mdpi
 * screen. start sets the same static XGameValue and DRemberValue state the loading path sets, then
 * jumps to story 1. touch, tap and drag convert game coordinates to screen pixels and step a
 * frame, so a test reads each result after the frame that handled the input. The tests cover
 * message typing and the backlog, auto mode, shake, TV keys, choices, a custom UI, CG and BGM
 * unlocks, variable events, settings, weather and a purchase. tearDown resets the static values
 * that tests change.
 */
package game.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alipay.sdk.app.PayTask;

import meltera.activity.run.XRun;
import meltera.activity.run.XView;
import meltera.rt.XButton;
import meltera.rt.XCheck;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import game.canvas.CMain;
import game.canvas.CMessage;
import game.canvas.CWeather;
import game.data.DGameSystem;
import game.data.DMain;
import game.data.DSetting;
import game.interpreter.IMain;

import java.io.File;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import main.alipay.Aplipayinfo;
import main.box.data.DGameSource;
import main.box.data.DNewDoods;
import main.box.data.DRemberValue;
import main.rbrs.OStreamToRes;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;
import main.zhangyue.MyUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.GameServer;
import standin.StubGL;
import testkit.AppHost;
import testkit.GameBuilder;

/** the game scene's jobs on small games, run frame by frame as the player runs them (screen = game size) */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreensTest {
	/**
	 * A fresh folder tree for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Its gl is handed to every frame.
	 */
	StubGL stub = new StubGL();
	XRun run;
	XView view;
	File dir;

	/** loads the game as GameLoadView and XOStart do and starts story 1 in the game scene */
	void start(GameBuilder g) throws Exception {
		dir = tmp.newFolder();
		// The game is read from the written folder instead of the assets.
		DRemberValue.sourceFromAssets = false;
		// A media player opened on a file descriptor reports the source "oge@" plus its offset, so
		// a test can match it against a resource's position in the pack.
		DataSource.setFileDescriptorTransform((fd, offset) -> "oge@" + offset);
		// Every media source reports a 60000 ms duration and no preparation delay, so playback can
		// be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		g.write(dir);
		// GamePath must be set before DGameSource reads the resource table from it.
		XGameValue.GamePath = dir.getPath() + "/";
		XGameValue.resMap = new DGameSource(XGameValue.GamePath).resFiles;
		XGameValue.stos = new OStreamToRes();
		XGameValue.isNew = true;
		DRemberValue.gameDataLack = false;
		// A plain activity serves as the context for the view.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The view takes the game's own size and starts on XSGame.
		view = new XView(a, g.width, g.height, XSGame.class);
		run = new XRun(view);
		XGameValue.data = new DMain();
		XGameValue.system = new DGameSystem();
		// The font reads data.System, so data must be built first; canvas and logic come after the
		// system state they use.
		XGameValue.font = new XTOFont(XGameValue.data.System.FontName, XGameValue.data.System.FontSize);
		XGameValue.canvas = new CMain();
		XGameValue.logic = new IMain();
		XGameValue.logic.JumpStory(1);
		// Messages wait for a touch unless a test turns auto mode on.
		XGameValue.system.autoRun = false;
		XGameValue.CUIFromIndex = -1;
		XGameValue.IsButtonTwice = false; // the game view takes single touches (OrgPlayerActivity)
		// The input flags are static; clearing them drops touches left over from a previous test.
		XInput.OnTouchUp = false;
		XInput.OnTouchDown = false;
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			run.frame(stub.gl);
	}

	void touch(int action, float gx, float gy) {
		long t = SystemClock.uptimeMillis();
		// Screen point = SceneDX + game point × SZoom; for example, game x 500 with SceneDX 0 and
		// SZoom 1 gives screen x 500.
		view.onTouchEvent(MotionEvent.obtain(t, t, action, XVal.SceneDX + gx * XVal.SZoom, XVal.SceneDY + gy * XVal.SZoom, 0));
		// One frame, so the scene reads the event before the next one arrives.
		frames(1);
	}

	/** a short tap: down for a frame, up for one */
	void tap(float gx, float gy) {
		touch(MotionEvent.ACTION_DOWN, gx, gy);
		touch(MotionEvent.ACTION_UP, gx, gy);
	}

	int var(int i) {
		return XGameValue.system.vars.GetVar(i);
	}

	/**
	 * Counts the pixels with nonzero alpha, so more drawn text gives a larger count.
	 */
	static int inked(XSprite s) {
		Bitmap b = s.getBitmap();
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (Color.alpha(b.getPixel(x, y)) > 0)
					n++;
		return n;
	}

	@Test
	public void messageTypesOutWaitsForATouchAndLandsInTheBacklog() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").var(1, 0, 3).text("Ann", "Hi \\v[1] \\c[255,0,0]red").var(2, 0, 1).text("Ann", "Next").e(210, "99999");
		start(g);
		frames(2);
		CMessage m = XGameValue.canvas.message;
		// After two frames only part of the text is drawn.
		int early = inked(m.TalkMsg);
		assertTrue(early > 0);
		assertFalse(m.MessageTextIsNull());
		frames(20);
		assertTrue(m.MessageTextIsNull());
		assertTrue(inked(m.TalkMsg) > early);
		frames(60);
		// Even after 60 more frames the story does not go on without a touch.
		assertEquals(0, var(2));
		// The backlog holds the text with \v[1] replaced by 3 and the colour code removed.
		assertEquals("Ann：Hi 3 red", XGameValue.system.replay.replay.get(0));
		// The tap moves on: var 2 is set and the next message starts typing.
		tap(500, 450);
		assertEquals(1, var(2));
		assertFalse(m.MessageTextIsNull());
		// a tap while it types finishes the text and does not go on
		tap(500, 450);
		assertTrue(m.MessageTextIsNull());
		assertTrue(m.IsShowing());
		// Both messages are in the backlog, and no third step ran.
		assertEquals(2, XGameValue.system.replay.replay.size());
	}

	@Test
	public void autoModeGoesOnByItselfAfterTheWait() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").text("", "Auto").var(2, 0, 1).e(210, "99999");
		start(g);
		XGameValue.system.autoRun = true;
		XGameValue.AutoWaitCount = 30;
		// 29 frames with a wait of 30 are not enough; 10 more are.
		frames(4 + 25);
		assertEquals(0, var(2));
		frames(10);
		assertEquals(1, var(2));
	}

	@Test
	public void theShakeEventShakesTheScreenForItsTime() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(302, "5", "5", "0", "20").e(210, "99999");
		start(g);
		frames(4);
		// While the shake lasts, the viewport is offset; 60 frames later it is back at 0.
		assertTrue(Math.abs(XGameValue.canvas.viewport.ox) > 0);
		frames(60);
		assertEquals(0, XGameValue.canvas.viewport.ox);
	}

	@Test
	public void tvKeysCallUpTheGuideAndTheAutoSpeed() throws Exception {
		XVal.isTV = true;
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(210, "99999");
		start(g);
		frames(1);
		// 20 is Android's DPAD_DOWN key code; the same key opens the guide and closes it.
		view.onKeyUp(20, null);
		frames(1);
		assertTrue(XVal.scene instanceof XSTVGuide);
		view.onKeyUp(20, null);
		frames(1);
		assertTrue(XVal.scene instanceof XSGame);
		// 10 is Android's key code for 3, which opens the auto speed screen.
		view.onKeyUp(10, null);
		frames(1);
		assertTrue(XVal.scene instanceof XSTVAutoPlaySpeed);
	}

	@Test
	public void aTextChoiceJumpsToTheBranchTouched() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(101, "Red", "Blue").in().e(108, "Red").in().var(3, 0, 1).out()
				.e(108, "Blue").in().var(3, 0, 2).out().out().e(102).var(4, 0, 1).e(210, "99999");
		start(g);
		frames(30);
		List<XButton> choices = XGameValue.canvas.TextChoice.usedLits;
		assertEquals(2, choices.size());
		XButton blue = choices.get(1);
		// Taps 20,20 inside the second button's top-left corner.
		tap(blue.getX() + 20, blue.getY() + 20);
		frames(2);
		assertEquals(2, var(3));
		assertEquals(1, var(4));
		// Once chosen, the choice buttons are cleared.
		assertEquals(0, XGameValue.canvas.TextChoice.usedLits.size());
	}

	@Test
	public void aCustomUiRunsItsEventsAndItsButtons() throws Exception {
		// The sample game's data is kept, but its stories are replaced by this one.
		GameBuilder g = GameBuilder.sample(false);
		g.stories.clear();
		g.story(1, "Start").e(214, "0").e(210, "1").var(8, 0, 1).e(210, "99999");
		start(g);
		frames(5);
		assertTrue(XVal.scene instanceof XSCUI);
		assertEquals(0, XGameValue.CUIFromIndex);
		assertEquals("Custom screen", XGameValue.system.string.GetString(2));
		assertEquals(0, var(8));
		tap(310, 310); // var 6 += 1, then 150 redraws
		frames(2);
		assertEquals(1, var(6));
		tap(550, 310); // 151: back to the game
		frames(3);
		assertTrue(XVal.scene instanceof XSGame);
		assertEquals(1, var(8));
	}

	@Test
	public void unlockedCgAndBgmShowOpenAfterARestart() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(210, "5").e(308, "0").e(307, "0").e(210, "99999");
		start(g);
		XSCG cg = new XSCG(false);
		// Before the story has run, the slot's tag is null, which is its locked state.
		assertNull(cg.buttons[0].tag);
		cg.dispose();
		frames(10);
		// restart: the unlocks come back from huge.oge
		XGameValue.system = new DGameSystem();
		XVal.scene = cg = new XSCG(true);
		frames(1);
		// The pixel at 14,14 lies inside the first slot's thumbnail.
		int open = cg.buttons[0].getSprite().getBitmap().getPixel(4 + 10, 4 + 10);
		// The expected colour is opaque with the low 24 bits of the image path's hash code, so the
		// open slot shows cg1's own picture.
		assertEquals(0xff000000 | ("Graphics/Background/cg1.png".hashCode() & 0xffffff), open);
		tap(60 + 50, 80 + 50);
		assertNotNull(cg.whole);
		final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every media player created from here on.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> played.add(shadow));
		XVal.scene = new XSBGM(true);
		frames(1);
		tap(60 + 50, 80 + 50);
		// The same "oge@" form as the transform in start, using the BGM's start position in the
		// resource pack.
		DataSource bgm = DataSource.toDataSource("oge@" + XGameValue.resMap.get("audio/bgm/bgm.wav").startPos);
		int n = 0;
		for (ShadowMediaPlayer p : played)
			if (bgm.equals(p.getDataSource()))
				n++;
		// Exactly one player was opened on the BGM.
		assertEquals(1, n);
	}

	@Test
	public void aChoiceWithoutTheAdvancedHeaderWaitsForTheTouch() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(1010, "Red", "Blue").in().e(108, "Red").in().var(3, 0, 1).out()
				.e(108, "Blue").in().var(3, 0, 2).out().out().e(102).e(210, "99999");
		start(g);
		frames(30);
		List<XButton> choices = XGameValue.canvas.TextChoice.usedLits;
		assertEquals(0, var(3));
		assertEquals(2, choices.size());
		XButton red = choices.get(0);
		tap(red.getX() + 20, red.getY() + 20);
		frames(2);
		assertEquals(1, var(3));
	}

	@Test
	public void anAdvancedChoiceListsItsChoicesInOrderAndReadsARectangleCondition() throws Exception {
		GameBuilder g = new GameBuilder();
		// "B" shows only while the finger moves over the whole screen: not at the start
		g.story(1, "Start").e(1010, "ORGTEXT|3", "1", "0", "0", "0", "", "", "0", "0",
				"A", "", "B", "MO,0,0,0,960,540,0,0", "C", "")
				.in().e(108, "A").e(108, "B").e(108, "C").out().e(102).e(210, "99999");
		start(g);
		frames(30);
		List<XButton> choices = XGameValue.canvas.TextChoice.usedLits;
		// B is hidden, so two buttons remain, keeping their indices 0 and 2 and their
		// top-to-bottom order.
		assertEquals(2, choices.size());
		assertEquals(0, choices.get(0).index);
		assertEquals(2, choices.get(1).index);
		assertTrue(choices.get(0).getY() < choices.get(1).getY());
	}

	@Test
	public void variableEventsTakeDecimalsZeroDivisorsAndEqualRandomBounds() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(207, "1", "0", "0", "2.5")
				.e(213, "1", "0", "0", "7").e(213, "1", "4", "0", "0")
				.e(213, "2", "0", "0", "7").e(213, "2", "5", "0", "0")
				.e(213, "3", "0", "2", "5|5").e(213, "4", "0", "2", "5").var(2, 0, 1).e(210, "99999");
		start(g);
		XGameValue.fileurl = dir.getPath(); // where the extended variables are kept
		frames(2);
		// The decimal value 2.5 ends up as 2 in variable 1.
		assertEquals(2, var(1));
		// Divisions by zero leave the extended variables at 0.
		assertEquals(0, XGameValue.system.varsEx.GetVar(1));
		assertEquals(0, XGameValue.system.varsEx.GetVar(2));
		int r = XGameValue.system.varsEx.GetVar(4); // no upper bound: up to 10, as for the variables
		assertTrue(r >= 5 && r < 10);
		assertEquals(1, var(2));
	}

	@Test
	public void settingsWithSomeBarsAndChecksHiddenWorkTheOnesShown() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(210, "99999");
		start(g);
		// The settings are changed before the first frame of the system screen reads them.
		DSetting s = XGameValue.data.System.Setting;
		s.ShowAuto = false; // the full screen / window checks alone
		s.ShowFull = true;
		s.WinButton.x = 420;
		s.WinButton.y = 360;
		s.ShowBGM = false; // the SE and voice bars alone
		frames(1);
		XVal.scene = new XSSystem(false);
		frames(1);
		// 430,370 falls inside the window button moved to 420,360, so the second check is selected
		// and the first is not.
		tap(430, 370);
		List<XCheck> checks = AppHost.get(XVal.scene, "checks");
		assertTrue(checks.get(1).selected);
		assertFalse(checks.get(0).selected);
		// 60 into the 300-wide bar starting at 330 gives 60 / 300 × 100 = 20.
		drag(330 + 60, 220 + 10); // SE bar (300 wide)
		assertEquals(20, XGameValue.system.SeV);
		// Likewise 150 / 300 × 100 = 50 for the voice bar, and the SE value stays at 20.
		drag(330 + 150, 290 + 10); // voice bar
		assertEquals(50, XGameValue.system.VoiceV);
		assertEquals(20, XGameValue.system.SeV);
	}

	@Test
	public void theWeatherIsLiveAfterAClearAndGoesWhenSetToNone() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(210, "99999");
		start(g);
		frames(1);
		XGameValue.canvas.Clear(); // as loading a save does
		CWeather w = XGameValue.canvas.weather;
		XSprite[] drops = AppHost.get(w, "sprites");
		// After Clear, the drop sprites still have their bitmaps.
		assertNotNull(drops[0].getBitmap());
		w.SetWeatherType(3);
		frames(2);
		assertTrue(drops[0].visible);
		// Setting the type to 0 hides every drop.
		w.SetWeatherType(0);
		frames(1);
		for (XSprite d : drops)
			assertFalse(d.visible);
	}

	/** a finger down on the place, moved, and up */
	void drag(float gx, float gy) {
		touch(MotionEvent.ACTION_DOWN, gx, gy);
		touch(MotionEvent.ACTION_MOVE, gx, gy);
		touch(MotionEvent.ACTION_UP, gx, gy);
	}

	/** waits for the background threads, running the main looper's messages */
	void until(Callable<Boolean> c) throws Exception {
		// Up to 500 rounds of 20 ms, about 10 s, idling the main looper so posted callbacks run;
		// it then asserts, so a timeout fails the test.
		for (int i = 0; i < 500 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(c.call());
	}

	@Test
	public void aPurchaseStaysUnpaidUnlessTheAnswerIsPaid() throws Exception {
		GameBuilder g = new GameBuilder();
		g.story(1, "Start").e(200, "PA|5", "0", "101", "0", "0").in().e(210, "1").out().e(201).e(210, "99999");
		g.story(2, "Restore").e(200, "PA|5", "1", "101", "0", "0").in().e(210, "1").out().e(201).e(210, "99999");
		start(g);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		XGameValue.fileurl = dir.getPath();
		// Records the purchase code writes go into the temporary folder.
		DRemberValue.PathBase = dir.getPath() + "/";
		DNewDoods good = new DNewDoods();
		// Its vid, 101, is the goods id the purchase event asks for.
		good.setVid(101);
		good.setName("Full story");
		good.setFlower("6");
		DRemberValue.goods = new ArrayList<DNewDoods>();
		DRemberValue.goods.add(good);
		// A fresh RSA pair: the private key, in Base64, signs the order, and the public key checks
		// it below.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair keys = gen.generateKeyPair();
		DRemberValue.aplipayinfo = new Aplipayinfo();
		DRemberValue.aplipayinfo.setRSA_PRIVATE(android.util.Base64.encodeToString(keys.getPrivate().getEncoded(), 0));
		// A local server over the game folder, stopped in finally.
		GameServer server = new GameServer(dir).start().proxyAll();
		try {
			frames(1);
			// A toast marks that the unpaid answer has been handled.
			until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(0, XGameValue.system.varsEx.GetVar(5));
			// No local record is written for an unpaid purchase.
			assertEquals("", MyUtils.ReadFile());
			// the order was signed with the game's key
			String order = PayTask.lastOrder;
			// The signed text is everything before &sign="; the value starts 7 characters later,
			// after &sign=", and is URL-decoded, then Base64-decoded.
			int s = order.indexOf("&sign=\"");
			Signature v = Signature.getInstance("SHA1WithRSA");
			v.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keys.getPublic().getEncoded())));
			v.update(order.substring(0, s).getBytes("UTF-8"));
			String sign = java.net.URLDecoder.decode(order.substring(s + 7, order.indexOf('"', s + 7)), "UTF-8");
			assertTrue(v.verify(android.util.Base64.decode(sign, 0)));

			// The answer the stub PayTask returns next.
			PayTask.answer = "resultStatus={9000};memo={};result={}";
			XGameValue.logic.JumpStory(1);
			frames(1);
			until(() -> XGameValue.system.varsEx.GetVar(5) == 1);
			// The local record now holds key 5.
			assertTrue(MyUtils.ReadFile().contains("\"key\":5"));
			// restoring the purchase applies the local record again
			XGameValue.system.varsEx.SetVar(5, 0);
			XGameValue.logic.JumpStory(2);
			frames(1);
			assertEquals(1, XGameValue.system.varsEx.GetVar(5));
		} finally {
			server.stop();
		}
	}

	@After
	public void tearDown() {
		// These are static, so each test here resets them to their defaults for the next test.
		PayTask.answer = PayTask.UNPAID;
		PayTask.lastOrder = null;
		XGameValue.AutoWaitCount = 60;
		XVal.isTV = false;
	}
}
