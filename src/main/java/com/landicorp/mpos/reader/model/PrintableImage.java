package com.landicorp.mpos.reader.model;

/**
 * A 1-bit image: w by h pixels, eight to a byte, row by row; offset is the left margin.
 */
public class PrintableImage {
	private int w;
	private int h;
	private int offset;
	private byte[] imageData;

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}
}
