/*
 * Shows an update prompt scene for a CheckApkUpdate: Init lays out a dark panel, a text strip
 * across its top and a button centred along its bottom edge. Each update call redraws the content
 * text and button label. A button click sets DRemberValue.HaveWeb, starts a DownloadApp on the
 * update's download URL and switches to XSGame, while the back button switches to XSGame without
 * downloading.
 */
package game.scene.newAlone;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;
import game.update.CheckApkUpdate;
import game.update.DownloadApp;

import main.box.data.DRemberValue;

public class CheckUpForApk extends SBase {
	private XSprite backSprite;
	private XButton okButton;
	private CheckApkUpdate apkUpdate;
	private String text;
	private XSprite textSprite;

	public CheckUpForApk(CheckApkUpdate apkUpdate) {
		super(apkUpdate);
	}

	@Override
	public void Bulid(Object argv) {
		super.Bulid(argv);
		// Init reads the content from this field, so Bulid must run before Init.
		apkUpdate = (CheckApkUpdate) argv;
	}

	@Override
	public void Init() {
		text = apkUpdate.getContent();
		backSprite = new XSprite(545, 62, new XColor(0, 0, 0, 205));
		// Centres the 545-wide panel, so x = (GWidth - 545) / 2.
		backSprite.x = (XVal.GWidth - backSprite.width) / 2;
		backSprite.y = (XVal.GHeight - backSprite.height) / 2;
		backSprite.setZ(10000);
		backSprite.fadeTo(1f, 0);
		backSprite.opacity = 0.8f;
		
		
		textSprite = new XSprite(XBitmap.CBitmap(backSprite.width,26));
		textSprite.x=backSprite.x;
		textSprite.y=backSprite.y;
		textSprite.setZ(10000+1);
		backSprite.fadeTo(1f, 0);
		
		okButton = new XButton(XBitmap.CBitmap(120,36), null,
				"默认更新", null, false, false, 0,
				new XColor(255, 255, 255));
		okButton.setX(backSprite.x
				+ (backSprite.width - okButton.width()) / 2);
		// Puts the button's bottom edge on the panel's bottom edge.
		okButton.setY(backSprite.y + backSprite.height
				- okButton.height());
		okButton.setZ(10000 + 1);
		okButton.setOpactiy(0.8f);
		okButton.setFade(1f, 5);
		

	}

	@Override
	public void dispose() {
		if (backSprite != null) {
			backSprite.dispose();
			backSprite = null;
		}
		if (okButton != null) {
			okButton.dispose();
			okButton = null;
		}
		if(textSprite!=null){
			textSprite.dispose();
			textSprite=null;
		}

	}
	@Override
	public void update() {
		if(textSprite!=null){
			textSprite.clearBitmap();
			// Centring assumes 22 pixels per character, so 10 characters start at (545 - 220) / 2
			// = 162, and 25 or more give a negative x.
			textSprite.drawText(text,(backSprite.width-text.length()*22)/2,0,new XColor(255,255,255),22,0,new XColor(255,255,255));
			textSprite.updateBitmap();
		}
		if(okButton!=null){
			okButton.draw1.clearBitmap();
			okButton.draw1.drawText("默认更新", 0, 0, new XColor(255,255,255), 30,0, new XColor(255,255,255));
			okButton.draw1.updateBitmap();
			if(okButton.isClick()){
				// dispose only clears the sprites and button, so apkUpdate can still be read
				// below.
				dispose();
				DRemberValue.HaveWeb = true;
				DownloadApp app = new DownloadApp(XVal.context,apkUpdate.getHandler());
				app.downloadapk(apkUpdate.getDown_url());
				XVal.scene = new XSGame();
			}
		}
		
		if ((XInput.BackButton)) {
			dispose();
			XVal.scene = new XSGame();
		}
	}

}
