/*
 * Sends a mobile number as the query parameter "mobile" to a subscription URL, read from a system
 * property on every call.
 */
package com.torvevo.pandapartner.api;

import com.torvevo.pandapartner.util.HttpUtils;
import com.torvevo.pandapartner.util.Rein;

public class MobileNetApi {

	public static String sendMobileNumber(String mobile, Rein rein) {
		String url = System.getProperty("pandapartner.subscription.url", "http://203.0.113.10:8822/service/subscription")+"?mobile="+mobile;
		return HttpUtils.requestGet(url, rein);
	}

}
