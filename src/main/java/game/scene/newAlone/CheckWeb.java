/*
 * Scene that shows a centred "fetching" box, saves the game, and then checks the network and
 * update information on a worker thread. On success the worker sets DRemberValue.needUp and
 * replaces XVal.scene with AloneUpdateNew. On failure it redraws the box with a retry tip and sets
 * event_web_state. update() then waits for a tap or the back button and returns to the game.
 */
package game.scene.newAlone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.data.DSaveFile;
import game.scene.XSGame;
import game.update.UpdateGetInfo;

import main.box.DownGame.WebNet;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckWeb extends SBase {
	private boolean qiangzhi;
	private int biaozhi;

	public CheckWeb(boolean Qiangzhi) {
		super(Qiangzhi);
	}

	public CheckWeb(int BiaoZhi) {
		super(BiaoZhi);
	}

	@Override
	public void Bulid(Object argv) {
		try {
			qiangzhi = (Boolean) argv;
			biaozhi = 0;
		} catch (ClassCastException e) {
			qiangzhi = false;
			biaozhi = (Integer) argv;
		}
	}

	private XSprite boxbackSprite;
	private String textString;
	private boolean event_web_state;
	private XColor textColor;

	@Override
	public void Init() {
		event_web_state = false;
		textColor = new XColor(255, 255, 255);
		String flag = "是";
		if (!qiangzhi) {
			flag = "不是";
		}
		// The analytics event text records whether the page was forced open.
		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "打开资源按钮检测网络，"+flag+"强制打开此页面");
		try {
			XGameValue.canvas.message.MsgboxFadeOut();
		} catch (Exception e) {
			System.out.println("更新自动存档时消失文章失败");
		}
		// Game data is saved before any network work, so the scene switch cannot lose progress.
		DSaveFile.SaveData();
		textString = "获取下载资源信息中…";
		boxbackSprite = new XSprite(545, 72, new XColor(0, 0, 0, 205));
		// Centred box; for example, a GWidth of 1280 gives x = (1280 - 545) / 2 = 367.
		boxbackSprite.x = (XVal.GWidth - boxbackSprite.width) / 2;
		boxbackSprite.y = (XVal.GHeight - boxbackSprite.height) / 2;
		boxbackSprite.setZ(10000);
		boxbackSprite.fadeTo(1f, 0);
		boxbackSprite.opacity = 1f;
		boxbackSprite.drawText(textString, 45, (boxbackSprite.height - 26) / 2,
				textColor, 26.0f, 0, null);
		// Results come back only through event_web_state and XVal.scene, because the check runs
		// off the update thread.
		new Thread(new checkWebData_run()).start();
	}

	@Override
	public void dispose() {
		if (boxbackSprite != null) {
			boxbackSprite.dispose();
			boxbackSprite = null;
		}

	}

	private void disposeForUp() {
		dispose();
		XVal.scene = new AloneUpdateNew(qiangzhi);
	}

	class checkWebData_run implements Runnable {

		@Override
		public void run() {
			// With neither a mobile nor a WiFi connection, the worker shows the tip without
			// fetching anything.
			if (!WebNet.IsMobileNet(XVal.context)
					&& !WebNet.IsWIFI(XVal.context)) {
				drawTip("请检查您的网络再试");
				event_web_state = true;
			} else {
				UpdateGetInfo getinfo = new UpdateGetInfo();
				DRemberValue.listInfo=null;
				DRemberValue.listInfo =getinfo.getInfo(XGameValue.GameGindex);
				if (DRemberValue.listInfo != null
						&& DRemberValue.listInfo.size() != 0) {
					// For type 1, needUp becomes 1 only when the stored "dabver" is nonzero and
					// below the server version; for example, local 3 and server 5 give 1, while
					// local 0 or local 5 give 2. A status other than 1 also gives 2.
					if(DRemberValue.type==1){
						DRemberValue.needUp=2;
						String  url = "http://www.game-portal.example/interapi/indiePack/v1/serial/get_game_info?gindex="+XGameValue.GameGindex+"&client_type=2&pack_type=1";
						String info = OWeb.GetUrl(url);
						if (info != null&&!info.equals("")) {
							try {
								JSONObject object = new JSONObject(info);
								int status = object.optInt("status");
								if (status == 1) {
									JSONObject data = object.getJSONObject("data");
									JSONObject game_info = data.getJSONObject("game_info");
									
									Integer  version = game_info.getInt("version");
									int localVersion = SPUtils.get(XVal.context, "dabver", 0);
									if(localVersion==0){
										DRemberValue.needUp=2;
										disposeForUp();
									}else if(localVersion<version){
										DRemberValue.needUp=1;
										disposeForUp();
									}else{
										DRemberValue.needUp=2;
										disposeForUp();
									}
								}else{
									DRemberValue.needUp=2;
									disposeForUp();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								drawTip("请检查您的网络再试");
								event_web_state = true;
							}catch(OutOfMemoryError e){
								e.printStackTrace();
								drawTip("请检查您的网络再试");
								event_web_state = true;
							}
						} else {
							drawTip("请检查您的网络再试");
							event_web_state = true;
						}
					}else{
						DRemberValue.needUp=1;
						disposeForUp();
					}
				} else {
					drawTip("请检查您的网络再试");
					event_web_state = true;
				}

			}
		}
	}

	@Override
	public void update() {
		// Input is honoured only after a failure; when biaozhi is 0, or no tempSence is saved,
		// story jump 8 runs and a new game scene starts.
		if (event_web_state && (XInput.OnTouchDown || XInput.BackButton)) {
			dispose();
			if (biaozhi == 0) {
				if (XGameValue.logic != null) {
					XGameValue.logic.jumpStory(8);
				}
				XVal.scene = new XSGame();
			} else {
				if (DRemberValue.tempSence != null) {
					XVal.scene = DRemberValue.tempSence;
				} else {
					if (XGameValue.logic != null) {
						XGameValue.logic.jumpStory(8);
					}
					XVal.scene = new XSGame();
				}
			}
		}
	}

	private void drawTip(String stip) {
		// Replaces the bitmap with a fresh dark box before drawing, so the new tip never overlaps
		// the old text.
		boxbackSprite.clearBitmap();
		boxbackSprite.setBitmap(colorToBitmap(545, 72, new XColor(0,0,0,205)));
		boxbackSprite.drawText(stip,45,(boxbackSprite.height-26)/2,textColor,26f,0,null);
		boxbackSprite.updateBitmap();
	}
	private Bitmap colorToBitmap(int width,int height,XColor Color){
		Bitmap b = XBitmap.CBitmap(width, height);
		// With a null colour, a blank bitmap is returned.
		if(Color!=null){
		Canvas c=new Canvas(b);
		Paint p=new Paint();
		p.setColor(Color.CColor());
		c.drawRect(new Rect(0,0,width,height), p);
		}
		return b;
	}
}
