/*
 * Claims text files by extension, reads their metadata through TextMetaInfoReader and builds the
 * model with a TextReader. When the first pass leaves a skip count, the rest of the file is read
 * in a task posted to the main looper, and the view is repainted afterwards. It provides no cover
 * and no annotation.
 */
package com.miverel.reader.fbreader.formats.txt;

import android.os.Handler;
import android.os.Looper;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;

public class TxtPlugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		// The match ignores case, and four extensions are accepted.
		return "att".equalsIgnoreCase(file.getExtension()) || "txt".equalsIgnoreCase(file.getExtension()) || "text".equalsIgnoreCase(file.getExtension()) || "iyda".equalsIgnoreCase(file.getExtension());
	}

	@Override
	public boolean readMetaInfo(Book book) {
		return new TextMetaInfoReader(book).readMetaInfo();
	}

	@Override
	public boolean readModel(final BookModel model) {
		model.Book.File.setCached(true);

		final TextReader reader = new TextReader(model);
		final boolean result = reader.readBook();
		// A big file is read in two passes; the rest is read once the first part is shown.
		if (model.Book.getReadsikp() != -1) {
			// The task runs later on the main thread, after readModel has returned. Its return
			// value is ignored, and the repaint happens only if an application instance exists.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					reader.readBookKeepDoing();
					if (ZLApplication.Instance() != null) {
						ZLApplication.Instance().repaintView();
					}
				}
			});
		}
		// This reports only the first pass, so a second pass that fails later does not change it.
		return result;
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}
}
