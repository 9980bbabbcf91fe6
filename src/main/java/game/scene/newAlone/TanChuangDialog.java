/*
 * Shows a fixed-position white notice box saying the current game content has ended, with a close
 * button on its top-right corner. Init builds the box, wraps the message into lines and draws them
 * into a text sprite. Clicking close disposes the sprites and switches to a NewAloneUpdate scene.
 */
package game.scene.newAlone;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.XGameValue;

public class TanChuangDialog extends SBase {
	private XSprite boxbackSprite;
	private XColor backColor;
	private XColor textColor_b;
	private String textString;
	private XSprite textSprite;
	private XButton closeButton;
	private int textheigth,textwidth;
	private XColor toumingColor;

	@Override
	public void Init() {
		textColor_b = new XColor(67, 67, 67);
		backColor = new XColor(255, 255, 255);
		toumingColor = new XColor(0, 0, 0, 0);
		textString="当前游戏内容已结束， 下载后续章节即可继续畅玩精彩剧情哟~";
		textheigth = (int) (XGameValue.data.System.FontSize * 1.2);
		textwidth =  XGameValue.data.System.FontSize;
		
		// Box size and position are fixed pixel values, independent of screen size.
		boxbackSprite = new XSprite(550, 250, backColor);
		boxbackSprite.x=234;
		boxbackSprite.y=136;
		boxbackSprite.setZ(10000);
		boxbackSprite.fadeTo(1.0f, 0);
		boxbackSprite.opacity=1.0f;
		
		// Three text heights tall, starting 73 pixels below the top of the box.
		textSprite=new XSprite(boxbackSprite.width, textheigth*3, toumingColor);
		textSprite.x=(boxbackSprite.width-textSprite.width)/2+boxbackSprite.x;
		textSprite.y=boxbackSprite.y+73;
		textSprite.setZ(boxbackSprite.z+1);
		textSprite.fadeTo(1.0f, 0);
		
		// Lines must be split before updateText runs, since updateText reads the lines field.
		updateTextSize(textString, textSprite.width);
		updateText(textSprite);
		closeButton = new XButton(
				XBitmap.ABitmap("system/newalone/close.png"), null, "", null,
				false, false, XGameValue.data.System.textYype,
				XGameValue.data.System.teShadowColor);
		// Centres the close button on the box's top-right corner.
		closeButton.setX(boxbackSprite.x
				+ boxbackSprite.width - closeButton.width()/2);
		closeButton.setY(boxbackSprite.y
				- closeButton.height()/2);
		closeButton.setZ(boxbackSprite.z+1);
		closeButton.setFade(1.0f, 0);
	}

	List<String> lines;

	// Splits the text into lines that fit the given width
	private void updateTextSize(String string, int addWidth) {
		lines = new ArrayList<String>();
		// Reserves 32 pixels on the left, matching the draw offset, and 28 on the right. For width
		// 550 and font size 24, (550-60)/24 = 20 characters per line. The width must leave room
		// for at least one character.
		int maxnumHorizontal = (addWidth - 32 - 28) / textwidth;
		while (string.length() > maxnumHorizontal) {
			lines.add(string.substring(0, maxnumHorizontal));
			string = string.substring(maxnumHorizontal);

		}
		lines.add(string);
	}

	private float updateText(XSprite top) {
		int startline = 0;
		List<String> ss = new ArrayList<String>();
		int tonum = startline + top.height / textheigth;
		int i;
		if (tonum > lines.size() - 1)
			tonum = lines.size() - 1;
		for (i = startline; i <= tonum; i++) {
			ss.add(lines.get(i));
		}
		top.clearBitmap();
		if (top.getBitmap() == null || top.getBitmap().isRecycled()) {
			top.loadBitmap(XBitmap.CBitmap(top.width, top.height));
		}
		int height = (int) (XGameValue.CurFontSize * 1.2);
		for (i = 0; i < ss.size(); i++) {
			// Each line is drawn 32 pixels in and spaced at 1.2 times the current font size.
			top.drawText(ss.get(i), 16*2, i * height + 0, textColor_b,
					XGameValue.CurFontSize, 0, null);
			top.updateBitmap();
		}
		return 0.0f;
	}
	@Override
	public void dispose() {
		if(boxbackSprite!=null){
			boxbackSprite.dispose();
			boxbackSprite=null;
		}
		if(textSprite!=null){
			textSprite.dispose();
			textSprite=null;
		}
		if(closeButton!=null){
			closeButton.dispose();
			closeButton=null;
		}
	}

	@Override
	public void update() {
		if(closeButton!=null&&closeButton.isClick()){
			dispose();
			XVal.scene=new NewAloneUpdate();
		}
	}

	
}
