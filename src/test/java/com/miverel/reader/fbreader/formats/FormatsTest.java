/*
 * Writes small books in each supported format into a temporary folder, then opens them the way the
 * app does, through Book.getByFile and BookModel.createModel. Each result is flattened to a list
 * of paragraph strings and a one-line TOC, so an assertEquals checks the whole structure. setUp
 * makes the config, the asset manager and the books database for the Robolectric application
 * before every test. The TXT tests also cover encoding detection, long lines that are cut into
 * fixed-size reads, and a file over 10 MiB that is read in two passes.
 */
package com.miverel.reader.fbreader.formats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.formats.plucker.PluckerFileImage;
import com.miverel.reader.fbreader.formats.util.MiscUtil;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.fbreader.library.SQLiteBooksDatabase;
import com.miverel.reader.zlibrary.core.config.ZLSQLiteConfig;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.filesystem.ZLResourceFile;
import com.miverel.reader.zlibrary.text.model.ZLTextParagraph;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatsTest {
	@Rule
	public TemporaryFolder myDir = new TemporaryFolder();

	@Before
	public void setUp() {
		// The config and database objects are built only for what their constructors do; the
		// references are not kept.
		final Application app = RuntimeEnvironment.getApplication();
		new ZLSQLiteConfig(app);
		ZLResourceFile.setAssetManager(app.getAssets());
		new SQLiteBooksDatabase(app);
	}

	private File write(String name, byte[] data) throws Exception {
		final File file = new File(myDir.getRoot(), name);
		// Parent folders are created, so names such as "123.miverel/list.txt" build a folder book.
		file.getParentFile().mkdirs();
		final FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * Arguments alternate between entry name and UTF-8 content. An odd count makes the last name
	 * index past the array. ZipOutputStream stores entries deflated by default.
	 */
	private File zip(String name, String... entries) throws Exception {
		final File file = new File(myDir.getRoot(), name);
		final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return file;
	}

	private static BookModel read(File file) {
		final Book book = Book.getByFile(ZLFile.createFileByPath(file.getPath()));
		return BookModel.createModel(book);
	}

	// one line per paragraph: its text, or "#kind" for a paragraph without text
	private static List<String> paragraphs(BookModel model) {
		final List<String> list = new ArrayList<String>();
		for (int i = 0; i < model.BookTextModel.getParagraphsNumber(); ++i) {
			final ZLTextParagraph p = model.BookTextModel.getParagraph(i);
			final StringBuilder sb = new StringBuilder();
			for (ZLTextParagraph.EntryIterator it = p.iterator(); it.hasNext(); ) {
				it.next();
				if (it.getType() == ZLTextParagraph.Entry.TEXT) {
					sb.append(it.getTextData(), it.getTextOffset(), it.getTextLength());
				}
			}
			// A paragraph with no text entries shows as "#" plus its kind, such as "#4", so it
			// still takes up an index in the list.
			list.add(sb.length() > 0 ? sb.toString() : "#" + p.getKind());
		}
		return list;
	}

	// "text@paragraph" in tree order, with a ">" per extra level
	private static String toc(BookModel model) {
		final StringBuilder sb = new StringBuilder();
		for (TOCTree tree : model.TOCTree) {
			// Iteration starts at the root, which has no text, so it is skipped. The loop writes
			// Level - 1 '>' marks: a level-2 entry prints as ">Two.1@5".
			if (tree != model.TOCTree) {
				for (int i = 1; i < tree.Level; ++i) {
					sb.append('>');
				}
				sb.append(tree.getText()).append('@').append(tree.getReference().ParagraphIndex).append(' ');
			}
		}
		// trim drops the space that follows the last entry.
		return sb.toString().trim();
	}

	@Test
	public void txtNovelInGbkWithChineseChapterHeadings() throws Exception {
		// The lines are split on \n and keep their \r. The blank line therefore becomes a "\r"
		// paragraph, so the second heading lands at paragraph 4. The first line is not a heading
		// and gets no TOC entry.
		final File file = write("novel.txt", "前言\r\n第一章 开始\r\n正文一\r\n\r\n第二章　继续\r\n正文二".getBytes("GBK"));
		final BookModel model = read(file);
		assertEquals("GBK", model.Book.getEncoding());
		assertEquals(Arrays.asList("前言\r", "第一章 开始\r", "正文一\r", "\r", "第二章　继续\r", "正文二"), paragraphs(model));
		assertEquals("第一章 开始\r@1 第二章　继续\r@4", toc(model));
		assertEquals(-1, model.Book.getReadsikp());

		final byte[] cut = new byte[1024];
		Arrays.fill(cut, (byte) 'a');
		// Only two of the three UTF-8 bytes of the character are copied, into positions 1022–1023.
		// The 1024-byte sample therefore ends mid-character and must still be detected as UTF-8.
		System.arraycopy("中".getBytes("UTF-8"), 0, cut, 1022, 2);
		assertEquals("UTF-8", MiscUtil.getEncodingByFileBytes(cut));
	}

	@Test
	public void txtLinesPastTheForcedBreakKeepEveryChar() throws Exception {
		final StringBuilder line = new StringBuilder();
		for (int i = 0; i < 5000; ++i) {
			line.append((char) ('a' + i % 26));
		}
		// the second 8192-char read starts with the newline that ends the line the first read left open
		final String text = line + "\n" + line.substring(0, 3191) + "\nend";
		final List<String> small = paragraphs(read(write("long.txt", text.getBytes("UTF-8"))));
		// Joining the paragraphs must give back every char, with none dropped or repeated where
		// long lines are cut.
		assertEquals(text.replace("\n", ""), String.join("", small));
		assertEquals("end", small.get(small.size() - 1));

		// over 10 MiB: the first pass takes 10,485,760 chars of 1024-char lines, the second pass the long line
		final StringBuilder big = new StringBuilder();
		// 10240 lines of 1023 chars plus '\n' make 10240 × 1024 = 10,485,760 chars, so the
		// 5000-char line starts exactly at the 10 MiB mark.
		for (int i = 0; i < 10240; ++i) {
			big.append(line, 0, 1023).append('\n');
		}
		final BookModel model = read(write("big.txt", big.append(line).toString().getBytes("UTF-8")));
		// Idling the main looper lets anything posted to it run before the full text is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, model.Book.getReadsikp());
		assertEquals(big.toString().replace("\n", ""), String.join("", paragraphs(model)));
	}

	@Test
	public void otherFormatsReadIntoParagraphsAndToc() throws Exception {
		final BookModel fb2 = read(write("book.fb2", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\"><description><title-info>"
				+ "<author><first-name>Lu</first-name><last-name>Xun</last-name></author><book-title>Tales</book-title>"
				+ "</title-info></description><body><section><title><p>One</p></title><p>A <emphasis>b</emphasis></p></section>"
				+ "<section><title><p>Two</p></title><empty-line/><section><title><p>Two.1</p></title><p>C</p></section></section>"
				+ "</body></FictionBook>").getBytes("UTF-8")));
		assertEquals("Tales", fb2.Book.getTitle());
		// The text-less paragraphs count toward the indexes, which puts "Two" at 3 and the nested
		// section's title at 5, one level deeper.
		assertEquals(Arrays.asList("One", "A b", "#4", "Two", "#1", "Two.1", "C"), paragraphs(fb2));
		assertEquals("One@0 Two@3 >Two.1@5", toc(fb2));

		final BookModel html = read(write("page.html", ("<html><head><title>T</title><style>p{}</style></head><body>"
				+ "<h1>Chapter 1</h1><P>Hello&nbsp;<b>world</b> &amp; all</p>text<br>more<ul><li>item</li></ul>"
				+ "<h2>Chapter 2</h2><pre>a\nb</pre></body></html>").getBytes("UTF-8")));
		assertEquals(Arrays.asList("Chapter 1", "Hello\u00a0world & all", "text", "more", "\u2022\u00a0item", "Chapter 2", "a", "b"), paragraphs(html));
		assertEquals("Chapter 1@0 Chapter 2@5", toc(html));

		// The manifest lists c2 before c1, but the spine order puts c1 first. The href "c%202"
		// must match the entry named "c 2.xhtml". "text/../text/c%202.xhtml#x" resolves to the
		// same file, so Sub points at paragraph 1, as Second does.
		final BookModel epub = read(zip("book.epub",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>",
				"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><metadata><dc:title>Epub Book</dc:title></metadata>"
						+ "<manifest><item id=\"ncx\" href=\"toc.ncx\"/><item id=\"c2\" href=\"text/c%202.xhtml\"/><item id=\"c1\" href=\"text/c1.xhtml\"/></manifest>"
						+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
				"OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap><navPoint><navLabel><text>Start</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
						+ "<navPoint><navLabel><text>Second</text></navLabel><content src=\"text/c%202.xhtml\"/>"
						+ "<navPoint><navLabel><text>Sub</text></navLabel><content src=\"text/../text/c%202.xhtml#x\"/></navPoint></navPoint></navMap></ncx>",
				"OEBPS/text/c1.xhtml", "<?xml version=\"1.0\"?><!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>C1</title></head>"
						+ "<body><p>First &#x4E00; one</p></body></html>",
				"OEBPS/text/c 2.xhtml", "<html><body><h1>Two</h1>\n<p>Second</p></body></html>"));
		assertEquals("Epub Book", epub.Book.getTitle());
		assertEquals(Arrays.asList("First \u4E00 one", "Two", "Second"), paragraphs(epub));
		assertEquals("Start@0 Second@1 >Sub@1", toc(epub));

		// PalmDOC record: literals, a copy of "abc" (distance 3, length 6), a space pair and a raw run
		final byte[] record = concat("<h2>Ch One</h2><p>abc".getBytes("UTF-8"), new byte[] { (byte) 0x80, 0x1B },
				"</p><p>".getBytes("UTF-8"), new byte[] { (byte) 0xF7 }, "ow caf".getBytes("UTF-8"),
				new byte[] { 2, (byte) 0xC3, (byte) 0xA9 }, "</p>".getBytes("UTF-8"));
		// The header and record 0 are filled in at fixed offsets in a 144-byte array. The two
		// offsets written into it are 96, where r0 begins, and 144, where the text record starts
		// once concat appends it.
		final byte[] pdb = new byte[96 + 48];
		System.arraycopy("Mobi Test".getBytes("UTF-8"), 0, pdb, 0, 9);
		pdb[77] = 2;
		pdb[81] = 96;
		pdb[89] = (byte) (96 + 48);
		final int r0 = 96;
		pdb[r0 + 1] = 2;
		pdb[r0 + 9] = 1;
		System.arraycopy("MOBI".getBytes("UTF-8"), 0, pdb, r0 + 16, 4);
		pdb[r0 + 23] = 32;
		pdb[r0 + 30] = (byte) 0xFD;
		pdb[r0 + 31] = (byte) 0xE9;
		final BookModel mobi = read(write("book.mobi", concat(pdb, record)));
		assertEquals("Mobi Test", mobi.Book.getTitle());
		// After "abc", copying 6 chars from 3 back overlaps its own output and gives "abcabcabc".
		assertEquals(Arrays.asList("Ch One", "abcabcabc", "wow caf\u00e9"), paragraphs(mobi));
		assertEquals("Ch One@0", toc(mobi));

		// 0.txt holds one chapter name per line, and each further entry is one chapter. An empty
		// line gives no paragraph, unlike the "\r" line in the GBK test, so Chapter B starts at
		// "b1", paragraph 2.
		final BookModel zip = read(zip("book.zip", "0.txt", "Chapter A\nChapter B\n", "1.txt", "a1\r\n\na2\n", "2.txt", "b1"));
		assertEquals(Arrays.asList("a1\r", "a2", "b1"), paragraphs(zip));
		assertEquals("Chapter A@0 Chapter B@2", toc(zip));

		// The activity is only built, not set up, so none of its lifecycle methods run before it
		// is assigned.
		Reader.Instance = Robolectric.buildActivity(Reader.class).get();
		// The second line gives the title "Novel". Lines of the form id|title|x name the chapters,
		// and "bad line" adds no TOC entry.
		write("123.miverel/list.txt", "h\nNovel\nAuthor\nfalse\n完结\nc1|First|x\nbad line\nc2|Second|x\n".getBytes("UTF-8"));
		write("123.miverel/c1.txt", "First\nline one\n".getBytes("UTF-8"));
		write("123.miverel/c2.txt", "Second\nline two".getBytes("UTF-8"));
		final BookModel folder = read(new File(myDir.getRoot(), "123.miverel"));
		assertEquals("Novel", folder.Book.getTitle());
		// Each chapter is read as "#4", its title, "#1" and then its lines, so Second's TOC entry
		// points at index 4, its "#4" paragraph.
		assertEquals(Arrays.asList("#4", "First", "#1", "line one", "#4", "Second", "#1", "line two", "#1"), paragraphs(folder));
		assertEquals("First@0 Second@4", toc(folder));

		// A file type without a plugin gives null rather than an exception.
		assertNull(PluginCollection.instance().getPlugin(ZLFile.createFileByPath(write("notes.doc", new byte[1]).getPath())));

		// an image stored deflated in a zip entry: the entry's stream gives it in several short reads
		final char[] noise = new char[100000];
		final Random random = new Random(1);
		for (int i = 0; i < noise.length; ++i) {
			noise[i] = (char) (' ' + random.nextInt(95));
		}
		final File images = zip("images.zip", "img", new String(noise));
		assertArrayEquals(new String(noise, 1000, 50000).getBytes("UTF-8"),
				new PluckerFileImage("image/png", ZLFile.createFileByPath(images.getPath() + ":img"), 1000, 50000).byteData());
	}

	/**
	 * The first pass sums the lengths to size the array. The second pass copies each part at a
	 * running offset.
	 */
	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] p : parts) {
			length += p.length;
		}
		final byte[] all = new byte[length];
		length = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, all, length, p.length);
			length += p.length;
		}
		return all;
	}
}
