/*
 * Checks OWeb.GetUrl and OWeb.DownFile through a local HttpServer that is set as the HTTP proxy.
 */
package main.rbrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class OWebTest {

	@Test
	public void getsTextThroughTheHttpProxyAndNullOnFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "橙光 ok".getBytes("UTF-8");
			// Through a proxy the request line carries the full URL, so the handler compares the
			// whole address. It answers 200 for the known address and 404 otherwise, with the same
			// body both times.
			boolean ok = ex.getRequestURI().toString().equals("http://api.game-config.example/m/cfg.php?a=1");
			ex.sendResponseHeaders(ok ? 200 : 404, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 made the server take a free port, which is read back here.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		try {
			assertEquals("橙光 ok", OWeb.GetUrl("http://api.game-config.example/m/cfg.php?a=1"));
			// A 404 gives null, and DownFile also gives null once the server is stopped.
			assertNull(OWeb.GetUrl("http://api.game-config.example/m/other"));
			server.stop(0);
			assertNull(OWeb.DownFile("http://api.game-config.example/m/cfg.php?a=1"));
		} finally {
			// The server is stopped again in finally, so a failed assertion still frees the port
			// and clears the proxy properties.
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
