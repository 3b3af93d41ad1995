package com.landicorp.mpos.reader.model;

public class MPosPrintLine {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
