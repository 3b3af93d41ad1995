/*
 * Checks a password against the app's length and character rules.
 */
package com.dalneren.silupaymr.util;

public class AuthUtils {

	/** 密码为6-16位，须同时含字母和数字 */
	public static boolean pwdIsRight(String pwd) {
		// The two lookaheads require a digit and a letter, and the class allows only ASCII letters
		// and digits: "abc123" passes and "abc12!" fails.
		return pwd != null && pwd.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}");
	}
}
