/*
 * Reads a custom UI screen from an OWRFile: two counted event lists, for load and after, then a
 * counted list of controls, then a show effect and two exit flags. Every count sizes its array
 * before the loop fills it.
 */
package game.data;

import main.rbrs.OWRFile;

public class DCustomUIData
{

    public DEvent[] loadEvent;
    public DEvent[] afterEvent;
    public DCustomUiItem[] controls;
    public int showEffect;
    public boolean isMouseExit;
    public boolean isKeyExit;

    public DCustomUIData(OWRFile read)
    {
        read.read_int32();
        loadEvent = new DEvent[read.read_int32()];
        for (int i = 0; i < loadEvent.length; ++i)
        {
            // Each event in these lists is preceded by an int32 that is dropped before DEvent
            // starts reading its code, so the stream cannot be passed to DEvent directly.
            read.read_int32();
            loadEvent[i] = new DEvent(read);
        }
        afterEvent = new DEvent[read.read_int32()];
        for (int i = 0; i < afterEvent.length; ++i)
        {
            read.read_int32();
            afterEvent[i] = new DEvent(read);
        }
        controls = new DCustomUiItem[read.read_int32()];
        for (int i = 0; i < controls.length; ++i)
        {
            controls[i] = new DCustomUiItem(read);
        }
        showEffect = read.read_int32();
        isMouseExit = read.read_bool();
        isKeyExit = read.read_bool();
    }


}
