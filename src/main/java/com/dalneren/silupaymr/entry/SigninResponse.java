/*
 * Declares no fields of its own, so Gson skips any extra keys in the reply.
 */
package com.dalneren.silupaymr.entry;

/**
 * Terminal sign-in reply; only the common fields are read.
 */
public class SigninResponse extends BaseResponse {

	private static final long serialVersionUID = -3521908764213450987L;
}
