/*
 * Drives one game's download-or-play button. A daemon thread looks up the game's data, and then
 * the shared download controller decides whether the game is finished, queued or downloading. That
 * state is shown as label text on the tip view and as a status on the progress view. The user
 * actions downGame, PauseDown, jixu and update read that label back to choose between launching,
 * starting, pausing or resuming, so the label text is the working state. Download callbacks become
 * Bundles passed to setDownState, which drops any Bundle for another gindex. Callers are expected
 * to run SetMakeLayout before Init, so that Gindex is set before loading.
 */
package game.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import com.orange.org_player_new_alone123.MainActive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.box.DownGame.AUpdateGameFlowersTips;
import main.box.DownGame.AppInforRead;
import main.box.DownGame.BCBackProgressView;
import main.box.DownGame.DDownFileList;
import main.box.DownGame.DDownOverData;
import main.box.DownGame.DGameDataAll;
import main.box.DownGame.DGameDataRe;
import main.box.DownGame.DWaitDownFileList;
import main.box.DownGame.DownPool;
import main.box.DownGame.LDownTaskList;
import main.box.data.DRemberValue;
import main.rbrs.OStreamToRes;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class ADetailGindex {

	public static boolean loading=false;
	/**
	 * Stays null until the loader thread or downGame fills it. Almost every method dereferences
	 * it, so they must run after a successful load.
	 */
	public DGameDataAll data;
	public static final int ADETAILGINDEX_CODE=0;
	private int type;
    public interface DownOrUpdateLinstener{
    	void ischange(boolean changed);
    }
	
	/**
	 * LOCAL and SUCCESS share the value 1 but are compared against different fields: the loader's
	 * mode and its result.
	 */
	private final int LOCAL=1;
	private final int SUCCESS=1;
	private final int FAILED=0;
		
	private BCBackProgressView DownButton;
	private boolean isNew;
	/**
	 * -1 means no game has been chosen yet. In that case the loader skips the lookup and reports
	 * failure.
	 */
	private int Gindex=-1;
	private DownOrUpdateLinstener downListener;
	private Context context;
	private TextView vipPlayH5;
	private MyDownLoadTextTip textProgress;
	/**
	 * Set only by SetMakeLayout. While it is true, a game that is neither finished nor queued gets
	 * the free-download label.
	 */
	private boolean isfree=false;
	private Dialog loadDialog;
	public ADetailGindex(Context ath,DownOrUpdateLinstener downListen,MyDownLoadTextTip tip)
	{
		context=ath;
		downListener=downListen;
		textProgress = tip;
		textProgress.setText("免积分");
		DownButton = new BCBackProgressView(ath);
	}
	/**
	 * Resets the per-game flags and clears data, so the next Init looks the game up again instead
	 * of reusing the previous game's data.
	 */
	public void SetMakeLayout(int gindex)
	{
		loading=false;
		isNew=false;
		isfree=true;
		Gindex=gindex;

		data=null;
	}
	/**
	 * With data already present, the button state is computed right away on the caller's thread.
	 * Otherwise a daemon thread loads in LOCAL mode and calls reLoad itself when it succeeds.
	 */
	public void Init(int types)
	{
		type = types;
		if(data!=null)
		{
			load(downListener,type);
		}
		else
		{
	    	Thread thread=new Thread(new gameLoadData(LOCAL,types));
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void reLoad(){
	  load(downListener, type);
	}
	
	/**
	 * Load failure path. SetMakeLayout also nulls data, so the placeholder object made by the
	 * loader does not survive.
	 */
	public void noDate(int typeForDown)
	{
		 System.out.println("no data  tatada");
		 SetMakeLayout(Gindex);
		
	}
	
	public void load(DownOrUpdateLinstener listener,int type)
	{loadDownLayout(listener,type);
	}
	@SuppressWarnings("deprecation")
	private void loadDownLayout(DownOrUpdateLinstener listener,int types)
	{
		// Games the controller is not actively downloading are checked against the finished list.
		// Active ones fall to the in-progress branch.
		if(!DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex))
		{

			DGameDataRe dr=new DGameDataRe(data.userName, data.gameName, data.msg, data.guid, data.ver, data.picPathBig, data.picPath, data.gindex, data.gindex, data.entergame, data.wordNum, data.size);
     	// A result of 0 means not finished. A result of 1 shows the update label and reports false
     	// to the listener. A result of 3 or any other non-zero value shows "开始游戏". Only 1 and 3
     	// set isNew, which makes DownGame launch from the finished record rather than from the
     	// folder check.
     	int type=DRemberValue.dService.dwonMulControl.FindGameDownOverList(dr,types);

     	if(type!=0)
     	{
     	    DownButton.status=2;
     	   	if(type==1)
     	   	{
     	   		isNew=true;
				listener.ischange(false);
				textProgress.setText("更新");
     	   	}
     	   	else if(type==3)
     	   	{
     	   		isNew=true;
     	   	    listener.ischange(true);
     	   	    //游戏文件包存在
    			DRemberValue.needUp=2;
    			textProgress.setText("开始游戏"); 
    		}
     	   	else
     	   	{
     	   	isNew=false;
     	   	listener.ischange(true);
		//游戏文件包存在
		DRemberValue.needUp=2;
		textProgress.setText("开始游戏"); 
     	   	}
     	}
     	else
     	{
     		listener.ischange(true);
    		 // For an unfinished game, a waiting entry shows the queued label. If there is no
    		 // entry and isfree is false, the label is left unchanged.
    		 if(LDownTaskList.getInstance().isContainThisGame(data.gindex))
    		 {
    		     textProgress.setText("排队中");
					DownButton.status=0;
    		 }
    		 else
    		 {
    		    	if(isfree)
    		    	{
        				textProgress.setText("下载(近期新作免积分下载)");
        				DRemberValue.needUp=2;
        				DownButton.status=0;
        				
    		    	}
    		 }
     	}
		}
		else{
			int p;
	   		
			    			textProgress.setText("下载中...");
					        	
					        		DDownFileList dfl=new DDownFileList(data.guid,data.ver+"", data.gameName, data.msg, data.UseBitmap(),data.picPath,data.gindex);
					        		dfl.nowLength=0;
					        		// nowLength was just set to 0, so p is 0 (0/size*100). If size
					        		// is 0, the float division gives NaN, and the int cast also
					        		// yields 0.
					        		p=(int) (dfl.nowLength*1.0F/data.size*1.0F*100.0F);
					        		// A type 2 task is shown as paused with needUp=1. A type 1
					        		// task gets a downDes built from the current and total sizes
					        		// and shows the connecting label.
					        		if(DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex).type==2)
					        		{
						        			    			textProgress.setText("暂停中...");
										        		DRemberValue.needUp=1;
					        		}
					        		else if(DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex).type==1)
					        		{
					        			dfl.downDes="1"+OWRFile.FileSize(dfl.nowLength)+"//"+OWRFile.FileSize(data.size)+"//"+dfl.speed;
						        			    			textProgress.setText("连接中...");
					        		}
					        			DownButton.status=1;
					        			
										DownButton.setValue(p);
						     
					        		// Passing false skips the initial "preparing" Bundle and only
					        		// registers the progress and finish callbacks.
					        		downControl(dfl,false);
		}if(!textProgress.getText().toString().equals("开始游戏"))textProgress.setText(textProgress.getText()+"肛");
	
	}
	/**
	 * Only the "开始游戏" label tries to launch. There are two routes: the finished record when isNew
	 * is true, or otherwise an existing game folder. If both fail, the label becomes "error" and
	 * execution still falls through to Down.
	 */
	private void DownGame()
	{
		if(textProgress.getText().toString().equals("开始游戏"))
		{
			if(data==null||data.gameName==null)return;
			if(isNew&&DRemberValue.dService.dwonMulControl.getDownOverGame(data.gindex)!=null)
			 {
				System.gc();
				XGameValue.GameName=data.gameName;
				XGameValue.GameGindex=data.gindex;
				//跳转到游戏页面
				Date now=new Date();
				// The launch time is stored on the finished record in this pattern and written
				// back to its file.
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",Locale.CHINA);
				String nowTime=df.format(now);
				DDownOverData dOverData=DRemberValue.dService.dwonMulControl.getDownOverGame(data.gindex);
				if(dOverData!=null)
				{
				dOverData.LGameTime=nowTime;
				dOverData.finishDownTime="1";
				dOverData.WriteDownOverFile();
				}
				DRemberValue.gameDataLack=false;
				// The shared map is cleared first. GetHashRes then fills the record's resFiles,
				// and only after that is the shared map pointed at it, so the player reads this
				// game's resources.
				XGameValue.resMap.clear();
				DRemberValue.dService.dwonMulControl.getDownOverGame(data.gindex).GetHashRes();
				XGameValue.resMap=DRemberValue.dService.dwonMulControl.getDownOverGame(data.gindex).resFiles;
				XGameValue.stos = new OStreamToRes();
				XGameValue.isNew=true;
				Intent intent = new Intent();
				
				intent.setClass(context, OrgPlayerActivity.class);
				((Activity) context).startActivity(intent);
				return;
			}
			if(DRemberValue.gameFileExist(DRemberValue.upPathBase+data.gameName+"/"))
			  {
				System.gc();
				XGameValue.GameName=data.gameName;
				XGameValue.GameGindex=data.gindex;
				//跳转到游戏页面
				Date now=new Date();
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",Locale.CHINA);
				String nowTime=df.format(now);
				DDownOverData dOverData=DRemberValue.dService.dwonMulControl.FindOldGameDownOver(data.guid, data.ver);
				if(dOverData!=null)
				{
				dOverData.LGameTime=nowTime;
				dOverData.finishDownTime="1";
				dOverData.WriteDownOverFile();
				}
				DRemberValue.gameDataLack=false;
				XGameValue.resMap.clear();
				XGameValue.resMap=DRemberValue.source.resFiles;
				Intent intent = new Intent();
				intent.setClass(context, OrgPlayerActivity.class);
				
				
				context.startActivity(intent);
				return;}
			else
			{
		    textProgress.setText("error"); 
			}
		}
		// Reached when the label is not "开始游戏" or when neither launch route applied.
		Down();
	}
	

	
	private void Down()
	{

		// Does nothing until AppInforRead.localGameOver is true.
		if(AppInforRead.localGameOver)
		{
			
				if(!isStoreEnough())
				{
					// The message asks for 1000+size*2 bytes, formatted. For example, a size of
					// 1,000,000 shows about 2 MB.
					textProgress.setText("空闲存储需要大于"+android.text.format.Formatter.formatFileSize(context, 1000+data.size*2));
				}
				else
				{
				DDownFileList dfl=new DDownFileList(data.guid,data.ver+"", data.gameName, data.msg,data.UseBitmap(),data.picPath,data.gindex);
				dfl.gameData=new DGameDataRe(data.userName, data.gameName, data.minMsg, data.guid, data.ver, data.picPathBig, data.picPath, data.gindex, data.price, data.entergame, data.wordNum, data.size);
				dfl.gameData.writeGameCache();
        		// If the controller accepts the task, it starts with a fresh "preparing" state.
        		// Otherwise a waiting entry is queued, unless the game is already queued or
        		// downloading.
        		if(DRemberValue.dService.dwonMulControl.AddDownTask(dfl,true))
        		{	
        		   downControl(dfl,true);
        		}
        		else
        		{	
        		DWaitDownFileList d=new DWaitDownFileList(data.guid,data.ver+"", data.gameName, data.msg,data.UseBitmap(),data.picPath,data.gindex);
           		 if(LDownTaskList.getInstance().isContainThisGame(d.gindex)||DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex))
           		 {
           			DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex);
           		 }
           		 else
           		 {
					LDownTaskList.getInstance().addOneTask(d);
					textProgress.setText("排队中");
					DownButton.status=0;
				}
        		} 
				}
		}
	}
	
	
	/**
	 * 获取下载进度
	 */
	public void downControl(DDownFileList dfl,boolean isInit)
	{
		if(isInit){
			Bundle b = new Bundle();
			b.putInt("status", -1);
			b.putInt("progress", 0);
			b.putInt("gindex", dfl.gindex);
			b.putString("guid", dfl.GUID);
			b.putInt("ver", dfl.ver);
			setDownState(b);
		}
		for(int i=0; i<DRemberValue.dService.dwonMulControl.dwonList.size();i++){
		DRemberValue.dService.dwonMulControl.dwonList.get(i).SetDownProgress(new DownPool.OnDownProgress() {
			
			@Override
			public void OnGet(DDownFileList d) {
				// Only running tasks (type 1) report progress. For example, nowLength 25 of
				// maxLength 100 gives 25. The label itself shows the downDes text.
				if(d.type==1){
				 int p=(int) (d.nowLength*1.0F/d.maxLength*1.0F*100.0F);
				Bundle b = new Bundle();
				b.putInt("status", 1);
				b.putInt("progress", p);
				b.putInt("gindex", d.gindex);
				b.putString("guid", d.GUID);
				b.putInt("ver", d.ver);
				b.putString("sp", d.downDes);
				setDownState(b);
				}
			}
		});

		DRemberValue.dService.dwonMulControl.dwonList.get(i).SetFinishProgress(new DownPool.onFinishDown() {
			
			@Override
			public void OnFinish(DDownFileList d) {
				Bundle b = new Bundle();
				b.putInt("status", 3);
				b.putInt("progress", 100);
				b.putInt("gindex", d.gindex);
				b.putString("guid", d.GUID);
				b.putInt("ver", d.ver);
				// Setting isNew here makes the next "开始游戏" press take the finished-record route in
				// DownGame.
				isNew=true;
				setDownState(b);
			}
		});
		}
	}
	public void addNewDownOverGame(DDownFileList data)
	{
	      // Builds a finished-game record from the download's base folder plus "/game.in" and
	      // appends it to the shared list.
	      DDownOverData dOverData=new DDownOverData(data.BasePath+"/game.in");
	      DRemberValue.DownGameList.add(dOverData);
	}
	
	
	/**
	 * Maps status codes to label text, label colour and button status: -1 means preparing, 1 shows
	 * the speed text, 2 means paused, 3 means finished, 4 means waiting for Wi-Fi with the size
	 * appended, and 5 returns to download. Any other code is ignored. data must be non-null.
	 */
	@SuppressWarnings("deprecation")
	private void setDownState(Bundle b)
	{
		int pro=b.getInt("progress");
		System.out.println(pro);
		int status = b.getInt("status");
		int gindex = b.getInt("gindex");
		Log.d("DOWN", "下载回调");
		System.out.println("下载回调："+status);
		if(data.gindex == gindex){
		if(status==-1)
		{
			textProgress.setText("正在准备连接服务器");
			textProgress.setTextColor(Color.WHITE);
			DownButton.status=0;
		}
		else if(status==1)
		{
			String sp = b.getString("sp");
			textProgress.setText(sp);
			textProgress.setTextColor(Color.WHITE);

			DownButton.status=1;
			
		}
		else if(status==2)
		{
			textProgress.setText("暂停中...");
			textProgress.setTextColor(Color.BLACK);
			DownButton.status=1;

		}
		else if(status==3)
		{
			textProgress.setText("开始游戏");
			textProgress.setTextColor(Color.WHITE);
			
			DownButton.status=2;
		
		}
		else if(status==4)
		{
			textProgress.setTextColor(Color.BLACK);
			textProgress.setText("等待WIFI网络后自动继续下载/"+data.size);
			DownButton.status=1;

		}
		else if(status==5)
		{
			textProgress.setText("下载");
			textProgress.setTextColor(Color.BLACK);
			DownButton.status=0;
		
		}
		}
	
	
	}
	public boolean isStoreEnough()
	{
		return 	CheckStorage();	
	}
	
	private boolean CheckStorage() //判断存储空间
	{
		
		 long useful=MainActive.getSDAvailableSize();
		// Passes only when available space is at least data.size.
		return useful>=data.size;
		
	}
	
	/**
	 *弹出游戏缺失信息
	 */
	public void ReWarnDialog(){
		// A one-button warning whose button only dismisses it.
		new AlertDialog.Builder(context)
		 .setTitle("您的游戏数据包缺失，建议您重新下载游戏。")
		 .setPositiveButton("我知道了",new android.content.DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
				  
			  }}).show();  
		
		return;
	}
    
	public void update(){
		 // pos is an index into DRemberValue.DownGameList, or -1 on failure. The inner callbacks
		 // capture it.
		 int pos = DRemberValue.dService.dwonMulControl.UpdateGame(data.gindex);
		 System.out.println("pos"+pos);
		 if(pos == -1){
			 System.out.println("更新失败");
			 textProgress.setText("更新失败");
		 }else{
			 System.out.println("开始更新");
			 textProgress.setText("开始更新");
        final  AUpdateGameFlowersTips aUpdateGameFlowersTips = new AUpdateGameFlowersTips(context,new AUpdateGameFlowersTips.UpdateEvent() {
			
			@Override
			public void onUpdateEvent(final int gc) {
				System.out.println("ADetailGindex.update().new UpdateEvent() {...}.onUpdateEvent()");
		        // Both callbacks are attached before UpdateGame is called, so they are in place
		        // when it reports. On start, the chosen count is stored and the button state is
		        // recomputed.
		        DRemberValue.DownGameList.get(pos).SetDownData(new DDownOverData.onStartDownData() {
					
					@Override
					public void OnDown() {
						data.gameFlowerCon = gc;
						reLoad();
					}
				});
		        DRemberValue.DownGameList.get(pos).SetFailUpdate(new DDownOverData.onFailUpdate() {
					
					@Override
					public void OnDo() {
						if(loadDialog != null){
							loadDialog.cancel();
						}
						System.out.println("游戏更新失败");
						 textProgress.setText("游戏更新失败");
					}
				});
				DRemberValue.DownGameList.get(pos).UpdateGame(data);
			}
		});
        aUpdateGameFlowersTips.show(data.gindex);
		 }
	}
	public void downGame(){
		// Any label containing "下载", including "下载中...", as well as the start and queued labels,
		// goes to DownGame. Every other label toggles the active task between paused and running.
		if(textProgress.getText().toString().contains("下载")||
				textProgress.getText().toString().equals("开始游戏")||
				textProgress.getText().toString().equals("排队中")){//下载/更新按钮按下
			DownGame();
		}else{
			if(data==null){
			//更新数据
			 data=new DGameDataAll();
			 // Restores data from the cache for the game set in XGameValue when this object has
			 // none.
			 data.ReadCache(XGameValue.GameGindex);
			}
			DDownFileList dfl=DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);
			try
			{
				
			  if(dfl.type==2)
			  {
				 DRemberValue.dService.dwonMulControl.reStartOneTask(dfl);
				 textProgress.setText(dfl.downDes);
			  }
			  else if(dfl.type==1){
				  DRemberValue.dService.dwonMulControl.pauseOneTask(dfl);
					textProgress.setText("暂停中...");
			   }
			}catch(Exception e)
			{
				// Any exception in the toggle is printed and ignored, including the
				// NullPointerException raised when there is no active task.
				System.err.println(e.toString());
			}
		}
	}
	
	public void PauseDown(){
		// Acts only while the label shows an in-progress state, and pauses only a running (type 1)
		// task.
		if(!textProgress.getText().toString().contains("下载")&&
				!textProgress.getText().toString().equals("开始游戏")&&
				!textProgress.getText().toString().equals("排队中")){
			DDownFileList dfl=DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);
			if(dfl == null){
				System.out.println("df1 is null");
				return;
			}
    		if(dfl.type==1)
    		{
    		DRemberValue.dService.dwonMulControl.pauseOneTask(dfl);
    		textProgress.setText("暂停中...");
    		}
    	}
	}
	public void jixu(){
		if(!textProgress.getText().toString().contains("下载")&&
				!textProgress.getText().toString().equals("开始游戏")&&
				!textProgress.getText().toString().equals("排队中")){
        			DDownFileList dfl=DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);
        		  // Resumes only a paused (type 2) task and shows its downDes.
        		  if(dfl!=null&&dfl.type==2)
        		  {
        			 DRemberValue.dService.dwonMulControl.reStartOneTask(dfl);
        			 textProgress.setText(dfl.downDes);
        		  }    
		}
	}
	   /**
	    * Its own type field shadows the outer one. LOCAL lookups leave an empty object on a miss.
	    * Other lookups fetch the config from the network on a miss and write the cache on a hit.
	    */
	   class gameLoadData implements Runnable
	   {
	    	int type;
	    	int typeForDown;
	    	public gameLoadData(int t,int ty)
	    	{
	    		type=t;
	    		typeForDown = ty;
	    	}
	    	@Override
	    	public void run()
	    	{
	        int what=FAILED;
	    	try
	    	{
	    		if(Gindex!=-1)
	    		{
	    			// In both branches this object is replaced by the lookup result.
	    			data=new DGameDataAll();
	    		  if(type==LOCAL)
	    		  {
	    			
	    			 data=DRemberValue.FindGameForGuid(Gindex+"",typeForDown);
	    			 if(data==null)
	    			 {
	    			 data=new DGameDataAll();
		    		
	    			 //没找到本地数据
	    			 what=FAILED;
	    			 }
	    			 else
	    			 {
	    			 what=SUCCESS;
		    		
	    			 }
	    		  }
	    		  else 
	    		  {
	    		  data=DRemberValue.FindGameForGuid(Gindex+"",typeForDown);
	    		  if(data==null)
	    			{
	    			 what=FAILED;
		    		 AppInforRead.LoadOrgConfigFromNet(context);

	    			}
	    			else
	    			{
	    			 what=SUCCESS;
		    		 data.WriteCache();
	    			}
	    		 }
	    		
	    		}
	    		
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		what=FAILED;
	    	}
	    	if(what==SUCCESS)
	    	{
	    		//加载下载布局
	    		  	 System.out.println("SUCCESS");
	
	    		// Runs on this worker thread and uses the outer type stored by Init, not this
	    		// runnable's mode.
	    		reLoad();
	    		 
	    	}
	    	else//信息加载失败
	    	{
	    		 noDate(typeForDown);
	    	}
	    }
	    
	}

}
