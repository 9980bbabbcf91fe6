/*
 * Reads a settings-screen layout from an OWRFile stream in a fixed sequence: a leading int32,
 * three image file names, six int32 positions, six visibility flags, then six button indices.
 */
package game.data;

import main.rbrs.OWRFile;

public class DSetting {

    public DSetting(OWRFile ar) {
        int V = ar.read_int32();
        this.BackImage = new DFileName(ar);
        this.BarNone = new DFileName(ar);
        this.BarMove = new DFileName(ar);
        // The coordinates come in X/Y pairs for the BGM, SE and voice controls, and X is read
        // before Y.
        this.BGMX = ar.read_int32();
        this.BGMY = ar.read_int32();
        this.SEX = ar.read_int32();
        this.SEY = ar.read_int32();
        this.VoiceX = ar.read_int32();
        this.VoiceY = ar.read_int32();
        this.ShowFull = ar.read_bool();
        this.ShowAuto = ar.read_bool();
        this.ShowBGM = ar.read_bool();
        this.ShowSE = ar.read_bool();
        this.ShowVoice = ar.read_bool();
        this.ShowTitle = ar.read_bool();
        // The button indices follow the flags; inserting or reordering any read here would shift
        // every field that DSystem reads after this object.
        this.CloseButton = new DButtonIndex(ar);
        this.FullButton = new DButtonIndex(ar);
        this.WinButton = new DButtonIndex(ar);
        this.AutoOn = new DButtonIndex(ar);
        this.AutoOFF = new DButtonIndex(ar);
        this.TitleButton = new DButtonIndex(ar);
    }
    public DFileName BackImage;
    public DFileName BarNone;
    public DFileName BarMove;
    public int BGMX;
    public int BGMY;
    public int SEX;
    public int SEY;
    public int VoiceX;
    public int VoiceY;
    public boolean ShowFull;
    public boolean ShowAuto;
    public boolean ShowBGM;
    public boolean ShowSE;
    public boolean ShowVoice;
    public boolean ShowTitle;
    public DButtonIndex CloseButton;
    public DButtonIndex FullButton;
    public DButtonIndex WinButton;
    public DButtonIndex AutoOn;
    public DButtonIndex AutoOFF;
    public DButtonIndex TitleButton;
}
