/*
 * Holds one game's listing data, filled from a server JSON object, from positional arguments or
 * from a binary cache file, along with a cover bitmap that falls back to the shared placeholder
 * DRemberValue.LoadBitmap. writeGameCache stores a version int and then the fields from WriteCache
 * in a file for each gindex. readGameCache reads that file back only if it is under twelve hours
 * old and its version matches GameRache.CacheVer, and then hands the stream to ReadCache.
 * WriteCache and ReadCache must keep the same field order, because the format stores no field
 * names.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

import org.json.JSONObject;

public class DGameDataRe {
	
	public int ver;
	public String guid;
	public String userName = "";
	public String gameName;
	public String msg;
	public String picPath;
	public String picPathBig;
	private Bitmap bitmap;
	public int gindex;
	public int price;
	public int entergame;
	public int wordNum = 0;
	public int size;
	public int updateTimeLine = 0;
	public int maxLines = 1;
	
	/**
	 * Cleared by DisposeBitmap when a live bitmap is dropped.
	 */
	public boolean imageShowed = false;
	
	public boolean isEdit = false;
	
	public DGameDataRe(String uName, String gName, String msg, String guid,
			int ver,String pathB,String path,int gindex, int price,int enter,int wNum,int s){
		
		Random random = new Random();
		// nextInt(5) yields 0 to 4, so maxLines lands between 2 and 6; the JSON constructor and
		// ReadCache reroll it the same way.
		maxLines = random.nextInt(5)+2;
		
		this.userName = uName;
		this.gameName = gName;
		this.msg = msg;
		this.guid = guid;
		this.ver = ver;
		this.picPathBig = pathB;
		this.picPath = path;
		this.gindex = gindex;
		this.price = price;
		this.entergame = enter;
		this.wordNum = wNum;
		this.size = s;
		// Starts on the shared placeholder until another image replaces it.
		this.bitmap = DRemberValue.LoadBitmap;
	}
	
	public DGameDataRe(){};
	
	/**
	 * Light form that reads only gname and gindex; if gname is missing, gindex is not read either
	 * and stays 0.
	 */
	public DGameDataRe(JSONObject obj) {
		try {
			this.gameName = obj.getString("gname");
			this.gindex = obj.getInt("gindex");
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * An exception is only logged, so fields after the failing key keep their defaults.
	 */
	public DGameDataRe(JSONObject obj,boolean isFull){
		try {
			Random random = new Random();
			maxLines = random.nextInt(5)+2;

			this.userName = obj.getString("author_name");
			this.gameName = obj.getString("name");
			this.msg = obj.getString("description");
			this.guid = obj.getString("guid");
			this.ver = obj.getInt("version");
			// Both paths take the title value plus a size suffix; picPath gets the large suffix
			// when isFull is true and the small one otherwise.
			this.picPathBig = obj.getString("title")+"!640x360";
			if(isFull){
				this.picPath = obj.getString("title")+"!640x360";
			} else {
				this.picPath = obj.getString("title") + "!230x130";
			}
			this.gindex = obj.getInt("gindex");
			this.price = obj.getInt("price");
			this.updateTimeLine = obj.getInt("update_time");
			this.entergame = obj.getInt("entergame");
			this.wordNum = obj.getInt("word_num");
			this.size = obj.getInt("size");
			this.bitmap = DRemberValue.LoadBitmap;
		} catch (Exception E){
			Log.e("WEB", E.toString());
		}
	}
	
	//缓存打包数据
	public void WriteCache(List<Byte> datalist){
		// This field order is the on-disk format and must match ReadCache exactly; maxLines,
		// bitmap, imageShowed and isEdit are not stored.
		OWRFile.writeString(this.userName, datalist);
		OWRFile.writeString(this.gameName, datalist);
		OWRFile.writeString(this.msg, datalist);
		OWRFile.writeString(this.guid, datalist);
		OWRFile.writeInt(this.ver, datalist);
		OWRFile.writeString(this.picPathBig, datalist);
		OWRFile.writeString(this.picPath, datalist);
		OWRFile.writeInt(this.gindex, datalist);
		OWRFile.writeInt(this.price, datalist);
		
		OWRFile.writeInt(this.updateTimeLine, datalist);
		OWRFile.writeInt(this.entergame, datalist);
		OWRFile.writeInt(this.wordNum, datalist);
		OWRFile.writeInt(this.size, datalist);
	}
	
	//打包游戏详情介绍
	public void writeGameCache(){
		// There is one cache file per gindex, so gindex must be set before this is called.
		String path = GameRache.CachePath+this.gindex+"_GameCache";
		try{
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
			List<Byte> datalist = new ArrayList<Byte>();
			// The version int comes first so readGameCache can reject files written under a
			// different GameRache.CacheVer.
			OWRFile.writeInt(GameRache.CacheVer, datalist);
			WriteCache(datalist);
			OWRFile.writeFile(path, datalist);
			
		} catch(Exception E){
			E.printStackTrace();
		}
		
	}
	
	//读取游戏详情介绍缓存数据
	public boolean readGameCache(){
		String path = GameRache.CachePath+this.gindex+"_GameCache";
		boolean leve = false;
		try{
			File f = new File(path);
			if(f.exists()){
				long time = f.lastModified();
				Date now = new Date();
				// Age in seconds; 43200 is 12 hours, so a file modified 13 hours ago gives 46800
				// and returns false, leaving the data to be fetched again.
				int temp = (int)((now.getTime()-time)/1000);//离上次修改游戏时间超过12小时的走网络请求
				if(temp > 43200){
					return leve;
				}
				OWRFile readfile = new OWRFile(path, false);
				int cachev = readfile.read_int32();
				// A version mismatch deletes the file and reports a miss.
				if(cachev != GameRache.CacheVer){
					f.delete();
					return leve;
				}
				ReadCache(readfile);
				// Set only after every field is read; if ReadCache throws, the method returns
				// false, but fields read before the failure keep their new values.
				leve = true;
			}
		} catch(Exception E){
			E.printStackTrace();
		}
		return leve;
	}
	
	public void ReadCache(OWRFile readfile){
		Random random = new Random();
		maxLines = random.nextInt(5)+2;
		
		this.userName = readfile.read_string();
		this.gameName = readfile.read_string();
		this.msg = readfile.read_string();
		this.guid = readfile.read_string();
		this.ver = readfile.read_int32();
		this.picPathBig = readfile.read_string();
		this.picPath = readfile.read_string();
		this.gindex = readfile.read_int32();
		this.price = readfile.read_int32();
		this.updateTimeLine = readfile.read_int32();
		this.entergame = readfile.read_int32();
		this.wordNum =  readfile.read_int32();
		this.size =  readfile.read_int32();
	}
	
	/**
	 * 设置为默认加载图片
	 */
	public void LoadBitmap() {
		bitmap = DRemberValue.LoadBitmap;
	}
	
	/**
	 * A null or recycled bitmap is swapped for the placeholder, so callers get the placeholder
	 * rather than an unusable image.
	 */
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
	
	/**
	 * Only replaces the reference; recycle is never called on the dropped bitmap.
	 */
	public void DisposeBitmap(){
		if(bitmap == DRemberValue.LoadBitmap){
			//本来就是没图
		} else if ((bitmap != null) && bitmap.isRecycled() == false){
			bitmap = DRemberValue.LoadBitmap;
			imageShowed = false;
		} else {
			bitmap = null;
			bitmap = DRemberValue.LoadBitmap;
		}
	}
	
	/**
	 * With HaveWeb true, a placeholder, null or recycled bitmap goes through LoadBitmap, which
	 * here only reassigns the placeholder; both branches return through UseBitmap.
	 */
	public Bitmap GetBitmap(){
		if(DRemberValue.HaveWeb == false){
			return UseBitmap();
		}else{
			if(bitmap == DRemberValue.LoadBitmap || bitmap == null || bitmap.isRecycled()){
				LoadBitmap();
			}
			return UseBitmap();
		}
	}

	@Override
	public String toString() {
		// Builds the text by calling readGameCache, UseBitmap and GetBitmap, so printing the
		// object can read the cache file and overwrite fields.
		return "DGameDataRe [userName=" + userName + ", gameName=" + gameName + ", msg=" + msg + ", guid=" + guid
				+ ", ver=" + ver + ", picPath=" + picPath + ", picPathBig=" + picPathBig
				+ ", bitmap=" + bitmap + ", gindex=" + gindex + ", price=" + price + ", entergame=" + entergame
				+ ", wordNum=" + wordNum + ", size=" + size + ", updateTimeLine=" + updateTimeLine
				+ ", maxLines=" + maxLines + ", imageShowed=" + imageShowed + ", isEdit=" + isEdit
				+ ", readGameCache()=" + readGameCache() + ", UseBitmap()=" + UseBitmap() + ", GetBitmap()=" + GetBitmap()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString()
				+ "]";
	}

}
