/*
 * Lets an object render itself as a list of BERTLV items; conversion may throw.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.util.BERTLV;

import java.util.List;

public interface TlvConvertible {
	List<BERTLV> toTLVs() throws Exception;
}
