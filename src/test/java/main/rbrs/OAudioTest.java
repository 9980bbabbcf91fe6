/*
 * Checks OAudio against Robolectric's media player shadow, first with a game.oge container written
 * to a temp folder and then with the game in the APK assets. A descriptor transform turns each
 * opened descriptor into a string holding its offset, so the data source shows where playback
 * starts in the container. Every clip is given a 60-second length, and a create listener collects
 * each new player shadow.
 */
package main.rbrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import testkit.OgeWriter;

import main.box.data.DGameSource;
import main.box.data.DRemberValue;
import meltera.rt.XVal;

@RunWith(RobolectricTestRunner.class)
public class OAudioTest {

	@Test
	public void playsFadesAndStopsABgmFromTheContainer() throws Exception {
		DRemberValue.sourceFromAssets = false;
		File dir = Files.createTempDirectory("oge").toFile();
		new OgeWriter().put("Audio/SE/hit.wav", "hit!".getBytes()).put("Audio/BGM/Theme.wav", OgeWriter.silentWav(50)).write(dir);
		XGameValue.GamePath = dir.getPath() + "/";
		XGameValue.resMap = new DGameSource(XGameValue.GamePath).resFiles;
		DataSource.setFileDescriptorTransform((fd, offset) -> "oge@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(60000, 0));
		final List<ShadowMediaPlayer> made = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));

		OAudio.StartBGM("Audio/BGM/", 100);// empty name: nothing
		assertEquals(0, made.size());

		// A lower-case name still finds the entry that was written as Theme.wav.
		OAudio.StartBGM("Audio/BGM/theme.wav", 80);
		ShadowMediaPlayer bgm = made.get(0);
		// The player opens at offset 10 in game.oge with volume 80 → 0.8, and a game volume of 50
		// halves that to 0.4.
		assertEquals(DataSource.toDataSource("oge@" + (6 + 4)), bgm.getDataSource());
		assertEquals(State.STARTED, bgm.getState());
		assertEquals(0.8f, bgm.getLeftVolume(), 1e-4);
		OAudio.SetBgmVolumeGame(50);
		assertEquals(0.4f, bgm.getLeftVolume(), 1e-4);

		// AudioStop pauses the BGM and AudioStart resumes it.
		OAudio.AudioStop();
		assertEquals(State.PAUSED, bgm.getState());
		OAudio.AudioStart();
		assertEquals(State.STARTED, bgm.getState());

		// BgmFade(4) lowers the volume from 0.4 by 0.1 per Update: 0.3 after one call, still
		// playing after three, and ended after the fourth.
		OAudio.BgmFade(4);
		OAudio.Update();
		assertEquals(0.3f, bgm.getLeftVolume(), 1e-4);
		OAudio.Update();
		OAudio.Update();
		assertEquals(State.STARTED, bgm.getState());
		OAudio.Update();
		assertEquals(State.END, bgm.getState());
		// Deleting the container must succeed, and the static game volume is set back to 100 for
		// later tests.
		assertTrue(new File(XGameValue.GamePath + "game.oge").delete());
		OAudio.SetBgmVolumeGame(100);
	}

	@Test
	public void playsFromTheGameInTheApkAssetsAtTheEntryOffset() throws Exception {
		DRemberValue.sourceFromAssets = true;
		DRemberValue.BoxContext = XVal.context = RuntimeEnvironment.getApplication();
		XGameValue.resMap = new DGameSource("").resFiles;
		String bgm = null;
		for (String name : XGameValue.resMap.keySet()) {
			// The last resource key under audio/bgm/ in the APK's game is the one picked.
			bgm = name.startsWith("audio/bgm/") ? name : bgm;
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(60000, 0));
		final List<ShadowMediaPlayer> made = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));

		OAudio.StartBGS(bgm, 100);
		long start = XVal.context.getAssets().openFd("game/game.oge").getStartOffset();
		// The expected offset is where game/game.oge starts inside the APK plus the entry's
		// startPos.
		assertEquals(DataSource.toDataSource("apk@" + (start + XGameValue.resMap.get(bgm).startPos)),
				made.get(0).getDataSource());
		assertEquals(State.STARTED, made.get(0).getState());
		// StopBGS ends the player rather than pausing it.
		OAudio.StopBGS();
		assertEquals(State.END, made.get(0).getState());
	}
}
