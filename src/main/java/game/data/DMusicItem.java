/*
 * Reads a file name and volume from an OWRFile stream and plays that sound through OAudio, either
 * as an effect or from a folder the caller chooses.
 */
package game.data;

import main.rbrs.OAudio;
import main.rbrs.OWRFile;

public class DMusicItem {

    public DMusicItem(OWRFile ar) {
        int V = ar.read_int32();
        this.FileName = new DFileName(ar);
        this.Volume = ar.read_int32();
    }

    public int Volume;
    public DFileName FileName;

    public void Play() {
        OAudio.PalyerSE("Audio/SE/" + this.FileName, this.Volume);
    }

    public void Play(String type) {
        OAudio.StartBGM("Audio/" + type + "/" + this.FileName, this.Volume);
    }
}
