package game.update;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import game.data.DEvent;
import game.data.DStory;
import main.rbrs.XGameValue;
import standin.GameServer;
import testkit.GameBuilder;
import testkit.OgeWriter;

/** the next build of the shipped sample game (more story, a few new pictures), as the server publishes it */
public class NewerPack {
	/**
	 * running() looks for this text as the third argument of any event in the loaded stories.
	 */
	static final String NEW_TEXT = "A new chapter came with the update.";
	/** entries whose body the shipped game does not have */
	static int changed;

	/**
	 * Builds the newer pack into dir and counts in changed how many of its bodies the shipped game
	 * lacks. changed is static, so it holds the count of the latest call.
	 */
	public static File write(File dir) throws IOException {
		GameBuilder g = GameBuilder.sample(true);
		for (int i = 1; i <= 6; i++)
			g.extra.put("Graphics/Other/new" + i + ".png", OgeWriter.png(40 + i, 40, 0xff000000 | i * 0x202020));
		OgeWriter newer = g.oge();
		Set<String> old = new HashSet<String>();
		// Bodies are matched by md5 only, so a file that is renamed but keeps its content does not
		// count as changed.
		for (byte[] b : GameBuilder.sample(false).oge().files.values())
			old.add(OgeWriter.md5(b));
		changed = 0;
		for (byte[] b : newer.files.values())
			if (!old.contains(OgeWriter.md5(b)))
				changed++;
		newer.write(dir);
		return dir;
	}

	/** the loaded game holds the new story text */
	static boolean running() {
		// Reads the global loaded game, so it only means something once a game has loaded.
		for (DStory s : XGameValue.data.Stories)
			for (DEvent e : s.Events)
				if (e.Argv != null && e.Argv.length > 2 && NEW_TEXT.equals(e.Argv[2]))
					return true;
		return false;
	}

	/** how many resource bodies (shareres) the server has sent */
	static int shares(GameServer server) {
		int n = 0;
		// The server adds requests from its own threads, so the list is walked under its lock.
		synchronized (server.requests) {
			for (String r : server.requests)
				if (r.startsWith("/shareres/"))
					n++;
		}
		return n;
	}
}
