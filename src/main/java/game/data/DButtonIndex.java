/*
 * A button reference by index and x/y, either read from an OWRFile after one skipped int32 or
 * given directly.
 */
package game.data;

import main.rbrs.OWRFile;

public class DButtonIndex
{
	public int index, x, y;

	public DButtonIndex(OWRFile read)
	{
		read.read_int32();// 未知
		index = read.read_int32(); // 索引ID
		x = read.read_int32();
		y = read.read_int32(); // 相对X Y
	}

	public DButtonIndex(int index, int x, int y)
	{
		this.index=index;
		this.x=x;
		this.y=y;
	}
}
