/*
 * Checks how OBitmap and OStreamToRes find images and data: by name in the game.oge container,
 * matched regardless of case, and by files on disk whose names carry a trailing "0".
 */
package main.rbrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testkit.OgeWriter;

import main.box.data.DGameSource;
import main.box.data.DRemberValue;

@RunWith(RobolectricTestRunner.class)
public class OBitmapTest {

	@Test
	public void readsTheContainerFirstThenTheDiskNameWithTheLegacyZero() throws Exception {
		Bitmap img = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		DRemberValue.sourceFromAssets = false;
		File dir = Files.createTempDirectory("oge").toFile();
		new OgeWriter().put("Data/Game.bin", "data".getBytes()).put("Graphics/Button/Ok.png", OgeWriter.png(3, 2, 0xffff0000)).write(dir);
		String base = dir.getPath() + "/";
		XGameValue.GamePath = base;
		XGameValue.resMap = new DGameSource(base).resFiles;

		assertEquals(3, OBitmap.LoadBitamp("Graphics/Button/ok.png").getWidth());
		// A folder name, or a name found in neither place, gives null.
		assertNull(OBitmap.LoadBitamp("Graphics/Button/"));
		assertNull(OBitmap.LoadBitamp("Graphics/Button/gone.png"));
		// With the trailing "0", getBin still returns the bytes of the container entry
		// Data/Game.bin, and an unknown name gives null.
		assertArrayEquals("data".getBytes(), new OStreamToRes().getBin(base + "Data/Game.bin0"));
		assertNull(new OStreamToRes().getBin(base + "Data/Other.bin0"));

		// the writers add the "0" themselves: XSFile thumbnails, HotPath
		OBitmap.saveBmp("save_pic1.jpg0", img, Bitmap.CompressFormat.JPEG);
		// The thumbnail saved as "save_pic1.jpg0" is read back by LoadBitampAllPath under the name
		// without the "0". hotPath.png is found by LoadBitamp but not by the one-argument
		// LoadBitampAllPath.
		assertEquals(2, OBitmap.LoadBitampAllPath(base + "save_pic1.jpg", null).getHeight());
		OBitmap.saveBmp("hotPath.png0", img, Bitmap.CompressFormat.PNG);
		assertEquals(3, OBitmap.LoadBitamp("hotPath.png").getWidth());
		assertNull(OBitmap.LoadBitampAllPath(base + "hotPath.png"));
	}
}
