// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service that no registry serves.
// It pays nothing: every order answers unpaid (resultStatus 6001, cancelled) unless a test's own call sets `answer`.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	/** Only a test sets this. */
	public static String answer = UNPAID;
	public static String lastOrder;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		lastOrder = payInfo;
		return answer;
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}
