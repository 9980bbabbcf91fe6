/*
 * Plain data holder for one update entry, filled by UpdateGetInfo and read back through its
 * getters and setters.
 */
package game.update;

public class Upinfo {

	private String tag;
	private String time;
	private String textnum;
	private String msg;
	/**
	 * Server pack type for 中包/大包, fixed at 4 for the preview entry, and 0 on the placeholder built
	 * after a failed or rejected reply.
	 */
	private int pack_type;
	/**
	 * Package size as sent by the server; -1 marks the placeholder and 0 the preview entry.
	 */
	private int size;
	/**
	 * Raw advert image bytes; a 10-byte zero array when the download came back empty, and null on
	 * the placeholder.
	 */
	private byte[] advert;

	/**
	 * Leaves every reference field null and both ints 0.
	 */
	public Upinfo() {

	};

	/**
	 * 
	 * @param tag
	 *            标记,"中包","大包","预告"
	 * @param time
	 *            更新时间
	 * @param textnum
	 *            文字数量
	 * @param msg
	 *            更新描述信息
	 * @param pack_type
	 *            包类型
	 * @param size
	 *            包的大小
	 * @param advert
	 *            对应的图片信息
	 */
	public Upinfo(String tag, String time, String textnum, String msg, int pack_type, int size, byte[] advert) {
		super();
		this.tag = tag;
		this.time = time;
		this.textnum = textnum;
		this.msg = msg;
		this.pack_type = pack_type;
		this.size = size;
		this.advert = advert;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTextnum() {
		return textnum;
	}

	public void setTextnum(String textnum) {
		this.textnum = textnum;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPack_type() {
		return pack_type;
	}

	public void setPack_type(int pack_type) {
		this.pack_type = pack_type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getAdvert() {
		return advert;
	}

	public void setAdvert(byte[] advert) {
		this.advert = advert;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
