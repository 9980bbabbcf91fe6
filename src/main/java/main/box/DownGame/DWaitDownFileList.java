/*
 * Represents one download queue entry, saved as a small binary file named after its guid with an
 * .oge extension in the downtaskqueue folder under DRemberValue.upPathBase. The full constructor
 * stamps the add time, sets status 1 and computes the path. write stores a "dotask" tag followed
 * by the fields, and read accepts a file only when that tag matches, restoring the fields in the
 * same order. The cover bitmap is fetched through RCache by picPath and falls back to the shared
 * placeholder.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class DWaitDownFileList {
	
	public String guid;
	public String ver;
	public String title;
	public String msg;
	public Bitmap bitmap;
	public String picPath;
	public int gindex;
	public String addTime;
	/**
	 * Stays -1 until the full constructor sets 1 or read restores the stored value.
	 */
	public int status = -1;
	public String path;
	public boolean isDelete = false;
	
	public DWaitDownFileList(){ }
	
	public DWaitDownFileList(String guid,String ver,String t,String m,Bitmap b,String bitmapPath,int gi){
		
		this.guid = guid;
		this.ver = ver;
		this.title = t;
		this.msg = m;
		this.bitmap = b;
		this.picPath = bitmapPath;
		this.gindex = gi;
		
		Date date = new Date();
		// Uses a two-digit year and a fixed locale, so the stored text does not depend on the
		// device locale.
		SimpleDateFormat sFormatDt = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		this.addTime = sFormatDt.format(date);
		this.status = 1;
		// The path depends only on guid, so two entries with the same guid share one file.
		this.path = DRemberValue.upPathBase+childFile+this.guid+".oge";
	}
	
	public void write(){
		List<Byte> datalist = new ArrayList<Byte>(); 
		
		// read checks this tag to recognise queue files; the field order after it must match read.
		OWRFile.writeMs(MS, datalist);
		OWRFile.writeString(this.guid, datalist);
		OWRFile.writeString(this.ver, datalist);
		OWRFile.writeString(this.title, datalist);
		OWRFile.writeString(this.msg, datalist);
		OWRFile.writeString( this.picPath, datalist);
		OWRFile.writeInt(this.gindex, datalist);
		OWRFile.writeString(this.addTime, datalist);
		OWRFile.writeInt(this.status, datalist);
		
		Log.d("WEB", "path"+this.path);
		OWRFile.writeFile(this.path, datalist);
	}

	public static final String MS = "dotask";
	public  static final String childFile = "downtaskqueue/";

	public boolean read(String p){
		boolean leve = false;
		try{
			OWRFile infile = new OWRFile(p, false);
			String tag = infile.readMs();
			// A file with a different tag is skipped, and read returns false without changing any
			// field.
			if(tag.equals(MS)){
				// path is taken from the argument so that delete later removes the file that was
				// read.
				this.path = p;
				this.guid = infile.read_string();
				this.ver = infile.read_string();
				this.title  = infile.read_string();
				this.msg = infile.read_string();
				this.picPath = infile.read_string();
				this.gindex = infile.read_int32();
				this.addTime = infile.read_string();
				this.status = infile.read_int32();
				leve = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return leve;
	}
	
	public void delete(){
		File file = new File(this.path);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * 加载游戏图片到管理器
	 */
	public void LoadBitmap() {
		this.bitmap = RCache.LoadBitmap(this.picPath);
		// RCache may return null, in which case the placeholder is used instead.
		if(this.bitmap == null) this.bitmap = DRemberValue.LoadBitmap;
	}

	public Bitmap UseBitmap(){
		if(bitmap == null || bitmap.isRecycled()){
			//整个类都没有硬图片时
			bitmap = DRemberValue.LoadBitmap;
		}
		return bitmap;
	}

	public void ClearBitmap(){
		DisposeBitmap();
		bitmap = DRemberValue.LoadBitmap;
	}

	public void DisposeBitmap(){
		if(bitmap == DRemberValue.LoadBitmap){
			//本来就是没图
		} else if ((bitmap != null) && bitmap.isRecycled() == false){
			bitmap = DRemberValue.LoadBitmap;
		} else {
			bitmap = null;
			bitmap = DRemberValue.LoadBitmap;
		}
	}

	public Bitmap GetBitmap(){
		if(DRemberValue.HaveWeb == false){
			return UseBitmap();
		}else{
			// Only a placeholder, null or recycled bitmap triggers a fresh RCache load; a live
			// image is kept.
			if(bitmap == DRemberValue.LoadBitmap || bitmap == null || bitmap.isRecycled()){
				LoadBitmap();
			}
			return UseBitmap();
		}
	}

}
