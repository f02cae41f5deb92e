/*
 * Locates the package file and reads it through OPFReader, either for meta info or for the model.
 * For the model, each distinct spine document is read in spine order into the main text model. For
 * each one it records the paragraph count before it as its start, plus the text of its title
 * element. These two maps then feed NCXReader, or the fallback that builds one TOC entry per spine
 * document.
 */
package com.miverel.reader.fbreader.formats.oeb;

import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.formats.FormatPlugin;
import com.miverel.reader.fbreader.formats.xhtml.XHTMLReader;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.image.ZLImage;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.util.HashMap;

/**
 * An .epub archive (or a bare .opf file): META-INF/container.xml names the package file, whose
 * spine items are read in order as XHTML.
 */
public class OEBPlugin extends FormatPlugin {
	@Override
	public boolean acceptsFile(ZLFile file) {
		final String extension = file.getExtension();
		return "epub".equalsIgnoreCase(extension) || "opf".equalsIgnoreCase(extension);
	}

	private OPFReader readPackage(ZLFile file) {
		String opfPath = file.getPath();
		// An archive's container.xml is read from inside it with the "archive:entry" path form.
		// The rootfile's full-path is resolved against "archive:", e.g. "OEBPS/content.opf"
		// becomes "b.epub:OEBPS/content.opf".
		if (!"opf".equalsIgnoreCase(file.getExtension())) {
			final String[] rootFile = new String[1];
			new ZLXMLReaderAdapter() {
				@Override
				public boolean startElementHandler(String tag, ZLStringMap attributes) {
					if ("rootfile".equals(OPFReader.local(tag))) {
						rootFile[0] = attributes.getValue("full-path");
						return true;
					}
					return false;
				}
			}.read(ZLFile.createFileByPath(opfPath + ":META-INF/container.xml"));
			// Without a rootfile there is no package to read, so both meta info and model reading
			// fail.
			if (rootFile[0] == null) {
				return null;
			}
			opfPath = OPFReader.resolve(opfPath + ":", rootFile[0]);
		}
		final OPFReader reader = new OPFReader(opfPath);
		return reader.readPackage() ? reader : null;
	}

	@Override
	public boolean readMetaInfo(Book book) {
		final OPFReader opf = readPackage(book.File);
		if (opf == null) {
			return false;
		}
		// An absent or empty title falls back to the file name.
		book.setTitle(opf.Title != null && opf.Title.length() > 0 ? opf.Title : book.File.getName(false));
		book.setLanguage(opf.Language);
		book.setEncoding("UTF-8");
		for (String author : opf.Authors) {
			book.addAuthor(author);
		}
		book.setLocalBook(true);
		return true;
	}

	/**
	 * The TOC comes from the NCX file; without one (or when it gives no entry) every spine item
	 * gets an entry titled by its title element or, lacking that, its file name.
	 */
	@Override
	public boolean readModel(BookModel model) {
		model.Book.File.setCached(true);
		final OPFReader opf = readPackage(model.Book.File);
		if (opf == null) {
			return false;
		}
		final BookReader reader = new BookReader(model);
		final HashMap<String, Integer> starts = new HashMap<String, Integer>();
		final HashMap<String, String> titles = new HashMap<String, String>();
		reader.setMainTextModel();
		for (String path : opf.Spine) {
			// Null entries, which are idrefs with no manifest item, are skipped. A document listed
			// twice is read only once, so its start comes from its first occurrence.
			if (path != null && !starts.containsKey(path)) {
				// The paragraph count before reading is the index of the document's first
				// paragraph, e.g. 0 for the first item, and 12 for the next one if the first
				// produced 12.
				starts.put(path, model.BookTextModel.getParagraphsNumber());
				// There is no heading parent here: the TOC comes from the NCX or from the fallback
				// below, not from h1/h2 tags.
				final XHTMLReader xhtml = new XHTMLReader(reader, null);
				xhtml.readFile(ZLFile.createFileByPath(path));
				titles.put(path, xhtml.getTitle());
			}
		}
		reader.unsetCurrentTextModel();
		if (opf.TOCPath != null) {
			new NCXReader(opf.TOCPath, model.TOCTree, model.BookTextModel, starts).read(ZLFile.createFileByPath(opf.TOCPath));
		}
		if (!model.TOCTree.hasChildren()) {
			for (String path : opf.Spine) {
				if (path != null && titles.containsKey(path)) {
					final TOCTree tree = new TOCTree(model.TOCTree);
					// remove means only the first spine occurrence of a repeated document gets an
					// entry.
					final String title = titles.remove(path);
					tree.setText(title.length() > 0 ? title : ZLFile.createFileByPath(path).getName(true));
					tree.setReference(model.BookTextModel, starts.get(path));
				}
			}
		}
		// Success depends only on whether any text was produced; readFile results for the spine
		// documents are ignored.
		return model.BookTextModel.getParagraphsNumber() > 0;
	}

	@Override
	public ZLImage readCover(ZLFile file) {
		return null;
	}

	@Override
	public String readAnnotation(ZLFile file) {
		return null;
	}
}
