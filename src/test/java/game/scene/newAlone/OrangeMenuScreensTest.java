/*
 * Drives the orange menu's share, update-check and update screens under Robolectric against a
 * local GameServer that serves the pack NewerPack writes, with proxyAll routing the app's requests
 * to it. Each test launches the app through AppHost, opens or installs a scene, then steps frames
 * or polls a condition with a timeout, reading private scene fields by name through AppHost.get.
 * Tests change JVM-wide state: the default ProxySelector, server.pass, and the text-watcher
 * threads AloneUpdateNew starts. tearDown puts these back so that one test's proxy or stalled
 * download does not reach the next.
 */
package game.scene.newAlone;

import testkit.AppHost;
import static testkit.AppHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import game.scene.XSGame;
import game.update.NewerPack;
import game.update.UpdateForAlone;
import game.update.UpdateGetInfo;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.GameServer;

/** The orange menu's screens (share, update check, update screens) against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.LegacyStorageRequest.class)
public class OrangeMenuScreensTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	GameServer server;
	AppHost host;
	/**
	 * Taken when the test instance is built, before setUp runs; tearDown restores it, and refuse
	 * hands every URI it does not refuse to it.
	 */
	ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void setUp() throws Exception {
		// The pack is written into a fresh TemporaryFolder for each test, so no download sees
		// another test's files.
		server = new GameServer(NewerPack.write(tmp.newFolder("pack"))).start().proxyAll();
		server.apkVersion = null;
		host = new AppHost(server);
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(proxies);
		// Lifts any hold a test put on pack files (pass = 0 makes them wait), so blocked download
		// threads can finish before the server stops.
		server.pass = Integer.MAX_VALUE;
		if (XVal.scene instanceof AloneUpdateNew) // ends its text watcher, also one that had not yet begun its loop
			host.until(() -> {
				XVal.scene.dispose();
				return watchers().isEmpty();
			}, 5000);
		server.stop();
	}

	@Test
	public void detailShareStartsThroughShow() {
		final List<String> answers = new ArrayList<String>();
		detailShare(answers).show(2); // QQ: the share SDK answers (no client here)
		AppHost.idle();
		// Exactly one answer arrives, formatted by detailShare as type, a space and the platform
		// name; only the name is checked, and the type is left open.
		assertEquals(1, answers.size());
		assertTrue(answers.get(0).endsWith(" QQ"));
	}

	@Test
	public void detailShareReportsACompletedShareAsSuccess() {
		final List<String> answers = new ArrayList<String>();
		// Calls the completion callback directly with action 9 and an empty result map, without
		// going through show.
		detailShare(answers).onComplete(ShareSDK.getPlatform(QQ.NAME), 9, new HashMap<String, Object>());
		assertEquals(Collections.singletonList("1 QQ"), answers); // SHARE_SUCCESS
	}

	@Test
	public void shareAnswerAfterTheShareScreenClosed() {
		host.launch().newGame();
		host.openMenu("share");
		ShareScense share = (ShareScense) XVal.scene;
		// Back closes the share screen, so the three callbacks below reach a scene that is no
		// longer current.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSGame);
		share.onComplete(ShareSDK.getPlatform(QQ.NAME), 9, new HashMap<String, Object>());
		share.onCancel(ShareSDK.getPlatform(QQ.NAME), 9);
		share.onError(ShareSDK.getPlatform(QQ.NAME), 9, new IllegalStateException());
		// One frame lets any scene change those callbacks queued take effect; the game scene must
		// still be current afterwards.
		host.frame();
		assertTrue(XVal.scene instanceof XSGame);
	}

	@Test
	public void bigPackCheckWithoutGameInfoShowsTheTipAndLetsThePlayerBack() throws Exception {
		host.launch().newGame();
		DRemberValue.type = 1; // the big pack is installed
		refuse("www.game-portal.", new ArrayList<String>()); // the game info host does not answer
		host.openMenu("update");
		assertTrue(XVal.scene instanceof CheckWeb);
		// Waits up to 10 s for the check scene's private event_web_state flag to turn true before
		// pressing back.
		host.until(() -> (Boolean) get(XVal.scene, "event_web_state"), 10000);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSGame);
	}

	@Test
	public void downloadWaitingForANetworkStartsWhenWifiComesOn() {
		host.launch().newGame();
		// Fills the static DRemberValue update fields by hand, then installs NewAloneUpdate
		// directly as the scene instead of entering it from the menu.
		DRemberValue.alone = new UpdateForAlone(XVal.context);
		DRemberValue.listInfo = new UpdateGetInfo().getInfo(XGameValue.GameGindex);
		XVal.scene = new NewAloneUpdate();
		// play runs until the screen has built its buts array; three more frames then pass before
		// any tap.
		host.play(() -> get(XVal.scene, "buts") != null, 10000);
		host.frames(3);
		host.tap(AppHost.<XButton[]>get(XVal.scene, "buts")[2]); // 最近更新
		// With no network, the download tap brings up the tip instead of starting the download.
		network(false);
		host.tap(get(XVal.scene, "but_download"));
		host.play(() -> get(XVal.scene, "mobXBut") != null, 10000); // 温馨提示: no network
		List<String> asked = new Vector<String>();
		refuse("api.game-config.", asked); // the download's first request, refused: nothing runs on
		// Turning Wi-Fi on and stepping one frame must start the waiting download: its first
		// request passes through the selector and is recorded, and wifiXBut stays null.
		network(true);
		host.frame();
		assertNull(get(XVal.scene, "wifiXBut"));
		assertTrue(asked.toString(), asked.toString().contains("cfg.php"));
	}

	@Test
	public void failedUpdateRestartsWithOneWatcher() throws Exception {
		host.launch().newGame();
		host.openMenu("update");
		host.until(() -> XVal.scene instanceof AloneUpdateNew, 10000);
		host.frames(3);
		server.pass = 0; // the pack's files wait
		// Taps every update button whose tag is db.
		for (XButton b : AppHost.<XButton[]>get(XVal.scene, "upButtons"))
			if ("db".equals(b.tag))
				host.tap(b);
		// Waits until a resource body has been requested and the status text shows the connecting
		// state, so the download is held mid-transfer by pass = 0.
		host.until(() -> server.requests.toString().contains("/shareres/") && String.valueOf(DRemberValue.laString).startsWith("连接中"), 20000);
		assertEquals(1, watchers().size());
		final Thread first = watchers().iterator().next();
		DRemberValue.laString = "error"; // what the download reports when it fails
		// A restart shows as the watcher set no longer being the set holding only the first
		// thread.
		host.until(() -> !watchers().equals(Collections.singleton(first)), 10000); // restarted
		// Once the first thread has died exactly one watcher must remain, so the restart replaced
		// it instead of adding a second.
		host.until(() -> !first.isAlive(), 3000);
		assertEquals(1, watchers().size());
	}

	/** a detail page's share, its answers kept as "type platform" */
	static AdetailShare detailShare(final List<String> answers) {
		// A real Activity gives AdetailShare its context; the callback joins type and platform
		// name with a space, so type 1 on QQ gives "1 QQ".
		return new AdetailShare(Robolectric.setupActivity(Activity.class), "share.png", "", new AdetailShare.OnShareFinish() {
			public void OnFinish(int type, String friendName) {
				answers.add(type + " " + friendName);
			}
		});
	}

	/** the threads that watch the update's text for the update screen */
	static Set<Thread> watchers() {
		Set<Thread> s = new HashSet<Thread>();
		// Keeps a thread if any frame of its stack is a run method of a class nested in
		// AloneUpdateNew (name after the outer name and a $); the set adds a thread with several
		// such frames only once.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith(AloneUpdateNew.class.getName() + "$") && e.getMethodName().equals("run"))
					s.add(t.getKey());
		return s;
	}

	/** requests to the host go to a closed port; the URIs asked for are kept */
	void refuse(final String host, final List<String> asked) {
		final int closed;
		try {
			// Port 0 asks the system for a free port; closing the socket at once leaves a port
			// nothing listens on, so connections to it are refused.
			ServerSocket s = new ServerSocket(0);
			closed = s.getLocalPort();
			s.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Replaces the JVM-wide selector: every URI asked for is recorded, hosts starting with the
		// prefix go through an HTTP proxy at the closed port, and all others go to the selector
		// saved at construction.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				if (uri.getHost().startsWith(host))
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
				return proxies.select(uri);
			}

			// Failures are not acted on here; the refused request simply fails in its caller.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	/** Wi-Fi connected, or no network at all */
	static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// true builds a connected Wi-Fi info and makes it the active network; false builds a
		// disconnected one and clears the active network, so code asking for the active network
		// gets null.
		NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi ? info : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}
}
