/*
 * Builds groups of floating on-screen buttons from the game data, keeps them in step with the
 * string and variable stores each frame, and runs a group's event list when one of its sprites is
 * tapped. Init creates one ControlFather per flaotButtonData entry, in the same order, and fills
 * it with sprites for images, text or variable values. update either advances a running button
 * interpreter or calls updateControl, which redraws changed content, repositions sprites and
 * checks for taps. Each sprite's tag Hashtable carries its element data under "tag" and the last
 * drawn value under "text", which is used to detect changes.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.XBitmap;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DFloatButtonData;
import game.data.DFloatButtonElementData;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XFloatButton extends SBase
{
	public boolean isvisible = true;
	/**
	 * Indexed in parallel with XGameValue.data.flaotButtonData, so a group index also selects that
	 * entry's eventList in cmdButton.
	 */
	public ControlFather[] controlFathers;
	public void Bulid(Object obj)
	{
		super.Bulid(0);
	}
	/**
	 * Z order for the next sprite created; Init resets it to 5500, so each rebuild starts from the
	 * same layer.
	 */
	private int zBase;
	private XColor teShadowColor;
	private int textYype;
	/**
	 * Must run before update, updateControl or dispose, because those loop over controlFathers,
	 * which is only allocated here.
	 */
	@Override
	public void Init()
	{
		zBase = 5500;
		isvisible = true;
		this.textYype = XGameValue.data.System.textYype;
		this.teShadowColor = XGameValue.data.System.teShadowColor;
		this.controlFathers=new ControlFather[XGameValue.data.flaotButtonData.length];
		for(int i=0;i<XGameValue.data.flaotButtonData.length;i++){
			//创建控件集合
			this.loadControlsFather( XGameValue.data.flaotButtonData[i],XGameValue.data.flaotButtonData[i].x,XGameValue.data.flaotButtonData[i].y,i);
		}
		
		
	}
	/**
	 * Creates the group at its data position. Each element's own x,y is added to the group's x,y,
	 * so element offsets are relative to the group.
	 */
	private void loadControlsFather( DFloatButtonData c,int x,int y,int index)
	{
		controlFathers[index]=new ControlFather();
		controlFathers[index].x=x;
		controlFathers[index].y=y;	
		for (int i = 0; i < c.elementList.size(); i++)
		{
			this.loadControls( controlFathers[index],c.elementList.get(i),x,y);
			// Raised by 3 per element across all groups, so later elements and later groups are
			// drawn above earlier ones, e.g. the third element created overall gets z 5506.
			zBase += 3;
		}
	}

	//创建控件
	private void loadControls(ControlFather cFather, DFloatButtonElementData c,int x,int y)
	{
		// Element types other than 0, 1 and 2 produce no sprite, so such elements never appear in
		// the group's sprite list.
		switch (c.type)
		{
			case 0:// 图片选择
				String path = "Graphics/Other/"
						+ (c.isUserString ? XGameValue.system.string
								.GetString(c.indexOfStr) : c.image);
				// Collapses doubled separators, e.g. an image name "/btn.png" gives
				// "Graphics/Other//btn.png", which becomes "Graphics/Other/btn.png".
				path = path.replace(
						"//", "/");
				path = path.replace(
						"\\\\", "/");
				Bitmap bitmap = OBitmap.LoadBitamp(path);
				// A failed load still yields a 1x1 placeholder sprite, so the element keeps its
				// place in the list and can still be updated later.
				if (bitmap == null)
				{
					bitmap = XBitmap.CBitmap(1, 1);
				}
				XSprite sp = new XSprite( bitmap);
				sp.visible = true;
				sp.x = this.GetContrlPoint(c)[0] + x;
				sp.y = this.GetContrlPoint(c)[1] + y;
				// The stored path is what updateControl compares against to decide whether the
				// image must be reloaded.
				sp.tag = new Hashtable();
				((Hashtable) sp.tag).put("tag", c);
				((Hashtable) sp.tag).put("text",path);

				sp.setZ(this.zBase);
				cFather.sprites.add(sp);
				break;
			
			case 1:// 文字选择
					XSprite s1 =new XSprite(XBitmap.CBitmap(1, 1));
					DrawString(s1, XGameValue.system.string.GetString(c.stringIndex), c.fontColor, textYype, teShadowColor);
					s1.visible = true;
					s1.x = this.GetContrlPoint(c)[0] + x;
					s1.y =  this.GetContrlPoint(c)[1] + y;
					s1.tag = new Hashtable();					
					((Hashtable) s1.tag).put("tag", c);
					((Hashtable) s1.tag).put("text", new String(XGameValue.system.string
							.GetString(c.stringIndex)));

					s1.setZ(this.zBase);
					cFather.sprites.add(s1);
					break;
				
			case 2:// 标签
					XSprite sv = new XSprite(XBitmap.CBitmap(1, 1));
					// Here "text" holds an Integer rather than a String; updateControl unboxes it
					// for the type 2 comparison.
					DrawVar(sv, XGameValue.system.vars.GetVar(c.varIndex), c.fontColor, textYype, teShadowColor);
					sv.visible = true;
					sv.x = this.GetContrlPoint(c)[0] +x;
					sv.y = this.GetContrlPoint(c)[1] + y;
					if (sv.tag == null)
					{
						sv.tag = new Hashtable();
					}
					((Hashtable) sv.tag).put("tag", c);
					((Hashtable) sv.tag).put("text", XGameValue.system.vars
							.GetVar(c.varIndex));

					sv.setZ(this.zBase);
					cFather.sprites.add(sv);
					break;
		}

	}
	/**
	 * Runs once per frame from update. It compares each sprite's current source value with the
	 * value saved in its tag and redraws only on change. It then handles taps, and finally
	 * reapplies position and visibility.
	 */
	public void updateControl()
	{

		       
		   for(int i=0;i<controlFathers.length;i++){
		   for (XSprite s : controlFathers[i].sprites)
		   {
				DFloatButtonElementData c = (DFloatButtonElementData) ((Hashtable) s.tag)
						.get("tag");
				if (c.type == 0) {
					String path = "Graphics/Other/"
							+ (c.isUserString ? XGameValue.system.string
									.GetString(c.indexOfStr) : c.image);
					path = path.replace(
							"//", "/");
					path = path.replace(
							"\\\\", "/");

					// 如果究竟的txt名称等于原先的就不要更新
					String shown = (String) ((Hashtable) s.tag).get("text");
					if (!path.equals(shown)) {
						s.setBitmap(OBitmap.LoadBitamp(path));
					}
					// Image buttons fire on touch down and use the opacity-aware hit test.
					// Clearing the flag consumes the touch, so no other sprite fires on it in the
					// same frame.
					if (s.IsSelectWithOpactiy() && XInput.OnTouchDown) {
						XInput.OnTouchDown = false;
						XGameValue.data.System.SEClick.Play();
						// Passes the group index i rather than the element, so every sprite in a
						// group runs the same event list.
						this.cmdButton(i);
					}
				} else if (c.type == 1) {
					String text = XGameValue.system.string.GetString(c.stringIndex);
					String shown = (String) ((Hashtable) s.tag).get("text");
					if (!text.equals(shown)) {

						DrawString(s, text, c.fontColor, textYype, teShadowColor);
						((Hashtable) s.tag).put("text",
								XGameValue.system.string
										.GetString(c.stringIndex));
					}
					// Text and variable sprites fire on touch up instead; that flag is cleared in
					// the same way.
					if (s.isSelected() && XInput.OnTouchUp) {
						XInput.OnTouchUp = false;
						XGameValue.data.System.SEClick.Play();
						this.cmdButton(i);
					}
				} else if (c.type == 2) {

					// 如果究竟的txt名称等于原先的就不要更新
					int shown;
					shown = (Integer) ((Hashtable) s.tag).get("text");
					// Numeric comparison against the unboxed previous value; the bitmap is redrawn
					// only when the variable has changed.
					if (XGameValue.system.vars.GetVar(c.varIndex) != shown) {
						DrawVar(s, XGameValue.system.vars.GetVar(c.varIndex), c.fontColor, textYype, teShadowColor);
						
						((Hashtable) s.tag).put("text",
								XGameValue.system.vars.GetVar(c.varIndex));
					}
					if (s.isSelected() && XInput.OnTouchUp) {
						XInput.OnTouchUp = false;
						XGameValue.data.System.SEClick.Play();
						this.cmdButton(i);
					}
				}

				// Positions are recomputed every frame from the element offset plus the group
				// origin, so a change to a group's x,y moves all of its sprites.
				int[] point = this.GetContrlPoint(c);
				s.x = point[0]+controlFathers[i].x;
				s.y = point[1]+controlFathers[i].y;
				if (this.isvisible)
				{
					s.visible = true;
				}
				else
				{
					s.visible = false;
				}
				
			}			  
	}
	}


	/** 文字控件: draws the coded text (\\n, \\c[r,g,b]) on a new bitmap of the sprite (shared with XSCUI) */
	public static void DrawString(XSprite s, String text, XColor color1, int textYype, XColor teShadowColor)
	{
		int dx1 = 0;
		int dy1 = 0;
		// Width and height are both the split count times FontSize, plus 5. For example, a count
		// of 2 with FontSize 24 gives a 53x53 bitmap.
		int maxLength1 = text.split("|n").length;
		int lineHeight1 = XGameValue.data.System.FontSize;
		int width1 = maxLength1 * lineHeight1;
		int height1 = lineHeight1 * maxLength1;
		s.setBitmap(XBitmap.CBitmap(width1 + 5, height1 + 5));
		int wt1 = XGameValue.data.System.FontSize;
		String str1 = CMessage.TextAnalysis(text);

		// Takes one character at a time. Control characters from TextAnalysis change the drawing
		// state without being drawn.
		while (str1.length() > 0) {
			String smin = str1.substring(0, 1);
			str1 = str1.substring(1, str1.length());
			char cmin = smin.toCharArray()[0];
			// A newline moves down one font line and back to the left edge. The continue skips the
			// x advance at the end of the loop.
			if (cmin == CMessage.NEWLINE) {
				dy1 += lineHeight1;
				dx1 = 0;
				continue;
			} else if (cmin == CMessage.COLOR) {
				// Splits the bracketed "r,g,b" part from the rest of the text. That colour then
				// applies to every following character until the next colour code.
				String[] colorAndRest = CMessage.TextToTemp(str1, "[",
						"]", "\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
				str1 = colorAndRest[1];
				color1 = new XColor(colorAndRest[0]);
				continue;
			} else {
				wt1 = XGameValue.data.System.FontSize;
				s.paint.setTextSize(XGameValue.data.System.FontSize);
				if (!XGameValue.IsUserBitmapFont) {
					s.drawText(smin, dx1, (dy1 - lineHeight1
							/ 3 )+3, color1,lineHeight1,textYype,teShadowColor);
				} else {
					s.drawBitmapText(smin, dx1, (dy1 - lineHeight1), color1,
							XGameValue.data.System.FontSize,
							XGameValue.font.GetFont(smin),textYype,teShadowColor);
				}
				s.updateBitmap();
			}
			// Each drawn character advances by a full FontSize, whatever the glyph's real width.
			dx1 += wt1;
		}
	}

	/** 标签控件: draws a variable's value on a new bitmap of the sprite (shared with XSCUI) */
	public static void DrawVar(XSprite s, int value, XColor color, int textYype, XColor teShadowColor)
	{
		int wt = 0;
		// Width is one FontSize per character of the decimal form, including any minus sign. For
		// example, -42 with FontSize 20 gives a 60x20 bitmap.
		for (int j = 0; j < String.valueOf(value).length(); j++) {
			wt += XGameValue.data.System.FontSize;
		}
		int ht = XGameValue.data.System.FontSize;

		s.setBitmap(XBitmap.CBitmap(wt, ht));
		s.paint.setTextSize(XGameValue.data.System.FontSize);
		if (!XGameValue.IsUserBitmapFont) {
			s.drawText(String.valueOf(value),
					(0), (-(ht / 3)+3), color,
					XGameValue.data.System.FontSize,textYype, teShadowColor);
		} else {
			XGameValue.font
					.DrawBitmapFontS(
							s,
							String.valueOf(value),
							(0), (0 - (ht)), color, textYype, teShadowColor);
		}
		s.updateBitmap();
	}

	// 得到控件位置
	public int[] GetContrlPoint( DFloatButtonElementData c)
	{
		int[] sxy = new int[2];
		sxy[0] = c.x;
		sxy[1] = c.y;
		
		return sxy;
	}

	@Override
	public void dispose()
	{
		// Disposes every sprite and empties each group's list. The controlFathers array itself is
		// kept.
		for (int i=0;i<controlFathers.length;i++)
		{
			if(controlFathers[i].sprites.isEmpty()){
				continue;
			}else{
                       for (XSprite s : controlFathers[i].sprites)
			{
				if (s != null)
				{
					s.dispose();
				}
			}
			controlFathers[i].sprites.clear();
			}
		}
	}
	// 更新
	public void update()
	{
		// While visible, the first group with an unfinished interpreter is advanced, and the
		// method returns early. Controls are therefore neither redrawn nor clickable until that
		// event list ends.
		if (isvisible)
		{
			for (int i = 0; i < controlFathers.length; i++)
			{
				if (controlFathers[i].buttonInter != null)
				{
					if (!controlFathers[i].buttonInter.IsFinish())
					{
						controlFathers[i].buttonInter.Update();
						return;
					}
					else
					{
						// A finished interpreter is dropped, so that group no longer blocks
						// updateControl.
						controlFathers[i].buttonInter = null;
					}
				}
			}
		}

		// 更新
		this.updateControl();
	}
	/**
	 * Replaces any interpreter already held by the group and starts its event list. update drives
	 * it in later frames.
	 */
	public void cmdButton(int indexOf){
		controlFathers[indexOf].buttonInter = new IMain();
		controlFathers[indexOf].buttonInter.isCui = true;
		controlFathers[indexOf].buttonInter.JumpStory(XGameValue.data.flaotButtonData[indexOf].eventList);
	}
	//控件集合的父类（用来存放复杂控件）
	public class ControlFather{
		public IMain buttonInter;
		public List<XSprite> sprites;
		public int x;
		public int y;
		public ControlFather(){
			this.sprites=new ArrayList<XSprite>();
			
		}
	}
}
