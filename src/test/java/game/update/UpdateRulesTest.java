/*
 * Checks rules the update downloads rely on, against a GameServer serving the pack NewerPack
 * writes. Bodies that arrive damaged must be fetched again until the rebuilt container matches the
 * pack, and an update check made offline must send the server no update query. container reads a
 * map.oge index and checks each entry's body in the game.oge beside it by md5. Two containers
 * therefore compare equal when every name maps to the same md5.
 */
package game.update;

import testkit.AppHost;
import static testkit.AppHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import game.scene.XSGame;
import game.scene.newAlone.CheckWeb;
import game.scene.newAlone.MenuDS;
import main.box.DownGame.DDownOverData;
import main.box.DownGame.DWebConfig;
import main.box.DownGame.DownPool;
import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XVal;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.GameServer;

/** Rules the update jobs rest on: damaged downloads, the container they build, and no network. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so the test can compare the downloaded container with the one served.
	 */
	File pack;
	GameServer server;
	AppHost host;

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

	/** name → md5 of a map.oge, each body checked against its md5 in the game.oge beside it */
	static Map<String, String> container(File dir) throws Exception {
		byte[] game = Files.readAllBytes(new File(dir, "game.oge").toPath());
		OWRFile r = new OWRFile(Files.readAllBytes(new File(dir, "map.oge").toPath()));
		// The value readMs returns and the first int32 are dropped to reach the entry count; each
		// entry is then name, md5, size and offset into game.oge.
		r.readMs();
		r.read_int32();
		Map<String, String> m = new HashMap<String, String>();
		// An entry count of zero or less yields an empty map; a body whose md5 differs fails the
		// assertion with the entry name as its message.
		for (int i = r.read_int32(); i > 0; i--) {
			String name = r.read_string(), md5 = r.read_string();
			int size = r.read_int32(), pos = r.read_int32();
			byte[] b = new byte[size];
			System.arraycopy(game, pos, b, 0, size);
			assertEquals(name, md5, DownPool.getFileMD5(b));
			m.put(name, md5);
		}
		return m;
	}

	@Test
	public void damagedBodiesAreFetchedAgainAndTheUpdatedContainerIsThePack() throws Exception {
		host.launch();
		// With corrupt = 2, the check below expects at least two bodies beyond the changed count,
		// the extra fetches of damaged ones.
		server.corrupt = 2;
		// what AloneUpdateNew.up and UpdateForAlone/ADetailGindex do before DDownOverData.UpdateGame
		String up = DRemberValue.upPathBase + "442885/";
		// The update folder starts as a copy of the installed pack, with a down-over record
		// holding the game's guid, 0 and the copied game.oge length.
		OWRFile.oneCopySd(DRemberValue.PathBase + "game.oge", up + "game.oge");
		OWRFile.oneCopySd(DRemberValue.PathBase + "map.oge", up + "map.oge");
		new DDownOverData(DRemberValue.guid, 0, (int) new File(up + "game.oge").length(), up).WriteDownOverFile();
		DRemberValue.MakerGameList();
		DRemberValue.ReadNewDownOverList();
		DRemberValue.ReadNewDownOverList(); // a second read lists no game twice
		assertEquals(1, DRemberValue.DownGameList.size());
		// Loads the config from the config address before UpdateGame runs.
		DWebConfig.Init(OWeb.GetUrl("http://api.game-config.example/m/cfg.php?device=android&andriod_ver=2"));
		DRemberValue.DownGameList.get(0).UpdateGame(DRemberValue.FindGameForGuid("442885", 1));
		host.until(() -> host.notification(442885) != null
				&& "下载完成。".equals(shadowOf(host.notification(442885)).getContentText()), 20000);
		assertTrue(shares() >= NewerPack.changed + 2);
		// The folder afterwards holds the same names with the same md5s as the pack, no
		// down.status file remains, and game.in records version 2.
		assertEquals(container(pack), container(new File(up)));
		assertFalse(new File(up + "down.status").exists());
		DDownOverData done = new DDownOverData(up + "game.in");
		assertEquals(2, done.ver);
	}

	@Test
	public void updateWithoutNetworkSaysSoAndReturnsToTheGame() throws Exception {
		host.launch().newGame();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null); // offline: Wi-Fi off, no mobile data
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Requests made before this point belong to app start and are skipped by index below.
		int before = server.requests.size();
		host.frames(61);
		host.tap(XGameValue.canvas.xMenuOrg);
		assertTrue(XVal.scene instanceof MenuDS);
		for (XButton b : AppHost.<XButton[]>get(XVal.scene, "buttons"))
			if ("update".equals(b.tag))
				host.tap(b);
		CheckWeb check = (CheckWeb) XVal.scene;
		host.until(() -> (Boolean) get(check, "event_web_state"), 5000);
		// Copied once so the loop reads a fixed list while requests may still be added.
		List<String> asked = new ArrayList<String>(server.requests);
		for (String r : asked.subList(before, asked.size())) // the start's own requests may still arrive
			assertFalse(r, r.contains("get_herald_info")); // the update check (UpdateGetInfo) asked the server nothing
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(XVal.scene instanceof XSGame);
	}

	/**
	 * Counts the resource bodies the server has sent, through NewerPack.shares.
	 */
	int shares() {
		return NewerPack.shares(server);
	}
}
