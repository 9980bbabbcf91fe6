/*
 * Runs an in-game screen that offers chapter-pack downloads, shows their progress, and hands
 * control to another scene once the user closes it or the download finishes. Init picks which
 * buttons to show from DRemberValue.type, needUp and which update entries carry adverts, then
 * labels them through getSize, and it may resume an interrupted download. A click calls startUp,
 * which builds the progress bar, log lines and pause button, then posts up to the activity
 * handler. up prepares the update folder, and stup starts a polling thread that passes
 * DRemberValue.laString to getText every 500 ms, and getText redraws the progress UI from it.
 * update, on each call, redraws text and handles clicks, pause, the network prompt and closing,
 * with state shared through static DRemberValue fields and SPUtils keys such as "lasttype" and
 * "upnew".
 */
package game.scene.newAlone;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.Formatter;

import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;
import game.update.UpService;
import game.update.UpdateForAlone;
import game.update.Upinfo;

import java.io.File;
import java.util.List;

import main.box.DownGame.DDownOverData;
import main.box.DownGame.WebNet;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.rt.MXSprite;
import main.test.opalyer.OrgPlayerActivity;

public class AloneUpdateNew extends SBase {

	/**
	 * True until startUp runs; update only processes the pack buttons while it is set, so a second
	 * download cannot be started from this screen.
	 */
	private boolean canClick;
	/**
	 * The constructor only forwards the flag to SBase; the isQiangzhi field used below is set in
	 * Bulid.
	 */
	public AloneUpdateNew(boolean isQiangzhi) {
		super(isQiangzhi);
	}
	XSprite boxbackSprite;
	private XSprite backImgSprite;
	/**
	 * The pause button reacts only while this is true; it is set once the service has reported a
	 * status or a progress message arrives.
	 */
	private boolean stop_but_isclick;
	private boolean isStartGame;
	private XSprite spriteback;
	private XSprite spriteTOne;
	private XSprite spriteTwo;
	/**
	 * Never assigned in this class, so it stays null; colorToBitmap then returns a bitmap with
	 * nothing drawn on it.
	 */
	private XColor colorTouming;
	private XColor colortext;
	private XColor colortext_selx;
	private int textheigth;
	private int textwidth;
	/**
	 * When true, closing goes through CmdTitle instead of returning to a scene, and the first
	 * header line uses the forced-mode text.
	 */
	private boolean isQiangzhi;
	private List<Upinfo> updateInfo;
	/**
	 * upButtons, tag and uptextString are parallel arrays indexed by button position.
	 */
	private XButton[] upButtons;
	/**
	 * 2 means no pack chosen, 3 the middle pack, 1 the big pack and -1 an automatic resume; update
	 * also derives nocantag from it.
	 */
	private int needUpType;
	int isrunRestartRun;
	/**
	 * Keeps the start-of-update branch in getText from issuing updateForPager or startServer more
	 * than once per start; progress messages reset it to 0.
	 */
	int isRunTextGet;
	private String[] uptextString;
	private XScrollbar scrollbar;
	private XSprite spriteDownText;
	/**
	 * "zb" starts pack type 3, "db" starts type 1, and "yg" buttons only show the preview message
	 * and do nothing when clicked.
	 */
	private String[] tag;
	private XButton but_close_upButton;
	/**
	 * Stays 2 while idle; getText sets it to the completed pack type, and update then swaps the
	 * progress UI for the start marker and puts it back to 2.
	 */
	private int oldtype;
	/**
	 * 0 when Bulid received a Boolean, otherwise the Integer it received; a non-zero value makes
	 * closing return to DRemberValue.tempSence when one is stored.
	 */
	private int biaozhi ;
	private MXSprite spriteDownLog;
	/**
	 * True while the download is paused; toggled by the pause button and reset by any progress
	 * message.
	 */
	private boolean isPurse;

	@Override
	public void Bulid(Object value) {
		try{
			isQiangzhi = (Boolean)value;
			biaozhi=0;
		}
		catch(ClassCastException e)
		{
			isQiangzhi=false;
			biaozhi=(Integer)value;
		}
	}
	@Override
	public void Init() {
		// A flag of 1 cancels notification 123 once; resetting it to -1 keeps later Init calls
		// from repeating this, and any failure to cancel is ignored.
		if(DRemberValue.int_flag ==1){
			DRemberValue.int_flag=-1;
			try {
				NotificationManager notificationManager=(NotificationManager) XVal.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(123);
			} catch (Exception e) {
			}
		}
		colortext = new XColor(255,255,255);
		colortext_selx = new XColor(255,172,40);
		// Line height is 1.2 times the configured font size, e.g. a font size of 20 gives 24 px.
		textheigth = (int) (XGameValue.data.System.FontSize*1.2);
		textwidth=XGameValue.data.System.FontSize;
		String s_1 = "";
		String s_2 = "";
		if(isQiangzhi){
			s_1 ="是";
		}else{
			s_1 ="不是";
		}
		// Maps the installed pack type to a label for the analytics event: 2 small, 3 middle, 1
		// big; any other value leaves it empty.
		if(DRemberValue.type == 2){
			s_2 ="小包";
		}else if(DRemberValue.type == 3){
			s_2 ="中包";
		}else if(DRemberValue.type == 1){
			s_2 ="大包";
		}
		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "打开资源更新界面，"+s_1+"强制打开此页面，本地版本:"+s_2);
		updateInfo = DRemberValue.listInfo;
		// Entry 0 of listInfo is the middle pack, entry 1 the big pack and entry 2 the preview; a
		// preview button exists only when entry 2 has an advert, so the list needs at least three
		// entries.
		int hasYugao = 0;
		if(updateInfo.get(2).getAdvert()!=null){
			hasYugao = 1;
		}else{
			hasYugao = 0;
		}
		// For type 2, a big-pack button is always shown, a middle-pack button comes first if entry
		// 0 has an advert, and a preview button comes last if entry 2 has one; e.g. both adverts
		// give zb, db, yg.
		if(DRemberValue.type==2){
			if(hasYugao==1){
				if(updateInfo.get(0).getAdvert() == null){
					upButtons = new XButton[2];
					tag = new String[]{"db","yg"};
				}else{
					upButtons = new XButton[3];
					tag = new String[]{"zb","db","yg"};
				}
			}else{
				if(updateInfo.get(0).getAdvert() == null){
					upButtons = new XButton[1];
					tag = new String[]{"db"};
				}else{
					upButtons = new XButton[2];
					tag = new String[]{"zb","db"};
				}
			}
		}
		// Type 3 already has the middle pack, so only the big pack and an optional preview are
		// offered.
		if(DRemberValue.type==3){
			if(hasYugao==1){
				upButtons = new XButton[2];
				tag = new String[]{"db","yg"};
			}else{
				upButtons = new XButton[1];
				tag = new String[]{"db"};
			}
		}
		// Type 1 offers the big pack again only when needUp is 1; otherwise it offers at most the
		// preview button.
		if(DRemberValue.type==1){
			if(DRemberValue.needUp == 1){
				if(hasYugao==1){
					upButtons = new XButton[2];
					tag = new String[]{"db","yg"};
				}else{
					upButtons = new XButton[1];
					tag = new String[]{"db"};
				}
			}else{
				if(hasYugao==1){
					upButtons = new XButton[1];
					tag = new String[]{"yg"};
				}else{
					upButtons = new XButton[0];
					tag = new String[]{};
				}
			}
		}
		// tag and upButtons are assigned only for types 1, 2 and 3, and this line depends on them.
		// The headline depends on whether the first button is a download; forced mode also sets
		// DRemberValue.isshow.
		if(tag.length>0){
			if(tag[0].equals("zb") || tag[0].equals("db")){
				if(isQiangzhi){
					s1="当前游戏内容已结束，";
					DRemberValue.isshow = true;
				}else{
					s1="请选择您需要下载的内容";
				}
				s2="下载后续章节即可继续畅玩精彩剧情哟~";
			}else{
				s1 = "更多精彩内容即将到来，敬请期待";
				s2 = "下载后续章节即可继续畅玩精彩剧情哟~";
			}
		}else{
			s1 = "更多精彩内容即将到来，敬请期待";
			s2 = "下载后续章节即可继续畅玩精彩剧情哟~";
		}

		isRunTextGet = 0;

		isrunRestartRun =0;


		canClick = true;

		isStartGame = false;
		oldtype = 2;
		needUpType= 2;
		isupOver = 0;

		DRemberValue.isstart = true;
		// "lasttype" is written by startUp and stup. A value of 1 forces an automatic resume only
		// when needUp is 1 and "upnew" is 1, which getText stores at the start of an update. Any
		// other non-zero value only feeds nocantag in update.
		int lastType = Integer.valueOf(SPUtils.get(XVal.context, "lasttype", 0));
		if(lastType != 0){
			if(lastType == 1){
				Integer upnew = SPUtils.get(XVal.context, "upnew", 0);
				if(DRemberValue.needUp == 1 && upnew == 1){
					needUpType = -1;
				}
			}else{
				needUpType = lastType;
			}
		}
		//背景
		backImgSprite = new XSprite(XVal.GWidth, XVal.GHeight, colorTouming); 
		backImgSprite.x = 0;
		backImgSprite.y = 0;
		backImgSprite.setZ(10001);
		backImgSprite.fadeTo(1f, 0);
		backImgSprite.opacity = 1f;
		backImgSprite.visible = true;
		//透明板
		spriteback = new XSprite(XVal.GWidth, XVal.GHeight, new XColor(0, 0, 0)); 
		spriteback.x = 0;
		spriteback.y = 0;
		spriteback.setZ(10002);
		spriteback.fadeTo(1f, 0);
		spriteback.opacity = 0.3019608f;
		//第一行
		spriteTOne = new XSprite(colorToBitmap(s1.length()*22,26,colorTouming)); 
		spriteTOne.x = (XVal.GWidth - spriteTOne.width)/2;
		spriteTOne.y = (int) (37*0.847);
		spriteTOne.opacity = 1f;
		spriteTOne.setZ(spriteback.z+1);
		spriteTOne.fadeTo(1f, 5);
		//第二行
		spriteTwo = new XSprite((int)getAdvanceWidth(s2,22),26,colorTouming); 
		spriteTwo.x = (XVal.GWidth - spriteTwo.width)/2;
		int temphight = 15;
		// The gap is 15 px unless half of what is left of a 130 px header band is less than a line
		// height. E.g. y = (int)(37*0.847) = 31 and height 26 give (130-52-31)/2 = 23, which is
		// below 26, so the second line lands at 31+26+23 = 80.
		if((130-spriteTOne.height*2-spriteTOne.y)/2<spriteTOne.height){
			temphight = (130-spriteTOne.height*2-spriteTOne.y)/2;
		}
		spriteTwo.y = spriteTOne.y+spriteTOne.height+temphight;
		spriteTwo.setZ(spriteTOne.z);
		spriteTwo.fadeTo(1f, 5);
		spriteTwo.opacity = 1f;
		// Both branches above always assign non-empty text, so these checks only matter if that
		// assignment changes.
		if(s1==null||"".equals(s1)){
			throw new NullPointerException();
		}else if(s2==null||"".equals(s2)){
			throw new NullPointerException();
		}
		spriteTOne.drawText(s1, 0, 0, colortext, 22, 2, new XColor(0, 0, 0));

		spriteTwo.drawText(s2, 0, 0, colortext, 22, 2, new XColor(0, 0, 0));
		//背景图
		try {
			backImgSprite.clearBitmap();
			// The background is the advert of the second-to-last update entry, stretched to the
			// screen on each axis separately; any failure is printed and leaves the background
			// cleared.
			Bitmap bitmap = XBitmap.BBitmap(updateInfo.get(updateInfo.size()-2).getAdvert());
			bitmap = big(bitmap, (float)XVal.GWidth/(float)bitmap.getWidth(), (float)XVal.GHeight/(float)bitmap.getHeight());
			backImgSprite.setBitmap(bitmap);
			backImgSprite.updateBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		//button
		try {
			// Gives 121 whenever the space is at least one 121 px row per button, e.g.
			// (720-80+26+32)/(2*121) = 2 > 0 gives 121. With zero buttons the division throws, the
			// exception is caught and height_but stays 0.
			height_but = (XVal.GHeight-spriteTwo.y + spriteTwo.height+28+4)/(upButtons.length*121)>0?121:(XVal.GHeight-spriteTwo.y + spriteTwo.height+28+4)/upButtons.length;
		} catch (ArithmeticException e) {
		}
		for(int i = 0;i<upButtons.length;i++){
			// Both states share one image, and the "loading" text is replaced by setButSelected.
			upButtons[i] = new XButton(XBitmap.ABitmap("system/other/blak_back.png"), XBitmap.ABitmap("system/other/blak_back.png"), "loading", null,true, false,XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
			upButtons[i].setX((XVal.GWidth-upButtons[i].width())/2);
			// Rows start at y=130 and step by the first button's height plus i*39/2 in integer
			// maths; with height 100 this gives 130, 249 and 369.
			upButtons[i].setY((130+upButtons[0].height()*i)+i*39/2);
			upButtons[i].setZ(spriteTwo.z + 1);
			upButtons[i].setFade(1f, 0);
			upButtons[i].tag = tag[i];
			upButtons[i].setOpactiy(0.8f);
		}
		//更新关闭

		but_close_upButton = new XButton(XBitmap.ABitmap("system/newalone/up_close.png"), null,"", null,false, false,XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		but_close_upButton.setX(20);
		but_close_upButton.setY(20);
		but_close_upButton.setZ(10017);
		but_close_upButton.setOpactiy(0);
		but_close_upButton.setFade(1f, 0);
		but_close_upButton.setVisible(true);
		// One UpdateForAlone is shared through DRemberValue and kept across screens until getText
		// drops it on completion or restart.
		if(DRemberValue.alone==null){
			DRemberValue.alone=new UpdateForAlone(XVal.context);
		}
		// Must run after the tags are set and before setButSelected, which reads uptextString.
		getSize();
		// Resume path: draws the labels once, then starts the big-pack download without waiting
		// for a click, because needUpType is -1 only when lastType was 1.
		if(needUpType==-1){
			for(int i = 0;i<upButtons.length;i++){
				setButSelected(i, upButtons[i].update());
			}
			updatebutUp(null,-1,lastType);
		}
	}

	/**
	 * Gets a blank bitmap from XBitmap.CBitmap and fills it with the colour only when one is
	 * given.
	 */
	private Bitmap colorToBitmap(int width, int height, XColor xColor) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		if(xColor!=null){
			Canvas c = new Canvas(bitmap);          
			Paint p = new Paint();          
			p.setColor(xColor.CColor());  
			c.drawRect(new Rect(0, 0, width, height), p);  	
		}
		return bitmap;
	}
	@Override
	public void dispose() {
		// Clearing isrun makes the polling thread leave its loop after its current sleep. Pack
		// buttons are disposed but the array keeps its references.
		isrun = false;
		if(spriteback!=null){
			spriteback.dispose();
			spriteback = null;
		}
		if(spriteTOne!=null){
			spriteTOne.dispose();
			spriteTOne = null;
		}
		if(spriteTwo!=null){
			spriteTwo.dispose();
			spriteTwo = null;
		}
		if(backImgSprite!=null){
			backImgSprite.dispose();
			backImgSprite = null;
		}
		if(upButtons!=null){
			for(XButton button:upButtons){
				if(button!=null)
					button.dispose();
			}
		}
		if(but_close_upButton!=null){
			but_close_upButton.dispose();
			but_close_upButton = null;
		}
		if(but_start!=null){
			but_start.dispose();
			but_start = null;
		}
		dispoeUp();
		dispTsp();
		disposeCunChuDialg();
	}
	/**
	 * Removes the mobile-data prompt; update also calls this once Wi-Fi, or mobile data with
	 * inWifi set, becomes available.
	 */
	private void dispTsp() {
		if(tSprite!=null){
			tSprite.dispose();
			tSprite=null;
		}
		if(tTitleSprite!=null){
			tTitleSprite.dispose();
			tTitleSprite=null;
		}
		if(tMsgSprite!=null){
			tMsgSprite.dispose();
			tMsgSprite=null;
		}
		if(wifiXBut!=null){
			wifiXBut.dispose();
			wifiXBut=null;
		}
		if(mobXBut!=null){
			mobXBut.dispose();
			mobXBut=null;
		}
	}
	/**
	 * Removes the progress bar, log lines and pause button; update calls it when a download
	 * completes.
	 */
	private void dispoeUp() {
		if(scrollbar!=null){
			scrollbar.dispose();
			scrollbar=null;
		}
		if(spriteDownLog!=null){
			spriteDownLog.dispose();
			spriteDownLog=null;
		}
		if(spriteDownText!=null){
			spriteDownText.dispose();
			spriteDownText=null;
		}
		if(but_stop!=null){
			but_stop.dispose();
			but_stop=null;
		}
	}
	@Override
	public void update() {
		//更新文字
		if(spriteTOne!=null){
			// Both header lines are cleared and redrawn on every call.
			spriteTOne.clearBitmap();
			spriteTOne.drawText(s1, 0, 0, colortext, 22, 2, new XColor(0, 0, 0));
			spriteTOne.updateBitmap();
		}
		if(spriteTwo!=null){
			spriteTwo.clearBitmap();
			spriteTwo.drawText(s2, 0, 0, colortext, 22, 2, new XColor(0, 0, 0));
			spriteTwo.updateBitmap();
		}
		//更新Button
		if(upButtons!=null&&canClick){
			if(needUpType!=-1){
				if(needUpType==3){
					// A middle-pack choice hides the big-pack button; nocantag is never cleared,
					// so a hidden button stays hidden for the life of this screen.
					nocantag = "db";
				}else if (needUpType==1) {
					nocantag = "zb";//说明中包已经下完去下载大包，此时把中包按钮不可见。
				}
			}
			for(int i = 0;i<upButtons.length;i++){
				if(upButtons[i].tag.toString().equals(nocantag)){
					upButtons[i].setVisible(false);//对现有版本的显示
				}
				// Clicks count only while the button background is visible, so buttons hidden
				// through nocantag ignore taps.
				if(upButtons[i].isClick()&&upButtons[i].back.visible){
					updatebutUp(upButtons[i],i);
				}
				try {
					// update() reports the pressed state, which setButSelected shows as orange
					// text.
					setButSelected(i, upButtons[i].update());
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("alone up sbase"+ e.toString());
				}
			}
		}
		// The storage dialog's close button leaves the screen; here tempSence is also cleared
		// after use.
		if(closeButton!=null&&closeButton.isClick()){
			dispose();
			if(biaozhi==0){
				XVal.scene = new XSGame();
			}
			else{
				if(DRemberValue.tempSence!=null){
					XVal.scene=DRemberValue.tempSence;
					DRemberValue.tempSence=null;
				}
				else{
					XVal.scene = new XSGame();
				}
			}
		}
		// oldtype is set by the polling thread when a pack completes. The OK marker goes on button
		// 0 after a middle-pack download, and otherwise on the big-pack button, which is index 1
		// when a middle-pack button comes first.
		if(oldtype!=2&&isStartGame){//游戏更新完成之后更新按钮文字

			dispoeUp();

			if(oldtype==3){
				setButStart(0);
			}else{
				if(upButtons[0].tag.toString().equals("zb")){
					setButStart(1);
				}else{
					setButStart(0);
				}
			}
			oldtype = 2;

		}
		// Before an unfinished download is left, its progress value is kept in downValue so that a
		// resumed startUp can show it again.
		if(but_close_upButton!=null&&(but_close_upButton.isClick()||XInput.BackButton)){
			if(isupOver!=1)
				if(scrollbar!=null){
					DRemberValue.downValue=scrollbar.value;
				}
			dispose();
			// Once a pack is finished, DRemberValue.type already holds the new pack (set in
			// getText), so the event names that pack before the activity handler receives message
			// 0.
			if(isupOver==1){
				String packSize = "";
				if(DRemberValue.type == 3){
					packSize = "中";
				}else if(DRemberValue.type == 1){
					packSize = "大";
				}
				TCAgent.onEvent(XVal.context, DRemberValue.gameName, packSize+"包更新完成");
				DRemberValue.isshow=false;
				((OrgPlayerActivity)XVal.context).han_reload.sendEmptyMessage(0);
			}else{
				if(isQiangzhi){
					CmdTitle();
				}else{
					if(biaozhi==0){
						XVal.scene = new XSGame();
					}
					else{
						if(DRemberValue.tempSence!=null){
							XVal.scene=DRemberValue.tempSence;
						}
						else{
							XVal.scene = new XSGame();
						}
					}
				}
			}
		}
		if(but_stop!=null){
			// A paused download is resumed through startServer and a running one is paused through
			// stopServer, and only when stop_but_isclick is set.
			if(but_stop.isClick()&&stop_but_isclick){//暂停
				if(DRemberValue.alone!=null)
					if(isPurse){
						DRemberValue.alone.startServer();
						isPurse=false;
					}
					else{
						DRemberValue.alone.stopServer();
						isPurse = true;
					}

			}
			// The label is redrawn on every call; the x offset assumes text about 110 px wide and
			// y centres 32.4 px (27*1.2), e.g. a 154x80 button gives x=22, y=23.
			if(!isPurse){
				but_stop.draw1.clearBitmap();
				but_stop.draw1.drawText("暂停下载",( but_stop.width()-110)/2,(int)((but_stop.height()-32.4)/2), colortext, 27f, 0, null);
				but_stop.draw1.updateBitmap();
			}else{
				but_stop.draw1.clearBitmap();
				but_stop.draw1.drawText("继续下载",( but_stop.width()-110)/2,(int)((but_stop.height()-32.4)/2), colortext, 27f, 0, null);
				but_stop.draw1.updateBitmap();
				// While paused, the log shows the paused text until the next progress message
				// resets isPurse.
				spriteDownLog.clearBitmap();
				spriteDownLog.drawText("暂停中",0,0,colortext,22,0,null);
				spriteDownLog.updateBitmap();
			}
		}
		if(wifiXBut!=null){
			boolean isOpenMb = WebNet.IsMobileNet(XVal.context);
			boolean isOpenWifi = WebNet.IsWIFI(XVal.context);
			// Wi-Fi, or mobile data with inWifi set, dismisses the prompt. With mobile data only
			// and inWifi false, each call posts another up with the saved "lasttype" (default 2)
			// to the activity handler.
			if(isOpenMb||isOpenWifi){
				if(isOpenWifi||(isOpenMb&&DRemberValue.inWifi)){
					dispTsp();
				}else{
					((OrgPlayerActivity)XVal.context).han_reload.post(new Runnable() {
						@Override
						public void run() {
							up(Integer.valueOf(SPUtils.get(XVal.context, "lasttype", 2)));
						}
					});
				}
			}

			if(wifiXBut.isClick()){
				//跳转wifi设置
				Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");    
				XVal.context.startActivity(intent);  

			}
		}
		if(mobXBut!=null){
			if(mobXBut.isClick()){
				// Choosing mobile data clears inWifi, then opens the wireless settings: through
				// the Settings action above SDK 10, and through an explicit settings component on
				// older releases.
				DRemberValue.inWifi=false;
				Intent intent;                
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {                
					intent = new Intent( android.provider.Settings.ACTION_WIRELESS_SETTINGS);                
				} else {                
					intent = new Intent();                
					ComponentName com = new ComponentName( "com.android.settings" ,                
							"com.android.settings.WirelessSettings" );                
					intent.setComponent(com);                
					intent.setAction( "android.intent.action.VIEW" );                
				}  
				XVal.context.startActivity(intent); 
			}
		}
	}
	/**
	 * Places the OK marker just after the centred label: tempX = width/2 + (length/2)*textwidth +
	 * x. It is clamped to end 10 px inside the first button's right edge, e.g. 250+5*20+100 = 450
	 * with a 60 px marker stays, since 510 <= 590.
	 */
	private void setButStart(int index) {

		upButtons[index].draw1.visible=true;
		int tempX = (upButtons[index].width()/2+uptextString[index].length()/2*textwidth+upButtons[index].getX());
		but_start = new XButton(XBitmap.ABitmap("system/newalone/OK.png"), null,"", null,false, false,XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		if(but_start.width()+tempX>upButtons[0].width()+upButtons[0].getX()-10){
			tempX = upButtons[index].width()+upButtons[index].getX()-but_start.width()-10;
		}
		but_start.setX(tempX);

		but_start.setY(upButtons[index].getY()+(upButtons[index].height()-but_start.height())/2);
		but_start.setZ(upButtons[index].back.z+3);
		but_start.setFade(1f, 0);
		but_start.setOpactiy(1f);
	}
	/**
	 * Index -1 resumes with needUpType; otherwise the tag decides the pack, and a "yg" click does
	 * nothing and leaves canClick set.
	 */
	private void updatebutUp(XButton b,int i) {
		if(i==-1){
			startUp(needUpType,-1);
		}else{
			
			if("zb".equals(b.tag)){
				TCAgent.onEvent(XVal.context, DRemberValue.gameName, "点击了下载中包");
				startUp(3,i);
			}else if("db".equals(b.tag)){
				TCAgent.onEvent(XVal.context, DRemberValue.gameName, "点击了下载大包");
				startUp(1,i);
			}else if("yg".equals(b.tag)){
			}
		}
	}
	/**
	 * Resume-only overload: any index other than -1 does nothing.
	 */
	private void updatebutUp(XButton b, int i,int type) {
		if(i==-1){
			startUp(type,-1);
		}
	}
	/**
	 * Centres the label horizontally by its measured width at size 32 and vertically by
	 * textheigth; pressed buttons use the orange colour.
	 */
	private void setButSelected(int index,boolean b) {
		if(b){
			upButtons[index].draw1.clearBitmap();
			upButtons[index].draw1.drawText(uptextString[index], (int)((upButtons[index].width()-getAdvanceWidth(uptextString[index],32))/2), (upButtons[index].height()-textheigth)/2, colortext_selx, 32f, 0, null);
			upButtons[index].draw1.updateBitmap();
		}
		else{
			upButtons[index].draw1.clearBitmap();
			upButtons[index].draw1.drawText(uptextString[index], (int)((upButtons[index].width()-getAdvanceWidth(uptextString[index],32))/2), (upButtons[index].height()-textheigth)/2, colortext, 32f, 0, null);
			upButtons[index].draw1.updateBitmap();
		}
	}
	private void getSize() {
		uptextString = new String[upButtons.length];
		// The preview entry's message fills every slot first, so any "yg" button keeps it while
		// download buttons below overwrite their slot.
		java.util.Arrays.fill(uptextString, updateInfo.get(2).getMsg());// 预告按钮显示预告内容
		if(upButtons!=null&& upButtons.length>0){
			if(upButtons[0].tag.toString().equals("zb")){
				// Download labels are the entry message followed by the formatted size from
				// DRemberValue.getZengliang, in brackets.
				uptextString[0] = updateInfo.get(0).getMsg()+"("+Formatter.formatFileSize(XVal.context, DRemberValue.getZengliang(updateInfo.get(0).getSize()))+")";
			}else if(upButtons[0].tag.toString().equals("db")){
				uptextString[0] = updateInfo.get(1).getMsg()+"("+Formatter.formatFileSize(XVal.context, DRemberValue.getZengliang(updateInfo.get(1).getSize()))+")";
			}else if(upButtons[0].tag.toString().equals("yg")){

			}
		}
		if(upButtons!=null&& upButtons.length>1){
			if(upButtons[1].tag.toString().equals("db")){
				uptextString[1] = updateInfo.get(1).getMsg()+"("+Formatter.formatFileSize(XVal.context, DRemberValue.getZengliang(updateInfo.get(1).getSize()))+")";
			}else if(upButtons[1].tag.toString().equals("yg")){
			}
		}
		if(upButtons!=null&& upButtons.length>2){
			if(upButtons[2].tag.toString().equals("yg")){

			}
		}
	}
	private float getAdvanceWidth(String s1,int fontsize) {
		// Only the text size affects measureText; the colour set here plays no part in the width.
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(fontsize);
		mTextPaint.setColor(Color.WHITE);
		return mTextPaint.measureText(s1);	
	}
	/**
	 * Scales each axis by its own factor with filtering, e.g. 360x640 with factors 2 and 2 gives
	 * 720x1280.
	 */
	private Bitmap big(Bitmap bitmap, float x, float y) {
		Matrix matrix = new Matrix();
		matrix.postScale(x, y); 
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);  
	}
	private void startUp(final int type,int index) {
		// Resume path: clearing isstart makes the saved downValue show below, and the button is
		// found by type, db at index 0 or 1 for type 1 and index 0 for type 3. A click path
		// instead stores the chosen type in "lasttype".
		if(index==-1){
			DRemberValue.isstart = false;
			if(type==1){
				if(upButtons[0].tag.toString().equals("db")){
					index = 0;
				}else if (upButtons[1].tag.toString().equals("db")) {
					index =1;
				}
			}else if(type==3){
				index = 0;
			}
			needUpType=type;
		}else{
			needUpType=type;
			SPUtils.put(XVal.context, "lasttype", type);
		}
		// The button text is hidden because the progress bar is drawn over the button.
		upButtons[index].draw1.visible=false;
		canClick=false;
		// A 461x24 white track with an orange fill, range 0 to 100, placed 10 px in from the
		// button's left edge and 19 px down from its top.
		scrollbar = new XScrollbar(colorToBitmap(461, 24, new XColor(255, 255, 255)), colorToBitmap(461, 24, colortext_selx), 0, 100);
		scrollbar.setX(upButtons[index].getX()+10);
		scrollbar.setY(upButtons[index].getY()+19);
		scrollbar.setZ(upButtons[index].back.z+3);
		scrollbar.SetVisible(true);
		scrollbar.setOpactiy(1);

		//第一行
		spriteDownLog = new MXSprite(scrollbar.width(), 26, colorTouming); 
		spriteDownLog.x = scrollbar.back.x;
		spriteDownLog.y = scrollbar.back.y+scrollbar.height()+9;
		spriteDownLog.setZ(scrollbar.back.z+3);
		spriteDownLog.fadeTo(1f, 5);
		spriteDownLog.opacity = 1f;
		spriteDownLog.drawText("开始更新，请耐心等待...", 0, 0, colortext, 22, 0, null);

		//第二行
		spriteDownText = new XSprite(scrollbar.width(),textheigth,colorTouming); 
		spriteDownText.x = spriteDownLog.x;
		spriteDownText.y = spriteDownLog.y+spriteDownLog.height+5;
		spriteDownText.setZ(scrollbar.back.z+3);
		spriteDownText.fadeTo(1f, 5);
		spriteDownText.opacity = 1f;

		//暂停按钮
		but_stop = new XButton(colorToBitmap(154,80,new XColor(199, 199, 199)), null,"text", null,false, false,XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		but_stop.setX(scrollbar.back.x+scrollbar.back.width+12);
		but_stop.setY(scrollbar.back.y);
		but_stop.setZ(spriteDownText.z);
		but_stop.setFade(1f, 5);
		but_stop.setOpactiy(1f);
		but_stop.draw1.drawText("暂停下载",( but_stop.width()-110)/2,(int)((but_stop.height()-32.4)/2), colortext, 27f, 0, null);
		isPurse = false;
		but_stop.update();
		// Pause is enabled at once only if the service has already reported a status; otherwise
		// getText enables it on the first progress message.
		if(DRemberValue.laString!=null&&!"".equals(DRemberValue.laString)){
			stop_but_isclick = true;
		}else{
			stop_but_isclick = false;
		}
		if(!DRemberValue.isstart){
			scrollbar.setValue(DRemberValue.downValue, 100);
			scrollbar.update();
			spriteDownText.drawText("进度  "+DRemberValue.downValue+"%", 0, 0, colortext, 22, 0, null);
		}else{
			spriteDownText.drawText("进度  0%", 0, 0, colortext, 22, 0, null);
		}
		spriteDownText.updateBitmap();
		((OrgPlayerActivity)XVal.context).han_reload.post(new Runnable() {
			@Override
			public void run() {
				up(type);
			}
		});
	}
	private void up(int type) {
		// These locals shadow the header text fields s1 and s2.
		String s1 = DRemberValue.upPathBase+XGameValue.GameGindex+"/game.oge";
		String s2 = DRemberValue.upPathBase+XGameValue.GameGindex+"/map.oge";
		String s3 = DRemberValue.PathBase+"game.oge";
		String s4 = DRemberValue.PathBase+"map.oge";
		File file1 = new File(s1);
		File file2 = new File(s2);
		// If either update file is missing, both are copied from the base path and the base
		// game.in is deleted; a delete failure is only printed.
		if(file1.exists()&&file2.exists()){
			System.out.println("no copy");
		}else{
			OWRFile.oneCopySd(s3, s1);
			OWRFile.oneCopySd(s4, s2);
			System.out.println("copy OK");
			File fileGI = new File(DRemberValue.PathBase+"game.in");
			if(fileGI.exists()){
				try{
					fileGI.delete();
				}catch(Exception e){
					System.out.println("AloneUpdateNew.up() del");
				}
			}
		}
		File fileIn = new File(DRemberValue.upPathBase+XGameValue.GameGindex+"/game.in");
		if(!fileIn.exists()){
			// intValue keeps the low 32 bits of the file length.
			Long length = new File(s1).length();
			int size = length.intValue();
			DDownOverData dDownOverData = new DDownOverData(DRemberValue.guid, 0, size, DRemberValue.upPathBase+XGameValue.GameGindex+"/");
			dDownOverData.WriteDownOverFile();
		}
		// Both results are discarded here.
		WebNet.IsMobileNet(XVal.context);
		WebNet.IsWIFI(XVal.context);
		stup(type);
	}

	MXSprite tTitleSprite;
	MXSprite tMsgSprite;
	MXSprite tSprite;
	XButton mobXBut;
	private XButton but_stop;
	XButton wifiXBut;
	XButton closeButton;
	XButton but_start;
	/**
	 * Tag of the button that update hides.
	 */
	String nocantag;
	private int height_but;
	/**
	 * Becomes 1 once getText sees completion; closing then reloads through the activity handler.
	 */
	private int isupOver;
	private String s1;
	private String s2;
	/**
	 * Builds a 550x250 prompt centred on screen at z 10020 with a title, a message and two buttons
	 * centred in its left and right halves. mobXBut is centred with wifiXBut's width.
	 */
	private void showLiuMob() {
		tSprite = new MXSprite(550,250,colortext); 
		tSprite.x = (XVal.GWidth - tSprite.width)/2;
		tSprite.y=(XVal.GHeight-tSprite.height)/2;
		tSprite.setZ(10020);
		tSprite.opacity = 0f;
		tSprite.fadeTo(1f, 0);
		tSprite.visible = true;
		//温馨提示
		tTitleSprite = new MXSprite(textwidth*4,textheigth,colorTouming); 
		tTitleSprite.x = tSprite.x + (tSprite.width - tTitleSprite.width)/2;
		tTitleSprite.y = tSprite.y + 10;
		tTitleSprite.setZ(tSprite.z+1);
		tTitleSprite.fadeTo(1f, 0);
		tTitleSprite.visible = true;
		tTitleSprite.drawText("温馨提示", 0, 0, new XColor(67,67,67), XGameValue.CurFontSize, 0, new XColor(67,67,67));
		//提示语
		tMsgSprite = new MXSprite(textwidth*8,textheigth,colorTouming); 
		tMsgSprite.x = tSprite.x + (tSprite.width - tMsgSprite.width)/2;
		tMsgSprite.y = tTitleSprite.y + tTitleSprite.height*3;
		tMsgSprite.setZ(tTitleSprite.z);
		tMsgSprite.fadeTo(1f, 0);
		tMsgSprite.visible = true;
		tMsgSprite.drawText("您将使用流量下载", 0, 0, new XColor(67,67,67), 28, 0, new XColor(67,67,67));
		//wifi按钮

		wifiXBut = new XButton(XBitmap.CBitmap((int)getAdvanceWidth("去开启WIFI",28), textheigth), null,"去开启WIFI", null,false, false,1, colorTouming);
		wifiXBut.setX((tSprite.width/2-wifiXBut.width())/2 + tSprite.x);
		wifiXBut.setY(tMsgSprite.y+textheigth*3);
		wifiXBut.setZ(tMsgSprite.z);
		wifiXBut.setFade(1f, 0);
		wifiXBut.setVisible(true);
		wifiXBut.draw1.drawText("去开启WIFI",0,0,new XColor(67,67,67), 28, 0, new XColor(67,67,67));
		//流量下载按钮		

		mobXBut = new XButton(XBitmap.CBitmap((int)getAdvanceWidth("使用流量下载",28), textheigth), null,"使用流量下载", null,false, false,1, colorTouming);
		mobXBut.setX((tSprite.width/2-wifiXBut.width())/2 + tSprite.x+tSprite.width/2);
		mobXBut.setY(wifiXBut.getY());
		mobXBut.setZ(tMsgSprite.z);
		mobXBut.setFade(1f, 0);
		mobXBut.setVisible(true);
		mobXBut.draw1.drawText("使用流量下载",0,0,new XColor(67,67,67), XGameValue.CurFontSize, 0, new XColor(67,67,67));		
	}
	private void stup(int type) {
		// Persists the type so a later Init or restart can resume it.
		DRemberValue.inWifi=false;
		SPUtils.put(XVal.context, "lasttype", type);
		final int t = type;
		final int run = ++runs;//新的轮询线程开始后旧的结束
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("start update");
				// A status already stored is processed once with the saved type before polling
				// starts.
				if(DRemberValue.laString!=null&&!"".equals(DRemberValue.laString)){
					getText(DRemberValue.laString, Integer.valueOf(SPUtils.get(XVal.context, "lasttype", 0)));
				}
				// The service is started only when no listener is attached yet. startServer is
				// called only on a fresh start, and its errors are ignored.
				if(DRemberValue.alone!=null&&DRemberValue.alone.sChangeListener!=null){
					if(DRemberValue.isstart)
						try{
							DRemberValue.alone.startServer();
						}catch(Exception e){
						}
				}else{
					Intent intent = new Intent(XVal.context,UpService.class);
					intent.setAction(DRemberValue.upServerAction);
					XVal.context.startService(intent);		
					if(DRemberValue.isstart)
						try{
							DRemberValue.alone.startServer();
						}catch(Exception e){
						}
				}
				isrun = true;
				// The loop ends when isrun is cleared by dispose or completion, or when a newer
				// stup has incremented runs.
				while(isrun&&run==runs){
					
						try {
							// getText runs on this worker thread and draws into the sprites from
							// here.
							getText(DRemberValue.laString,t);
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}catch (Exception e) {
						}
				}
			}
		}).start();
	}
	boolean isrun;
	volatile int runs;
	/**
	 * Dispatches on the status string in a fixed order, so earlier checks win: progress prefix,
	 * connecting, storage, start, pause, wait for Wi-Fi, finished, restart.
	 */
	private void getText(String mText, int type) {
		String packSize = "";
		if(type == 3){
			packSize = "中";
		}else if(type == 1){
			packSize = "大";
		}
		if(mText!=null&&!"".equals(mText)){
			System.out.println("mText"+mText);
			if(mText.subSequence(0, 1).equals("1")){//进度
				if(mText!=null&&!"".equals(mText)){
					stop_but_isclick = true;
					isRunTextGet = 0;
					// Progress has the form "1a//b//name". Letters are stripped from every part
					// except the last, so "12048KB//4096KB//x" gives 2048/4096*100 = 50 percent.
					// At least two parts are needed.
					String[] split = mText.substring(1).split("//");
					if(split.length!=0){
						for(int i = 0;i<split.length-1;i++){
							split[i] = split[i].replaceAll("[a-zA-Z]", "");
						}

						float t1 = Float.valueOf(split[0]);
						float t2 = Float.valueOf(split[1]);
						int progress = (int) (t1/t2*100);
						isRunTextGet = 0;
						scrollbar.setValue(progress,100);
						scrollbar.update();
						spriteDownLog.clearBitmap();
						spriteDownLog.drawText(split[split.length-1]+"正在下载，请耐心等待...", 0, 0, colortext, 22, 0, null);
						spriteDownLog.updateBitmap();
						spriteDownText.clearBitmap();
						spriteDownText.drawText("进度  "+progress+"%", 0, 0, colortext, 22, 0, null);
						spriteDownText.updateBitmap();
						isPurse = false;
					}
				}
			}else if(mText.contains("连接中")||mText.contains("正在准备连接服务器")||mText.equals("开始更新")){
				// Removes that character from the status before showing it.
				String s = mText.replace("\u809b", "");
				spriteDownLog.clearBitmap();
				spriteDownLog.drawText(s+"，请耐心等待...", 0, 0, colortext, 22, 0, colortext);
				spriteDownLog.updateBitmap();
				isrunRestartRun =0;
			}else if(mText.contains("空闲存储需要大于")){//没有足够的存储
				// Shows the raw status over the first button in a dialog whose close button update
				// handles.
				showNoCunChu(mText);
				isrunRestartRun=0;
			}else if(mText.contains("更新")&&mText.contains("\u809b")){
				TCAgent.onEvent(XVal.context, DRemberValue.gameName, "开始更新"+packSize+"包");
				SPUtils.put(XVal.context, "upnew", 1);
				if(DRemberValue.isstart&&isRunTextGet==0){
					isRunTextGet=1;
					DRemberValue.alone.updateForPager();
				}
				if(!DRemberValue.isstart&&DRemberValue.downValue==0&&isRunTextGet==0){
					try {
						DRemberValue.alone.startServer();
						isRunTextGet=1;
					} catch (Exception e) {
						isRunTextGet=0;
						System.out.println(e.toString());
						DRemberValue.laString = "error";//关闭本次的更新 然后重启更新服务
					}
				}

			}else if(mText.contains("暂停")){
				// A pause on a resume with zero progress restarts the server at once.
				isPurse = true;
				isrunRestartRun =0;
				if(!DRemberValue.isstart&&DRemberValue.downValue==0){
					DRemberValue.alone.startServer();
				}
			}else if(mText.contains("等待WIFI网络后自动继续下载")){
				// Format is "text/bytes"; the formatted size is only printed.
				String[] split = mText.split("/");
				Integer size = Integer.valueOf(split[1]);
				String string = Formatter.formatFileSize(XVal.context, size);
				System.out.println(split[0]+":"+string);
				isrunRestartRun =0;
			}else if(mText.equals("开始游戏")){
				// Completion clears the resume keys and stores the new pack type. It then stops
				// the service and drops the shared updater, and isrun=false ends polling while
				// oldtype lets update show the start marker.
				SPUtils.put(XVal.context, "upnew", 0);
				SPUtils.put(XVal.context, "isup", -1);
				SPUtils.put(XVal.context,"lasttype",0);
				SPUtils.put(XVal.context, "type", type);
				DRemberValue.type = type;
				SPUtils.put(XVal.context, "upstart", 0);
				oldtype = type;
				DRemberValue.downValue=0;
				DRemberValue.laString ="";
				stopSer();
				DRemberValue.alone=null;
				DRemberValue.update=true;
				isStartGame = true;
				isrun=false;
				isupOver = 1;//进入游戏
			}else if(mText.equals("下载")||mText.equals("error")||mText.contains("游戏更新失败")||mText.equals("")){//重启
				// Restart: clears progress and deletes the copied update files. It stops the
				// service and resets type to 2, then calls up directly on this thread; the new
				// stup increments runs, so this loop exits after its sleep.
				DRemberValue.laString="";
				DRemberValue.downValue=0;
				DRemberValue.alone.stopAndDel();
				isRunTextGet=0;
				isrunRestartRun = 1;
				spriteDownLog.clearBitmap();
				spriteDownLog.drawText("正在检查本地文件，请耐心等待...",0,0,colortext,22,0,null);
				spriteDownLog.updateBitmap();
				String s1 = DRemberValue.upPathBase+XGameValue.GameGindex+"/game.oge";
				String s2 = DRemberValue.upPathBase+XGameValue.GameGindex+"/map.oge";
				File f1 = new File(s1);
				if(f1.exists()){
					f1.delete();
				}
				File f2 = new File(s2);
				if(f2.exists()){
					f2.delete();
				}
				stopSer();
				DRemberValue.alone=null;
				DRemberValue.type=2;
				DRemberValue.laString=null;
				DRemberValue.isstart = true;
				SPUtils.put(XVal.context, "upover", 2);
				SPUtils.put(XVal.context, "upnew", 2);				
				up(Integer.valueOf(SPUtils.get(XVal.context, "lasttype", 2)));//重启
			}
		}
	}

	private void showNoCunChu(String msg) {
		// A dark box with alpha 205 covering the first button shows the message; its close button
		// sits centred on the box's top-right corner.
		boxbackSprite = new XSprite(upButtons[0].width(), upButtons[0].height(), new XColor(0, 0, 0,205)); 
		boxbackSprite.x = upButtons[0].getX() ;
		boxbackSprite.y = upButtons[0].getY();
		boxbackSprite.setZ(10030);
		boxbackSprite.fadeTo(1f, 5);
		boxbackSprite.opacity = 1f;
		boxbackSprite.drawText(msg, 50, 0, colortext, 27, 0, null);
		closeButton = new XButton(XBitmap.ABitmap("system/newalone/close.png"), null,"", null,false, false,XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		closeButton.setX(boxbackSprite.x+boxbackSprite.width-closeButton.width()/2);
		closeButton.setY(boxbackSprite.y-closeButton.height()/2);
		closeButton.setZ(boxbackSprite.z+1);
		closeButton.setFade(1f, 0);
	}
	private void disposeCunChuDialg() {
		if(boxbackSprite!=null){
			boxbackSprite.dispose();
			boxbackSprite = null;
		}
		if(closeButton!=null) { closeButton.dispose(); closeButton=null; }
	}
	/**
	 * Disposes the screen and asks the story logic, if present, to jump to 8 before switching to a
	 * new XSGame.
	 */
	public void CmdTitle() {

		dispose();
		if (XGameValue.logic != null)
			XGameValue.logic.jumpStory(8);
		XVal.scene = new XSGame();
	}
	private void stopSer() {
		try {
			// Targets UpService in this package with the update action; any error while stopping
			// is ignored.
			Intent intent = new Intent(XVal.context,UpService.class);
			intent.setAction(DRemberValue.upServerAction);
			intent.setPackage(XVal.context.getPackageName());
			XVal.context.stopService(intent);

		} catch (Exception e) {
		}
	}
}
