package com.landicorp.mpos.reader;

/**
 * A command that packs itself into the frame AbstractReader.request sends.
 */
public interface ReaderCommand {
	byte[] toBytes();
}
