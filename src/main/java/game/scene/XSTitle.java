/*
 * Runs the title screen: an optional logo that fades in and out, then a background, menu buttons
 * and title music read from the title data. Init takes the logo path only when a logo image is set
 * and isRun is true. Update counts down waitFrames and, at zero, steps through fadeOutLogo and
 * StartNormal before polling the buttons and TV keys. Each button's isMoved flag marks the current
 * selection, which two-step clicks and TV navigation share. buttonClick disposes this scene and
 * replaces XVal.scene with the chosen one.
 */
package game.scene;

import android.util.Log;

import meltera.rt.XButton;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DGameVariables;
import game.data.DTitle;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

/***
 * 标题
 * 
 */
public class XSTitle extends SBase {

	private boolean isRun;

	private XSprite log;

	private XSprite bg;
	private XButton[] buttons;
	private DTitle data;

	/**
	 * toTitle and logEnd both turn true when the logo starts fading out. StartNormal clears
	 * toTitle again, while logEnd stays true, so the logo never fades out twice.
	 */
	private boolean toTitle;

	private boolean logEnd;

	private int waitFrames;

	private int fadeFrames;

	public XSTitle(boolean IsRun) {
		super(IsRun);
	}

	public void Bulid(Object object) {
		isRun = (Boolean) object;
	}

	public void Init() {
		try {
			XGameValue.canvas.message.MsgboxFadeOut();
		} catch (Exception ex) {
			System.out.println("XSTitle init():" + ex.toString());
		}
		if (XGameValue.canvas != null)
			XGameValue.canvas.Clear();

		data = XGameValue.data.System.Title;

		OAudio.StopSE();
		OAudio.StopBGS();
		OAudio.StopVoice();
		 
		Log.d("isrun",  "" + isRun);
		// The logo fades over 30 frames, and fadeOutLogo reuses fadeFrames for the fade-out.
		if (data.showLogo && data.logoImage.name.length() > 0 && isRun) {
			fadeFrames = 30;
			StartLogo();
		} else {
			fadeFrames = 15;
			StartNormal();
		}
	}

	private void StartLogo() {
		log = new XSprite(OBitmap.LoadBitamp("Graphics/UI/"
				+ data.logoImage));
		log.x = 0;
		log.y = 0;
		log.fadeTo(1, fadeFrames);
		waitFrames = fadeFrames;
	}

	private void StartNormal() {
		toTitle = false;
		bg = new XSprite(OBitmap.LoadBitamp(
				"Graphics/Background/" + data.titleImage));
		buttons = new XButton[data.buttons.length];
		String[] strings;

		strings = new String[6];

		strings[0] = "NewGame";
		strings[1] = "LoadGame";
		strings[2] = "CG";
		strings[3] = "BGM";
		strings[4] = "Setting";
		strings[5] = "Exit";

		// A slot's position in data.buttons picks its tag from the list above, so slot 0 starts a
		// new game and slot 5 exits. Slots whose button lacks either image stay null, and later
		// loops skip them.
		for (int i = 0; i < buttons.length; i++) {
			DButton b = XGameValue.data.System.Buttons[data.buttons[i].index];
			if (b.image01.IsNil() || b.image02.IsNil()) {
				continue;
			}

			XButton button = new XButton(
					OBitmap.LoadBitamp("Graphics/Button/"
					+ b.image01),
					OBitmap.LoadBitamp("Graphics/Button/"
							+ b.image02), "", null, false, false, XGameValue.data.System.textYype,XGameValue.data.System.teShadowColor);

			button.setX(data.buttons[i].x);
			button.setY(data.buttons[i].y);

			button.setVisible(true);
			button.tag = strings[i];
			buttons[i] = button;
		}
		
		// On TV the NewGame button starts selected, giving the arrow keys a starting point.
		for (int i = 0; i < buttons.length; i++) {
			if(XVal.isTV && buttons[i] != null) { 
						if (buttons[i].tag.equals("NewGame")) {
							buttons[i].isMoved = true;
					 	}else
						buttons[i].isMoved = false;
				}
		}

		if (!data.bgm.FileName.IsNil())
		{
			// When isRun is false the current BGM is left playing; only an empty title BGM name
			// stops it.
			if(isRun)
			OAudio.StartBGM("Audio/BGM/" + data.bgm.FileName.name,
					data.bgm.Volume);//播放BGM
		}
		else {
			OAudio.StopBGM();
		}
	}

	public void update() {
		if (XGameValue.canvas.menu.back.visible) {
			XGameValue.canvas.menu.setVisible(false);
			if (XGameValue.canvas.xMenuOrg != null) // none on TV or without the Orange menu
				XGameValue.canvas.xMenuOrg.setVisible(false);
		}

		if (XInput.BackButton) {// back键
			XInput.BackButton = false;
				OrgPlayerActivity.ExitGameHandel();
		}

		// With a logo, the fade-in sets waitFrames to 30. At zero, fadeOutLogo starts a 30-frame
		// fade-out and resets waitFrames. At zero again, toTitle and logEnd are both true, so
		// StartNormal builds the menu. Without a logo, waitFrames starts at 0 and log is null, so
		// fadeOutLogo does nothing.
		if (waitFrames > 0) {
			waitFrames--;
		} else {
			if (toTitle && logEnd) {
				StartNormal();
			} else {
				fadeOutLogo();
			}

			if (buttons != null) {
				for (XButton b : buttons) {
					if (b != null) {
						b.update();
						if (b.isClick()) {
							// In two-step mode the first click only selects the button and clears
							// every other selection. A click on the already selected button plays
							// the sound and runs it.
							if (XGameValue.IsButtonTwice) {
								if (!b.isMoved) {
									b.isMoved = true;
									for (int ix = 0; ix < buttons.length; ix++) {
										if (buttons[ix] != b)
											try {
												buttons[ix].isMoved = false;
											} catch (Exception ex) {
												ex.printStackTrace();
											}
									}
									continue;
								} else {
									XGameValue.data.System.SEClick.Play();
									buttonClick(b);
									// Returns at once, because buttonClick has usually disposed
									// the buttons.
									return;
								}
							}else
							{
								XGameValue.data.System.SEClick.Play();
								buttonClick(b);
								return;
							}
						}
					}
				}
			}
			try {
				updateTvKey();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
 
	}

	public void buttonClick(XButton b) {
		if (b.tag.equals("NewGame")) {// 开始
			// Replaces the game variables before jumping to the start story, so a new game does
			// not carry over an earlier run's variables.
			XSGame.PostURL(4002);
			XGameValue.system.vars = new DGameVariables();
			XGameValue.logic.JumpStory(XGameValue.data.System.StartStoryId);
			dispose();
			XVal.scene = new XSGame();

			OAudio.BgmFade(2);
		} else if (b.tag.equals("LoadGame")) {// 读取
			dispose();
			XVal.scene = new XSFile(true, false);
		} else if (b.tag.equals("CG")) {// CG
			dispose();
			XVal.scene = new XSCG(true);
		} else if (b.tag.equals("BGM")) {// BGM
			dispose();
			XVal.scene = new XSBGM(true);

		} else if (b.tag.equals("Setting")) {// 设置
			dispose();
			XVal.scene = new XSSystem(true);
		} else if (b.tag.equals("Exit")) { //退出游戏
			// Exit leaves this scene in place and hands control to the activity's exit handler.
			OrgPlayerActivity.ExitGameHandel();
		}
	}

	public void fadeOutLogo() {
		if (data.showLogo && !logEnd && !toTitle && log != null) {
			log.fadeTo(0, fadeFrames);
			waitFrames = fadeFrames;
			toTitle = true;
			logEnd = true;
		}
	}

	public void dispose() {
		if (log != null) {
			log.dispose();
			log = null;
		}
		if (bg != null) {
			bg.dispose();
			bg = null;
		}
		if (buttons != null) {
			for (XButton b : buttons) {
				if (b != null) {
					b.dispose();
				}
			}
		}
	}

	public void updateTvKey() {

		

		if (XVal.isTV) {
			// Enter or key 1 runs whichever button is currently selected.
			if (XInput.OnTouchEnterKey || XInput.OnTouchKey_1) {
				XInput.clearAllKey();
				if (buttons != null && buttons.length != 0) {
					for (XButton b : buttons) {
						if (b != null) {
							try {
								if (b.isMoved) {
									buttonClick(b);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
			
		 if (XInput.OnTouchLeftKey || XInput.OnTouchUpKey) {
				XInput.clearAllKey();
				for (int ix = 0; ix < buttons.length; ix++) {
					if(	buttons [ix]!= null)
					{
							try {
									if (buttons[ix].isMoved) { 
										int moveIndex = ix; 
										moveIndex -= 1;
										// Searches backwards, wrapping past the first slot to the
										// last and skipping null slots. Example with four slots,
										// slot 0 selected and slot 3 null: -1 fails the check, is
										// decremented and wraps to 3; slot 3 is null, so slot 2 is
										// chosen.
										while (moveIndex < 0 || moveIndex >= buttons.length || (moveIndex >= 0 && moveIndex < buttons.length && buttons[moveIndex] == null)) {
											moveIndex -= 1; 
											if (moveIndex < 0) { 
												moveIndex = buttons.length - 1; 
												}
										}

										buttons[moveIndex].isMoved = true;
										buttons[ix].isMoved = false;
										break;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
				}
			} if (XInput.OnTouchRightKey || XInput.OnTouchDownKey) {
				XInput.clearAllKey();
				for (int ix = 0; ix < buttons.length; ix++) {
					if(	buttons [ix]!= null)
					{
							try {
									if (buttons[ix].isMoved) { 
										int moveIndex = ix; 
										moveIndex += 1;
										// Same search forwards, wrapping past the last slot to 0.
										while (moveIndex < 0 || moveIndex >= buttons.length || (moveIndex >= 0 && moveIndex < buttons.length && buttons[moveIndex] == null)) {
											moveIndex += 1; 
											if (moveIndex >= buttons.length) { 
												moveIndex = 0; 
												}
										}

										buttons[moveIndex].isMoved = true;
										buttons[ix].isMoved = false;
										break;
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
				}
			}
		}
	}

}
