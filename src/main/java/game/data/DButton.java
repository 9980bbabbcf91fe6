/*
 * Reads one button's name, two images and position from an OWRFile, logging the name under the
 * "TEXT" tag.
 */
package game.data;

import android.util.Log;

import main.rbrs.OWRFile;

public class DButton
{
	 public String name;
     public DFileName image01;
     public DFileName image02;
     public int x;
     public int y;

	public DButton(OWRFile read)
	{
		 // The first int32 is skipped before the name.
		 read.read_int32();
         name = read.read_string();
         Log.d("TEXT","文字选项:"+name);
         image01 = new DFileName(read);
         image02 = new DFileName(read);
         x = read.read_int32();
         y = read.read_int32();
	}

}
