package testkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.orange.org_player_new_alone123.MainActive;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import main.box.DownGame.DownService;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import main.test.opalyer.GameLoadView;
import main.test.opalyer.OrgPlayerActivity;
import meltera.activity.run.XRun;
import meltera.activity.run.XView;
import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XVal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import standin.GameServer;
import standin.StubGL;

/**
 * The host's part for the update-side tests, as Android would do it: a device with storage and Wi-Fi,
 * the activities created from the intents the app starts, the surface callbacks, frames through the
 * renderer stand-in, touches and keys on the game view. The game server stand-in serves the newer pack.
 */
public class AppHost {
	public final StubGL stub = new StubGL();
	public final GameServer server;
	/**
	 * Started services are kept by class name, so a second start reaches the same instance.
	 */
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * This is raised on every start, as Android numbers start requests.
	 */
	public int startId;
	public MainActive main;
	public OrgPlayerActivity player;
	public XView view;
	public XRun run;

	public AppHost(GameServer server) {
		this.server = server;
		Context app = RuntimeEnvironment.getApplication();
		File base = new File(Environment.getExternalStorageDirectory(), "AvgOrangeNewAloneZFB/442885");
		// Registers block counts for the app's folder, so StatFs on it reports free space.
		ShadowStatFs.registerStats(base, 100000, 100000, 100000);
		DRemberValue.PathBase = base + "/"; // where the app keeps its data (BoxInit sets the same)
		ShadowEnvironment.setIsExternalStorageLegacy(true); // target SDK 19
		shadowOf((android.app.Application) app).checkActivities(true); // only installed activities start
		try { // the installer grants what the manifest asks for (target SDK 19: all at install time)
			shadowOf((android.app.Application) app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider( // the device's decoder: every sound plays a minute
				ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
		// Wi-Fi is both connected and the active network, for code that asks for either.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// a new process: the last one's downloads are gone, with the statics the app sets up once per process
		if (DRemberValue.dService != null)
			for (main.box.DownGame.DownPool p : DRemberValue.dService.dwonMulControl.dwonList.toArray(new main.box.DownGame.DownPool[0]))
				if (p.downService != null)
					p.disposeDownPool();
		DRemberValue.upServerAction = "com.alone.updatealone";
		DRemberValue.isstartcheckApkUp = false;
		DRemberValue.alone = null;
		DRemberValue.laString = null;
		DRemberValue.int_flag = -1;
		DRemberValue.sourceFromAssets = false;
		XGameValue.isGaming = false;
		XGameValue.data = null;
		XGameValue.logic = null;
		XGameValue.canvas = null;
		XVal.scene = null;
		XGameValue.allActivities.clear();
		try { // no sprites yet
			// The sprite box's static list would otherwise keep sprites from earlier tests.
			Field f = meltera.rt.XSpriteBox.class.getDeclaredField("sprites");
			f.setAccessible(true);
			((java.util.List<?>) f.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** launcher → MainActive → OrgPlayerActivity → loading → the game view */
	public AppHost launch() {
		Context app = RuntimeEnvironment.getApplication();
		ServiceController<DownService> down = Robolectric.buildService(DownService.class);
		// bindService on DownService hands back the binder of the service built here.
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownService.class), down.get().onBind(null));
		ActivityController<MainActive> a = Robolectric.buildActivity(MainActive.class).create();
		down.create(); // bound with BIND_AUTO_CREATE
		main = a.start().resume().visible().get();
		idle();
		// This is the activity MainActive started, opened with MainActive's own intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		player = Robolectric.buildActivity(OrgPlayerActivity.class, next).setup().get();
		loaded();
		return this;
	}

	/** the loading dialog's surface appears; waits for the game view it hands over to */
	public void loaded() {
		GameLoadView load = get(player, "gScene");
		load.surfaceCreated(load.getHolder());
		final XView old = view;
		// Only a new view, not the one left from an earlier load, marks the hand-over.
		until(() -> get(player, "view") != null && get(player, "view") != old, 30000);
		view = get(player, "view");
		run = get(view, "runDraw");
	}

	/** frames until the scene is of the class (the first run's splash, then the title) */
	public void frameUntil(Class<?> scene, int max) {
		// Stops as soon as the scene matches, and asserts that it did within max frames.
		for (int i = 0; i < max && !scene.isInstance(XVal.scene); i++)
			frame();
		assertTrue("scene " + XVal.scene + " is not " + scene.getSimpleName(), scene.isInstance(XVal.scene));
	}

	public void frame() {
		run.frame(stub.gl);
		idle();
		services();
	}

	/** the services the app started or stopped: created and started, or destroyed, as Android does */
	public void services() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent i;
		while ((i = app.getNextStartedService()) != null) {
			String c = i.getComponent().getClassName();
			// DownService was already built and created in launch(), so it is skipped here.
			if (c.equals(DownService.class.getName()))
				continue;
			ServiceController<? extends Service> s = services.get(c);
			if (s == null) {
				try {
					s = Robolectric.buildService(Class.forName(c).asSubclass(Service.class), i).create();
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				services.put(c, s);
			}
			// A service that already exists gets onStartCommand again without a second create.
			s.withIntent(i).startCommand(0, ++startId);
		}
		while ((i = app.getNextStoppedService()) != null) {
			// A stopped service is forgotten, so a later start creates a new one.
			ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
			if (s != null)
				s.destroy();
		}
	}

	/** a finger down and up at a point of the window */
	public void touch(float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frame();
		// Cleared so the next frame doesn't see the release again.
		XInput.OnTouchUp = false;
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	public void tap(XButton b) {
		tap(b, true);
	}

	/** a finger down and up on the middle of the button, then the frame that sees it (and what it posts, if idle) */
	public void tap(XButton b, boolean idle) {
		// This is the window point of the button's centre: the letter-box offset plus the game
		// point times the zoom.
		float x = XVal.SceneDX + (b.getX() + b.width() / 2f) * XVal.SZoom;
		float y = XVal.SceneDY + (b.getY() + b.height() / 2f) * XVal.SZoom;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Only the renderer runs here. The looper and services run only when idle is true.
		run.frame(stub.gl);
		if (idle) {
			idle();
			services();
		}
		XInput.OnTouchUp = false;
	}

	/** runs frames until the condition holds */
	public void play(BooleanSupplier c, long ms) {
		// The limit is wall-clock time, and each try runs one frame.
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end)
			frame();
		assertTrue("timed out in " + XVal.scene, c.getAsBoolean());
	}

	public void key(int code) {
		// The frame sees the key down before the key up arrives.
		view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frame();
		view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** title → "new game": the game scene runs the story */
	public void newGame() {
		frame();
		if (XVal.scene instanceof game.scene.XOStart && (Boolean) get(XVal.scene, "IsStart")) {
			long t = SystemClock.uptimeMillis(); // the first run's splash waits for a touch
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			frame();
			view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			// Cleared so the title scene doesn't see the splash's release.
			XInput.OnTouchUp = false;
		}
		frameUntil(game.scene.XSTitle.class, 600);
		frames(70);
		XButton[] buttons = get(XVal.scene, "buttons");
		for (XButton b : buttons)
			if ("NewGame".equals(b.tag))
				tap(b);
		frameUntil(game.scene.XSGame.class, 10);
	}

	/** game → the Orange menu → its button tagged tag */
	public void openMenu(String tag) {
		frames(61);
		// xMenuOrg must open MenuDS. The assertion stops the test if it doesn't.
		tap(XGameValue.canvas.xMenuOrg);
		assertTrue(XVal.scene instanceof game.scene.newAlone.MenuDS);
		for (XButton b : AppHost.<XButton[]>get(XVal.scene, "buttons"))
			if (tag.equals(b.tag)) {
				tap(b);
				return;
			}
		throw new AssertionError("no menu button " + tag);
	}

	public Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** runs what ends the process: the status System.exit was called with (-1: not called), the process kept alive */
	public static int exitStatus(Runnable r) {
		SecurityManager sm = System.getSecurityManager();
		final int[] exit = { -1 };
		// checkExit records the status and throws, which stops the exit. Every other check is let
		// through.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}

			public void checkPermission(java.security.Permission p) {
			}
		});
		try {
			r.run();
		} catch (SecurityException e) {
		} finally {
			// The old manager is put back even when r throws something else.
			System.setSecurityManager(sm);
		}
		return exit[0];
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** waits (running the main looper and the services) until the condition holds */
	public void until(BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			services();
			try {
				// Gives background threads time to run between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		assertTrue("timed out", c.getAsBoolean());
	}

	/**
	 * Android's DownloadManager.Request for an app with legacy external storage (target SDK 19): any public
	 * sub-directory is made and used. Robolectric's shadow applies the API 29+ rule for every app.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request request;

		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
		}
	}

	/** a window surface that hands out a canvas to draw on, as the screen's does (Robolectric's gives none) */
	@Implements(android.view.SurfaceView.class)
	public static class CanvasSurface extends org.robolectric.shadows.ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private android.graphics.Canvas canvas;

			@Override
			public android.graphics.Canvas lockCanvas() {
				// The canvas is made once at the screen size, and at least 1 x 1, since Android
				// rejects a bitmap with a zero size.
				if (canvas == null)
					canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, XVal.SWidth),
							Math.max(1, XVal.SHeight), android.graphics.Bitmap.Config.ARGB_8888));
				return canvas;
			}
		};

		@Implementation
		protected android.view.SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		// Walks up the class chain, so private fields of superclasses are found. The nearest
		// declaration wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		// No class in the chain declares the field.
		throw new RuntimeException("no field " + name);
	}
}
