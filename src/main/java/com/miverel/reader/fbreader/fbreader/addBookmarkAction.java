/*
 * Shows a five-slot bookmark dialog for the open book. Each saved bookmark's text begins with its
 * slot digit, and run() parses that digit to label the slots. Picking an empty slot saves a
 * bookmark at the top of the current page. Picking a filled slot asks for confirmation, then
 * deletes the matching bookmark and saves the new one in its place. The excerpt stored in the
 * bookmark comes from createBookmarkText.
 */
package com.miverel.reader.fbreader.fbreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.text.view.ZLTextElement;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.text.view.ZLTextWord;
import com.miverel.reader.zlibrary.text.view.ZLTextWordCursor;

import java.util.LinkedList;
import java.util.List;

public class addBookmarkAction extends ZLApplication.ZLAction {
	/**
	 * Bookmarks of the open book, rebuilt on each run. The confirm handler reads this list later.
	 */
	private final List<Bookmark> myThisBookBookmarks = new LinkedList<Bookmark>();
	List<Bookmark> AllBooksBookmarks;
	
	
	public addBookmarkAction(ReaderApp readerapp) {

	}

	@Override
	protected void run() {
		// 获取阅读应用实例
		ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
		AllBooksBookmarks = Bookmark.bookmarks();// 获取所有书籍的书签
		// Clearing prevents bookmarks from an earlier run being counted twice.
		myThisBookBookmarks.clear();
		// 如果当前已打开书籍
		if (readerapp.Model != null) {
			long bookid = readerapp.Model.Book.getId();// 获取书籍Id
			for (Bookmark b : AllBooksBookmarks) {
				// 如果该书签是当前书籍的，添加到列表中
				if (b.getBookId() == bookid) {
					myThisBookBookmarks.add(b);
				}
			}
		}
		
		// 组合成列表放到对话框中
		final String items[] = { "1.空", "2.空", "3.空", "4.空","5.空"};

		for (Bookmark b : myThisBookBookmarks) {
			String txt = b.getText();
			try {
				int tabIndex = b.getText().indexOf("\t");

				if (tabIndex != -1) {
					// The first character is the slot index. For example, text "2abc\tmore" sets
					// items[2] to "3abc": index+1, then the text after the digit up to the tab.
					// A first character other than a digit 0 to 4 skips the bookmark.
					items[Integer.parseInt(txt.substring(0, 1))] = ("" + (Integer.parseInt(txt.substring(0, 1)) + 1)) + b.getText().substring(1, tabIndex);
				} else {
					// Without a tab, all text after the digit becomes the label.
					items[Integer.parseInt(txt.substring(0, 1))] = ("" + (Integer.parseInt(txt.substring(0, 1)) + 1)) + b.getText().substring(1);
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {

			}
		}
		new AlertDialog.Builder(Reader.Instance)
				.setIcon(R.drawable.icon)// 图标
				.setTitle("添加书签")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the slot index 0 to 4, and it becomes the digit prefix of the
						// saved text.
						if (items[which].indexOf(".空") != -1) {
							addBookmark(which);
						} else {
							new AlertDialog.Builder(Reader.Instance)
									.setIcon(R.drawable.icon)// 图标
									.setTitle(R.string.app_name)
									.setMessage("确定替换该书签吗？")
									.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}

									})
									.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Matches on the text after the first character.
											// Example: saved "2.Hello.\t15" gives label
											// "3.Hello.", and ".Hello.\t15" starts with ".Hello.",
											// so that bookmark is replaced.
											for (Bookmark b : myThisBookBookmarks) {
												String s = b.getText().substring(1);
												if (s.startsWith(items[which].substring(1))) {
													delBookmark(b);
													addBookmark(which);
													// 列表已被修改，不能继续遍历
													break;
												}
											}
										}
									}).show();

						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				}).show();
	}

	/**
	 * Deletes from storage and from both in-memory lists, keeping them consistent for the rest of
	 * the dialog.
	 */
	private void delBookmark(Bookmark b) {
		b.delete();
		myThisBookBookmarks.remove(b);
		AllBooksBookmarks.remove(b);
	}

	/**
	 * Jumps within the open book when the bookmark belongs to it, and otherwise opens the
	 * bookmark's book by id. If no book has that id, it shows an error toast.
	 */
	private void gotoBookmark(Bookmark bookmark) {
		// mark that the user already accessed the bookmark
		bookmark.onOpen();
		final ReaderApp fbreader = (ReaderApp) ReaderApp.Instance();
		final long bookId = bookmark.getBookId();
		if (fbreader.Model != null && fbreader.Model.Book.getId() == bookId) {
			fbreader.gotoBookmark(bookmark);
		} else {
			final Book book = Book.getById(bookId);
			if (book != null) {
				fbreader.openBook(book, bookmark);
			} else {
				Toast.makeText(Reader.Instance, ZLResource.resource("errorMessage").getResource("cannotOpenBook").getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Saves text of the form slot + "." + excerpt + tab + current page. Example: slot 1, excerpt
	 * "Hello." and page 15 give "1.Hello.\t15", which run() later reads back by its first
	 * character.
	 */
	private void addBookmark(int itemId) {
		final ReaderApp fbreader = (ReaderApp) ReaderApp.Instance();
		final ZLTextView textView = fbreader.getTextView();
		final ZLTextWordCursor cursor = textView.getStartCursor();
		// A null start cursor means nothing is laid out, so the user gets a failure toast and
		// nothing is saved.
		if (cursor.isNull()) {
			Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("dofail").getValue(), Toast.LENGTH_SHORT).show();
			return;
		}

		final String text = createBookmarkText(cursor);
		// 当前无法添加书签的判断
		if (text == null || text.trim().length() == 0) {
			Toast.makeText(Reader.Instance, "现在无法设立书签！", Toast.LENGTH_SHORT).show();
			return;
		}
		// 正常添加书签的过程
		final Bookmark bookmark = new Bookmark(fbreader.Model.Book, itemId + "." + text + "\t" + textView.computeCurrentPage(), textView.getModel().getId(), cursor);

		bookmark.save();
		Toast.makeText(Reader.Instance, ZLResource.resource("senskyreaderother").getResource("dook").getValue(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds an excerpt of up to 20 words or 3 sentences, and turns paragraph breaks into
	 * newlines. afterBreak holds words since the last punctuation. sentenceBuilder holds clauses
	 * closed by , ; : or ). builder holds finished sentences.
	 */
	private String createBookmarkText(ZLTextWordCursor cursor) {
		cursor = new ZLTextWordCursor(cursor);

		final int maxWordNumber = 20;
		final int maxSentenceNumber = 3;

		int wordCounter = 0;
		int sentenceCounter = 0;
		int lastSpaceCounter = 0;
		boolean lastWordIsSpace = false;
		boolean appendLineBreak = false;
		final StringBuilder builder = new StringBuilder();
		final StringBuilder sentenceBuilder = new StringBuilder();
		final StringBuilder afterBreak = new StringBuilder();

		while (wordCounter < maxWordNumber && sentenceCounter < maxSentenceNumber) {
			while (cursor.isEndOfParagraph()) {
				// Stops at the end of the text, or at a section end once some text has been
				// collected.
				if (!cursor.nextParagraph() || (builder.length() > 0 && cursor.getParagraphCursor().isEndOfSection())) {
					// lastSpaceCounter is the word count when the last sentence closed. The
					// unfinished tail is kept only if fewer than 4 words preceded it, so a longer
					// excerpt ends on a sentence boundary.
					if (lastSpaceCounter < 4) {
						if (sentenceBuilder.length() == 0) {
							sentenceBuilder.append(afterBreak);
						}
						if (appendLineBreak) {
							builder.append("\n");
							appendLineBreak = false;
						}
						builder.append(sentenceBuilder);
					}
					return builder.toString();
				}

				if (afterBreak.length() > 0) {
					sentenceBuilder.append(afterBreak);
					afterBreak.delete(0, afterBreak.length());
				}
				// A paragraph end closes any pending text as a sentence.
				if (sentenceBuilder.length() > 0) {
					if (appendLineBreak) {
						builder.append("\n");
					}
					builder.append(sentenceBuilder);
					sentenceBuilder.delete(0, sentenceBuilder.length());
					++sentenceCounter;
					lastSpaceCounter = wordCounter;
				}
				lastWordIsSpace = false;
				if (builder.length() > 0) {
					appendLineBreak = true;
				}
			}

			final ZLTextElement element = cursor.getElement();
			if (element instanceof ZLTextWord) {
				final ZLTextWord word = (ZLTextWord) element;
				if (lastWordIsSpace) {
					afterBreak.append(" ");
				}
				afterBreak.append(word.Data, word.Offset, word.Length);
				++wordCounter;
				lastWordIsSpace = true;
				// The word's last character decides whether it ends a sentence or a clause.
				final char ch = word.Data[word.Offset + word.Length - 1];
				switch (ch) {
				case '.':
				case '!':
				case '?':
					++sentenceCounter;
					if (appendLineBreak) {
						appendLineBreak = false;
						builder.append("\n");
					}
					sentenceBuilder.append(afterBreak);
					afterBreak.delete(0, afterBreak.length());
					builder.append(sentenceBuilder);
					sentenceBuilder.delete(0, sentenceBuilder.length());
					lastSpaceCounter = wordCounter;
					break;
				case ',':
				case ';':
				case ':':
				case ')':
					sentenceBuilder.append(afterBreak);
					afterBreak.delete(0, afterBreak.length());
					break;
				}
			}
			cursor.nextWord();
		}
		// Same tail rule as above. Example: if the first sentence ended at word 2, the trailing
		// words are kept, but if it ended at word 10 they are dropped.
		if (lastSpaceCounter < 4) {
			if (sentenceBuilder.length() == 0) {
				sentenceBuilder.append(afterBreak);
			}
			if (appendLineBreak) {
				builder.append("\n");
			}
			builder.append(sentenceBuilder);
		}
		return builder.toString();
	}
}
