/*
 * Loads Data/Game.bin0 under GamePath in one constructor pass: header, system settings, project
 * name, every story and, from data version 104, the float button list, raising the loading
 * progress as it goes. The reads must follow the file layout exactly, since each consumes bytes
 * from the shared OWRFile position.
 */
package game.data;

import android.util.Log;

import main.hot.HotPath;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.GameLoadView;

public class DMain {
	public DHeader Headr;
	public DSystem System;
	public String ProjectName;
	public DStory[] Stories;
    public DFloatButtonData[] flaotButtonData;

	public DMain() {
		OWRFile read = new OWRFile(new StringBuilder(String.valueOf(XGameValue.GamePath))
				.append("Data/Game.bin0").toString());
		Headr = new DHeader(read);
		GameLoadView.Loadproess+=0.3f;
        System = new DSystem(read);
        GameLoadView.Loadproess+=0.8f;
		read.m_rpos += 4;// 跳过4只字节
		ProjectName = read.read_string();
		int story_num = read.read_int32();
		java.lang.System.out.println("story_num" + story_num);
		Stories = new DStory[story_num];
		// Progress steps total 0.3 + 0.8 + 98.8 = 99.9; with 30 stories each adds about 3.29.
		float n=98.8f / (float) story_num * 1.0f;
		XGameValue.hotPath=new HotPath();
		for (int i = 0; i < story_num; i++) {
			// Each story is preceded by an int that is read and discarded.
			read.read_int32();
			Stories[i] = new DStory(read);
            GameLoadView.Loadproess+=n;
		}
		Log.d("WEB","STORY OVER");
		XGameValue.hotPath.makeHotPath();
		if(XGameValue.DataVersion>=104){
			int size=read.read_int32();
            flaotButtonData=new DFloatButtonData[size];
			for(int i=0;i<size;++i){
                flaotButtonData[i]=new DFloatButtonData(read);
			}
		}
		read.close_read();
	}

	public DStory GetStory(int Id) {
		for (DStory s : Stories)
			if (s.Id == Id)
				return s;
		return null;
	}

	public int[] GetStory(int Id, int get) {
		for (int i = 0; i < Stories.length; i++) {
			if (Stories[i].Id == Id) {
				// Returns the story's index and the total count, e.g. {2, 5} for the third of
				// five; null when no Id matches.
				return new int[] { i, Stories.length };
			}
		}
		return null;
	}

	public void Dispose() {
		for (int i = 0; i < Stories.length; i++) {
			for(int j=0;j<Stories[i].Events.length;j++){
				try{
				if (Stories[i].Events != null
						&& Stories[i].Events[j].Argv != null){
					for (int k = 0; k < Stories[i].Events[j].Argv.length; k++) {
						Stories[i].Events[j].Argv[k] = null;
					}
				}
				}catch(Exception e){}
				Stories[i].Events[j]=null;
			}
			Stories[i] = null;
		}
		Stories = null;
	}
}
