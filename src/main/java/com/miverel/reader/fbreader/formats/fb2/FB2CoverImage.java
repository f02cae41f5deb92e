/*
 * The FB2 cover as a lazily decoded image: each byteData call parses the whole file again with an
 * anonymous XML handler that first finds the first image reference inside coverpage and then
 * collects the text of the binary element with that id. The collected base64 text is decoded once
 * the parse ends, and the bytes are never kept.
 */
package com.miverel.reader.fbreader.formats.fb2;

import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLSingleImage;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.util.Base64;

/**
 * The image the coverpage of an FB2 file points at, decoded from its base64 binary element each
 * time the bytes are asked for. No cover gives an empty array.
 */
public class FB2CoverImage extends ZLSingleImage {
	private final ZLFile myFile;

	public FB2CoverImage(ZLFile file) {
		super("image/auto");
		myFile = file;
	}

	/**
	 * Parsing runs in document order, so a binary element that comes before the coverpage
	 * reference is never matched.
	 */
	public byte[] byteData() {
		final StringBuilder data = new StringBuilder();
		new ZLXMLReaderAdapter() {
			private boolean myInCoverpage;
			private String myId;
			private boolean myInBinary;

			@Override
			public boolean startElementHandler(String tag, ZLStringMap attributes) {
				tag = FB2Reader.local(tag);
				if ("coverpage".equals(tag)) {
					myInCoverpage = true;
				} else if ("image".equals(tag) && myInCoverpage && myId == null) {
					myId = FB2Reader.href(attributes);
					// A local reference such as "#cover.jpg" is compared as "cover.jpg", the form
					// the binary id attribute uses.
					if (myId != null && myId.startsWith("#")) {
						myId = myId.substring(1);
					}
				} else if ("binary".equals(tag) && myId != null && myId.equals(attributes.getValue("id"))) {
					myInBinary = true;
				}
				return false;
			}

			@Override
			public void characterDataHandler(char[] ch, int start, int length) {
				if (myInBinary) {
					data.append(ch, start, length);
				}
			}

			@Override
			public boolean endElementHandler(String tag) {
				tag = FB2Reader.local(tag);
				if ("coverpage".equals(tag)) {
					myInCoverpage = false;
				}
				// Returns true only when closing the matched binary element, which ends the parse
				// there; every other end tag lets it continue.
				return myInBinary;
			}
		}.read(myFile);
		try {
			// The MIME decoder skips line breaks and other characters outside the base64 alphabet,
			// so the element's wrapped text decodes as is; malformed data returns an empty array.
			return Base64.getMimeDecoder().decode(data.toString());
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
