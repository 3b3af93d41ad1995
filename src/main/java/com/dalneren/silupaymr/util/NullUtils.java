/*
 * Accepts any number of object arguments and visits each one, skipping a null array.
 */
package com.dalneren.silupaymr.util;

public class NullUtils {
	public static void setObjNull(Object...objs){
		if (objs != null) {
			for (Object obj : objs) {
				obj = null;
			}
		}
	}
}
