package game.scene;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XCheck;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DButtonIndex;
import game.data.DSetting;
import game.data.DTitle;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSSystem extends SBase {
	private XSprite backImage;
	private DSetting data;
	private XButton[] buttons;
	private List<XCheck> checks;
	private List<XScrollbar> bars;

	public XSSystem(boolean isTittle) {
		super(isTittle);
	}

	private boolean isTittle;

	/**
	 * Only this method sets the field; the constructor's argument goes to the base class.
	 */
	@Override
	public void Bulid(Object value) {
		this.isTittle = (Boolean) value;
	}

	private XSprite tempTitle;

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		if (this.isTittle) {
			DTitle data = XGameValue.data.System.Title;
			tempTitle = new XSprite(OBitmap.LoadBitamp("Graphics/Background/" + data.titleImage));
			// Sits just behind the settings background at 6000; the controls use 6500.
			tempTitle.setZ(5999);
		} else {
			XGameValue.canvas.message.MsgboxFadeOut();
		}
		data = XGameValue.data.System.Setting;
		if (data.BackImage.name.length() > 0) {
			backImage = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + data.BackImage));
		} else {
			backImage = new XSprite(XBitmap.CBitmap(1, 1));
		}
		backImage.setZ(6000);

		buttons = new XButton[] { SetButton(data.CloseButton, "cmdClose"), SetButton(data.TitleButton, "cmdTitle") };
		checks = new ArrayList<XCheck>();
		// Order matters: the auto pair is at 0 and 1, and the full/window pair is always last.
		// SetOtherCheck relies on this.
		if (data.ShowAuto) {
			checks.add(SetCheck(data.AutoOn, "cmdAutoOn", XGameValue.system.autoRun));
			checks.add(SetCheck(data.AutoOFF, "cmdAutoOff", !XGameValue.system.autoRun));
		}
		if (data.ShowFull) {
			// Full screen always starts checked and window unchecked; neither check runs a command
			// when clicked.
			checks.add(SetCheck(data.FullButton, "cmdFull", true));
			checks.add(SetCheck(data.WinButton, "cmdWin", false));
		}
		bars = new ArrayList<XScrollbar>();
		// Bars are added in the order BGM, SE, Voice. CmdBGM, CmdSe and CmdVoice find their bar by
		// that position.
		if (data.ShowBGM) {
			bars.add(SetBar("" + data.BarNone, "" + data.BarMove, "cmdBGM", XGameValue.system.BgmV, data.BGMX,
					data.BGMY));
		}
		if (data.ShowSE) {
			bars.add(SetBar("" + data.BarNone, "" + data.BarMove, "cmdSE", XGameValue.system.SeV, data.SEX, data.SEY));
		}
		if (data.ShowVoice) {
			bars.add(SetBar("" + data.BarNone, "" + data.BarMove, "cmdVoice", XGameValue.system.VoiceV, data.VoiceX,
					data.VoiceY));
		}
		SetOtherCheck();
	}

	public XButton SetButton(DButtonIndex button, String cmd) {
		XButton b = new XButton(OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[button.index].image01), OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[button.index].image02), "", null, false, true,
				XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		b.setX( button.x);
		b.setY( button.y);
		b.setVisible(true);
		b.setZ( 6500);
		b.tag =  cmd;
		return b;
	}

	public XScrollbar SetBar(String back, String fill, String cmd, int value, int x, int y) {
		XScrollbar b = new XScrollbar(OBitmap.LoadBitamp("Graphics/UI/" + back), OBitmap.LoadBitamp("Graphics/UI/" + fill),
				value, 100);
		b.setX( x);
		b.setY( y);
		b.SetVisible(true);
		b.setZ( 6500);
		b.tag =  cmd;
		return b;
	}

	public XCheck SetCheck(DButtonIndex check, String cmd, boolean isOn) {
		XCheck c = new XCheck(OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[check.index].image01), OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[check.index].image02), isOn);
		c.setX( check.x);
		c.setY( check.y);
		c.setVisible(true);
		c.setZ( 6500);
		c.tag =  cmd;
		return c;
	}

	public void SetOtherCheck() {
		if (data.ShowAuto) {
			checks.get(0).setOtherCheck(checks.get(1));
			checks.get(1).setOtherCheck(checks.get(0));
		}
		if (data.ShowFull) {
			checks.get(checks.size() - 2).setOtherCheck(checks.get(checks.size() - 1));
			checks.get(checks.size() - 1).setOtherCheck(checks.get(checks.size() - 2));
		}
	}

	public void CmdClose() {
		// Controls are disposed before the next scene is set; the click sound plays after
		// disposal.
		dispose();
		XGameValue.data.System.SEClick.Play();
		if (!this.isTittle) {
			if (XGameValue.CUIFromIndex != -1) {
				XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
			} else {
				XVal.scene = new XSGame();
			}
		} else {
			XVal.scene = new XSTitle(false);
		}
	}

	public void CmdTitle() {
		dispose();
		// The game canvas is cleared only when the screen was opened from the game.
		if (!this.isTittle) {
			XGameValue.canvas.Clear();
		}
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		OAudio.StopSE();
		// With SkipTitle set, the title screen is bypassed.
		if(XGameValue.data.System.SkipTitle){
			XVal.scene = (new XOStart());
		}else{
			XVal.scene = (new XSTitle(true));	
		}
	}

	public void CmdAutoOn() {
		XGameValue.system.autoRun = true;
	}

	public void CmdAutoOff() {
		XGameValue.system.autoRun = false;
	}

	public void CmdBGM() {
		if (data.ShowBGM) {
			// The BGM bar sets both BGM and BGS volume.
			OAudio.SetBgmVolumeGame(bars.get(0).value);
			OAudio.SetBGSVolumeGame(bars.get(0).value);
  
			XGameValue.system.BgmV = bars.get(0).value;
			XGameValue.system.BgsV = bars.get(0).value;
		}
	}

	public void CmdSe() {
		if (data.ShowSE) {
			// The SE bar is at index 1 only when a BGM bar comes before it.
			OAudio.SetSeVolumeGame(bars.get(data.ShowBGM ? 1 : 0).value);
			XGameValue.system.SeV = (bars.get(data.ShowBGM ? 1 : 0).value);
		}
	}

	public void CmdVoice() {
		if (data.ShowVoice) {
			// Voice is always the last bar added.
			OAudio.SetVoiceVolumeGame(bars.get(bars.size() - 1).value);
			XGameValue.system.VoiceV = (bars.get(bars.size() - 1).value);
		}
	}

	@Override
	public void update() {
		// A button click can dispose this screen and null its lists, so the rest of the frame is
		// skipped. updateKey runs last for the same reason.
		if (!updateButton()) {
			updateCheck();
			updateBar();
			updateKey();
		}
	}

	public void updateKey() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			CmdClose();
		}
	}

	public void updateBar() {
		if (bars != null) {
			for (int i = 0; i < bars.size(); i++) {
				bars.get(i).update();
				// Values change only while dragging, and the volume is applied on every move
				// frame.
				if (XInput.OnTouchMove) {
					bars.get(i).updateValue();
					if (bars.get(i).tag.equals("cmdBGM")) {
						CmdBGM();
					} else if (bars.get(i).tag.equals("cmdSE")) {
						CmdSe();
					} else if (bars.get(i).tag.equals("cmdVoice")) {
						CmdVoice();
					}
				}
			}
		}
	}

	public void updateCheck() {
		if (checks != null) {
			for (int i = 0; i < checks.size(); i++) {
				checks.get(i).update();
				if (checks.get(i).mouseOn) {
					// Fires on touch-down while the pointer is over the box.
					if (XInput.OnTouchDown) {
						XGameValue.data.System.SEClick.Play();
						checks.get(i).clickBox();
						if (checks.get(i).tag.equals("cmdAutoOn")) {
							CmdAutoOn();
						} else if (checks.get(i).tag.equals("cmdAutoOff")) {
							CmdAutoOff();
						}
					}
				}
			}
		}
	}

	public boolean updateButton() {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				// Each button is null-checked because dispose nulls the array after releasing its
				// buttons.
				if (buttons[i] == null)
					continue;
				if (buttons[i].isClick()) {
					if (buttons[i].tag.equals("cmdClose")) {
						CmdClose();
					} else if (buttons[i].tag.equals("cmdTitle")) {
						CmdTitle();
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// tempTitle exists only when opened from the title screen.
		if (this.isTittle) {
			tempTitle.dispose();
		} else {
			XGameValue.canvas.message.MsgboxFadeIn();
		}
		backImage.dispose();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
		buttons = null;
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).dispose();
		}
		checks = null;
		for (int i = 0; i < bars.size(); i++) {
			bars.get(i).dispose();
		}
		bars = null;
	}
}
