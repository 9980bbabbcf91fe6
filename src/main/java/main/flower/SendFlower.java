/*
 * Holds flower-related broadcast action names and result codes, and reads and writes small binary
 * files through OWRFile. SetGameConsFlowers writes a per-game file under CachePath with the
 * FLOWERS_PASS header followed by a count. ReadDownOverFlowersCon reads a count from a game's
 * fc.in only when its header matches that string. GetIsOldGame compares the header string of a
 * game's game.in with two known markers.
 */
package main.flower;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class SendFlower {
	
	public static boolean isOpenAllgame=false;
	
	public static final String FLOWERACTION = "game_flower_by_me";//单机-跳转回来发送鲜花广播
	public static final String GAMEALLFLOWERACTION = "game_have_flowers";//单机-跳转回来同步游戏剩余鲜花数值
	public static final String COIN_BUY_FLOWERS = "rainbow_buy_flower";//彩虹砖   购买鲜花关闭彩虹砖activity
	public static final String FLOWERS_PASS = "orgflw";
	public static final int FAIL_FLOWERS = -909;
	public static final int SUCCESS_FLOWERS = 1;
	public static final int SUCCESS = 1;
	
	public static final int MAX_FLOWER = 999;//游戏记录鲜花最大值
	public static final String CachePath = DRemberValue.PathBase + "flower/";
	public static void SetGameConsFlowers(int gindex, int MaxHaveFlowerCount) {
		String perCountPath = CachePath + gindex + ".Config";
		File cachePath = new File(perCountPath);
		if (cachePath.exists()) {
			// Removes any earlier file for this game before the header and count are written.
			cachePath.delete();
		}

		List<Byte> data = new ArrayList<Byte>();
		OWRFile.writeString(SendFlower.FLOWERS_PASS, data);
		OWRFile.writeInt(MaxHaveFlowerCount, data);
		OWRFile.writeFile(perCountPath, data);
	}
	
	public static int ReadDownOverFlowersCon(int gindex) {
		// Stays -1 when the file is missing, its header is not FLOWERS_PASS, or reading throws.
		int result = -1;
		String path = DRemberValue.upPathBase + gindex + "/fc.in";
		File cachePath = new File(path);
		if(cachePath.exists())
		{
			try {
				OWRFile rbrf = new OWRFile(path,true);
				if (rbrf.readMs().equals(SendFlower.FLOWERS_PASS)) {
					result = rbrf.read_int32();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 读取游戏目录下game.in的文件头
	 * @param path
	 * @return
	 */
	private static String ReadGameOverMs(String path)
	{
		
		OWRFile rbrf = new OWRFile(path+"game.in",true);
		String str="";
		try
		{
			// The reader is built before the existence check, and close_read runs only when the
			// file exists and its header reads without error.
			File cachePath = new File(path+"game.in");
		     if (cachePath.exists()) {
		          str = rbrf.readMs();
		          rbrf.close_read();
			}
		     return str;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			str = "";
		}
		return str;
	}
	
	/**
	 * 判断游戏版本  true：老版本
	 * @param path
	 * @return
	 */
	public static boolean GetIsOldGame(String path) {
			 boolean isold=false;
	   		try {
	   			// ReadGameOverMs opens and reads the file again for the second comparison. Any
	   			// other header, including the empty string from a missing file, leaves the result
	   			// false.
	   			if(ReadGameOverMs(path).equals("ORGDAT"))
	   			{
	   				isold=true;
	   			} else if(ReadGameOverMs(path).equals("ORGFAT")) {
	   				isold=false;
	   			}
	   		} catch (Exception e) {}
	   		return isold;
	   	}
}
