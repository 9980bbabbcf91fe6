/*
 * A file reference made of one skipped int32, a From value and a name. toString gives the name,
 * and IsNil is true only for an empty name.
 */
package game.data;

import main.rbrs.OWRFile;

public class DFileName
{
	public int From;
	public String name;
	
	public DFileName(OWRFile read)
	{
		read.read_int32();
		From = read.read_int32();
		name = read.read_string();
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	public boolean IsNil()
	{
		if (name.length() > 0)
			return false;
		return true;

	}
}
