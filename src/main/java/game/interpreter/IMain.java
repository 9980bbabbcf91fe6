/*
 * Runs a story as an array of DEvent records, one event at a time, keeping a cursor Pos, a current
 * IEventBase built by IEventList, an optional nested IMain and a stack of open if, loop and branch
 * blocks. A JumpStory overload must load events before Update can advance. Each Update then defers
 * to an unfinished sub story, starts events until one needs more frames, or ticks that event.
 * SaveLogic writes story id, position, sub story flag and stack to a byte list, and LoadLogic
 * reads them back in the same order.
 */
package game.interpreter;

import android.util.Log;

import meltera.rt.XVal;

import game.data.DEvent;
import game.data.DStory;
import game.scene.XOStart;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class IMain {
	/**
	 * Open blocks with the innermost at the end of the list; the Aux fetch methods pop from that
	 * end.
	 */
	public List<LogicInfo> IndentStack;
	/**
	 * Last entry returned by an Aux fetch method, or null if that fetch found nothing.
	 */
	public LogicInfo endLogic;
	/**
	 * Nested interpreter that Update runs in place of this one until it reports IsFinish.
	 */
	public IMain SubStory;
	public DEvent[] Story;
	public String StoryName = "";
	/**
	 * When true, Update does not call EndInterpreter once the story has ended.
	 */
	public boolean isCui = false;
	private int StoryId;
	private IEventBase Event;
	private boolean IsEnd;

	/**
	 * Index of the current event; -1 means the first PosAdd will start event 0.
	 */
	public int Pos = -1;

	public IMain() {
		this.IndentStack = new ArrayList<LogicInfo>();
		this.SubStory = null;
		this.Event = null;
		this.Story = null;
		// Stays ended until a JumpStory overload loads events.
		this.IsEnd = true;
		
		Log.d("初始化逻辑处理器", "缩进堆栈初始化");
	}

	public void Dispose(){
		try {
			
			// Story is the same array JumpStory took from the DStory, so clearing its entries also
			// clears them there.
			if(Story!=null){
				for (int i = 0; i < Story.length; i++) {
					for (int j = 0; j < Story[i].Argv.length; j++) {
						Story[i].Argv[j] = null;
					}
					Story[i] = null;
				}
				Story = null;
			}
			if(SubStory != null){
				SubStory.Dispose();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getPos(){
		return Pos;
	}

	public boolean iscansave(){
		// True only when the two returned values differ by exactly one and Pos lies within the
		// last ten events. For example, with 50 events Pos must be at least 40.
		int[] storyPlace = XGameValue.data.GetStory(StoryId, 0);
		if(storyPlace != null && storyPlace[0]+1 == storyPlace[1]){
			if(Pos >= this.Story.length - 10){
				return true;
			}
		}
		
		return false;
	}
	public void SaveLogic(List<Byte> list) {
		OWRFile.writeInt(StoryId, list);
		// The copy lets one entry be left out of the saved stack without changing the live stack.
		List<LogicInfo> TempIndentStack = new ArrayList<LogicInfo>();
		for(int i = 0;i < IndentStack.size(); i++){
			TempIndentStack.add(IndentStack.get(i));
		}
		// This writes to the live Pos, not only to the saved value.
		if(Pos < 0){
			Pos = 0;
		}
		// For event codes 100, 101, 1010 and 204 the previous index is saved (0 if Pos is 0), and
		// the top block entry is dropped from the copy.
		if(Pos<this.Story.length){
			if(!(this.Story[Pos].Code == 100 || this.Story[Pos].Code == 101
					|| this.Story[Pos].Code == 1010 || this.Story[Pos].Code == 204)){
	    		OWRFile.writeInt(Pos, list);
			}else{
				int tmpPos = 0;
				if(Pos != 0)
					tmpPos = Pos - 1;
				OWRFile.writeInt(tmpPos, list);
				if(TempIndentStack.size()>0)
					TempIndentStack.remove(TempIndentStack.size() - 1);
			}
		}else{
			OWRFile.writeInt(Pos, list);
		}

		if (SubStory != null) {
			OWRFile.writeInt(1, list);
			SubStory.SaveLogic(list);
		} else {
			OWRFile.writeInt(0, list);
		}
		// Each entry's SaveData writes its own type tag first, 0 for if, 1 for loop and 2 for
		// branch, which LoadLogic switches on.
		OWRFile.writeInt(TempIndentStack.size(), list);
		for (int i = 0; i < TempIndentStack.size(); i++) {
			TempIndentStack.get(i).SaveData(list);
		}
	}

	/**
	 * Returns 0 on success, or -1 when the story id is not found, in which case nothing more is
	 * read from the stream.
	 */
	public int LoadLogic(OWRFile read) {
		int newID = read.read_int32();
		newID = this.JumpStory(newID);
		if (newID != -1) {
			int newpos = read.read_int32();
			// JumpToIndex stores pos minus one, so the next PosAdd restarts the saved event
			// itself; a saved 10 gives Pos 9 and event 10 runs again.
			this.JumpToIndex(newpos);

			int isSub;
			isSub = read.read_int32();
			
			if (isSub != 0) {
				SubStory = new IMain();
				SubStory.LoadLogic(read);
			}
			IndentStack.clear();
			int indS = read.read_int32();
			for (int i = 0; i < indS; i++) {
				int lpType = read.read_int32();
				// A tag other than 0, 1 or 2 adds no entry and reads no payload.
				if (lpType == 0) {
					IFInfo If = new IFInfo(0);
					If.LoadData(read);
					IndentStack.add(If);
				} else if (lpType == 1) {
					LoopInfo loop = new LoopInfo(0, 0);
					loop.LoadData(read);
					IndentStack.add(loop);
				} else if (lpType == 2) {
					BranchInfo branch = new BranchInfo(new int[0], 0);
					branch.LoadData(read);
					IndentStack.add(branch);
				}
			}

			return 0;

		}
		return newID;
	}
	
	public int LoadLogic(OWRFile read,int Temp) {
		int newID = read.read_int32();
		newID = this.JumpStory(newID);
		if (newID != -1) {
			int newpos = read.read_int32();
			// Goes back two events further than the one-argument overload: a saved 10 gives Pos 7,
			// so event 8 is started next.
			int oldPos = newpos-2;
			this.JumpToIndex(oldPos);

			int isSub;
			isSub = read.read_int32();
			
			if (isSub != 0) {
				SubStory = new IMain();
				SubStory.LoadLogic(read);
			}
			IndentStack.clear();
			int indS = read.read_int32();
			for (int i = 0; i < indS; i++) {
				int lpType = read.read_int32();
				if (lpType == 0) {
					IFInfo If = new IFInfo(0);
					If.LoadData(read);
					IndentStack.add(If);
				} else if (lpType == 1) {
					LoopInfo loop = new LoopInfo(0, 0);
					loop.LoadData(read);
					IndentStack.add(loop);
				} else if (lpType == 2) {
					BranchInfo branch = new BranchInfo(new int[0], 0);
					branch.LoadData(read);
					IndentStack.add(branch);
				}
			}

			return 0;

		}
		return newID;
	}

	
	
	/**
	 * Moves the cursor back by position, clamped at 0, then reopens the story with no sub story,
	 * blocks or event. Pos 12 and position 5 give Pos 7, and event 8 runs next.
	 */
	public void jumpStory(int position){
		this.Pos -= position;
		
		if(this.Pos < 0){
			this.Pos = 0;
		}
		
		DRemberValue.issave = false;
		this.SubStory = null;
		this.IndentStack.clear();
		this.Event = null;
		this.IsEnd = false;
	}
	
	/**
	 * Returns 0 after loading, or -1 with nothing changed when the id is unknown.
	 */
	public int JumpStory(int id) {
		DStory data = XGameValue.data.GetStory(id);
		if (data != null) {
			SubStory = null;
			StoryName = data.Name;
			StoryId = data.Id;
			Story =data.Events;
			this.Pos = -1;
			IndentStack.clear();
			Event = null;
			IsEnd = false;
			return 0;
		}
		return -1;
	}
	
	public void JumpStory(int id,int pos) {
		// Story is cleared first, so an unknown id leaves this interpreter with no events.
		Story = null;
		DStory data = XGameValue.data.GetStory(id);
		if (data != null) {
			SubStory = null;
			StoryName = data.Name;
			StoryId = data.Id;
			Story =data.Events;
			// The first PosAdd runs the event after pos, not pos itself.
			this.Pos = pos;
			IndentStack.clear();
			Event = null;
			IsEnd = false;
		}
	}

	/**
	 * StoryId and StoryName keep their old values, so SaveLogic still writes the old id.
	 */
	public void JumpStory(DEvent[] story) {
		this.Pos = -1;
		IndentStack.clear();
		Event = null;
		IsEnd = false;
		Story = story;
	}
	
	public boolean IsFinish() {
		return IsEnd;
	}

	
	
	
	/**
	 * Clears the canvas, switches the scene to XOStart and resets the interpreter to its ended
	 * state.
	 */
	public void EndInterpreter(){
		XGameValue.canvas.Clear();
		XVal.scene = new XOStart();
		SubStory = null;
		Event = null;
		Story = null;
		IsEnd = true;
		this.Pos = -1;
	}
	
	public void Update() {
		if (IsEnd) {
			if(!DRemberValue.issave && !isCui)
				EndInterpreter();
			
			return;
		}
		if (SubStory != null && SubStory.IsFinish())
			SubStory = null;
		
		if (SubStory != null && !SubStory.IsFinish()) {
			SubStory.Update();
			return;
		}
		
		// Keeps starting events until one is still running after Init. Returns when the story
		// ends, or right after an event whose Init returned true. Events that MakeEvent gives as
		// null, or that finish without Init returning true, are passed over within this same call.
		while (true) {
			if ((Event == null && IsEnd)
					|| ((Event == null || Event.IsFinish()) && PosAdd())) {
				return;
			}
			if ((Event != null && !Event.IsFinish())) {
				break;
			}
		}
		Event.Update();
	}

	/**
	 * Returns true only when the new event's Init reports it already done; running past the last
	 * event ends the story and returns false.
	 */
	public boolean PosAdd() {
		boolean re = false;
		Pos++;
		
		if (Pos >= Story.length) {
			IsEnd = true;
			Event = null;
		} else if (MakerEvent(Story[Pos])) {
			re = true;
		}
		
		return re;
	}

	public boolean MakerEvent(DEvent e) {
		Event = new IEventList().MakeEvent(e, this);
		return Event == null ? false : Event.Init();
	}

	public void JumpToIndex(int nextPos) {
		Event = null;
		// Stored one below nextPos because PosAdd increments before starting an event.
		Pos = nextPos - 1;
		if (Pos >= Story.length) {
			IsEnd = true;
			Event = null;
		}
	}

	/**
	 * 获取分支信息
	 * 
	 * @return
	 */
	public BranchInfo AuxFetchBranchinfo() {
		// Pops entries until a BranchInfo or a null entry is found, discarding any if or loop
		// entries above it; returns null on an empty stack.
		Object s;
		while (true) {
			int Length = IndentStack.size();
			if (Length > 0) {
				s = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
				if (s == null || s instanceof BranchInfo)
					break;
			} else {
				s = null;
				break;
			}
		}
		endLogic = (BranchInfo) s;
		return (BranchInfo) s;
	}

	public LoopInfo AuxFetchLoopinfo() {
		// Same popping rule as AuxFetchBranchinfo, stopping at a LoopInfo; a stack of loop, if, if
		// loses both if entries.
		Object s;
		while (true) {
			int Length = IndentStack.size();
			if (Length > 0) {
				s = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
				if (s == null || s instanceof LoopInfo)
					break;
			} else {
				s = null;
				break;
			}
		}
		endLogic = (LoopInfo) s;
		return (LoopInfo) s;
	}

	public IFInfo AuxFetchIfinfo() {
		// Same popping rule, stopping at an IFInfo.
		Object s;
		while (true) {
			int Length = IndentStack.size();
			if (Length > 0) {
				s = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
				if (s == null || s instanceof IFInfo)
					break;
			} else {
				s = null;
				break;
			}
		}
		endLogic = (IFInfo) s;
		return (IFInfo) s;
	}

	/**
	 * A saved block entry; SaveData writes a type tag before the payload, while LoadData reads
	 * only the payload because LoadLogic has already read the tag.
	 */
	public abstract class LogicInfo {
		public abstract void SaveData(List<Byte> list);

		public abstract void LoadData(OWRFile read);

	}

	public class LoopInfo extends LogicInfo {
		/** 循环跳转的地址 */
		public int LoopIndex;
		/** 跳出循环时要跳转到的地址 */
		public int BreakIndex;

		public LoopInfo(int l, int b) {
			super();
			this.LoopIndex = l;
			this.BreakIndex = b;
		}

		@Override
		public void SaveData(List<Byte> list) {
			OWRFile.writeInt(1, list);
			OWRFile.writeInt(LoopIndex, list);
			OWRFile.writeInt(BreakIndex, list);
		}

		@Override
		public void LoadData(OWRFile read) {
			LoopIndex = read.read_int32();
			BreakIndex = read.read_int32();
		}

	}

	public class IFInfo extends LogicInfo {
		public int FinishJumpIndex;

		public IFInfo(int FIndex) {
			super();
			FinishJumpIndex = FIndex;
		}

		@Override
		public void SaveData(List<Byte> list) {
			OWRFile.writeInt(0, list);
			OWRFile.writeInt(FinishJumpIndex, list);
		}

		@Override
		public void LoadData(OWRFile read) {
			FinishJumpIndex = read.read_int32();
		}

	}

	public class BranchInfo extends LogicInfo {
		private int[] ChoiceJumpIndex;
		public int FinishJumpIndex;

		public BranchInfo(int[] Cindex, int FIndex) {
			super();
			ChoiceJumpIndex = Cindex;
			FinishJumpIndex = FIndex;
		}

		/**
		 * selectIndex must be within the choice array.
		 */
		public int GetJumpIndex(int selectIndex) {
			return ChoiceJumpIndex[selectIndex];
		}

		@Override
		public void SaveData(List<Byte> list) {
			OWRFile.writeInt(2, list);
			OWRFile.writeInt(ChoiceJumpIndex.length, list);
			for (int i = 0; i < ChoiceJumpIndex.length; i++) {
				OWRFile.writeInt(ChoiceJumpIndex[i], list);
			}
			OWRFile.writeInt(FinishJumpIndex, list);
		}

		@Override
		public void LoadData(OWRFile read) {
			int length = read.read_int32();
			// Replaces whatever array the constructor was given, so LoadLogic can build entries
			// with an empty array.
			ChoiceJumpIndex = new int[length];
			for (int i = 0; i < length; i++)
				ChoiceJumpIndex[i] = read.read_int32();

			FinishJumpIndex = read.read_int32();
		}

	}

	@Override
	public String toString() {
		return "IMain [Story.length=" + Story.length + ", Pos=" + Pos
				+ ", IsEnd=" + IsEnd + ", endLogic=" + endLogic
				+ ", IndentStack=" + IndentStack + ", SubStory=" + SubStory
				+ ", isCui=" + isCui + ", StoryName=" + StoryName
				+ ", StoryId=" + StoryId + "]";
	}

	
	
}
