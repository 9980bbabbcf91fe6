/*
 * Builds a music gallery on the CG gallery's frame. Init opens the shared background, close button
 * and viewport, then draws one cell per BGM entry with its picture, name and optional message, and
 * tags only unlocked cells with their item. The inherited update sends a click on a tagged cell to
 * select, which starts that BGM and sets played. close then restores the title music, the game's
 * current BGM, or silence before the parent switches scenes.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import meltera.rt.XButton;

import game.data.DBGM;

import java.util.List;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * 音乐鉴赏: a grid of System.BGM entries laid out as the CG gallery; touching an open one plays it
 */
public class XSBGM extends XSCG {
	private DBGM data;
	private boolean played;

	public XSBGM(boolean fTitle) {
		super(fTitle);
	}

	@Override
	public void Init() {
		data = XGameValue.data.System.BGM;
		open(data.backImage, data.viewport, data.closeButton);
		buttons = new XButton[data.bgmList.length];
		List<Integer> opened = XGameValue.system.other.bgm_index;
		for (int i = 0; i < buttons.length; i++) {
			DBGM.DBGMItem item = data.bgmList[i];
			boolean isOpen = opened.contains(i);
			XButton b = cell(i, data.selectButton, data.column, data.spanRow, data.spanCol);
			if (data.showPic) {
				// A locked cell, a nil path or a failed load falls back to noPic, which load turns
				// into a 1×1 bitmap when it too is missing, so drawBitmap always gets a bitmap.
				Bitmap pic = isOpen && !item.picPath.IsNil() ? OBitmap.LoadBitamp("Graphics/Other/" + item.picPath) : null;
				if (pic == null)
					pic = load("Graphics/UI/", data.noPic);
				new Canvas(b.getSprite().getBitmap()).drawBitmap(pic, data.px, data.py, null);
				pic.recycle();
			}
			text(b.getSprite(), isOpen ? item.name : data.noName, data.nx, data.ny);
			if (data.showMsg && isOpen)
				text(b.getSprite(), item.message, data.mx, data.my);
			b.getSprite().updateBitmap();
			// A null tag makes the parent's update ignore clicks on locked cells.
			b.tag = isOpen ? item : null;
			buttons[i] = b;
		}
	}

	@Override
	protected void select(XButton b) {
		DBGM.DBGMItem item = (DBGM.DBGMItem) b.tag;
		OAudio.StartBGM("Audio/BGM/" + item.bgmPath, XGameValue.system.BgmV);
		played = true;
	}

	@Override
	protected void close() {
		if (played) {
			// the music that was playing before
			if (FTitle && !XGameValue.data.System.Title.bgm.FileName.IsNil())
				OAudio.StartBGM("Audio/BGM/" + XGameValue.data.System.Title.bgm.FileName, XGameValue.data.System.Title.bgm.Volume);
			else if (!FTitle && XGameValue.system.BgmP.length() > 0)
				OAudio.StartBGM(XGameValue.system.BgmP, XGameValue.system.BgmV);
			else
				OAudio.StopBGM();
		}
		super.close();
	}
}
