/*
 * Shows a share dialog and sends a game's name, link and picture to one chosen social platform
 * through ShareSDK. Each constructor starts the SDK and stores the game index, name and picture
 * source, then init builds the dialog that show displays. share(int) builds the parameters for
 * each platform on the UI thread; Weibo goes through an extra confirmation dialog. This class is
 * the platform listener and forwards each result as a message to shareFinishHandler. That handler
 * shows a toast and closes the dialog; on success it also triggers handler, which calls the
 * OnShareFinish callback.
 */
package main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import com.orange.org_player_new_alone442885.R;

import java.io.File;
import java.util.HashMap;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;

public class AdetailShare implements PlatformActionListener {
	private Context mContext;
	private Dialog dialog;
	private View view;
	private View shareView;
	private Dialog shareDialog;
	/**
	 * Local image file used by the QQ, QZone and Weibo shares and by the Weibo preview. Both
	 * constructors overwrite it.
	 */
	private String SharePath = DRemberValue.PathBase + "share.png0";
	/**
	 * Codes accepted by share; each selects one switch branch, and any other value shares nothing.
	 */
	private final int WEICHAR_FRIEND = 0;
	private final int WEICHAR_CIRCLE = 1;
	private final int QQ_FRIEND = 2;
	private final int MESSAGE = 3;
	private final int WEIBO = 4;
	private final int QQ_ZOZE = 5;
	/**
	 * Game index, written twice into the share link.
	 */
	private int gindex;
	private String gameName = "";
	/**
	 * Values for Message.what, sent from the platform callbacks to shareFinishHandler.
	 */
	private final int SHARE_SUCCESS = 1;
	private final int SHARE_FAIL = 2;
	private final int SHARE_CANCEL = 3;
	/**
	 * Base of the share link; share appends the game index and query parameters to it.
	 */
	private String BathUrl = "http://www.game-site.example/game/";
	private OnShareFinish shareFinish;

	/**
	 * This constructor writes the given bitmap as a PNG at SharePath and leaves shareImageUrl
	 * empty, so the WeChat shares carry an empty image URL.
	 */
	public AdetailShare(Context pContext, int pGindex, Bitmap bitmap,
			String pGameName) {
		mContext = pContext;
		// 启动ShareSDK
		ShareSDK.initSDK(mContext);
		gindex = pGindex;
		SharePath = DRemberValue.PathBase + "share.png0";
		shareBitmap = bitmap;
		// The file is written on a new thread, so the constructor returns before the PNG is on
		// disk. Any earlier file at that path is deleted first.
		new Thread(new Runnable() {
			public void run() {
				File f = new File(SharePath);
				if (f.exists()) {
					f.delete();
				}
				OBitmap.saveALLPathBmp(SharePath, shareBitmap,
						Bitmap.CompressFormat.PNG);
			}
		}).start();

		gameName = pGameName;

		init();
	}

	/**
	 * Recreated on each call to SinaWeibiShowDialog; the click listeners read this field when
	 * clicked, so they act on the newest dialog.
	 */
	private Dialog SinaWeiboDialog;

	/**
	 * Shows the text and the image loaded from SharePath. The share button reveals the status
	 * label, performs the share and closes the dialog; the result arrives through the listener set
	 * in ShareWeibo.
	 */
	private void SinaWeibiShowDialog(final Platform weibo,
			final ShareParams sp, final String shareTexts) {
		final LinearLayout popView = (LinearLayout) ((Activity) mContext)
				.getLayoutInflater().inflate(R.layout.sina_weibo_share_layout,
						null);
		((TextView) popView.findViewById(R.id.share_text))
				.setText(shareTexts);
		((ImageView) popView.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SinaWeiboDialog.isShowing()) {
							SinaWeiboDialog.cancel();
						}
					}
				});
		((ImageView) popView.findViewById(R.id.share_image))
				.setImageBitmap(OBitmap.LoadBitampAllPath(SharePath));
		((Button) popView.findViewById(R.id.sina_share))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) popView.findViewById(R.id.status))
								.setVisibility(View.VISIBLE);
						weibo.SSOSetting(true);
						weibo.share(sp);
						SinaWeiboDialog.cancel();
					}
				});
		SinaWeiboDialog = new Dialog(mContext, R.style.Theme_dialog);
		SinaWeiboDialog.setCancelable(true);
		SinaWeiboDialog.setCanceledOnTouchOutside(true);
		SinaWeiboDialog.setContentView(popView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		SinaWeiboDialog.show();
	}

	/**
	 * Builds the Weibo parameters and registers this object as listener, but leaves the actual
	 * share to the confirmation dialog.
	 */
	private void ShareWeibo(String shareTexts) {
		final Platform.ShareParams sps = new Platform.ShareParams();
		sps.setText(shareTexts);
		sps.setImagePath(SharePath);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		weibo.setPlatformActionListener(this);
		SinaWeibiShowDialog(weibo, sps, shareTexts);
	}

	/**
	 * Must run before show, which uses dialog. The inflated view is kept in the view field.
	 */
	private void init() {
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		view = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.alone_share_layout, null);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(lp);
	}

	// platform：0微信好友 1朋友圈 2QQ 3短信 4微博 5QQ空间
	private void share(final int platform) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			// Runs on the UI thread, which the Weibo branch needs because it inflates and shows a
			// dialog.
			@Override
			public void run() {
				// Example: with gindex 42 the link is the base followed by
				// "42?&stype=1&starget=42&sflag=".
				String url = BathUrl + gindex + "?&stype=1&starget=" + gindex
						+ "&sflag=";
				switch (platform) {
				// Webpage share with fixed text and link and the remote image shareImageUrl; it
				// uses neither url nor SharePath.
				case WEICHAR_FRIEND:
					Platform.ShareParams spWeiChat = new ShareParams();
					spWeiChat.setTitle(gameName);
					spWeiChat.setShareType(Platform.SHARE_WEBPAGE);
					spWeiChat
							.setText("【"
									+ gameName
									+ "】+看脸还是拼实力？(*/ω＼)他与她的命运，现在换你来掌控啦~小星喊你进入超好玩哒游戏世界~戳链接全部带走~（http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0）");
					spWeiChat.setImageUrl(shareImageUrl);
					spWeiChat
							.setUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0");

					Platform weichat = ShareSDK.getPlatform(Wechat.NAME);
					weichat.setPlatformActionListener(AdetailShare.this);
					weichat.share(spWeiChat);
					break;
				// Moments gets only a title, the image URL and the game link.
				case WEICHAR_CIRCLE:
					Platform.ShareParams spWeiChatM = new ShareParams();
					spWeiChatM
							.setTitle("我在星海乐园（安卓版）玩【 "
									+ gameName
									+ " 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧");
					spWeiChatM.setShareType(Platform.SHARE_WEBPAGE);
					spWeiChatM.setImageUrl(shareImageUrl);
					Platform moments = ShareSDK
							.getPlatform(WechatMoments.NAME);
					spWeiChatM.setUrl(url);
					moments.setPlatformActionListener(AdetailShare.this);
					moments.share(spWeiChatM);
					break;
				// QQ uses the game link both as the title link and inside the text, plus the local
				// image.
				case QQ_FRIEND:
					Platform.ShareParams spqq = new ShareParams();
					spqq.setTitle(gameName);
					spqq.setTitleUrl(url);
					spqq.setText("【"
							+ gameName
							+ "】快戳链接我们一起进入超好玩的游戏世界~（"
							+ url + "）");
					spqq.setImagePath(SharePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(AdetailShare.this);
					qq.share(spqq);
					break;
				// Text message only; the link is embedded in the text.
				case MESSAGE:
					Platform.ShareParams spMessage = new ShareParams();
					spMessage.setTitle(gameName);
					spMessage.setText("我在玩星海乐园  #" + gameName + "#，"
							+ "快来跟我一起玩吧！（分享自@星海乐园官方）。游戏链接：" + url);
					Platform msg = ShareSDK.getPlatform(ShortMessage.NAME);
					msg.setPlatformActionListener(AdetailShare.this);
					msg.share(spMessage);
					break;
				case WEIBO:
					String shareText = "#星海乐园赛高#我在玩《 " + gameName
							+ " 》~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]"
							+ "小伙伴们也要来一起玩哟（分享自@星海乐园官方）星海乐园（安卓客户端）"
							+ "下载地址:" + url;
					ShareWeibo(shareText);
					break;
				// Same shape as QQ, but without the link inside the text.
				case QQ_ZOZE:
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(url);
					sp.setText("曲折的剧情简直太过瘾，星海乐园【" + gameName
							+ "】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~");
					sp.setImagePath(SharePath);
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(AdetailShare.this);
					qzone.share(sp);
					break;
				}

			}
		});
	}

	/**
	 * The guard avoids calling show on a dialog already on screen.
	 */
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The callbacks only post messages, so toasts and the dismiss run on the thread whose looper
	 * the handler was bound to, the one that built this object.
	 */
	@Override
	public void onCancel(Platform platform, int i) {
		Message msg = shareFinishHandler.obtainMessage();
		msg.obj = platform;
		msg.what = SHARE_CANCEL;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onCancel:" + platform + ":SHARE_CANCEL:"
				+ SHARE_CANCEL);
	}

	@Override
	public void onComplete(Platform platform, int i,
			HashMap<String, Object> stringObjectHashMap) {
		Message msg = shareFinishHandler.obtainMessage();
		msg.obj = platform;
		msg.what = SHARE_SUCCESS;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onComplete:" + platform + ":SHARE_CANCEL:"
				+ SHARE_CANCEL);
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		Message msg = shareFinishHandler.obtainMessage();
		msg.what = SHARE_FAIL;
		msg.obj = platform;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onError:" + platform + ":SHARE_CANCEL:"
				+ SHARE_CANCEL);
	}

	/**
	 * Handles all three result codes and closes the main dialog after each one. Any exception,
	 * such as a missing Platform in msg.obj, is printed and swallowed.
	 */
	Handler shareFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == SHARE_SUCCESS) {
					Platform p = (Platform) msg.obj;
					// Weibo success is toasted here only when its client is not valid.
					if (p.getName().equals("SinaWeibo")) {
						if (!p.isClientValid()) {
							Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT)
									.show();
						}
					}
					// Only a successful share reaches OnFinish.
					handler.sendMessage(handler.obtainMessage());
				}
				if (msg.what == SHARE_FAIL) {
					Platform p = (Platform) msg.obj;
					// A failure on either WeChat platform shows a message that the WeChat app must
					// be installed; other platforms get a generic failure toast.
					if (p.getName().equals("Wechat")) {
						Toast.makeText(mContext, "亲，手机必须安装微信才能分享哦。",
								Toast.LENGTH_SHORT).show();
					} else if (p.getName().equals("WechatMoments")) {
						Toast.makeText(mContext, "亲，手机必须安装微信才能分享哦。",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (msg.what == SHARE_CANCEL) {
					Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (shareFinish != null) {
				shareFinish.OnFinish();
			}
		}
	};

	/**
	 * Fires the finish callback without sharing anything.
	 */
	public void ShareGame() {
		handler.sendMessage(handler.obtainMessage());
	}

	public void SetOnFinish(OnShareFinish sFinish) {
		shareFinish = sFinish;
	}

	public void AddPoint() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Callback run after a successful share or a ShareGame call.
	 */
	public interface OnShareFinish {
		void OnFinish();
	}

	/**
	 * Uses an existing image file and a remote image URL; nothing is written to disk. The WeChat
	 * branches use ImageUrl, and the other branches use bitmapPath.
	 */
	public AdetailShare(Context pContext, int pGindex, String bitmapPath,
			String pGameName, String ImageUrl) {
		mContext = pContext;
		// 启动ShareSDK
		ShareSDK.initSDK(mContext);
		gindex = pGindex;
		SharePath = bitmapPath;
		gameName = pGameName;
		shareImageUrl = ImageUrl;
		init();
	}

	int[] num = new int[8];

	private int[] colors = new int[] { Color.parseColor("#03a200"),
			Color.parseColor("#f1765a"), Color.parseColor("#5594da"),
			Color.parseColor("#00a019"), Color.parseColor("#d13d3d"),
			Color.parseColor("#1f9ce4"), Color.parseColor("#1f9ce4"),
			Color.parseColor("#ff6600"), Color.parseColor("#434343") };

	/**
	 * Remote image for the two WeChat shares; it stays empty when the bitmap constructor is used.
	 */
	private String shareImageUrl = "";
	/**
	 * Read only by the bitmap constructor's writer thread.
	 */
	private Bitmap shareBitmap; // 用于分享的图片
}
