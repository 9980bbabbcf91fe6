/*
 * Reads a game menu's background image and a counted list of button references, after one
 * discarded int32.
 */
package game.data;

import main.rbrs.OWRFile;

public class DGameMenu
{
    public DFileName backImage;
    public DButtonIndex[] buttons;

    public DGameMenu(OWRFile read)
    {

        read.read_int32();
        backImage = new DFileName(read);
        int size=read.read_int32();
        buttons=new DButtonIndex[size];
        for(int i=0;i<buttons.length;++i)
        {
            buttons[i]=new DButtonIndex(read);
        }
    }
}
