/*
 * Keeps a lazily created single instance holding the in-memory list of DWaitDownFileList tasks,
 * mirrored by files in a download queue directory. Adding a task writes its file, and removing one
 * deletes it. readDownList loads every file in the directory that the task's read accepts. Tasks
 * can be flagged with isDelete and removed together by deleteTask(), while resetDeleteTask clears
 * all flags.
 */
package main.box.DownGame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

public class LDownTaskList {
	private static LDownTaskList lDownTsskList=null;
	public String path = DRemberValue.upPathBase + "downtaskqueue/";
	public List<DWaitDownFileList> downTaskList = new ArrayList<DWaitDownFileList>();

	private LDownTaskList() {
		File f = new File(path);
		if (f.exists() == false) {
			f.mkdirs();
		}
	}

	public static LDownTaskList getInstance() {
		if (lDownTsskList == null) {
			lDownTsskList = new LDownTaskList();

		} 
		return lDownTsskList;
	}

	public void writeDownList() {
		for (DWaitDownFileList d : downTaskList)
			d.write();
	}

	public void readDownList() {

		File f = new File(path);
		String[] ss = f.list();
		// Appends to the current list without clearing it, so only entries whose read succeeds are
		// kept.
		for (int i = 0; i < ss.length; i++) {
			DWaitDownFileList dWait = new DWaitDownFileList();
			if (dWait.read(path + ss[i])) {
				downTaskList.add(dWait);
			}
		}
	}

	public void addOneTask(DWaitDownFileList d) {
		downTaskList.add(d);
		d.write();
	}

	private void deleteTask(int index) {
		downTaskList.get(index).delete();
		downTaskList.remove(index);
	}

	/**
	 * Removes the entry from the list, then deletes its stored file.
	 */
	public void deleteTask(DWaitDownFileList d) {
		downTaskList.remove(d);
		d.delete();
	}


	/**
	 * Removes at most one task: the last one in the list with a matching gindex.
	 */
	public void deleteTask(int gindex, String ver) {
		int index = -1;
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).gindex == gindex) {
				index = i;
			}
		}
		if (index >= 0) {
			deleteTask(index);
		}
	}

	public int getCountTask() {
		if (downTaskList != null)
			return downTaskList.size();
		return 0;
	}

	public DWaitDownFileList downNextGame() {
		for (int i = 0; i < downTaskList.size(); i++) {
			// Returns the first task in list order with status 1, or null if there is none.
			if (downTaskList.get(i).status == 1) {
				return downTaskList.get(i);
			}
		}
		return null;

	}

	public boolean isContainThisGame(int gindex) {
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).gindex == gindex) {
				return true;
			}
		}
		return false;
	}

	public void deleteTask() {
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).isDelete) {
				deleteTask(i);
				// Steps back because removal shifts the next element into slot i; e.g. with
				// flagged tasks at 2 and 3, removing 2 moves the old 3 to 2, which is then
				// checked.
				i--;
			}
		}
	}

	public void resetDeleteTask() {
		for (int i = 0; i < downTaskList.size(); i++) {
			downTaskList.get(i).isDelete = false;
		}
	}

}
