/*
 * Builds a book's text model from a container whose entries are UTF-8 text. readBook first opens
 * the entry named "0" as the contents source. It then passes every other entry to readFiles, which
 * adds one contents node per entry and splits the entry's text into paragraphs at newlines. The
 * shared tocreader keeps its place in the contents across entries, and readBook closes it when it
 * finishes.
 */
package com.miverel.reader.fbreader.formats.miverel;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MiverelBookReader extends BookReader implements ZLXMLReader {
    /**
     * Chunk size in chars for each read. A line that crosses a chunk boundary reaches addData in
     * several pieces within one paragraph.
     */
    private int myBufferSize = 65536;
    private BufferedReader tocreader = null;

    public MiverelBookReader(BookModel model) {
        super(model);
    }

    public boolean readBook() {
        try {
            // the entry named "0" holds the table of contents, one title per line
            for (ZLFile child : Model.Book.File.children()) {
                if (child.getName(true).equals("0")) {
                    try {
                        InputStream stream = child.getInputStream();
                        if (stream != null) {
                            this.tocreader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Entries are read in the order children() yields them, and each one takes the next
            // contents line, so the two orders must match.
            for (ZLFile child : Model.Book.File.children()) {
                if (!child.getName(true).equals("0")) {
                    InputStream stream = child.getInputStream();
                    if (stream != null) {
                        try {
                            readFiles(stream);
                        } finally {
                            stream.close();
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (this.tocreader != null) {
                try {
                    this.tocreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // each entry becomes a chapter titled by the next line of the table of contents
    private void readFiles(InputStream inputStream) throws IOException {
        if (this.tocreader != null) {
            // The reference is the current paragraph count, which is the index this entry's first
            // paragraph will get.
            TOCTree currentTree = new TOCTree(Model.TOCTree);
            // Once the contents run out, readLine returns null and the node gets null as its text.
            currentTree.setText(this.tocreader.readLine());
            currentTree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
        }
        startDocumentHandler();
        beginParagraph((byte) 0);
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
        char[] buffer = new char[this.myBufferSize];
        while (true) {
            int length = reader.read(buffer);
            // read returns -1 at end of stream. The open paragraph is closed here, so a last line
            // without a trailing newline is kept.
            if (length <= 0) {
                reader.close();
                endParagraph();
                endDocumentHandler();
                return;
            }
            int subStart = 0;
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n') {
                    // Empty lines are dropped. For "ab\n\ncd", the first newline (i=2, subStart=0)
                    // emits "ab" and opens a new paragraph, and the second (i=3, subStart=3) only
                    // moves subStart. A newline at index 0 always closes the paragraph, which
                    // finishes a line carried over from the previous chunk.
                    if (subStart != i || i == 0) {
                        characterDataHandler(buffer, subStart, i - subStart);
                        endParagraph();
                        beginParagraph((byte) 0);
                    }
                    subStart = i + 1;
                } else if (buffer[i] != '\r') {
                    if (buffer[i] == ' ' || buffer[i] == '\t') {
                        buffer[i] = ' ';
                    }
                }
            }
            // Text after the chunk's last newline goes in with the final flag, and the paragraph
            // stays open for the next chunk.
            if (subStart != length) {
                characterDataHandlerFinal(buffer, subStart, length - subStart);
            }
        }
    }

    /**
     * Zero-length pieces, such as the text before a newline at index 0, are skipped.
     */
    public void characterDataHandler(char[] data, int start, int length) {
        if (length != 0) {
            addData(data, start, length, false);
        }
    }

    public void characterDataHandlerFinal(char[] data, int start, int length) {
        if (length != 0) {
            addData(data, start, length, true);
        }
    }

    public void namespaceMapChangedHandler(HashMap<String, String> namespaces) {
    }

    public void addExternalEntities(HashMap<String, char[]> map) {
    }

    public List<String> externalDTDs() {
        return Collections.emptyList();
    }

    public void startDocumentHandler() {
        setMainTextModel();
    }

    public void endDocumentHandler() {
        unsetCurrentTextModel();
    }

    public boolean dontCacheAttributeValues() {
        return true;
    }

    public boolean endElementHandler(String tag) {
        return false;
    }

    public boolean processNamespaces() {
        return false;
    }

    public boolean startElementHandler(String tag, ZLStringMap attributes) {
        return false;
    }

    public void namespaceListChangedHandler(HashMap namespaces) {
    }
}
