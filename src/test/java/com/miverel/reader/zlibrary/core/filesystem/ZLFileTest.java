/*
 * Builds a temporary zip and reads it through ZLFile. children() lists the file entries in archive
 * order and leaves out directory entries. A path of the form "archive:entry" opens one entry, and
 * every getInputStream gives a fresh stream from its start. A missing entry fails with an
 * IOException when opened. The second test turns on caching and checks that each entry still reads
 * back its own text.
 */
package com.miverel.reader.zlibrary.core.filesystem;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ZLFileTest {
	private static String text(ZLFile file) throws IOException {
		final InputStream stream = file.getInputStream();
		try {
			// The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
			// stream would throw NoSuchElementException instead.
			return new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
		} finally {
			stream.close();
		}
	}

	private static File zip() throws IOException {
		final File file = File.createTempFile("book", ".zip");
		file.deleteOnExit();
		final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// The order is not alphabetical, so sorting would show. The "dir/" entry has no data and
		// is expected to be missing from children().
		for (String name : new String[] { "0.txt", "b.txt", "dir/", "a.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) {
				out.write(("text " + name).getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		out.close();
		return file;
	}

	@Test
	public void zipChildrenInArchiveOrderAndEntryByPath() throws IOException {
		final ZLFile archive = ZLFile.createFileByPath(zip().getPath());
		final List<String> names = new ArrayList<String>();
		for (ZLFile child : archive.children()) {
			names.add(child.getName(false));
		}
		assertEquals("[0.txt, b.txt, a.txt]", names.toString());
		assertTrue(archive.children().get(0).getPath().endsWith("0.txt"));

		final ZLFile entry = ZLFile.createFileByPath(archive.getPath() + ":a.txt");
		assertEquals("a", entry.getName(true));
		assertEquals("txt", entry.getExtension());
		// The size is the byte length of "text a.txt", which is 10.
		assertEquals(10, entry.size());
		assertEquals("text a.txt", text(entry));
		// A second read must return the same text, so the earlier close did not use up the entry.
		assertEquals("text a.txt", text(entry));
		try {
			ZLFile.createFileByPath(archive.getPath() + ":none.txt").getInputStream();
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void cachedArchiveStaysReadable() throws IOException {
		final ZLFile archive = ZLFile.createFileByPath(zip().getPath());
		archive.setCached(true);
		for (ZLFile child : archive.children()) {
			assertEquals("text " + child.getName(false), text(child));
		}
		// Reading one child again by index after the loop checks that it can be read more than
		// once while caching is on.
		assertEquals("text b.txt", text(archive.children().get(1)));
	}
}
