package com.landicorp.mpos.reader.model;

public class MPosException extends Exception {
	private static final long serialVersionUID = 1L;

	public MPosException(String message) {
		super(message);
	}
}
