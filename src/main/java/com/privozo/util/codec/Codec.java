/*
 * Round-trips byte arrays through zlib with java.util.zip's Deflater and Inflater, pumping each
 * through a 4 KB buffer into a growing output stream.
 */
package com.privozo.util.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * 压缩/解压 (zlib, java.util.zip); decompress(compress(x)) 与 x 相同.
 */
public final class Codec {

	private Codec() {
	}

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			int n = deflater.deflate(buf);
			out.write(buf, 0, n);
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// A zero-byte inflate that still needs input or a preset dictionary can never
				// progress, so the loop stops and returns what was inflated so far instead of
				// spinning.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Malformed zlib data yields null, not a partial array, so callers must check for it.
			return null;
		} finally {
			// Runs on every path, so the inflater's native memory is freed even after a format
			// error.
			inflater.end();
		}
		return out.toByteArray();
	}
}
