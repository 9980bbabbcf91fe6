package game.order;

import android.content.Context;
import android.os.Message;

import meltera.rt.XVal;

import main.alipay.GetUrl;
import main.alipay.PayOrder;
import main.disanfang.mTast;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买: condition PA|id buys the good goodId (its vid); paid, the extended variable id is set and recorded
 */
public class GamePay {
	/** the Alipay answer coming back through OrgPlayerActivity.handler */
	public static final int PAY_RESULT = 1;
	private static int payId = -1;
	private static int payVid;

	public static void BuyGoods(int id, String goodId, Context context) {
		payId = id;
		try {
			payVid = Integer.parseInt(goodId.trim());
		} catch (NumberFormatException e) {
			payVid = -1;
		}
		GetUrl.getUrl(OrgPlayerActivity.handler);
	}

	/** 恢复购买: applies again what the local record holds for the variable */
	public static void searchBuyStatus(int id, String goodId, Context context) {
		int count = recorded(id);
		if (count > 0)
			buySuccess(id, count);
		else
			tell("没有找到该商品的购买记录");
	}

	public static void buySuccess(int key) {
		buySuccess(key, 1);
	}

	public static void buySuccess(int key, int count) {
		XGameValue.system.varsEx.SetVar(key, count);
	}

	public static void getHandlerMessage(Message msg) {
		switch (msg.what) {
		case 3002:
			new PayOrder(XVal.context).pay(OrgPlayerActivity.handler, payVid, PAY_RESULT);
			break;
		case 404:
			tell("网络连接失败，购买未完成");
			break;
		case 4011:
			tell("商品信息错误，购买未完成");
			break;
		case PAY_RESULT:
			if ("9000".equals(resultStatus((String) msg.obj))) {
				buySuccess(payId);
				MyUtils.saverVers(payId);
				tell("购买成功");
			} else {
				tell("支付失败，购买未完成");
			}
			break;
		}
	}

	/** the value of resultStatus={..} in Alipay's answer */
	static String resultStatus(String result) {
		if (result == null)
			return null;
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus="))
				return part.substring("resultStatus=".length()).replace("{", "").replace("}", "").trim();
		}
		return null;
	}

	/** the count the local record holds for the variable, 0 when none */
	private static int recorded(int id) {
		try {
			String s = MyUtils.ReadFile();
			if (s.length() == 0)
				return 0;
			JSONArray array = new JSONObject(s).getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				if (o.getInt("key") == id)
					return Integer.parseInt(o.getString("value"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static void tell(String text) {
		if (XVal.context != null)
			mTast.showToast(XVal.context, text);
	}
}
