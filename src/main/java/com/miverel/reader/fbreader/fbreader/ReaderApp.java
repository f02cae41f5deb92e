/*
 * The application object: it owns the single FBView, the open BookModel and the persistent reader
 * options, and maps action ids to action objects and menu entries. Views and activities reach
 * features through doAction with these ids. Book opening stores the outgoing book's position,
 * builds the new model, binds it to the view and moves to a bookmark or the stored position.
 * getTocName maps a text position to its chapter title, which FBView uses for payment checks, and
 * startPayActivity and EndPay open and undo the locks. Several methods use Reader.Instance
 * unchecked, so they need the reader activity to be alive.
 */
package com.miverel.reader.fbreader.fbreader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupManager;
import com.miverel.pop.PopupThInterface;
import com.miverel.reader.android.fbreader.PopuSingleEndPage;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.android.fbreader.SelectionTools;
import com.miverel.reader.fbreader.bookmodel.BookModel;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.options.ZLIntegerRangeOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.text.view.ZLTextPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextWordCursor;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.miverel.singlebook.tools;
import com.miverel.sunshinereader.logo.StaticData;

import java.io.File;
import java.io.IOException;

public final class ReaderApp extends ZLApplication {
	/** Path of the book to reopen when leaving the one opened over it. */
	public static final ZLStringOption prebook = new ZLStringOption("Options", "prebook", "");
	public static final ZLBooleanOption rouhua = new ZLBooleanOption("Options", "rouhua", false);

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 13dp at density 1.5 is 19.5 +
	 * 0.5 = 20 px.
	 */
	public static int dip2px(float dp) {
		final float scale = ZLAndroidApplication.Instance().getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", ColorProfile.DAY);
	public final ZLBooleanOption autoTurnPageOption = new ZLBooleanOption("Options", "autoTurnPage", false);
	/**
	 * Footer height from 0 to 30, default 12.
	 */
	public final ZLIntegerRangeOption FooterHeightOption = new ZLIntegerRangeOption("Options", "FooterHeight", 0, 30, 12);
	public final ZLBooleanOption showFooterOption = new ZLBooleanOption("Options", "showFooter", true);
	public final ZLBooleanOption showBookTitle = new ZLBooleanOption("Options", "showBookTitle", true);
	public final ZLBooleanOption wholeTurnPageOption = new ZLBooleanOption("Options", "wholeTurnPage", false);
	public final ZLBooleanOption showUnderlineOption = new ZLBooleanOption("Options", "showUnderline", false);
	public final ZLBooleanOption SelectionEnabledOption = new ZLBooleanOption("Options", "SelectionEnabled", false);
	public final ZLBooleanOption paintLine = new ZLBooleanOption("Options", "paintLine", true);
	/**
	 * Takes only the values 0 and 1, starting at 0.
	 */
	public final ZLIntegerRangeOption showHelpHintAnimNum = new ZLIntegerRangeOption("Options", "showHelpHintAnimNum", 0, 1, 0);
	public final ZLStringOption appversion = new ZLStringOption("Options", "appversion", "");
	public final ZLBooleanOption ShortCutCreatedOption = new ZLBooleanOption("Options", "ShortCutCreated", false);
	public boolean isShowHintAnim = false;

	public final FBView BookTextView;
	public BookModel Model;

	public ReaderApp() {
		// The view is built before the actions are registered, since the actions get this
		// application and may reach the view through it.
		BookTextView = new FBView(this);

		// Font size steps of +2 and -2 per call.
		addAction("increaseFont", new ChangeFontSizeAction(this, 2));
		addAction("decreaseFont", new ChangeFontSizeAction(this, -2));
		addAction("quit", new QuitAction(this));
		addAction("cancel", new CancelAction(this));
		addAction("endselection", new EndSelectionAction(this));
		addAction("startselection", new StartSelectionAction(this));
		// The id that AddBookmarksActivity dispatches.
		addAction("fun_00", new addBookmarkAction(this));
		addAction("fun_04", new NewChangeFontSizeAction(this));
		addAction("fun_05", new ChangeLineSpaceSizeAction(this));
		addAction("fun_06", new ChangeCharacterSpaceSizeAction(this));
		addAction("fun_07", new ChangeFontColorAction(this));
		addAction("fun_08", new ChangeBackGroundColorAction(this));
		addAction("fun_09", new showUnderlineAction(this));
		addAction("fun_041", new ShowPopuManagerAction(this, PopupThInterface.P_FONTS));
		addAction("fun_10_0", new showHorizontalEffectsAction(this, false));
		addAction("fun_10_1", new showHorizontalEffectsAction(this, true));
		// Effect indices 0 to 3, the same range as ScrollingPreferences.page_turner_which.
		addAction("fun_10_10", new showTurnPageEffectsAction(this, 0));
		addAction("fun_10_11", new showTurnPageEffectsAction(this, 1));
		addAction("fun_10_12", new showTurnPageEffectsAction(this, 2));
		addAction("fun_10_13", new showTurnPageEffectsAction(this, 3));
		addAction("fun_11_0", new autoTurnPageAction(this));
		addAction("fun_12_0", new SwitchProfileAction(this, ColorProfile.DAY));
		addAction("fun_12_1", new SwitchProfileAction(this, ColorProfile.NIGHT));
		addAction("fun_14_0", new showFooterAction(this, false));
		addAction("fun_14_1", new showFooterAction(this, true));
		addAction("fun_15", new LightAction(this));
		// Creating the action restores the saved reminder level.
		addAction("fun_16", new SleepAction(this));
		addAction("fun_17_0", new showTitleAction(this, false));
		addAction("fun_17_1", new showTitleAction(this, true));
		addAction("fun_18_0", new wholeTurnPageAction(this, false));
		addAction("fun_18_1", new wholeTurnPageAction(this, true));
		addAction("autorotate", new AutoRotateAction(this));
		addAction("rotate", new RotateAction(this));
		addAction("more", new MoreOptionAction(this));
		addAction("pageTurner", new ShowPageTurnerChoiceAction(this));
		addAction("formatToc", new FormatTxtTocAction(this));
		// FBView.canScroll runs this action when the last page is reached.
		addAction("moreContent", new MoreContentAction(this));
		addAction("findNext", new FindNextAction(this));
		addAction("findPrevious", new FindPreviousAction(this));
		addAction("findStart", new FindStartAction(this));
		addAction("clearFindResults", new ClearFindResultsAction(this));
		addAction("followHyperlink", new FollowHyperlinkAction(this));
		addAction("volumeKeyScrollForward", new VolumeKeyScrollingAction(this, true));
		addAction("volumeKeyScrollBackward", new VolumeKeyScrollingAction(this, false));
		addAction("trackballScrollForward", new TrackballScrollingAction(this, true));
		addAction("trackballScrollBackward", new TrackballScrollingAction(this, false));
		addAction("recommend", new RecommendAction(this));
		addAction("fun_03", new ShowPopuManagerAction(this, PopupThInterface.P_BK));
		addAction("fun_01", new ShowPopuManagerAction(this, PopupThInterface.P_LIGHT));

		// Each entry pairs an action id with its label.
		final Menubar menu = getMenubar();
		menu.addItem("fun_02_1", "目录");
		menu.addItem("fun_041", "字体");
		menu.addItem("fun_15", "亮度");
		menu.addItem("fun_12_1", "夜间");
		menu.addItem("fun_12_0", "白天");
		menu.addItem("more", "更多");
		menu.addItem("fun_00", "书签");
		menu.addItem("fun_13", "搜索");
		menu.addItem("fun_11_0", "自动翻页");
		menu.addItem("fun_16", "休息提醒");
		menu.addItem("autorotate", "自动转屏");
		menu.addItem("rotate", "转屏");
		menu.addItem("quit", "退出");
		menu.addItem("fun_04", "字号");
		menu.addItem("fun_05", "行距");
		menu.addItem("fun_06", "字距");
		menu.addItem("fun_07", "字体颜色");
		menu.addItem("fun_08", "背景颜色");
		menu.addItem("fun_09", "横线");
		menu.addItem("fun_14_1", "显示页脚");
		menu.addItem("fun_14_0", "隐藏页脚");
		menu.addItem("fun_17_1", "显示标题");
		menu.addItem("fun_17_0", "隐藏标题");
		menu.addItem("fun_18_1", "整页翻页");
		menu.addItem("fun_18_0", "关闭整页翻页");
		menu.addItem("fun_10_1", "横向滑动");
		menu.addItem("fun_10_0", "纵向滑动");
		menu.addItem("pageTurner", "翻页方式");
		menu.addItem("recommend", "推荐");
		menu.addItem("preferences", "设置");
		menu.addItem("displayPreferences", "显示设置");
		menu.addItem("sleepPreferences", "定时设置");
		menu.addItem("bookInfo", "书籍信息");
		menu.addItem("fun_03", "阅读主题");
		menu.addItem("fun_01", "亮度调节");
		menu.addItem("fun_02_0", "我的书签");
		menu.addItem("fun_18_01", "添加书签");
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public String getColorProfileName() {
		return ColorProfileOption.getValue();
	}

	public void setColorProfileName(String name) {
		ColorProfileOption.setValue(name);
	}

	/**
	 * Resolves through ColorProfile's cache, so repeated calls return the same profile object for
	 * an unchanged name.
	 */
	public ColorProfile getColorProfile() {
		return ColorProfile.get(getColorProfileName());
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	@Override
	public void repaintView() {
		// With no widget attached, nothing is repainted.
		final ZLAndroidWidget widget = ((ZLAndroidLibrary) ZLibrary.Instance()).getWidget();
		if (widget != null) {
			widget.repaint();
		}
	}

	public void showBookTextView() {
		setView(BookTextView);
	}

	/**
	 * The position is saved before the activity finishes, so the next opening resumes from this
	 * page.
	 */
	public void closeWindow() {
		if (Model != null) {
			Model.Book.storePosition(BookTextView.getStartCursor());
		}
		if (Reader.Instance != null) {
			Reader.Instance.finish();
		}
	}

	/**
	 * Manual rotation is offered only while automatic orientation is off.
	 */
	public boolean canRotateScreen() {
		return !ZLAndroidApplication.Instance().AutoOrientationOption.getValue();
	}

	/**
	 * A toggle: landscape turns to portrait, and any other requested orientation, including
	 * unspecified, turns to landscape.
	 */
	public void rotateScreen() {
		final Reader reader = Reader.Instance;
		reader.setRotationMode(reader.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public boolean getShortCutIsCreated() {
		return ShortCutCreatedOption.getValue();
	}

	/**
	 * A file with no Book shows the cannot-open message and leaves the current book open.
	 */
	public void openFile(ZLFile file) {
		final Book book = Book.getByFile(file);
		if (book != null) {
			openBook(book, null);
		} else {
			cannotOpen();
		}
	}

	public void openBook(Book book, Bookmark bookmark) {
		// Saved while the old model is still bound; once setModel runs, the start cursor belongs
		// to the new book.
		if (Model != null) {
			Model.Book.storePosition(BookTextView.getStartCursor());
		}
		// On failure Model and the view keep the previous book, so a bad file does not blank the
		// reader.
		final BookModel model = BookModel.createModel(book);
		if (model == null) {
			cannotOpen();
			return;
		}
		Model = model;
		// The model is bound before any gotoPosition, because the position is an index into the
		// new text.
		BookTextView.setModel(model.BookTextModel);
		// An explicit bookmark overrides the stored reading position; with neither, the view stays
		// at the start.
		final ZLTextPosition position = bookmark != null ? bookmark : book.getStoredPosition();
		if (position != null) {
			// This goes through FBView.gotoPosition, so a target in a locked chapter opens the pay
			// screen and the view stays at the start of the book.
			BookTextView.gotoPosition(position);
		}
		setView(BookTextView);
	}

	/**
	 * Without a live activity the failure is silent.
	 */
	private void cannotOpen() {
		if (Reader.Instance != null) {
			Toast.makeText(Reader.Instance, ZLResource.resource("errorMessage").getResource("cannotOpenBook").getValue(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Like openBook, this passes through FBView's payment check.
	 */
	public void gotoBookmark(Bookmark bookmark) {
		BookTextView.gotoPosition(bookmark);
		showBookTextView();
	}

	/** The chapter at the start of the current page. */
	public String getTocName() {
		return getTocName(BookTextView.getStartCursor());
	}

	/** Text of the last TOC entry at or before the position's paragraph; null when there is none. */
	public String getTocName(ZLTextPosition position) {
		// No book, no position, or an unpositioned word cursor all give null.
		if (Model == null || position == null) {
			return null;
		}
		if (position instanceof ZLTextWordCursor && ((ZLTextWordCursor) position).isNull()) {
			return null;
		}
		int index = position.getParagraphIndex();
		// A cursor at the end of a paragraph is counted as the next paragraph, where the following
		// page begins.
		if (position instanceof ZLTextWordCursor && ((ZLTextWordCursor) position).isEndOfParagraph()) {
			++index;
		}
		String name = null;
		// The loop stops at the first entry beyond the index, so it relies on entries coming in
		// ascending paragraph order. With entries at 0, 10 and 25, paragraph 12 gives the title at
		// 10, and the end of paragraph 9 gives 10 as well.
		for (TOCTree tree : Model.TOCTree) {
			final TOCTree.Reference reference = tree.getReference();
			// Entries without a reference, such as the root, are skipped and change nothing.
			if (reference == null) {
				continue;
			}
			if (reference.ParagraphIndex > index) {
				break;
			}
			name = tree.getText();
		}
		return name;
	}

	/** Opens the pay screen for a locked chapter. */
	public void startPayActivity(String tocName) {
		final Intent intent = new Intent();
		// The activity is started by class name; Reader.Instance must be non-null here.
		intent.setClassName(Reader.Instance, "com.miverel.singlebook.fee");
		intent.putExtra("tocname", tocName);
		Reader.Instance.startActivity(intent);
	}

	/** After a payment: every chapter is unlocked (a nonzero stored value is not refilled from info.txt). */
	public void EndPay() {
		final tools t = tools.getInstance(Reader.Instance);
		if (t.tocpayinfo != null) {
			for (tools.TocPayInfo info : t.tocpayinfo) {
				// Every chapter is set to -1, not only the one paid for.
				info.pay.setValue(-1);
			}
		}
		// Caches are cleared before the repaint so the page is laid out again instead of being
		// drawn from cached state.
		clearTextCaches();
		repaintView();
	}

	/**
	 * Opens TOCActivity by class name for every value of type.
	 */
	public void GoToBookCity(int type) {
		final Intent intent = new Intent();
		intent.setClassName(Reader.Instance, "com.miverel.reader.android.fbreader.TOCActivity");
		Reader.Instance.startActivity(intent);
	}

	/** Opens the notes book, which TextReader builds from the notes of all books; back returns to this book. */
	public void openFileSelectTools() {
		// The file and its folders are created when missing; an IOException is ignored and the
		// open is still attempted.
		final File notes = new File(StaticData.getPathRoot() + ".books/iydbiji.txt");
		try {
			notes.getParentFile().mkdirs();
			notes.createNewFile();
		} catch (IOException e) {
		}
		// The current path is saved before switching, since openFile replaces Model; Model must be
		// non-null here.
		prebook.setValue(Model.Book.File.getPath());
		openFile(ZLFile.createFileByPath(notes.getPath()));
	}

	public void showButtom() {
		SelectionTools.getInstance().showButtom(true);
	}

	public void showPopuManager(int id) {
		PopupManager.getInstance().showPopupById(id);
	}

	public void startHintAnim() {
		final View hint = Reader.Instance.findViewById(R.id.ll1);
		// The flag is set only when the hint view exists in the current layout.
		if (hint != null) {
			hint.setVisibility(View.VISIBLE);
			isShowHintAnim = true;
		}
	}

	/** Reached the end of the book: shows the end page. */
	public void endHander() {
		// This is the flag FBView.canScroll checks, so the "moreContent" action stops running
		// while the end page is up.
		Reader.Instance.isShowBookEndControlPanel = true;
		PopuSingleEndPage.getInstance().showSingleEndPage(true);
	}
}
