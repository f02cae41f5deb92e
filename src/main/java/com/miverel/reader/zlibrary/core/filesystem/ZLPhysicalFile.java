/*
 * File on the local disk, which can also be opened as a zip archive whose entries become
 * ZLZipEntryFile children. Zip access goes through openZip and closeZip. Without caching, each
 * openZip opens a fresh ZipFile and closeZip closes it. After setCached(true), one ZipFile is kept
 * and reused until setCached(false) closes it. Every openZip must be paired with closeZip;
 * entryStream does this when its stream is closed.
 */
package com.miverel.reader.zlibrary.core.filesystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZLPhysicalFile extends ZLFile {
	private final File myFile;
	private boolean myIsCached;
	/**
	 * Shared ZipFile, kept only while caching is on; closeZip never closes it.
	 */
	private ZipFile myZipFile;

	ZLPhysicalFile(File file) {
		myFile = file;
	}

	public File javaFile() {
		return myFile;
	}

	@Override
	public String getPath() {
		return myFile.getPath();
	}

	@Override
	public boolean exists() {
		return myFile.exists();
	}

	@Override
	public boolean isDirectory() {
		return myFile.isDirectory();
	}

	@Override
	public long size() {
		return myFile.length();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(myFile);
	}

	@Override
	public List<ZLFile> children() {
		final List<ZLFile> children = new ArrayList<ZLFile>();
		if (myFile.isDirectory()) {
			// list() can return null on an I/O error, which gives an empty list. Names are sorted
			// so the children come in a stable order.
			final String[] names = myFile.list();
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					children.add(new ZLPhysicalFile(new File(myFile, name)));
				}
			}
		} else if (myFile.isFile()) {
			try {
				// A plain file is treated as a zip archive; if it cannot be read as one, the
				// result is an empty list.
				final ZipFile zip = openZip();
				try {
					for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
						final ZipEntry entry = e.nextElement();
						if (!entry.isDirectory()) {
							children.add(new ZLZipEntryFile(this, entry.getName()));
						}
					}
				} finally {
					closeZip(zip);
				}
			} catch (IOException e) {
				return Collections.emptyList();
			}
		}
		return children;
	}

	@Override
	public ZLFile getParent() {
		final File parent = myFile.getParentFile();
		return parent != null ? new ZLPhysicalFile(parent) : null;
	}

	@Override
	public ZLPhysicalFile getPhysicalFile() {
		return this;
	}

	@Override
	public synchronized void setCached(boolean cached) {
		myIsCached = cached;
		// Turning caching off closes the kept archive, and later openZip calls open fresh ones.
		if (!cached && myZipFile != null) {
			try {
				myZipFile.close();
			} catch (IOException e) {
			}
			myZipFile = null;
		}
	}

	synchronized ZipFile openZip() throws IOException {
		if (!myIsCached) {
			return new ZipFile(myFile);
		}
		if (myZipFile == null) {
			myZipFile = new ZipFile(myFile);
		}
		return myZipFile;
	}

	synchronized void closeZip(ZipFile zip) throws IOException {
		// Closes only a ZipFile that is not the cached one.
		if (zip != myZipFile) {
			zip.close();
		}
	}

	InputStream entryStream(String name) throws IOException {
		final ZipFile zip = openZip();
		final ZipEntry entry = zip.getEntry(name);
		if (entry == null) {
			closeZip(zip);
			throw new java.io.FileNotFoundException(getPath() + ":" + name);
		}
		// Closing the returned stream also releases the ZipFile through closeZip.
		return new FilterInputStream(zip.getInputStream(entry)) {
			@Override
			public void close() throws IOException {
				super.close();
				closeZip(zip);
			}
		};
	}

	long entrySize(String name) {
		try {
			final ZipFile zip = openZip();
			try {
				final ZipEntry entry = zip.getEntry(name);
				// getSize() gives -1 when the archive does not record the size; a missing entry or
				// an I/O error yields 0.
				return entry != null ? entry.getSize() : 0;
			} finally {
				closeZip(zip);
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
