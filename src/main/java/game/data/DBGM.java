/*
 * Builds a music-selection screen layout from one sequential OWRFile stream. The outer constructor
 * reads the layout values and a counted list of DBGMItem entries, then the viewport and the select
 * and close buttons. Each nested reader takes its own fields in turn, so the read order must match
 * the stored layout exactly; moving any line shifts every later field.
 */
package game.data;

import main.rbrs.OWRFile;

public class DBGM
{
    public class DBGMItem
    {
        public String name;// 名称
        public DFileName bgmPath;// 音乐地址
        public DFileName picPath;// 图片地址
        public String message;

        public DBGMItem(OWRFile read)
        {
            // The leading int32 is read and dropped so that the name is read from the right place.
            read.read_int32();
            name = read.read_string();
            bgmPath = new DFileName(read);
            picPath = new DFileName(read);
            message = read.read_string();
        }
    }

    public int column;// 列数
    public int spanRow;// 行间间隔
    public int spanCol;// 列间间隔
    public boolean showPic;// 是否显示图片
    public boolean showMsg;// 是否显示信息
    public int px;// 选项起始X
    public int py;// 选项起始Y
    public int mx;// 信息起始X
    public int my;// 信息起始Y
    public int nx;
    public int ny;
    public String noName;
    public DFileName noPic;
    public DFileName backImage;// 背景图

    public DViewport viewport;// 视角
    public DButtonIndex selectButton;// 确认按钮
    public DButtonIndex closeButton;// 关闭按钮
    public DBGMItem[] bgmList;

    public DBGM(OWRFile read)
    {
        // A leading int32 is discarded before the background image.
        read.read_int32();
        backImage = new DFileName(read);
        column = read.read_int32();
        spanRow = read.read_int32();
        spanCol = read.read_int32();
        showPic = read.read_bool();
        showMsg = read.read_bool();
        px = read.read_int32();
        py = read.read_int32();
        mx = read.read_int32();
        my = read.read_int32();
        nx = read.read_int32();
        ny = read.read_int32();
        noName = read.read_string();
        noPic = new DFileName(read);
        // The count read here sizes the array; a count of zero skips the loop and goes straight to
        // the viewport.
        bgmList = new DBGMItem[read.read_int32()];
        for (int i = 0; i < bgmList.length; ++i)
        {
            bgmList[i] = new DBGMItem(read);
        }
        viewport = new DViewport(read);
        selectButton = new DButtonIndex(read);
        closeButton = new DButtonIndex(read);
    }
}
