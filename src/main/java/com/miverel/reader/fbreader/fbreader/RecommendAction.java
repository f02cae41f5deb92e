/*
 * Action that opens ShareActivity for the current book. run puts two extras on the Intent. One is
 * a share text made of a localized prefix followed by the book name. The other is a book ID that
 * getBookID takes from the book file's path, using the path segment that ends in ".miverel". The
 * activity is then started from the reader activity.
 */
package com.miverel.reader.fbreader.fbreader;

import android.content.Intent;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.singlebook.tools;
import com.miverel.util.ShareActivity;

import java.io.File;
import java.util.Vector;

public class RecommendAction extends FBAction {

	public RecommendAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	protected void run() {
		final Intent intent = new Intent(Reader.Instance, ShareActivity.class);
		intent.putExtra(Intent.EXTRA_TEXT, ZLResource.resource("public").getResource("share4").getValue() + tools.getInstance(Reader.Instance).getBookName());
		// readerapp.Model and its Book must be loaded, since the path is read through them.
		// EXTRA_UID holds null when no path segment ends in ".miverel".
		intent.putExtra(Intent.EXTRA_UID, getBookID(readerapp.Model.Book.File.getPath()));
		Reader.Instance.startActivity(intent);
	}

	/**
	 * Example: "/sd/books/42.miverel/text" splits into "", "sd", "books", "42.miverel", "text" and
	 * yields "42".
	 */
	private String getBookID(String filepath) {
		String bookID = null;
		for (int n = 0; n < split(filepath, File.separator).length; n++) {
			if (split(filepath, File.separator)[n].endsWith(".miverel")) {
				bookID = split(filepath, File.separator)[n].substring(0,
						split(filepath, File.separator)[n].indexOf(".miverel"));
				break;
			}
		}
		return bookID;
	}

	/**
	 * Example: "/a//b" with "/" gives "", "a", "", "b", because a leading or doubled separator
	 * yields an empty piece. An empty original gives a single empty string.
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		int tempindex = 0;
		int sublength = 0;
		for (int i = 0, n = original.length(); i < n; i++) {
			if (original.charAt(i) == separator.charAt(tempindex)) {
				tempindex++;
				if (tempindex == separator.length()) {
					nodes.addElement(original.substring(sublength,
							i - separator.length() + 1));
					sublength = i + 1;
					tempindex = 0;
				}
			} else {
				tempindex = 0;
			}
		}
		nodes.addElement(original.substring(sublength));
		String[] result = new String[nodes.size()];
		for (int i = 0, n = result.length; i < n; i++) {
			result[i] = (String) nodes.elementAt(i);
		}
		return result;
	}
}
