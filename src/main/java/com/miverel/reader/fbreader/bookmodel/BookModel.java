/*
 * Holds one book's parsed content. createModel looks up the plugin for the book's file and lets it
 * fill a fresh model; only a model read successfully is returned. addImage fills the map that was
 * handed to the text model when the model was made.
 */
package com.miverel.reader.fbreader.bookmodel;

import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.formats.PluginCollection;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.text.model.ZLTextPlainModel;

import java.util.HashMap;

public final class BookModel {
	/**
	 * Reads the book with the plugin that accepts its file. Returns null when there is no such
	 * plugin or it fails to read the book.
	 */
	public static BookModel createModel(Book book) {
		final FormatPlugin plugin = PluginCollection.instance().getPlugin(book.File);
		if (plugin == null) {
			return null;
		}
		final BookModel model = new BookModel(book);
		return plugin.readModel(model) ? model : null;
	}

	public final Book Book;
	public final ZLTextPlainModel BookTextModel;
	public final TOCTree TOCTree = new TOCTree();

	private final HashMap<String, ZLImage> myImageMap = new HashMap<String, ZLImage>();

	public BookModel(Book book) {
		Book = book;
		BookTextModel = new ZLTextPlainModel(null, myImageMap);
	}

	public void addImage(String id, ZLImage image) {
		myImageMap.put(id, image);
	}
}
