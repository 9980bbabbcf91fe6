/*
 * Runs OrgPlayerActivity's checkWIFIAutoUp worker against a local server that acts as the HTTP
 * proxy. On that server, get_game_info answers status 1 with an empty data object and every other
 * path answers status 0. The worker must end on that request, leaving needUp at 2 and isWIFIAutoUp
 * false.
 */
package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import meltera.rt.XVal;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testkit.AppHost;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class OrgPlayerActivityTest {

	@Test
	public void aGameInfoReplyWithoutItsDataOffersNoUpdateInsteadOfFailingTheWorker() throws Exception {
		new AppHost(null); // storage and Wi-Fi
		final List<String> asked = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Each requested path is recorded so the last one can be checked.
			asked.add(ex.getRequestURI().getPath());
			byte[] body = (ex.getRequestURI().getPath().endsWith("get_game_info") ? "{\"status\":1,\"data\":{}}"
					: "{\"status\":0}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			// The activity is only built, not created, and it serves as the context for XVal and
			// SPUtils.
			OrgPlayerActivity player = Robolectric.buildActivity(OrgPlayerActivity.class).get();
			XVal.context = player;
			SPUtils.put(player, "isfirst", 1); // not the first start
			DRemberValue.type = 1; // the full pack
			// run() is called directly, so the worker runs on the test thread and has finished
			// before the asserts.
			player.new checkWIFIAutoUp().run();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
		assertTrue(asked.toString(), asked.get(asked.size() - 1).endsWith("get_game_info"));
		assertEquals(2, DRemberValue.needUp);
		assertFalse(DRemberValue.isWIFIAutoUp);
	}
}
