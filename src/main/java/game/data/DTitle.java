/*
 * Reads the title screen settings: logo and title images with their show flags, a music item, then
 * a count-prefixed array of button indices.
 */
package game.data;

import main.rbrs.OWRFile;

public class DTitle {

    public DTitle(OWRFile ar) {
        int v = ar.read_int32();
        this.showLogo = ar.read_bool();
        this.logoImage = new DFileName(ar);
        this.titleImage = new DFileName(ar);
        this.drawTite = ar.read_bool();
        this.bgm = new DMusicItem(ar);
        // A count of zero gives an empty button array.
        int len = ar.read_int32();
        this.buttons = new DButtonIndex[len];
        for (int i = 0; i < len; ++i) {
            this.buttons[i] = new DButtonIndex(ar);
        }
    }
    public boolean showLogo;
    public DFileName logoImage;
    public DFileName titleImage;
    public boolean drawTite;
    public DMusicItem bgm;
    public DButtonIndex[] buttons;
}
