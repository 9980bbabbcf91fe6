/*
 * A floating button's events, position, name and elements, either read from an OWRFile or
 * defaulted to zero with an empty name.
 */
package game.data;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OWRFile;

public class DFloatButtonData {
    public DEvent[] eventList;
    public int x;
    public int y;
    public String name;
    public List<DFloatButtonElementData> elementList = new ArrayList<DFloatButtonElementData>();

    public DFloatButtonData() {
        x = 0;

        y = 0;
        name = "";
    }

    public DFloatButtonData(OWRFile read) {
        // Unlike the other readers here, this one skips no leading int32, so the stream begins
        // with the event count.
        int size = read.read_int32();

        eventList = new DEvent[size];

        for (int i = 0; i < size; i++) {
            // Each event still has one int32 before it that is dropped.
            read.read_int32();

            DEvent e = new DEvent(read);

            eventList[i] = e;
        }

        x = read.read_int32();

        y = read.read_int32();

        name = read.read_string();

        // size is reused for the element count. elementList is created by its initializer, so the
        // default constructor leaves it empty and eventList null.
        size = read.read_int32();

        for (int i = 0; i < size; i++) {
            DFloatButtonElementData e = new DFloatButtonElementData(read);

            elementList.add(e);
        }
    }
}
