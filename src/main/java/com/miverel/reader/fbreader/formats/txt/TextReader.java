/*
 * Turns a book file into paragraphs of the model's main text and adds table-of-contents entries
 * along the way. For one fixed file name it ignores the file's content and builds a notes page
 * from the database, with a placeholder page when there is nothing to show. Otherwise it decodes
 * the file with the book's encoding and starts a new paragraph at each newline. A file larger than
 * FIRST_PASS_SIZE can be read in two passes: readBook stores the count of chars it consumed on the
 * Book, and readBookKeepDoing reopens the file and skips that many chars. The toctype field
 * carries the detected heading style across every text chunk, and startDocumentHandler and
 * endDocumentHandler bracket each pass.
 */
package com.miverel.reader.fbreader.formats.txt;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.library.BookInfo;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.BooksDatabase;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLFileImage;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Of the XML reader callbacks, only the character-data and document start and end handlers do any
 * work here; the element handlers return false and the namespace and entity hooks are empty.
 */
public final class TextReader extends BookReader implements ZLXMLReader {
	/**
	 * Equals 10,485,760. readBook first compares it with the file size from File.size() and then,
	 * in the long branch, with the count of decoded chars.
	 */
	private static final int FIRST_PASS_SIZE = 1024*1024*10;
	public TextReader(BookModel model) {
		super(model);
	}

	/**
	 * Equals 8192. Half of it, 4096, is the buffer index where a line is forced to break.
	 */
	private int myBufferSize = 1024*8;
	/**
	 * Returns false only when no stream could be opened. Exceptions during reading are printed and
	 * true is still returned. After a full read the Book's read-skip count is -1; for a file over
	 * FIRST_PASS_SIZE that the first pass does not finish it holds the chars consumed.
	 */
	boolean readBook() {
		InputStream stream = null;
		long datalength = 0;

		// Used only to choose between the one-pass and two-pass branches.
		datalength = Model.Book.File.size();
		try {
			// If opening throws or yields null, the method returns false before any text model is
			// opened.
			stream = Model.Book.File.getInputStream();

		} catch (IOException e) {
			stream = null;
		}
		if (stream == null) {
			return false;
		}
		try {
			// When the name matches, the stream is opened but never read, and all content comes
			// from BooksDatabase.
			if(Model.Book.File.getName(false).equals("iydbiji.txt")){
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd") ;
					String today = df.format(new Date(System.currentTimeMillis())) ;
					// The day offsets are 86,400,000 ms and 172,800,000 ms, both within int range.
					String yesterday = df.format(new Date(System.currentTimeMillis()-1000*60*60*24)) ;
					String dayBeforeYesterday = df.format(new Date(System.currentTimeMillis()-1000*60*60*24*2)) ;
					List<BookInfo> books = BooksDatabase.Instance().listSelectTxtBookinfo();

					for(BookInfo mybook : books){

						// Each BookInfo gets its own start and end pair, so every book becomes one
						// section.
						startDocumentHandler();

						String title = "《"+mybook.myTitle+"》";
						TOCTree tree = new TOCTree(Model.TOCTree);
						tree.setText(title);
						// The reference is the paragraph count before the title paragraph begins,
						// so the entry points at that title.
						tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());

						beginParagraph((byte) 0);
						addControl((byte) 1, true);
						this.characterDataHandler(title.toCharArray(),0,title.toCharArray().length);
						addControl((byte) 1, false);
						endParagraph();

						beginParagraph((byte) 1); endParagraph();
						String lastTocText="";
						// lastTocText is reset for each book. Only a change from the previous
						// entry's TOC text adds a group heading, so runs of equal text share one
						// heading, while a value that comes back later gets a new heading.
						for(BookSelectTxt myselect:BookSelectTxt.bookSelectTxts(mybook.myId)){
							if(!lastTocText.equals(myselect.getMyTocText())){
								beginParagraph((byte) 0);
								char[] txt1 = ("·"+myselect.getMyTocText()).toCharArray() ;
								addControl((byte) 3,true);
								this.characterDataHandlerFinal(txt1,0,txt1.length) ;
								endParagraph();
								addControl((byte) 3,false);

								lastTocText=myselect.getMyTocText();
							}

							beginParagraph((byte) 0);
							// For type 0 the control 15 stays open until after the remark
							// paragraph, so the remark is inside the same hyperlinked span.
							if(myselect.getType()==0){
								addControl((byte) 15, true) ;
								addHyperlinkControl((byte) 15, "INTERNAL_HYPERLINK");
							}

							// At most one replacement can happen, because the three reference
							// dates are different strings. For example, a creation date of
							// yesterday matches only the check at 101.
							String day = df.format(myselect.getCreationDate()) ;
							if(day.equals(today)){
								day="今天";
							}
							if(day.equals(yesterday)){
								day="昨天";
							}
							if(day.equals(dayBeforeYesterday)){
								day="前天";
							}

							String date = "["+day+"]" ;
							char[] txt = ("☆"+myselect.getText()+date).toCharArray() ;
							this.characterDataHandlerFinal(txt, 0, txt.length);
							endParagraph();

							// A remark equal to the fixed literal is treated as having no remark,
							// and no remark paragraph is written.
							if(!myselect.getRemark().equals("无")){
								beginParagraph((byte) 0);
								txt = ("批注："+myselect.getRemark()).toCharArray() ;
								this.characterDataHandlerFinal(txt, 0, txt.length);
								endParagraph();
							}

							if(myselect.getType()==0){
								addControl((byte) 15, false) ;
							}

							beginParagraph((byte) 1); endParagraph();
						}
						beginParagraph((byte) 4); endParagraph();

						endDocumentHandler();
					}

					if(books.size() == 0){
						// With no books, the only output is the placeholder page.
						this.insetEmpty();
					}

				} catch (Exception e) {
					// Any exception while the notes are being built adds the placeholder page
					// after whatever sections were already written.
					this.insetEmpty();
				}

			}else{

				startDocumentHandler();
				beginParagraph((byte) 0);
				if(datalength<=FIRST_PASS_SIZE){
					System.out.println("文件小于1M正常读");
					final InputStreamReader streamReader = new InputStreamReader(stream, Model.Book.getEncoding());
					int readChars;
					final char[] buffer = new char[myBufferSize];
					// Example: the read "ab\ncd" gives 5 chars. At i=2 the chunk "ab" is emitted
					// and a new paragraph opens with first=3. After the loop, "cd" goes out
					// through the Final handler and stays in the open paragraph, so a line that
					// crosses reads continues into the next buffer.
					while ((readChars = streamReader.read(buffer)) > 0) {
						int first = 0;
						for (int i = 0; i < readChars; ++i) {
							// A line ends at '\n' or before the fixed index 4096. '\r' stays in the
							// text and tabs become spaces.
							if ((buffer[i] == '\n') || (i == myBufferSize / 2)) {
								// Blank lines in the middle of a buffer make no paragraph, because
								// first == i there. The i == 0 clause lets a newline at buffer
								// start close the carried-over paragraph even when it is empty.
								if (first != i || i == 0) {
									characterDataHandler(buffer, first, i - first);
									endParagraph();
									beginParagraph((byte) 0);
								}
								// At a forced break the char at 4096 starts the next chunk. A '\n'
								// is dropped.
								first = buffer[i] == '\n' ? i + 1 : i;
							} else if (buffer[i] == '\r') {
							} else if ((buffer[i] == ' ') || (buffer[i] == '\t')) {
								buffer[i] = ' ';
							}
						}
						if (first != readChars) {
							// The remainder skips TOC detection and long-line splitting. Only the
							// chunk that ends at a newline or at a forced break goes through
							// characterDataHandler.
							characterDataHandlerFinal(buffer, first, readChars - first);
						}
					}

					streamReader.close();
					endParagraph();

					endDocumentHandler();
					// Marks the book as fully read, so TxtPlugin schedules no second pass.
					Model.Book.setReadsikp(-1);
				}else{
					System.out.println("文件大于1M，先正常读生1M");
					long tempDataLength = 0;
					final InputStreamReader streamReader = new InputStreamReader(stream, Model.Book.getEncoding());
					int readChars;
					// 163,840 chars. With full reads the loop stops after 64 reads, since 64 ×
					// 163,840 = 10,485,760 = FIRST_PASS_SIZE. The forced break still happens only at index
					// 4096, at most once per read.
					final char[] buffer = new char[myBufferSize*20];
					// only the first FIRST_PASS_SIZE chars are read here; the rest is read by readBookKeepDoing()
					while (tempDataLength < FIRST_PASS_SIZE) {
						// With a non-empty buffer, read returns -1 at end of stream. It then sets
						// -1 and leaves the loop, so a file that ends inside this pass needs no
						// second pass.
						if((readChars = streamReader.read(buffer)) > 0){
							tempDataLength +=readChars;
							int first = 0;
							for (int i = 0; i < readChars; ++i) {
								if ((buffer[i] == '\n') || (i == myBufferSize / 2)) {
									if (first != i || i == 0) {
										characterDataHandler(buffer, first, i - first);
										endParagraph();
										beginParagraph((byte) 0);
									}
									first = buffer[i] == '\n' ? i + 1 : i;
								} else if (buffer[i] == '\r') {
								} else if ((buffer[i] == ' ') || (buffer[i] == '\t')) {
									buffer[i] = ' ';
								}
							}
							if (first != readChars) {
								characterDataHandlerFinal(buffer, first, readChars - first);
							}
						}else{
							streamReader.close();
							tempDataLength = -1;
							break;
						}
					}

					// The paragraph is closed even when the pass stops in the middle of a line.
					// The second pass starts a fresh paragraph, so a line cut at the boundary
					// becomes two paragraphs.
					endParagraph();

					endDocumentHandler();
					// This counts decoded chars, not bytes, and can overshoot FIRST_PASS_SIZE by up to one
					// buffer; it is -1 when the file ended in this pass. readBookKeepDoing skips
					// exactly this many chars, so both passes must decode with the same encoding.
					Model.Book.setReadsikp(tempDataLength);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The finally block runs on every path once the stream has opened, including the
				// notes branch and a failed decode.
				stream.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * Writes a self-contained section with its own start and end pair: a title with a TOC entry,
	 * an image loaded from a fixed asset path, two short text blocks and a closing kind-4
	 * paragraph.
	 */
	private void insetEmpty() {
		startDocumentHandler();

		String title = "i悦读批注";
		TOCTree tree = new TOCTree(Model.TOCTree);
		tree.setText(title);
		tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());

		beginParagraph((byte) 0);
		addControl((byte) 2, true);
		this.characterDataHandler(title.toCharArray(),0,title.toCharArray().length);
		addControl((byte) 2, false);
		endParagraph();

		beginParagraph((byte) 1); endParagraph();

		beginParagraph((byte) 0);
		String imagePath = "book/iydbiji/reader_nopostil.png";
		final ZLFile imageFile = ZLFile.createFileByPath(imagePath);
		final String imageName = imageFile.getName(false);
		// The reference is added in the paragraph, and the image is then registered under the same
		// name, which is how the reference finds it.
		this.addImageReference(imageName, (short) 0);
		this.addImage(imageName, new ZLFileImage("image/auto", imageFile));
		endParagraph();

		beginParagraph((byte) 0);
		String no = "您还没有添加阅读笔记";
		addControl((byte) 2, true);
		this.characterDataHandler(no.toCharArray(),0,no.toCharArray().length);
		addControl((byte) 2, false);
		endParagraph();

		beginParagraph((byte) 1); endParagraph();

		beginParagraph((byte) 0);
		String how = "添加笔记方法：";
		this.characterDataHandler(how.toCharArray(),0,how.toCharArray().length);
		endParagraph();

		beginParagraph((byte) 0);
		String how1 = "阅读界面>笔记>滑动标注文字";
		this.characterDataHandler(how1.toCharArray(),0,how1.toCharArray().length);
		endParagraph();

		beginParagraph((byte) 4); endParagraph();

		endDocumentHandler();
	}

	/**
	 * Reopens the file and reads everything after the chars counted by readBook. Call it only
	 * while that count is non-negative: Reader.skip throws IllegalArgumentException on a negative
	 * count, and the catch below returns false.
	 */
	public boolean readBookKeepDoing() {
		InputStream stream = null;
		Model.Book.File.size();
		try {
			stream = Model.Book.File.getInputStream();
		} catch (IOException e) {
			stream = null;
		}
		if (stream == null) {
			return false;
		}

		// A new paragraph is opened here, so the chars read in this pass never join the last
		// paragraph from readBook.
		startDocumentHandler();
		beginParagraph((byte) 0);

		InputStreamReader streamReader;
		try {
			streamReader = new InputStreamReader(	stream, Model.Book.getEncoding() );
			System.out.println("继续读取剩余的数据！" + "Model.Book.getReadsikp()="+Model.Book.getReadsikp());
			// The skip goes through the same decoding reader, so it counts chars just as readBook
			// did.
			streamReader.skip(Model.Book.getReadsikp());

			int readChars;
			char[] buffer = new char[myBufferSize];
			// It uses the same 8192-char buffer and the same newline and forced-break rules as the
			// one-pass branch.
			while ((readChars = streamReader.read(buffer)) > 0) {
				int first = 0;
				for (int i = 0; i < readChars; ++i) {
					if ((buffer[i] == '\n') || (i == myBufferSize / 2)) {
						if (first != i || i == 0) {
							characterDataHandler(buffer, first, i - first);
							endParagraph();
							beginParagraph((byte) 0);
						}
						first = buffer[i] == '\n' ? i + 1 : i;
					} else if (buffer[i] == '\r') {
					} else if ((buffer[i] == ' ') || (buffer[i] == '\t')) {
						buffer[i] = ' ';
					}
				}
				if (first != readChars) {
					characterDataHandlerFinal(buffer, first, readChars - first);
				}
			}
			streamReader.close();
			endParagraph();

			endDocumentHandler();

			// After this the count is -1, so calling this method again would fail in skip.
			Model.Book.setReadsikp(-1);
			System.out.println("读完了！！！");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the text model is closed, false is returned and the stored skip count is
			// left unchanged.
			endDocumentHandler();
			return false;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * toctype is set only in its -1 case and never reset. The first heading style that matches
	 * fixes the style for the rest of the book, across both passes, since the plugin uses the same
	 * reader.
	 */
	int toctype=-1;// -1: not detected yet; 0-3: "start" + "endN" resource markers; 4: chapter
	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
		if (length == 0) {
			return;
		}
		// Detection sees the whole chunk before any splitting, so a TOC reference points at the
		// paragraph where the chunk starts.
		generateToc(ch, start, length) ;

		String temp = new String(ch, start, length) ;
		// split long lines into paragraphs of about 100 chars
		if(temp.length()>500){
			int s = -1;
			while(s<=temp.length() && s != temp.length()-1){
				int jstart=s+1;
				int jend = jstart+100 ;
				if(jend>=temp.length()) jend = temp.length()-1;
				String chunk = temp.substring(jstart, jend + 1) ;
				addData(chunk.toCharArray(), 0, chunk.length(), false);
				endParagraph();
				beginParagraph((byte) 0);
				s=jend;
			}
		}else{
			addData(ch, start, length, false);
		}
	}

	/**
	 * Every match adds a child of the root TOC whose text is the untrimmed chunk. Its reference is
	 * the current paragraph count.
	 */
	private void generateToc(char[] ch, int start, int length) {
		String temp = new String(ch, start, length) ;
		switch (toctype) {
			case -1:
				// The resources are looked up again on every call. Because indexOf must be > 0,
				// the end marker cannot sit at index 0 of the untrimmed chunk. Styles are tried in
				// order from 0 to 4.
				if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end0").getValue())>0) {
					toctype=0;
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}else if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end1").getValue())>0) {
					toctype=1;
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}else if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end2").getValue())>0) {
					toctype=2;
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}else if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end3").getValue())>0) {
					toctype=3;
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}else if(temp.trim().startsWith("chapter")&& temp.trim().length()>7) {
					toctype=4;
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			case 0:
				if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end0").getValue())>0) {
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			case 1:
				if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end1").getValue())>0) {
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			case 2:
				if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end2").getValue())>0) {
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			case 3:
				if(temp.trim().startsWith(ZLResource.resource("senskyreaderother").getResource("start").getValue())&& temp.indexOf(ZLResource.resource("senskyreaderother").getResource("end3").getValue())>0) {
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			case 4:
				if(temp.trim().startsWith("chapter")&& temp.trim().length()>7) {
					TOCTree tree = new TOCTree(Model.TOCTree);
					tree.setText(temp);
					tree.setReference(Model.BookTextModel, Model.BookTextModel.getParagraphsNumber());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void characterDataHandlerFinal(char[] ch, int start, int length) {
		if (length == 0) {
			return;
		}
		addData(ch, start, length, true);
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
	public boolean dontCacheAttributeValues() {
		return true;
	}

	@Override
	public boolean processNamespaces() {
		return false;
	}

	@Override
	public boolean startElementHandler(String tag, ZLStringMap xmlattributes) {
		return false;
	}

	@Override
	public boolean endElementHandler(String tag) {
		return false;
	}

	@Override
	public void startDocumentHandler() {
		// Every writing path calls this before adding paragraphs and calls endDocumentHandler
		// afterwards.
		setMainTextModel();
	}

	@Override
	public void endDocumentHandler() {
		unsetCurrentTextModel();
	}

	public void namespaceListChangedHandler(HashMap namespaces) {
	}
}
