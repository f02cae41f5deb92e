/*
 * Holds one book's file and meta info and links it to BooksDatabase. getByFile and getById load a
 * stored row, then fill in the meta info again through the FormatPlugin chosen for the file.
 * Plugins write the title, language, encoding, authors and local flag back through the setters.
 * Reading positions are stored and loaded by the book's id.
 */
package com.miverel.reader.fbreader.library;

import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.formats.PluginCollection;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.List;

public class Book {
	/** The stored book with this id with its meta info read again from its file, or null. */
	public static Book getById(long bookId) {
		final Book book = BooksDatabase.Instance().loadBook(bookId);
		return book != null && book.readMetaInfo() ? book : null;
	}

	/**
	 * The book of this file with its meta info; a book met for the first time gets a row. Null when
	 * no plugin reads the file or its meta info can't be read.
	 */
	public static Book getByFile(ZLFile file) {
		if (file == null) {
			return null;
		}
		// A book not yet stored starts with id -1. After its meta info is read, the value
		// saveBookInfo returns becomes the id, for new and stored books alike.
		Book book = BooksDatabase.Instance().loadBookByFile(file);
		if (book == null) {
			book = new Book(-1, file);
		}
		if (!book.readMetaInfo()) {
			return null;
		}
		book.myId = BooksDatabase.Instance().saveBookInfo(book);
		return book;
	}

	public final ZLFile File;

	private long myId;
	private String myTitle;
	private String myLanguage;
	private String myEncoding;
	private final List<String> myAuthors = new ArrayList<String>();
	private final List<String> myTags = new ArrayList<String>();
	private int myBooktype = 1;
	private boolean myHasDowloandContent;
	private boolean myLocalBook;
	private long myReadsikp = -1;

	Book(long id, ZLFile file) {
		myId = id;
		File = file;
	}

	private boolean readMetaInfo() {
		// The chosen plugin fills this Book through its setters, and its return value decides
		// success.
		final FormatPlugin plugin = PluginCollection.instance().getPlugin(File);
		return plugin != null && plugin.readMetaInfo(this);
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		myTitle = title;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public void setLanguage(String language) {
		myLanguage = language;
	}

	public String getEncoding() {
		return myEncoding;
	}

	public void setEncoding(String encoding) {
		myEncoding = encoding;
	}

	public void addAuthor(String author) {
		myAuthors.add(author);
	}

	public List<String> authors() {
		// Returns the live list, not a copy, so changes made through it change the book.
		return myAuthors;
	}

	public void addTag(String tag) {
		myTags.add(tag);
	}

	public int getBooktype() {
		return myBooktype;
	}

	public void setBooktype(int booktype) {
		myBooktype = booktype;
	}

	public boolean isHasDowloandContent() {
		return myHasDowloandContent;
	}

	public void setHasDowloandContent(boolean hasDowloandContent) {
		myHasDowloandContent = hasDowloandContent;
	}

	public boolean isLocalBook() {
		return myLocalBook;
	}

	public void setLocalBook(boolean localBook) {
		myLocalBook = localBook;
	}

	/** -1 once the whole text is read; otherwise the chars the first pass consumed. */
	public long getReadsikp() {
		return myReadsikp;
	}

	public void setReadsikp(long readsikp) {
		myReadsikp = readsikp;
	}

	public ZLTextPosition getStoredPosition() {
		// Keyed by myId, so the book needs its stored id first.
		return BooksDatabase.Instance().getStoredPosition(myId);
	}

	public void storePosition(ZLTextPosition position) {
		BooksDatabase.Instance().storePosition(myId, position);
	}
}
