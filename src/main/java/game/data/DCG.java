/*
 * Builds a CG gallery layout from an OWRFile: background, grid spacing, message and CG positions,
 * a placeholder image and a counted list of DCGItem entries, then the viewport and the back and
 * close buttons. Everything comes from one sequential reader, so the field order here fixes how
 * the stream is parsed.
 */
package game.data;

import main.rbrs.OWRFile;

public class DCG
{
    public class DCGItem
    {
        public String name;//名称
        public DFileName cgPath;//缩略图地址
        public String message;

        public DCGItem(OWRFile read)
        {
            // Each item starts with an int32 that is discarded.
            read.read_int32();
            name=read.read_string();
            cgPath=new DFileName(read);
            message=read.read_string();
        }
    }

    public DFileName backimage;// 背景图

    public int column;// 列数
    public int spanRow;// 行间间隔
    public int spanCol;// 列间间隔

    public boolean showMessage;// 显示信息
    public int megX;// 选项起始X
    public int megY;// 选项起始Y
    public int zoom;// 是否缩放
    public int cgX;// CG的起始X
    public int cgY;// CG的起始Y
    public DFileName noPic;

    public DViewport viewport;// 视角
    public DCGItem[] cgList;// CG
    public DButtonIndex backButton;// 返回按钮
    public DButtonIndex closeButton;// 关闭按钮

    public DCG(OWRFile read)
	{
		// A leading int32 is read and thrown away before the background image.
		read.read_int32();
		backimage = new DFileName(read);
		column = read.read_int32();
		spanRow = read.read_int32();
		spanCol = read.read_int32();
		showMessage = read.read_bool();
		megX = read.read_int32();
		megY = read.read_int32();
        zoom=read.read_int32();
        cgX=read.read_int32();
        cgY=read.read_int32();
		noPic = new DFileName(read);
		// The item count is read first; zero leaves cgList empty.
		int size=read.read_int32();
		cgList=new DCGItem[size];
		for(int i=0;i<cgList.length;++i)
        {
            cgList[i]=new DCGItem(read);
        }
		// The viewport and buttons come after the whole list, so they can only be read once every
		// item is consumed.
		viewport = new DViewport(read);
		backButton = new DButtonIndex(read);
		closeButton = new DButtonIndex(read);
	}
}
