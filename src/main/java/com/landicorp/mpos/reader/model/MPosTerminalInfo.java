/*
 * Holds a merchant number, merchant name and terminal number and turns them into BER-TLV entries
 * for the reader. Only fields that are set become entries, and they always come out in a fixed tag
 * order.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.TlvConvertible;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosTerminalInfo implements TlvConvertible {
    /**
     * Encoded as US-ASCII under tag FF51 by toTLVs; a null value leaves the tag out.
     */
    private String merchantNO;
    /** 终端号  **/
    private String terminalNO;
    /** 商户名称 */
    private String merchantName;

    public String getMerchantNO() {
        return merchantNO;
    }


    public void setMerchantNO(String merchantNO) {
        this.merchantNO = merchantNO;
    }


    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTerminalNO() {
        return terminalNO;
    }

    public void setTerminalNO(String terminalNO) {
        this.terminalNO = terminalNO;
    }

    @Override
    public List<BERTLV> toTLVs() throws Exception {
        ArrayList<BERTLV> tlvs = new ArrayList<BERTLV>();
        if (merchantNO != null) {
            tlvs.add(new BERTLV("FF51", merchantNO.getBytes("US-ASCII")));
        }
        if (merchantName != null) {
            tlvs.add(new BERTLV("FF52", merchantName.getBytes("GBK")));
        }
        if (terminalNO != null) {
            tlvs.add(new BERTLV("FF53", terminalNO.getBytes("US-ASCII")));
        }
        return tlvs;
    }
}
