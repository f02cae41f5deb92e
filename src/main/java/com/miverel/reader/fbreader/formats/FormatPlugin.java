/*
 * Abstract contract each book format implements; PluginCollection asks acceptsFile to find the
 * plugin for a file, and the other methods read annotation, cover, metadata and model.
 */
package com.miverel.reader.fbreader.formats;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

public abstract class FormatPlugin {
	public abstract String readAnnotation(ZLFile file);

	public abstract ZLImage readCover(ZLFile file);

	public abstract boolean readMetaInfo(Book book);

	public abstract boolean acceptsFile(ZLFile file);

	public abstract boolean readModel(BookModel model);
}
