/*
 * Maps a DEvent to an interpreter command object by its numeric Code. Each command is an
 * inner-class instance of one shared IEventMaker, which is rebound to the event and IMain before
 * every creation. Code 107 comment events go through GenerateCommentArgs: they may trigger an
 * update check, be reported as analytics events, or be parsed into a new DEvent that is dispatched
 * again. Unknown codes return null.
 */
package game.interpreter;

import android.util.Log;

import com.tendcloud.tenddata.TCAgent;

import meltera.rt.XVal;

import game.data.DEvent;
import game.update.JumpUpdateAoto;

import main.box.data.DRemberValue;

public class IEventList
{
	private IEventMaker im = new IEventMaker();
	public IEventBase MakeEvent(DEvent e, IMain m)
	{
		if (e == null){
			return null;
		}
		// This must run before the switch, because every inner command is created from this single
		// maker and would otherwise see the previous event.
		im.SetEM(e, m);
		Log.d("jq", "e"+e.Code);
		switch (e.Code)
		{	
			case 100:
				return im.new IText();
			case 101:
				return im.new ITextDif();
			case 102:
				return im.new ITextEnd();
			case 103:
				return im.new IAutoPlay();
			case 104:
				return im.new IQuickPlay();
			case 107:
                    // If parsing yields null, the recursive call returns null at the null check.
                    // Recursion cannot loop because the parser never produces code 107.
                    return MakeEvent(GenerateCommentArgs(e),m);
			case 108:
				return im.new ITextChoice();
			case 109:
				return im.new IDieposeText();
			case 112:
				return im.new IFloatControl();
				
				
			case 150:
				return im.new IUpdateUI();
			case 151:
				return im.new IBackGame();
				
				
			case 200:
				return im.new IIF();
			case 201:
				return im.new IIfEnd();
			case 202:
				return im.new ILoop();
			case 203:
				return im.new ILoopAboveStart();
			case 204:
				return im.new IButtonDif();
			case 205:
				return im.new IButtonDifEnd();
			case 206:
				return im.new IJumStory();
			case 207:
				return im.new IVar();
			case 208:
				return im.new IBackTitle();
			case 209:
				return im.new ILoopBreaK();
			case 210:
				return im.new IWait();
			case 211:
				return im.new IIfChoice();
			case 212:
				return im.new IButtonDifChoose();
			case 213:
				return im.new IVarsEx();
			case 214:
				return  im.new ICallMenu();
			case 215:
				return im.new IString();
			case 218:
				// Code 218 becomes an autosave/load only when app_aoto_save is 0; otherwise it is
				// handled like 251.
				if(DRemberValue.app_aoto_save == 0)
					return im.new IAutoSaveLoad();
				return im.new ICallSubStory();
			
				
			case 251:
				return im.new ICallSubStory();
			case 3001:
				return im.new IStringEX();
				
			case 301:
                return im.new IWeather();
			case 302:
                return im.new IShake();
			case 303:
                return im.new IFlash();
			case 307:
                return im.new IBGMAdd();
			case 308:
                return im.new ICGAdd();
	
			case 400:
                return im.new IShowPic();
            case 402:
                return im.new IMovePic();
            case 1010:
                return im.new ITextDifEX();
            case 401:
            	return im.new IDisposePic();
				
			case 501:
                return im.new IStartBGM();
			case 502:
                return im.new IStartSE();
			case 503:
                return im.new IStartVoice();
			case 504:
                return im.new IStartBGS();
			case 505:
                return im.new IFadeBGM();
			case 506:
                return im.new IStopSE();
			case 507:
                return im.new IStopVoice();
			case 508:
                return im.new IFadeBGS();

			default:
				System.out.println("the event is null");
				return null;

			}
	}

	public DEvent GenerateCommentArgs(DEvent e)
    {
		DEvent event = null;
        String comment = e.Argv[0];
        System.out.println(comment);
        // This branch runs only for this exact comment text when packSizeType is 0. It reports the
        // event, starts an update check, and returns null.
        if(e.Argv[0].equals("小包完结") && DRemberValue.packSizeType == 0)
        {
            System.out.println("小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结小包完结");
            TCAgent.onEvent(XVal.context, DRemberValue.gameName, "检测到小包完结");
            JumpUpdateAoto aoto =new JumpUpdateAoto();
            aoto.checkForUpdae();
        }else{
        	// A comment containing any of these three substrings is sent to TCAgent unchanged and
        	// can still be parsed below.
        	if (comment.contains("统计关卡") || comment.contains("计费单页打开") || comment.contains("统计商城")){
        		TCAgent.onEvent(XVal.context, DRemberValue.gameName, comment);
			}
        	
        	if(comment.indexOf("计算购买信息") >= 0){
        		int i = 0;
        		i++;
        	}
        	
			// The instruction form is "@i~code|argc|arg1|...", and it must start at index 0. For
			// example, "@i~101|2|a|b" splits into [101, 2, a, b]. Here argc 2 equals 4-2, so the
			// result is DEvent(101, Indent, 2, [a, b]).
			int index = comment.indexOf("@i~");
			if (index == 0)
            {
	            try
	            {
	                String inst = comment.substring(3);
	                Log.d("注释转译-详细内容", inst+"");
	                // split drops trailing empty parts. So "@i~101|1|" gives [101, 1], where argc
	                // 1 is not 0, and no event is made.
	                String[] args = inst.split("\\|");
	                
	                Log.d("注释转译-详细内容", args.length+"");
	                int argc = 0;
	                // Fewer than two parts, a count mismatch or code 107 leaves event null. Number
	                // format errors are swallowed by the empty catch and also give null.
	                if (args.length >= 2)
	                {
	                	argc = Integer.valueOf(args[1]);
	                    if (argc == args.length - 2){
	                    	int code = Integer.valueOf(args[0]);
	                    	Log.d("注释转译-事件编号", code+"");
	                        if (code != 107)
	                        {
	                        	String[] argv = new String[args.length - 2];
	                        	Log.d("注释转译-时间内容", argv+"");
	                            // 如果Copy的数组与目标数组类型不同，ArrayStoreException异常
	                            System.arraycopy(args, 2, argv, 0, argv.length);
	                            event = new DEvent(code, e.Indent, argc,argv);
	                        }
	                    }
	                }
	            }
	            catch (Exception ex)
	            {
	            }
          
            }
        }
		// A null here makes MakeEvent return null for the comment.
		return event;
    }
}
