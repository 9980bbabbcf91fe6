/*
 * Reads the stored update type, which defaults to 2. For any type but 1, it flags an update,
 * switches the scene to a forced CheckWeb and returns true.
 */
package game.update;

import android.content.Context;

import meltera.rt.XVal;

import game.scene.newAlone.CheckWeb;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;

public class JumpUpdateAoto {

	public boolean checkForUpdae() {
		boolean isJump=true;
		Context context=XVal.context;
		int type=Integer.valueOf(SPUtils.get(context, "type", 2));//获取更新类型
		if(type!=1){
			SPUtils.put(context, "isup", 1);
			DRemberValue.issave=true;
			XVal.scene=new CheckWeb(true);
		}else{
			// Type 1 leaves the scene unchanged and returns false.
			isJump=false;
		}
		return isJump;
	}

}
