/*
 * Shares a game's image and link to one of six social platforms through ShareSDK and reports the
 * outcome to a callback supplied by the caller. One constructor writes a given bitmap to a PNG
 * file under DRemberValue.PathBase on a background thread. The other constructor takes the path of
 * an existing image. show(int) posts to the UI thread of the context, builds ShareParams for the
 * chosen platform code and registers this object as the listener. The SDK's complete, error and
 * cancel callbacks then forward result codes 1, 2 or 3 with the platform name. The game index and
 * name are read from XGameValue at construction.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.HashMap;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

class AdetailShare implements PlatformActionListener {
	public interface OnShareFinish {
		/**
		 * type is 1 on success, 2 on failure and 3 on cancel; friendName receives the platform
		 * name from getName(), not a person's name.
		 */
		public abstract void OnFinish(int type, String friendName);
	}

	private final int WEICHAR_FRIEND = 0;
	private final int WEICHAR_CIRCLE = 1;
	private final int QQ_FRIEND = 2;
	private final int MESSAGE = 3;
	private final int WEIBO = 4;
	private final int QQ_ZOZE = 5;
	/**
	 * Result codes that the three listener callbacks pass to OnFinish.
	 */
	private final int SHARE_SUCCESS = 1;
	private final int SHARE_FAIL = 2;
	private final int SHARE_CANCEL = 3;
	private Context mContext;
	private String gameName = "";
	private OnShareFinish shareFinis;
	private int gindex;
	/**
	 * Base of the per-game link; share() appends the game index to it.
	 */
	private String BathUrl = "http://www.game-portal.example/game/";
	private String SharePath = DRemberValue.PathBase + "share.png0";
	private String shareImageUrl = "";



	public AdetailShare(Context pcontext, Bitmap bitmap,
			OnShareFinish finish) {
		mContext = pcontext;
		// The SDK must be initialised before share() calls getPlatform.
		ShareSDK.initSDK(mContext);
		gindex = XGameValue.GameGindex;
		SharePath = DRemberValue.PathBase + "share.png0";
		// Any existing file is deleted first, so the saved PNG replaces the image from an earlier
		// share.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(SharePath);
				if (file.exists()) {
					file.delete();
				}
				OBitmap.saveALLPathBmp(SharePath, bitmap,
						Bitmap.CompressFormat.PNG);
			}
		}).start();
		gameName = XGameValue.GameName;
		shareFinis = finish;
	}

	
	/**
	 * This constructor writes nothing; the file at imagePaht must already exist for the platforms
	 * that attach SharePath.
	 */
	public AdetailShare(Context pcontext, String imagePaht,String ImageUrl,
			OnShareFinish finish) {
		mContext = pcontext;
		ShareSDK.initSDK(mContext);
		gindex = XGameValue.GameGindex;
		SharePath =imagePaht;
		gameName = XGameValue.GameName;
		shareImageUrl=ImageUrl;
		shareFinis = finish;
	}
	private void SinaWeibiShowDialog(Platform weibo, ShareParams sp,
			String shareTexts) {
		// Turns on single sign-on and starts the share; the text already travels inside sp.
		weibo.SSOSetting(true);
		weibo.share(sp);
	}

	private void ShareWeibo(String shareTexts) {
		ShareParams sps = new ShareParams();
		sps.setText(shareTexts);
		sps.setImagePath(SharePath);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		// The listener is set before sharing so the result reaches onComplete, onError or
		// onCancel.
		weibo.setPlatformActionListener(this);
		SinaWeibiShowDialog(weibo, sps, shareTexts);
	}

	/**
	 * Codes: 0 WeChat friend, 1 Moments, 2 QQ, 3 SMS, 4 Weibo, 5 QZone.
	 */
	public void show(int share) {
		share(share);
	}

	/**
	 * Casting to Activity means mContext must be an Activity, or a ClassCastException is thrown
	 * here.
	 */
	private void share(final int platform) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// For example, gindex 123 gives BathUrl + "123?&stype=1&starget=123&sflag=".
				String url = BathUrl + gindex
						+ "?&stype=1&starget=" + gindex
						+ "&sflag=";
				switch (platform) {
				// The friend share uses a fixed webpage link in both the text and the URL, not the
				// per-game url.
				case 0: {
					Platform.ShareParams spWeiChat = new Platform.ShareParams();
					spWeiChat.setTitle(gameName);
					spWeiChat.setShareType(Platform.SHARE_WEBPAGE);
					
					
					spWeiChat.setText("【"+gameName+"】"+"+看脸还是拼实力？(*/ω＼*)他与她的命运，现在换你来掌控啦~小云喊你进入超好玩哒游戏世界~戳链接全部带走~（http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.gamebox%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0）");

					spWeiChat.setImagePath(SharePath);
					spWeiChat
							.setUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.gamebox%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0");
					Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
					weichat.setPlatformActionListener(AdetailShare.this);
					weichat.share(spWeiChat);
					break;
				}
				// For Moments the message is carried in the title, and the per-game url is the
				// page link.
				case 1:
					ShareParams spWeiChatM = new ShareParams();
					spWeiChatM.setTitle("我在星云乐园（安卓版）玩【 " + gameName
							+ " 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧");
					spWeiChatM.setShareType(Platform.SHARE_WEBPAGE);
					spWeiChatM.setImagePath(SharePath);
					Platform moments = ShareSDK
							.getPlatform(WechatMoments.NAME);
					spWeiChatM.setUrl(url);
					moments.setPlatformActionListener(AdetailShare.this);
					moments.share(spWeiChatM);
					break;
					
				// QQ gets url twice: as the title link and inside the text.
				case 2:
					ShareParams spqq = new ShareParams();
					spqq.setTitle(gameName);
					spqq.setTitleUrl(url);

					spqq.setText("【" + gameName + "】快戳链接我们一起进入超好玩的游戏世界~（"
							+ url + "）");
					spqq.setImagePath(SharePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(AdetailShare.this);
					qq.share(spqq);
					break;
					
					
				// SMS sends text only, with no image path.
				case 3:
					ShareParams spMessage = new ShareParams();
					spMessage.setTitle(gameName);
					spMessage.setText("我在玩星云乐园  #" + gameName + "#，快来跟我一起玩吧！（分享自@星云乐园官方）。游戏链接："
							+ url);
					Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
					msg.setPlatformActionListener(AdetailShare.this);
					msg.share(spMessage);
					break;
				case 4:
					String shareText = "#星云乐园赛高#我在用星云乐园（安卓客户端）玩《 "
							+ gameName
							+ " 》呢~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]小伙伴们也要来一起玩哟（分享自@星云乐园官方）星云乐园（安卓客户端）下载地址:"
							+ url;
					ShareWeibo(shareText);
					break;
					
				case 5:
					ShareParams sp = new ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(url);
					sp.setText("曲折的剧情简直太过瘾，星云乐园【"
							+ gameName
							+ "】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~");
					sp.setImagePath(SharePath);
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(AdetailShare.this);
					qzone.share(sp);
					break;
				// Unknown codes do nothing, so no OnFinish call ever follows.
				default:
					break;

				}
			}
		});
	}

	/**
	 * shareFinis must be non-null, or each of these callbacks throws a NullPointerException.
	 */
	@Override
	public void onCancel(Platform platform, int arg1) {
		shareFinis.OnFinish(SHARE_CANCEL, platform.getName());

	}

	@Override
	public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
		shareFinis.OnFinish(SHARE_SUCCESS, platform.getName());
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		shareFinis.OnFinish(SHARE_FAIL, platform.getName());
	}

}
