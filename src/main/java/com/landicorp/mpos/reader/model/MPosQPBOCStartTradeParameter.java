package com.landicorp.mpos.reader.model;

/**
 * A contactless (QPBOC) trade starts with the same amounts, date, time and type as an EMV trade.
 */
public class MPosQPBOCStartTradeParameter extends MPosEMVStartParameter {

}
