/*
 * Builds, signs and submits a payment order through the Alipay SDK's PayTask. pay finds the goods
 * entry by vid and turns it into a key="value" order string with getOrderInfo. It then signs that
 * string with the stored RSA private key. The blocking PayTask call runs on a new thread, and its
 * result string is posted to the caller's handler under the caller's what. check follows the same
 * thread-and-message pattern for the account-existence query.
 */
package main.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import meltera.rt.XVal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import main.box.data.DNewDoods;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
	/**
	 * Must be an Activity, since both worker threads cast it for PayTask.
	 */
	private Context context;

	public PayOrder(Context context) {
		super();
		this.context = context;
	}

	public void pay(final Handler handler, int vid, final int what) {

		DNewDoods doods = null;
		// Linear scan of the loaded goods list; the first entry with a matching vid wins.
		for (DNewDoods chongzhi : DRemberValue.goods) {
			if (chongzhi.getVid() == vid) {
				doods = chongzhi;
				break;
			}
		}
		// With no match, an alert is shown on the UI thread and 4011 is sent only once the user
		// dismisses it; no order is built.
		if (doods == null) {
			((OrgPlayerActivity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder b = new AlertDialog.Builder(XVal.context);
					b.setMessage("商品表信息提取错误,不能继续支付");
					b.setTitle("警告");
					b.setCancelable(false);
					b.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							handler.sendEmptyMessage(4011);
						}
					});
					b.create().show();
				}
			});
			return;
		}
		// The body JSON carries gindex, vid, amount and game name; a JSONException keeps the
		// fields put before it.
		JSONObject object = new JSONObject();
		try {
			object.put("gindex", DRemberValue.gindex);
			object.put("vid", vid);
			object.put("amountcg", doods.getFlower());
			object.put("gname", DRemberValue.gameName);
		} catch (JSONException e) {

		}
		String body = object.toString();
		// The price is formatted with #.00, so 6 becomes "6.00" and 0.5 becomes ".50".
		String orderInfo = getOrderInfo(doods.getVid(), doods.getName(), body, new DecimalFormat("#.00").format(doods.getFlower()));

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 
	 */
	public void check(final Handler handler, final int what) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask((Activity) context);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = what;
				// msg.obj holds a Boolean here, unlike the String result posted by pay.
				msg.obj = isExist;
				handler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(int vid, String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + DRemberValue.aplipayinfo.getPARTNER() + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + DRemberValue.aplipayinfo.getSELLER() + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + XGameValue.urlForLogin + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，1c-当天
		orderInfo += "&it_b_pay=\"1c\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The order number is a ten-character MMddHHmmss timestamp followed by the decimal form of
		// a random int, cut to 15 characters: a random value of 123456789 keeps the ten timestamp
		// digits plus 12345, and a negative value contributes its minus sign.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// SignUtils signs with the RSA_PRIVATE key from the stored payment config.
		return SignUtils.sign(content, DRemberValue.aplipayinfo.getRSA_PRIVATE());
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
