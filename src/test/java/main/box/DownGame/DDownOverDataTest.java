/*
 * Checks that MakerGameList rebuilds the downloaded-game list from the folders under upPathBase.
 * One folder gets a game.org header (marker, name, empty string, guid, the int 3) and a g.in
 * holding 7. The test then expects a single entry whose gindex is 7, the value from g.in.
 */
package main.box.DownGame;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DDownOverDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anOldGameInTheListKeepsItsStoredGameId() throws Exception {
		String base = DRemberValue.upPathBase;
		try {
			// The static is swapped for the temporary root and put back in the finally block, so
			// later tests see the original value.
			DRemberValue.upPathBase = tmp.getRoot().getPath() + "/";
			File dir = tmp.newFolder("old");
			List<Byte> org = new ArrayList<Byte>();
			OWRFile.writeMs("ORGGAM", org);
			OWRFile.writeString("Old game", org);
			OWRFile.writeString("", org);
			OWRFile.writeString("guid-old", org);
			OWRFile.writeInt(3, org);
			OWRFile.writeFile(dir + "/game.org", org);
			List<Byte> g = new ArrayList<Byte>();
			OWRFile.writeInt(7, g);
			OWRFile.writeFile(dir + "/g.in", g);
			DRemberValue.MakerGameList();
			assertEquals(1, DRemberValue.DownGameList.size());
			assertEquals(7, DRemberValue.DownGameList.get(0).gindex);
		} finally {
			DRemberValue.upPathBase = base;
		}
	}
}
