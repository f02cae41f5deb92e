/*
 * Implements BooksDatabase on an Android SQLite file with four tables: books, one saved position
 * per book, bookmarks, and selected-text notes. Every write goes through execute(), which binds
 * arguments by position and returns either the new row id or the count of changed rows. Reads walk
 * a Cursor and build objects column by column, so the column order in each SELECT must match the
 * getter indices. Dates are stored as millisecond longs, and null stays SQL NULL.
 */
package com.miverel.reader.fbreader.library;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class SQLiteBooksDatabase extends BooksDatabase {
	private final SQLiteDatabase myDatabase;

	public SQLiteBooksDatabase(Context context) {
		myDatabase = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		// A fresh database reports version 0. The schema is created once inside a transaction and
		// the version is raised to 1, so later openings skip this block.
		if (myDatabase.getVersion() == 0) {
			myDatabase.beginTransaction();
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Books(book_id INTEGER PRIMARY KEY, file_path TEXT UNIQUE NOT NULL, title TEXT)");
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookState(book_id INTEGER PRIMARY KEY, paragraph INTEGER NOT NULL, word INTEGER NOT NULL, char INTEGER NOT NULL)");
			// The columns word and char hold the element index and char index of a position.
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(bookmark_id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, bookmark_text TEXT, creation_time INTEGER NOT NULL, access_time INTEGER, model_id TEXT, paragraph INTEGER NOT NULL, word INTEGER NOT NULL, char INTEGER NOT NULL)");
			// Each note stores up to three positions (start, end, end2), each as a paragraph,
			// element and char triple.
			myDatabase.execSQL("CREATE TABLE IF NOT EXISTS BookSelectTxts(id INTEGER PRIMARY KEY, book_id INTEGER NOT NULL, txt TEXT, creation_time INTEGER, type INTEGER NOT NULL, "
				+ "start_paragraph INTEGER, start_element INTEGER, start_char INTEGER, end_paragraph INTEGER, end_element INTEGER, end_char INTEGER, "
				+ "end2_paragraph INTEGER, end2_element INTEGER, end2_char INTEGER, toc_name TEXT, remark TEXT, remark1 TEXT, remark2 TEXT)");
			myDatabase.setVersion(1);
			myDatabase.setTransactionSuccessful();
			myDatabase.endTransaction();
		}
	}

	/**
	 * Binds args[i] to placeholder i + 1 because SQLite parameters are 1-based. When insert is
	 * true the result is the new row id from executeInsert; otherwise it is the number of rows
	 * changed. The statement is closed even when binding or execution throws.
	 */
	private long execute(boolean insert, String sql, Object... args) {
		final SQLiteStatement statement = myDatabase.compileStatement(sql);
		try {
			for (int i = 0; i < args.length; ++i) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
			}
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	/**
	 * rawQuery takes its arguments as strings; String.valueOf turns a long id such as 42 into
	 * "42".
	 */
	private static String[] strings(Object... args) {
		final String[] result = new String[args.length];
		for (int i = 0; i < args.length; ++i) {
			result[i] = String.valueOf(args[i]);
		}
		return result;
	}

	/**
	 * SQL NULL maps to a null Date; any other value is read as milliseconds.
	 */
	private static Date date(Cursor cursor, int column) {
		return cursor.isNull(column) ? null : new Date(cursor.getLong(column));
	}

	private static Long time(Date date) {
		return date == null ? null : date.getTime();
	}

	/**
	 * Shared lookup for the two loaders below: where names the column compared with the single
	 * argument. Only the first row is used, which is enough because book_id and file_path are both
	 * unique. Returns null when no row matches.
	 */
	private Book loadBook(String where, Object arg) {
		final Cursor cursor = myDatabase.rawQuery("SELECT book_id, file_path, title FROM Books WHERE " + where + " = ?", strings(arg));
		try {
			if (!cursor.moveToNext()) {
				return null;
			}
			// The stored path is parsed again by ZLFile.createFileByPath, so archive-entry paths
			// come back as zip entry files.
			final Book book = new Book(cursor.getLong(0), ZLFile.createFileByPath(cursor.getString(1)));
			book.setTitle(cursor.getString(2));
			return book;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected Book loadBook(long bookId) {
		return loadBook("book_id", bookId);
	}

	@Override
	protected Book loadBookByFile(ZLFile file) {
		// Matches the exact text from getPath(), so a file must produce the same path text when it
		// is saved and when it is looked up.
		return loadBook("file_path", file.getPath());
	}

	@Override
	protected long saveBookInfo(Book book) {
		// Id -1 marks a book not yet stored; the insert returns its new book_id.
		if (book.getId() == -1) {
			return execute(true, "INSERT INTO Books (file_path, title) VALUES (?, ?)", book.File.getPath(), book.getTitle());
		}
		// Only the title is updated; a stored book keeps the file path it was first inserted with.
		execute(false, "UPDATE Books SET title = ? WHERE book_id = ?", book.getTitle(), book.getId());
		return book.getId();
	}

	@Override
	protected ZLTextPosition getStoredPosition(long bookId) {
		final Cursor cursor = myDatabase.rawQuery("SELECT paragraph, word, char FROM BookState WHERE book_id = ?", strings(bookId));
		try {
			// Returns null when the book has no saved position.
			return cursor.moveToNext() ? new ZLTextFixedPosition(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void storePosition(long bookId, ZLTextPosition position) {
		// book_id is the primary key of BookState, so this replaces any earlier row and keeps one
		// position per book. The row id returned by execute is ignored.
		execute(true, "INSERT OR REPLACE INTO BookState (book_id, paragraph, word, char) VALUES (?, ?, ?, ?)",
			bookId, position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	@Override
	protected List<Bookmark> loadBookmarks() {
		final List<Bookmark> list = new ArrayList<Bookmark>();
		// Rows come back ordered by row id; ordering by recency is left to
		// Bookmark.ByTimeComparator.
		final Cursor cursor = myDatabase.rawQuery("SELECT bookmark_id, book_id, bookmark_text, creation_time, access_time, model_id, paragraph, word, char FROM Bookmarks ORDER BY bookmark_id", null);
		while (cursor.moveToNext()) {
			list.add(new Bookmark(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), date(cursor, 3), date(cursor, 4),
				cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)));
		}
		cursor.close();
		return list;
	}

	@Override
	protected long saveBookmark(Bookmark bookmark) {
		// Returns the new bookmark_id, which Bookmark.save keeps as the bookmark's id.
		return execute(true, "INSERT INTO Bookmarks (book_id, bookmark_text, creation_time, access_time, model_id, paragraph, word, char) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
			bookmark.getBookId(), bookmark.getText(), time(bookmark.getCreationDate()), time(bookmark.getAccessDate()), bookmark.getModelId(),
			bookmark.getParagraphIndex(), bookmark.getElementIndex(), bookmark.getCharIndex());
	}

	@Override
	protected void updateBookmark(Bookmark bookmark) {
		// Only the text and the access time change; the book and position of a stored bookmark
		// stay fixed.
		execute(false, "UPDATE Bookmarks SET bookmark_text = ?, access_time = ? WHERE bookmark_id = ?",
			bookmark.getText(), time(bookmark.getAccessDate()), bookmark.getId());
	}

	@Override
	protected void deleteBookmark(Bookmark bookmark) {
		execute(false, "DELETE FROM Bookmarks WHERE bookmark_id = ?", bookmark.getId());
	}

	/**
	 * This order fixes the column indices read in listBookSelectTxts: 0 id, 1 book_id, 2 txt, 3
	 * creation_time, 4 type, 5 to 13 the three position triples, and 14 to 17 the toc name and
	 * remarks.
	 */
	private static final String SELECT_TXT_COLUMNS = "id, book_id, txt, creation_time, type, start_paragraph, start_element, start_char, "
		+ "end_paragraph, end_element, end_char, end2_paragraph, end2_element, end2_char, toc_name, remark, remark1, remark2";

	private List<BookSelectTxt> listBookSelectTxts(String where, String[] args) {
		final List<BookSelectTxt> list = new ArrayList<BookSelectTxt>();
		// where is either empty or starts with a space, and goes before ORDER BY. Notes come back
		// grouped by book and then by start position, with id breaking ties.
		final Cursor c = myDatabase.rawQuery("SELECT " + SELECT_TXT_COLUMNS + " FROM BookSelectTxts" + where
			+ " ORDER BY book_id, start_paragraph, start_element, start_char, id", args);
		while (c.moveToNext()) {
			list.add(new BookSelectTxt(c.getLong(0), c.getLong(1), c.getString(2), date(c, 3), c.getInt(4),
				c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13),
				c.getString(14), c.getString(15), c.getString(16), c.getString(17)));
		}
		c.close();
		return list;
	}

	@Override
	public List<BookSelectTxt> listBookSelectTxts(long bookId) {
		return listBookSelectTxts(" WHERE book_id = ?", strings(bookId));
	}

	@Override
	public List<BookSelectTxt> listAllBookSelectTxts() {
		// With no filter there are no arguments, so rawQuery gets null for its argument array.
		return listBookSelectTxts("", null);
	}

	/**
	 * A missing position is written as index 0 by this helper and the two below it, so it reads
	 * back as 0, 0, 0 rather than as null.
	 */
	private static int paragraphIndex(ZLTextPosition position) {
		return position == null ? 0 : position.getParagraphIndex();
	}

	private static int elementIndex(ZLTextPosition position) {
		return position == null ? 0 : position.getElementIndex();
	}

	private static int charIndex(ZLTextPosition position) {
		return position == null ? 0 : position.getCharIndex();
	}

	/**
	 * Builds the bind values in SQL column order with the note id last: 17 column values followed
	 * by the id, 18 in all. The UPDATE uses all 18, with the id feeding its WHERE clause, while
	 * the INSERT drops the last one. getCreationDate() is dereferenced here, so the creation date
	 * must be set.
	 */
	private static Object[] values(BookSelectTxt txt) {
		final ZLTextPosition p0 = txt.getPosition0(), p1 = txt.getPosition1(), p2 = txt.getPosition2();
		return new Object[] {
			txt.getBookId(), txt.getText(), txt.getCreationDate().getTime(), txt.getType(),
			paragraphIndex(p0), elementIndex(p0), charIndex(p0), paragraphIndex(p1), elementIndex(p1), charIndex(p1), paragraphIndex(p2), elementIndex(p2), charIndex(p2),
			txt.getMyTocText(), txt.getRemark(), txt.getRemark1(), txt.getRemark2(), txt.getId()
		};
	}

	@Override
	public long saveBookSelectTxt(BookSelectTxt txt) {
		final Object[] values = values(txt);
		// copyOf to length 17 keeps the 17 column values for the 17 placeholders and leaves out
		// the id, which the database assigns; the result is the new row id.
		return execute(true, "INSERT INTO BookSelectTxts (book_id, txt, creation_time, type, start_paragraph, start_element, start_char, "
			+ "end_paragraph, end_element, end_char, end2_paragraph, end2_element, end2_char, toc_name, remark, remark1, remark2) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Arrays.copyOf(values, values.length - 1));
	}

	@Override
	public boolean updateBookSelectTxt(BookSelectTxt txt) {
		// Returns true when at least one row changed, and false when no note has this id.
		return execute(false, "UPDATE BookSelectTxts SET book_id = ?, txt = ?, creation_time = ?, type = ?, start_paragraph = ?, start_element = ?, start_char = ?, "
			+ "end_paragraph = ?, end_element = ?, end_char = ?, end2_paragraph = ?, end2_element = ?, end2_char = ?, "
			+ "toc_name = ?, remark = ?, remark1 = ?, remark2 = ? WHERE id = ?", values(txt)) > 0;
	}

	@Override
	public void deleteBookSelectTxt(BookSelectTxt txt) {
		execute(false, "DELETE FROM BookSelectTxts WHERE id = ?", txt.getId());
	}

	@Override
	public List<BookInfo> listSelectTxtBookinfo() {
		final List<BookInfo> list = new ArrayList<BookInfo>();
		// Lists only books that have at least one note and also a row in Books, ordered by id; a
		// note whose book_id has no Books row adds nothing.
		final Cursor cursor = myDatabase.rawQuery("SELECT book_id, title FROM Books WHERE book_id IN (SELECT book_id FROM BookSelectTxts) ORDER BY book_id", null);
		while (cursor.moveToNext()) {
			list.add(new BookInfo(cursor.getLong(0), cursor.getString(1)));
		}
		cursor.close();
		return list;
	}
}
