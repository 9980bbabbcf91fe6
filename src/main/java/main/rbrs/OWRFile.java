/*
 * Reads and writes a little-endian binary layout. An instance holds a whole byte array, loaded
 * from a buffer, a stream or a file, and hands out fields in sequence through the cursor m_rpos.
 * Static helpers build output into a List<Byte> (ints, booleans, length-prefixed UTF-8 strings)
 * and then write it to disk; others append to existing files, patch bytes at an offset, or read
 * slices of a packed resource from disk or assets. Fields carry no tags, so read_* calls must
 * follow the same order as the write* calls that produced the data. The remaining helpers copy
 * assets and files, delete directory trees, and split or format paths and sizes.
 */
package main.rbrs;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import meltera.rt.XVal;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import main.box.data.DRemberValue;

public class OWRFile {
	/**
	 * Index of the next unread byte in readData. Only read and read_obj advance it.
	 */
	public int m_rpos=0;
	/**
	 * Whole loaded content. It stays null if a constructor's read failed, and becomes null again
	 * after close_read.
	 */
	byte[] readData;
	/**
	 * Shared by the (String, boolean) and (String) constructors; the (String, Boolean) overload
	 * uses its own local stream instead.
	 */
	FileInputStream fis=null;
	/**
	 * Returns available() of a fresh stream, which for a local file is its size in bytes. Returns
	 * 0 if the file is missing or an IOException occurs.
	 */
	public static int GetFileLen(String filepath)
	{
		try {
			FileInputStream fis=new FileInputStream(filepath);
			try {
				return fis.available();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns a copy, so callers cannot alter the buffer that reads use. When readData is null the
	 * NullPointerException is caught and null is returned.
	 */
	public byte[] GetDataAll()
	{
		byte[]bs;
		try{
			bs=new byte[readData.length];
			System.arraycopy(readData, 0, bs, 0, readData.length);
		}catch(Exception e)
		{
			bs=null;
		}
		return bs;
	}
/**
 * Reads pos bytes starting at byte offset of game.oge, taken either from disk or from the asset
 * game/game.oge depending on DRemberValue.sourceFromAssets. For example, offset 100 and pos 16
 * yield bytes 100..115. Returns null only when the pos-byte allocation fails; an IO error returns
 * the buffer as far as it was filled, otherwise zeros.
 */
public static byte[] ReadRes(String filepath,int offset,int pos)
{
	byte[] buf;
	
	if(DRemberValue.sourceFromAssets == false)
	{
	
	try{
		buf = new byte[pos];
		
		try{
			FileInputStream fis;
			// The name is appended without a separator, so filepath must already end in "/".
			fis = new FileInputStream(filepath+"game.oge");
			fis.skip(offset);
			fis.read(buf);
			fis.close();
		}
		catch (Exception Ex){
		
			Ex.printStackTrace();
		}
	}
	catch(OutOfMemoryError e)
	{
		e.printStackTrace();
		buf=null;
	}
	}
	else
	{
		try{
			// Start time used only for the timing log after the read.
			long t=System.currentTimeMillis(); 

			buf = new byte[pos];
			try{
				InputStream is  = XVal.context.getAssets().open("game/game.oge", AssetManager.ACCESS_BUFFER);
				is.skip(offset);
				is.read(buf);	
				long end= System.currentTimeMillis(); 
				double timeSec = (end-t)/1000.0; 
				Log.i("aaaaaaaaaaa", "assets读取单文件用时:"+timeSec);
				is.close();
			}
			catch (Exception Ex){
				Ex.printStackTrace();
			}


			Log.d("WEB","11"+buf );
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();

			buf=null;

		}
	}
	return buf;
	
}
/**
 * skip moves relative to the stream's current position, so offset counts from wherever fis stands.
 * The channel position is saved and then restored, so the caller's stream ends where it began and
 * one stream can serve many calls. For example, with fis at 50, offset 10 and pos 4, bytes 60..63
 * are read and fis returns to 50.
 */
public static byte[] ReadRes(FileInputStream fis,int offset,int pos)
{
	byte[] buf;

	buf = new byte[pos];
	
	try{
		long mark=fis.getChannel().position();
		fis.skip(offset);
		fis.read(buf);		
		fis.getChannel().position(mark);
	}
	catch (Exception Ex){
		Ex.printStackTrace();
	}
return buf;
}
/**
 * Appends b to the end of an existing file. Returns false if the file does not exist or writing
 * fails; no file is created.
 */
public static boolean WriteRes(String filepath, byte[] b) {
	boolean is=true;
	File f = new File(filepath);
	if (f.exists()) {
		try {
			FileOutputStream fo=new FileOutputStream(f,true);
			DataOutputStream dos = new DataOutputStream(fo);
			byte[] data=new byte[b.length];
			for(int i=0;i<b.length;i++)
			{
				data[i]=b[i];
			}
			try {
				dos.write(data);
				fo.close();
				dos.close();
			} catch (IOException e) {
				is=false;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			is=false;
			e.printStackTrace();
		}
	} else {
		is=false;
	}
	return is;
}
/**
 * Appends the UTF-8 bytes of b with no length prefix, so a reader must know the byte count in
 * advance. Returns false for a missing file or a failed write.
 */
public static boolean WriteMS(String filepath, String b) {
	boolean is=true;
	File f = new File(filepath);
	if (f.exists()) {
		try {
			FileOutputStream fo=new FileOutputStream(f,true);
			DataOutputStream dos = new DataOutputStream(fo);
			byte[] data=null;
			try {
				data = b.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return false;
			}
		
			try {
				dos.write(data);
				fo.close();
				dos.close();
			} catch (IOException e) {
				is=false;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			is=false;
			e.printStackTrace();
		}
	} else {
		is=false;
	}
	return is;
}

/**
 * Appends b as 4 little-endian bytes, the layout that bytesToInt decodes. For example, 0x01020304
 * is written as 04 03 02 01.
 */
public static boolean WriteLen(String filepath, int b) {
	boolean is=true;
	File f = new File(filepath);
	if (f.exists()) {
		try {
			FileOutputStream fo=new FileOutputStream(f,true);
			DataOutputStream dos = new DataOutputStream(fo);
			byte[] data=new byte[4];
			// Each left shift drops the higher bytes, and the right shift by 24 brings the wanted
			// byte down. Sign extension is harmless because the cast keeps only the low 8 bits.
			data[3]=(byte) (b>>24);
			data[2]=(byte) ((b<<8)>>24);
			data[1]=(byte) ((b<<16)>>24);
			data[0]=(byte) ((b<<24)>>24);
			try {
				dos.write(data);
				fo.close();
				dos.close();
			} catch (IOException e) {
				is=false;
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			is=false;
			e.printStackTrace();
		}
	} else {
		is=false;
	}
	return is;
}

/**
 * Overwrites b.length bytes in place starting at position seek. Mode "rw" creates the file if it
 * is absent, and seeking past the end extends it. Any exception yields false.
 */
public static boolean ReplaceRes(String filepath,int seek, byte[] b) {
	boolean is=true;
    RandomAccessFile rf;
	try {
		rf = new RandomAccessFile(filepath,"rw");
	    rf.seek(seek);
	    rf.write(b);
	    rf.close();
	} catch (Exception e) {
		is=false;
		e.printStackTrace();
	}
	return is;
}
/**
 * Keeps a reference to buff itself and starts reading at 0.
 */
public OWRFile(byte[] buff) {
	this.readData=buff;
	this.m_rpos=0;
}
public OWRFile() {
}
/**
 * Sizes the buffer by available() and fills it with one read call. The stream is closed in every
 * case, and on IOException readData stays null.
 */
public OWRFile(InputStream is){
	try {
        this.readData = new byte[is.available()];
        is.read(this.readData);
        this.m_rpos=0;
    } catch (IOException e) {
    } finally {
        if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                }
        }
    }
}
/**
 * Same loading as the primitive-boolean overload, except the stream is local; the flag is ignored.
 * A literal true or false argument selects the other overload.
 */
public OWRFile(String filepath,Boolean issta) {
	FileInputStream fis=null;
	try{
		fis=new FileInputStream(filepath);
		this.readData = new byte[fis.available()];
		fis.read(this.readData);
		this.m_rpos=0;
	}
	catch(IOException e)
	{
	}
	finally{
		if(fis!=null)
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	
}
/**
 * The flag is ignored. The stream is kept in the field fis, then closed in finally.
 */
public OWRFile(String filepath,boolean issta) {
	try{
		fis=new FileInputStream(filepath);
		this.readData = new byte[fis.available()];
		fis.read(this.readData);
		this.m_rpos=0;
		
	}
	catch(IOException e)
	{
	}
	finally{
		if(fis!=null)
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	
}
/**
 * When XGameValue.isNew is set, the bytes come from XGameValue.stos.getBin(filepath) and the file
 * system is not touched.
 */
public OWRFile(String filepath) {
	if(XGameValue.isNew)
	{
		this.readData=XGameValue.stos.getBin(filepath);
		this.m_rpos=0;
	}
	else
	{
		try{
			fis=new FileInputStream(filepath);
			this.readData = new byte[fis.available()];
			fis.read(this.readData);
			this.m_rpos=0;
		}
		catch(IOException e)
		{
		}
		finally{
			if(fis!=null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}

/**
 * After this, read finds no buffer: the NullPointerException is caught inside it, so it returns
 * zeros, while read_obj throws.
 */
public void close_read(){
	readData=null;
}
/**
 * Decodes 4 bytes little-endian; for example, 04 03 02 01 gives 0x01020304.
 */
public int read_int32(){
	
	return bytesToInt(read(4));
}
/**
 * Reads a 4-byte byte count and then that many bytes, decoded with the platform default charset.
 * This matches the output of writeString.
 */
public String read_string() {
	int len=this.read_int32();
	return new String(read(len));
}
/**
 * Reads exactly 2 bytes as one UTF-16LE code unit with no byte-order mark. Returns "" if the
 * charset is unavailable.
 */
public String read_ustring() 
{
	String ans="";
	try {
		ans= new String(this.read(2),"UnicodeLittleUnmarked");
	} catch (UnsupportedEncodingException e) {

	}
	return ans;
}
/**
 * Any nonzero int is true, matching writeBool's 1 or 0.
 */
public Boolean read_bool(){
	return read_int32()==0?false:true;
}
/**
 * A len above 20971520 (20 MiB) returns a single zero byte. If fewer than len bytes remain, len
 * zero bytes are returned. In both cases the cursor stays put, so the next read retries the same
 * spot. A negative len throws NegativeArraySizeException from the allocation, which lies outside
 * the try.
 */
public byte[] read(int len){
	byte[] buf;
	if(len>20971520){
		
		buf = new byte[1];
		
		return buf;
	}
	buf = new byte[len];
	try{
		if(m_rpos+len>readData.length)
		{
			for(int i=0;i<buf.length;i++)
			{
				buf[i]=0;
			}
		}
		else{
		System.arraycopy(readData, m_rpos, buf, 0, len);
		m_rpos+=len;
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
	return buf;
}
/**
 * Little-endian decode that needs at least 4 elements. The & 0xFF stops sign extension, so byte
 * 0xFF adds 255 rather than -1. Since the shifted bytes never overlap, += gives the same result as
 * OR.
 */
public static int bytesToInt(byte[] b) {
	int s = 0;
	for (int i = 0; i < 4; i++) {
		s += (b[i] & 0xFF)<< (8 * i);

	}
	return s;
}
/**
 * Reads a fixed 6 bytes as text in the default charset.
 */
public String readMs() {
	return new String(read(6));
}

/**
 * Copies the next len bytes into a new reader with its own cursor at 0 and moves this cursor past
 * them. Unlike read, an overrun here throws IndexOutOfBoundsException.
 */
public OWRFile read_obj(int len){
	byte[] tempB = new byte[len];
	System.arraycopy(readData, m_rpos, tempB, 0, len);
	m_rpos+=len;
	return new OWRFile(tempB);
}
/**
 * Appends b to list as 4 little-endian bytes, the same layout as WriteLen.
 */
public static void writeInt(int b,List<Byte> list) {
	byte[] data=new byte[4];
	data[3]=(byte)(b>>24);
	data[2]=(byte)((b<<8)>>24);
	data[1]=(byte)((b<<16)>>24);
	data[0]=(byte)((b<<24)>>24);
	list.add(data[0]);
	list.add(data[1]);
	list.add(data[2]);
	list.add(data[3]);
}
public static void writeBool(boolean b,List<Byte> list) {
	writeInt((b?1:0), list);
}
/**
 * Appends raw UTF-8 bytes without a length prefix.
 */
public static void writeMs(String s,List<Byte> list){
	byte[] b;
	try {
		b = s.getBytes("UTF-8");
		for (int i = 0; i < b.length; i++) {
			list.add(b[i]);
		}
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}	
	
}
/**
 * The prefix counts UTF-8 bytes, not characters. For example, "é" becomes 02 00 00 00 C3 A9.
 */
public static void writeString(String s,List<Byte> list){
	byte[] b;
	try {
		b = s.getBytes("UTF-8");
		writeInt(b.length, list);
		for (int i = 0; i < b.length; i++) {
			list.add(b[i]);
		}
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}

}
	/**
	 * Creates any missing parent directories, deletes and recreates the file so old content is
	 * gone, then writes every list element. IO failures are logged and not reported to the caller.
	 */
	public static void writeFile(String path,List<Byte> list){
		//打开文件  
		File f = new File(path);
		try {
			if(!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			
			//判断文件是否存在  
			if (!f.exists()) {
				//如果不存在。创建个文件
				f.createNewFile();
			}
			else{
				f.delete();
				f.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.e("WEB", "ERROR:"+e1.toString());
		}
		try {
			FileOutputStream fo;
			
			fo = new FileOutputStream(f);
			DataOutputStream dos = new DataOutputStream(fo);
			byte[] data = new byte[list.size()];
			for(int i = 0; i<list.size(); i++){
				  // Unboxes each Byte into the primitive array.
				  data[i] = (byte)list.get(i);
				}
			try {
				dos.write(data);
				fo.close();
				dos.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("WEB", "ERROR:"+e.toString());
		}
		
		
	}
	/**
	 * Writes bytes to path after removing every ":" and "?", replacing any existing content.
	 * Parent directories are not created, so a missing parent makes createNewFile fail and the
	 * method return false. Returns true only when the write and both closes succeed.
	 */
	public static boolean writeFile(String path,byte[]bytes) {//创建文件存储
		boolean isok = false;
		//处理文件名
		String pathTemp = path.replaceAll(":", "").replaceAll("\\?", "");
        //打开文件  
		File f = new File(pathTemp);
		
		if (!f.exists()) {//不存在创建  
			try {
				f.createNewFile();
			} catch (IOException e1) {
				return isok;
			}
		} 
		try {
			FileOutputStream fo;
			fo = new FileOutputStream(f);
            DataOutputStream dos = new DataOutputStream(fo);  
            try {  
            	dos.write(bytes);  
            	fo.close(); 
            	dos.close();    
            	isok=true;
            } catch (IOException e) {  
            }  
        } catch (FileNotFoundException e) { 
		}
		return isok;
	}
	
	/**
	 * Keeps the leading slash: "/a/b.txt" gives "/b.txt". A path with no "/" gives "".
	 */
	public static String GetFileName(String path)
	{
		if(path==null)
			return "";
		if(path.lastIndexOf("/")<0)
			return "";
		return path.substring(path.lastIndexOf("/"), path.length());
	}
	/**
	 * Takes everything from the last "." onward, so "a/b.tar.gz" gives ".gz" and "a.d/b" gives
	 * ".d/b".
	 */
	public static String GetFileEnd(String path)
	{
		if(path==null)
			return "";
		if(path.lastIndexOf(".")<0)
			return "";
		return path.substring(path.lastIndexOf("."), path.length());
	}
	/**
	 * Drops the trailing slash: "/a/b.txt" gives "/a".
	 */
	public static String GetFilePath(String path)
	{
		if(path==null)
			return "";
		if(path.lastIndexOf("/")<0)
			return "";
 		return path.substring(0, path.lastIndexOf("/"));
	}
	/**
	 * The comparisons are strict, so 1024 shows as "1024B" and 1536 as "1.50KB". String.format
	 * uses the default locale, so the decimal separator may be a comma.
	 */
	public static String FileSize(int size)
	{
		if(size>1024*1024*1024)
		{
			return String.format("%.2f",size/1024.0f/1024.0f/1024.0f)+"GB";
		}
		else if(size>1024*1024)
		{
			return String.format("%.2f",size/1024.0f/1024.0f)+"MB";
		}
		else if(size>1024)
		{
			return String.format("%.2f",size/1024.0f)+"KB";
		}
		else
		{
			return size+"B";
		}
	}
	/**
	 * Copies the asset directory assetDir, recursively, into dir, which should end in "/". If the
	 * last folder name in dir is a key in hashdir, that folder is replaced by its mapped value. A
	 * file whose name is a key in hash is written as the mapped name plus "0". Entries whose names
	 * contain "." are treated as files and all others as directories.
	 */
	public static void CopyAssets(String assetDir, String dir,Context bcom,HashMap<String,String> hash,HashMap<String,String> hashdir){  
	    String[] files;  
	    try {  
	    	files = bcom.getResources().getAssets().list(assetDir);  
	    } catch (IOException e1) {  
	    	return;  
	    }  
	   
	    Log.d("原路径",dir);
	   
	    
	    String rworkpath = dir;
	    
	    // Extracts the last folder name: "/sd/game/data/" gives "data". If hashdir maps "data" to
	    // "\abc", rworkpath becomes "/sd/game/abc".
	    String tempwrok = dir.substring(0, dir.lastIndexOf("/"));
	    tempwrok= tempwrok.substring(tempwrok.lastIndexOf("/")+1, tempwrok.length());
	    if(hashdir.get(tempwrok)!=null)
	    {
	    	rworkpath=dir.substring(0, dir.lastIndexOf("/"));
	    	rworkpath=rworkpath.substring(0,rworkpath.lastIndexOf("/"));
	    	rworkpath=rworkpath+hashdir.get(tempwrok).replace('\\', '/'); 
	    }
	    
	    
	    Log.d("分离路径",tempwrok);
	    Log.d("新路径",rworkpath);
	    
	    
	    
	    
	    File mWorkingPath = new File(rworkpath); 
	   if(!mWorkingPath.exists()){  
	    mWorkingPath.mkdirs();
	   }
	   // Errors are caught per entry, so one failed file is logged and the loop moves on to the
	   // next.
	   for(int i=0;i<files.length;i++){  
		   try {  
			   String fileName = files[i];  
			   if(fileName.contains(".")){//如果是文件  
				  
				   String rFile = fileName;
				   if(hash.get(fileName)!=null)
				   {
					   rFile=hash.get(fileName)+"0";   
				   }
				   
				   File outFile = new File(mWorkingPath, rFile);  
				   if(outFile.exists()) outFile.delete();  
				   InputStream in = null;  
				   if(assetDir.length()!=0)  
					   in = bcom.getAssets().open(assetDir+"/"+fileName);  
				   else 
					   in = bcom.getAssets().open(fileName);  
				   OutputStream out = new FileOutputStream(outFile);  
				   byte[] buf = new byte[1024];  
				   int len;  
				   while((len = in.read(buf))>0){  
					   out.write(buf,0,len);  
				   }  
				   in.close();  
				   out.close();  
			   }else{//如果是目录  
				   if(assetDir.length()==0)  
					   CopyAssets(fileName,dir+fileName+"/",bcom,hash,hashdir);  
				   else 
					   CopyAssets(assetDir+"/"+fileName,dir+"/"+fileName+"/",bcom,hash,hashdir);  
			   }  
		   
		   } catch (FileNotFoundException e) {  
			   e.printStackTrace();  
		   } catch (IOException e) {  
			   e.printStackTrace();  
		   }  
	    }   
	   }  
	/**
	 * Creates the parent folders of SDPath, found by cutting off its last segment, then copies the
	 * asset in 1 KB chunks. Any exception is printed and swallowed.
	 */
	public static void oneCopyAssets(String asPath, String SDPath){  
	  try {
	String[] as = SDPath.split("/");
	String fileName = as[as.length-1];
	String path = SDPath.substring(0, SDPath.length() - fileName.length());
	    File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			} 
	    OutputStream myOutput = new FileOutputStream(SDPath);
	    InputStream myInput =  DRemberValue.BoxContext.getAssets().open(asPath);
	    byte[] buffer = new byte[1024];
	    int length = myInput.read(buffer);
	    while (length > 0) {
	    	myOutput.write(buffer, 0, length);
	    	length = myInput.read(buffer);
	    }
	    myOutput.flush();
	    myInput.close();
	    myOutput.close(); 
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	}
	/**
	 * Same as oneCopyAssets, but the source is a file on the file system.
	 */
	public static void oneCopySd(String asPath, String SDPath){  
		  try {
		String[] as = SDPath.split("/");
		String fileName = as[as.length-1];
		String path = SDPath.substring(0, SDPath.length() - fileName.length());
		    File file = new File(path);
				if(!file.exists()){
					file.mkdirs();
				} 
		    OutputStream myOutput = new FileOutputStream(SDPath);
		    InputStream myInput =   new FileInputStream(new File(asPath));
		    byte[] buffer = new byte[1024];
		    int length = myInput.read(buffer);
		    while (length > 0) {
		    	myOutput.write(buffer, 0, length);
		    	length = myInput.read(buffer);
		    }
		    myOutput.flush();
		    myInput.close();
		    myOutput.close(); 
		  } catch (Exception e) {
		    e.printStackTrace();
		  }
		}
	 /**
	  * Turns a game path into an asset-relative one. The path is lowercased and switched to
	  * backslashes, and its directory is mapped through DRemberValue.dirHash. The file name is
	  * matched against DRemberValue.fileHash values, and the first key whose asset "game/"+dir+key
	  * opens replaces the name; with no match the lowercased name is kept. A path with no
	  * separator makes substring throw, and the method returns "".
	  */
	 public static String HashToFile(String filepath)
	    {
	    	try{
	    	filepath = filepath.replace('/', '\\').toLowerCase();
	        String dir = filepath.substring(0, filepath.lastIndexOf('\\'));
	        dir = DRemberValue.dirHash.get(dir)+'/';
	        String file = filepath.substring(filepath.lastIndexOf('\\')+1);
	        
	        Iterator<Map.Entry<String, String>> iter = DRemberValue.fileHash.entrySet().iterator();
	        while (iter.hasNext()) {
	           Map.Entry entry = iter.next();
	           String key = entry.getKey().toString();
	           String val = entry.getValue().toString();
	           if(file.equals(val))
	           {
	        	   InputStream is = null;
	        	   try {
						 is  = XVal.context.getResources().getAssets().open("game/"+dir+key);
				   }
					catch (Exception e) {
						e.printStackTrace();
					}
					if(is==null)
						continue;
		        	file =key;
		        	try {
		        		is.close();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					break;
	           }
	        }
	        
	        String str = dir+file;
	        Log.e("WEB", "str:"+str);
	        
	        return str ;
	    	}catch(Exception e)
	    	{
	        	e.printStackTrace();
	        	Log.e("WEB", "文件排列:"+e.toString());
	        	return "";
	    	}
	     
	    }
	 /**
	  * Deletes children depth-first and then dir itself; a plain file is simply deleted. It stops
	  * at the first failure and returns false, leaving the remaining entries in place.
	  */
	 public static boolean deleteDir(File dir) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i=0; i<children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return dir.delete();
		}
	 
	 /**
	  * Copies a file in 1 KB chunks and reports progress as chunks*1024/length*100. For example, a
	  * 1500-byte file read in full chunks reports 68 and then 136. The final 200 marks completion,
	  * and an empty file reports only 200. Returns 0 on success and -1 on any exception.
	  */
	 public static int CopySdcardFile(String fromFile, String toFile,copyListener copyLis)
	  {
	   try
	   {
		double length = new File(fromFile).length();
		System.out.println("length:"+length);
		int c;
	    InputStream fosfrom = new FileInputStream(fromFile);
	    OutputStream fosto = new FileOutputStream(toFile);
	    byte bt[] = new byte[1024];
	    int cishu=0;
	    while ( (c = fosfrom.read(bt)) > 0)
	    {
	     fosto.write(bt, 0, c);
	     cishu++;
	     if(copyLis!=null)
	    	 copyLis.copyListener((int)((cishu*1024/length*100.0)));
	    }
	    
	    fosfrom.close();
	    fosto.close();
	    if(copyLis!=null)
	    	copyLis.copyListener(200);
	    return 0;
	 
	   }
	   catch (Exception ex)
	   {
	    return -1;
	   }
	  }
	 /**
	  * Receives the progress values and the completion value 200 from CopySdcardFile.
	  */
	 public interface copyListener
	 {
		 void copyListener(int size);
	 }
}
