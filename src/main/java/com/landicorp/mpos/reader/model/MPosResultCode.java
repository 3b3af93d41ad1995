package com.landicorp.mpos.reader.model;

/**
 * Texts for the codes the reader code reports: its own (3, 18, 19, 20, 36369) and any status word
 * the reader answers with.
 */
public class MPosResultCode {

	public static String getDescription(int code) {
		switch (code) {
		case 3:
			return "设备响应超时";
		case 18:
			return "数据发送失败";
		case 19:
			return "设备返回数据错误";
		case 20:
			return "IC卡交易失败";
		case 36369:
			return "设备通讯中断";
		case 0x6D00:
			return "设备不支持该指令";
		default:
			return "设备返回错误码" + Integer.toHexString(code).toUpperCase();
		}
	}
}
