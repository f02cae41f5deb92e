/*
 * Shows the open book's table of contents, its bookmarks, or its reading notes (BookSelectTxt
 * records) on one screen, and switches between them with three tab buttons. The mode field picks
 * the tab. init and each button call the matching init method, which shows one of three list views
 * and hides the others. onContextItemSelected reads the same mode to decide which list a menu
 * choice refers to. Choosing an entry moves the book view held by ReaderApp to that place and,
 * unless a load is pending, closes the screen. Bookmark lists are reloaded on every tab switch and
 * edited in memory and storage together, and every loaded bookmark is saved again in onPause.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.bookcity.ImageCache;
import com.miverel.reader.fbreader.bookmodel.TOCTree;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.library.Book;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.core.tree.ZLTree;
import com.miverel.reader.zlibrary.text.view.ZLTextElement;
import com.miverel.reader.zlibrary.text.view.ZLTextParagraphCursor;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.text.view.ZLTextWord;
import com.miverel.reader.zlibrary.text.view.ZLTextWordCursor;
import com.miverel.util.FocusRequestingListView;
import com.miverel.util.UncaughtExceptionHandler;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TOCActivity extends Activity
{
	/**
	 * Title bar container; its background is set once in onCreate.
	 */
	FrameLayout layout_title;
	/**
	 * Page background container handed to ImageCache.setbackGround in onCreate.
	 */
	FrameLayout layout_bg;

	/**
	 * Menu item ids used by the bookmark and note context menus; the TOC menu uses the two ids
	 * that follow.
	 */
	private static final int OPEN_ITEM_ID = 0;
	private static final int EDIT_ITEM_ID = 1;
	private static final int DELETE_ITEM_ID = 2;
	private static final int DELETE_ITEM_ALL = 3;
	private static final int PROCESS_TREE_ITEM_ID = 0;
	private static final int READ_BOOK_ITEM_ID = 1;
	/**
	 * Current tab, as dispatched by init: 0 is the table of contents, 1 the bookmarks and 2 the
	 * notes. The tab buttons change it before they rebuild the screen.
	 */
	private int mode = 0;

	/**
	 * Bookmarks of the open book shown in the bookmark list. BookmarksAdapter reads this same list
	 * object, so adds and removes made here show once invalidateAllViews runs.
	 */
	private final List<Bookmark> myThisBookBookmarks = new LinkedList<Bookmark>();
	/**
	 * Notes of the open book behind BookpostilAdapter, refilled on every switch to the notes tab.
	 */
	private final List<BookSelectTxt> myThisBookBookPostil = new LinkedList<BookSelectTxt>();

	private ListView myThisBookView;
	private ListView myThisBookPostilView;

	Button mark;
	Button postil;
	Button toc;

	/**
	 * Bookmarks of all books, reloaded by initMarkData and initPostilData. onPause saves each one
	 * and addBookmark checks it for duplicates, so it must be loaded before the add row can be
	 * tapped.
	 */
	List<Bookmark> AllBooksBookmarks;

	FocusRequestingListView list;
	private TOCAdapter myAdapter;
	/**
	 * TOC entry that initTocData chooses as the one covering the reading position.
	 */
	private ZLTree<?> mySelectedItem;
	/**
	 * Resource group from which every label, title and toast text on this screen is read.
	 */
	private final ZLResource myResource = ZLResource
			.resource("bookmarksView");

	private TextView title;

	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void onStart()
	{
		super.onStart();
	}

	/**
	 * Sets up the window, title bar, background and back button, then builds the tab given by
	 * mode.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The handler becomes the default for every thread of the process, not only for this
		// activity's thread.
		Thread
				.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
						this));

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.reader_toc_listview);

		layout_title = (FrameLayout) findViewById(R.id.FrameLayout01);
		layout_title.setBackgroundResource(R.drawable.public_tabback);

		layout_bg = (FrameLayout) this.findViewById(R.id.layout_bg);
		ImageCache.setbackGround(this, layout_bg);
		
		ImageButton imagebutton_return = (ImageButton) findViewById(R.id.imageButton_return);
		imagebutton_return.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				TOCActivity.this.finish();
			}
		});
		// With mode still at its initial 0, the first screen shown is the table of contents.
		init();
	}

	/**
	 * Rebuilds the screen for the current mode; a value other than 0, 1 or 2 leaves the views
	 * untouched.
	 */
	public void init()
	{

		switch (this.getMode())
		{
		case 0:
			initTocData();
			break;
		case 1:
			initMarkData();
			break;
		case 2:
			initPostilData();
			break;
		}

	}

	/**
	 * Looks up an existing list view by id in the inflated layout; no view is created.
	 */
	private ListView createTab(String spec, int id)
	{
		final ListView view = (ListView) findViewById(id);
		return view;
	}

	/**
	 * Fills the bookmark tab. It reloads all bookmarks and sorts them with
	 * Bookmark.ByTimeComparator. It keeps those of the open book whose text does not start with
	 * "|&&" and binds them to the this_book list, with an extra add row at the top.
	 */
	private void initMarkData()
	{
		initButtom();
		// A disabled button marks the active tab; the other tabs' handlers enable it again.
		mark.setEnabled(false);
		title = (TextView) findViewById(R.id.TextView01);
		title.setText(myResource.getResource("locallyBookmark").getValue());

		AllBooksBookmarks = Bookmark.bookmarks();
		myThisBookBookmarks.clear();
		Collections.sort(AllBooksBookmarks, new Bookmark.ByTimeComparator());
		ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
		String name = readerapp.Model.Book.File.getName(false);
		// The book file named iydbiji.txt gets its own title here and in the other tabs.
		if (name.equals("iydbiji.txt"))
		{
			title.setText(myResource.getResource("noteBookmark").getValue());
		}
		if (readerapp.Model != null)
		{

			final long bookId = readerapp.Model.Book.getId();

			for (Bookmark bookmark : AllBooksBookmarks)
			{
				if (bookmark.getBookId() == bookId)
				{
					// Texts with the "|&&" prefix are left out of this list, although
					// BookmarksAdapter can still render them.
					if (!bookmark.getText().startsWith("|&&"))
					{
						myThisBookBookmarks.add(bookmark);
					}
				}
			}
			// Only the this_book list stays visible; the TOC and notes lists are hidden below, so
			// one list shows at a time.
			myThisBookView = createTab("thisBook", R.id.this_book);
			myThisBookView.setVisibility(android.view.View.VISIBLE);
			myThisBookView.setScrollbarFadingEnabled(true);
			// The adapter attaches itself to the list in its constructor, so the result need not
			// be kept; true adds the add row.
			new BookmarksAdapter(myThisBookView, myThisBookBookmarks, true);

			findViewById(R.id.ListView01).setVisibility(View.GONE);
			findViewById(R.id.this_book_postil).setVisibility(View.GONE);
			initNodataForMarks();
		}
		else
		{
			findViewById(R.id.this_book).setVisibility(View.GONE);
		}
	}

	/**
	 * When the open book has no bookmarks, shows the empty-state panel with a bookmark image and
	 * fixed hint strings; otherwise hides it. Either way the list still shows its add row.
	 */
	private void initNodataForMarks()
	{
		if (myThisBookBookmarks.size() == 0)
		{
			ImageView imageView = (ImageView) findViewById(R.id.imageNoContent);
			imageView.setBackgroundResource(R.drawable.reader_nobookmarks);
			TextView textView = (TextView) findViewById(R.id.TextView02);
			textView.setText("您还没有添加书签");
			TextView textView3 = (TextView) findViewById(R.id.TextView03);
			textView3.setText("添加书签方法：");
			TextView textView4 = (TextView) findViewById(R.id.TextView04);
			textView4.setText("方法1：阅读界面>菜单>添加书签");
			TextView textView5 = (TextView) findViewById(R.id.TextView05);
			textView5.setText("方法2：本地书签栏目>添加书签");
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_nocontent);
			linearLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_nocontent);
			linearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the TOC tab and picks the entry for the current reading position.
	 */
	private void initTocData()
	{
		initButtom();
		toc.setEnabled(false);
		list = (FocusRequestingListView) findViewById(R.id.ListView01);
		list.setScrollbarFadingEnabled(true);
		list.setVisibility(View.VISIBLE);
		findViewById(R.id.this_book).setVisibility(View.GONE);
		findViewById(R.id.this_book_postil).setVisibility(View.GONE);
		findViewById(R.id.linearLayout_nocontent).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.TextView01);
		title.setText(myResource.getResource("locallyDirectory").getValue());

		final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
		String name = readerapp.Model.Book.File.getName(false);
		if (name.equals("iydbiji.txt"))
		{
			title.setText(myResource.getResource("noteDirectory").getValue());
		}
		final TOCTree root = readerapp.Model.TOCTree;
		myAdapter = new TOCAdapter(root);
		// The paragraph at the top of the page is the reading position; if the start cursor sits
		// at the end of a paragraph, the next paragraph is used instead.
		ZLTextWordCursor cursor = readerapp.BookTextView.getStartCursor();
		int index = cursor.getParagraphIndex();
		if (cursor.isEndOfParagraph())
		{
			++index;
		}

		TOCTree treeToSelect = null;
		// Walks the tree in iteration order and keeps the last referenced entry at or before the
		// position, stopping at the first entry past it, so references are expected in rising
		// paragraph order. Example: with entries at paragraphs 0, 12 and 40 and position 15, the
		// entry at 12 is chosen.
		for (TOCTree tree : root)
		{
			TOCTree.Reference reference = tree.getReference();
			if (reference == null)
			{
				continue;
			}
			if (reference.ParagraphIndex > index)
			{
				break;
			}
			treeToSelect = tree;
		}

		// treeToSelect is still null here when the first referenced entry already lies past the
		// position.
		myAdapter.selectItem(treeToSelect);

		mySelectedItem = treeToSelect;

	}

	/**
	 * Finds the three tab buttons and sets their click listeners. It runs on every tab build, so
	 * each call replaces the earlier listeners. For iydbiji.txt the notes button is hidden and the
	 * bookmark button takes another background.
	 */
	private void initButtom()
	{
		mark = ((Button) findViewById(R.id.mark));
		postil = (Button) findViewById(R.id.postil);
		toc = (Button) findViewById(R.id.toc);

		final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
		String name = readerapp.Model.Book.File.getName(false);
		if (name.equals("iydbiji.txt"))
		{
			postil.setVisibility(View.GONE);
			mark.setBackgroundResource(R.drawable.bookcity_toc_right);
		}
		mark.setOnClickListener(new View.OnClickListener()
		{

			// setMode comes first so that onContextItemSelected treats later menu choices as
			// bookmark actions.
			public void onClick(View v)
			{
				setMode(1);
				initMarkData();
				toc.setEnabled(true);
				postil.setEnabled(true);
			}
		});

		toc.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				setMode(0);
				initTocData();
				mark.setEnabled(true);
				postil.setEnabled(true);
			}
		});

		postil.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				setMode(2);
				initPostilData();
				toc.setEnabled(true);
				mark.setEnabled(true);
			}
		});

	}

	/**
	 * Fills the notes tab with the BookSelectTxt records stored for the open book. It also reloads
	 * all bookmarks, so onPause saves them from this tab too.
	 */
	private void initPostilData()
	{
		initButtom();

		postil.setEnabled(false);
		title = (TextView) findViewById(R.id.TextView01);
		title.setText(myResource.getResource("postilBookmark").getValue());
		AllBooksBookmarks = Bookmark.bookmarks();
		myThisBookBookPostil.clear();
		ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

		if (readerapp.Model != null)
		{

			final long bookId = readerapp.Model.Book.getId();

			// Each record is copied into the field list that the adapter keeps, so later deletes
			// can remove items from it.
			List<BookSelectTxt> pingluns = BookSelectTxt
					.bookSelectTxts(bookId);

			for (BookSelectTxt bookmark : pingluns)
			{

				myThisBookBookPostil.add(bookmark);
			}

			myThisBookPostilView = createTab("thisBook", R.id.this_book_postil);
			myThisBookPostilView.setVisibility(android.view.View.VISIBLE);
			myThisBookPostilView.setScrollbarFadingEnabled(true);
			new BookpostilAdapter(myThisBookPostilView, myThisBookBookPostil);

			findViewById(R.id.ListView01).setVisibility(View.GONE);
			findViewById(R.id.this_book).setVisibility(View.GONE);
			initNodataForPostil();
		}
		else
		{
			findViewById(R.id.this_book_postil).setVisibility(View.GONE);
		}

	}

	/**
	 * Same empty-state panel as initNodataForMarks but with the notes image and hints. The fifth
	 * line is cleared, since the notes hint uses only one method line.
	 */
	private void initNodataForPostil()
	{
		if (myThisBookBookPostil.size() == 0)
		{
			ImageView imageView = (ImageView) findViewById(R.id.imageNoContent);
			imageView.setBackgroundResource(R.drawable.reader_nopostil);
			TextView textView = (TextView) findViewById(R.id.TextView02);
			textView.setText("您还没有添加阅读笔记");
			TextView textView3 = (TextView) findViewById(R.id.TextView03);
			textView3.setText("添加笔记方法：");
			TextView textView4 = (TextView) findViewById(R.id.TextView04);
			textView4.setText("阅读界面>笔记>滑动标注文字");
			TextView textView5 = (TextView) findViewById(R.id.TextView05);
			textView5.setText("");
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_nocontent);
			linearLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_nocontent);
			linearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Whenever getReadsikp() returns anything but -1, shows the loadingTrylater toast and closes
	 * the screen at once.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

		if (readerapp.Model.Book.getReadsikp() != -1)
		{
			Toast.makeText(Reader.Instance,
					myResource.getResource("loadingTrylater").getValue(),
					Toast.LENGTH_SHORT).show();

			finish();
		}
	}

	/**
	 * Saves every bookmark loaded on any tab. It then asks the book view to reload its
	 * selected-text data and repaints it, and only after that lets the base class pause.
	 */
	@Override
	public void onPause()
	{

		if (AllBooksBookmarks != null)
		{
			for (Bookmark bookmark : AllBooksBookmarks)
			{
				bookmark.save();
			}
		}

		final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
		readerapp.BookTextView.reGetSelectTxtData();
		readerapp.repaintView();
		super.onPause();

	}

	/**
	 * Handles a context menu choice for whichever list the current mode shows. Each branch reads
	 * the row from the AdapterContextMenuInfo position. It returns true when it handled the id and
	 * otherwise returns the base class result.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean realValue = false;
		if (getMode() == 0)
		{
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			final int position = menuInfo.position;
			final TOCTree tree = (TOCTree) myAdapter.getItem(position);

			// PROCESS_TREE_ITEM_ID and READ_BOOK_ITEM_ID reuse the values 0 and 1 of OPEN_ITEM_ID
			// and EDIT_ITEM_ID, so only getMode() tells them apart. The mode must be set
			// before the matching list can raise a menu.
			switch (item.getItemId())
			{
			case PROCESS_TREE_ITEM_ID:
				myAdapter.runTreeItem(tree);
				realValue = true;
				break;
			case READ_BOOK_ITEM_ID:
				myAdapter.openBookText(tree);
				realValue = true;
				break;
			default:
				realValue = super.onContextItemSelected(item);
				break;
			}
		}
		else if (getMode() == 1)
		{
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			final int position = menuInfo.position;

			// The position counts the add row, so getItem shifts it by one. Menu items are added
			// only for real bookmarks, so the result is not null here.
			final Bookmark bookmark = ((BookmarksAdapter) (myThisBookView
					.getAdapter())).getItem(position);
			switch (item.getItemId())
			{
			case OPEN_ITEM_ID:
			{
				// gotoBookmark may close this screen or only show a toast; the caches are cleared
				// and the view repainted in both cases.
				gotoBookmark(bookmark);
				final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				readerapp.clearTextCaches();
				readerapp.repaintView();
				realValue = true;
			}
				break;
			case EDIT_ITEM_ID:

				// Starts BookmarkEditActivity with request code 1; CLEAR_TOP drops any activities
				// stacked above an existing instance of it.
				final Intent intent = new Intent(this,
						BookmarkEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				realValue = true;
				break;
			// Removes the bookmark from storage and from both lists. When its text carries a
			// record id, the matching BookSelectTxt is removed as well.
			case DELETE_ITEM_ID:
				String filename = null;
				try
				{
					// The id is read from index 5 up to the first "|||". Example:
					// "|&&0|123|||words" gives "123". If the marker is missing or comes before
					// index 5, substring throws, filename stays null and only the bookmark is
					// deleted.
					filename = bookmark.getText().substring(5,
							bookmark.getText().indexOf("|||"));

				}
				catch (Exception e)
				{
				}

				if (filename != null)
				{
					BookSelectTxt nw = new BookSelectTxt(Long
							.parseLong(filename), bookmark.getBookId());
					nw.delete();
				}

				bookmark.delete();
				myThisBookBookmarks.remove(bookmark);
				AllBooksBookmarks.remove(bookmark);

				// Updates the empty-state panel before the lists are redrawn.
				initNodataForMarks();
				invalidateAllViews();
				Toast.makeText(Reader.Instance,
						myResource.getResource("deleteOK").getValue(),
						Toast.LENGTH_SHORT).show();
				realValue = true;
				break;
			case DELETE_ITEM_ALL:

				// The size is read once because each pass removes the first element. With 3
				// bookmarks the loop takes element 0 three times and ends with an empty list.
				int count = myThisBookBookmarks.size();
				for (int i = 0; i < count; i++)
				{
					Bookmark bookmark1 = myThisBookBookmarks.get(0);
					String str = null;
					try
					{
						str = bookmark1.getText().substring(5,
								bookmark1.getText().indexOf("|||"));

					}
					catch (Exception e)
					{
					}

					if (str != null)
					{
						BookSelectTxt nw = new BookSelectTxt(Long
								.parseLong(str), bookmark1.getBookId());
						nw.delete();
					}

					bookmark1.delete();
					myThisBookBookmarks.remove(bookmark1);
					AllBooksBookmarks.remove(bookmark1);
				}

				initNodataForMarks();
				invalidateAllViews();
				Toast.makeText(Reader.Instance,
						myResource.getResource("deleteAllOK").getValue(),
						Toast.LENGTH_SHORT).show();
				realValue = true;
				break;
			default:
				realValue = super.onContextItemSelected(item);
				break;
			}

		}
		else
		{
			final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			final int position = menuInfo.position;
			final BookSelectTxt bookmark = ((BookpostilAdapter) (myThisBookPostilView
					.getAdapter())).getItem(position);
			switch (item.getItemId())
			{
			// Goes straight to the note's getPosition2() in the book view, without gotoBookmark's
			// pending-load check, then closes.
			case OPEN_ITEM_ID:
			{

				final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				readerapp.BookTextView.gotoPosition(bookmark.getPosition2());

				readerapp.clearTextCaches();
				readerapp.repaintView();

				finish();
				realValue = true;
			}
				break;
			case EDIT_ITEM_ID:

				final Intent intent = new Intent(this,
						BookmarkEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				realValue = true;
				break;
			// Only the note record is touched here; the bookmark lists do not change.
			case DELETE_ITEM_ID:
				myThisBookBookPostil.remove(bookmark);
				bookmark.delete();

				initNodataForPostil();
				invalidateAllViews();
				Toast.makeText(Reader.Instance,
						myResource.getResource("deleteOK").getValue(),
						Toast.LENGTH_SHORT).show();

				realValue = true;
				break;
			case DELETE_ITEM_ALL:

				// Same first-element loop as for bookmarks: each record leaves the list before its
				// stored copy is deleted.
				int count = myThisBookBookPostil.size();
				for (int i = 0; i < count; i++)
				{
					BookSelectTxt bookmark1 = myThisBookBookPostil.get(0);
					myThisBookBookPostil.remove(bookmark1);
					bookmark1.delete();
				}

				initNodataForPostil();
				invalidateAllViews();
				Toast.makeText(Reader.Instance,
						myResource.getResource("deleteAllOK").getValue(),
						Toast.LENGTH_SHORT).show();

				realValue = true;
				break;
			default:
				realValue = super.onContextItemSelected(item);
				break;
			}

		}
		return realValue;

	}

	/**
	 * Adapter over the TOC tree, bound to the list field. It must be built after initTocData
	 * assigns list, since the constructor passes list to ZLTreeAdapter.
	 */
	private final class TOCAdapter extends ZLTreeAdapter
	{
		TOCAdapter(final TOCTree root)
		{
			super(list, root);
		}

		/**
		 * Lets the base adapter handle the entry first, and opens the entry's text when that
		 * returns false. The click is always reported as handled.
		 */
		@Override
		protected boolean runTreeItem(ZLTree<?> treeItem)
		{
			if (!super.runTreeItem(treeItem))
			{
				openBookText((TOCTree) treeItem);
			}
			return true;
		}

		/**
		 * Only entries with children get menu items: one expands or collapses the entry depending
		 * on isOpen, the other reads its text. Leaf entries add no items.
		 */
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo)
		{

			final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			final TOCTree tree = (TOCTree) getItem(position);
			if (tree.hasChildren())
			{
				menu.setHeaderTitle(tree.getText());

				final ZLResource resource = ZLResource.resource("tocView");
				menu.add(0, PROCESS_TREE_ITEM_ID, 0, resource.getResource(
						isOpen(tree) ? "collapseTree" : "expandTree")
						.getValue());
				menu.add(0, READ_BOOK_ITEM_ID, 0, resource.getResource(
						"readText").getValue());
			}
		}

		/**
		 * Reuses convertView when one is given, fills in the trimmed title, and picks the row
		 * background by its place: a lone row, the first, the last or a middle row. Example: with
		 * 3 rows, positions 0, 1 and 2 take bg1_addline, bg2_addline and bg3.
		 */
		public View getView(int position, View convertView, ViewGroup parent)

		{
			View view = convertView;

			if (convertView != null)
			{
				view = convertView;
			}
			else
			{
				LayoutInflater factory = LayoutInflater
						.from(parent.getContext());
				view = factory.inflate(R.layout.toc_tree_item, parent, false);

			}

			final TOCTree tree = (TOCTree) getItem(position);

			TextView textView = (TextView) view
					.findViewById(R.id.toc_tree_item_text);
			textView.setText(tree.getText().trim());

			int count = this.getCount();
			if (count == 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg);
			else if (position == 0)
				view.setBackgroundResource(R.drawable.bookcity_list_bg1_addline);
			else if (position == count - 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg3);
			else
			{
				view
						.setBackgroundResource(R.drawable.bookcity_list_bg2_addline);
			}

			return view;
		}

		/**
		 * Closes this screen first, then moves the book view to the start of the referenced
		 * paragraph (word 0, char 0) and shows it. Entries without a reference do nothing, and any
		 * exception is dropped.
		 */
		void openBookText(TOCTree tree)
		{
			try
			{
				TOCTree.Reference reference = tree.getReference();
				if (reference != null)
				{
					TOCActivity.this.finish();

					final ReaderApp readerapp = (ReaderApp) ZLApplication
							.Instance();
					readerapp.BookTextView.gotoPosition(reference.ParagraphIndex,
							0, 0);
					readerapp.showBookTextView();
				}
			}
			catch (Exception ex)
			{

			}
		}
	}

	/**
	 * List adapter over bookmarks that also acts as the list's click and context menu listener.
	 * With myCurrentBook set, it puts one null row first, and tapping that row adds a bookmark.
	 */
	private final class BookmarksAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, View.OnCreateContextMenuListener
	{

		private final List<Bookmark> myBookmarks;

		private final boolean myCurrentBook;

		BookmarksAdapter(ListView listView, List<Bookmark> bookmarks,
				final boolean currentBook)
		{
			myBookmarks = bookmarks;
			myCurrentBook = currentBook;
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}

		/**
		 * For a real bookmark the header is the text after the first "|||" when that marker sits
		 * past index 0, otherwise the full text. The add row gets no menu items.
		 */
		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo)
		{

			final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			if (getItem(position) != null)
			{
				if (getItem(position).getText().indexOf("|||") > 0)
				{
					menu.setHeaderTitle(getItem(position).getText().substring(
							getItem(position).getText().indexOf("|||") + 3));

				}
				else
					menu.setHeaderTitle(getItem(position).getText());

				menu.add(0, OPEN_ITEM_ID, 0, myResource.getResource(
						"open").getValue());
				menu.add(0, DELETE_ITEM_ID, 0, myResource.getResource("delete")
						.getValue());
				menu.add(0, DELETE_ITEM_ALL, 0, myResource.getResource(
						"deleteAll").getValue());
			}

		}

		/**
		 * Builds a bookmark row from three parts: a heading from readerapp.getTocName at the
		 * bookmark's paragraph, a position percentage and the bookmark text. The null add row
		 * instead shows a plus icon and the new label, or the noContent label for iydbiji.txt.
		 */
		public View getView(int position, View convertView, ViewGroup parent)

		{
			View view = convertView;

			if (convertView != null)
			{
				view = convertView;
			}
			else
			{
				LayoutInflater factory = LayoutInflater
						.from(parent.getContext());
				view = factory
						.inflate(R.layout.bookmark_item, parent, false);

			}

			ImageView imageView = (ImageView) view
					.findViewById(R.id.bookmark_item_icon);
			TextView textView = (TextView) view
					.findViewById(R.id.bookmark_item_text);
			TextView shadow = (TextView) view
					.findViewById(R.id.bookmark_item_text1);
			TextView percent = (TextView) view
					.findViewById(R.id.bookmark_item_percent);
			TextView body = (TextView) view
					.findViewById(R.id.bookmark_item_booktitle);

			body.setSingleLine(false);
			body.setMaxLines(2);

			final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

			final Bookmark bookmark = getItem(position);

			int count = this.getCount();
			if (count == 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg);
			else if (position == 0)
				view.setBackgroundResource(R.drawable.bookcity_list_bg1_addline);
			else if (position == count - 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg3);
			else
			{
				view
						.setBackgroundResource(R.drawable.bookcity_list_bg2_addline);
			}

			if (bookmark == null)
			{

				String name = readerapp.Model.Book.File.getName(false);
				if (!name.equals("iydbiji.txt"))
				{
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.ic_list_plus);
					textView
							.setText(myResource.getResource("new").getValue());

					body.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
					shadow.setVisibility(View.GONE);
				}
				else
				{
					imageView.setVisibility(View.GONE);
					textView.setText(myResource.getResource("noContent")
							.getValue());
					body.setVisibility(View.GONE);
					percent.setVisibility(View.GONE);
					shadow.setVisibility(View.GONE);
				}

			}
			else
			{
				imageView.setVisibility(View.GONE);
				// A cursor at the bookmark's paragraph feeds both the chapter name and getPercent.
				final ZLTextWordCursor cursor = new ZLTextWordCursor(
						ZLTextParagraphCursor.cursor(readerapp.Model.BookTextModel,
								bookmark.getParagraphIndex()));
				textView.setText(readerapp.getTocName(cursor));
				textView.setVisibility(View.VISIBLE);
				String persent = getPercent(cursor) + "%";
				percent.setText(persent);
				percent.setVisibility(View.VISIBLE);

				// Prefixed texts get one of two fixed labels, chosen by whether the prefix is
				// "|&&0|". Their body drops the prefix: it is the text after "|||" when that
				// marker sits past index 0, else everything from index 5.
				if (bookmark.getText().startsWith("|&&"))
				{
					if (bookmark.getText().startsWith("|&&0|"))
					{
						shadow.setText("（下划线）");
						shadow.setVisibility(View.VISIBLE);
					}
					else
					{
						shadow.setText("（高亮）");
						shadow.setVisibility(View.VISIBLE);
					}
					
					if (bookmark.getText().indexOf("|||") > 0)
					{
						body.setVisibility(View.VISIBLE);
						body.setText(bookmark.getText().substring(
								bookmark.getText().indexOf("|||") + 3)
								.trim());
					}
					else
					{
						body.setVisibility(View.VISIBLE);
						body.setText(bookmark.getText().substring(5)
								.trim());
					}
				}
				else
				{
					shadow.setVisibility(View.GONE);
					body.setVisibility(View.VISIBLE);
					body.setText(bookmark.getText()
							.trim());
				}

			}

			return view;
		}

		public final boolean areAllItemsEnabled()
		{
			return true;
		}

		public final boolean isEnabled(int position)
		{
			return true;
		}

		public final long getItemId(int position)
		{
			return position;
		}

		/**
		 * Maps list rows to bookmarks: with the add row, row 0 returns null and row n returns
		 * bookmark n-1. Example: 3 bookmarks give a count of 4, and rows 1 to 3 map to indexes 0
		 * to 2.
		 */
		public final Bookmark getItem(int position)
		{
			if (myCurrentBook)
			{
				--position;
			}
			return position >= 0 ? myBookmarks.get(position) : null;
		}

		/**
		 * One more than the list size when the add row is shown, so an empty list still has one
		 * row.
		 */
		public final int getCount()
		{
			return myCurrentBook ? myBookmarks.size() + 1 : myBookmarks.size();
		}

		/**
		 * A bookmark row jumps to that bookmark and repaints. The add row creates a bookmark from
		 * the current page unless the book is iydbiji.txt, then updates the empty-state panel.
		 */
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			final Bookmark bookmark = getItem(position);
			if (bookmark != null)
			{
				gotoBookmark(bookmark);

				final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				readerapp.clearTextCaches();
				readerapp.repaintView();
			}
			else
			{
				final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

				String name = readerapp.Model.Book.File.getName(false);
				if (!name.equals("iydbiji.txt"))
				{
					addBookmark();
				}

				initNodataForMarks();
			}

		}
	}

	/**
	 * Adapter for notes with no extra row; it also acts as the list's click and context menu
	 * listener.
	 */
	private final class BookpostilAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, View.OnCreateContextMenuListener
	{

		private final List<BookSelectTxt> myBookpostil;

		BookpostilAdapter(ListView listView, List<BookSelectTxt> bookSelectTxts)
		{
			myBookpostil = bookSelectTxts;

			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
			listView.setOnCreateContextMenuListener(this);
		}

		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo)
		{

			final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			if (getItem(position) != null)
			{
				menu.setHeaderTitle(getItem(position).getText());

				menu.add(0, OPEN_ITEM_ID, 0, myResource.getResource(
						"open").getValue());
				menu.add(0, DELETE_ITEM_ID, 0, myResource.getResource("delete")
						.getValue());
				menu.add(0, DELETE_ITEM_ALL, 0, myResource.getResource(
						"deleteAll").getValue());
			}
		}

		public View getView(int position, View convertView, ViewGroup parent)

		{
			View view = convertView;

			if (convertView != null)
			{
				view = convertView;
			}
			else
			{
				LayoutInflater factory = LayoutInflater
						.from(parent.getContext());
				view = factory
						.inflate(R.layout.bookmark_item, parent, false);

			}

			ImageView imageView = (ImageView) view
					.findViewById(R.id.bookmark_item_icon);
			TextView textView = (TextView) view
					.findViewById(R.id.bookmark_item_text);
			TextView shadow = (TextView) view
					.findViewById(R.id.bookmark_item_text1);
			TextView percent = (TextView) view
					.findViewById(R.id.bookmark_item_percent);
			TextView pinglun = (TextView) view
					.findViewById(R.id.bookmark_item_booktitle);

			pinglun.setSingleLine(false);
			pinglun.setMaxLines(2);

			final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

			final BookSelectTxt bookmark = getItem(position);

			int count = this.getCount();
			if (count == 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg);
			else if (position == 0)
				view.setBackgroundResource(R.drawable.bookcity_list_bg1_addline);
			else if (position == count - 1)
				view.setBackgroundResource(R.drawable.bookcity_list_bg3);
			else
			{
				view
						.setBackgroundResource(R.drawable.bookcity_list_bg2_addline);
			}

			if (bookmark == null)
			{

				imageView.setVisibility(View.GONE);
				textView.setText(myResource.getResource("noContent")
						.getValue());
				pinglun.setVisibility(View.GONE);
				percent.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);

			}
			else
			{
				imageView.setVisibility(View.GONE);
				// Notes use the paragraph of getPosition0() for the chapter name and percentage,
				// while opening a note goes to getPosition2().
				final ZLTextWordCursor cursor = new ZLTextWordCursor(
						ZLTextParagraphCursor.cursor(readerapp.Model.BookTextModel,
								bookmark.getPosition0().getParagraphIndex()));
				textView.setText(readerapp.getTocName(cursor));
				textView.setVisibility(View.VISIBLE);
				String persent = getPercent(cursor) + "%";
				percent.setText(persent);
				percent.setVisibility(View.VISIBLE);
				
				shadow.setVisibility(View.GONE);

				pinglun.setVisibility(View.VISIBLE);
				pinglun.setText(bookmark.getText()
						.trim());
				

			}

			return view;
		}

		public final boolean areAllItemsEnabled()
		{
			return true;
		}

		public final boolean isEnabled(int position)
		{
			return true;
		}

		public final long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows map one to one onto the notes list; a negative position returns null.
		 */
		public final BookSelectTxt getItem(int position)
		{

			return position >= 0 ? myBookpostil.get(position) : null;
		}

		public final int getCount()
		{
			return myBookpostil.size();
		}

		/**
		 * Moves the book view to the note's getPosition2(), repaints and closes this screen.
		 */
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			final BookSelectTxt bookmark = getItem(position);
			if (bookmark != null)
			{

				final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
				readerapp.BookTextView.gotoPosition(bookmark.getPosition2());

				readerapp.clearTextCaches();
				readerapp.repaintView();

				finish();

			}

		}
	}

	/**
	 * Builds a preview text from the cursor onward, working on a copy so the caller's cursor stays
	 * put. Words gather in wordBuilder, clauses in sentenceBuilder and finished sentences in
	 * builder. Collection stops at 20 words, at 3 sentences, at the end of the text, or at a new
	 * section once something has been collected.
	 */
	private final String createBookmarkText(ZLTextWordCursor cursor)
	{
		final ZLTextWordCursor now = new ZLTextWordCursor(cursor);
		final int maxWords = 20;
		final int maxSentences = 3;
		final StringBuilder builder = new StringBuilder();
		final StringBuilder sentenceBuilder = new StringBuilder();
		final StringBuilder wordBuilder = new StringBuilder();

		int wordCounter = 0;
		int sentenceCounter = 0;
		int lastWordCounter = 0;
		boolean lineIsNonEmpty = false;
		boolean lineIsNonEmpty2 = false;
		// limits are checked after every single word
		loop: while (wordCounter < maxWords && sentenceCounter < maxSentences)
		{
			// At a paragraph end, the pending words and the clause are flushed into builder as one
			// counted sentence. A line break goes first if builder already held text when the
			// previous paragraph boundary was passed.
			while (now.isEndOfParagraph())
			{
				// Stops when nextParagraph fails, or when text is already collected and the next
				// paragraph begins a new section.
				if (!now.nextParagraph() || builder.length() > 0
						&& now.getParagraphCursor().isEndOfSection())
				{
					break loop;
				}
				if (wordBuilder.length() > 0)
				{
					sentenceBuilder.append(wordBuilder);
					wordBuilder.delete(0, wordBuilder.length());
				}
				if (sentenceBuilder.length() > 0)
				{
					if (lineIsNonEmpty2)
						builder.append("\n");
					builder.append(sentenceBuilder);
					sentenceBuilder.delete(0, sentenceBuilder.length());
					++sentenceCounter;
					lastWordCounter = wordCounter;
				}
				// A new paragraph starts without a leading space.
				lineIsNonEmpty = false;
				lineIsNonEmpty2 = builder.length() > 0;
			}

			final ZLTextElement element = now.getElement();
			if (element instanceof ZLTextWord)
			{
				final ZLTextWord word = (ZLTextWord) element;
				// Words on one line are separated by a single space.
				if (lineIsNonEmpty)
				{
					wordBuilder.append(" ");
				}
				wordBuilder.append(word.Data, word.Offset, word.Length);
				++wordCounter;
				lineIsNonEmpty = true;

				// The word's last character decides: . ! or ? closes a sentence and moves
				// everything into builder, and , ; : or ) moves the pending words into the clause
				// buffer. Example: "Hi," puts "Hi," in the clause, then "there." moves "Hi,
				// there." into builder and counts one sentence.
				switch (word.Data[word.Offset + word.Length - 1])
				{
				case '.':
				case '!':
				case '?':
					++sentenceCounter;
					if (lineIsNonEmpty2)
					{
						builder.append("\n");
						lineIsNonEmpty2 = false;
					}
					sentenceBuilder.append(wordBuilder);
					wordBuilder.delete(0, wordBuilder.length());
					builder.append(sentenceBuilder);
					sentenceBuilder.delete(0, sentenceBuilder.length());
					lastWordCounter = wordCounter;
					break;
				case ',':
				case ';':
				case ':':
				case ')':
					sentenceBuilder.append(wordBuilder);
					wordBuilder.delete(0, wordBuilder.length());
					break;
				}
			}
			now.nextWord();
		}
		
		// Leftover text is appended only while lastWordCounter is under 4. If no sentence was
		// finished, lastWordCounter is 0 and the tail is kept; if a sentence ended at word 10, the
		// tail after it is dropped. The pending words are used only when the clause buffer is
		// empty.
		if (lastWordCounter < maxSentences + 1)
		{
			if (sentenceBuilder.length() == 0)
			{
				sentenceBuilder.append(wordBuilder);
			}
			if (lineIsNonEmpty2)
				builder.append("\n");
			builder.append(sentenceBuilder);
		}
		return builder.toString();
	}

	/**
	 * Refreshes each list that has been created: its adapter reports a change, the visible rows
	 * are redrawn and a layout pass is requested.
	 */
	private void invalidateAllViews()
	{
		if (myThisBookView != null)
		{
			((BaseAdapter) myThisBookView.getAdapter()).notifyDataSetChanged();
			myThisBookView.invalidateViews();

			myThisBookView.requestLayout();
		}
		if (myThisBookPostilView != null)
		{
			((BaseAdapter) myThisBookPostilView.getAdapter()).notifyDataSetChanged();
			myThisBookPostilView.invalidateViews();

			myThisBookPostilView.requestLayout();
		}
	}

	/**
	 * Creates a bookmark at the start of the current page, using createBookmarkText for its text.
	 * A blank preview gives the cantaddMark toast, and a bookmark of the same book with the same
	 * text gives addmarkFaid. Otherwise the new bookmark goes to the front of both lists, is saved
	 * and the lists refresh.
	 */
	private void addBookmark()
	{
		final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();

		final ZLTextView textView = readerapp.getTextView();
		final ZLTextWordCursor cursor = textView.getStartCursor();
		// With a null start cursor the method returns without any toast.
		if (!cursor.isNull())
		{
			final String bookmarkText = createBookmarkText(cursor);
			if (bookmarkText != null && bookmarkText.trim().length() != 0)
			{

				Bookmark mymark = new Bookmark(readerapp.Model.Book, bookmarkText,
						textView.getModel().getId(), cursor);
				boolean exists = false;

				final long bookId = readerapp.Model.Book.getId();

				// Duplicates are matched by book id and exact text, not by position, so two places
				// with the same preview text count as one.
				for (Bookmark mymark2 : AllBooksBookmarks)
				{

					if (mymark2.getBookId() == bookId
							&& mymark2.getText().equals(mymark.getText()))
					{
						exists = true;
					}

				}

				if (!exists)
				{
					// Index 0 puts the new bookmark first, right below the add row.
					myThisBookBookmarks.add(0, mymark);
					AllBooksBookmarks.add(0, mymark);
					mymark.save();

					invalidateAllViews();
					Toast.makeText(Reader.Instance,
							myResource.getResource("addmarkOK").getValue(),
							Toast.LENGTH_SHORT).show();

				}
				else
				{
					Toast.makeText(Reader.Instance,
							myResource.getResource("addmarkFaid").getValue(),
							Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(Reader.Instance,
						myResource.getResource("cantaddMark").getValue(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Calls onOpen on the bookmark, then only shows the loadingTrylater toast while getReadsikp()
	 * is not -1. A bookmark of another book closes this screen and opens that book through
	 * readerapp.openBook. A bookmark of the current book closes the screen and calls
	 * readerapp.gotoBookmark.
	 */
	private void gotoBookmark(Bookmark bookmark)
	{

		bookmark.onOpen();
		final ReaderApp readerapp = (ReaderApp) ReaderApp.Instance();
		if (readerapp.Model.Book.getReadsikp() != -1)
		{
			Toast.makeText(Reader.Instance,
					myResource.getResource("loadingTrylater").getValue(),
					Toast.LENGTH_SHORT).show();

		}
		else
		{
			final long bookId = bookmark.getBookId();
			if (readerapp.Model == null || readerapp.Model.Book.getId() != bookId)
			{
				// When the book id does not resolve to a book, only the cannotOpenBook toast
				// appears and this screen stays open.
				final Book book = Book.getById(bookId);
				if (book != null)
				{
					finish();

					readerapp.openBook(book, bookmark);
				}
				else
				{
					Toast
							.makeText(
									this,
									ZLResource.resource("errorMessage")
											.getResource("cannotOpenBook")
											.getValue(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			else
			{

				finish();

				readerapp.gotoBookmark(bookmark);

			}
		}
	}

	/**
	 * Returns the cursor's page as a percentage of the page count, with two decimals. Example:
	 * page 5 of 200 gives 2.50, page 1 always gives 0.00 and a count of 0 gives 0.00. Any
	 * exception yields an empty string, so the row shows only the percent sign.
	 */
	private String getPercent(ZLTextWordCursor StartCursor)
	{
		String percent_str = null;
		try
		{
			// Page numbers are computed by the application's current view, which must be a
			// ZLTextView; otherwise the cast fails and the catch below applies.
			final ZLTextView textView = (ZLTextView) ZLApplication.Instance()
					.getCurrentView();

			int sumPage = 0;
			int currentPage = 0;
			double percent = 0;

			currentPage = textView.computeCurrentPage(StartCursor);
			sumPage = textView.computePageNumber();

			if (sumPage == 0)
			{
				percent = 0;
			}
			else
			{
				percent = (currentPage * 100.0 / sumPage);
			}
			DecimalFormat df = new DecimalFormat("##0.00");
			if (currentPage == 1)
			{
				percent_str = "0.00";
			}
			else
				percent_str = df.format(percent) + "";

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			percent_str = "";
		}

		return percent_str;
	}
}
