/*
 * Builds MD5 request signatures by sorting name-value pairs by name, joining only their values and
 * appending a key, and 3DES-encodes passwords with the same key constant. The list-based signer
 * sorts the caller's list in place.
 */
package com.dalneren.silupaymr.util;

import com.dalneren.sdk.utils.encrypt.des3.Des3Util;
import com.dalneren.silupaymr.log.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Sign {

	public static final String screatKey = "YOUR_SECRET_KEY";

	/**
	 * 使用默认密钥签名
	 */
	public static String signNameValue(List<BasicNameValuePair> pairs) {
		return signNameValue(pairs, screatKey);
	}

	/**
	 * 签名,把参数按名称排序后拼接各值,再加上密钥取MD5
	 * 
	 * @param pairs
	 *            ：请求参数的名值对
	 * @param deskey
	 *            ：商户密钥
	 * @return MD5的值
	 */
	public static String signNameValue(List<BasicNameValuePair> pairs,
			String deskey) {
		// Rejecting null here means the null return of nameValuePairsToStr is never reached from
		// this path.
		if (pairs == null) {
			throw new NullPointerException(
					"代签名键值对为空！( 详情见hkrt.icardpay.Utils.Sign.signNameValue() )");
		}
		String str = nameValuePairsToStr(pairs);
		Logger.e("加密前字符串：" + str);
		// Pairs b=2 and a=1 sort to a, b and hash "12" plus the key; names never enter the string.
		return MD5Util.getMD5String(str + deskey);
	}

	/**
	 * 签名方法2
	 */
	public static String signStr(String str) {
		return MD5Util.getMD5String(str + screatKey);
	}

	/**
	 * 对密码进行3DES加密
	 */
	public static String threeDESPassword(String pwd) {
		return Des3Util.encode(screatKey, pwd);
	}

	/**
	 * 名值对按名称字典顺序排序，再把各值拼接成字符串
	 */
	private static String nameValuePairsToStr(List<BasicNameValuePair> pairs) {
		StringBuilder str = new StringBuilder();
		if (pairs != null) {
			// This changes the order of the caller's list, and String.compareTo puts uppercase
			// names before lowercase ones.
			Collections.sort(pairs, new Comparator<NameValuePair>() {
				@Override
				public int compare(NameValuePair p1, NameValuePair p2) {
					return p1.getName().compareTo(
							p2.getName());
				}
			});
			for (NameValuePair n : pairs) {
				str.append(n.getValue());
			}
			return str.toString();
		}
		return null;
	}

}
