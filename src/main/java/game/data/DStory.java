/*
 * Reads one story: its name, an id, and a count-prefixed list of events, where each event is
 * preceded by an int32 before the DEvent itself is read.
 */
package game.data;

import android.util.Log;

import main.rbrs.OWRFile;

public class DStory {

    public DStory(OWRFile ar) {
        this.Name = ar.read_string();
        Log.d("STORY", "Name:" + this.Name);
        this.Id = ar.read_int32();
        int number = ar.read_int32();
        this.Events = new DEvent[number];
        for (int n = 0; n < number; ++n) {
            int event_id=ar.read_int32();
            this.Events[n] = new DEvent(ar);
        }
    }

    public String Name;
    public int Id;
    public DEvent[] Events;
}
