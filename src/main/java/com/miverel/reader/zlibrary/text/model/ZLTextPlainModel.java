/*
 * Builds a text model by appending: createParagraph opens a paragraph, and the add methods append
 * entries to it. A paragraph covers the entries from its first one up to the next paragraph's
 * first, or up to the end for the last paragraph. Hyperlink labels and image ids share one string
 * list, and entries hold their index into it.
 */
package com.miverel.reader.zlibrary.text.model;

import com.miverel.reader.zlibrary.core.image.ZLImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Paragraphs are only ever appended, and entries go to the last paragraph. All text lives in one
 * growing char buffer; entries are rows of three parallel arrays.
 */
public class ZLTextPlainModel implements ZLTextModel {
	private final String myId;
	private final Map<String, ZLImage> myImages;

	private char[] myText = new char[8192];
	private int myTextLength;

	/**
	 * Entry row n: TEXT keeps an offset and a length in myText, CONTROL keeps a kind and 1 or 0
	 * for start, HYPERLINK_CONTROL keeps a kind and a myStrings index, and IMAGE keeps a myStrings
	 * index and the vertical offset.
	 */
	private byte[] myEntryTypes = new byte[1024];
	private int[] myEntryData1 = new int[1024];
	private int[] myEntryData2 = new int[1024];
	private int myEntriesNumber;
	private final ArrayList<String> myStrings = new ArrayList<String>();

	private byte[] myKinds = new byte[256];
	/**
	 * Index of each paragraph's first entry; the ranges are contiguous and in paragraph order.
	 */
	private int[] myFirstEntries = new int[256];
	/**
	 * Written last in createParagraph, after the kind and first entry are stored, so a thread that
	 * reads the new count also sees them.
	 */
	private volatile int myParagraphsNumber;

	public ZLTextPlainModel(String id, Map<String, ZLImage> images) {
		myId = id;
		myImages = images;
	}

	public String getId() {
		return myId;
	}

	public int getParagraphsNumber() {
		return myParagraphsNumber;
	}

	public ZLTextParagraph getParagraph(int index) {
		return new Paragraph(index);
	}

	public int getTextLength() {
		return myTextLength;
	}

	public void createParagraph(byte kind) {
		final int n = myParagraphsNumber;
		if (n == myKinds.length) {
			myKinds = copyOf(myKinds, 2 * n);
			myFirstEntries = copyOf(myFirstEntries, 2 * n);
		}
		myKinds[n] = kind;
		myFirstEntries[n] = myEntriesNumber;
		myParagraphsNumber = n + 1;
	}

	public void addText(char[] data, int offset, int length) {
		if (myTextLength + length > myText.length) {
			// Grows at least to the size needed, so a run longer than twice the buffer still fits.
			myText = Arrays.copyOf(myText, Math.max(2 * myText.length, myTextLength + length));
		}
		System.arraycopy(data, offset, myText, myTextLength, length);
		// Example: "ab" made a TEXT entry at 0 with length 2, so myTextLength is 2; adding "cd"
		// extends that entry to length 4, but a control in between would make a new entry.
		final int last = myEntriesNumber - 1;
		// a run that directly follows the previous text run of the same paragraph joins it
		if (last >= 0 && last >= myFirstEntries[myParagraphsNumber - 1] && myEntryTypes[last] == ZLTextParagraph.Entry.TEXT
				&& myEntryData1[last] + myEntryData2[last] == myTextLength) {
			myEntryData2[last] += length;
		} else {
			addEntry(ZLTextParagraph.Entry.TEXT, myTextLength, length);
		}
		myTextLength += length;
	}

	public void addControl(byte kind, boolean start) {
		addEntry(ZLTextParagraph.Entry.CONTROL, kind, start ? 1 : 0);
	}

	public void addHyperlinkControl(byte kind, String label) {
		myStrings.add(label);
		// Each call adds a new string, even for a repeated label, and stores its index in the
		// second column.
		addEntry(ZLTextParagraph.Entry.HYPERLINK_CONTROL, kind, myStrings.size() - 1);
	}

	public void addImage(String imageId, short vOffset) {
		myStrings.add(imageId);
		// Here the string index goes in the first column and vOffset in the second, the reverse of
		// addHyperlinkControl.
		addEntry(ZLTextParagraph.Entry.IMAGE, myStrings.size() - 1, vOffset);
	}

	private void addEntry(byte type, int data1, int data2) {
		final int n = myEntriesNumber;
		if (n == myEntryTypes.length) {
			myEntryTypes = copyOf(myEntryTypes, 2 * n);
			myEntryData1 = copyOf(myEntryData1, 2 * n);
			myEntryData2 = copyOf(myEntryData2, 2 * n);
		}
		myEntryTypes[n] = type;
		myEntryData1[n] = data1;
		myEntryData2[n] = data2;
		myEntriesNumber = n + 1;
	}

	private static byte[] copyOf(byte[] a, int n) {
		return Arrays.copyOf(a, n);
	}

	private static int[] copyOf(int[] a, int n) {
		return Arrays.copyOf(a, n);
	}

	private final class Paragraph implements ZLTextParagraph {
		private final int myIndex;

		Paragraph(int index) {
			myIndex = index;
		}

		public byte getKind() {
			return myKinds[myIndex];
		}

		public EntryIterator iterator() {
			// The last paragraph ends at the entry count read here, so entries added after the
			// iterator is made are not visited.
			final int end = myIndex + 1 < myParagraphsNumber ? myFirstEntries[myIndex + 1] : myEntriesNumber;
			return new Iterator(myFirstEntries[myIndex], end);
		}
	}

	private final class Iterator implements ZLTextParagraph.EntryIterator {
		private final int myEnd;
		private int myEntry;

		Iterator(int start, int end) {
			// Starts one before the first entry, so next must come before the first read; an empty
			// paragraph has start equal to end, and hasNext is false at once.
			myEntry = start - 1;
			myEnd = end;
		}

		public boolean hasNext() {
			return myEntry + 1 < myEnd;
		}

		public void next() {
			++myEntry;
		}

		public byte getType() {
			return myEntryTypes[myEntry];
		}

		public char[] getTextData() {
			// The whole shared buffer, not a slice; callers read only the range given by offset
			// and length.
			return myText;
		}

		public int getTextOffset() {
			return myEntryData1[myEntry];
		}

		public int getTextLength() {
			return myEntryData2[myEntry];
		}

		public byte getControlKind() {
			// Valid for both control entry types, which keep the kind in the first column.
			return (byte)myEntryData1[myEntry];
		}

		public boolean getControlIsStart() {
			return myEntryData2[myEntry] != 0;
		}

		public String getHyperlinkId() {
			return myStrings.get(myEntryData2[myEntry]);
		}

		public String getImageId() {
			return myStrings.get(myEntryData1[myEntry]);
		}

		public ZLImage getImage() {
			// Null when the model has no image map or holds no image under this id.
			return myImages != null ? myImages.get(getImageId()) : null;
		}
	}
}
