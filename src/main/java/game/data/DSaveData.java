/*
 * Reads a save-screen layout from an OWRFile stream: display flags, a background image, grid
 * counts and spacing, name, date and picture positions, a zoom value, a viewport and two buttons.
 */
package game.data;

import main.rbrs.OWRFile;

public class DSaveData {

    public DSaveData(OWRFile ar) {
        // The leading int32 is consumed first so that each later read starts at its own field; the
        // read order must match the stream exactly.
        int V = ar.read_int32();
        showMapName = ar.read_bool();
        showDate = ar.read_bool();
        this.backImage = new DFileName(ar);
        this.max = ar.read_int32();
        this.column = ar.read_int32();
        this.spanRow = ar.read_int32();
        this.spanCol = ar.read_int32();

        this.showMinPic = ar.read_bool();
        this.nameX = ar.read_int32();
        this.nameY = ar.read_int32();
        this.dateX = ar.read_int32();
        this.dateY = ar.read_int32();
        this.picX = ar.read_int32();
        this.picY = ar.read_int32();
        this.zoom = ar.read_int32();
        this.viewport = new DViewport(ar);
        this.backButton = new DButtonIndex(ar);
        this.closeButton = new DButtonIndex(ar);

    }

    public boolean showMapName;
    public boolean showDate;
    public DFileName backImage;

    public int max;
    public int column;
    public int spanRow;
    public int spanCol;
    public boolean showMinPic;
    public int nameX;
    public int nameY;
    public int dateX;
    public int dateY;
    public int picX;
    public int picY;
    public int zoom;
    public DViewport viewport;
    public DButtonIndex backButton;
    public DButtonIndex closeButton;
}
