/*
 * Wraps the given file in a new FB2CoverImage on each call.
 */
package com.miverel.reader.fbreader.formats.fb2;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;

public class FB2CoverReader {
	public FB2CoverImage readCover(ZLFile file) {
		return new FB2CoverImage(file);
	}

}
