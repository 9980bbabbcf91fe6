/*
 * Checks OWRFile.ReadRes on an open stream and on a game folder.
 */
package main.rbrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testkit.OgeWriter;

import main.box.data.DRemberValue;

@RunWith(RobolectricTestRunner.class)
public class OWRFileTest {

	@Test
	public void readsAPieceOfAnOpenFileAndLeavesItWhereItWas() throws Exception {
		File f = File.createTempFile("game", ".oge");
		Files.write(f.toPath(), "abcdefgh".getBytes());
		FileInputStream fis = new FileInputStream(f);
		// Two reads of 2 bytes at offset 2 both give "cd", so the second read is not shifted by
		// the first.
		assertArrayEquals("cd".getBytes(), OWRFile.ReadRes(fis, 2, 2));
		assertArrayEquals("cd".getBytes(), OWRFile.ReadRes(fis, 2, 2));
		fis.close();
	}

	@Test
	public void aPieceTooLargeForMemoryFailsTheReadAndKeepsTheGame() throws Exception {
		DRemberValue.sourceFromAssets = false;
		File dir = Files.createTempDirectory("game").toFile();
		new OgeWriter().put("Data/Game.bin", "data".getBytes()).write(dir);
		// Asking for Integer.MAX_VALUE bytes returns null instead of throwing, and game.oge is
		// still there afterwards.
		assertNull(OWRFile.ReadRes(dir.getPath() + "/", 0, Integer.MAX_VALUE));
		assertTrue(new File(dir, "game.oge").exists());
	}
}
