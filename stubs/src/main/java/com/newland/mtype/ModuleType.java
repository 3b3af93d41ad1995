/* Stand-in for the Newland reader SDK's module kinds: the reader module that read a card. */
package com.newland.mtype;

public enum ModuleType {
	COMMON_SWIPER, COMMON_ICCARDREADER
}
