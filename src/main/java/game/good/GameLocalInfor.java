/*
 * Holds a lazily created singleton over the private "org_user_info" preferences, storing every
 * value as a string. Building the singleton increments a launch counter stored under "time". Reads
 * of missing keys default to "0".
 */
package game.good;

import android.content.SharedPreferences;

import main.box.data.DRemberValue;

public class GameLocalInfor {

	private SharedPreferences share;
	private static GameLocalInfor gInfor = null;
	private final String TIME_KEY = "time";
	public int time = 0;

	private GameLocalInfor(){
		try {
			share = DRemberValue.BoxContext
					.getSharedPreferences("org_user_info",
							DRemberValue.BoxContext.MODE_PRIVATE);
			String timeString = GetGameInfor(TIME_KEY);
			// A missing key reads as "0", so the first run stores and holds 1. An unparsable
			// stored value jumps to the catch, which sets time to 1 without writing it back.
			time = Integer.valueOf(timeString);
			time ++;
			SetGameInfor(TIME_KEY, time+"");
		} catch (Exception e) {
			time = 0;
			time ++;
		}
	}
	
	public static GameLocalInfor getInstance(){
		if(gInfor == null){
			gInfor = new GameLocalInfor();
		}
		
		return gInfor;
	}
	
	public void SetGameInfor(String key, String value) {

		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String GetGameInfor(String key){
		
		String re = share.getString(key, "0");
		
		return re;
	}
}
