/*
 * Builds the book's text model from a folder of plain-text chapters listed in list.txt. readBook
 * skips the list's five header lines, and for each three-field entry whose chapter file exists,
 * hands the stream and title to readFiles. readFiles adds a table-of-contents entry and turns each
 * non-empty line into a paragraph, styling the first line that matches the title. Every block of
 * writes is bracketed by startDocumentHandler and endDocumentHandler, so the main text model is
 * current only while adding. readFiles sets startReading, which decides readBook's result; it is
 * reset, along with the chapter counter readfilenum, at the start of each readBook.
 */
package com.miverel.reader.fbreader.formats.newsensky;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReader;
import com.miverel.sunshinereader.logo.StaticData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class NewMiverelBookReader extends BookReader implements ZLXMLReader {
    /**
     * Number of chars readFiles reads per call; a line that spans two reads stays in one
     * paragraph, because the tail of each read is added without ending the paragraph.
     */
    private int myBufferSize = 65536;
    private BufferedReader tocreader = null;
    boolean startReading = false;
    int readfilenum = 0;

    String PATH = StaticData.getPathSDCardRoot() + ".books" + "/";

    public NewMiverelBookReader(BookModel model) {
        super(model);
    }

    public boolean readBook() {
        boolean result = false;
        try {
            InputStream stream = null;
            // The book's path is a directory holding list.txt and one .txt file per chapter.
            ZLFile listFile = ZLFile.createFileByPath(Model.Book.File.getPath()
                    + File.separator + "list.txt");
            stream = listFile.getInputStream();
            if (stream == null)
                return false;
            tocreader = new BufferedReader(new InputStreamReader(stream,
                    "UTF-8"));

            // 跳过目录文件开头的五行头部信息
            tocreader.readLine();
            tocreader.readLine();
            tocreader.readLine();
            tocreader.readLine();
            tocreader.readLine();

        } catch (Exception e) {
            // The exception is only logged; if tocreader was never created, the chapter loop below
            // is skipped and false is returned.
            e.printStackTrace();
        }
        startReading = false;
        String text = null;
        readfilenum = 0;
        try {
            if (tocreader != null) {
                while ((text = tocreader.readLine()) != null) {

                    // Lines without "|" are ignored, and an entry must split into exactly three
                    // fields, of which only the first (chapter file name without ".txt") and the
                    // second (chapter title) are used; e.g. "0001|Chapter 1|x" reads 0001.txt with
                    // the title "Chapter 1".
                    if (text.indexOf("|") != -1) {
                        String[] fields = split(text, "|");
                        if (fields != null && fields.length == 3) {
                            File chapterFile = new File(Model.Book.File.getPath()
                                    + "/" + fields[0] + ".txt");
                            // Entries whose chapter file is absent are skipped silently.
                            if (chapterFile.exists()) {
                                ZLFile chapter = ZLFile
                                        .createFileByPath(Model.Book.File.getPath()
                                                + "/" + fields[0] + ".txt");

                                InputStream stream = chapter.getInputStream();
                                // A null stream ends the whole book with false even if earlier
                                // chapters were already added; the finally block still closes
                                // tocreader.
                                if (stream == null) {
                                    return false;
                                }
                                try {
                                    readFiles(stream, fields[1]);
                                } finally {
                                    stream.close();
                                }
                            }
                        }
                    }
                }

                // Runs once after all chapters. Without downloaded content, booktype 1 gets only
                // an empty kind-1 paragraph, while any other type also gets a notice that this
                // part has ended and more is being serialized.
                if (Model.Book.getBooktype() == 1
                        && !Model.Book.isHasDowloandContent()) {
                    startDocumentHandler();
                    beginParagraph((byte) 1);
                    endParagraph();
                    endDocumentHandler();
                } else if (!Model.Book.isHasDowloandContent()) {
                    startDocumentHandler();
                    beginParagraph((byte) 1);
                    endParagraph();
                    beginParagraph((byte) 0);
                    char[] temp = "（本部分内容完。内容连载更新中，敬请期待作者的最新更新……再看看还有什么精彩小说。）"
                            .toCharArray();
                    characterDataHandlerFinal(temp, 0, temp.length);
                    endParagraph();
                    endDocumentHandler();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (tocreader != null) {
                try {
                    tocreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tocreader = null;
            }
        }
        // True exactly when readFiles ran for at least one chapter; result itself stays false.
        if (startReading)
            return true;
        return result;
    }

    /**
     * Splits on a literal, possibly multi-character separator by counting how many separator chars
     * have matched in a row, a full match ending the current field. The text after the last
     * separator is always added, so "a|b|c" gives three fields, "a|b|" gives "a", "b", "" and an
     * empty source gives one empty field.
     */
    public static String[] split(String source, String separate) {
        Vector tmpVector = new Vector();
        int equalLen = 0;
        int startIndex = 0;
        int sourceLen = source.length();

        for (int i = 0; i < sourceLen; i++) {
            if (source.charAt(i) == separate.charAt(equalLen)) {
                equalLen++;

                if (equalLen == separate.length()) {
                    tmpVector.addElement(source.substring(startIndex, i
                            - separate.length() + 1));
                    startIndex = i + 1;
                    equalLen = 0;
                }
            } else {
                equalLen = 0;
            }
        }
        tmpVector.addElement(source.substring(startIndex));

        String[] resultStr = new String[tmpVector.size()];
        for (int i = 0, cnt = resultStr.length; i < cnt; i++) {
            resultStr[i] = (String) tmpVector.elementAt(i);
        }

        return resultStr;
    }

    /**
     * Emits one chapter; the TOC entry points at the current paragraph count, so it lands on the
     * first paragraph this call adds.
     */
    private void readFiles(InputStream stream, String title) throws IOException {
        boolean startReadTitle = true;
        startReading = true;
        readfilenum++;
        if (title != null) {
            final TOCTree tree = new TOCTree(Model.TOCTree);
            tree.setText(title);
            tree.setReference(Model.BookTextModel,
                    Model.BookTextModel.getParagraphsNumber());
        }
        startDocumentHandler();
        // readfilenum was already incremented above, so this kind-4 paragraph is inserted before
        // every chapter, including the first.
        if (readfilenum > 0) {
            beginParagraph((byte) 4);
            endParagraph();
        }
        beginParagraph((byte) 0);
        InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
        int length = 0;
        final char[] buffer = new char[myBufferSize];
        while ((length = streamReader.read(buffer)) > 0) {
            for (int index = 0, first = 0; index < length; ++index) {
                // Each '\n' closes the pending text from first up to index as a paragraph; '\r' is
                // left in the buffer, and spaces and tabs are stored as ' ' before the text is
                // handed on.
                switch (buffer[index]) {
                case '\n':
                    // Empty lines (first == index) add no paragraph, so runs of blank lines
                    // collapse; the exception is a '\n' at buffer position 0, which ends a line
                    // carried over from the previous read.
                    if (first != index || index == 0) {

                        // Until a line equal to the title (both trimmed) is found, each line is
                        // compared with it, using only the part inside the current buffer. The
                        // match gets its own paragraph with control kind 1 and is followed by an
                        // empty kind-1 paragraph, after which no more lines are compared.
                        if (startReadTitle && title != null) {
                            String line = new String(buffer, first, index
                                    - first);
                            if (line.trim().equals(title.trim())) {
                                beginParagraph((byte) 0);
                                addControl((byte) 1, true);

                                characterDataHandler(buffer, first, index
                                        - first);
                                endParagraph();

                                beginParagraph((byte) 1);
                                endParagraph();
                                beginParagraph((byte) 0);
                                startReadTitle = false;
                            } else {
                                characterDataHandler(buffer, first, index
                                        - first);
                            }

                        } else {
                            characterDataHandler(buffer, first, index - first);
                        }

                        endParagraph();
                        beginParagraph((byte) 0);
                    }
                    first = index + 1;
                    break;
                case '\r':
                    break;
                case ' ':
                case '\t':
                    buffer[index] = ' ';
                    break;
                }
                // On the last char of a read, text after the last '\n' is added with the final
                // flag and the paragraph stays open for the next read; if the read ended with
                // '\n', first equals length and nothing is added.
                if ((index + 1 == length) && (first != length)) {
                    characterDataHandlerFinal(buffer, first, length - first);
                }
            }
        }
        streamReader.close();
        endParagraph();
        endDocumentHandler();
    }

    @Override
    public void characterDataHandler(char[] ch, int start, int length) {
        // Zero-length runs never reach addData; the only difference from characterDataHandlerFinal
        // is the last flag passed to addData.
        if (length != 0) {
            addData(ch, start, length, false);
        }
    }

    @Override
    public void characterDataHandlerFinal(char[] ch, int start, int length) {
        if (length != 0) {
            addData(ch, start, length, true);
        }
    }

    @Override
    public void namespaceMapChangedHandler(HashMap<String, String> namespaces) {
    }

    @Override
    public void addExternalEntities(HashMap<String, char[]> entityMap) {
    }

    @Override
    public List<String> externalDTDs() {
        return Collections.emptyList();
    }

    @Override
    public void startDocumentHandler() {
        setMainTextModel();
    }

    @Override
    public void endDocumentHandler() {
        unsetCurrentTextModel();
    }

    @Override
    public boolean dontCacheAttributeValues() {
        return true;
    }

    /**
     * This class reads no XML: readFiles feeds chapters as plain text, so the element and
     * namespace callbacks are empty or return false.
     */
    @Override
    public boolean endElementHandler(String tagName) {
        return false;
    }

    @Override
    public boolean startElementHandler(String tagName, ZLStringMap attributes) {
        return false;
    }

    public void namespaceListChangedHandler(HashMap namespaces) {
    }

    @Override
    public boolean processNamespaces() {
        return false;
    }
}
