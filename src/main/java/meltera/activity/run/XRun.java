/*
 * Runs the game's render thread. run() blocks while the window has no surface or no focus. Each
 * pass then makes the EGL context current, calls sizeChanged if onWindowResize set the flag, runs
 * frame() and swaps buffers, and sleeps so that a pass lasts about 1000 / XVal.FPS ms. The
 * synchronized UI callbacks only set flags and notify, so only this thread touches EGL.
 */
package meltera.activity.run;

import meltera.root.shape.XMesh;
import meltera.rt.XGMain;
import meltera.rt.XInput;
import meltera.rt.XSpriteBox;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/** the frame loop: waits for the surface, sets up EGL on it and runs frame() at XVal.FPS */
public class XRun extends Thread {
	private final XView view;
	/**
	 * Counts the frames the touch has been held; at XVal.FPS frames, about one second, OnTouchLong
	 * is set.
	 */
	public int downTime;
	private boolean hasSurface, hasFocus = true, resized;
	private int width, height;
	private XGMain main;
	private int frames;
	private long second;

	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	public XRun(XView view) {
		this.view = view;
		width = XVal.SWidth;
		height = XVal.SHeight;
	}

	@Override
	public void run() {
		try {
			while (true) {
				int w, h;
				boolean size;
				synchronized (this) {
					// When the surface is lost, this thread releases it, and notifyAll wakes
					// surfaceDestroyed, which waits for surface to become null.
					while (!(hasSurface && hasFocus)) {
						if (!hasSurface) {
							releaseSurface();
							notifyAll();
						}
						wait();
					}
					// The flag and the size are copied under the lock so that a concurrent
					// onWindowResize cannot split the pair.
					size = resized;
					resized = false;
					w = width;
					h = height;
				}
				long start = System.currentTimeMillis();
				GL10 gl = makeCurrent();
				if (size)
					view.sizeChanged(gl, w, h);
				frame(gl);
				if (!egl.eglSwapBuffers(display, surface)
						&& egl.eglGetError() == EGL11.EGL_CONTEXT_LOST)
					lostContext();
				// For example, FPS 30 gives 33 ms per frame, so a frame that took 20 ms sleeps 13;
				// Math.max keeps an FPS of 0 from dividing by zero.
				long wait = 1000 / Math.max(1, XVal.FPS) - (System.currentTimeMillis() - start);
				if (wait > 0)
					sleep(wait);
			}
		} catch (InterruptedException e) {
		} finally {
			// An interrupt ends the loop, and the EGL objects are destroyed on the way out.
			releaseSurface();
			if (context != null)
				egl.eglDestroyContext(display, context);
			if (display != null)
				egl.eglTerminate(display);
		}
	}

	/** one frame: input, the scene's logic, then the drawing through gl */
	public void frame(GL10 gl) {
		if (XInput.OnTouchDown) {
			if (++downTime >= XVal.FPS)
				XInput.OnTouchLong = true;
		} else
			downTime = 0;
		// Runs on the first frame, so XGMain and the start scene are built on the GL thread; a
		// scene class that cannot be instantiated ends the thread with a RuntimeException.
		if (main == null) {
			main = new XGMain();
			main.init();
			try {
				XVal.scene = (SBase) XVal.startScene.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (XVal.scene != null)
			XVal.scene.update();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		place(gl);
		main.update(gl);
		frames++;
		long now = System.currentTimeMillis();
		if (now - second >= 1000) {
			main.FPS = frames;
			frames = 0;
			second = now;
		}
	}

	/** the model view that puts the game's GL coordinates (XMesh) onto the letter-boxed window, in pixels */
	private void place(GL10 gl) {
		int h;
		synchronized (this) {
			h = height;
		}
		XSpriteBox.screenHeight = h;
		// x0, y0 are XMesh's GL coordinates for game point 0,0. Scaling by SZoom / ratio and
		// translating puts that point at SceneDX and SceneDY from the top, flipped against h
		// because GL counts y from the bottom.
		float x0 = XMesh.toGLX(0) + XMesh.toGLWidth(0), y0 = XMesh.toGLY(0) - XMesh.toGLHeight(0);
		float sx = XVal.SZoom / XVal.XRATIO, sy = XVal.SZoom / XVal.YRATIO;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(XVal.SceneDX - sx * x0, h - XVal.SceneDY - sy * y0, 0);
		gl.glScalef(sx, sy, 1);
	}

	private GL10 makeCurrent() {
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
			display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_NONE }, configs, 1, new int[1]);
			config = configs[0];
		}
		// Only missing pieces are created, so after lostContext or a released surface the next
		// pass rebuilds just what is gone.
		if (context == null)
			context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
		if (surface == null) {
			surface = egl.eglCreateWindowSurface(display, config, view.getSurfaceHolder(), null);
			egl.eglMakeCurrent(display, surface, surface, context);
			synchronized (this) {
				// The new surface gets sizeChanged directly, so a pending resize flag is cleared
				// to avoid a second call.
				resized = false;
			}
			view.sizeChanged((GL10) context.getGL(), width, height);
		}
		return (GL10) context.getGL();
	}

	/** textures went with the context: make a new one and load every sprite's bitmap again */
	private void lostContext() {
		// The surface is released before its context is destroyed. Clearing TMap drops the stale
		// texture ids, so reload uploads every bitmap again.
		releaseSurface();
		egl.eglDestroyContext(display, context);
		context = null;
		XVal.TMap.clear();
		XSpriteBox.reload();
	}

	private void releaseSurface() {
		if (surface != null) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
	}

	public synchronized void surfaceCreated() {
		hasSurface = true;
		notifyAll();
	}

	/** returns when the loop has let go of the surface */
	public synchronized void surfaceDestroyed() {
		hasSurface = false;
		notifyAll();
		// Waits at most 2 s, in 100 ms steps; wait gives up the lock so the loop can release the
		// surface.
		long end = System.currentTimeMillis() + 2000;
		try {
			while (surface != null && isAlive() && System.currentTimeMillis() < end)
				wait(100);
		} catch (InterruptedException e) {
		}
	}

	public synchronized void onWindowResize(int w, int h) {
		width = w;
		height = h;
		resized = true;
		notifyAll();
	}

	public synchronized void onWindowFocusChanged(boolean focus) {
		hasFocus = focus;
		notifyAll();
	}
}
