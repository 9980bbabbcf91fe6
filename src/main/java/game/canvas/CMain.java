/*
 * Owns the in-game display layer: a shakeable viewport holding 50 picture sprites, a full-screen
 * flash overlay, weather, the message box, text and button choices, and the corner menu buttons.
 * Update must run once per frame. It advances the message and the choices, fades the flash and
 * steps the shake, then copies the shake offset into the viewport. Clear resets all of this for a
 * new scene. SaveData and LoadData write and read pictures, music and the open message in one
 * fixed order, so the two must change together.
 */
package game.canvas;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import game.scene.XFloatButton;

import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * 显示管理
 * 
 */
public class CMain {
	/**
	 * Shake state: the current offset in pixels, a step direction of +1 or -1, and the frames
	 * remaining. A duration of -1 keeps the shake going without end.
	 */
	private int ShakePower;
	private int ShakeSpeed;
	private int ShakeDuration;
	private int ShakeDirection;
	private int Shake;
	/**
	 * Frames left in the current flash fade; 0 means no flash is running.
	 */
	private int FlashDuration;
	private Random r = new Random();
	/**
	 * 屏幕显示兼容
	 */
	public XViewport viewport;

	/**
	 * A 1x1 sprite that StatFlash stretches over the whole screen, drawn at Z 4999 just under the
	 * message box level of 5000.
	 */
	private XSprite flashSprite;
	/**
	 * A fixed pool of 50 picture slots. Each slot's index is also its Z order inside the viewport,
	 * and the save format writes all 50.
	 */
	public XSprite[] GamePictrue;

	/**
	 * 主界面菜单
	 */
	public XButton menu;

	public XButton guide;

	/**
	 * 主界面菜单---原来的
	 */
	public XButton xMenuOrg;

	public CMessage message;
	public CWeather weather;

	public CButtonChoice ButtonChoice;
	public CTextChoice TextChoice;

	/**
	 * shop按钮
	 */
	public XButton shop;

	public XSprite spriteIsUp;

	public XFloatButton xFloatButton;

	public CMain() {

		// The viewport is created first because the pictures and the weather are attached to it.
		viewport = new XViewport(0, 0, XVal.GWidth, XVal.GHeight);
		viewport.setZ(1000);
		flashSprite = new XSprite(XBitmap.CBitmap(1, 1));
		flashSprite.setZ(4999);
		GamePictrue = new XSprite[50];
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i] = new XSprite(XBitmap.CBitmap(1, 1), viewport);
			GamePictrue[i].opacity = 1.0f;
			GamePictrue[i].setZ(i);
			GamePictrue[i].visible = true;
		}
		message = new CMessage();
		message.SetLevel(5000);
		ButtonChoice = new CButtonChoice();
		TextChoice = new CTextChoice();

		// The menu button starts transparent, just above the top-right corner. Over 60 steps it
		// slides down to y 0 while fading in.
		menu = new XButton(
				XBitmap.ABitmap("system/game_menu.png"),
				null, "", null, false, false, XGameValue.data.System.textYype,
				XGameValue.data.System.teShadowColor);
		menu.setZ(5100);
		menu.setOpactiy(0);
		menu.setX(XVal.GWidth - menu.width());
		menu.setY(0 - menu.height());
		menu.setSlide(XVal.GWidth - menu.width(), 0, 60);
		menu.setFade(1f, 60);
		menu.setCale(1, 1, 60);

		if (!XVal.isTV) {
			if (DRemberValue.shouOrgMenu) {
				xMenuOrg = new XButton(XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),
								XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"),
								"", null, false, false,
						XGameValue.data.System.textYype,
						XGameValue.data.System.teShadowColor);
				xMenuOrg.setZ(5100);
				// Centred horizontally on the menu button, this button slides down to 30 pixels
				// below the menu's height.
				xMenuOrg.setX(menu.getX()+(menu.width()-xMenuOrg.width())/2);
				xMenuOrg.setY(menu.getY());
				xMenuOrg.setSlide(menu.getX()+(menu.width()-xMenuOrg.width())/2, menu.height()+30, 60);
				xMenuOrg.setOpactiy(0);
				xMenuOrg.setFade(1f, 60);
				xMenuOrg.setCale(1, 1, 60);
				xMenuOrg.setVisible(true);
			}
		} else {
			// The guide button sits to the left of the menu and starts hidden.
			guide = new XButton(
					XBitmap.ABitmap("system/guide.png"),
					null, "", null, false, false,
					XGameValue.data.System.textYype,
					XGameValue.data.System.teShadowColor);
			guide.setZ(5100);
			guide.setOpactiy(0);
			guide.setX(XVal.GWidth - menu.width() - guide.width());
			guide.setY((int) (10.0 - guide.height() * 0.6));
			guide.setSlide(XVal.GWidth - menu.width() - guide.width(), 10, 60);
			guide.setFade(1f, 60);
			guide.setCale(1, 1, 60);
			guide.setVisible(false);
		}
		// Shake, flash and weather are set up last, because WeatherInit needs the viewport.
		ShakeInit();
		FlashInit();
		WeatherInit();

	}

	public void Update() {
		message.update();
		ButtonChoice.Update();
		TextChoice.Update();
		updateFalsh();
		UpdateShack();
		UpdateWeather();
		updateViewPort();
	}

	public void Dispose() {
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i].dispose();
			GamePictrue[i] = null;
		}
		GamePictrue = null;
		flashSprite.dispose();
		flashSprite = null;
		message.Dispose();
		message = null;
		TextChoice.Dispose();
		TextChoice = null;
		ButtonChoice.Dispose();
		ButtonChoice = null;
		weather.dispose();
		weather = null;
		viewport.dispose();
		viewport = null;
		// guide exists only on TV, and xMenuOrg only when it was built, so each is released under
		// the same condition that created it.
		if (XVal.isTV) {
			guide.dispose();
			guide = null;
		}
		menu.dispose();
		if (xMenuOrg != null)
			xMenuOrg.dispose();
		menu = null;
		xMenuOrg = null;
		// The float button is reached through the global canvas, not through this object's own
		// field.
		if (XGameValue.canvas.xFloatButton != null) {
			XGameValue.canvas.xFloatButton.dispose();
			XGameValue.canvas.xFloatButton = null;
		}

	}

	public void Clear() {
		// Pictures are emptied and hidden rather than recreated, so the 50 sprites stay bound to
		// the viewport.
		for (XSprite s : GamePictrue) {
			s.opacity = 0;
			s.visible = false;
			s.setBitmap(null);
		}
		ShakeInit();
		FlashInit();
		weather.dispose();
		WeatherInit();
		TextChoice.Dispose();
		ButtonChoice.Dispose();
		// The choices are rebuilt because their Dispose recycles the shared button bitmaps.
		TextChoice = new CTextChoice();
		ButtonChoice = new CButtonChoice();
		flashSprite.opacity = 0;
		message.visible(false);
		message.MegboxClear();
		if (menu != null)
			menu.setVisible(false);
		if (xMenuOrg != null)
			xMenuOrg.setVisible(false);
		if (XVal.isTV)
			guide.setVisible(false);
		if (XGameValue.canvas.xFloatButton != null) {
			XGameValue.canvas.xFloatButton.dispose();
			XGameValue.canvas.xFloatButton = null;
		}
	}

	public void FadeOut() {
		for (int i = 0; i < GamePictrue.length; i++) {
			GamePictrue[i].fadeTo(0f, 30);
		}
		TextChoice.CloseChoice();
		ButtonChoice.CloseChoice();
	}

	private void ShakeInit() {
		ShakePower = 0;
		ShakeSpeed = 0;
		ShakeDuration = 0;
		ShakeDirection = 1;
		Shake = 0;
	}

	public void FlashInit() {
		FlashDuration = 0;
	}

	/**
	 * Pass a duration of -1 for a shake that runs until it is changed. Shake and ShakeDirection
	 * keep their current values.
	 */
	public void StartShack(int power, int speed, int duration) {
		ShakePower = power;
		ShakeSpeed = speed;
		ShakeDuration = duration;
	}

	public void StartWeather(int type) {
		WeatherInit();
		weather.SetWeatherType(type);
	}

	public void UpdateWeather() {
		weather.update();
	}

	public void WeatherInit() {
		if (weather != null) {
			weather.dispose();
			weather = null;
		}
		weather = new CWeather(0, 40, 0, 0, viewport);
		weather.Init();
	}

	/**
	 * Scales the 1x1 sprite to screen size, fills it with the colour and starts it fully opaque.
	 * updateFalsh then fades it out over time frames.
	 */
	public void StatFlash(XColor color, int time) {
		flashSprite.zoomX = XVal.GWidth * 1.0f;
		flashSprite.zoomY = XVal.GHeight * 1.0f;

		flashSprite.drawRect(flashSprite.GetRect(), color);
		flashSprite.opacity = 1.0f;
		flashSprite.visible = true;
		FlashDuration = time;
	}

	/**
	 * Each frame moves Shake by power*speed/10 in the current direction and turns back at plus or
	 * minus twice the power. For example, power 5 and speed 4 give steps of 2, so Shake runs 0, 2
	 * … 10, then down to -12, then turns again. On the last frame, a step that would cross zero
	 * snaps Shake to 0. After the duration runs out, the shake continues until Shake reaches 0.
	 */
	public void UpdateShack() {
		if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {
			int delta = (int) (ShakePower * ShakeSpeed * ShakeDirection / 10.0f);
			if (ShakeDuration != -1 && ShakeDuration <= 1
					&& Shake * (Shake + delta) < 0) {
				Shake = 0;
			} else {
				Shake += delta;
			}
			if (Shake >= ShakePower * 2)
				ShakeDirection = -1;
			if (Shake < -ShakePower * 2)
				ShakeDirection = 1;
			if (ShakeDuration >= 1)
				ShakeDuration -= 1;
		}
	}

	private void updateFalsh() {
		if (FlashDuration >= 1) {
			int d = FlashDuration;
			// Scaling by (d-1)/d gives a linear fade: with time 3, opacity goes 1, 0.67, 0.33, 0.
			flashSprite.opacity = flashSprite.opacity * (d - 1) / d;
			FlashDuration -= 1;
		}
	}

	public void updateViewPort() {
		// Whether nextInt(10) is even or odd acts as a coin flip, so each axis is offset by Shake
		// with a random sign every frame.
		int f = r.nextInt(10);
		viewport.ox = (f % 2 == 0 ? Shake : Shake * -1);
		f = r.nextInt(10);
		viewport.oy = (f % 2 == 0 ? Shake : Shake * -1);
	}

	// 存档
	public void SaveData(List<Byte> list) {
		SavePic(list);
		SaveMusic(list);
		SaveMsg(list);
	}

	/**
	 * A leading 0 or 1 marks whether a message is open. When it is 1, the argument count and the
	 * strings follow.
	 */
	public void SaveMsg(List<Byte> list) {
		if (message.Args == null) {
			OWRFile.writeInt(0, list);
		} else {
			OWRFile.writeInt(1, list);
			OWRFile.writeInt(message.Args.length, list);
			for (int i = 0; i < message.Args.length; i++) {
				OWRFile.writeString(message.Args[i], list);
			}
		}
	}

	public void SaveMusic(List<Byte> list) {
		OWRFile.writeString(XGameValue.system.BgmP, list);
		OWRFile.writeInt(XGameValue.system.BgmV, list);
		OWRFile.writeString(XGameValue.system.BgsP, list);
		OWRFile.writeInt(XGameValue.system.BgsV, list);
	}

	/**
	 * Each slot writes its path, x, y, opacity as 0-255, visible as 1 or 0, and both zooms in
	 * hundredths, so a zoom of 1.5 is stored as 150. A sprite with no tag, or no "path" key,
	 * stores an empty path.
	 */
	public void SavePic(List<Byte> list) {
		for (int i = 0; i < GamePictrue.length; i++) {
			XSprite os = GamePictrue[i];
			String path = "";
			if (os.tag != null) {
				Hashtable val = (Hashtable) os.tag;
				path = (String) val.get("path");
			}
			if (path == null)
				path = "";
			OWRFile.writeString(path, list);
			OWRFile.writeInt(os.x, list);
			OWRFile.writeInt(os.y, list);
			OWRFile.writeInt((int) (os.opacity * 255), list);
			OWRFile.writeInt(os.visible ? 1 : 0, list);
			OWRFile.writeInt((int) (os.zoomX * 100), list);
			OWRFile.writeInt((int) (os.zoomY * 100), list);
		}

	}

	public void LoadData(OWRFile read) {
		// Clear runs first so nothing from the current scene remains under the loaded state.
		Clear();
		LoadPic(read);
		LoadMusic(read);
		LoadMsg(read);
	}

	public void LoadMsg(OWRFile read) {
		// A nonzero flag means a message was open, and it is replayed through Talk with the saved
		// arguments.
		boolean isMsg = read.read_int32() != 0 ? true : false;
		if (isMsg) {
			String[] agrs = new String[read.read_int32()];
			for (int i = 0; i < agrs.length; i++) {
				agrs[i] = read.read_string();
			}
			message.Talk(agrs, false, true);
		}
	}

	public void LoadMusic(OWRFile read) {
		String Pbgm = read.read_string();
		int Vbgm = read.read_int32();
		OAudio.StartBGM(Pbgm, Vbgm);

		String Pbgs = read.read_string();
		int Vbgs = read.read_int32();
		OAudio.StartBGS(Pbgs, Vbgs);
	}

	public void LoadPic(OWRFile read) {
		for (int i = 0; i < GamePictrue.length; i++) {
			XSprite os = GamePictrue[i];
			os.setBitmap(OBitmap.LoadBitamp(read.read_string()));
			os.x = read.read_int32();
			os.y = read.read_int32();
			// Opacity comes back truncated: 0.5 is saved as 127 and loads as about 0.498.
			os.opacity = read.read_int32() * 1.0f / 255;
			os.visible = read.read_int32() != 0 ? true : false;
			os.zoomX = read.read_int32() * 1.0f / 100;
			os.zoomY = read.read_int32() * 1.0f / 100;
		}
	}
}
