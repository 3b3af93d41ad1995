/*
 * Collects settings for a track-data read (manufacturer code, random bytes, track key index,
 * timeout and a fast-read flag) and packs the ones that are set into BER-TLV entries. Each
 * single-byte field is a nullable Byte, so an unset value can be told apart from zero and left out
 * of the output.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.TlvConvertible;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosTrackParameter implements TlvConvertible {
	private static final String DEBUG_TAG = "MPosTrackParameter";


    /**
     * 设备制造商代码
     */
    private Byte manufacturerCode;

    /**
     * 随机数
     */
    private byte[] random;

    /**
     * Sent as a one-byte value under tag FF44.
     */
    private Byte trackKeyIndex;

    /**
     * 交易超时时间
     */
    private Byte timeout;

    /**
     * 快速读卡
     */
    private Byte panCache;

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

    public Byte getTrackKeyIndex() {
        return trackKeyIndex;
    }

    public void setTrackKeyIndex(Byte trackKeyIndex) {
        this.trackKeyIndex = trackKeyIndex;
    }

    public Byte getTimeout() {
        return timeout;
    }

    public void setTimeout(Byte timeout) {
        this.timeout = timeout;
    }

    public Byte getPanCache() {
        return panCache;
    }

    public void setPanCache(Byte panCache) {
        this.panCache = panCache;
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
        if (getTrackKeyIndex() != null) {
            tlvs.add(new BERTLV("FF44", new byte[] { getTrackKeyIndex() }));
        }
        if (getTimeout() != null) {
            tlvs.add(new BERTLV("FF06", new byte[] { getTimeout() }));
        }
        if (getPanCache() != null) {
            tlvs.add(new BERTLV("FF1B", new byte[]{getPanCache()}));
        }
        return tlvs;
    }

}
