/*
 * Shows a scaled full-screen image with a button over it, and a click on that button opens a web
 * page over the activity's content. The click posts an InWeb runnable to the UI thread. It
 * inflates make_dialog, configures its WebView with scripts, DOM storage and a cache directory,
 * loads a page and adds the layout with full-size parameters. bt is set on the UI thread and read
 * by update; a non-null value marks the overlay as shown. Leaving by the back key or the overlay's
 * button disposes the scene, sends message 0 to handler_setCon if the overlay exists, clears the
 * view fields and switches to XSGame.
 */
package game.scene.newAlone;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.orange.org_player_new_alone442885.R;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import main.box.data.DRemberValue;
import main.test.opalyer.OrgPlayerActivity;

@SuppressLint("NewApi")
public class Make_view extends SBase {

	private XSprite sprite;
	private XButton joinButton;

	private View mainView;
	private LayoutInflater inflater;
	private ViewGroup.LayoutParams layoutParams;
	private Button bt;

	@Override
	public void Init() {
		sprite = new XSprite(XBitmap.ABitmap("system/newalone/APP_make.jpg"));
		sprite.x = 0;
		sprite.y = 0;
		sprite.scaleTo(0.75f, 0.75f, 1);
		sprite.setZ(10000);
		// 创作按钮
		joinButton = new XButton(XBitmap.CBitmap(226, 75), null, "", null,
				false, false, 0, new XColor(255, 255, 255, 0));
		// The button has empty text and sits at (366, 421) over the image, two layers above it.
		joinButton.setX(366);
		joinButton.setY(421);
		joinButton.setZ(sprite.z + 2);
		joinButton.setFade(1f, 1);
	}

	@Override
	public void dispose() {
		if (sprite != null) {
			sprite.dispose();
			sprite = null;
		}
		if (joinButton != null) {
			joinButton.dispose();
			joinButton = null;
		}
	}

	@Override
	public void update() {
		if (XInput.BackButton) {
			if (bt == null) {
				// Clearing the flag consumes the key press so it does not act again on a later
				// frame or in the next scene.
				XInput.BackButton = false;
				dispose();
				XVal.scene = new XSGame();
			} else {
				XInput.BackButton = false;
				dispose();
				((OrgPlayerActivity) XVal.context).handler_setCon
						.sendEmptyMessage(0);
				bt = null;
				mainView = null;
				inflater = null;
				XVal.scene = new XSGame();
			}
		}
		// After a back press, dispose has nulled joinButton, so this check is skipped.
		if (joinButton != null) {
			// Views may only be created and attached on the Android UI thread, so the overlay is
			// built through runOnUiThread.
			if (joinButton.isClick()) {
				((OrgPlayerActivity) XVal.context).runOnUiThread(new InWeb());
			}
		}
	}

	class InWeb implements Runnable {
		public InWeb() {
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void run() {
			// 实例化布局对象
			inflater = ((OrgPlayerActivity) XVal.context).getLayoutInflater();
			// 实例化主界面
			mainView = (RelativeLayout) inflater.inflate(
					R.layout.make_dialog, null);
			// 实例网页对象
			bt = (Button) mainView.findViewById(R.id.a_back);
			WebView web = (WebView) mainView.findViewById(R.id.webView);
			web.getSettings().setJavaScriptEnabled(true); // 允许JS脚本
			web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			//结合缓存
			web.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	        web.getSettings().setDomStorageEnabled(true);
			web.getSettings().setDatabaseEnabled(true);
	        String cacheDirPath = null;
			// When BoxContext is null, the path stays null and null is passed to both setters
			// below.
			if (DRemberValue.BoxContext!=null) {
				cacheDirPath = DRemberValue.BoxContext.getFilesDir()
                        .getAbsolutePath()
                        + "/webcache";
			}
            web.getSettings().setDatabasePath(cacheDirPath);
            web.getSettings().setAppCachePath(cacheDirPath);
            web.getSettings().setAppCacheEnabled(true);
			// 加载进来
			web.loadUrl("http://bbs.example/");
			// 利用JS脚本调用这个类本身javaScriptInterface对象中的方法的方法
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // 4.2以前网页可经此对象反射调用任意方法
				web.addJavascriptInterface(this, "org_box");
			web.setWebViewClient(new WebViewClient() {
				// 为了加载网页想网页添加这个片段
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps link navigation inside this
					// WebView.
					view.loadUrl(url);
					return true;
				}
			});
			// 设置布局参数
			layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			// 符合窗口大小
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			// 监听按钮
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener runs on the UI thread and repeats the overlay teardown from
					// update's back-key branch.
					dispose();
					((OrgPlayerActivity) XVal.context).handler_setCon
							.sendEmptyMessage(0);
					bt = null;
					mainView = null;
					inflater = null;
					XVal.scene = new XSGame();
				}
			});
			// 加载进来
			((OrgPlayerActivity) XVal.context).addContentView(mainView,
					layoutParams);
		}

	}
}
