/*
 * One element of a floating button: type, position, image, string and variable indices and font
 * colour. The default constructor gives zeros, an empty image and XColor(255, 255, 255). The
 * reading constructor takes the fields in declaration order, with no leading int32 skipped, and
 * builds the colour from a string.
 */
package game.data;

import meltera.rt.XColor;

import main.rbrs.OWRFile;

public class DFloatButtonElementData {
    public int type;
    public int x;
    public int y;
    public String image;
    public boolean isUserString;
    public int indexOfStr;
    public int stringIndex;
    public int varIndex;
    public XColor fontColor;

    public DFloatButtonElementData() {
        type = 0;

        x = 0;

        y = 0;

        image = "";

        isUserString = false;

        indexOfStr = 0;

        stringIndex = 0;

        varIndex = 0;

        fontColor = new XColor(255, 255, 255);
    }

    public DFloatButtonElementData(OWRFile read) {
        type = read.read_int32();

        x = read.read_int32();

        y = read.read_int32();

        image = read.read_string();

        isUserString = read.read_bool();

        indexOfStr = read.read_int32();

        stringIndex = read.read_int32();

        varIndex = read.read_int32();

        this.fontColor = new XColor(read.read_string());
    }
}
