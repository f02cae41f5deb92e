/*
 * readText scans the string itself. Runs of text between tags are entity-decoded and fed to
 * characterDataHandler, and tag() parses each tag into a lowercased name for startTag and endTag.
 * Those two keep myOpenTags as a stack, count nesting inside skipped elements, run the shared
 * actions from ourActions and begin paragraphs for block tags. Text is whitespace-collapsed, or
 * split at newlines while preformatted, and the text inside an open h1 or h2 is also gathered into
 * a TOC entry. readFile only picks a charset and decodes the bytes before calling readText.
 */
package com.miverel.reader.fbreader.formats.xhtml;

import com.miverel.reader.fbreader.bookmodel.BookReader;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.formats.util.MiscUtil;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.xml.ZLStringMap;
import com.miverel.reader.zlibrary.core.xml.ZLXMLReaderAdapter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads (X)HTML into a BookReader. The markup is scanned leniently, so HTML that is not well-formed
 * XML (unclosed tags, named entities, MOBI markup) is read too. Outside the tags of the table one
 * paragraph is always kept open; block tags end it and open a new one.
 */
public class XHTMLReader extends ZLXMLReaderAdapter {
	/**
	 * Control kinds passed to XHTMLTagControlAction for the emphasis tags and for strong/b.
	 */
	static final byte EMPHASIS = 17;
	static final byte STRONG = 18;

	private static final HashMap<String, XHTMLTagAction> ourActions = new HashMap<String, XHTMLTagAction>();
	/**
	 * Block tags without an action: each begins a paragraph both when opened and when closed.
	 */
	private static final HashSet<String> ourBlocks = new HashSet<String>(Arrays.asList(
			"br", "hr", "table", "tr", "ul", "ol", "dl", "body", "section", "mbp:pagebreak"));
	/**
	 * These tags never have content: they are closed right after opening, and their closing tags
	 * are ignored.
	 */
	private static final HashSet<String> ourEmpty = new HashSet<String>(Arrays.asList(
			"br", "hr", "img", "meta", "link", "input", "col", "area", "base", "mbp:pagebreak"));
	/**
	 * The content of these goes nowhere, except title text, which fills myTitle.
	 */
	private static final HashSet<String> ourSkipped = new HashSet<String>(Arrays.asList(
			"head", "title", "style", "script"));
	private static final HashMap<String, Character> ourEntities = new HashMap<String, Character>();

	static {
		final XHTMLTagAction paragraph = new XHTMLTagParagraphAction();
		for (String tag : new String[] { "p", "div", "blockquote", "center", "dd", "dt", "td", "th", "caption", "address" }) {
			ourActions.put(tag, paragraph);
		}
		ourActions.put("h1", new XHTMLTagParagraphWithControlAction((byte) 1));
		final XHTMLTagAction subtitle = new XHTMLTagParagraphWithControlAction((byte) 3);
		for (String tag : new String[] { "h2", "h3", "h4", "h5", "h6" }) {
			ourActions.put(tag, subtitle);
		}
		final XHTMLTagAction emphasis = new XHTMLTagControlAction(EMPHASIS);
		for (String tag : new String[] { "em", "i", "cite", "dfn", "var" }) {
			ourActions.put(tag, emphasis);
		}
		ourActions.put("strong", new XHTMLTagControlAction(STRONG));
		ourActions.put("b", new XHTMLTagControlAction(STRONG));
		ourActions.put("li", new XHTMLTagItemAction());
		ourActions.put("pre", new XHTMLTagPreAction());
		// The list alternates a name and a decimal code and is read two items at a time, so it
		// must keep an even count.
		final String names = "nbsp 160 amp 38 lt 60 gt 62 quot 34 apos 39 mdash 8212 ndash 8211 hellip 8230 "
				+ "ldquo 8220 rdquo 8221 lsquo 8216 rsquo 8217 middot 183 copy 169 laquo 171 raquo 187 bull 8226";
		final String[] pairs = names.split(" ");
		for (int i = 0; i < pairs.length; i += 2) {
			ourEntities.put(pairs[i], (char) Integer.parseInt(pairs[i + 1]));
		}
	}

	/**
	 * Matches e.g. encoding="utf-8" in an XML declaration or charset=gbk in a meta tag, and
	 * captures the name.
	 */
	private static final Pattern CHARSET = Pattern.compile("(?:charset|encoding)\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	private final BookReader myModelReader;
	private final TOCTree myHeadingParent;
	boolean myPreformatted;
	/**
	 * Names of open elements, innermost last, including skipped ones, so every end tag pops its
	 * own start.
	 */
	private final ArrayList<String> myOpenTags = new ArrayList<String>();
	/**
	 * Counts open tags from the outermost skipped element inward. While it is above zero, no
	 * action runs and no text is added.
	 */
	private int mySkipDepth;
	/**
	 * True right after a paragraph boundary, so leading whitespace in the next text is dropped.
	 */
	private boolean myNewParagraph = true;
	/**
	 * Non-null only while an h1 or h2 is open and headings go to the TOC.
	 */
	private StringBuilder myHeadingText;
	private int myHeadingIndex;
	private final StringBuilder myTitle = new StringBuilder();

	/** With a headingParent, every h1/h2 becomes a TOC entry under it. */
	public XHTMLReader(BookReader modelReader, TOCTree headingParent) {
		myModelReader = modelReader;
		myHeadingParent = headingParent;
	}

	BookReader getModelReader() {
		return myModelReader;
	}

	/** The text of the document's title element. */
	public String getTitle() {
		return myTitle.toString().trim();
	}

	/** Reads the file; the charset comes from a charset/encoding declaration, else from its bytes. */
	public boolean readFile(ZLFile file) {
		try {
			final byte[] data = file.getBytes();
			// Only the first 1024 bytes are searched. ISO-8859-1 maps each byte to one char, so
			// any byte sequence can be scanned.
			final byte[] head = Arrays.copyOf(data, Math.min(data.length, 1024));
			final Matcher m = CHARSET.matcher(new String(head, "ISO-8859-1"));
			String encoding = m.find() ? m.group(1) : null;
			// A missing or unsupported name falls back to guessing from the same bytes.
			if (encoding == null || !Charset.isSupported(encoding)) {
				encoding = MiscUtil.getEncodingByFileBytes(head);
			}
			readText(new String(data, encoding));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void readText(String text) {
		myModelReader.beginParagraph();
		final int len = text.length();
		int i = 0;
		while (i < len) {
			final int lt = text.indexOf('<', i);
			final int end = lt < 0 ? len : lt;
			if (end > i) {
				characterData(text.substring(i, end));
			}
			if (lt < 0) {
				break;
			}
			// An unclosed comment swallows the rest of the text.
			if (text.startsWith("<!--", lt)) {
				final int e = text.indexOf("-->", lt + 4);
				i = e < 0 ? len : e + 3;
			} else if (text.startsWith("<![CDATA[", lt)) {
				final int e = text.indexOf("]]>", lt);
				// CDATA skips entity decoding and goes straight to the text handler.
				final char[] data = text.substring(lt + 9, e < 0 ? len : e).toCharArray();
				characterDataHandler(data, 0, data.length);
				i = e < 0 ? len : e + 3;
			} else {
				final int e = text.indexOf('>', lt);
				// A '<' with no '>' after it ends reading, and the text from that point on is
				// dropped.
				if (e < 0) {
					break;
				}
				tag(text.substring(lt + 1, e));
				i = e + 1;
			}
		}
		// Closes whatever the markup left open, innermost first, so their actions finish before
		// the last paragraph ends.
		while (!myOpenTags.isEmpty()) {
			endTag(myOpenTags.get(myOpenTags.size() - 1));
		}
		myModelReader.endParagraph();
	}

	private void tag(String body) {
		if (body.startsWith("!") || body.startsWith("?")) {
			return;
		}
		final boolean closing = body.startsWith("/");
		final boolean empty = body.endsWith("/");
		body = body.substring(closing ? 1 : 0, body.length() - (empty ? 1 : 0)).trim();
		int n = 0;
		while (n < body.length() && !Character.isWhitespace(body.charAt(n))) {
			++n;
		}
		// Attributes are never parsed: "<P class=x>" yields "p" and "<br/>" yields "br".
		final String name = body.substring(0, n).toLowerCase();
		if (closing) {
			// A closing tag pops every tag opened inside it, e.g. "</p>" after "<p><b>x" ends b
			// and then p. A closing tag with no open match is dropped.
			if (!ourEmpty.contains(name) && myOpenTags.contains(name)) {
				while (!endTag(myOpenTags.get(myOpenTags.size() - 1)).equals(name)) {
				}
			}
			return;
		}
		startTag(name);
		if (empty || ourEmpty.contains(name)) {
			endTag(name);
		}
	}

	private static final ZLStringMap NO_ATTRIBUTES = new ZLStringMap();

	private void startTag(String tag) {
		myOpenTags.add(tag);
		if (mySkipDepth > 0 || ourSkipped.contains(tag)) {
			++mySkipDepth;
			return;
		}
		final XHTMLTagAction action = ourActions.get(tag);
		if (action != null) {
			action.doAtStart(this, NO_ATTRIBUTES);
		} else if (ourBlocks.contains(tag)) {
			myModelReader.beginParagraph();
		}
		if (action != null || ourBlocks.contains(tag)) {
			myNewParagraph = true;
		}
		// Starts collecting heading text. The paragraph count is taken after the tag's own action
		// has run.
		if (myHeadingParent != null && ("h1".equals(tag) || "h2".equals(tag))) {
			myHeadingText = new StringBuilder();
			myHeadingIndex = myModelReader.Model.BookTextModel.getParagraphsNumber();
		}
	}

	/** Ends the innermost open tag, which must be the given one, and returns its name. */
	private String endTag(String tag) {
		myOpenTags.remove(myOpenTags.size() - 1);
		if (mySkipDepth > 0) {
			--mySkipDepth;
			return tag;
		}
		final XHTMLTagAction action = ourActions.get(tag);
		if (action != null) {
			action.doAtEnd(this);
		}
		// A heading whose text is empty or only whitespace gets no TOC entry.
		if (myHeadingText != null && ("h1".equals(tag) || "h2".equals(tag))) {
			final String text = myHeadingText.toString().trim();
			if (text.length() > 0) {
				final TOCTree tree = new TOCTree(myHeadingParent);
				tree.setText(text);
				tree.setReference(myModelReader.Model.BookTextModel, myHeadingIndex);
			}
			myHeadingText = null;
		}
		// Opening a fresh paragraph after paragraph-like and block tags keeps one paragraph open
		// between them. The final endParagraph in readText closes that last one.
		if (action instanceof XHTMLTagParagraphAction || action instanceof XHTMLTagParagraphWithControlAction
				|| action instanceof XHTMLTagItemAction || action instanceof XHTMLTagPreAction || ourBlocks.contains(tag)) {
			myModelReader.beginParagraph();
			myNewParagraph = true;
		}
		return tag;
	}

	private void characterData(String raw) {
		final char[] data = decode(raw).toCharArray();
		characterDataHandler(data, 0, data.length);
	}

	@Override
	public void characterDataHandler(char[] ch, int start, int length) {
		if (mySkipDepth > 0) {
			// Only text whose innermost open tag is title is kept; text inside a style element,
			// for example, is not.
			if (!myOpenTags.isEmpty() && "title".equals(myOpenTags.get(myOpenTags.size() - 1))) {
				myTitle.append(ch, start, length);
			}
			return;
		}
		if (myPreformatted) {
			int first = start;
			for (int i = start; i < start + length; ++i) {
				// E.g. "a\nb" adds a, ends that paragraph and begins a new one for b; spaces are
				// kept as they are.
				if (ch[i] == '\n') {
					myModelReader.addData(ch, first, i - first, false);
					myModelReader.endParagraph();
					myModelReader.beginParagraph();
					first = i + 1;
				}
			}
			myModelReader.addData(ch, first, start + length - first, false);
			return;
		}
		final StringBuilder text = new StringBuilder();
		// Whitespace runs become one space, and leading whitespace is dropped right after a
		// boundary. E.g. after a boundary, "  Hello \n world " adds "Hello world ".
		boolean space = myNewParagraph;
		for (int i = start; i < start + length; ++i) {
			final char c = ch[i];
			if (Character.isWhitespace(c)) {
				if (!space) {
					text.append(' ');
				}
				space = true;
			} else {
				text.append(c);
				space = false;
			}
		}
		if (text.length() > 0) {
			myNewParagraph = false;
			if (myHeadingText != null) {
				myHeadingText.append(text);
			}
			final char[] data = text.toString().toCharArray();
			myModelReader.addData(data, 0, data.length, false);
		}
	}

	private static String decode(String text) {
		int amp = text.indexOf('&');
		if (amp < 0) {
			return text;
		}
		final StringBuilder out = new StringBuilder();
		int i = 0;
		for (; amp >= 0; amp = text.indexOf('&', i)) {
			out.append(text, i, amp);
			final int semi = text.indexOf(';', amp);
			Character c = null;
			// An entity needs a ';' after a name of 1 to 10 chars, e.g. "&#x41;" and "&#65;" both
			// give 'A'. Named entities come from ourEntities and are case-sensitive.
			if (semi > amp + 1 && semi - amp < 12) {
				final String name = text.substring(amp + 1, semi);
				try {
					if (name.startsWith("#x") || name.startsWith("#X")) {
						c = (char) Integer.parseInt(name.substring(2), 16);
					} else if (name.startsWith("#")) {
						c = (char) Integer.parseInt(name.substring(1));
					} else {
						c = ourEntities.get(name);
					}
				} catch (NumberFormatException e) {
				}
			}
			if (c != null) {
				out.append(c.charValue());
				i = semi + 1;
			} else {
				// For an unknown or malformed entity, the '&' stays as it is and scanning resumes
				// right after it.
				out.append('&');
				i = amp + 1;
			}
		}
		return out.append(text.substring(i)).toString();
	}
}
