/*
 * Reads a background image, a close button and a viewport, in that fixed order, from an OWRFile
 * stream after a leading int32.
 */
package game.data;

import main.rbrs.OWRFile;

public class DReplay {

    public DReplay(OWRFile ar) {
        int V = ar.read_int32();
        this.backImage = new DFileName(ar);
        this.closeButton = new DButtonIndex(ar);
        this.viewport = new DViewport(ar);

    }

    public DFileName backImage;
    public DButtonIndex closeButton;
    public DViewport viewport;
}
