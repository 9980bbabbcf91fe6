package testkit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a game container as the player reads it: map.oge ("ORGRES", version, count, then per entry
 * name, md5, size, absolute offset in game.oge) and game.oge ("ORGMUL" then the raw bodies).
 * Also the little-endian writer ({@link Bin}) and small placeholder PNG/WAV makers the game builder uses.
 */
public class OgeWriter {
	/** entry name (relative game path, e.g. "data/game.bin") to body, in write order */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public int version = 1;

	public OgeWriter put(String name, byte[] body) {
		// Putting a name that is already there replaces its body but keeps its first position in
		// the write order.
		files.put(name, body);
		return this;
	}

	/** map.oge and game.oge into dir (created when missing) */
	public void write(File dir) throws IOException {
		dir.mkdirs();
		Bin map = new Bin().ms("ORGRES").i(version).i(files.size());
		ByteArrayOutputStream game = new ByteArrayOutputStream();
		game.write("ORGMUL".getBytes(StandardCharsets.US_ASCII));
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			map.s(e.getKey()).s(md5(e.getValue())).i(e.getValue().length).i(game.size());
			game.write(e.getValue());
		}
		Files.write(new File(dir, "map.oge").toPath(), map.bytes());
		Files.write(new File(dir, "game.oge").toPath(), game.toByteArray());
	}

	public static String md5(byte[] b) {
		try {
			StringBuilder s = new StringBuilder();
			// %02x on a byte always gives two lowercase digits, even for negative bytes (-1 gives
			// "ff"), so the hash is always 32 chars.
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** little-endian int32, bool as int32, string = int32 byte length + UTF-8, ms = raw 6-byte mark */
	public static class Bin {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the shifts give
		 * little-endian order: 0x01020304 is written as 04 03 02 01.
		 */
		public Bin i(int... v) {
			for (int x : v) {
				out.write(x);
				out.write(x >> 8);
				out.write(x >> 16);
				out.write(x >> 24);
			}
			return this;
		}

		public Bin b(boolean... v) {
			for (boolean x : v)
				i(x ? 1 : 0);
			return this;
		}

		public Bin s(String... v) {
			for (String x : v) {
				// The prefix counts UTF-8 bytes, not chars: "示例" is prefixed with 6.
				byte[] b = x.getBytes(StandardCharsets.UTF_8);
				i(b.length);
				out.write(b, 0, b.length);
			}
			return this;
		}

		/**
		 * No length prefix is written. Characters outside ASCII become '?'.
		 */
		public Bin ms(String m) {
			return raw(m.getBytes(StandardCharsets.US_ASCII));
		}

		public Bin raw(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		public byte[] bytes() {
			return out.toByteArray();
		}
	}

	/** a PNG of w*h ARGB pixels (row major) */
	public static byte[] png(int w, int h, int[] argb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			// Each scanline starts with filter type 0 (None), so the rows need no prediction.
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				// ARGB is reordered to RGBA, 4 bytes per pixel, to match colour type 6 at 8 bits
				// in IHDR. argb must hold at least w*h pixels.
				raw.write(p >> 16);
				raw.write(p >> 8);
				raw.write(p);
				raw.write(p >>> 24);
			}
		}
		Deflater d = new Deflater(9);
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Deflater's default zlib wrapping is the format IDAT requires.
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(o, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
				(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0 });
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	/** a blank placeholder: one colour with a 1-pixel darker frame */
	public static byte[] png(int w, int h, int argb) {
		int[] p = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				p[y * w + x] = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? (argb & 0xff000000) | ((argb >> 1) & 0x7f7f7f) : argb;
		return png(w, h, p);
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = data.length;
		// The length is big-endian and counts only the data. The CRC covers type and data but not
		// the length.
		o.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
		o.write(t, 0, 4);
		o.write(data, 0, n);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		long v = c.getValue();
		o.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v }, 0, 4);
	}

	/** a silent 8 kHz 8-bit mono WAV of the given milliseconds */
	public static byte[] silentWav(int ms) {
		// At 8000 one-byte samples a second this is 8 bytes per ms, so 500 ms gives 4000 bytes. 36
		// + n is the RIFF size without its first 8 bytes.
		int n = 8 * ms;
		Bin b = new Bin().ms("RIFF").i(36 + n).raw("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).i(16)
				.raw(new byte[] { 1, 0, 1, 0 }).i(8000, 8000).raw(new byte[] { 1, 0, 8, 0 }).raw("data".getBytes(StandardCharsets.US_ASCII)).i(n);
		byte[] pcm = new byte[n];
		// 8-bit PCM is unsigned, so 0x80 is the zero line.
		java.util.Arrays.fill(pcm, (byte) 0x80);
		return b.raw(pcm).bytes();
	}
}
