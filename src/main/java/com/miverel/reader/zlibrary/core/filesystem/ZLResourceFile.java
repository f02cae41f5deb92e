/*
 * Application asset addressed by a relative path and read through an AssetManager, which must be
 * set with setAssetManager before use; without it, streams fail and listings are empty. An asset
 * that lists names is treated as a directory.
 */
package com.miverel.reader.zlibrary.core.filesystem;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ZLResourceFile extends ZLFile {
	private static volatile AssetManager ourAssetManager;

	public static void setAssetManager(AssetManager manager) {
		ourAssetManager = manager;
	}

	private final String myPath;

	ZLResourceFile(String path) {
		// Trailing slashes are trimmed, so "fonts/" and "fonts" give the same path and equal
		// objects.
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		myPath = path;
	}

	@Override
	public String getPath() {
		return myPath;
	}

	@Override
	public boolean exists() {
		try {
			getInputStream().close();
			return true;
		} catch (IOException e) {
			// An asset that cannot be opened still counts as existing when it lists children.
			return isDirectory();
		}
	}

	@Override
	public boolean isDirectory() {
		// An asset directory with no entries counts as not a directory.
		return list().length > 0;
	}

	@Override
	public long size() {
		try {
			return countBytes(getInputStream());
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		final AssetManager manager = ourAssetManager;
		if (manager == null) {
			throw new IOException("no asset manager");
		}
		return manager.open(myPath);
	}

	@Override
	public List<ZLFile> children() {
		final List<ZLFile> children = new ArrayList<ZLFile>();
		final String[] names = list();
		if (names.length > 0) {
			for (String name : names) {
				children.add(new ZLResourceFile(myPath + "/" + name));
			}
			return children;
		}
		// When no names are listed, the asset itself is read as a zip archive.
		return ZLZipEntryFile.entries(this);
	}

	@Override
	public ZLFile getParent() {
		final int index = myPath.lastIndexOf('/');
		// Requiring an index above 0 means a top-level asset such as "fonts" has no parent.
		return index > 0 ? new ZLResourceFile(myPath.substring(0, index)) : null;
	}

	@Override
	public ZLPhysicalFile getPhysicalFile() {
		return null;
	}

	private String[] list() {
		final AssetManager manager = ourAssetManager;
		try {
			final String[] names = manager != null ? manager.list(myPath) : null;
			return names != null ? names : new String[0];
		} catch (IOException e) {
			return new String[0];
		}
	}
}
