/*
 * Standalone entry point that prints a fixed string to standard output.
 */
package com.dalneren.silupaymr.util;

public class Test {
	public static void main(String[] args) {
		System.out.println("ldhfoihgsn");
	}
}
