package game.update;

import testkit.AppHost;
import static testkit.AppHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.orange.org_player_new_alone442885.R;

import java.io.File;

import game.scene.XSGame;
import game.scene.newAlone.AloneUpdateNew;
import game.scene.newAlone.CheckWeb;
import game.scene.newAlone.DownBox;
import game.scene.newAlone.Make_view;
import game.scene.newAlone.ShareScense;
import game.scene.newAlone.WIFIAutoUp;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XScrollbar;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameServer;

/** The update side's jobs, each from where the app joins it, against the game server stand-in serving a newer pack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.LegacyStorageRequest.class)
public class UpdateJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameServer server;
	AppHost host;

	@Before
	public void setUp() throws Exception {
		// Every test gets a fresh pack folder and server. proxyAll sends the app's traffic to that
		// server.
		server = new GameServer(NewerPack.write(tmp.newFolder("pack"))).start().proxyAll();
		server.apkVersion = null; // no newer APK unless a test offers one
		host = new AppHost(server);
	}

	@After
	public void tearDown() {
		if (XVal.scene instanceof AloneUpdateNew)
			XVal.scene.dispose(); // ends its text watcher
		server.stop();
	}

	@Test
	public void backgroundCheckNotifiesAndTheGameOpensTheCheck() throws Exception {
		host.launch().newGame();
		host.until(() -> host.notification(123) != null, 10000); // CheckUpService started by the game view
		Notification n = host.notification(123);
		assertTrue(shadowOf(n).getContentText().toString().startsWith("有更新了:"));
		n.contentIntent.send();
		AppHost.idle();
		// The notification's intent is handled by the time the looper is idle.
		assertEquals(1, DRemberValue.int_flag); // MupReceiver
		host.frame();
		assertTrue(XVal.scene instanceof CheckWeb);
		host.until(() -> XVal.scene instanceof AloneUpdateNew, 10000);
	}

	@Test
	public void wifiPromptLeadsToTheUpdateScreen() throws Exception {
		SPUtils.put(RuntimeEnvironment.getApplication(), "isfirst", 1); // not the first run
		host.launch().newGame();
		host.play(() -> XVal.scene instanceof WIFIAutoUp, 10000);
		host.frames(3);
		host.tap(get(XVal.scene, "conButton"), false); // the update screen; its download is job 3
		assertTrue(XVal.scene instanceof AloneUpdateNew);
	}

	@Test
	public void menuUpdateDownloadsPausesResumesAndRestartsOnTheNewPack() throws Exception {
		host.launch().newGame();
		assertFalse(NewerPack.running());
		host.openMenu("update");
		host.until(() -> XVal.scene instanceof AloneUpdateNew, 10000);
		AloneUpdateNew up = (AloneUpdateNew) XVal.scene;
		host.frames(3);
		// Kept at 1 until the pause shows and only raised at 178. The counts after that measure
		// what the paused download still fetches.
		server.pass = 1;
		// Only the button tagged "db" starts the download.
		for (XButton b : AppHost.<XButton[]>get(up, "upButtons"))
			if ("db".equals(b.tag))
				host.tap(b);
		// the first files are on their way: pause, let them land, nothing more is fetched
		host.until(() -> shares() > 0 && get(up, "but_stop") != null && (Boolean) get(up, "stop_but_isclick")
				&& host.notification(442885) != null
				&& String.valueOf(shadowOf(host.notification(442885)).getContentText()).contains("//"), 20000); // progress in the notification
		host.frame();
		host.tap(get(up, "but_stop"));
		host.until(() -> "暂停中...".equals(DRemberValue.laString), 5000);
		server.pass = Integer.MAX_VALUE;
		// Gives the requests already made time to land. fetched below changed shows the pause came
		// before the end.
		Thread.sleep(2500);
		int fetched = shares();
		assertTrue(fetched < NewerPack.changed);
		// No new shareres request during another 1.5 s shows that the paused download fetches
		// nothing more.
		Thread.sleep(1500);
		assertEquals(fetched, shares());
		host.tap(get(up, "but_stop")); // resume
		host.until(() -> (Integer) get(up, "isupOver") == 1, 30000);
		assertEquals(100, AppHost.<XScrollbar>get(up, "scrollbar").value); // and on screen
		// At least changed, not exactly, because the resumed download may fetch a body again.
		assertTrue(shares() >= NewerPack.changed);
		host.until(() -> "下载完成。".equals(shadowOf(host.notification(442885)).getContentText()), 5000); // posted after the screen is told
		String upDir = DRemberValue.upPathBase + "442885/";
		// The update adds pictures and story, so its game.oge must be larger than the installed
		// one.
		assertTrue(new File(upDir + "game.oge").length() > new File(DRemberValue.PathBase + "game.oge").length());
		// "开始游戏": leave the update screen; the new pack replaces the old and the game starts again
		host.frames(2);
		host.tap(get(up, "but_close_upButton"));
		host.until(() -> get(host.player, "gScene") != null, 10000);
		host.loaded();
		// The update folder is gone once the new pack has replaced the old.
		assertFalse(new File(upDir).exists());
		assertTrue(NewerPack.running());
		host.frameUntil(XSGame.class, 100); // back where the player was, on the new pack
	}

	@Test
	public void apkCheckAtStartDownloadsTheNewApk() throws Exception {
		// Any version set here makes the server offer a newer APK at start.
		server.apkVersion = "1.1";
		host.launch();
		host.play(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(server.base() + "/apk/app.apk", downloadRequested());
	}

	@Test
	public void forcedApkUpdateRefusedEndsTheGame() throws Exception {
		server.apkVersion = "1.1";
		// With the update forced, refusing it must end the app with status 0 and finish the player
		// activity.
		server.forceSwitch = "1";
		host.launch();
		host.play(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertEquals(0, AppHost.exitStatus(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppHost.idle();
		}));
		assertTrue(host.player.isFinishing());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void orangeMenuSharesMoreMakeAndReturn() throws Exception {
		host.launch().newGame();
		// share: the screenshot it saves goes to the share SDK, which answers (no client installed)
		host.openMenu("share");
		assertTrue(XVal.scene instanceof ShareScense);
		String shot = XGameValue.GamePath + "aa.png0";
		host.until(() -> new File(shot).length() > 0, 5000);
		XSprite answer = get(XVal.scene, "botton_title");
		// Nothing is drawn in the answer area before a share target is tapped.
		assertFalse(drawn(answer.getBitmap()));
		host.tap(AppHost.<XButton[]>get(XVal.scene, "buts")[2]); // QQ
		assertTrue(drawn(answer.getBitmap())); // "分享失败": no QQ client here
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSGame);
		// more: the box app is not installed, so the box download
		host.openMenu("more");
		assertTrue(XVal.scene instanceof DownBox);
		host.tap(get(XVal.scene, "downButton"));
		assertEquals(server.base() + "/apk/app.apk", downloadRequested());
		host.tap(get(XVal.scene, "closeButton"));
		// make: its page in a web view, and its back button
		host.openMenu("make");
		assertTrue(XVal.scene instanceof Make_view);
		host.tap(get(XVal.scene, "joinButton"));
		WebView web = host.player.findViewById(R.id.webView);
		assertEquals("http://bbs.example/", shadowOf(web).getLastLoadedUrl());
		host.player.findViewById(R.id.a_back).performClick();
		AppHost.idle();
		assertTrue(XVal.scene instanceof XSGame);
		// return
		host.openMenu("exit");
		assertTrue(XVal.scene instanceof XSGame);
	}

	@Test
	public void apkDownloadAsksForItsPathEncoded() throws Exception {
		host.launch();
		// The file name holds Chinese characters and a space, and both must come out
		// percent-encoded.
		new DownloadApp(XVal.context, new Handler(Looper.getMainLooper())).downloadapk(server.base() + "/apk/橙光 app.apk");
		assertEquals(server.base() + "/apk/%B3%C8%B9%E2%20app.apk", downloadRequested()); // its path in GB2312, as encodeGB writes it
	}

	/**
	 * True at the first non-zero pixel. A fully transparent or zero-sized bitmap gives false.
	 */
	static boolean drawn(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) != 0)
					return true;
		return false;
	}

	/** the one download the app handed to the DownloadManager */
	String downloadRequested() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		for (long id = 0; ; id++)
			if (shadowOf(dm).getRequest(id) != null)
				return shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
	}

	int shares() {
		return NewerPack.shares(server);
	}
}
