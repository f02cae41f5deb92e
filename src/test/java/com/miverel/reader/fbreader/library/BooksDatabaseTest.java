/*
 * Checks that books, bookmarks, stored positions and selection notes round-trip through
 * SQLiteBooksDatabase. setUp makes a new database and saves a book titled "Title" for a temporary
 * .txt file. It then replaces myBook with a Book that carries the id saveBookInfo returned, so
 * that the rows saved in the tests point at a stored book. The tests save, reread, update and
 * delete rows, then compare the fields that come back.
 */
package com.miverel.reader.fbreader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BooksDatabaseTest {
	private Book myBook;

	@Before
	public void setUp() throws Exception {
		new SQLiteBooksDatabase(RuntimeEnvironment.getApplication());
		final ZLFile file = ZLFile.createFileByPath(File.createTempFile("book", ".txt").getPath());
		// -1 is the id of a book not yet saved. The title is set only on this object, yet
		// listSelectTxtBookinfo later reports "Title", which is read back from the database.
		myBook = new Book(-1, file);
		myBook.setTitle("Title");
		myBook = new Book(BooksDatabase.Instance().saveBookInfo(myBook), file);
	}

	@Test
	public void bookmarkAndPosition() {
		final Bookmark bookmark = new Bookmark(myBook, "0.Chapter\t12", null, new ZLTextFixedPosition(3, 4, 5));
		// Saving, calling onOpen and saving again must leave one bookmark, so the second save
		// updates the row. The stored access date must equal the one onOpen set.
		bookmark.save();
		bookmark.onOpen();
		bookmark.save();
		List<Bookmark> list = Bookmark.bookmarks();
		assertEquals(1, list.size());
		final Bookmark stored = list.get(0);
		assertEquals(myBook.getId(), stored.getBookId());
		assertEquals("0.Chapter\t12", stored.getText());
		assertEquals(3, stored.getParagraphIndex());
		assertEquals(5, stored.getCharIndex());
		assertEquals(bookmark.getAccessDate(), stored.getAccessDate());
		// After delete, a save of the same object brings the bookmark back as a single row.
		stored.delete();
		assertTrue(Bookmark.bookmarks().isEmpty());
		stored.save();
		assertEquals(1, Bookmark.bookmarks().size());

		// Only the last stored position is read back: paragraph 10 and char 12, not 7 and 9.
		myBook.storePosition(new ZLTextFixedPosition(7, 8, 9));
		myBook.storePosition(new ZLTextFixedPosition(10, 11, 12));
		final ZLTextPosition position = myBook.getStoredPosition();
		assertEquals(10, position.getParagraphIndex());
		assertEquals(12, position.getCharIndex());
	}

	@Test
	public void selectionNote() {
		// The nine ints are three positions of paragraph, element and char. The asserts below read
		// 1 from position0, 5 from position1 and 9 from position2.
		final BookSelectTxt note = new BookSelectTxt(-1, myBook.getId(), "selected", new Date(1000), 0,
			1, 2, 3, 4, 5, 6, 7, 8, 9, "Chapter 1", "无", null, null);
		note.save();
		// The first save gives the note a real id in place of -1. The second save then updates
		// that same row, so the list below has one entry.
		assertTrue(note.getId() != -1);
		note.setRemark("remark");
		note.setType(2);
		note.save();

		List<BookSelectTxt> notes = BookSelectTxt.bookSelectTxts(myBook.getId());
		assertEquals(1, notes.size());
		final BookSelectTxt stored = notes.get(0);
		assertEquals("selected", stored.getText());
		assertEquals("remark", stored.getRemark());
		assertEquals(1, stored.getType());
		assertEquals(new Date(1000), stored.getCreationDate());
		assertEquals(1, stored.getPosition0().getParagraphIndex());
		assertEquals(5, stored.getPosition1().getElementIndex());
		assertEquals(9, stored.getPosition2().getCharIndex());
		assertEquals("Chapter 1", stored.getMyTocText());
		final List<BookInfo> books = BooksDatabase.Instance().listSelectTxtBookinfo();
		assertEquals(1, books.size());
		assertEquals("Title", books.get(0).myTitle);

		// A BookSelectTxt holding only the note id and the book id is enough to delete the row.
		// The book then also drops out of listSelectTxtBookinfo.
		new BookSelectTxt(stored.getId(), myBook.getId()).delete();
		assertTrue(BookSelectTxt.bookSelectTxts(myBook.getId()).isEmpty());
		assertTrue(BooksDatabase.Instance().listSelectTxtBookinfo().isEmpty());
	}
}
