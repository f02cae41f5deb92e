/*
 * Base action that, when run, launches a fixed activity class from the reader activity; subclasses
 * supply that class and may override visibility. It also carries a literal string splitter, which
 * getBookID uses to pull a book id out of a file path.
 */
package com.miverel.reader.android.fbreader;

import android.content.Intent;

import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

import java.io.File;
import java.util.Vector;

abstract class RunActivityAction extends FBAction {
	private final Reader myBaseActivity;
	private final Class<?> myActivityClass;

	RunActivityAction(Reader baseActivity, ReaderApp fbreader, Class<?> activityClass) {
		super(fbreader);
		myBaseActivity = baseActivity;
		myActivityClass = activityClass;
	}

	@Override
	public void run() {
		// Builds the intent from the application context, with no flags or extras.
		myBaseActivity.startActivity(new Intent(
			myBaseActivity.getApplicationContext(), myActivityClass
		));
	}

	/**
	 * Returns the part before ".miverel" of the first path segment ending with it, or null.
	 * Example: "/sdcard/b/123.miverel" gives "123".
	 */
	private String getBookID(String currentFile) {
		String bookid = null;
		final String[] temp = split(currentFile, File.separator);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i].endsWith(".miverel")) {
				bookid = temp[i].substring(0, temp[i].indexOf(".miverel"));
				break;
			}
		}
		return bookid;
	}

	/**
	 * Splits on a literal separator with no regex; when a partial match fails, it backs up to one
	 * past where that match began. Example: ("aab", "ab") gives ["a", ""], and ("a//b", "/") gives
	 * ["a", "", "b"]. A separator that never matches returns the whole input as one element. An
	 * empty separator with non-empty input throws at charAt(0).
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		int separator_size = separator.length();
		int i = 0;
		int StrLen = original.length();
		int same = 0;
		int lastIndex = 0;
		while (i < StrLen) {
			if (original.charAt(i) == separator.charAt(same)) {
				same++;
				if (same == separator_size) {
					nodes.addElement(original.substring(lastIndex, i - separator_size + 1));
					lastIndex = i + 1;
					same = 0;
				}
			} else {
				i -= same;
				same = 0;
			}
			i++;
		}
		nodes.addElement(original.substring(lastIndex));
		String[] result = new String[nodes.size()];
		for (int index = 0, n = result.length; index < n; index++) {
			result[index] = (String) nodes.elementAt(index);
		}
		return result;
	}

}
