/*
 * Abstract file that may be a disk file, an entry inside a zip archive, or an application asset;
 * createFileByPath chooses which from the form of the path. Names, extensions, equality and
 * hashing all derive from getPath(), so two objects with the same path are equal whatever their
 * class.
 */
package com.miverel.reader.zlibrary.core.filesystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class ZLFile {
	public static ZLFile createFileByPath(String path) {
		if (path == null) {
			return null;
		}
		// A colon after the first character splits the archive from the entry:
		// "/sdcard/b.zip:x/y.fb2" yields the entry "x/y.fb2" inside the disk file "/sdcard/b.zip".
		// Other paths starting with "/" are disk files, and the rest are assets.
		final int index = path.indexOf(':');
		if (index > 0) {
			return new ZLZipEntryFile(createFileByPath(path.substring(0, index)), path.substring(index + 1));
		}
		if (path.startsWith("/")) {
			return new ZLPhysicalFile(new java.io.File(path));
		}
		return new ZLResourceFile(path);
	}

	public abstract String getPath();

	public String getName(boolean hideExtension) {
		String name = getPath();
		// "/a/b.zip:c/d.txt" becomes "d.txt" here; a path like "/a/b.zip:d.txt" loses its "b.zip:"
		// prefix in the next step.
		name = name.substring(name.lastIndexOf('/') + 1);
		name = name.substring(name.lastIndexOf(':') + 1);
		if (hideExtension) {
			final int index = name.lastIndexOf('.');
			// Requiring an index above 0 keeps a leading dot, so ".nomedia" stays whole;
			// getExtension uses the same rule and returns "" for it.
			if (index > 0) {
				name = name.substring(0, index);
			}
		}
		return name;
	}

	public String getExtension() {
		final String name = getName(false);
		final int index = name.lastIndexOf('.');
		return index > 0 ? name.substring(index + 1) : "";
	}

	public abstract boolean exists();

	public abstract boolean isDirectory();

	public abstract long size();

	public abstract InputStream getInputStream() throws IOException;

	/** The whole content of the file. */
	public byte[] getBytes() throws IOException {
		final InputStream stream = getInputStream();
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			stream.close();
		}
	}

	public abstract List<ZLFile> children();

	public abstract ZLFile getParent();

	public abstract ZLPhysicalFile getPhysicalFile();

	public void setCached(boolean cached) {
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ZLFile && getPath().equals(((ZLFile)o).getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}

	/**
	 * Reads the stream to its end only to count the bytes, and always closes it.
	 */
	static long countBytes(InputStream stream) throws IOException {
		long count = 0;
		try {
			final byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) != -1; ) {
				count += n;
			}
		} finally {
			stream.close();
		}
		return count;
	}
}
