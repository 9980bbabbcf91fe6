/*
 * Models one purchasable item. It counts as open only when the value stored under its id equals
 * its flower count, and setGoods writes that value so that items built later see it as open.
 */
package game.good;

public  class DGoods{
	public    boolean isOpen = false;
	public    String goodsId;//商品id_key
	public    int flowers;//商品值
	public    String goodTps;
	public    String paycode;//pay网址code
	public    String payPrice;
	
	public DGoods(String gid, int f, String gt, String pc) {
		this.goodsId = gid;
		this.flowers = f;
		this.goodTps = gt;
		this.paycode = pc;
		payPrice = "商品售价" + f + ".00元";
		// On a fresh install getGoods returns 0, so an item with a nonzero flower count starts
		// closed.
		if(Goods.getInstance().getGoods(goodsId) == this.flowers)isOpen =true;
		else isOpen =false;
	}
	
	public void setGoods(){
		try {
			Goods.getInstance().setGoods(goodsId, this.flowers);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
