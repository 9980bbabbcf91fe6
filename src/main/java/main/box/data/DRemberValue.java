/*
 * Holds the app's shared static state and the routines that fill it. BoxInit must run after
 * BoxContext is set. It reads string resources into the menu flags and pack type, loads goods and
 * settings from XML files in assets, and builds the storage paths. It also creates the game source
 * and the download service. The other methods work under upPathBase: ReadNewDownList sorts partial
 * downloads, MakerGameList rebuilds DownGameList and ReadNewDownOverList appends to it, so
 * MakerGameList has to run first. FindGameForGuid asks the web service for game details, and
 * getZengliang sizes an update against the local game file.
 */
package main.box.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.orange.org_player_new_alone442885.R;

import weldavan.game.scene.SBase;

import game.good.DGoods;
import game.update.MyDownLoadTextTip;
import game.update.UpdateForAlone;
import game.update.Upinfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import main.alipay.Aplipayinfo;
import main.box.DownGame.BDownCheck;
import main.box.DownGame.DDownFileList;
import main.box.DownGame.DDownOverData;
import main.box.DownGame.DGameDataAll;
import main.box.DownGame.DownService;
import main.box.DownGame.OGeneralMethod;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/***********************************************************/
//
/**这个类可以持有静态的值
/**
/***********************************************************/
public class DRemberValue
{
	/**游戏价格**/
	public static List<DGoods> goods_old=null;
	/**
	 * Filled by GetGoods from the "good" elements of assets/OrgGoods.xml.
	 */
	public static List<DNewDoods> goods=null;
	/**app id **/
	public static String TD_APP_ID;
	public static String TD_CHANNEL_ID;
	public static Context BoxContext;
	public static Bitmap LoadBitmap;
	public static int storyId=0;
	public static int storyPoi=0;
	public static DDeviceInfor device;
	public static int ver=0;
	public static String guid;
	public static Aplipayinfo aplipayinfo;
	public static String gindex; //游戏ID
	public static String gameName;
	public static SBase tempSence;
	public static DGameSource source;
	public static String[] org_menu_te;//显示菜单
	/**
	 * Starting value only; BoxInit rebuilds it with the org_gindex resource as a subfolder.
	 */
	public static String PathBase=Environment.getExternalStorageDirectory()+"/AvgOrangeNewAloneZFB/";
	public static HashMap<String, String> zyInfo;//知音信息
	/**游戏资源是否有缺失，0不缺失**/
	public static boolean gameDataLack=false;
	/**
	 * Set to true by BoxInit when packSizeType is 1; BoxInit never sets it back to false.
	 */
	public static boolean sourceFromAssets=false;//是否是否是从assets里拿
	
	public static boolean isClear=false;
    /** 判断当前的游戏引擎是游戏模式还是看图模式**/
	public static int gameSuatus;
	
	public static List<Integer> duangGames=new ArrayList<Integer>();
	
	public static HashMap<String, String> fileHash;
	public static HashMap<String, String> dirHash;
	/**
	 * PathBase plus "update/"; every game folder scanned by the list-reading methods lives
	 * directly under it.
	 */
	public static String upPathBase;
	public static String isTV;
	public static boolean shouOrgMenu=false;
	/**是否联网**/
	public static boolean HaveWeb=true;
	public static String laString;
	public static int TagIndex;
	
	public static long orangeTake;
	
	public static int type;
	
	//是否在wifi环境下//
	public static boolean inWifi = false;//是否在wifi环境下
	/**升级显示列表**/
	public static List<Upinfo> listInfo;
	
	/**下载完成的游戏列表**/
	public static List<DDownOverData> DownGameList;
	/**是否定制版本(升级默认显示文本带不带|1为定制版本0则是原始的)**/
	public static int needUp;
	
	/**一个全局的监听**/
	public static MyDownLoadTextTip.onTextChangeListener listener=null;//升级显示汉语
	
	//是否下载游戏列表还是显示已下载游戏列表true显示下载列表，false显示已下载假设仅仅下载打包一个游戏，false隐藏框体（原始true）
	public static boolean IsGameList=true;
	
	/**
	 * Its DownFileList receives the partial downloads that ReadNewDownList finds complete.
	 */
	public static DownService dService;
	/**获得下载文件名删除临时文件**/
	public static List<String> delete = new ArrayList<String>(); 
	
	public static boolean update=false;//是否是升级更新
	/**升级文件有没有保存**/
	public static boolean issave=false;
	public static boolean makeIsUp=true;//先升级了再制作游戏还是现在制作游戏
	public static boolean isshow=false;//没升级此值无效，是否有人工升级配置教程
	/**上具升级标示**/
	public static String upServerAction="com.alone.updatealone";
	public static int downValue=0;//批次更新升级需要用
	public static boolean isstart=true;//批次更新升级需要用
	
	public static boolean ishaveUp=false;//除了要升级还要弹出其他菜单（0不弹出）
	
	public static int int_flag=-1;
	
	/**orgAndroid**/
	public static UpdateForAlone alone;
	
	/**
	 * Cached length of game.oge, used by getZengliang; zero means not measured yet, and BoxInit
	 * resets it to zero.
	 */
	public static long size_localGame=0;
	/** zy_配置文件命名ID**/
	public static String apkname="zy_442885";
	
	//是否比较apk版本
	public static boolean isstartcheckApkUp=false;
	//wifi自动更新
	public static boolean isWIFIAutoUp=false;
	//游戏大小
	public static int packSizeType=-1;
	
	//显示升级
	public static int updateMenu=-1;
	//显示分享
	public static int shareMenu=-1;
	//显示更多-制作
	public static int moreMenu=-1;
	//显示制作游戏
	public static int makeMenu=-1;
	//显示返回菜单
	public static int retMenu=-1;
	//是否启动新任务
	public static int isnewtask=0;
	//是否自动保存
	public static int app_aoto_save=0;
	
	//带参数的基础url
	public static final String orgBaseUrl="http://api.gamebox.example/m/cfg.php?device=android&andriod_ver=2";
	
	/**
	 * Needs BoxContext to be assigned first, because every step reads resources or assets through
	 * it.
	 */
	public static void BoxInit()  
	{
		size_localGame=0;
		isTV = BoxContext.getString(R.string.is_tv);
		apkname=BoxContext.getString(R.string.org_server_ex);
		String org_menu=BoxContext.getResources().getString(R.string.org_meun);
		String org_menu_text = BoxContext.getResources().getString(R.string.org_menu_text);
		// Both strings are split on a literal pipe. The menu string must give exactly five
		// integers, in order: update, share, more, make, return.
		String[] meun= org_menu.split("\\|");
		org_menu_te=org_menu_text.split("\\|");
		upServerAction=upServerAction+apkname;
		try {
			// A pack type that is not a number falls back to 1, the single-package mode.
			packSizeType=Integer.valueOf(BoxContext.getString(R.string.app_pack_type));
		}catch (NumberFormatException e) {
			packSizeType=1;
		}
		try {
		// Example: menu "1|0|0|1|1" with packSizeType 2 gives update 1, share 0, more 0, make 1,
		// return 1, so shouOrgMenu becomes true. With packSizeType 1 the first entry is ignored
		// and update is forced to 0.
		if (meun.length==5) {
			if(packSizeType ==1){
				updateMenu=0;
			}else{
				updateMenu=Integer.valueOf(meun[0]);
			}
			shareMenu=Integer.valueOf(meun[1]);
			moreMenu=Integer.valueOf(meun[2]);
			makeMenu=Integer.valueOf(meun[3]);
			retMenu=Integer.valueOf(meun[4]);
			// retMenu does not affect the flag. A mix that is neither all zeros nor has any 1 (for
			// example a 2) leaves shouOrgMenu at its earlier value.
			if(updateMenu==1||shareMenu==1||moreMenu==1||makeMenu==1)shouOrgMenu=true;
			else if(updateMenu==0&&shareMenu==0&&moreMenu==0&&makeMenu==0) shouOrgMenu=false;
		}else{
			packSizeType=1;//默认一个压缩包
			shouOrgMenu=false;
			updateMenu=0;
			shareMenu=0;
			moreMenu=0;
			makeMenu=0;
			retMenu=0;
		}
		} catch (NumberFormatException e) {
			packSizeType=1;
			shouOrgMenu=false;
			updateMenu=0;
			shareMenu=0;
			moreMenu=0;
			makeMenu=0;
			retMenu=0;
		}
		if(packSizeType == 1){
			sourceFromAssets=true;
		}
		
		// GetGoods reads gindex, which is assigned from resources only further down, so the fixed
		// old-goods id uses whatever gindex held before this call.
		GetGoods();
		getInfo();
		LoadBitmap=OBitmap.LoadBitmap(BoxContext.getResources(), R.drawable.default_cover);
		// PathBase and upPathBase both depend on the org_gindex resource, so each game index gets
		// its own storage tree.
		PathBase=Environment.getExternalStorageDirectory()+"/AvgOrangeNewAloneZFB/"+BoxContext.getResources().getString(R.string.org_gindex)+"/";
		upPathBase=PathBase+"update/";
		fileHash = new HashMap<String, String>();
		dirHash  = new HashMap<String, String>();
		device = new DDeviceInfor(BoxContext);
		gameName=BoxContext.getString(R.string.app_name);
		gindex=BoxContext.getString(R.string.org_gindex);
		
		String path=new String(PathBase);
		
		File file=new File(path);
		// mkdirs creates any missing parent folders, so the game folder exists before DGameSource
		// is built on it.
		if(!file.exists()) file.mkdirs();
		
		source=new DGameSource(path);
		
		dService = new DownService();
		try{
			if(dService==null)
			{
				dService.DownFileList=new  ArrayList<DDownFileList>();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// XGameValue.GamePath mirrors PathBase; setSouce repeats this sync together with the
		// source rebuild.
		XGameValue.GamePath=PathBase;
		
	}
	
	/**
	 * Looks only at the direct child elements of the root of assets/zy_config.xml and takes the
	 * text of each one's first child node. Unknown element names are ignored. If an exception
	 * occurs, the values set before it are kept; aplipayinfo is created before the file is opened,
	 * so it exists when it is printed at the end.
	 */
	private static void getInfo(){
		InputStream inputStream;
		try {
			aplipayinfo=new Aplipayinfo();
			inputStream = BoxContext.getAssets().open("zy_config.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
			DocumentBuilder builder = dbf.newDocumentBuilder(); 
			Document document = builder.parse(inputStream); 
			//得到 XML 文档的根节点 
			Element root = document.getDocumentElement(); 
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {  
	            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {  
	                if ("TD_APP_ID".equals(children.item(i).getNodeName())) {  
	                	TD_APP_ID = children.item(i).getFirstChild().getNodeValue();  
	                }else if("TD_CHANNEL_ID".equals(children.item(i).getNodeName())){
	                	TD_CHANNEL_ID=children.item(i).getFirstChild().getNodeValue();
	                }else if("PARTNER".equals(children.item(i).getNodeName())){
	                	aplipayinfo.setPARTNER(children.item(i).getFirstChild().getNodeValue());
	                }else if("SELLER".equals(children.item(i).getNodeName())){
	                	aplipayinfo.setSELLER(children.item(i).getFirstChild().getNodeValue());
	                }else if("RSA_PRIVATE".equals(children.item(i).getNodeName())){
	                	aplipayinfo.setRSA_PRIVATE(children.item(i).getFirstChild().getNodeValue());
	                }else if("RSA_PUBLIC".equals(children.item(i).getNodeName())){
	                	aplipayinfo.setRSA_PUBLIC(children.item(i).getFirstChild().getNodeValue());
	                }else if("isnewtask".equals(children.item(i).getNodeName())){
	                	// Only the exact text "0" gives 0; any other text gives 1. The same rule
	                	// applies to app_aoto_save.
	                	isnewtask = children.item(i).getFirstChild().getNodeValue().equals("0")?0:1;
	                }else if("app_aoto_save".equals(children.item(i).getNodeName())){
	                	app_aoto_save = children.item(i).getFirstChild().getNodeValue().equals("0")?0:1;
	                }
	                
	            }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(aplipayinfo.toString());
	}
	
	/**
	 * Returns the requested size minus the local game.oge length, with a floor of 1 MiB. Example:
	 * 5,000,000 - 3,000,000 gives 2,000,000, while 1,500,000 - 1,000,000 gives 500,000, which is
	 * raised to 1,048,576. A missing file has length 0, so it is measured again on every call.
	 */
	public static long getZengliang(int size){
		if(size_localGame==0){
			File f=new File(PathBase+"game.oge");
			size_localGame=f.length();
		}
		long tempsize = (size) - size_localGame;
		
		if(tempsize<(1048576)) tempsize = 1048576;
		return tempsize;		
	}
	
	/**
	 * Rebuilds the game source and the engine path from the current PathBase, for use after
	 * PathBase has changed.
	 */
	public static void setSouce(){
		XGameValue.GamePath=PathBase;
		source=new DGameSource(PathBase);
	}
	
	/**
	 * goods_old always holds the one fixed entry. goods is rebuilt from the XML on each call, and
	 * if parsing fails it keeps the entries added before the failure.
	 */
	public static void GetGoods()
	{
		
		goods_old=new ArrayList<DGoods>();
		DGoods good=new DGoods(gindex+"_6", 6, "一夜成名n解锁全部剧情", "YOUR_PAY_CODE");
		
		goods_old.add(good);
		
		goods=new ArrayList<DNewDoods>();
		 try { 
			 	InputStream inputStream = BoxContext.getAssets().open("OrgGoods.xml");
	            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
	            DocumentBuilder builder = dbf.newDocumentBuilder(); 
	            Document document = builder.parse(inputStream); 
	            //得到 XML 文档的根节点 
	            Element root = document.getDocumentElement(); 
	            // getElementsByTagName matches "good" elements at any depth, not only direct
	            // children of the root.
	            NodeList sconList = root.getElementsByTagName("good");
	            for(int i=0;i<sconList.getLength();i++){
	        		Element item = (Element) sconList.item(i);
	        		NamedNodeMap att=item.getAttributes();
                    NodeList goodinfo=item.getChildNodes();
                    // A good with no id attribute keeps the default id 1.
                    String id="1";
                    att.item(0);
                    for (int j = 0; j < att.getLength(); j++) {  
                        if (att.item(j).getNodeName().equals("id")) {
                            id= att.item(j).getNodeValue();
                            break;  
                        }    
                    }  
                    DNewDoods temp= new DNewDoods();
                    for(int k=0;k<goodinfo.getLength();k++){
                    	if(goodinfo.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        	Element c=(Element)goodinfo.item(k);
                        	// The id is applied only when the good has at least one child element;
                        	// otherwise the DNewDoods keeps its own default.
                        	temp.setId(Integer.valueOf(id));
                        	if("name".equals(c.getNodeName())){
                        		temp.setName(c.getFirstChild().getNodeValue());
                        	}else if("msg".equals(c.getNodeName())){
                        		temp.setMsg(c.getFirstChild().getNodeValue());
                        	}else if("minmsg".equals(c.getNodeName())){
                        		temp.setMinmsg(c.getFirstChild().getNodeValue());
                        	}else if("flower".equals(c.getNodeName())){
                        		temp.setFlower(c.getFirstChild().getNodeValue());
                        	}else if("vid".equals(c.getNodeName())){
                        		// vid and goodsId are parsed as integers and discount as a double.
                        		// Bad text throws, which ends the whole parse at this good.
                        		temp.setVid(Integer.valueOf(c.getFirstChild().getNodeValue()));
                        	}else if("goodsId".equals(c.getNodeName())){
                        		temp.setGoodsId(Integer.valueOf(c.getFirstChild().getNodeValue()));
                        	}else if("include".equals(c.getNodeName())){
                        		// The include text is pipe-separated, for example "3|5" becomes
                        		// ["3","5"].
                        		temp.setIncludes(shuzuToJihe(c.getFirstChild().getNodeValue()));
                        	}else if("discount".equals(c.getNodeName())){
                        		temp.setZhekou(Double.valueOf(c.getFirstChild().getNodeValue()));
                        	}
                        }
                    }
                    goods.add(temp);
                    System.out.println(temp.toString());
	            }
	            // The first good whose include list starts with "all" gets a new list: the vids of
	            // every good that has no include list. The loop then stops. Example: A(vid 1) and
	            // B(vid 2) without includes, plus C with "all", gives C ["1","2"]; C is left out
	            // because it has its own list.
	            for(int i = 0;i <goods.size();i++){
            		DNewDoods n = goods.get(i);
            		if (n.getIncludes()!=null&&"all".equals(n.getIncludes().get(0))) {
						//所有的省略加入
            			List<String> list = new ArrayList<String>();
            			for(int j = 0;j<goods.size();j++){
            				DNewDoods m = goods.get(j);
            				if (m.getIncludes()==null) {
								list.add(""+m.getVid());
							}
            			}
            			n.setIncludes(list);
            			break;
					}
            	}
	            
		 } catch(Exception e){
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Splits on a literal pipe. String.split drops trailing empty pieces, so "3|5|" gives two
	 * items.
	 */
	private static List<String> shuzuToJihe(String temp){
		String[] temp_un = temp.split("\\|");
		List<String>list = new ArrayList<String>();
		for (String string : temp_un) {
			list.add(string);
		}
		return list;
	}
	
	/**
	 * The loop compares an Integer with an int, which unboxes the Integer, so values are compared
	 * rather than object identity.
	 */
	public static boolean duangContains(int gindex){
		boolean re = false;
		if(duangGames.size()==0) return re;
		
		for (Integer integer : duangGames) {
			if(integer == gindex){
				re = true;
				break;
			}
		}
		return re;
	}
	
	/**
	 * Every subfolder of upPathBase that holds a down.status file is a partial download. Those
	 * that pass both BDownCheck checks are queued in dService; the others are recorded in delete
	 * and their BasePath folder is removed.
	 */
	public static void ReadNewDownList()
	{
		File file = new File(upPathBase);
		String[] list=file.list();
		
		List<String> pathsList = new ArrayList<String>();
		//查找文件
		for(int i=0;i<list.length;i++)
		{
			File temp=new File(upPathBase+list[i]+"/down.status");
			if(temp.exists())
			{
				pathsList.add(upPathBase+list[i]+"/down.status");
			}
		}
		//检测
		for(int i=0;i<pathsList.size();i++)
		{
			DDownFileList list2=new DDownFileList(pathsList.get(i));
			BDownCheck check=new BDownCheck(list2);
			
			if(check.CheckMapStatus(true)&&check.CheckResStatus(true))
			{
				dService.DownFileList.add(list2);
			}else
			{
				//删除文件
				delete.add(list2.title);
				File f= new File(list2.BasePath);
				if(f.exists())
				{
					OWRFile.deleteDir(f);
				}
			}
		}
	}
	
	/**
	 * Returns null when HaveWeb is false, when the reply is null, when status is not 1, and when
	 * any exception occurs, because exceptions are swallowed. A type of 1 marks the game as a
	 * packed build for DGameDataAll.
	 */
	public  static DGameDataAll FindGameForGuid(String index,int type)
	{
		DGameDataAll data = null;
		if(HaveWeb)
		{
			try
			{
				Log.i("type", type+"");
				boolean isDaBao = false;
				if(type==1){
					isDaBao = true;
				}
				String rs=OWeb.GetUrl("http://www.gameportal.example/interapi/indiePack/v1/serial/get_game_info?gindex="+index+"&client_type=2&pack_type="+type);
				if(rs!=null)
				{
					JSONObject jsonObject=new JSONObject(rs);
					int status=jsonObject.getInt("status");
					if(status==1)
					{
						data=new DGameDataAll(jsonObject,isDaBao);
						
					}else
					{
						data=null;
					}
				}

			}catch(Exception e)
			{
			}
		}
	
		return data;
	}
	
	 /**
	  * Starts DownGameList from an empty list, so it must run before ReadNewDownOverList, which
	  * only appends. mkdir creates just the last folder, so PathBase must already exist; BoxInit
	  * creates it.
	  */
	 public static void MakerGameList()
	   {
		   
		   DownGameList=new ArrayList<DDownOverData>();
		   
		   File fbase=new File(upPathBase);
		   if(!fbase.exists())
		   {
			   fbase.mkdir();
		   }
		   File[] fdir=fbase.listFiles();
		   
		   List<String> TempList=new ArrayList<String>();
		   if(fdir!=null)
		   {
			   for(int i=0;i<fdir.length;i++)
			   {
				  if(fdir[i].isDirectory())
				  {
					  //找到文件夹，判断是否含有game.org
					  File f = new File(fdir[i].getPath()+"/game.org");
					  if(f.exists())
					  {
						  TempList.add(fdir[i].getPath());
					  }
					  
				  }
			   }
		   }
		   
		   for(String value : TempList)
		   {
			   OWRFile read=new OWRFile(value + "/game.org", false);
			   
			   // game.org must start with the "ORGGAM" marker. The three strings and the int32
			   // that follow are read in the order the constructor arguments are listed, because
			   // Java evaluates arguments left to right.
			   if(read.readMs().equals("ORGGAM"))
			   {
				   Bitmap bmp=OBitmap.LoadBitampAllPath(value+"/GameIco.png", null);
				   // A missing GameIco.png falls back to the shared default cover in LoadBitmap.
				   DDownOverData data=new DDownOverData(read.read_string(), read.read_string(), bmp==null?LoadBitmap:bmp, value + "/", read.read_string(), read.read_int32());
				   
				   DownGameList.add(data);
				   System.out.println("Old");
				   
			   }
			   
			   read.close_read();
			   
		   }
		   
	   }
	   
	   //读取已经下载好的游戏列表
	public static void ReadNewDownOverList()
	{
		File file = new File(upPathBase);
		String[] list=file.list();
		
		List<String> pathsList = new ArrayList<String>();
		//查找文件
		for(int i=0;i<list.length;i++)
		{
			File temp=new File(upPathBase+list[i]+"/game.in");
			if(temp.exists())
			{
				pathsList.add(upPathBase+list[i]+"/game.in");
			}
		}
		//检测
		for(int i=0;i<pathsList.size();i++)
		{
			DDownOverData data=new DDownOverData(pathsList.get(i));
			Log.d("CHECK", "增加"+data.title);
			if(!OGeneralMethod.ArrListContainChild(DownGameList, data))
			{
				Log.d("CHECK", "不存在"+data.title);
				DownGameList.add(data);
			}
			else
			{
				Log.d("CHECK", "存在"+data.title);
			}
		}		
	}

	/**
	 * Returns true only when the folder has exactly four subfolders and data/game.bin0 exists.
	 * Plain files are not counted, so four folders plus any number of files still passes.
	 */
	public static boolean gameFileExist(String path){
		boolean isExist = false;
		int count=0;
		File f = new File(path.trim());
		File[] flist= f.listFiles();
		
		for(int i=0;i<flist.length;i++){
			if(flist[i].isDirectory()){
				count++;
			}
		}
		
		//需要正好4个子文件夹并且存在data/game.bin0
		if(count==4){
			File fData = new File(path+"/data/game.bin0");
			if(fData.exists()){
				isExist =true;
			}
		}
		return isExist;
	}
	/**
	 * 打开wifi选择界面
	 * @param context
	 */
	public static void openWiFI(Context context){
		Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		context.startActivity(intent);
		
	}
	


}
