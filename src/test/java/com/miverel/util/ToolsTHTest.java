/*
 * Checks that ToolsTH.getString reads back a string written by writeString, even when the
 * underlying stream returns at most four bytes per read. It also checks that getString consumes
 * exactly the string's bytes.
 */
package com.miverel.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;

import org.junit.Test;

public class ToolsTHTest {
	@Test
	public void stringArrivingInPiecesIsReadWhole() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		ToolsTH.writeString(out, "第一章 海边的来信");
		out.writeInt(8);
		// A network stream hands over a few bytes per read.
		final DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				// Capping each read at 4 bytes makes the written bytes arrive in several pieces.
				return super.read(b, off, Math.min(len, 4));
			}
		});
		assertEquals("第一章 海边的来信", ToolsTH.getString(in));
		// Reading 8 afterwards shows getString consumed neither too few nor too many bytes.
		assertEquals(8, in.readInt());
	}
}
