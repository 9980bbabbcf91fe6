/*
 * Exercises UpdateForAlone's update check and CheckUpService directly, without the update screens,
 * against a GameServer serving the newer pack. check starts startCheckForUpdate on its own thread
 * and collects each text it reports into a synchronized list, and tests poll last() for the text
 * they expect. downloaded fills the game's update folder with a pack and its down-over record.
 * checks counts CheckUpService worker threads by their stack frames.
 */
package game.update;

import testkit.AppHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Service;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.box.DownGame.DDownOverData;
import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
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
import org.robolectric.android.controller.ServiceController;

import standin.GameServer;

/** The steps under the update screens: the check UpService runs (UpdateForAlone over ADetailGindex), and the background check service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateStepsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File pack;
	GameServer server;
	AppHost host;
	/**
	 * Set by check and by the config-page test; the resume test reuses it to call startServer.
	 */
	UpdateForAlone alone;
	/**
	 * Written from the check thread and read by the test thread, hence synchronized.
	 */
	final List<String> texts = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		pack = NewerPack.write(tmp.newFolder("pack"));
		server = new GameServer(pack).start().proxyAll();
		server.apkVersion = null;
		host = new AppHost(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aDownloadedUpdateOffersToStartTheGame() throws Exception {
		host.launch();
		// The update folder holds the newer pack, so the check finds it already downloaded.
		downloaded(pack.getPath() + "/");
		check();
		host.until(() -> last().contains("开始游戏"), 10000);
		assertEquals("开始游戏", last()); // what UpService, the update screens and the start button wait for
	}

	@Test
	public void resumeWithNothingDownloadingLeavesTheUpdateOffered() throws Exception {
		host.launch();
		downloaded(DRemberValue.PathBase); // the installed version
		check();
		// Waits for a text offering the update; startServer must leave that same text as the last
		// one.
		host.until(() -> last().contains("更新"), 10000);
		String offered = last();
		alone.startServer(); // the update screen's resume
		assertEquals(offered, last());
	}

	@Test
	public void aGameTheServerDoesNotListIsAskedForOnce() throws Exception {
		host.launch();
		server.gindex = 1; // the server does not (yet) list this game
		check();
		// After the first get_game_info request, 1.5 s more pass to catch any repeat; exactly one
		// request must have been made.
		host.until(() -> asked("get_game_info") > 0, 10000);
		Thread.sleep(1500);
		assertEquals(1, asked("get_game_info"));
	}

	@Test
	public void aConfigPageTheAppCannotReadEndsTheCheck() throws Exception {
		host.launch();
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the config address answers a notice page
		final int[] asked = { 0 };
		page.createContext("/m/cfg.php", ex -> {
			asked[0]++;
			byte[] b = "<html><body>服务器维护中</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		// Points the JVM's http.proxyPort property at this page; the assertion that it was asked
		// once shows the config request reached it.
		System.setProperty("http.proxyPort", "" + page.getAddress().getPort());
		try {
			alone = new UpdateForAlone(XVal.context);
			final Throwable[] error = { null };
			// The check runs on its own thread, joined for up to 30 s, so a hang or a thrown error
			// fails the test instead of blocking it.
			Thread t = new Thread(() -> {
				try {
					alone.startCheckForUpdate((s, c) -> texts.add(s), 2);
				} catch (Throwable e) {
					error[0] = e;
				}
			});
			t.start();
			t.join(30000);
			assertFalse(t.isAlive());
			assertNull(error[0]);
			// The page is fetched exactly once and the status view shows the network-failure text,
			// so an unreadable page ends the check.
			assertEquals(1, asked[0]);
			assertEquals("网络连接失败", UpdateForAlone.tv_show.getText().toString());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			page.stop(0);
		}
	}

	@Test
	public void theCheckServiceRunsOneCheckAndEndsItWhenDestroyed() throws Exception {
		// Counted first, so check threads still running from earlier work do not skew the result.
		int before = checks();
		ServiceController<CheckUpService> s = Robolectric.buildService(CheckUpService.class, checkIntent()).create();
		s.startCommand(0, 1);
		s.startCommand(0, 2); // MainActive and the game view both start it
		// Two starts must add only one running check, still one after a further 500 ms; destroy
		// must then end it and bring the count back.
		host.until(() -> checks() > before, 5000);
		Thread.sleep(500);
		assertEquals(before + 1, checks());
		s.destroy();
		host.until(() -> checks() == before, 5000);
	}

	@Test
	public void theCheckServiceComesBackWithItsIntent() {
		ServiceController<CheckUpService> s = Robolectric.buildService(CheckUpService.class, checkIntent()).create();
		// killed and restarted by the system: with the intent it was started with, never with none
		assertEquals(Service.START_REDELIVER_INTENT, s.get().onStartCommand(checkIntent(), 0, 1));
		s.destroy();
	}

	/** the update of this game downloaded earlier: the pack in the folder given */
	static void downloaded(String from) {
		String up = DRemberValue.upPathBase + "442885/";
		// from must end with a separator, since file names are appended to it directly.
		OWRFile.oneCopySd(from + "game.oge", up + "game.oge");
		OWRFile.oneCopySd(from + "map.oge", up + "map.oge");
		new DDownOverData(DRemberValue.guid, 0, (int) new File(up + "game.oge").length(), up).WriteDownOverFile();
	}

	/** what UpService does: a new check on a worker thread, its texts collected */
	void check() {
		alone = new UpdateForAlone(XVal.context);
		// The callback keeps only the text; its second argument is ignored.
		new Thread(() -> alone.startCheckForUpdate((s, c) -> texts.add(s), 2)).start();
	}

	String last() {
		synchronized (texts) {
			// Returns the empty string before any text arrives, so polls using contains fail until
			// then; the lock keeps the size and get calls consistent.
			return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
		}
	}

	int asked(String what) {
		int n = 0;
		// Locks server.requests, the same object NewerPack.shares locks while iterating.
		synchronized (server.requests) {
			for (String r : server.requests)
				if (r.contains(what))
					n++;
		}
		return n;
	}

	/** the background checks running */
	static int checks() {
		int n = 0;
		for (StackTraceElement[] st : Thread.getAllStackTraces().values())
			for (StackTraceElement e : st)
				if (e.getClassName().equals(CheckUpService.class.getName() + "$runCheck")) {
					n++;
					break;
				}
		return n;
	}

	static Intent checkIntent() {
		// Carries type 2, gameStutas 4 and DRemberValue's upAction; the same intent builds the
		// service and is passed to onStartCommand.
		return new Intent(RuntimeEnvironment.getApplication(), CheckUpService.class).putExtra("type", 2)
				.putExtra("gameStutas", 4).putExtra("upAction", DRemberValue.upServerAction);
	}
}
