/*
 * Checks DWebConfig.Init: a full config returns "" and fills appInfo (ver at index 0, url2 at
 * index 2) and urlBaseres, while a config with only app_infos returns "out".
 */
package main.box.DownGame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DWebConfigTest {

	@Test
	public void readsTheServerConfigAndRefusesABrokenOne() {
		assertEquals("", DWebConfig.Init("{\"app_infos\":{\"ver\":\"2\",\"url\":\"u1\",\"url2\":\"u2\"},"
				+ "\"api_base\":\"http://api.example/\",\"url_baseres\":\"http://res.example/\",\"enable_logout\":true}"));
		assertEquals("2", DWebConfig.appInfo[0]);
		assertEquals("u2", DWebConfig.appInfo[2]);
		assertEquals("http://res.example/", DWebConfig.urlBaseres);
		assertEquals("out", DWebConfig.Init("{\"app_infos\":{\"ver\":\"2\"}}"));
	}
}
