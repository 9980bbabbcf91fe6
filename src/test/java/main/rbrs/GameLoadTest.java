/*
 * Replays the loading steps against the game shipped in the APK assets and checks what they yield:
 * the data version, the screen width, menu and list sizes, the events of the start story, the
 * goods list, font glyph sizes and a title picture. The statics in XVal, DRemberValue and
 * XGameValue are all set before any loading call.
 */
package main.rbrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import meltera.rt.XVal;

import game.data.DEvent;
import game.data.DGameSystem;
import game.data.DMain;
import game.data.DStory;

import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import main.box.data.DGameSource;
import main.box.data.DNewDoods;
import main.box.data.DRemberValue;

@RunWith(RobolectricTestRunner.class)
public class GameLoadTest {

	@Test
	public void loadsTheShippedGameFromTheApkContainerAsGameLoadViewDoes() throws Exception {
		XVal.context = DRemberValue.BoxContext = RuntimeEnvironment.getApplication();
		// sourceFromAssets is on while GamePath is a new, empty temp folder.
		DRemberValue.sourceFromAssets = true;
		DRemberValue.gameDataLack = false;
		XGameValue.GamePath = Files.createTempDirectory("game").toString() + "/";
		XGameValue.resMap = new DGameSource(XGameValue.GamePath).resFiles;
		XGameValue.stos = new OStreamToRes();
		XGameValue.isNew = true;

		// GameLoadView.initR
		XGameValue.data = new DMain();
		XGameValue.system = new DGameSystem();
		// The font is built from the name and size given in the loaded system data; DataIs must be
		// true afterwards.
		XGameValue.font = new XTOFont(XGameValue.data.System.FontName, XGameValue.data.System.FontSize);
		assertTrue(XGameValue.font.DataIs);
		XGameValue.hotPath.GetMaxWidth();

		DMain d = XGameValue.data;
		assertEquals(104, XGameValue.DataVersion);
		assertEquals(960, XVal.GWidth);
		assertEquals(6, d.System.Title.buttons.length);
		assertEquals(6, d.System.GameMenu.buttons.length);
		assertEquals(1, d.System.CG.cgList.length);
		assertEquals(1, d.System.BGM.bgmList.length);
		assertEquals(1, d.System.Cuis.length);
		assertEquals(1, d.flaotButtonData.length);
		DStory start = d.GetStory(d.System.StartStoryId);
		Set<Integer> codes = new HashSet<Integer>();
		String goodVid = null;
		for (DEvent e : start.Events) {
			codes.add(e.Code);
			// A code 200 event whose first argument starts with "PA|" is the purchase, and its
			// third argument is kept to compare with the goods list.
			if (e.Code == 200 && e.Argv[0].startsWith("PA|"))
				goodVid = e.Argv[2];
		}
		// Each of these event codes must appear at least once in the start story, and the story's
		// last event must be 208.
		for (int code : new int[] { 100, 101, 108, 102, 204, 212, 205, 207, 200, 211, 201, 202, 209, 203, 400, 402,
				501, 502, 307, 308, 214, 208 })
			assertTrue("event " + code, codes.contains(code));
		assertEquals(208, start.Events[start.Events.length - 1].Code);

		// the purchase names the one good of OrgGoods.xml
		DRemberValue.GetGoods();
		// GetGoods fills DRemberValue.goods, and the vid of the first good must equal the purchase
		// event's argument.
		DNewDoods good = DRemberValue.goods.get(0);
		assertEquals(String.valueOf(good.getVid()), goodVid);

		// glyphs: every character of a text, '□' for one the font lacks, all pages present
		Bitmap w = XGameValue.font.GetFont("W");
		// Latin "W" gives a 12-pixel glyph and the CJK character a 24-pixel one, through both
		// GetFont and GetWidth, and gameDataLack must still be false afterwards.
		assertEquals(12, w.getWidth());
		assertEquals(24, XGameValue.font.GetFont("\u4e2d").getWidth());
		assertEquals(24, XGameValue.font.GetWidth("\u4e2d"));
		assertFalse(DRemberValue.gameDataLack);

		// a title picture through the index
		Bitmap title = OBitmap.LoadBitamp("Graphics/Background/" + d.System.Title.titleImage);
		assertNotNull(title);
		assertEquals(540, title.getHeight());
	}
}
