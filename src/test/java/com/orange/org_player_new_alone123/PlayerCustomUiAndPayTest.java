package com.orange.org_player_new_alone123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testkit.AppHost.get;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import game.canvas.CMain;
import game.scene.XSCUI;
import game.scene.XSGame;
import game.scene.newAlone.WIFIAutoUp;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import main.zhangyue.MyUtils;
import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import testkit.AppHost;
import testkit.GameBuilder;

/** Jobs 6 and 7 from the start: the custom UI screen and the float button; a purchase in the story. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCustomUiAndPayTest {
	/**
	 * Two device IDs, so a record bound to the first can be tried on the second.
	 */
	static final String PHONE_A = "356938035643809", PHONE_B = "490154203237518";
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
		phone(PHONE_A);
	}

	@After
	public void tearDown() {
		// Later tests start unpaid again.
		PayTask.answer = PayTask.UNPAID;
		server.stop();
	}

	void phone(String id) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(id);
	}

	/** a new process from the launcher */
	AppHost launch() {
		return host = new AppHost(server).launch();
	}

	/** a finger down and up at a point of the game screen */
	void touch(float gx, float gy) {
		// Game coordinates are scaled and shifted into view coordinates.
		host.touch(XVal.SceneDX + gx * XVal.SZoom, XVal.SceneDY + gy * XVal.SZoom);
	}

	/** the player goes on in the story: a choice takes its first entry, a typed-out text is touched, the Wi-Fi update offer is declined */
	void play(BooleanSupplier until) {
		// Each play call gives up after 60 seconds.
		long end = System.currentTimeMillis() + 60000;
		while (!until.getAsBoolean()) {
			assertTrue("timed out in " + XVal.scene, System.currentTimeMillis() < end);
			CMain c = XGameValue.canvas;
			// A text choice comes before a button choice.
			List<XButton> choice = !c.TextChoice.usedLits.isEmpty() ? c.TextChoice.usedLits : c.ButtonChoice.usedLits;
			if (XVal.scene instanceof WIFIAutoUp) {
				host.frames(3);
				host.tap(get(XVal.scene, "cannelButton"));
			} else if (XVal.scene instanceof XSGame && !choice.isEmpty())
				host.tap(choice.get(0));
			else if (XVal.scene instanceof XSGame && c.message.IsShowing() && c.message.MessageTextIsNull())
				touch(480, 450);
			else
				host.frame();
		}
	}

	boolean says(String text) {
		String[] a = XGameValue.canvas.message.Args;
		// The raw text in Args[2] is compared, and only once it is fully typed.
		return XVal.scene instanceof XSGame && a != null && a[2].equals(text) && XGameValue.canvas.message.MessageTextIsNull();
	}

	Object control(int i) {
		return AppHost.<List<?>>get(XVal.scene, "controls").get(i);
	}

	@Test
	public void customScreenAndFloatButtonShowTheVariablesAndRunTheirEvents() throws Exception {
		launch().newGame();
		play(() -> XVal.scene instanceof XSCUI);
		host.frames(3);
		assertEquals("Custom screen", get(control(0), "shown")); // string 2, set by its load events
		assertEquals("0", get(control(1), "shown")); // variable 6
		host.tap(get(control(2), "button")); // add: variable 6 + 1, then the screen redraws
		host.frames(3);
		assertEquals(1, XGameValue.system.vars.GetVar(6));
		assertEquals("1", get(control(1), "shown"));
		host.tap(get(control(3), "button")); // back to the game
		play(() -> says("Back from the custom screen."));
		XSprite image = XGameValue.canvas.xFloatButton.controlFathers[0].sprites.get(0);
		XSprite var7 = XGameValue.canvas.xFloatButton.controlFathers[0].sprites.get(1);
		assertEquals(0, ((Hashtable<?, ?>) var7.tag).get("text"));
		touch(image.x + 10, image.y + 10); // variable 7 + 1
		host.frames(3);
		assertEquals(1, XGameValue.system.vars.GetVar(7));
		assertEquals(1, ((Hashtable<?, ?>) var7.tag).get("text"));
	}

	@Test
	public void theGameMenuOpensTheCustomScreenTheDataNames() throws Exception {
		GameBuilder g = new GameBuilder();
		g.menuIndex = 0;
		GameBuilder.Cui c = new GameBuilder.Cui();
		c.controls.add(new GameBuilder.Ctl(2, 380, 180, "", "", 3, 0));
		g.cuis.add(c);
		g.story(1, "Start").var(3, 0, 42).text("Guide", "Open the menu.").e(208);
		host = new AppHost(server);
		// The game is written where the app keeps its installed pack, in place of the sample.
		g.write(new File(DRemberValue.PathBase)); // the game the app keeps (as after an update)
		host.launch().newGame();
		play(() -> says("Open the menu."));
		host.key(KeyEvent.KEYCODE_MENU);
		host.frames(3);
		assertTrue(XVal.scene instanceof XSCUI);
		assertEquals("42", get(control(0), "shown"));
		host.key(KeyEvent.KEYCODE_BACK); // the screen closes on the key
		host.frame();
		assertTrue(XVal.scene instanceof XSGame);
	}

	int paid() {
		return XGameValue.system.varsEx.GetVar(GameBuilder.SAMPLE_PAY_VAR);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aPurchaseStaysUnpaidAndItsRecordHoldsOnlyOnItsPhone() throws Exception {
		launch().newGame();
		play(() -> says("Purchase requested."));
		host.until(() -> "支付失败，购买未完成".equals(toast()), 10000);
		assertTrue(PayTask.lastOrder.contains("\"vid\":" + GameBuilder.SAMPLE_VID));
		play(() -> says("The purchase was not completed."));
		assertEquals(0, paid());
		// An unpaid purchase writes no record.
		assertEquals("", MyUtils.ReadFile());
		// on the next run the player pays (the stand-in answers paid only here)
		PayTask.answer = "resultStatus={9000};memo={};result={}";
		launch().newGame();
		play(() -> says("Purchase requested."));
		host.until(() -> "购买成功".equals(toast()), 10000);
		play(() -> says("Thank you for your purchase."));
		PayTask.answer = PayTask.UNPAID;
		String record = MyUtils.ReadFile();
		assertTrue(record.contains(PHONE_A) && record.contains("\"key\":" + GameBuilder.SAMPLE_PAY_VAR));
		// a restart on the same phone: the purchase is back
		launch().frame();
		// The paid variable is restored from the record on launch.
		assertEquals(1, paid());
		// the record damaged on the phone comes back from its backup
		File file = new File(XGameValue.fileurl, "comm.chengguang");
		// The record is cut to half its length.
		Files.write(file.toPath(), Arrays.copyOf(Files.readAllBytes(file.toPath()), (int) file.length() / 2));
		launch().frame();
		assertEquals("发现本地文件损坏 已恢复", toast());
		assertEquals(1, paid());
		// the record taken to another phone is reset
		phone(PHONE_B);
		launch().frame();
		// A record bound to another device ID is reset, with its purchases dropped.
		assertEquals("发现本地文件损坏 已重置", toast());
		assertEquals(0, paid());
		record = MyUtils.ReadFile();
		assertTrue(record.contains(PHONE_B) && !record.contains("\"key\""));
	}
}
