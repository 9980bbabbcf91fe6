/*
 * Reads message-box layout: face style and choice button index, then the talk window, then the
 * name window. The stream stores Talk before Name, so the constructor must keep that order even
 * though the fields are declared the other way round.
 */
package game.data;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DMessageBox {
	public NameWin Name;
	public TalkWin Talk;
	public int FaceStyle;
	public int ChoiceButtonIndex;

	public boolean FaceInMessageBox() {
		// Only a FaceStyle of 1 counts as a face inside the box; every other value gives false.
		return FaceStyle == 1;
	}

	public class NameWin {
		public int backX, backY;
		public DFileName backImage;
		public boolean isCenter;
		public int textX, textY;

		public NameWin(OWRFile read) {
			read.read_int32();// 未知
			backX = read.read_int32();
			backY = read.read_int32();
			backImage = new DFileName(read);
			isCenter = read.read_bool();
			textX = read.read_int32();
			textY = read.read_int32();
		}
	}

	public class TalkWin {
		public int backX, backY;
		public DFileName backImage;
		public DFileName FaceBorderImage;
		public int textX, textY;
		public int FaceBorderX, FaceBorderY;
		public DButtonIndex[] buttons;

		public TalkWin(OWRFile read) {
			read.read_int32();// 未知
			backX = read.read_int32();
			backY = read.read_int32();
			backImage = new DFileName(read);
			FaceBorderImage = new DFileName(read);
			FaceBorderX = read.read_int32();
			FaceBorderY = read.read_int32();
			textX = read.read_int32();
			// A negative text X is set to 0 unless the bitmap font flag is on. For example, -12
			// becomes 0 when IsUserBitmapFont is false but stays -12 when it is true.
			if (textX < 0 && !XGameValue.IsUserBitmapFont)
				textX = 0;
			// The clamp changes only the stored value, so this skipped int32 and textY are still
			// read from the same stream positions.
			read.read_int32();// 未知
			textY = read.read_int32();
			read.read_int32();// 未知

			// The button count sizes the array; zero leaves the window with no buttons.
			buttons = new DButtonIndex[read.read_int32()];
			for (int i = 0; i < buttons.length; i++)
				buttons[i] = new DButtonIndex(read);
		}
	}

	public DMessageBox(OWRFile read) {
		read.read_int32();// 未知
		FaceStyle = read.read_int32();
		ChoiceButtonIndex = read.read_int32();
		Talk = new TalkWin(read);
		Name = new NameWin(read);
	}
}
