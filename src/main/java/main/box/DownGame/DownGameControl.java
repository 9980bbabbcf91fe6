/*
 * Runs game downloads, one DownPool per download, and answers lookups in the finished-games list.
 * MakeDownPool builds a pool for every entry already in the service's DownFileList, marks those
 * entries paused, and starts a thread. Each second that thread moves the next waiting game from
 * LDownTaskList into an active download while DownFileList holds fewer than MAXTASK entries. The
 * polling thread and callers share the static DRemberValue.dService.DownFileList and
 * DRemberValue.DownGameList. Call MakeDownPool once before StartDownTask, because each call starts
 * another endless thread.
 */
package main.box.DownGame;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

public class DownGameControl{

	/**
	 * Passed to the constructor of every DownPool created here.
	 */
	public static final int MAX = 4;

	/**
	 * Limits DownFileList size for the polling thread and dwonList size for hidden adds. With 1, a
	 * second download is never started automatically.
	 */
	public static final int MAXTASK = 1;
	
	/**
	 * Holds one pool per download in the order they were added. removeDownPool indexes into it by
	 * position.
	 */
	public List<DownPool> dwonList = new ArrayList<DownPool>();

	public void MakeDownPool() {
		for(int i = 0 ;i <DRemberValue.dService.DownFileList.size(); i++){
			// Marks the entry paused. pauseOneTask uses 2 for paused and reStartOneTask uses 1 for
			// running.
			DRemberValue.dService.DownFileList.get(i).type = 2;
			DownPool dPool = new DownPool(MAX);
			dPool.addDownTask(DRemberValue.dService.DownFileList.get(i));
			dPool.data.REReadDownFile();
			dwonList.add(dPool);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop never exits. An interrupt is only printed, and the sleep repeats.
				while(true){
					try{
						Thread.sleep(1000);
					} catch (InterruptedException e){
						e.printStackTrace();
					}
					if(isCanAddTask()){//判断是否小于组件里设置的任务数，如果小于，就允许添加任务--->不小于，直接跳过
						if(LDownTaskList.getInstance().downTaskList.size()!=0){//判断待下载数量不为0 ，为0跳过
							DWaitDownFileList downMgame = LDownTaskList.getInstance().downNextGame();//获取待下载的下一个任务
							if(downMgame!=null){//判断如果不为空
								// Builds an active download entry from the waiting record, with
								// the version turned into a string.
								DDownFileList downFile = new DDownFileList(downMgame.guid,downMgame.ver+"",
										downMgame.title,downMgame.msg,downMgame.UseBitmap(),downMgame.picPath,downMgame.gindex);
								// Passes toHide false, which skips AddDownTask's limit and
								// duplicate checks; isCanAddTask above already applied the limit.
								// That path always returns true, so the waiting entry is then
								// deleted.
								if(DRemberValue.dService.dwonMulControl.AddDownTask(downFile,false)){	//如果执行成功可以返回正在下载列表
									LDownTaskList.getInstance().deleteTask(downMgame.gindex,downMgame.ver);
									try{
										System.out.println("DownGameControl.MakeDownPool()");
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}).start();
	}

	public void StartDownTask() {
		for(int i = 0; i < dwonList.size(); i++){
			dwonList.get(i).startTask();
		}
	}

	/**
	 * With toHide false, always adds the download, starts it, and returns true. With toHide true,
	 * returns false when dwonList already has MAXTASK pools or the gindex is already downloading.
	 * For example, with MAXTASK 1 and one pool, the call returns false.
	 */
	public boolean AddDownTask(DDownFileList dFileList,boolean toHide){
			boolean isTrue = true;
			if(toHide ==false){
				DRemberValue.dService.DownFileList.add(dFileList);
				DownPool dPool = new DownPool(MAX);
				dPool.addDownTask(dFileList);
				dPool.startTask();
				dwonList.add(dPool);
			} else {
				if(MAXTASK <= dwonList.size() || FindGameForGameList(dFileList.gindex)){
					isTrue = false;
					return isTrue;
				} else {
					DRemberValue.dService.DownFileList.add(dFileList);
					DownPool dPool = new DownPool(MAX);
					dPool.addDownTask(dFileList);
					dPool.startTask();
					dwonList.add(dPool);
					return isTrue;
				}
			}
			return isTrue;
	}

	public boolean FindGameForGameList(int gindex){
		boolean istrue = false;
		for(int i = 0; i <DRemberValue.dService.DownFileList.size(); i++) {
			if(DRemberValue.dService.DownFileList.get(i).gindex ==gindex) {
				istrue = true;
				return istrue;
			}
		}
		return istrue;
	}
	
	/**
	 * Returns 3 for a current isNew copy, 1 when it needs an update, 2 when only a non-new copy
	 * has the gindex, and 0 when nothing matches or the list is null. For example, with game ver
	 * 5: an unflagged isNew entry at ver 5 gives 3, and one at ver 4 gives 1.
	 */
	public int FindGameDownOverList(DGameDataRe game,int type){
		if(DRemberValue.DownGameList != null){
			for(int i=0;i<DRemberValue.DownGameList.size();i++){
				// Flags each entry as needing an update, but only entries scanned up to the match.
				if((type == 3 && DRemberValue.type == 2) || (type == 1 && (DRemberValue.type == 2 || DRemberValue.type == 3))){	
					DRemberValue.DownGameList.get(i).isNeedUpdate = true;
				}
				DRemberValue.DownGameList.get(i).GetGameUpDateSign();
				if(DRemberValue.DownGameList.get(i).gindex == game.gindex && 
						DRemberValue.DownGameList.get(i).isNew){
					if(!DRemberValue.DownGameList.get(i).isNeedUpdate &&
							DRemberValue.DownGameList.get(i).ver >= game.ver){
						//在下载完成游戏列表找到，而且版本号等于最新版本，就不需要更新，返回3，
						return 3;
					} else {
						//在下载完成游戏列表找到，而且版本需要更新，返回1
						return 1;
					}
				}
			}
			
			// Reached only when no isNew entry matched, so any entry with this gindex counts as
			// old.
			if(FindOldGameDownOverListGindex(game.gindex)){
				//找到旧游戏，返回2
				return 2;
			} else {
				//都没找到，返回0
				return 0;
			}
		} else {
			//下载完成游戏列表为空，返回0
			return 0;
		}
		

		
	}
	
	/**
	 * Returns the index of the first isNew entry with this gindex, or -1.
	 */
	public int UpdateGame(int gindex){
		int index = -1;
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).gindex == gindex
					&& DRemberValue.DownGameList.get(i).isNew){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public boolean FindOldGameDownOverListGindex(int gindex){
		boolean istrue = false;
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).gindex == gindex){
				istrue = true;
			}
		}
		return istrue;
	}
	
	public boolean FindOldGameDownOverList(String guid,int ver){
		boolean istrue = false;
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).guid.equals(guid) &&
					DRemberValue.DownGameList.get(i).ver == ver){
				istrue = true;
			}
		}
		return istrue;
	}
	
	public DDownOverData FindOldGameDownOver(String guid,int ver){
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).guid.equals(guid) &&
					DRemberValue.DownGameList.get(i).ver == ver){
				return DRemberValue.DownGameList.get(i);
			}
		}
		return null;
	}
	
	public void removeOverListGame(int gindex){
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).gindex == gindex){
				// The i-- re-checks the element that shifts into slot i, so adjacent matches are
				// all removed.
				DRemberValue.DownGameList.remove(i--);
			}
		}
	}
	
	public void removeOverListGame(String Guid){
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).guid.equals(Guid)){
				DRemberValue.DownGameList.remove(i--);
			}
		}
	}
	
	public DDownOverData getDownOverGame(int gindex){
		for(int i=0;i<DRemberValue.DownGameList.size();i++){
			if(DRemberValue.DownGameList.get(i).gindex == gindex &&
					DRemberValue.DownGameList.get(i).isNew){
				return DRemberValue.DownGameList.get(i);
			}
		}
		return null;
	}
	
	public DDownFileList getDowningGame(int gindex){
		for(int i=0;i<DRemberValue.dService.DownFileList.size();i++){
			if(DRemberValue.dService.DownFileList.get(i).gindex == gindex){
				return DRemberValue.dService.DownFileList.get(i);
			}
		}
		return null;
	}

	public void removeDownPool(int position) {
		// Positions at or beyond the size are ignored. The pool is disposed before it is dropped.
		if(dwonList.size() > position){
			dwonList.get(position).disposeDownPool();
			dwonList.remove(position);
		}
	}

	public void AutoRegainDwon() {
		for(int i = 0;i<dwonList.size(); i++){
			// Sets every pool to type 1, the running value.
			dwonList.get(i).data.type = 1;
		}
	}

	private boolean isCanAddTask(){
		// Counts DownFileList entries, not pools in dwonList.
		if(MAXTASK<=DRemberValue.dService.DownFileList.size()){
			return false;
		} else{
			return true;
		}
	}

	public void pauseOneTask(DDownFileList dataDf){
		for(int i=0;i<DRemberValue.dService.DownFileList.size();i++){
			if(DRemberValue.dService.DownFileList.get(i).gindex == dataDf.gindex){
				DRemberValue.dService.DownFileList.get(i).type = 2;
			}
		}
	}

	public void reStartOneTask(DDownFileList dataDf){
		for(int i=0;i<DRemberValue.dService.DownFileList.size();i++){
			// Leaves only this gindex running: matches get 1 and every other entry gets 2.
			if(DRemberValue.dService.DownFileList.get(i).gindex == dataDf.gindex){
				DRemberValue.dService.DownFileList.get(i).type = 1;
			}else {
				DRemberValue.dService.DownFileList.get(i).type = 2;
			}
		}
	}
}
