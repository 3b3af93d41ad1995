/*
 * Adds nothing to MPosEMVStartParameter and only gives that type a separate name.
 */
package com.landicorp.mpos.reader.model;

public class StartPBOCParam extends MPosEMVStartParameter {

}
