/*
 * Extends EmvControllerListener with callbacks for qPBOC completion, magnetic swipes, user cancel
 * of the card reader and card-type detection.
 */
package com.dalneren.sdk.device.bluetooth.newland;

import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.dalneren.sdk.device.CardType;

import java.math.BigDecimal;

/**
 * 交易监听器
 */
public interface TransferListener extends EmvControllerListener {

	/**
	 * qpboc 交易结束
	 * 
	 * @param emvTransInfo
	 */
	void onQpbocFinished(EmvTransInfo emvTransInfo);

	/**
	 * 磁条卡刷卡
	 * 
	 * @param rslt
	 * @param amt
	 */
	public void onSwipMagneticCard(SwipResult rslt, BigDecimal amt);

	/**
	 * 用户主动取消
	 */
	public void onOpenCardreaderCanceled();

	/**
	 * Receives the detected card type; SimpleTransferListener broadcasts its ordinal under code
	 * 17.
	 */
	public void onGetCardType(CardType cardType);
}
