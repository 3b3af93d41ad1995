/*
 * Checks ICUtils and TlvUtil against fixed hex samples. The samples cover the detail TLV of one IC
 * public key and of one AID parameter set, the paged list replies with the queries built for them,
 * and the top-level issuer data map. Each test checks both the parse and the values its getters
 * return. Malformed input must be refused by checkParamTLV or must throw.
 */
package com.dalneren.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ICUtilsTest {

	// DalnerenTestAct's sample details (pubPara[4], emvPara[3])
	private static final String KEY_DETAIL = "319f0605a0000003339f220161df05083230333031323330df060101df070101df028180834d2a387c5a5f176ef3e66caaf83f194b15aad2470c78c77d6eb38edae3a2f9ba1623f6a58c892cc925632dff48ce954b21a53e1f1e4366be403c279b90027cbc72605db6c79049b8992cb4912efa270becab3a7cefe05bfa46e4c7bbcf7c7a173bd988d989b32cb79fac8e35fbe1860e7ea9f238a92a3593552d03d1e38601df040103df03145cbb74a5926138a5e2ca0cda5c45643581953fff";
	private static final String AID_DETAIL = "319f0608a000000333010106df0101009f09020020df1105fcf0e40800df1205fcf8e4f880df130500100000009f1b0400002710df150400000000df160120df170110df14039f3704df1801019f7b06000000080000df1906000000050000df2006000000100000df2106000000010000";

	@Test
	public void keyDetailOfSampleData() throws Exception {
		// checkParamTLV must accept the string before getKeyParam parses it, the same order the
		// screens follow.
		assertTrue(ICUtils.checkParamTLV(KEY_DETAIL));
		IcPubKeySet key = ICUtils.getKeyParam(KEY_DETAIL);
		assertEquals("61", key.getIndex().getValue());
		assertEquals("01", key.getHashTag().getValue());
		assertEquals("01", key.getAlgorithmTag().getValue());
		// The modulus is checked by its length and its two ends rather than in full.
		assertEquals(128, key.getKeyMod().getLength());
		assertTrue(key.getKeyMod().getValue().startsWith("834d2a38") && key.getKeyMod().getValue().endsWith("d1e38601"));
		assertEquals("03", key.getKeyIndex().getValue());
		assertEquals("5cbb74a5926138a5e2ca0cda5c45643581953fff", key.getKeyMac().getValue());
	}

	@Test
	public void aidDetailOfSampleData() throws Exception {
		assertTrue(ICUtils.checkParamTLV(AID_DETAIL));
		PbocParams p = ICUtils.getPobcParam(AID_DETAIL);
		assertEquals("a000000333010106", p.getAid().getValue());
		assertEquals("00", p.getAsi().getValue());
		assertEquals("0020", p.getVersionNo().getValue());
		assertEquals("fcf0e40800", p.getTac_default().getValue());
		assertEquals("fcf8e4f880", p.getTac_net().getValue());
		assertEquals("0010000000", p.getTac_refuse().getValue());
		assertEquals("00002710", p.getDevice_min().getValue());
		assertEquals("20", p.getMax_target_percents().getValue());
		assertEquals("10", p.getRandom_target_percents().getValue());
		assertEquals("9f3704", p.getDefault_ddol().getValue());
		assertEquals("000000050000", p.getNo_touch_offline_min().getValue());
		assertEquals("000000100000", p.getNo_touch_max().getValue());
		assertEquals("000000010000", p.getCvm().getValue());
		// a cut or AID-less detail is refused, and the screens skip the entry
		assertFalse(ICUtils.checkParamTLV(AID_DETAIL.substring(0, AID_DETAIL.length() - 4)));
		assertFalse(ICUtils.checkParamTLV("31"));
		try {
			// An entry without the AID field must throw rather than return a PbocParams.
			ICUtils.getPobcParam("31df010100");
			fail();
		} catch (Exception expected) {
		}
	}

	@Test
	public void listPagesAndDetailQueries() {
		// The page query is built from the count of entries already read, so a different count
		// gives a different query.
		assertEquals("313030", ICUtils.getICPublicKeyTagSetQurey(0));
		assertEquals("313132", ICUtils.getICPublicKeyTagSetQurey(12));
		String keyEntry = "9f0605a0000003339f2201%sdf05083230333031323330";
		// Two key entries that differ only in their index follow a "32" page marker; the list
		// parse must return both, in order.
		List<IcPubKeySet> keys = ICUtils.getKeyTagSet("32" + String.format(keyEntry, "08") + String.format(keyEntry, "09"));
		assertEquals(2, keys.size());
		assertEquals("a000000333", keys.get(1).getRid().getValue());
		assertEquals("3230333031323330", keys.get(1).getValidity().getValue());
		// getKeyDes rebuilds, in upper case, the two fields that pick out one key for its detail
		// request.
		assertEquals("9F0605A0000003339F220109", ICUtils.getKeyDes(keys, 1));
		List<PbocParams> aids = ICUtils.getPbocTagSet("319F0608A0000003330101019F0608A000000333010102");
		assertEquals(2, aids.size());
		// getAidString returns the chosen entry's AID field in upper case.
		assertEquals("9F0608A000000333010102", ICUtils.getAidString(aids, 1));
	}

	@Test
	public void issuerDataTagsAreTopLevelAndUpperCase() {
		Map<String, Tlv> tlvs = TlvUtil.builderTlvMap("8a023030910a11223344556677880011720c9f1804000000018603842400");
		// Only the three top-level tags come back, in input order and upper case; the content of
		// 72 stays as its raw value.
		assertEquals("[8A, 91, 72]", tlvs.keySet().toString());
		assertEquals("9f1804000000018603842400", tlvs.get("72").getValue());
		try {
			// A cut TLV must throw IllegalArgumentException.
			TlvUtil.builderTlvMap("9f0605a000");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
