package com.miverel.reader.android.fbreader;

import com.miverel.reader.fbreader.fbreader.FBAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;

import java.io.File;
import java.util.Vector;

class ShowMoreBookAction extends FBAction {

	ShowMoreBookAction(ReaderApp fbreader) {
		super(fbreader);
	}

	@Override
	public boolean isVisible() {
		return readerapp.Model != null;
	}

	@Override
	protected void run() {
	}

	/**
	 * Splits on a literal separator, with no regex. Example: ("x/y.miverel", "/") gives ["x",
	 * "y.miverel"]. Empty input gives [""]. The separator must not be empty.
	 */
	public static String[] split(String original, String separator) {
		Vector nodes = new Vector();
		// Parse nodes into vector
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
				same = 0;
			}
			i++;
		}
		nodes.addElement(original.substring(lastIndex));
		// Parse vector into Sting[]
		String[] result = new String[nodes.size()];
		for (int index = 0, n = result.length; index < n; index++) {
			result[index] = (String) nodes.elementAt(index);
		}
		return result;
	}

	/**
	 * Returns the prefix before ".miverel" of the first segment ending with it, or null. Example:
	 * "/a/77.miverel" gives "77".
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
}
