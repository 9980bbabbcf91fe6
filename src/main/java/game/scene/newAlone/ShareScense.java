/*
 * Shows a share panel over the game: six platform buttons with labels, a header, a dimmed
 * backdrop, a close button and a status line. Init saves a snapshot of the current scene to
 * SharePath on a background thread and lays out the panel. update polls the buttons. A click maps
 * the button's tag to a platform index, and share() builds ShareSDK parameters on the Android UI
 * thread. The PlatformActionListener callbacks write the result into botton_title. Closing
 * disposes every sprite and replaces XVal.scene with a new XSGame.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import java.io.File;
import java.util.HashMap;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class ShareScense extends SBase implements PlatformActionListener{
	/**
	 * buts, xsTitles, titles and icons are parallel arrays: index i of each describes the same
	 * share target, and butsClick relies on that order to turn a button back into a platform
	 * index.
	 */
	private XButton[] buts;
	private XSprite[] xsTitles;
	private XButton but_close;
	private int textheigth, textwidth;
	private String[] titles;
	private XSprite Headtitle;
	private XSprite back;
	private XSprite botton_title;
	/**
	 * Path of the scene snapshot written in Init; it is passed as the local image path to the
	 * WeChat friends, QQ, Weibo and QZone shares.
	 */
	private String SharePath;
	private String[] icons;
	@Override
	public void Init() {
		SharePath=XGameValue.GamePath+"aa.png0";
		// The snapshot is written off the calling thread so Init can go on building sprites; any
		// old file at the path is deleted first so the save starts from nothing.
		new Thread(new Runnable() {			
			@Override
			public void run() {
				File f=new File(SharePath);
				if(f.exists()){
					f.delete();
				}
				OBitmap.saveALLPathBmp(SharePath, XGameValue.MakeScene(), Bitmap.CompressFormat.PNG);
			}
		}).start();
		
		System.out.println("ShareScense.Init()");
		// Label height is 1.2 times the font size, and label width allows one font-size unit per
		// character.
		textheigth=(int) (XGameValue.data.System.FontSize*1.2);
		textwidth=XGameValue.data.System.FontSize;
		titles=new String[]{"微信好友","微信朋友圈","QQ","短信","新浪微博","QQ空间"};
		icons=new String[]{"system/share/share_weichar.png",
				"system/share/share_friend_circle.png",
				"system/share/share_qq.png",
				"system/share/share_message.png",
				"system/share/share_sinaweibo.png",
				"system/share/share_qq_zone.png"};
		ShareSDK.initSDK(XVal.context);		
		buts=new XButton[titles.length];
		xsTitles=new XSprite[titles.length];
		// Buttons form two rows of three: indices 0 to 2 are the top row and 3 to 5 the bottom
		// row, and every button is sized and placed using buts[0]'s width and height.
		for (int i = 0; i < buts.length; i++) {
			buts[i]=new XButton(
					XBitmap.ABitmap(icons[i]),
					null, "", null,
					false, false, XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
			// j is the column (0, 1 or 2) inside the button's row.
			int j = 0;
			if(i>2){
				j=i-3;
			}
			else{
				j=i;
			}
			// Seven button widths are centred, and buttons sit in the odd slots with one-width
			// gaps between them. For GWidth 960 and width 80: (960-560)/2 = 200, so columns land
			// at x = 280, 440 and 600.
			buts[i].setX((XVal.GWidth-buts[0].width()*7)/2+buts[0].width()*(j*2+1));
			if(i<3){
				// The free height (screen minus two button rows minus three text heights) is split
				// into three equal gaps. For GHeight 540, height 80 and text 24, gap = 308/3 =
				// 102. The top row sits at 102+24 = 126, leaving a text height above it for the
				// header.
				buts[i].setY((XVal.GHeight-buts[0].height()*2-textheigth*3)/3+textheigth);
			}
			else{
				// The second row sits two gaps, one button height and two text heights down:
				// 204+80+48 = 332 in the same example, so one gap separates the top labels from
				// it.
				buts[i].setY((XVal.GHeight-buts[0].height()*2-textheigth*3)/3*2+buts[0].height()+textheigth*2);
			}
			// Z 10004 keeps buttons and texts above the backdrop at 10001.
			buts[i].setZ(10004);
			// The tag holds the platform title; butsClick compares it with titles to recover the
			// index.
			buts[i].tag=titles[i];
			buts[i].setOpactiy(0.0f);
			buts[i].setFade(1.0f, 0);
			buts[i].isMoved=false;
			buts[i].setVisible(true);
			
			
			// The label is centred horizontally under its button, and its transparent sprite has
			// only the text drawn on it.
			xsTitles[i]=new XSprite(textwidth*titles[i].length(), textheigth, new XColor(0, 0, 0, 0));
			xsTitles[i].x=buts[i].getX()+(buts[i].width()-xsTitles[i].width)/2;
			xsTitles[i].y=buts[i].getY()+buts[i].height();
			xsTitles[i].setZ(10004);
			xsTitles[i].opacity=0.0f;
			xsTitles[i].fadeTo(1.0f, 0);
			xsTitles[i].visible = true;
			xsTitles[i].drawText(titles[i], 0, 0, new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
			
		}
		
		
		
		
		String headtitleString="分享到...";
		Headtitle=new XSprite(textwidth*headtitleString.length(), textheigth, new XColor(0, 0, 0, 0));
		Headtitle.x=buts[0].getX();
		// Centres the header vertically in the space above the top row: (126-24)/2 = 51 in the
		// example above.
		Headtitle.y=(buts[0].getY()-Headtitle.height)/2;;
		Headtitle.setZ(10004);
		Headtitle.opacity=0.0f;
		Headtitle.fadeTo(1.0f, 0);
		Headtitle.drawText(headtitleString, 0, 0, new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
		Headtitle.visible = true;
		
		back = new XSprite(XVal.GWidth, XVal.GHeight, new XColor(55, 55, 55,230));
		back.x = 0;
		back.y = 0;
		back.setZ(10001);
		back.opacity = 0.0f;
		back.fadeTo(1.0f, 0);
		back.visible = true;
		
		but_close=new XButton(
				XBitmap.ABitmap("system/other/close_update.png"),
				null, "", null,
				false, false, XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
		// Centres the close button's left edge in the right margin beyond the last column: with
		// the right edge of buts[2] at 680 and GWidth 960, x = 960-140 = 820.
		but_close.setX(XVal.GWidth-(XVal.GWidth-buts[2].getX()-buts[2].width())/2);
		but_close.setY(Headtitle.y);
		but_close.setZ(10004);
		but_close.setOpactiy(0.0f);
		but_close.setFade(1.0f, 0);
		but_close.isMoved=false;
		but_close.setVisible(true);
		
		botton_title=new XSprite(XVal.GWidth-buts[0].getX(), textheigth, new XColor(0, 0, 0, 0));
		botton_title.x=buts[0].getX();
		// Bottom of the lower row's labels; the status line is centred vertically in the space
		// below it, e.g. (540-436-24)/2+436 = 476.
		int temp=xsTitles[3].y+xsTitles[3].height;
		botton_title.y=(XVal.GHeight-temp-textheigth)/2+temp;
		botton_title.setZ(10004);
		botton_title.opacity=0.0f;
		botton_title.fadeTo(1.0f, 0);
		
	}

	@Override
	public void dispose() {
		if(back!=null){
			back.dispose();
			back=null;
		}
		if(but_close!=null){
			but_close.dispose();
			but_close=null;
		}
		for (XButton x : buts) {
			if(x!=null){
				x.dispose();
			}
		}
		if(Headtitle!=null){
			Headtitle.dispose();
			Headtitle=null;
		}
		for (XSprite xSprite : xsTitles) {
			if(xSprite!=null){
				xSprite.dispose();
			}
		}
		if(botton_title!=null){
			botton_title.dispose();
			botton_title=null;
		}
	}
	/**
	 * Disposes before swapping the scene so no panel sprite stays on screen under the game scene.
	 */
	private void cmdClose(){
		dispose();
		XVal.scene=new XSGame();
	}

	@Override
	public void update() {
		updateButton();
		// The close button and the device back button both end the panel; the null check skips
		// this once dispose has cleared but_close.
		if(but_close!=null&&(but_close.isClick()||XInput.BackButton)){
			cmdClose();
		}
	}
	private void updateButton(){
		for (XButton x : buts) {
			if(x!=null&&x.isClick()){
				butsClick(x);
			}
		}
	}
	
	
	/**
	 * Returns the platform index whose title equals the button's tag; a tag matching none leaves
	 * -1 and nothing is shared.
	 */
	private void butsClick(XButton x){
		int platform=-1;
		if(x.tag.toString().equals(titles[0])){
			platform=0;
		}
		else if(x.tag.toString().equals(titles[1])){
			platform=1;
		}
		else if(x.tag.toString().equals(titles[2])){
			platform=2;
		}
		else if(x.tag.toString().equals(titles[3])){
			platform=3;
		}
		else if(x.tag.toString().equals(titles[4])){
			platform=4;
		}
		else if(x.tag.toString().equals(titles[5])){
			platform=5;
		}
		if(platform!=-1){
			// Blanks any earlier status message before a new share starts, so the listener
			// callbacks write onto an empty line.
			botton_title.clearBitmap();
			botton_title.drawText("", 0,0,  new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
			botton_title.updateBitmap();
			share(platform);
		}
		
	}
	
	/**
	 * Runs on the Activity's UI thread, which assumes XVal.context is an Activity. Game name and
	 * index are read up front, so later changes to them don't affect a share already queued.
	 */
	private void share(final int platform){
		final String gameName=XGameValue.GameName;
		final int gindex=XGameValue.GameGindex;
		((Activity)XVal.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Game page link built from the game index; every platform except WeChat friends
				// uses it as its target link.
				String url = "http://www.game-portal.example/game/" + gindex + "?&stype=1&starget=" + gindex + "&sflag=";

				switch (platform) {
				// WeChat friends share a webpage with the scene snapshot and a fixed jump link
				// instead of the game page URL.
				case 0://微信好友
					 Platform.ShareParams spWeiChat = new Platform.ShareParams();
					 spWeiChat.setTitle(gameName);        
					 spWeiChat.setShareType(Platform.SHARE_WEBPAGE);
					 spWeiChat.setText("【" + gameName + "】+看脸还是拼实力？(*/ω＼*)他与她的命运，现在换你来掌控啦~小星喊你进入超好玩哒游戏世界~戳链接全部带走~（http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dcom.example.app%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0）");//分享内容          
					 spWeiChat.setImagePath(SharePath);
					 spWeiChat.setUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dcom.example.app%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0");
					 Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
					 weichat.setPlatformActionListener(ShareScense.this);
					 weichat.share(spWeiChat);
					break;
				// Moments use a remote image URL rather than the local snapshot.
				case 1:
					Platform.ShareParams spWeiChatM = new Platform.ShareParams();
					 spWeiChatM.setText("我在星野乐园（安卓版）玩【 " + gameName+" 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧");
					 spWeiChatM.setShareType(Platform.SHARE_WEBPAGE);
					 spWeiChatM.setImageUrl("http://p4.so.qhimg.com/bdr/_240_/t018349127914f495ce.jpg");
					 Platform moments  = ShareSDK.getPlatform(WechatMoments.NAME);
					 spWeiChatM.setUrl(url);
					 moments.setPlatformActionListener(ShareScense.this);
					 moments.share(spWeiChatM);
					break;
				case 2:
					Platform.ShareParams spqq = new Platform.ShareParams();
					 spqq.setTitle(gameName); 
					 spqq.setTitleUrl(url); // 标题的超链接
					 spqq.setText("【" + gameName + "】快戳链接我们一起进入超好玩的游戏世界~（" + url + "）");
					 spqq.setImagePath(SharePath);
					 Platform qq  = ShareSDK.getPlatform(QQ.NAME);
					 qq.setPlatformActionListener(ShareScense.this);
					 qq.share(spqq);
					break;
				case 3:
					 Platform.ShareParams spMessage = new Platform.ShareParams();
					 spMessage.setTitle(gameName);
					 spMessage.setText("我在玩星野乐园  #" + gameName + "#，快来跟我一起玩吧！（分享自@星野乐园中心）。游戏链接：" + url);
					 Platform msg  = ShareSDK.getPlatform(ShortMessage.NAME);
					 msg.setPlatformActionListener(ShareScense.this);
					 msg.share(spMessage);
					break;
				// Sina Weibo is handled in ShareWeibo with the text built here.
				case 4:
				
					 
					  String shareText = "#星野乐园赛高#我在用星野乐园（安卓客户端）玩《 " + gameName + " 》呢~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]小伙伴们也要来一起玩哟（分享自@星野乐园中心）星野乐园（安卓客户端）下载地址:" + url;
					  ShareWeibo(shareText);
					break;
				case 5:
					 Platform.ShareParams sp = new Platform.ShareParams();
					 sp.setTitle(gameName);  //标题
					 sp.setTitleUrl(url); // 标题的超链接
					 sp.setText("曲折的剧情简直太过瘾，星野乐园【" + gameName + "】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~");   
					 sp.setImagePath(SharePath);
					 Platform qzone  = ShareSDK.getPlatform(QZone.NAME);
					 qzone.setPlatformActionListener(ShareScense.this);
					 qzone.share(sp);
					break;
				default:
					break;
				}
			}
		});
	
		
	}
	/**
	 * onCancel, onComplete and onError all return early when botton_title is null, i.e. once
	 * dispose has run, because the panel is no longer shown.
	 */
	@Override
	public void onCancel(Platform platform, int arg1) {
		System.out.println("ShareScense.onCancel()");
		System.out.println(platform.getName());
		if(botton_title==null) return;//界面已关闭
		botton_title.clearBitmap();
		botton_title.drawText("取消了分享", 0,0,  new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
		botton_title.updateBitmap();
	}
	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		System.out.println("ShareScense.onComplete()");
		if(botton_title==null) return;//界面已关闭
		botton_title.clearBitmap();
		botton_title.drawText("分享成功", 0,0,  new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
		botton_title.updateBitmap();
	}
	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		System.out.println("ShareScense.onError()");
		if(botton_title==null) return;//界面已关闭
		// A failure on either WeChat platform shows a message saying WeChat must be installed; any
		// other platform gets a generic failure message.
		if(platform.getName().equals("Wechat") || platform.getName().equals("WechatMoments")) {
			botton_title.clearBitmap();
			botton_title.drawText("亲，手机必须安装微信才能分享哦。", 0,0,  new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
			botton_title.updateBitmap();
		} else {
			botton_title.clearBitmap();
			botton_title.drawText("分享失败", 0,0,  new XColor(255,255,255), XGameValue.CurFontSize, 0, null);
			botton_title.updateBitmap();
		}
	}
		private void SinaWeibiShowDialog(Platform weibo, Platform.ShareParams sp,String shareTexts) {
			weibo.SSOSetting(true);
			weibo.share(sp);
		}
		/**
		 * Shares text plus the local snapshot, with SSO turned on and this scene as listener, so
		 * the result reaches the same callbacks.
		 */
		@SuppressWarnings("static-access")
		private void ShareWeibo(String shareTexts) {
			Platform.ShareParams sps = new Platform.ShareParams();
			sps.setText(shareTexts);
			sps.setImagePath(SharePath);
			Platform weibo  = ShareSDK.getPlatform(SinaWeibo.NAME);
			weibo.SSOSetting(true);
			weibo.setPlatformActionListener(this);
			weibo.SSOSetting(true);
			weibo.share(sps);
		}
}
