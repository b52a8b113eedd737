/*
 * Checks that Codec.decompress restores exactly what Codec.compress was given. It also checks
 * ResourceManager's wrappers with its compression switch on and off.
 */
package com.privozo.util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.privozo.util.ResourceManager;

/**
 * Compression round trip: saves and packed assets go through compress and come back through decompress.
 */
public class CodecTest {

	@Test
	public void decompressGivesBackExactlyWhatCompressWasGiven() {
		// A fixed seed keeps the random input the same on every run.
		Random r = new Random(7);
		byte[] noise = new byte[100000];
		r.nextBytes(noise);
		byte[] repetitive = new byte[50000];
		for (int i = 0; i < repetitive.length; i++) {
			repetitive[i] = (byte) (i % 13);
		}
		// Covers empty input, a single byte, incompressible noise and a repeating pattern.
		for (byte[] data : new byte[][] { new byte[0], { 1 }, noise, repetitive }) {
			assertArrayEquals(data, Codec.decompress(Codec.compress(data)));
		}
		// A pattern with period 13 must shrink below 5000 of its 50000 bytes.
		assertTrue(Codec.compress(repetitive).length < repetitive.length / 10);
	}

	@Test
	public void resourceManagerRoundTripsWithAndWithoutCompression() {
		byte[] data = "kg04x11 save block".getBytes();
		// The static switch is restored in finally so other tests see its old value.
		boolean old = ResourceManager.useCompression;
		try {
			ResourceManager.useCompression = true;
			assertArrayEquals(data, ResourceManager.decompress(ResourceManager.compress(data)));
			ResourceManager.useCompression = false;
			assertArrayEquals(data, ResourceManager.decompress(ResourceManager.compress(data)));
		} finally {
			ResourceManager.useCompression = old;
		}
	}
}
