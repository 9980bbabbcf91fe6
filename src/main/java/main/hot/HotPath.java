/*
 * Builds a heat map of how often characters fall at each line and column position across many
 * messages, unless a saved image already exists. The constructor loads that image when the file
 * exists, and addHot and makeHotPath then do nothing. addHot splits each cleaned message into
 * lines and adds one to a counter for every line index and character position in lineCounts.
 * makeHotPath paints those counters as 20-pixel cells colored by getcolor and saves the result as
 * a PNG. fontWidths and GetMaxWidth separately tally widths and pick the most frequent one as
 * OneWidth.
 */
package main.hot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import game.canvas.CMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.OColor;
import main.rbrs.XGameValue;

public class HotPath {
	public String name = "hotPath.png";
	public Bitmap bitmap;
	public Bitmap ofontBitmap;
	public boolean isBitmapExist;
	public HotPath() {
		// Checks for the name plus "0", the same name makeHotPath saves under.
		File hotPathFile = new File(XGameValue.GamePath+name+"0");
		if (hotPathFile.exists()) 
		{
			isBitmapExist = true;
			bitmap = OBitmap.LoadBitamp(name);
		} 
		else
			isBitmapExist = false;
	}
	
	// counts characters, with each pair of ASCII/symbol characters counted as one
	private int getLength(String str)
	{
		int l;
		if(str.equals("")) 
			l = 0;
		else
		{
			// Example: "ab中c" becomes "□中c" here, because the pair "ab" collapses to one box. The
			// next line drops the lone "c", leaving "□中", so the result is 2.
			String counted = str.replaceAll("[\\s|*!@#$%^&*()_\\-+=~`·,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]{2}", "□");
			counted = counted.replaceAll("[\\s|*!@#$%^&*()_\\-+=~`·,.?/:;\"'<>\\[\\]\\|\\{\\}a-z|A-Z|0-9]", "");
			l = counted.length();
		}
		return l;
		
	}
	public int OneWidth = 1, OneHeight = 1;
	public List<FontWidth> fontWidths = new ArrayList<FontWidth>();
	public List<LineCounts> lineCounts = new ArrayList<LineCounts>();
	public class FontWidth 
	{
		public int Count = 0, Width = 0;
		public FontWidth(int width, int count)
		{
			Width = width;
			Count = count;
		}
	}

	public class LineCounts
	{
		public List<Integer> counts = new ArrayList<Integer>();
	}
	
	public void AddFontWidth(int width, int count) {
		fontWidths.add(new FontWidth(width, count));
	}
	
	public void addHot(String str) 
	{
		if(!isBitmapExist)
		{
			String clears = CMessage.TextAnalysisNull(str);
			String[] lines = new String[10];
			for(int i=0;i<10;i++){lines[i]="";}
			// The split replaces the ten-slot array. The regex matches a literal backslash
			// followed by N or n, so there is one entry per such marker plus one.
			lines = clears.split("\\\\[Nn]");
			for(int i=0;i<lines.length;i++)
			{
				int count = getLength(lines[i]);
				// Rows are created on demand, so lineCounts has as many rows as the most lines any
				// message has had.
				if(lineCounts.size() <= i) 
				{
					LineCounts da = new LineCounts();
					lineCounts.add(da);
				}
				for(int j=0;j<count;j++)
				{
					// A column first seen starts at 1. Later messages reaching it increment it, so
					// each value counts the messages whose line is at least j+1 long.
					if(lineCounts.get(i).counts.size() <= j)
					{
						lineCounts.get(i).counts.add(1);
					}
					else
					{
						int t = lineCounts.get(i).counts.get(j) + 1;
						lineCounts.get(i).counts.set(j, t);
					}
				}
			}
		}
	}

	public void makeHotPath()
	{
		if(!isBitmapExist)
		{
			int w=0, h=0;
			for(int i=0;i<lineCounts.size();i++)
			{
				if(lineCounts.get(i).counts.size() > w)
					w = lineCounts.get(i).counts.size();
		    }
			h = lineCounts.size();
			// The image has five spare cells on each axis. For example, w=10 and h=3 give 300×160
			// pixels, all first filled white.
			bitmap = Bitmap.createBitmap((w + 5) * 20, (h + 5) * 20, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			Paint pcolor1 = new Paint();
			pcolor1.setTextSize(10);
			pcolor1.setColor(Color.RED);    
			pcolor1.setAntiAlias(true);
			
			Paint pcolor = new Paint();
			pcolor.setColor(new OColor(255, 255, 255, 255).GetColor());
			
			canvas.drawRect(new Rect(0, 0, (w + 5) * 20, (h + 5) * 20),pcolor);
		    for(int i=0;i<lineCounts.size();i++)
		    {
		        for(int j=0;j<lineCounts.get(i).counts.size();j++)
		        {
		        	pcolor.setColor(new OColor(255, 255, 255, 255).GetColor());
		        	// On row 0 only cells counted more than five times are painted.
		        	if(i==0)
		        	{
		        		if(lineCounts.get(i).counts.get(j) > 5)
			        	{
		        			pcolor.setColor(getcolor(lineCounts.get(i).counts.get(j)));
			        	    canvas.drawRect(new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20),pcolor);
			        	}
		        	}
		        	else
		        	{
		        		// Where a row is longer than the row above, a cell is painted only if its
		        		// index is no greater than the number of cells above with counts over
		        		// five, and its own count is over five. Otherwise any positive count is
		        		// painted.
		        		if(lineCounts.get(i).counts.size() > lineCounts.get(i-1).counts.size())
		        		{
		        			if(j <= GetQueLen(lineCounts.get(i-1).counts) && lineCounts.get(i).counts.get(j) > 5)
				        	{
		        				pcolor.setColor(getcolor(lineCounts.get(i).counts.get(j)));
				        	    canvas.drawRect(new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20),pcolor);
				        	}
		        		}
		        		else
		        		{
		        			if(lineCounts.get(i).counts.get(j) > 0)
				        	{
		        				pcolor.setColor(getcolor(lineCounts.get(i).counts.get(j)));
				        	    canvas.drawRect(new Rect(j * 20, i * 20, j * 20 + 20, i * 20 + 20),pcolor);
				        	}
				        	
		        		}
		        	}
		        }
		    }
			
			OBitmap.saveBmp(name+"0", bitmap, Bitmap.CompressFormat.PNG);
		}
		
	}
	
	/**
	 * Counts the entries above five, used as the column limit for the row below.
	 */
	private int GetQueLen(List<Integer> da)
	{
		int len = 0;
		for(Integer d : da)
		{
			if(d > 5) len++;
		}
		return len;
	}
	
	public int getcolor(int i)
	{
		int co = new OColor(255, 255, 255).GetColor();
		// Counts 0–254 give green of that intensity, 255–509 give blue of i−255, 510–765 give red
		// of i−510, and larger counts give full red. For example, 300 gives blue 45.
		if(i >= 0 && i < 255)
			co = new OColor(0, i, 0).GetColor();
		else if(i >= 255 && i < 510)
			co = new OColor(0, 0, i - 255).GetColor();
		else if(i - 510 <= 255)
			co = new OColor(i - 510, 0, 0).GetColor();
		else co = new OColor(255, 0, 0).GetColor();
		
		return co;
	}
	
	public void ScaleHotPath(float scaleX, float scaleY, int DevWidth, int DevHeight)
	{
		
	}
	
	public int GetWidth(int width)
	{
		return ofontBitmap != null ? ofontBitmap.getWidth() : width;
	}
	
	public int GetHeight(int height)
	{
		return ofontBitmap != null ? ofontBitmap.getHeight() : height;
	}
	
	////////////////////////PublicFun////////////////////////
	public boolean existFontWidth(int width)
	{
		// Returns false when no entry has this width, so the caller can add one with AddFontWidth.
		// A match only increments that entry's count.
		boolean r = false;
		for(FontWidth h : fontWidths)
		{
			if(h.Width == width)
			{
				r = true;
				h.Count++;
				break;
			}
		}
		return r;
	}
	
	public void GetMaxWidth()
	{
		// On a tie the earlier entry wins. An empty list leaves OneWidth at its initial 1.
		int PerCount = 0;
		for(int i=0;i<fontWidths.size();i++)
		{
			if(i == 0)
			{
				PerCount = fontWidths.get(i).Count;
				OneWidth = fontWidths.get(i).Width;
			}
			else
				if(fontWidths.get(i).Count > PerCount)
				{
					PerCount = fontWidths.get(i).Count;
					OneWidth = fontWidths.get(i).Width;
				}
		}
	}

	public void Dispose() {
		// Each bitmap is recycled only if still live and is then cleared, so a second call finds
		// null and does nothing.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		if (ofontBitmap != null && !ofontBitmap.isRecycled()) {
			ofontBitmap.recycle();
		}
		ofontBitmap = null;
	}
	
	
}
