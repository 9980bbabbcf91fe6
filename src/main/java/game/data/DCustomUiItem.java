/*
 * Reads one custom UI control from an OWRFile: a counted event list, then type, images, indices,
 * position and a colour. The flags for string, variable and index modes are only stored here and
 * change nothing about how the later fields are read.
 */
package game.data;

import meltera.rt.XColor;

import main.rbrs.OWRFile;

public class DCustomUiItem
{

    public DEvent[] events;
    public int type;
    public boolean isUserString;//是否字符表达式
    public String image1;
    public String image2;
    public int stringIndex;
    public boolean isUserVar;
    public int x;
    public int y;
    public boolean isUserIndex;
    public int index;
    public int maxIndex;
    public XColor color;

    public DCustomUiItem(OWRFile read)
    {

        read.read_int32();
        events = new DEvent[read.read_int32()];
        for (int i = 0; i < events.length; ++i)
        {
            // As in the screen's own event lists, an int32 before each event is discarded.
            read.read_int32();
            events[i] = new DEvent(read);
        }
        type = read.read_int32();
        isUserString = read.read_bool();
        //TODO 字符表达式
        image1 = read.read_string();
        image2 = read.read_string();
        stringIndex = read.read_int32();
        isUserVar = read.read_bool();
        //TODO 用户变量
        x = read.read_int32();
        y = read.read_int32();
        isUserIndex = read.read_bool();
        //TODO 用户索引
        index = read.read_int32();
        maxIndex = read.read_int32();
        // The colour is stored as a string and passed to the XColor string constructor.
        color = new XColor(read.read_string());
    }
}
