/*
 * Builds query strings for, and parses responses from, IC public key and EMV parameter downloads.
 * The usual flow starts with a list query from a start count, then getKeyTagSet or getPbocTagSet
 * on each page. Each entry then gets a detail query from getKeyDes or getAidString, and its
 * response is checked with checkParamTLV and parsed by getKeyParam or getPobcParam. Every parser
 * drops the first two hex characters, the status byte, before reading the TLV.
 */
package com.dalneren.sdk.utils;

import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * IC卡公钥和EMV参数下载报文的组装与解析。
 * 列表查询add_data：ASCII "1"+两位十进制起始序号的十六进制；
 * 列表返回add_data：首字节状态（'0'无，'1'最后一页，'2'有后续）+各条目的TLV（公钥：9F06、9F22、DF05；参数：9F06）；
 * 详情查询add_data：公钥为9F06+9F22，参数为9F06；详情返回add_data："31"+完整TLV。
 */
public class ICUtils {

	private static final String TAG_RID = "9F06";

	/**
	 * 列表查询，start为已收到的条数
	 */
	public static String getICPublicKeyTagSetQurey(int start) {
		// Example: start 5 gives "105", which encodes to "313035"; from start 100 onward the text
		// grows to four characters.
		String query = "1" + String.format("%02d", start);
		StringBuilder sb = new StringBuilder();
		for (char c : query.toCharArray()) {
			sb.append(String.format("%02X", (int) c));
		}
		return sb.toString();
	}

	/**
	 * 解析公钥列表
	 */
	public static List<IcPubKeySet> getKeyTagSet(String addData) {
		List<IcPubKeySet> list = new ArrayList<IcPubKeySet>();
		IcPubKeySet set = null;
		// A new entry begins at each 9F06 tag, and any 9F22 and DF05 after it fill that entry.
		// Tags before the first 9F06, and all other tags, are ignored.
		for (Tlv tlv : TlvUtil.builderTlvList(addData.substring(2))) {
			if (TAG_RID.equals(tlv.getTag())) {
				set = new IcPubKeySet();
				set.setRid(tlv);
				list.add(set);
			} else if (set != null) {
				if ("9F22".equals(tlv.getTag())) {
					set.setIndex(tlv);
				} else if ("DF05".equals(tlv.getTag())) {
					set.setValidity(tlv);
				}
			}
		}
		return list;
	}

	/**
	 * 第i条公钥的详情查询：9F06+9F22
	 */
	public static String getKeyDes(List<IcPubKeySet> list, int i) {
		IcPubKeySet set = list.get(i);
		// Needs both RID and index to be set on that entry, and i must be within the list.
		return set.getRid().toHex() + set.getIndex().toHex();
	}

	/**
	 * 解析公钥详情
	 */
	public static IcPubKeySet getKeyParam(String addData) throws Exception {
		// Tags missing from the response leave null fields, which NLDeviceManager's pack skips
		// when the key is loaded.
		Map<String, Tlv> map = TlvUtil.builderTlvMap(addData.substring(2));
		IcPubKeySet set = new IcPubKeySet();
		set.setRid(map.get(TAG_RID));
		set.setIndex(map.get("9F22"));
		set.setValidity(map.get("DF05"));
		set.setHashTag(map.get("DF06"));
		set.setAlgorithmTag(map.get("DF07"));
		set.setKeyMod(map.get("DF02"));
		set.setKeyIndex(map.get("DF04"));
		set.setKeyMac(map.get("DF03"));
		return set;
	}

	/**
	 * 解析参数列表
	 */
	public static List<PbocParams> getPbocTagSet(String addData) {
		List<PbocParams> list = new ArrayList<PbocParams>();
		for (Tlv tlv : TlvUtil.builderTlvList(addData.substring(2))) {
			if (TAG_RID.equals(tlv.getTag())) {
				PbocParams params = new PbocParams();
				params.setAid(tlv);
				list.add(params);
			}
		}
		return list;
	}

	/**
	 * 第i条参数的详情查询：9F06
	 */
	public static String getAidString(List<PbocParams> list, int i) {
		return list.get(i).getAid().toHex();
	}

	/**
	 * 解析参数详情，缺少AID时抛出异常
	 */
	public static PbocParams getPobcParam(String addData) throws Exception {
		Map<String, Tlv> map = TlvUtil.builderTlvMap(addData.substring(2));
		// Unlike getKeyParam, this rejects a missing 9F06; other missing tags still leave null
		// fields.
		if (map.get(TAG_RID) == null) {
			throw new Exception("参数缺少AID");
		}
		PbocParams params = new PbocParams();
		params.setAid(map.get(TAG_RID));
		params.setAsi(map.get("DF01"));
		params.setVersionNo(map.get("9F09"));
		params.setTac_default(map.get("DF11"));
		params.setTac_net(map.get("DF12"));
		params.setTac_refuse(map.get("DF13"));
		params.setDevice_min(map.get("9F1B"));
		params.setValve(map.get("DF15"));
		params.setMax_target_percents(map.get("DF16"));
		params.setRandom_target_percents(map.get("DF17"));
		params.setDefault_ddol(map.get("DF14"));
		params.setAbility_pin(map.get("DF18"));
		params.setAbility_cash(map.get("9F7B"));
		params.setNo_touch_offline_min(map.get("DF19"));
		params.setNo_touch_max(map.get("DF20"));
		params.setCvm(map.get("DF21"));
		return params;
	}

	/**
	 * 检查详情返回的TLV结构：状态字节之后能完整解析且不为空
	 */
	public static boolean checkParamTLV(String addData) {
		try {
			// Any failure, including null input or text shorter than two characters, returns false
			// instead of throwing.
			return !TlvUtil.builderTlvList(addData.substring(2)).isEmpty();
		} catch (Exception e) {
			return false;
		}
	}
}
