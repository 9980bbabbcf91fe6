/*
 * Stand-in for the game platform's HTTP servers (the *.example hosts: interapi serial/..., m/cfg.php,
 * the resource store web/ and shareres/, adverts, the APK download, the statistics log, the forum page),
 * which do not exist here. JDK com.sun.net.httpserver on 127.0.0.1; the app reaches it through Java's
 * http.proxyHost/http.proxyPort (set by proxyAll()), so no URL in the code changes.
 * Every answer is computed from the pack folder it is given: game.oge + map.oge (the container),
 * whose index gives the files, their sizes and the version; md5s are computed from the bodies.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import main.box.DownGame.DownPool;
import main.box.data.DFileData;
import main.rbrs.OWRFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
	/** what the pack is published as */
	public String guid = "26911c7b141f4e235a757f1eb23a708d";
	public int gindex = 442885;
	public String gname = "示例游戏";
	public String serialName = "新章节";
	/** the APK on offer (get_pack_version_info, cfg.php app_infos); null: no APK info */
	public String apkVersion = "1.1";
	public String forceSwitch = "0";
	/** how many resource bodies (shareres) go out before the rest wait: lets a test act in the middle of a download */
	public volatile int pass = Integer.MAX_VALUE;
	/** how many resource bodies go out damaged (last byte changed), as a broken transfer would deliver them */
	public volatile int corrupt;
	/** every request as path?query, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public final int version;
	public final int packSize;
	private final String addDate;
	/** file name -> body, in index order; md5 -> body */
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Map<String, byte[]> byMd5 = new HashMap<String, byte[]>();
	private HttpServer http;

	public GameServer(File pack) throws IOException {
		byte[] game = Files.readAllBytes(new File(pack, "game.oge").toPath());
		OWRFile map = new OWRFile(Files.readAllBytes(new File(pack, "map.oge").toPath()));
		map.readMs();
		version = map.read_int32();
		int n = map.read_int32();
		for (int i = 0; i < n; i++) {
			String name = map.read_string();
			map.read_string();
			int size = map.read_int32(), pos = map.read_int32();
			byte[] b = new byte[size];
			System.arraycopy(game, pos, b, 0, size);
			files.put(name, b);
			byMd5.put(DownPool.getFileMD5(b), b);
		}
		packSize = game.length;
		addDate = new SimpleDateFormat("yyyyMMdd").format(new Date(new File(pack, "game.oge").lastModified()));
	}

	public GameServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	/** routes every http:// URL of the app to this server */
	public GameServer proxyAll() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
		return this;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		requests.add(path + (query == null ? "" : "?" + query));
		Map<String, String> q = new HashMap<String, String>();
		if (query != null) {
			for (String kv : query.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) {
					q.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
				}
			}
		}
		byte[] body;
		try {
			body = reply(path, q);
		} catch (Exception e) {
			body = null;
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	private byte[] reply(String path, Map<String, String> q) throws Exception {
		String[] p = path.split("/");
		String last = p.length == 0 ? "" : p[p.length - 1];
		boolean ours = ("" + gindex).equals(q.get("gindex"));
		if (last.equals("get_serial_info")) {
			JSONObject serial = new JSONObject().put("pack_type", q.get("pack_type")).put("add_date", addDate)
					.put("word_sum", "" + files.size() * 1000).put("serial_name", serialName)
					.put("size", "" + packSize).put("advert", base() + "/advert/serial" + q.get("pack_type") + ".png");
			return ours ? ok(new JSONObject().put("serial_info", serial)
					.put("game_info", new JSONObject().put("version", "" + version))) : fail();
		} else if (last.equals("get_herald_info")) {
			JSONObject herald = new JSONObject().put("add_date", addDate).put("word_sum", "3000")
					.put("introduce", "敬请期待").put("advert", base() + "/advert/herald.png");
			return ours ? ok(new JSONObject().put("herald_info", herald)) : fail();
		} else if (last.equals("get_game_info")) {
			return ours ? ok(new JSONObject().put("game_info", new JSONObject().put("gindex", "" + gindex)
					.put("guid", guid).put("gname", gname).put("version", "" + version))) : fail();
		} else if (last.equals("get_pack_version_info")) {
			return apkVersion == null ? fail() : ok(new JSONObject().put("version_info", new JSONObject()
					.put("force_switch", forceSwitch).put("down_url", base() + "/apk/app.apk")
					.put("client_ver", apkVersion).put("tip", "发现新版本").put("update_tips", new JSONArray().put("修复问题"))
					.put("add_time", addDate).put("content", "新版本 " + apkVersion).put("title", "版本更新")));
		} else if (last.equals("cfg.php")) {
			String apk = base() + "/apk/app.apk";
			return utf8(new JSONObject().put("app_infos", new JSONObject().put("ver", "" + apkVersion).put("url", apk)
					.put("url2", apk)).put("api_base", base() + "/").put("url_baseres", base())
					.put("enable_logout", false).put("android_sdk_alipay", base() + "/alipay/notify").toString());
		} else if (path.startsWith("/web/") && p.length == 5 && last.equals("Map.bin")) {
			if (!p[2].equals(guid) || !p[3].equals("" + version)) {
				return null;
			}
			List<Byte> li = new ArrayList<Byte>();
			OWRFile.writeInt(files.size(), li);
			for (Map.Entry<String, byte[]> f : files.entrySet()) {
				new DFileData(f.getKey(), DownPool.getFileMD5(f.getValue()), f.getValue().length, -1, 0).Write(li, false);
			}
			byte[] b = new byte[li.size()];
			for (int i = 0; i < b.length; i++) {
				b[i] = li.get(i);
			}
			return b;
		} else if (path.startsWith("/shareres/") && p.length == 4 && last.startsWith(p[2])) {
			boolean bad;
			synchronized (this) {
				while (pass <= 0) {
					wait(20);
				}
				pass--;
				bad = corrupt > 0;
				if (bad) {
					corrupt--;
				}
			}
			byte[] b = byMd5.get(last);
			if (b != null && bad) {
				b = b.clone();
				b[b.length - 1] ^= 1;
			}
			return b;
		} else if (path.startsWith("/advert/")) { // one dark colour an advert (serial1, serial3, herald apart), under white text
			BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
			int[] px = new int[16 * 9];
			Arrays.fill(px, java.awt.Color.HSBtoRGB(last.charAt(last.length() - 5) * 0.3f, 0.6f, 0.45f));
			img.setRGB(0, 0, 16, 9, px, 0, 16);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(img, "png", os);
			return os.toByteArray();
		} else if (path.equals("/apk/app.apk")) {
			return utf8("PK apk " + apkVersion);
		} else if (last.equals("oweb_log.php") || last.equals("notify")) {
			return utf8("success");
		} else if (path.equals("/")) {
			return utf8("<html><body>论坛</body></html>");
		}
		return null;
	}

	private static byte[] ok(JSONObject data) throws Exception {
		return utf8(new JSONObject().put("status", 1).put("data", data).toString());
	}

	private static byte[] fail() throws Exception {
		return utf8(new JSONObject().put("status", 0).put("msg", "not found").toString());
	}

	private static byte[] utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}
}
