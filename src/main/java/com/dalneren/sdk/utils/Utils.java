/*
 * Static front that hands hex conversion and card-number formatting to DeviceUtils and
 * CurrencyUtil, and sets a bank logo by looking up a drawable by name.
 */
package com.dalneren.sdk.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dalneren.sdk.device.utils.DeviceUtils;
import com.dalneren.silupaymr.util.CurrencyUtil;

public class Utils {

	/**
	 * 字节数组转十六进制字符串（小写）
	 */
	public static String bytes2Hex(byte[] bts) {
		return DeviceUtils.bytes2Hex(bts);
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hex2Bytes(String hex) {
		return DeviceUtils.hex2Bytes(hex);
	}

	/**
	 * 卡号格式化，null返回""
	 */
	public static String getFormatCardNumb(String cardNumb) {
		return CurrencyUtil.getFormatCardNumb(cardNumb);
	}

	/**
	 * 按银行简称（小写）显示同名图片，没有该图片时不变
	 */
	public static void setBankLogo(String abbr, ImageView imageView) {
		Context context = imageView.getContext();
		// The drawable must be named exactly abbr; getIdentifier returns 0 when no resource has
		// that name.
		int id = context.getResources().getIdentifier(abbr, "drawable", context.getPackageName());
		if (id != 0) {
			imageView.setImageResource(id);
		}
	}
}
