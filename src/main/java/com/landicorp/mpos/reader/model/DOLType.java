/*
 * packConfigDOL and packGetDOLData send ONLINE_DOL as 1 and RESPONSE_DOL as 2.
 */
package com.landicorp.mpos.reader.model;

/**
 * ONLINE_DOL lists the tags sent with the online request, RESPONSE_DOL those returned after the
 * issuer's answer.
 */
public enum DOLType {
	ONLINE_DOL, RESPONSE_DOL
}
