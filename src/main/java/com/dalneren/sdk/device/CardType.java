/*
 * Card kinds a reader reports. NLDeviceManager turns integer codes back into these by position.
 */
package com.dalneren.sdk.device;

/**
 * 卡类型。顺序不能改：新大陆读卡器以 ordinal() 传递卡类型。
 */
public enum CardType {
	MAGNETIC_CARD, IC_CARD, RF_CARD
}
