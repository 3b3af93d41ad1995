/*
 * Signs request name-value pairs with the merchant secret key by passing them straight to the
 * app's Sign.
 */
package com.dalneren.sdk.utils.encrypt;

import com.dalneren.silupaymr.util.Sign;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 请求签名，与应用的Sign为同一算法：按名称排序后拼接各值，加上商户密钥取MD5
 */
public class SignUtil {

	public static String signNameValue(List<BasicNameValuePair> pairs, String secretKey) {
		return Sign.signNameValue(pairs, secretKey);
	}
}
