/*
 * Fills a Book's metadata from a UTF-8 text file read line by line. The first line is skipped,
 * followed by the title, the author, a line whose "true" prefix marks downloaded content, and a
 * line whose 连载 prefix selects booktype 0 instead of 1. Language "zh" and encoding "UTF-8" are set
 * on success and on error; on error the file name becomes the title.
 */
package com.miverel.reader.fbreader.formats.newsensky;

import com.miverel.reader.fbreader.constants.XMLNamespace;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NewMiverelMetaInfoReader extends ZLXMLReaderAdapter implements
		XMLNamespace {

	private final Book myBook;

    public NewMiverelMetaInfoReader(Book book) {
		myBook = book;
		myBook.setLanguage(null);
	}
	
	
	@Override
	public boolean dontCacheAttributeValues() {
		return true;
	}
	
	/**
	 * Returns false only for a null stream, leaving the language null as set by the constructor;
	 * every other path returns true.
	 */
	public boolean readMetaInfo(ZLFile file) {
		BufferedReader meta = null;
		try {
			InputStream stream = file.getInputStream();
			if (stream == null) {
				return false;
			}
            meta = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			meta.readLine();
			String title = meta.readLine();

			myBook.setTitle(title);

            String author = meta.readLine();
			myBook.addAuthor(author);
			myBook.setLanguage("zh");
			myBook.setEncoding("UTF-8");

            String hasContent = meta.readLine();
			// A missing line reads as null, which counts as no downloaded content; likewise a
			// missing type line gives booktype 1.
			if (hasContent != null && hasContent.startsWith("true")) {
				myBook.setHasDowloandContent(true);
			}else{
				myBook.setHasDowloandContent(false);
			}

			myBook.setLocalBook(false);

            String bookTypeStr = meta.readLine();
            if (bookTypeStr != null && bookTypeStr.startsWith("连载")){
                myBook.setBooktype(0);
            }else {
                myBook.setBooktype(1);
            }

		} catch (Exception e) {
			e.printStackTrace();
			myBook.setTitle(myBook.File.getName(false));
			myBook.setLanguage("zh");
			myBook.setEncoding("UTF-8");
		} finally {
			if (meta != null) {
				try {
					meta.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return true;
	}
}
