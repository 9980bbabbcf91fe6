package testkit;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import game.canvas.CMessage;
import game.scene.XSTitle;
import main.rbrs.XGameValue;
import meltera.rt.XButton;
import meltera.rt.XSprite;
import meltera.rt.XSpriteBox;
import meltera.rt.XVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.GameServer;

/**
 * The start command (README): {@code mvn -B -q test -Dtest=PlayerStart}. Starts the app from its launcher
 * MainActive under Robolectric with the game server stand-in serving the shipped sample pack, runs frames
 * (touching the first run's splash away) until the title is up, and prints what the player shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.LegacyStorageRequest.class, AppHost.CanvasSurface.class })
public class PlayerStart {
	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(new File("src/main/assets/game")).start().proxyAll();
		server.apkVersion = null; // the published APK is the one installed
		// stop() also clears the proxy properties, so a failing run does not leave later code
		// routed to a stopped server.
		try {
			AppHost host = new AppHost(server).launch();
			host.frames(2);
			System.out.println(screen(host));
			host.touch(10, 10);
			host.frameUntil(XSTitle.class, 600);
			host.frames(70); // the menu button's fade-in is over
			System.out.println(screen(host));
		} finally {
			server.stop();
		}
	}

	/** the scene, the visible sprites in drawing order (named by the field or button tag that holds them) and the texts drawn */
	@SuppressWarnings("unchecked")
	public static String screen(AppHost host) throws Exception {
		// Identity keys, so two sprites that are equal by equals still get their own names.
		Map<Object, String> names = new IdentityHashMap<Object, String>();
		// The scene's fields get no prefix. A sprite keeps the first name it gets, so scene names
		// win over engine and canvas names.
		name(names, XVal.scene, "");
		name(names, AppHost.get(host.run, "main"), "engine."); // the letterbox bars
		if (XGameValue.canvas != null) {
			name(names, XGameValue.canvas, "canvas.");
			name(names, XGameValue.canvas.message, "message.");
		}
		// sorted is reached by reflection and invoked as a static method, with no instance.
		Method m = XSpriteBox.class.getDeclaredMethod("sorted");
		m.setAccessible(true);
		StringBuilder b = new StringBuilder("scene: " + XVal.scene.getClass().getSimpleName() + "\n");
		// Only sprites that would show anything are listed: visible, not transparent, wider than 1
		// pixel and with a bitmap.
		for (XSprite s : (List<XSprite>) m.invoke(null))
			if (s.visible && s.opacity > 0 && s.width > 1 && s.getBitmap() != null)
				b.append(String.format("  z=%-6d x=%-4d y=%-4d %4dx%-4d %s%n", s.z, s.x, s.y, s.width, s.height,
						names.containsKey(s) ? names.get(s) : s.tag != null ? s.tag : ""));
		CMessage msg = XGameValue.canvas == null ? null : XGameValue.canvas.message;
		// An empty Args[0] leaves out the "name: " prefix. Both parts are cut through MadeString
		// at 100.
		if (msg != null && msg.TalkWin.visible && msg.Args != null)
			b.append("  text: ").append(msg.Args[0].length() > 0 ? CMessage.MadeString(msg.Args[0], 0, 100) + ": " : "")
					.append(CMessage.MadeString(msg.Args[2], 0, 100)).append(msg.MessageTextIsNull() ? "" : " (typing)").append('\n');
		return b.toString();
	}

	private static void name(Map<Object, String> names, Object o, String prefix) throws Exception {
		// Superclass fields are walked too. o must not be null.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields()) {
				f.setAccessible(true);
				// Static fields give null and so name nothing. Arrays are expanded one level only.
				Object v = java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : f.get(o);
				Object[] all = v instanceof Object[] ? (Object[]) v : new Object[] { v };
				for (Object x : all)
					if (x instanceof XSprite && !names.containsKey(x))
						names.put(x, prefix + f.getName());
					else if (x instanceof XButton) {
						// Button parts are named with put, not a first-wins check, so they take
						// the button's name even when a field named them already.
						String n = ((XButton) x).tag != null ? "button " + ((XButton) x).tag : "button " + prefix + f.getName();
						for (XSprite s : new XSprite[] { ((XButton) x).back, ((XButton) x).draw1, ((XButton) x).draw2 })
							if (s != null)
								names.put(s, n);
					}
			}
	}
}
