/*
 * Five integer status constants: 0 for OK, -1 error, -2 none, 1 and 2 purchase outcomes.
 */
package main.zhangyue;

public class CAllBACK
{
	public static final int RES_OK = 0;
	public static final int RES_RET_ERROR = -1;
    public static final int RES_RET_NO_PURCHASE = 2;

	public static final int RES_RET_PURCHASE = 1;
	public static final int RET_NONE = -2;
}
