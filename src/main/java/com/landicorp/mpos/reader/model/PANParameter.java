/*
 * Gathers the inputs for reading a card number (manufacturer code, random bytes, data key index
 * and a force-swipe flag) and converts the ones that are set into BER-TLV entries. Nullable Byte
 * fields let an unset value be dropped instead of being sent as zero.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.TlvConvertible;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class PANParameter implements TlvConvertible {
	private static final String DEBUG_TAG = "PANParameter";


    /**
     * 设备制造商代码
     */
    private Byte manufacturerCode;

    /**
     * 随机数
     */
    private byte[] random;

    /**
     * Sent as one byte under tag FF45, while the track key index in MPosTrackParameter uses FF44.
     */
    private Byte dataKeyIndex;

    private Byte forceSwipe;


    public Byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(Byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public byte[] getRandom() {
        return random;
    }

    public void setRandom(byte[] random) {
        this.random = random;
    }

    public Byte getDataKeyIndex() {
        return dataKeyIndex;
    }

    public void setDataKeyIndex(Byte dataKeyIndex) {
        this.dataKeyIndex = dataKeyIndex;
    }

    public Byte getForceSwipe() {
        return forceSwipe;
    }

    public void setForceSwipe(Byte forceSwipe) {
        this.forceSwipe = forceSwipe;
    }


    @Override
    public List<BERTLV> toTLVs() throws Exception {
        List<BERTLV> tlvs = new ArrayList<BERTLV>();
        if (getManufacturerCode() != null) {
            tlvs.add(new BERTLV("FF1C", new byte[] { getManufacturerCode() }));
        }
        if (getRandom() != null) {
            tlvs.add(new BERTLV("FF40", getRandom()));
        }
        if (getDataKeyIndex() != null) {
            tlvs.add(new BERTLV("FF45", new byte[] { getDataKeyIndex() }));
        }
        if (getForceSwipe() != null) {
            tlvs.add(new BERTLV("FF1A", new byte[]{getForceSwipe()}));
        }
        return tlvs;
    }
}
