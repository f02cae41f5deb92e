/*
 * Single entry inside a zip archive; its path is the archive path and the entry name joined by a
 * colon. For an archive on disk it uses ZLPhysicalFile's random-access zip methods. For any other
 * archive it scans the archive stream from the start until it reaches the named entry. Entries
 * never have children.
 */
package com.miverel.reader.zlibrary.core.filesystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZLZipEntryFile extends ZLFile {
	private final ZLFile myArchive;
	private final String myEntryName;

	ZLZipEntryFile(ZLFile archive, String entryName) {
		myArchive = archive;
		myEntryName = entryName;
	}

	@Override
	public String getPath() {
		return myArchive.getPath() + ":" + myEntryName;
	}

	@Override
	public boolean exists() {
		try {
			getInputStream().close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public long size() {
		if (myArchive instanceof ZLPhysicalFile) {
			return ((ZLPhysicalFile)myArchive).entrySize(myEntryName);
		}
		try {
			// Sizes an entry of a non-disk archive by reading the whole entry.
			return countBytes(getInputStream());
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (myArchive instanceof ZLPhysicalFile) {
			return ((ZLPhysicalFile)myArchive).entryStream(myEntryName);
		}
		final ZipInputStream stream = new ZipInputStream(myArchive.getInputStream());
		for (ZipEntry entry; (entry = stream.getNextEntry()) != null; ) {
			if (entry.getName().equals(myEntryName)) {
				// Returns the zip stream positioned at the entry, so reading it yields that
				// entry's data; the stream is closed when the entry is not found.
				return stream;
			}
		}
		stream.close();
		throw new FileNotFoundException(getPath());
	}

	@Override
	public List<ZLFile> children() {
		return Collections.emptyList();
	}

	@Override
	public ZLFile getParent() {
		return myArchive;
	}

	@Override
	public ZLPhysicalFile getPhysicalFile() {
		return myArchive.getPhysicalFile();
	}

	/**
	 * Lists the non-directory entries of any readable archive; on an I/O error, the entries read
	 * so far are returned.
	 */
	static List<ZLFile> entries(ZLFile archive) {
		final List<ZLFile> children = new ArrayList<ZLFile>();
		try {
			final ZipInputStream stream = new ZipInputStream(archive.getInputStream());
			try {
				for (ZipEntry entry; (entry = stream.getNextEntry()) != null; ) {
					if (!entry.isDirectory()) {
						children.add(new ZLZipEntryFile(archive, entry.getName()));
					}
				}
			} finally {
				stream.close();
			}
		} catch (IOException e) {
		}
		return children;
	}
}
