/*
 * Fetches a URL into memory with HTTP GET. GetUrl decodes DownFile's bytes as UTF-8, and any
 * failure, including a status outside 2xx, gives null.
 */
package main.rbrs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 网络访问（HTTP GET） */
public class OWeb {

	/** 网页内容（UTF-8），失败时为null */
	public static String GetUrl(String url) {
		byte[] b = DownFile(url);
		if (b == null) {
			return null;
		}
		try {
			return new String(b, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** 下载的字节，失败时为null */
	public static byte[] DownFile(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Only 2xx statuses pass, because integer division takes the hundreds digit: 200 / 100
			// is 2, while 404 / 100 is 4.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// read returns -1 at the end of the stream, and the > 0 test also stops on a read of
			// 0.
			while ((len = is.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			is.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
