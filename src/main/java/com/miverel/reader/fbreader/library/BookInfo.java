/*
 * Holds a book's numeric id and title in public mutable fields.
 */
package com.miverel.reader.fbreader.library;

public class BookInfo {

	public long myId;
	public String myTitle;
	
	public BookInfo(long id, String title){
		myId = id;
		myTitle = title;
	}
}
