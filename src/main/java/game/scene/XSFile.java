/*
 * Save/load slot screen, opened either from the title screen or from the in-game menu, and either
 * in save or in load mode. Init builds a background, a close button and up to 12 slot buttons
 * inside a scrolling viewport. Each slot shows the date, name and thumbnail read from its save
 * header. Every frame, update first runs a 5-frame fade and only then handles clicks and TV remote
 * keys. Save and load commands lead to CmdBack or to a fade-out, and dispose chooses the next
 * scene from FTitle and ifLoad.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.orange.org_player_new_alone442885.R;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import weldavan.game.scene.SBase;

import game.data.DButton;
import game.data.DSaveData;
import game.data.DSaveFile;

import java.io.File;

import main.box.data.DRemberValue;
import main.disanfang.mTast;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class XSFile extends SBase {
	/**
	 * 是否标题界面进入(false为菜单界面)
	 */
	private boolean FTitle;
	/**
	 * 是否保存(false为读取)
	 */
	private boolean IsSave;
	/**
	 * Set when the running fade is an exit fade, so that update disposes the scene once wait
	 * reaches zero.
	 */
	private boolean IsExit;

	private XSprite back;
	private XSprite tempTitle;
	private XButton closeButton;
	private XButton[] buttons;
	private XViewport viewport;

	private XColor teShadowColor;
	private int textYype;

	private DSaveData data;

	private int CUIIndex;
	
	/**
	 * Largest downward scroll of the viewport, in pixels, used to clamp viewport.oy to the range
	 * [-endPos, 0].
	 */
	private int endPos;

	/**
	 * Frames left in the current fade; input is ignored while it is above zero.
	 */
	private int wait;

	public XSFile(boolean fTitle, boolean isSave) {
		super(new boolean[]{fTitle, isSave});
	}

	@Override
	public void Bulid(Object obj) {
		// The array comes from the constructor's super call: element 0 is fTitle and element 1 is
		// isSave.
		boolean[] arg = (boolean[]) obj;
		this.FTitle = arg[0];
		this.IsSave = arg[1];
	}

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();

		textYype = XGameValue.data.System.textYype;
		teShadowColor = XGameValue.data.System.teShadowColor;

		CUIIndex = XGameValue.CUIFromIndex;

		data = XGameValue.data.System.SaveData;

		// The title image is only loaded when opened from the title screen, at z 5999 just under
		// the panel background (6000), the viewport (6002) and the close button (6003).
		if (FTitle) {
			tempTitle = new XSprite(OBitmap.LoadBitamp("Graphics/Background/"
					+ XGameValue.data.System.Title.titleImage));
			tempTitle.setZ(5999);
		}

		if (!data.backImage.IsNil()) {
			back = new XSprite(OBitmap.LoadBitamp("Graphics/UI/"
					+ data.backImage));
		} else {
			// Falls back to a 1x1 bitmap so back is never null for FadeScene and dispose.
			back = new XSprite(XBitmap.CBitmap(1, 1));
		}
		back.setZ(6000);

		DButton b = XGameValue.data.System.Buttons[data.closeButton.index];
		closeButton = new XButton(OBitmap.LoadBitamp("Graphics/Button/"
				+ b.image01), OBitmap.LoadBitamp("Graphics/Button/" + b.image02),
				"", null, false, true, textYype, teShadowColor);
		closeButton.setZ(6003);
		closeButton.setX(data.closeButton.x);
		closeButton.setY(data.closeButton.y);
		closeButton.setVisible(true);
		closeButton.tag = "Back";
		// Index -1 keeps the close button apart from the slot indices, which start at 0.
		closeButton.index = -1;

		// Caps the slot count at 12; for example, data.max 20 gives 12 buttons.
		this.buttons = new XButton[data.max > 12 ? 12 : data.max];

		viewport = new XViewport(data.viewport.x, data.viewport.y,
				data.viewport.width, data.viewport.height);
		viewport.setZ(6002);

		DButton db = XGameValue.data.System.Buttons[data.backButton.index];
		Bitmap bmp1 = OBitmap.LoadBitamp("Graphics/Button/" + db.image01);
		Bitmap bmp2 = OBitmap.LoadBitamp("Graphics/Button/" + db.image02);

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = SetButton(i, bmp1, bmp2);
		}

		FadeScene(0, 1, false);
		
		// Content height minus viewport height, which needs at least one button. Example: 12
		// buttons in 3 columns with spanRow 100, a button height of 80 and a viewport height of
		// 300 give 4*100 + 80 - 300 = 180.
		endPos = (int) ((buttons.length*1.0f/(data.column*1.0f)))*data.spanRow + buttons[0].height() - viewport.height;
	}

	/**
	 * Starts a 5-frame opacity fade from start to to on every button and on the background. With
	 * isExit true, update then disposes the scene when the fade ends.
	 */
	public void FadeScene(float start, float to, boolean isExit) {
		wait = 5;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOpactiy(start);
			buttons[i].setFade(to, wait);
		}
		closeButton.setOpactiy(start);
		closeButton.setFade(to, wait);
		back.opacity = start;
		back.fadeTo(to, wait);

		IsExit = isExit;
	}

	/**
	 * Measures the pixel width of s with a new anti-aliased Paint at the given text size.
	 */
	private float getAdvanceWidth(String s,int size) {
		Paint mTextPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(size);
		mTextPaint.setColor(Color.WHITE);
		return mTextPaint.measureText(s);
	}
	/**
	 * 设置按钮
	 */
	public XButton SetButton(int index, Bitmap bmp1, Bitmap bmp2) {
		// Slot buttons belong to the viewport, so they scroll with viewport.oy.
		XButton b = new XButton(bmp1, bmp2, "", viewport, true, false,
				textYype, teShadowColor);
		// Grid position. Example: index 5 with 3 columns, spanCol 200 and spanRow 100 gives x =
		// 2*200 = 400 and y = 1*100 = 100.
		int x = index % data.column * data.spanCol, y =index
				/ data.column * data.spanRow;
		b.setX(x);
		b.setY(y);
		b.setVisible(true);
		b.tag = "Click";
		// On TV the first slot starts as the selected one, which the arrow keys then move.
		if(XVal.isTV){
			if(index==0){
				b.isMoved = true;
			}
		}
		b.index = index;
		
		// arg[0] is drawn as the date and arg[1] as the name; a null header means the slot is
		// empty.
		String[] arg = DSaveFile.ReadHead(index);
		if (arg != null && arg[1]!=null) {
			// When app_aoto_save is 0, slot 0 is the autosave slot and its name gets a label
			// prefix.
			if(index==0&&DRemberValue.app_aoto_save==0){
				arg[1] = "自动:"+arg[1];
			}
			float width = getAdvanceWidth(arg[1],XGameValue.data.System.FontSize);
			if(data.showDate){
				// The allowed width is whatever is left after the text offsets. Example: width
				// 300, dateX 40, nameX 20 and font size 24 give 240/24 = 10 characters, which is
				// then cut to 8 plus an ellipsis.
				if(width > (b.width()-data.dateX-data.nameX)){
					arg[1]=arg[1].substring(0, (b.width()-data.dateX-data.nameX)/XGameValue.data.System.FontSize);
					if(arg[1].length()>2){
						arg[1] = arg[1].substring(0, arg[1].length()-2);
						arg[1] += "…";
					}
				}
			}else{
				if(width > (b.width()-data.nameX)){
					arg[1]=arg[1].substring(0, (b.width()-data.nameX)/XGameValue.data.System.FontSize);
					if(arg[1].length()>2){
						arg[1] = arg[1].substring(0, arg[1].length()-2);
						arg[1] += "…";
					}
				}
			}
		} else {
			// An empty autosave slot still gets a label from resources, with an empty date.
			if(index == 0 && DRemberValue.app_aoto_save == 0){
				String string = XVal.context.getResources().getString(R.string.autosave);
				arg = new String[]{"",string};
			}
		}
		if(arg!=null){
			if(data.showDate){
				// The system font is drawn at 80% of FontSize; the bitmap font is shifted up by
				// half of FontSize instead.
				if (!XGameValue.IsUserBitmapFont) {
					b.getSprite().drawText(arg[0], data.dateX,
							data.dateY, XGameValue.data.System.FontUiColor,
							((int) (XGameValue.data.System.FontSize * 0.8)),
							textYype, teShadowColor);
				} else {
					XGameValue.font.DrawBitmapFontS(b.getSprite(),arg[0], data.dateX,data.dateY - (int) (XGameValue.data.System.FontSize * 0.5),XGameValue.data.System.FontUiColor, textYype, teShadowColor);
				}
				b.getSprite().updateBitmap();
			}

			if(data.showMapName){
				if (!XGameValue.IsUserBitmapFont) {
					b.getSprite().drawText(arg[1], data.nameX,
							data.nameY, XGameValue.data.System.FontUiColor,
							((int) (XGameValue.data.System.FontSize * 0.8)),
							textYype, teShadowColor);
				} else {
					XGameValue.font.DrawBitmapFontS(b.getSprite(),arg[1], data.nameX,data.nameY - (int) (XGameValue.data.System.FontSize * 0.5),XGameValue.data.System.FontUiColor, textYype, teShadowColor);
				}
				b.getSprite().updateBitmap();
			}

			if(data.showMinPic){
				File f = new File(XGameValue.GamePath + "save_pic" + index + ".jpg0");
				if (f.exists()) {
					Canvas g = new Canvas(b.getSprite().getBitmap());
					Bitmap savePic = OBitmap.LoadBitampAllPath(XGameValue.GamePath + "save_pic" + index + ".jpg",null);
					if (savePic != null) {
						g.drawBitmap(savePic, data.picX, data.picY, new Paint());
						savePic.recycle();
					}
				}else if(index == 0 && DRemberValue.app_aoto_save == 0){
					Canvas g = new Canvas(b.getSprite().getBitmap());
					Bitmap aBitmap = XBitmap.ABitmap("system/other/lockicon.png");
					int iconX = (b.width()-aBitmap.getWidth())/2;
					int iconY = (b.height()-aBitmap.getHeight())/2;
					if (aBitmap != null) {
						g.drawBitmap(XBitmap.ABitmap("system/other/lockicon.png"), iconX, iconY, new Paint());
						aBitmap.recycle();
					}
				}
			}
		}
		return b;
	}

	@Override
	public void update() {
		
		// The fade blocks all input; after an exit fade, dispose runs on the frame where wait
		// reaches 0.
		if (wait > 0) {
			wait--;
			if (IsExit && wait == 0) {
				dispose();
			}
		} else {
			// updateMove always returns false here, so buttons and TV keys are handled on every
			// frame after the fade.
			if(!updateMove()){
				updateButton();
				updateTvKey();
			}
		}
	}

	public void updateButton() {
		closeButton.update();
		// The device back key acts like the close button, and the flag is cleared so it is handled
		// only once.
		if (closeButton.isClick() || XInput.BackButton) {
			XInput.BackButton = false;
			XGameValue.data.System.SEClick.Play();
			CmdBack();
		} else {
			for (XButton b : buttons) {
				b.update();
				if (b.isClick()) {
					// In two-tap mode the first click only selects a slot and clears the selection
					// on the others. A second click on the already selected slot runs the command.
					if(XGameValue.IsButtonTwice){
						if(!b.isMoved){
							b.isMoved = true;
							for (XButton bt : buttons) {
								if(bt != b){
									bt.isMoved = false;
								}
							}
						}else{
							XGameValue.data.System.SEClick.Play();
							CmdClick(b.index);
						}
					}else{
						XGameValue.data.System.SEClick.Play();
						CmdClick(b.index);
					}
				}
			}
		}
	}
	
	public boolean updateMove(){
		return false;
	}

	/**
	 * From the title screen the scene is disposed at once and replaced by a new title scene. From
	 * the menu a fade-out runs, and dispose then returns to the game.
	 */
	public void CmdBack() {
		if (FTitle) {
			dispose();
			XVal.scene = new XSTitle(false);
		} else {
			FadeScene(1, 0, true);
		}
	}

	boolean ifLoad = false;

	public void CmdClick(int index) {
		if (IsSave) {
			// Clicks on the autosave slot are ignored in save mode.
			if(index==0&&DRemberValue.app_aoto_save==0){
			}else{
				cmdSave(index);
			}
		} else {
			cmdLoad(index);
		}
	}

	/**
	 * A result of 0 means loaded: ifLoad makes dispose start a game scene after the fade. A result
	 * of -1 shows a toast on the UI thread. Any other result does nothing.
	 */
	public void cmdLoad(int index) {
		
		int loadData = DSaveFile.LoadData(index);
		if(loadData == 0){
			ifLoad = true;
			FadeScene(1, 0, true);
		}else if(loadData == -1){
			((OrgPlayerActivity)XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTast.showToast(XVal.context, "您读取的存档并没有包含在您当前的游戏数据中\n您需要更新一下章节内容");
				}
			});
		}
	}

	/**
	 * Writes the save, captures the current scene as the thumbnail, and redraws this slot before
	 * leaving. The shared saveBitmap is then recycled and cleared so no stale capture stays
	 * behind.
	 */
	public void cmdSave(int index) {
		DSaveFile.SaveData(index);
		XGameValue.saveBitmap = XGameValue.MakeScene();
		if (XGameValue.saveBitmap != null) {
			OBitmap.saveBmp("save_pic" + index + ".jpg0", XGameValue.saveBitmap,
					Bitmap.CompressFormat.JPEG);
		}
		updateButtonDraw(index);
		if (XGameValue.saveBitmap != null
				&& !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;

		CmdBack();
	}

	/**
	 * Redraws one slot after saving, so the index must belong to a shown button (below 12). Text
	 * here uses the full FontSize, and bitmap-font text is raised by a quarter of FontSize.
	 */
	public void updateButtonDraw(int index) {

		XButton button = null;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].index == index) {
				button = buttons[i];
				break;
			}
		}

		String[] arg = DSaveFile.ReadHead(index);
		// Clears the old date, name and thumbnail before drawing the new header.
		button.getSprite().clearBitmap();
		if (data.showDate) {
			button.getSprite().paint.setTextSize(XGameValue.data.System.FontSize);
			if (!XGameValue.IsUserBitmapFont) {
				button.getSprite().drawText(arg[0], data.dateX,
						data.dateY, XGameValue.data.System.FontUiColor,
						XGameValue.data.System.FontSize, textYype, teShadowColor);
			} else {
				XGameValue.font.DrawBitmapFontS(button.getSprite(),arg[0], data.dateX,data.dateY -(int) (XGameValue.data.System.FontSize * 0.25),XGameValue.data.System.FontUiColor, textYype, teShadowColor);
			}
			button.getSprite().updateBitmap();
		}

		if (data.showMapName) {
			button.getSprite().paint.setTextSize(XGameValue.data.System.FontSize);
			if (!XGameValue.IsUserBitmapFont) {
				button.getSprite().drawText(arg[1], data.nameX,
						data.nameY, XGameValue.data.System.FontUiColor,
						XGameValue.data.System.FontSize, textYype, teShadowColor);
			} else {
				XGameValue.font.DrawBitmapFontS(button.getSprite(),arg[1], data.nameX, data.nameY -(int) (XGameValue.data.System.FontSize * 0.25), XGameValue.data.System.FontUiColor,textYype, teShadowColor);
			}
			button.getSprite().updateBitmap();
		}

		File f = new File(XGameValue.GamePath + "save_pic" + index + ".jpg0");
		if (f.exists()) {
			Canvas g = new Canvas(button.getSprite().getBitmap());
			Bitmap savePic = OBitmap.LoadBitampAllPath(XGameValue.GamePath
					+ "save_pic" + index + ".jpg",null);
			if (savePic != null) {
				g.drawBitmap(savePic, data.picX, data.picY, new Paint());
				savePic.recycle();
			}
		}
	}

	@Override
	public void dispose() {
		// The message box fades back in only when the screen was opened from the menu.
		if (FTitle) {
			tempTitle.dispose();
		}
		if(!FTitle){
			XGameValue.canvas.message.MsgboxFadeIn();
		}
		back.dispose();
		closeButton.dispose();
		if(buttons!=null){
			for (XButton b : buttons) {
				if(b!=null){
					b.dispose();
				}
			}
		}
		if (XGameValue.saveBitmap != null&& !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;

		// After a load a new game scene always follows. Otherwise one follows only from the menu;
		// from the title, CmdBack sets the title scene after this returns.
		if (ifLoad) {
			XVal.scene = new XSGame();
			if(viewport!=null){
				viewport.dispose();
				viewport = null;
			}
		}else{
			if(viewport!=null){
				viewport.dispose();
				viewport = null;
			}
			if(!FTitle){
				XVal.scene = new XSGame();
			}
		}
	}
	
	/**
	 * TV navigation: enter runs the command of the selected slot, left and right move the
	 * selection with wrap-around, and up and down scroll 30 pixels at a time.
	 */
	public void updateTvKey(){
		if(XVal.isTV){
			if(XInput.OnTouchEnterKey){
				XInput.clearAllKey();
				for (XButton b : buttons) {
					if(b!=null){
						try {
							if(b.isMoved){
								CmdClick(b.index);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if(XInput.OnTouchLeftKey){
				XInput.clearAllKey();
				for(int i=0;i<buttons.length;i++){
					if(buttons[i]!=null){
						try {
							if(buttons[i].isMoved){
								// Moves to the previous slot and wraps past index 0. Example: i =
								// 0 gives -1, then -2, which wraps to buttons.length - 1.
								int index = i-1;
								while(true){
									if(index<0||index>=buttons.length||buttons[index]==null){
										index--;
										if(index<0){
											index = buttons.length-1;
										}
									}else{
										break;
									}
								}
								buttons[index].isMoved = true;
								buttons[i].isMoved = false;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if(XInput.OnTouchRightKey){
				XInput.clearAllKey();
				for(int i=0;i<buttons.length;i++){
					if(buttons[i]!=null){
						try {
							if(buttons[i].isMoved){
								// Moves to the next slot and wraps past the end: from the last
								// slot, index goes past the length and wraps to 0.
								int index = i+1;
								while(true){
									if(index<0||index>=buttons.length||buttons[index]==null){
										index++;
										if(index>=buttons.length){
											index = 0;
										}
									}else{
										break;
									}
								}
								buttons[index].isMoved = true;
								buttons[i].isMoved = false;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if(XInput.OnTouchUpKey){
				XInput.clearAllKey();
				// oy is zero or negative; scrolling up moves it toward 0, which is the top.
				viewport.oy += 30;
				if(viewport.oy >= 0){
					viewport.oy = 0;
				}
			}else if(XInput.OnTouchDownKey){
				XInput.clearAllKey();
				viewport.oy -= 30;
				// Clamps at -endPos, so the last row stays inside the viewport.
				if(viewport.oy <= endPos*-1){
					viewport.oy = endPos*-1;
				}
			}
		}
	}
	
	
	/**
	 * 保存/覆盖存档
	 */
	public static void Save(int index){
		// Same save and thumbnail steps as cmdSave, but with no slot redraw and no scene change.
		DSaveFile.SaveData(index);
		XGameValue.saveBitmap = XGameValue.MakeScene();
		if (XGameValue.saveBitmap != null) {
			OBitmap.saveBmp("save_pic" + index + ".jpg0", XGameValue.saveBitmap,
					Bitmap.CompressFormat.JPEG);
		}
		if (XGameValue.saveBitmap != null
				&& !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;
	}
	
	/**
	 * 读取存档
	 */
	public static void Load(int index,boolean isdelete){
		// On a successful load with isdelete set, the save file and its thumbnail for that slot
		// are deleted.
		int loadData = DSaveFile.LoadData(index);
		if(loadData == 0){
			if(isdelete){
				String path = XGameValue.GamePath + "save" + index + ".oge";
				File f = new File(path);
				if(f.exists()){
					f.delete();
				}
				
				path = XGameValue.GamePath + "save_pic" + index + ".jpg0";
				f = new File(path);
				if (f.exists()) {
					f.delete();
				}
			}
		}else if(loadData == -1){
			((OrgPlayerActivity)XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTast.showToast(XVal.context, "您读取的存档并没有包含在您当前的游戏数据中\n您需要更新一下章节内容");
				}
			});
		}
	}
}
