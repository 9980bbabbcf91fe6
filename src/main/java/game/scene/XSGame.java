/*
 * Runs the in-game scene. Each frame's update first checks pending flags in DRemberValue that swap
 * in an update-check or Wi-Fi auto-update scene; otherwise it reads menu, TV and back input, then
 * advances logic, canvas, audio and the float button. Scenes change by assigning XVal.scene. Init
 * resets menu visibility from the project's system settings, and PostURL reports an operation code
 * when the web flag is set.
 */
package game.scene;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XInput;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.newAlone.CheckWeb;
import game.scene.newAlone.MenuDS;
import game.scene.newAlone.WIFIAutoUp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.box.data.DRemberValue;
import main.rbrs.OAudio;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class XSGame extends SBase {
	
	@Override
	public void Init() {
		XGameValue.CUIFromIndex = -1;
		XGameValue.canvas.menu.setVisible(XGameValue.data.System.ShowSystemMenu);
		if (XGameValue.canvas.xMenuOrg != null)
			XGameValue.canvas.xMenuOrg.setVisible(XGameValue.data.System.ShowSystemMenu);
		if(XVal.isTV){
			XGameValue.canvas.guide.setVisible(true);
		}
		// The float button is built once, and only for data version 104 or later; update repeats
		// the same version check before using it.
		if(XGameValue.canvas.xFloatButton == null && XGameValue.DataVersion >= 104){
			XGameValue.canvas.xFloatButton = new XFloatButton();
		}
		XInput.OnTouchLong = false;
	}

	@Override
	public void update() {
		// Keys are read before logic, so even after a scene swap this frame's logic and canvas
		// still update.
		updateKey();
		if (XGameValue.logic != null) {
			XGameValue.logic.Update();
		}

		if (XGameValue.canvas != null) {
			XGameValue.canvas.Update();
		}
		OAudio.Update();
		OrgPlayerActivity.displayBriefMemory(XVal.context);
		if(XGameValue.canvas.xFloatButton != null && XGameValue.DataVersion >= 104){
			XGameValue.canvas.xFloatButton.update();
		}
	}

	public void CmdTitle() {
		dispose();
		XGameValue.canvas.Clear();
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		OAudio.StopSE();
		// All four audio channels are stopped first so none carries into the next scene; SkipTitle
		// picks XOStart over a new title scene.
		XVal.scene = XGameValue.data.System.SkipTitle ? new XOStart()
				: new XSTitle(true);
	}

	@Override
	public void dispose() {

	}

	public void updateKey() {
		// This branch wins over the others; it stores the current scene in tempSence and resets
		// both flags so it fires only once.
		if(DRemberValue.int_flag==1&&DRemberValue.ishaveUp){
			DRemberValue.tempSence = XVal.scene;
			DRemberValue.ishaveUp = false;
			DRemberValue.int_flag = -1;
			XVal.scene= new CheckWeb(1);
		}else if(DRemberValue.isWIFIAutoUp){
			DRemberValue.isWIFIAutoUp = false;
			XVal.scene.dispose();
			XVal.scene = new WIFIAutoUp();
		}else{
			// Keys are cleared so the new menu scene does not see the same press, and the saved
			// bitmap is recycled before leaving.
			if ((XInput.MenuButton || XGameValue.canvas.menu.isClick() || XInput.OnTouchKey_0)&&XGameValue.data.System.ShowSystemMenu) {
				XInput.clearAllKey();
				XGameValue.data.System.SEClick.Play();
				if (XGameValue.saveBitmap != null) {
					XGameValue.saveBitmap.recycle();
					XGameValue.saveBitmap = null;
				}
				
				// MenuIndex 0 with no Cuis, or 10001, opens XSMenu; any other value, such as 0
				// with Cuis present or 3, opens XSCUI with that index.
				if(XGameValue.data.System.MenuIndex == 0 && (XGameValue.data.System.Cuis == null || XGameValue.data.System.Cuis.length<=0)){
					XVal.scene = new XSMenu();
				}else if(XGameValue.data.System.MenuIndex == 10001){
					XVal.scene = new XSMenu();
				}else{
					XVal.scene = new XSCUI(XGameValue.data.System.MenuIndex);
				}
			}
			if(XGameValue.canvas.xMenuOrg!=null){
				XGameValue.canvas.xMenuOrg.update();
				if(XGameValue.canvas.xMenuOrg.isClick() && XGameValue.canvas.xMenuOrg.back.visible){
					XVal.scene = new MenuDS();
				}
			}
			
			if (XVal.isTV && (XInput.OnTouchDownKey || XInput.OnTouchKey_3)) {
				// On TV the down key opens the guide, and key 3 alone opens the auto-play speed
				// scene.
				XVal.scene = XInput.OnTouchDownKey ? new XSTVGuide() : new XSTVAutoPlaySpeed();
				XInput.clearAllKey();
			}
			if(XInput.BackButton){
				// The flag is cleared first so the exit handler runs once per press.
				XInput.BackButton = false;
				OrgPlayerActivity context = (OrgPlayerActivity) XVal.context;
				OrgPlayerActivity.ExitGameHandel();
			}
		}
	}
	private Toast toast = null;
	/**
	 * One Toast is reused, so a new message replaces the text shown rather than stacking.
	 */
	private void showTextToast(final String msg) {
		((Activity) XVal.context).runOnUiThread(new Runnable() {
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(XVal.context, msg, Toast.LENGTH_SHORT);
				} else {
					toast.setText(msg);
				}
				toast.show();
			}
		});
	}
	public Bitmap MakerScene(float zoom) {
		return null;
	}

	/** 发送联网日志 */
	public static void PostURL(final int op) {
		// The TCAgent event is sent on the calling thread and the HTTP request on a new thread;
		// ProjectName is URL-encoded as UTF-8.
		try {
			if (DRemberValue.HaveWeb) {
				TCAgent.onEvent(XVal.context, DRemberValue.gameName, "操作符:"+op);
				Thread thr = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String url = "http://stats.example/api/oweb_log.php?token=&op="
									+ op
									+ "&mac="
									+ Build.ID
									+ "&name="
									+ URLEncoder.encode(
											XGameValue.data.ProjectName, "UTF-8")
									+ "&guid="
									+ XGameValue.data.Headr.ProjectGuid
									+ "&version="
									+ XGameValue.data.Headr.ProjectVersion;

							OWeb.GetUrl(url);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});
				thr.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
