/*
 * Builds a single TextView in code from the book model held by ReaderApp, so a book must be open
 * when this screen starts.
 */
package com.miverel.reader.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.application.ZLApplication;

/** Shows the open book's title, authors and file. */
public class BookInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Book book = ((ReaderApp) ZLApplication.Instance()).Model.Book;
		final TextView text = new TextView(this);
		// Authors are joined with a full-width comma; an empty author list leaves nothing after
		// the label.
		text.setText("书名：" + book.getTitle() + "\n作者：" + String.join("，", book.authors()) + "\n文件：" + book.File.getPath());
		setContentView(text);
	}
}
