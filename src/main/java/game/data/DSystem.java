/*
 * Reads the whole system configuration from one OWRFile stream, constructing each sub-object in
 * turn so that each consumes its own section in order. Some fields exist only in newer data, so
 * those reads are gated on XGameValue.DataVersion; older data leaves FontStyle at 0 and Cuis null.
 * After loading, GetShadowColor derives a shadow color and a text mode from FontStyle.
 */
package game.data;

import meltera.rt.XColor;

import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DSystem {

    public DSystem(OWRFile read) {
        int V = read.read_int32();
        this.FontName = read.read_string();
        this.FontSize = read.read_int32();
        this.FontTalkColor = new XColor(read.read_string());
        this.FontUiColor = new XColor(read.read_string());
        // Below version 101 no FontStyle is stored, so the field keeps its default of 0 and no
        // shadow is set.
        if (XGameValue.DataVersion >= 101) {
            this.FontStyle = read.read_int32();
        }
        this.SkipTitle = read.read_bool();
        this.StartStoryId = read.read_int32();
        // This flag is read only to advance the stream past it.
        read.read_bool();
        this.IconName = new DFileName(read);
        this.ShowAD = read.read_bool();
        this.AuthorWords = read.read_string();
        this.AuthorWordsTiming = read.read_int32();
        this.AutoRun = read.read_bool();
        this.ShowSystemMenu = read.read_bool();
        this.SEClick = new DMusicItem(read);
        this.SEMove = new DMusicItem(read);
        this.SECancel = new DMusicItem(read);
        this.SEEror = new DMusicItem(read);
        this.Title = new DTitle(read);
        this.GameMenu = new DGameMenu(read);
        this.CG = new DCG(read);
        this.BGM = new DBGM(read);
        this.SaveData = new DSaveData(read);
        this.MessageBox = new DMessageBox(read);
        this.Replay = new DReplay(read);
        this.Setting = new DSetting(read);
        // A count-prefixed list of buttons; a count of zero gives an empty array.
        int n = read.read_int32();
        this.Buttons = new DButton[n];
        for (int i = 0; i < n; ++i) {
            this.Buttons[i] = new DButton(read);
        }
        this.UIInitSave = read.read_bool();
        // From version 103 a custom UI list and a menu index follow; earlier data leaves MenuIndex
        // at 0.
        if (XGameValue.DataVersion >= 103) {
            int UiNum = read.read_int32();
            this.Cuis = new DCustomUIData[UiNum];
            for (int i = 0; i < this.Cuis.length; ++i) {
                this.Cuis[i] = new DCustomUIData(read);
            }
            this.MenuIndex = read.read_int32();
        }
        // This must run after FontStyle is read, since its result depends only on that field.
        GetShadowColor();
    }

    /**
     * Maps FontStyle 1–3 to textYype 1 and FontStyle 4–6 to textYype 2, with a black, gray
     * (125,125,125) or white shadow within each group; for example, FontStyle 5 gives textYype 2
     * and a gray shadow. Any other value leaves the shadow null and textYype 0.
     */
    private void GetShadowColor() {
        teShadowColor = null;
        textYype = 0;
        if (FontStyle == 1) {
            teShadowColor = new XColor(0, 0, 0);
            textYype = 1;
        } else if (FontStyle == 2) {
            textYype = 1;
            teShadowColor = new XColor(125, 125, 125);
        } else if (FontStyle == 3) {
            textYype = 1;
            teShadowColor = new XColor(255, 255, 255);
        } else if (FontStyle == 4) {
            textYype = 2;
            teShadowColor = new XColor(0, 0, 0);
        } else if (FontStyle == 5) {
            textYype = 2;
            teShadowColor = new XColor(125, 125, 125);
        } else if (FontStyle == 6) {
            textYype = 2;
            teShadowColor = new XColor(255, 255, 255);
        }
    }
    public String FontName;
    public int FontSize;
    public XColor FontTalkColor;
    public XColor FontUiColor;
    public int FontStyle;
    public XColor teShadowColor;
    public int textYype;
    public boolean SkipTitle;
    public int StartStoryId;
    public DFileName IconName;
    public boolean ShowAD;
    public String AuthorWords;
    public int AuthorWordsTiming;
    public boolean AutoRun;
    public boolean ShowSystemMenu;
    public DMusicItem SEClick;
    public DMusicItem SEMove;
    public DMusicItem SECancel;
    public DMusicItem SEEror;
    public DTitle Title;
    public DGameMenu GameMenu;
    public DCG CG;
    public DBGM BGM;
    public DSaveData SaveData;
    public DMessageBox MessageBox;
    public DReplay Replay;
    public DSetting Setting;
    public DButton[] Buttons;
    public boolean UIInitSave;
    public DCustomUIData[] Cuis;
    public int MenuIndex;
}
