/*
 * Builds a vertical pop-up menu beside a menu toggle button, with one row for each option whose
 * flag in DRemberValue equals 1. Init lays out parallel arrays of row buttons, icon buttons, dark
 * background sprites and separators, all indexed by compact row position. Each frame, update polls
 * the rows and redraws each row's label in the highlight or normal colour. It closes the menu on
 * the menu button, the back key, or a touch that nothing else handled. Picking a row disposes the
 * scene and replaces XVal.scene, or starts an external activity; after dispose, update and redraw
 * return at once.
 */
package game.scene.newAlone;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

public class MenuDS extends SBase{
	private XSprite backSprite;
	private XColor xColor=null;
	private XColor selxColor=null;	
	private XButton[] buttons;
	private XButton menuButton;
	private XButton[] states;
	/**
	 * Always five slots, one per possible option, while the other row arrays hold only the enabled
	 * rows.
	 */
	private boolean[] but_selected;
	private boolean isDispose=false;
	private XSprite[] but_back;
	/**
	 * Separators between adjacent rows, so there is one fewer than the number of rows.
	 */
	private XSprite[] but_jiange;
	private List<String> but_text;	
	private XSprite up1,up2,rightSprite;	
	private int height,textheigth;
	private int bitmapSize;	
	/**
	 * Text position inside each row's background bitmap, shared by every row.
	 */
	private int textOffsetX,textOffsetY;	
	private String[] tb_back,tb_front;
	private int textL;
	@Override
	public void Init() {
		isDispose=false;
		int lenth=0;
		// Position i here matches position i in tas, tb_back, tb_front and org_menu_te: update,
		// share, more, make, exit.
		boolean []Visibles={false,false,false,false,false};
		String[] texttemp=DRemberValue.org_menu_te;
		but_text=new ArrayList<String>();
		// Labels are appended only for enabled options, so a but_text index is the compact row
		// index, not the option index.
		if(DRemberValue.updateMenu==1){Visibles[0]=true;lenth++;but_text.add(texttemp[0]);}
		if(DRemberValue.shareMenu==1){Visibles[1]=true;lenth++;but_text.add(texttemp[1]);}		
		if(DRemberValue.moreMenu==1){Visibles[2]=true;lenth++;but_text.add(texttemp[2]);}		
		if(DRemberValue.makeMenu==1){ Visibles[3]=true;but_text.add(texttemp[3]);lenth++;}		
		if(DRemberValue.retMenu==1){Visibles[4]=true;but_text.add(texttemp[4]);lenth++;}	
		// If no flag equals 1, but_text is empty and get(0) throws here.
		textL=but_text.get(0).length();
		
		String[] tas=new String[]{"update","share","more","make","exit"};
		tb_back=new String[] { "system/newalone/1.png", "system/newalone/2.png","system/newalone/3.png", "system/newalone/4.png","system/newalone/5.png"};
		tb_front=new String[] { "system/newalone/01.png", "system/newalone/02.png","system/newalone/03.png", "system/newalone/04.png","system/newalone/05.png"};
		buttons=new XButton[lenth];
		but_back=new XSprite[lenth];	
		states=new XButton[lenth];
		but_jiange=new XSprite[lenth-1];
		but_selected=new boolean[] { false, false, false, false,false};
		xColor=new XColor(213, 213, 213);
		selxColor=new XColor(255, 172, 40);
		int textsize=31;		
		textheigth=(int) (textsize*1.2);		
		// Row height is the screen height split across the rows, capped at 78. For example, 320
		// pixels over 5 rows gives 64, while 480 over 5 gives 96, which is capped to 78.
		height=XVal.GHeight/but_text.size()>78?78:XVal.GHeight/but_text.size();
		bitmapSize=256;
		menuButton= new XButton(XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"),"",null, false,false,XGameValue.data.System.textYype,XGameValue.data.System.teShadowColor);
		menuButton.setZ(10002);
		menuButton.setX(XGameValue.canvas.xMenuOrg.getX());
		menuButton.setY(XGameValue.canvas.xMenuOrg.getY());
		menuButton.setFade(1, 60);
		menuButton.setCale(1f,1f,60);
		menuButton.setVisible(true);
		rightSprite=new XSprite( XBitmap.ABitmap("system/newalone/right.png"));
		// The arrow sits 5 pixels left of the menu button and is centred vertically on it.
		rightSprite.x=menuButton.getX()-rightSprite.width-5;
		rightSprite.y=(menuButton.height()-rightSprite.height)/2+menuButton.getY();
		rightSprite.setZ(10002);
		rightSprite.fadeTo(1, 60);
		rightSprite.visible=true;
		// With row 0 placed at yy, its bottom edge lands one pixel above the arrow's vertical
		// centre; later rows stack downward from there.
		int yy=rightSprite.y+rightSprite.height/2-1-height;
		int tempindex=0;
		for(int i=0;i<Visibles.length;i++){
			
			if(Visibles[i]){
				// A row's separator is created only when the next enabled row is reached, placed
				// at its bottom edge, which fills exactly lenth-1 slots.
				if(tempindex>0){
					but_jiange[tempindex-1]=new XSprite(buttons[tempindex-1].width(),3, new XColor(160, 160, 160, 205));
					but_jiange[tempindex-1].x = buttons[tempindex-1].getX();
					but_jiange[tempindex-1].y = buttons[tempindex-1].getY()+buttons[tempindex-1].height();
					but_jiange[tempindex-1].setZ(buttons[tempindex-1].back.z);
					but_jiange[tempindex-1].opacity =1;
					but_jiange[tempindex-1].fadeTo(1, 0);
					but_jiange[tempindex-1].visible=true;
				}
				buttons[tempindex] = new XButton(XBitmap.CBitmap(bitmapSize,height),XBitmap.CBitmap(bitmapSize,height) ,"",null, false,false,XGameValue.data.System.textYype,XGameValue.data.System.teShadowColor);
				buttons[tempindex].setZ(10002);
				buttons[tempindex].tag=tas[i];
				buttons[tempindex].setOpactiy(0);
				buttons[tempindex].setX(rightSprite.x-buttons[tempindex].width());
				// Each row is offset by the row height plus a 3-pixel gap. For example, with yy
				// 100 and height 64, row 2 lands at 100+128+6=234.
				buttons[tempindex].setY(buttons[0].height()*tempindex+yy+tempindex*3);
				buttons[tempindex].setFade(1, 0);
				buttons[tempindex].isMoved=false;
				buttons[tempindex].setVisible(Visibles[i]);
				
				textOffsetY=(buttons[tempindex].height()-textheigth)/2;
				states[tempindex]=new XButton((XBitmap.ABitmap(tb_back[i])),(XBitmap.ABitmap(tb_front[i])), "", null, true,false,XGameValue.data.System.textYype,XGameValue.data.System.teShadowColor);
				states[tempindex].setZ(10005);
				states[tempindex].tag=tas[i];
				states[tempindex].isMoved=false;
				// Centres the icon, a 28-pixel gap and an estimated label width (textL*31) across
				// the row width. For example, width 256, icon 40 and textL 2 give
				// (256-40-28-62)/2=63. On the first pass states[0] is the icon just created.
				states[tempindex].setX(buttons[0].getX()+(buttons[0].width()-states[0].width()-28-textL*textsize)/2);
				states[tempindex].setY(buttons[tempindex].getY()+(buttons[tempindex].height()-states[tempindex].height())/2);
				states[tempindex].setFade(1, 0);
				states[tempindex].setVisible(Visibles[i]);
				// The background row draws the label and sits below the buttons (z 10002) and
				// icons (z 10005).
				but_back[tempindex] = new XSprite(buttons[0].width(),buttons[tempindex].height(), new XColor(0, 0, 0, 205));
			    but_back[tempindex].x = buttons[tempindex].getX();
			    but_back[tempindex].y = buttons[tempindex].getY();
			    but_back[tempindex].setZ(10001);
			    but_back[tempindex].opacity = 1;
			    but_back[tempindex].fadeTo(1, 0);
			    but_back[tempindex].visible=Visibles[i];
				tempindex++;
			}
		}
		// The label starts 28 pixels right of the icon, measured from the row's left edge; every
		// icon shares row 0's X.
		textOffsetX=(states[0].width()+28+states[0].getX()-buttons[0].getX());
	}
	/**
	 * Returns a width-by-height bitmap filled with the colour; with a null colour it is returned
	 * as CBitmap made it.
	 */
	private Bitmap colorToBitmap(int width, int height, XColor color) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		if (color != null) {
			Canvas c = new Canvas(bitmap);
			Paint p = new Paint();
			p.setColor(color.CColor());
			c.drawRect(new Rect(0, 0, width, height), p);
		}
		return bitmap;
	}
	
	

	@Override
	public void dispose() {
		// The flag is set first so that calls later in the same frame, from updateBotton's loop,
		// return early in drawButSelected.
		isDispose=true;
		 for (XSprite x: but_back) {
	            if (x != null) {
	                x.dispose();
	            }
	        }
		for (XButton b : buttons) {
            if (b != null) {
                b.dispose();
            }
        }
		for (XButton b : states) {
            if (b != null) {
                b.dispose();
            }
        }
		if(backSprite!=null){ backSprite.dispose();
		backSprite = null;}
		if(menuButton!=null){menuButton.dispose();
		menuButton=null;}
		if(but_jiange!=null){for (XSprite b : but_jiange) {
            if (b != null) {
                b.dispose();
            }
        }
		}
		if(up1!=null){up1.dispose(); up1=null;}
		if(up2!=null){up2.dispose();up2=null;}
		if(rightSprite!=null){rightSprite.dispose();rightSprite=null;}
		
	}	
	@Override
	public void update(){
		if(isDispose) return;
		// A touch closes the menu only when no row changed and the menu button did not act.
		if (!updateBotton()) {			
			if (XInput.OnTouchClick()) {
				
				cmdClose();
			}
		}
	}
	/**
	 * 处理按键的基本功能，如果返回真，则表示按键上有交换行为
	 */
	private boolean updateBotton() {
		boolean isupdate = false;
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == null)
				continue;
			// A click can dispose the scene mid-loop; the loop still runs update for the remaining
			// rows, but the redraw is skipped by the isDispose check.
			if (buttons[i].isClick()) {
				onButtonClick(buttons[i], i);
				isupdate = true;
			}
			boolean update = buttons[i].update();
			setButSelected(i, update);
			if (update)
				isupdate = true;
		}
		if (menuButton!= null) {
			menuButton.update();
			// The back-key flag is cleared so the next scene does not react to the same press.
			if (menuButton.isClick() || XInput.BackButton) {
				XInput.BackButton = false;
				cmdClose();
				isupdate = true;
			}
		}

		return isupdate;
	}
	private void setButSelected(int index,boolean c){
		
		drawButSelected(c,index);
	}
	/**
	 * The whole background bitmap is rebuilt on each call, then the label is drawn in selxColor
	 * when b is true, or xColor otherwise. Every icon is updated once per row per frame, because
	 * the loop at the end runs for each index.
	 */
	private void drawButSelected(boolean b,int index){
		if(isDispose) return;
		if(b){
			but_back[index].clearBitmap();
			but_back[index].setBitmap(colorToBitmap(buttons[0].width(), buttons[0].height(), new XColor(0, 0, 0, 205)));
			but_back[index].drawText(but_text.get(index),textOffsetX, textOffsetY,selxColor, 31, 0,null);
			but_back[index].updateBitmap();
			states[index].isMoved=true;
		}
		else{
			but_back[index].clearBitmap();
			but_back[index].setBitmap(colorToBitmap(buttons[0].width(), buttons[0].height(), new XColor(0, 0, 0, 205)));
			but_back[index].drawText(but_text.get(index),textOffsetX, textOffsetY,xColor, 31, 0,null);
			but_back[index].updateBitmap();
			states[index].isMoved=false;
		}
		if(states!=null){
			for(XButton bs:states){
				if(bs!=null)bs.update();
			}
		}
	}
    int lockFlag=0;
	/**
	 * lockFlag lets only a state change act: highlight when c is true and unlocked, revert when c
	 * is false and locked; any other case just prints the current state.
	 */
	private void setText(XButton b,boolean c,int index){
		if(c&&lockFlag==0){
			b.draw1.clearBitmap();
			b.draw1.drawText(but_text.get(index),textOffsetX, textOffsetY,xColor, XGameValue.CurFontSize, 0,new XColor(255, 172, 40));
			but_back[index].updateBitmap();
			states[index].mouseOn=true;
			lockFlag=1;
			but_selected[index]=true;
		}
		else if(!c&&lockFlag==1){
			b.draw1.clearBitmap();
			b.draw1.drawText(but_text.get(index),textOffsetX,textOffsetY,xColor, XGameValue.CurFontSize, 0,new XColor(213, 213, 213));
			but_back[index].updateBitmap();
			states[index].mouseOn=false;
			lockFlag=0;
			but_selected[index]=false;
		}else{System.out.println(but_selected[index]+":"+c+":"+lockFlag);}
	}	
	
	/**
	 * Returns to XSGame.
	 */
	private void cmdClose(){
	    dispose();
		XVal.scene=new game.scene.XSGame();
	}
	private void cmdCloseForUpdate(){
	    dispose();
		XVal.scene=new CheckWeb(false);
	}
	private void cmdCloseForDashang(){
	    dispose();
		XVal.scene=new Ddasahng();
	}
	private void cmdCloseForShare(){
	    dispose();
		XVal.scene=new ShareScense();
	}
	/**
	 * Dispatch uses the tag copied from tas, so it does not depend on the row index.
	 */
	private void onButtonClick(XButton b,int index){
		if (b.tag.equals("exit")) {
			
			cmdClose();
		} 
		else if (b.tag.equals("update")) {
			cmdCloseForUpdate();
		} 
		 else if (b.tag.equals("more")) {
			 // Starts an explicitly named activity in another package. If startActivity throws,
			 // the menu is disposed and the DownBox scene is shown; on success this menu stays in
			 // place.
			 try {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName("main.opalyer",
							"main.box.MainActive"));
					// FLAG_ACTIVITY_NEW_TASK is set only when isnewtask is 0.
					if(DRemberValue.isnewtask == 0)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					XVal.context.startActivity(intent);

		} catch (Exception e) {
			 dispose();
			XVal.scene = new DownBox();
		}
			
		} 
		else if (b.tag.equals("make")) {
			// Replaces this scene with Make_view after disposing it.
			dispose();
			XVal.scene = new Make_view();
		}
		else if (b.tag.equals("share")) {
			cmdCloseForShare();
		}
	}
	
	

}
