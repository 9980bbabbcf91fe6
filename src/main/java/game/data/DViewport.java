/*
 * Reads a rectangle from an OWRFile stream as x, y, width and height int32 values, after a leading
 * int32.
 */
package game.data;

import main.rbrs.OWRFile;

public class DViewport {

    public DViewport(OWRFile ar) {
        int v = ar.read_int32();
        this.x = ar.read_int32();
        this.y = ar.read_int32();
        this.width = ar.read_int32();
        this.height = ar.read_int32();
    }
    public int x;
    public int y;
    public int width;
    public int height;
}
