/*
 * Plain data for one goods entry: id, name, two descriptions, price in flowers, vid, goods id,
 * included items and a discount factor that defaults to 1. Only some fields have getters; toString
 * prints them all.
 */
package main.box.data;

import java.util.List;

/** assets/OrgGoods.xml 中的一个商品 */
public class DNewDoods {
	private int id;
	private String name;
	private String msg;
	private String minmsg;
	private double flower;// 价格（花）
	private int vid;
	private int goodsId;
	private List<String> includes;
	private double zhekou = 1;// 折扣

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMinmsg(String minmsg) {
		this.minmsg = minmsg;
	}

	public double getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		// The price arrives as text and is trimmed and parsed. A non-numeric value throws
		// NumberFormatException, and null throws NullPointerException.
		this.flower = Double.valueOf(flower.trim());
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public List<String> getIncludes() {
		return includes;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}

	public void setZhekou(double zhekou) {
		this.zhekou = zhekou;
	}

	@Override
	public String toString() {
		return "DNewDoods [id=" + id + ", name=" + name + ", msg=" + msg + ", minmsg=" + minmsg + ", flower=" + flower
				+ ", vid=" + vid + ", goodsId=" + goodsId + ", includes=" + includes + ", zhekou=" + zhekou + "]";
	}
}
