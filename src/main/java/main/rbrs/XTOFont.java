/*
 * Draws text from pre-cut glyph atlas pages and draws digits from a single ten-cell number strip
 * onto sprite bitmaps. The name and size constructor reads a glyph table into the hash and loads
 * one atlas page per rows*cols glyphs. GetFont then cuts a glyph out by shifting its page through
 * a matrix into a new bitmap. The path constructor instead loads one strip that GetNumber and
 * DrawNumber slice by tenths. Width and height queries return the system font size whenever game
 * data is flagged as lacking, and callers must recycle the bitmaps these methods return.
 */
package main.rbrs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import meltera.rt.XColor;
import meltera.rt.XSprite;

import java.util.Hashtable;

import main.box.data.DRemberValue;

public class XTOFont {

	private int page,text_size;
	private int max_w,max_h;
	private int rows,cols;
	private boolean isUserBitmap;	
	private Hashtable<String, FontData> hash;
	private Bitmap[] FontBitmap;
	private float zoom =1.0f;
	public boolean DataIs;
	private Paint paint;
	public XTOFont(boolean isUserBitmap) {
		this.isUserBitmap = isUserBitmap;
	}
	public XTOFont(String name,int Size) {
		DataIs = false;
		hash = new Hashtable<String, FontData>();
		String filePath = XGameValue.GamePath + "Font/" + name + "$" + Size + ".xfi0";		
		paint = new Paint();
		
		OWRFile wrf = new OWRFile(filePath);
		DataIs = ReadData(wrf,name,Size);		
				
		isUserBitmap = true;
	}
	
	public XTOFont(String FullPath){
		paint = new Paint();
		FontBitmap = new Bitmap[1];
		// When isNew is set, the other-path prefix is used alone; otherwise GamePath is placed in
		// front of it.
		if(XGameValue.isNew) 
			FontBitmap[0] =  OBitmap.LoadBitamp(XGameValue.XOtherPath + FullPath);
		else 
			 FontBitmap[0] =  OBitmap.LoadBitamp(XGameValue.GamePath + XGameValue.XOtherPath + FullPath);
		
		isUserBitmap = false;
		zoom = XGameValue.FontZoom;
	}
	/**
	 * Glyphs come from the shared XGameValue.font, not from this instance, and each glyph is
	 * recycled right after drawing, so drawBitmapText must be done with it by the time it returns.
	 */
	public  void DrawBitmapFontS(XSprite NameMsg,String NameMsgStr,int x,int y,XColor color,int type,XColor xColor){
		
		char[] chars = NameMsgStr.toCharArray();        		
		int t_x = 0;
		for (int i = 0; i < chars.length; i++) {    
		
		   String b = String.valueOf(chars[i]);	
		   Bitmap eachFontBitmap = XGameValue.font.GetFont(b);
		   NameMsg.drawBitmapText(b, x + t_x, y, color,XGameValue.data.System.FontSize,eachFontBitmap,type, xColor);
		   t_x +=eachFontBitmap.getWidth() ;
		   
		   if(eachFontBitmap!=null && !eachFontBitmap.isRecycled()){
			   eachFontBitmap.recycle();
		   }
		}
	}
	public Bitmap GetNumber(int index){
		Bitmap r = null;
		if(FontBitmap[0]==null){
			return r;
		}
		// The strip holds ten equal cells, so a 200px-wide strip gives 20px cells; digit 3 is
		// shifted by -60 so that only columns 60 to 79 land in the 20px result.
		int width = FontBitmap[0].getWidth()/10;
		r = Bitmap.createBitmap(width  ,GetNumHeight(), Bitmap.Config.ARGB_8888);
		Canvas g = new Canvas(r);
	      Matrix matrix = new Matrix();	      
	      matrix.setValues(new float[]{1,0,-(width * index),0,1,0,0,0,1});
	      g.drawBitmap(FontBitmap[0], matrix, paint);			
		return r;
	}
	/**
	 * Multiplying before dividing keeps precision: 125 on a 200px strip gives 3*200/10 = 60.
	 */
	public int GetNumWidth(int num){
		int  l= String.valueOf(num).length();
		if(FontBitmap[0]!=null)
			return (l * FontBitmap[0].getWidth()/10);
		else 			
			return XGameValue.data.System.FontSize;
	}
	public int GetNumHeight(){
		return FontBitmap[0].getHeight();
	}
	public void DisposeNum(){
      	if(FontBitmap[0]!=null && !FontBitmap[0].isRecycled())
      		FontBitmap[0].recycle();      		
        // Clearing the slot makes later GetNumber calls return null.
        FontBitmap[0] = null;  
	}
	private boolean ReadData(OWRFile wrf,String name,int Size){
		// Without file data nothing is read, so the hash stays empty and DataIs ends up false.
		if(wrf.readData==null)return false;
		rows = wrf.read_int32();
		cols = wrf.read_int32();
		max_w = wrf.read_int32();
		max_h = wrf.read_int32();
		text_size = wrf.read_int32();
		// Pages are counted from the last glyph index: a 16x16 grid holds 256 glyphs, so 300
		// glyphs give (299)/256 = 1, which means two pages.
		page = (text_size - 1) / (rows * cols);		
		FontBitmap = new Bitmap[page+1];
		for (int i = 0; i < text_size; i++) {
			ReadFontHash(wrf);
		}
		for (int i = 0; i < FontBitmap.length; i++) {
				// Page files are numbered from 1, and any missing page sets gameDataLack, which
				// switches GetWidth and GetHeight to the system font size.
				FontBitmap[i] = OBitmap.LoadBitamp("Font/" + name + "$" + Size + "$" + (i + 1)+ ".png");
			if(FontBitmap[i]==null) DRemberValue.gameDataLack = true;
		}
		return true;
	}
	public Bitmap GetFont(String fontdata){
		Bitmap oBitmap = null;
		FontData fd = hash.get(fontdata);
		// Unknown characters fall back to the "□" glyph; if that is also missing, a blank square
		// of FontSize is returned, and the second call ends the recursion.
		if (fd == null) {
			if (fontdata.equals("□"))
				return Bitmap.createBitmap(XGameValue.data.System.FontSize, XGameValue.data.System.FontSize, Bitmap.Config.ARGB_8888);
			return GetFont("□");
		}		
		// With a 16x16 grid, index 300 gives page 1 and cell 44, which is column 12, row 2; the
		// matrix scales by zoom and moves that cell's top-left corner to the origin.
		int pageNow = fd.index / (rows * cols);
		int pageIndex = fd.index % (rows * cols);
		oBitmap = Bitmap.createBitmap((int)(fd.width * zoom), (int)(fd.height  * zoom), Bitmap.Config.ARGB_8888);
	       Canvas g = new Canvas(oBitmap);
	       Matrix m = new Matrix();
	      m.setValues(new float[]{zoom,0,-(pageIndex % cols) * max_w * zoom,0,zoom,-(pageIndex/cols) * max_h * zoom,0,0,1});	      
	      // A failed draw is printed and the still-blank bitmap is returned.
	      try{
	    	  g.drawBitmap(FontBitmap[pageNow], m,paint );
	      }catch (Exception e) {
	    	  e.printStackTrace();
		}				
		return oBitmap;
	}
	public void DrawNumber(XSprite Num,int oInt,int x,int y){
		try {
		// The sign is dropped, and each digit character is parsed back to 0 to 9 to pick its strip
		// cell.
		oInt = Math.abs(oInt);
		String oStrNum = String.valueOf(oInt);
        char[] chars = oStrNum.toCharArray();       
        int k = 0;
        for (int i = 0; i < chars.length; i++) {
        	String b = String.valueOf(chars[i]);
        	int c = Integer.valueOf(b);
        	 Bitmap eachNumberBitmap = GetNumber(c);  
        	 if(eachNumberBitmap!=null){
        		 Canvas g = new Canvas(Num.getBitmap());
        		 Matrix m = new Matrix();
            	  m.setValues(new float[]{1,0,k+x,0,1,y,0,0,1});
            	  g.drawBitmap(eachNumberBitmap, m, paint);            	  
              }
              k += eachNumberBitmap.getWidth() ;
              if(!eachNumberBitmap.isRecycled()){
            	  eachNumberBitmap.recycle();
              }
        }
		} catch (Exception e) {
			e.printStackTrace();
		}
       
	}	
	private void ReadFontHash(OWRFile wrf){
		// The field order is index, then width, then height, then the key string, and it must
		// match the layout of the table file.
		FontData fd = new FontData(wrf.read_int32(),wrf.read_int32(),wrf.read_int32());
		String key = wrf.read_ustring();
		hash.put(key , fd);
	}
	
	public  int GetHeight(String s){
		if(DRemberValue.gameDataLack){
			return XGameValue.data.System.FontSize;
		}else{
			if(isUserBitmap){
				FontData fd = hash.get(s);
				if (fd == null) {
					// Missing characters get the same "□" fallback as in GetFont.
					return s.equals("□") ? XGameValue.data.System.FontSize : GetHeight("□");
				}
				Log.e("WEB", "fd.height"+fd.height);
				return fd.height;
				
			}else {
				// Without an atlas, the height is the paint's text size.
				return (int)paint.getTextSize();
			}	
		}
			
	}
	public int GetWidth(String s) {
		if(DRemberValue.gameDataLack){
			return XGameValue.data.System.FontSize;
		}else{
			if (isUserBitmap) {
				int returnWidth = 0;
				char[] chars = s.toCharArray();        		
				for (int i = 0; i < chars.length; i++) {
					String b = String.valueOf(chars[i]);
					FontData fd = hash.get(b);
					if (fd == null) {
						// Per-character widths are summed, and missing ones count at the "□"
						// width: "ab" with a=10, b missing and □=12 gives 22.
						returnWidth += b.equals("□") ? XGameValue.data.System.FontSize : GetWidth("□");
					}
					if(fd!=null){
						returnWidth += fd.width;
					}
				}
				return returnWidth;
			} else {
				// Without an atlas, the current font size is returned whatever the length of the
				// string.
				return XGameValue.CurFontSize;
			}
		}
		
	}
	public static int GetWidth(String s,Paint paint){
		return (int)paint.measureText(s);
	}
	public static int GetHeight(String s,Paint paint){
		return (int)paint.getTextSize();
	}
	/**
	 * Measures with a new Paint set to ksize, independent of any instance state.
	 */
	public static int GetStringWidth(String s,int ksize){
		Paint p = new Paint();
		p.setTextSize(ksize);
		return (int)p.measureText(s);
	}
	/**
	 * Recycles every loaded page and drops the array.
	 */
	public void Dispose() {
		if (FontBitmap != null) {
			for (Bitmap b : FontBitmap) {
				if(b!=null)b.recycle();
			}
			FontBitmap = null;
		}
	}
	public class FontData {
		public int width = 0;
		public int height = 0;
		public int index = 0;				
		public FontData(int index,int width,int height) {
			// Non-positive sizes are clamped to 1 so that GetFont always passes createBitmap a
			// valid size.
			this.width = width<= 0?1:width;
			this.height = height <= 0?1:height; 
			this.index = index;
			// Every glyph read also records its width in the shared hotPath registry and raises
			// OneHeight to the tallest glyph seen so far.
			if(XGameValue.hotPath.fontWidths.size()==0) 
				XGameValue.hotPath.AddFontWidth(this.width,1);
			else{
				if(!XGameValue.hotPath.existFontWidth(width))
					XGameValue.hotPath.AddFontWidth(this.width,1);
			}				
			if(this.height > XGameValue.hotPath.OneHeight) 
				XGameValue.hotPath.OneHeight = this.height;
		}
	}
}
