/*
 * Stores per-item flower values as strings through GameLocalInfor, reads them back as ints, and
 * checks the open items in DRemberValue.goods_old for a given flower value.
 */
package game.good;

import main.box.data.DRemberValue;

public class Goods {
	public final String goodsKey = "flowers";
	
	public static Goods goods=null;
	public int flowers;
	
	public Goods(){
		
	}
	
	public static Goods getInstance(){
		if(goods == null){
			goods = new Goods();
		}
		return goods;
	}
	
	
	/**
	 * 花价商品
	 * @param gKey
	 * @param f
	 */
	public void setGoods(String gKey, int f){
		GameLocalInfor.getInstance().SetGameInfor(gKey, f+"");
	}
	
	public int getGoods(String gKey){
		int f = 0;
		try {
			String fo = GameLocalInfor.getInstance().GetGameInfor(gKey);
			// A missing key reads as "0" and gives 0. A non-numeric value throws, is logged, and
			// also gives 0.
			f = Integer.valueOf(fo);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return f;
	}
	
	/**
	 * 是否有已开启且花值为 f 的商品
	 * @param f
	 * @return
	 */
	public boolean getMaxFlowers(int f){
		boolean res = false;
		// Stops at the first open match. An empty goods_old list gives false.
		for(int i = 0; i<DRemberValue.goods_old.size();i++){
			if(DRemberValue.goods_old.get(i).isOpen && DRemberValue.goods_old.get(i).flowers == f){
				res = true;
				break;
			}
		}
		
		return res;
	}

}
