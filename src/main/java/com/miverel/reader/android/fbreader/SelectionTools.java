/*
 * Runs the reader's text selection: it switches selection mode on and off, turns a selected range
 * into a saved highlight or underline entry, and shows the floating panels for acting on a
 * selection. A single eager instance keeps the shared view references and the open flags, so every
 * caller works on the same panels. The usual flow is startDraw, which enables selection and shows
 * the bottom toolbar, then showSelectTools once a range is chosen, then one of its buttons, and
 * finally stopDraw or the middle toolbar button to leave selection mode. createBookSelectTxt is
 * the core step: it checks the new range against the book's stored entries and either merges it
 * into one of them, returns null for a repeat, or builds a new entry.
 */
package com.miverel.reader.android.fbreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.ScrollingPreferences;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.text.view.ZLTextElementArea;
import com.miverel.reader.zlibrary.text.view.ZLTextElementAreaVector;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextSelectionModel;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;
import com.miverel.reader.zlibrary.ui.android.view.ZLAndroidWidget;
import com.miverel.singlebook.tools;
import com.miverel.util.ShareActivity;
import com.miverel.util.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectionTools {
	
	/**
	 * Created when the class loads; with the private constructor, this is the only instance, so
	 * the view fields and flags below are shared by all callers.
	 */
	private static SelectionTools ourInstance = new SelectionTools();
	public static SelectionTools getInstance() {
		return ourInstance;
	}
	private SelectionTools() {}
	
/**
 * Set true by showSelectTools once the ll4 action panel is visible, and false wherever that panel
 * is hidden; closeSelectTools reads it to avoid needless work.
 */
private boolean isOpenSelectTools=false;
/**
 * Set true after the share or message buttons hand the selection to another activity; this class
 * sets it but never reads it.
 */
public boolean isNeedOpenSelectEnabled=false;
LinearLayout imageLayoutStart;
ImageView imageViewStart;
LinearLayout subLayout;
Button showbuttom;
	
	/**
	 * Looks up the ll3 toolbar and binds its three buttons each time it runs, replacing any
	 * earlier listeners, so showTools and the save methods call it before using subLayout. Each
	 * button first saves any current selection, then clears it.
	 */
	private final void init()
	{
        // Captured as finals so the anonymous listeners below can reach the widget and app when
        // they fire.
        final ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
        
        
        subLayout = (LinearLayout)Reader.Instance.findViewById(R.id.ll3);
        subLayout.setBackgroundResource(0);
        Button buttom_left=(Button)subLayout.findViewById(R.id.buttonleft);
        buttom_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// createBookSelectTxt returns null for an empty selection or a repeat, and then
				// nothing is saved.
				BookSelectTxt st=	SelectionTools.getInstance().createBookSelectTxt(readerapp.BookTextView.getSelectTxt(), null);
				if (st!=null)
				{
				SelectionTools.getInstance().saveSelectTxt(st,st.getRemark());
				}
				clearSelectData(readerapp);
				// When page_turner_which is 1, turning pages is switched back on and the widget's
				// isinit is reset, since selection mode had turned it off.
				if (ScrollingPreferences.Instance().page_turner_which.getValue() == 1) {
					widget.openTurnPageOption.setValue(true);
					widget.isinit=false;
				}
				if (widget.openTurnPageOption.getValue()) {
					// The left button sets the widget's dX to a quarter of its width and dY to
					// five sixths of its height, before the backward scroll below; for a 480x800
					// widget that is 120 and 666.
					widget.dX=widget.getWidth()/4;
					widget.dY=widget.getHeight()/6*5;
				}
				// The chapter is taken from the page's start cursor because the page is moving
				// backward; if that chapter needs payment, the pay screen opens instead of the
				// scroll.
				String toc=readerapp.getTocName(readerapp.BookTextView.getStartCursor());
				if (tools.getInstance(Reader.Instance).isNeedPay(toc)) {
					readerapp.startPayActivity(toc);
				}else {
					readerapp.BookTextView.doScrollPage(false);
					readerapp.repaintView();
				}

				
			}
		});
        Button buttom_right=(Button)subLayout.findViewById(R.id.buttonright);
        buttom_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BookSelectTxt st=	SelectionTools.getInstance().createBookSelectTxt(readerapp.BookTextView.getSelectTxt(), null);
				if (st!=null)
				{
				SelectionTools.getInstance().saveSelectTxt(st,st.getRemark());
				}
				clearSelectData(readerapp);
				if (ScrollingPreferences.Instance().page_turner_which.getValue() == 1) {
					widget.openTurnPageOption.setValue(true);
					widget.isinit=false;
				}
				if (widget.openTurnPageOption.getValue()) {
					// Mirrors the left button: dX is three quarters of the width, 360 for a 480
					// wide widget, and the chapter check uses the end cursor because the page
					// moves forward.
					widget.dX=widget.getWidth()/4*3;
					widget.dY=widget.getHeight()/6*5;
				}
				String toc=readerapp.getTocName(readerapp.BookTextView.getEndCursor());
				if (tools.getInstance(Reader.Instance).isNeedPay(toc)) {
					readerapp.startPayActivity(toc);
				}else {
					readerapp.BookTextView.doScrollPage(true);
					readerapp.repaintView();
				}

			}
		});
        Button buttonmiddle=(Button)subLayout.findViewById(R.id.buttonmiddle);
        buttonmiddle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				BookSelectTxt st=	SelectionTools.getInstance().createBookSelectTxt(readerapp.BookTextView.getSelectTxt(), null);
				if (st!=null)
				{
				SelectionTools.getInstance().saveSelectTxt(st,st.getRemark());
				}
		        // The middle button leaves selection mode for good: selection is turned off,
		        // caches are cleared so the page is redrawn without selection marks, and the
		        // "endselection" action runs.
		        readerapp.SelectionEnabledOption.setValue(false);
				if (ScrollingPreferences.Instance().page_turner_which.getValue() == 1) {
					widget.openTurnPageOption.setValue(true);
					widget.isinit=false;
				}
				//点击退出关闭
				SelectionTools.getInstance().clearSelectData(readerapp);
				readerapp.clearTextCaches();
				readerapp.repaintView();
				readerapp.doAction("endselection");

			}
		});
	}

	/**
	 * Drops the text view's current selection and hides the ll4 action panel and the ll5 marker;
	 * it leaves the ll3 toolbar and selection mode as they are.
	 */
	public void clearSelectData(ReaderApp readerapp)
	{
		  readerapp.BookTextView.SelectionClear();
          LinearLayout ll4=(LinearLayout)Reader.Instance.findViewById(R.id.ll4);
          // This hides both overlay panels and marks the toolbar as closed.
          ll4.setVisibility(View.GONE);
          isOpenSelectTools=false;
          LinearLayout ll5=(LinearLayout)Reader.Instance.findViewById(R.id.ll5);
          ll5.setVisibility(View.GONE);
		
	}
	
	
	/**
	 * Re-enters selection mode in whichever drawing style the paintLine option already holds.
	 */
	private void initshow(ZLAndroidWidget widget,ReaderApp readerapp)
	{
		

			if (readerapp.paintLine.getValue())
			{
				startDrawLine(readerapp,widget);

			}else {
				startDrawRow(readerapp,widget);
			}
		
	}
	/**
	 * Turns selection on and page turning off, so touches select text instead of flipping pages;
	 * the text caches are cleared so the next paint reflects the new mode.
	 */
	private void startDrawRow(ReaderApp readerapp, ZLAndroidWidget widget) {
		readerapp.SelectionEnabledOption.setValue(true);
		widget.openTurnPageOption.setValue(false);
		//选择模式后才能绘制方式
		readerapp.paintLine.setValue(false);
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
	
	/**
	 * Same as startDrawRow but keeps paintLine true; createBookSelectTxt then stores entries with
	 * type 0 instead of 1.
	 */
	private void startDrawLine(ReaderApp readerapp, ZLAndroidWidget widget) {
		readerapp.SelectionEnabledOption.setValue(true);
		widget.openTurnPageOption.setValue(false);
		readerapp.paintLine.setValue(true);
		
		readerapp.clearTextCaches();
		readerapp.repaintView();
	}
	

	
    /**
     * Slides the view from the offset (f, f1) back to its layout position over 200 ms; the
     * visibility is applied right away, so a view set to GONE vanishes without showing the slide.
     */
    public static final void fade(View v, int visibility, float f, float f1) {
        TranslateAnimation ani = new TranslateAnimation(f, 0, f1, 0);
        ani.setDuration(200);
        v.startAnimation(ani);
        v.setVisibility(visibility);
    }
    
    /**
     * With true, enters selection mode and shows the ll3 toolbar; with false, leaves selection
     * mode if it is on, clears the selection and popup menu, and hides ll3, ll4 and ll5. init runs
     * first, so the toolbar buttons are bound even when the method returns early.
     */
    public final void showTools(boolean yesorNo)
    {
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
        final ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
        init();
        
        try {
            // Books whose file has this exact name are excluded from selection; if reading the
            // name throws, the exception is ignored and the method carries on.
            if (readerapp.Model.Book.File.getName(false).equals("iydbiji.txt"))
            {
            	return;
            }
        } catch (Exception e) {
            				}
        
        if (yesorNo)
        {

    		initshow(widget,readerapp);
            subLayout.setVisibility(View.VISIBLE);
        }
        else
        {
        	// Cleanup runs only while selection is on, so a second call with false does not reset
        	// page turning again.
        	if(readerapp.SelectionEnabledOption.getValue())
        	{
                readerapp.SelectionEnabledOption.setValue(false);
				if (ScrollingPreferences.Instance().page_turner_which.getValue() == 1) {
					widget.openTurnPageOption.setValue(true);
					widget.isinit=false;
				}
				clearSelectData(readerapp);
				PopuSelectionMenu.getInstance().hideSelectionMenu(false);
				readerapp.clearTextCaches();
				readerapp.repaintView();
        	}

            subLayout.setVisibility(View.GONE);
            LinearLayout ll4=(LinearLayout)Reader.Instance.findViewById(R.id.ll4);
            ll4.setVisibility(View.GONE);
            isOpenSelectTools=false;
            LinearLayout ll5=(LinearLayout)Reader.Instance.findViewById(R.id.ll5);
            ll5.setVisibility(View.GONE);
        }
        readerapp.repaintView();
    }
    
    /**
     * Never assigned or read in this class.
     */
    Bitmap bitmap=null;
    /**
     * Binds the showbuttom button to startDraw on every call, then shows or hides it and sets
     * showBookTitle to match. The excluded book keeps the button in whatever state it already had.
     */
    public void showButtom(boolean yesorNo)
    {
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
		showbuttom=(Button)Reader.Instance.findViewById(R.id.showbuttom);
		showbuttom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				startDraw();

			}
		});
    	if (yesorNo)
    	{
            try {
				if (readerapp.Model.Book.File.getName(false).equals("iydbiji.txt"))
				{
					return;
				}
			} catch (Exception e) {
						}
			showbuttom.setVisibility(View.VISIBLE);
			readerapp.showBookTitle.setValue(true);
    	}
    	else
    	{
			showbuttom.setVisibility(View.GONE);
			readerapp.showBookTitle.setValue(false);
    	}
    	
    }
    
    private final ZLResource myResource = ZLResource.resource("SelectionTools");
    
    /**
     * Saves the current selection with the remark createBookSelectTxt gives it, reloads the view's
     * stored selection data so the new mark is drawn, and prints a save OK or failure message to
     * standard output. Selection mode itself stays on.
     */
    public final void saveSelectTxtnoExit()
    {
    	init();
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
		ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
		BookSelectTxt st=	createBookSelectTxt(readerapp.BookTextView.getSelectTxt(), null);
		if (st!=null)
		{
			st.save();
			readerapp.BookTextView.reGetSelectTxtData();
			clearSelectData(readerapp);
			readerapp.repaintView();
			System.out.println(myResource.getResource("saveOK").getValue());
		}else
		{
			System.out.println(myResource.getResource("saveFail").getValue());
			readerapp.repaintView();
		}
		clearSelectData(readerapp);
    	    	
    }
    
    /**
     * Persists an entry built by createBookSelectTxt, or one it merged, with save(). A null or
     * empty remark is stored as "无", the same value createBookSelectTxt uses when no remark is
     * given and that EditPostil and the share text treat as no remark.
     */
    public final void saveSelectTxt(BookSelectTxt st,String remark)
    {
    	init();
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
		ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
		if (st!=null)
		{
			// For example, a remark of "" or null becomes "无", while "note" is stored unchanged.
			st.setRemark(remark==null||remark.equals("")?"无":remark);
			st.save();
			readerapp.BookTextView.reGetSelectTxtData();
			clearSelectData(readerapp);
			readerapp.repaintView();
			System.out.println(myResource.getResource("saveOK").getValue());
		}else
		{
			System.out.println(myResource.getResource("saveFail").getValue());
			readerapp.repaintView();
		}
		clearSelectData(readerapp);
    	    	
    }
    
    /**
     * Builds or merges a selection entry from the view's current range rs; returns null when the
     * text is null or only whitespace, or when it repeats an entry. Stored entries for the book
     * are checked in order, and the first match of the same type (0 when paintLine is on, 1
     * otherwise) decides the result; entries it changes are returned unsaved, so the caller must
     * call save().
     */
    public BookSelectTxt createBookSelectTxt(String selectText,String remark)
    {
        final ReaderApp readerapp=(ReaderApp)ReaderApp.Instance();
        ZLTextView textView = readerapp.getTextView();
        BookSelectTxt selectTxt=null;
        ZLTextSelectionModel.Range rs=textView.getRange();
        
		if (selectText!=null&&selectText.trim().length()!=0) {
			if (remark==null||remark.equals(""))
			{
				remark="无";
			}
			// isDuplicate becomes true when the selection repeats or sits inside an existing entry. In that
			// case null is returned and nothing is saved.
			boolean isDuplicate=false;//防止重复选取
			// bookSelectTxts is queried by book id, and each test below also compares the id.
			long bookid = readerapp.Model.Book.getId();
			for (BookSelectTxt bst : BookSelectTxt
					.bookSelectTxts(readerapp.Model.Book.getId())) {
				// First rule: the same text of the same type is a repeat.
				if (bst.getBookId() == bookid&&bst.getText().equals(selectText)&&bst.getType()==(readerapp.paintLine.getValue()?0:1)) {
					isDuplicate = true;
					break;//如果完全相同，不处理
				}
				
				// Second rule: a range lying within an entry's stored start and end positions is a
				// repeat.
				if (bst.getBookId() == bookid&&
						bst.getType()==(readerapp.paintLine.getValue()?0:1)&&
						rs.Left.compareTo(bst.getPosition0())>=0&&
						rs.Right.compareTo(bst.getPosition1())<=0) {
					isDuplicate = true;
					break;//如果完全被包含不做处理
				}
				
				// Third rule: the new range starts before the entry and ends before its end, with
				// the right edge comparing to the entry's start at -1 or more. The entry is
				// extended to the left: its text is rebuilt and its start moves to rs.Left.
				if (bst.getBookId() == bookid&&
						bst.getType()==(readerapp.paintLine.getValue()?0:1)
						&&rs.Left.compareTo(bst.getPosition0())<0
						&&rs.Right.compareTo(bst.getPosition1())<0
						&&rs.Right.compareTo(bst.getPosition0())>=-1)
				{
					char[] cs=selectText.toCharArray();
					StringBuffer sb=new StringBuffer();
					// When the comparison is not exactly -1, the overlap is trimmed. The
					// selection's characters are copied until a suffix of the selection is a
					// prefix of the entry's text. Example: selection "abcde" and entry "cdefg":
					// "abcde" and "bcde" fail, giving "ab", then "cde" matches and "cdefg" is
					// appended, giving "abcdefg". When it is exactly -1, the two texts are simply
					// joined.
					if (rs.Right.compareTo(bst.getPosition0())!=-1) {
						for (int i = 0; i < cs.length;i++) {
							char c=cs[i];
							if (bst.getText().startsWith(selectText.substring(i))) {
								sb.append(bst.getText());
								break;//退出去掉重复的内容
							}else {
								sb.append(c);
							}
						}
					}else {
						sb.append(selectText).append(bst.getText());
					}
					bst.setText(sb.toString());
					ZLTextFixedPosition l=	new ZLTextFixedPosition(rs.Left.getParagraphIndex(), rs.Left.getElementIndex(),rs.Left.getCharIndex());
					bst.setPosition0(l);
					// A given remark replaces the entry's remark; the "无" default never overwrites
					// one already stored.
					if (!remark.equals("无"))bst.setRemark(remark);
					return bst;
				}
				
				// Fourth rule, the mirror of the third: the range starts inside the entry, or
				// where the left edge compares to the entry's end at exactly 1, and ends past its
				// end, so the entry is extended to the right and its end moves to rs.Right.
				if (bst.getBookId() == bookid
						&&bst.getType()==(readerapp.paintLine.getValue()?0:1)
						&&rs.Left.compareTo(bst.getPosition0())>=0
						&&rs.Left.compareTo(bst.getPosition1())<=1
						&&rs.Right.compareTo(bst.getPosition1())>0)
				{
					char[] cs=bst.getText().toCharArray();
					StringBuffer sb=new StringBuffer();
					// Here the entry's own characters are copied until one of its suffixes starts
					// the selection; with entry "abcde" and selection "cdefg" the result is again
					// "abcdefg". A comparison of exactly 1 joins the two texts whole.
					if (rs.Left.compareTo(bst.getPosition1())!=1) {
						for (int i = 0; i < cs.length;i++) {
							char c=cs[i];
							if (selectText.startsWith(bst.getText().substring(i))) {
								sb.append(selectText);
								break;//退出去掉重复的内容
							}else {
								sb.append(c);
							}
						}
					}else {
						sb.append(bst.getText()).append(selectText);
					}
					bst.setText(sb.toString());
					ZLTextFixedPosition l=	new ZLTextFixedPosition(rs.Right.getParagraphIndex(), rs.Right.getElementIndex(),rs.Right.getCharIndex());
					bst.setPosition1(l);
					if (!remark.equals("无"))bst.setRemark(remark);
					return bst;
				}
				
				// Fifth rule: the new range covers the entry on both sides, so the entry takes the
				// new range's positions and its text is replaced outright.
				if (bst.getBookId() == bookid
						&&bst.getType()==(readerapp.paintLine.getValue()?0:1)
						&&rs.Left.compareTo(bst.getPosition0())<0
						&&rs.Right.compareTo(bst.getPosition1())>0) {
					ZLTextFixedPosition l=	new ZLTextFixedPosition(rs.Left.getParagraphIndex(), rs.Left.getElementIndex(),rs.Left.getCharIndex());
					ZLTextFixedPosition l2=	new ZLTextFixedPosition(rs.Right.getParagraphIndex(), rs.Right.getElementIndex(),rs.Right.getCharIndex());
					bst.setPosition0(l);
					bst.setPosition1(l2);
					bst.setText(selectText);
					if (!remark.equals("无"))bst.setRemark(remark);
					return bst;
				}
			}
			if (!isDuplicate) {
				// No rule matched, so a new entry is built with the book id, text, type, fixed
				// copies of the range's two ends, and the page's start cursor; the copies keep it
				// from changing when the view's cursors move.
				selectTxt = new BookSelectTxt(readerapp.Model.Book.getId(),
						selectText, (readerapp.paintLine.getValue()?0:1),
						new ZLTextFixedPosition(rs.Left.getParagraphIndex(), rs.Left.getElementIndex(),rs.Left.getCharIndex()),
						new ZLTextFixedPosition(rs.Right.getParagraphIndex(), rs.Right.getElementIndex(),rs.Right.getCharIndex()),
						new ZLTextFixedPosition(readerapp.BookTextView.getStartCursor().getParagraphIndex(), readerapp.BookTextView.getStartCursor().getElementIndex(),readerapp.BookTextView.getStartCursor().getCharIndex()),
						remark, "remark", "remark");
			}else {
				selectTxt=null;
			}

		} // selectText!=null&&selectText.trim().length()!=0
		return selectTxt;

    }
    

	/**
	 * Leaves selection mode from outside the toolbar: turns selection off, restores page turning
	 * when page_turner_which is 1, shows the entry button again and hides the toolbar through
	 * showTools(false).
	 */
	public void stopDraw()
	{
        final ReaderApp readerapp=(ReaderApp)ReaderApp.Instance();
        readerapp.SelectionEnabledOption.setValue(false);
        if (ScrollingPreferences.Instance().page_turner_which.getValue() == 1) {
        	ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
        	widget.openTurnPageOption.setValue(true);
        	widget.isinit=false;
		}
        showButtom(true);
        showTools(false);
        readerapp.clearTextCaches();
        readerapp.repaintView();
	}
	
	/**
	 * Enters selection mode, unless the book is the excluded file: it hides the entry button,
	 * shows the toolbar and applies the current drawing style. showTools(true) already calls
	 * initshow, so the style is applied twice; both calls set the same values.
	 */
	public void startDraw()
	{
		final ReaderApp readerapp=(ReaderApp)ReaderApp.Instance();
        ZLAndroidWidget widget=((ZLAndroidLibrary)ZLibrary.Instance()).getWidget();
        //屏蔽笔记型别书的选取
        try {
			if (readerapp.Model.Book.File.getName(false).equals("iydbiji.txt"))
			{
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        showButtom(false);
        showTools(true);
		if (readerapp.paintLine.getValue())
		{
			startDrawLine(readerapp, widget);

		}else {
			startDrawRow(readerapp, widget);
		}
		readerapp.repaintView();

	}
	
	/**
	 * Hides only the ll4 action panel, and only when showSelectTools marked it open; the ll5
	 * marker and the selection stay.
	 */
	public void closeSelectTools()
	{
		
		if (isOpenSelectTools) {
            LinearLayout ll4=(LinearLayout)Reader.Instance.findViewById(R.id.ll4);
            ll4.setVisibility(View.GONE);
            isOpenSelectTools=false;
		}
		
	}
	
	/**
	 * Opens a remark dialog for st; selectTxt is null when st was just built from a new selection,
	 * and non-null when an existing entry was tapped. A new entry goes through saveSelectTxt,
	 * which calls save(), while an existing one is changed with update().
	 */
	public final void EditPostil(final BookSelectTxt st,final BookSelectTxt selectTxt)
	{
		
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
        final EditText view=new EditText(Reader.Instance);
        view.setMinLines(3);
        view.setHint(myResource.getResource("inputPostil").getValue());
        // A "无" remark shows as an empty box, so the placeholder is never edited as if it were
        // text.
        if (st.getRemark()!=null&&!st.getRemark().equals("无"))
        	view.setText(st.getRemark());
        else {
			view.setText("");
		}
        // Search, home, back and menu are swallowed, so the dialog closes only through its two
        // buttons.
        AlertDialog dialog =new AlertDialog(Reader.Instance) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                switch (keyCode) {
	                case KeyEvent.KEYCODE_SEARCH:
	                case KeyEvent.KEYCODE_HOME:
	                case KeyEvent.KEYCODE_BACK:
	                case KeyEvent.KEYCODE_MENU:
	                    return true;
	                default:
	                    return super.onKeyDown(keyCode, event);
                }
            }
        };
        dialog.setView(view);
        dialog.setTitle(myResource.getResource("postil").getValue());
        dialog.setButton(myResource.getResource("save").getValue(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            	// Surrounding whitespace is trimmed; a remark of only spaces counts as empty.
            	if (view.getText().toString().trim().length()>0)
            	{
          
            		if (selectTxt==null) {
                    	saveSelectTxt(st,view.getText().toString().trim());
					}else {
						st.setRemark(view.getText().toString().trim());
						st.update();
						readerapp.repaintView();
					}

            	}
            	else {
            		// An empty box keeps a new entry's remark, but resets an existing entry's
            		// remark to "无".
            		if (selectTxt==null) {
            			saveSelectTxt(st,st.getRemark());
					} else {
						st.setRemark("无");
						st.update();
						readerapp.repaintView();
					}
				}
				clearSelectData(readerapp);
             	readerapp.repaintView();
            }
        }); 
        dialog.setButton2(ZLResource.resource("public").getResource("cancel").getValue(),
        		new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
          				clearSelectData(readerapp);
                     	readerapp.repaintView();
                    }
                });
        dialog.show();
        
	
	}
	
	
	/**
	 * Shows the ll4 action panel for a selection. With selectTxt null it first builds an entry
	 * from the current range, and a repeat gives null, so no panel appears. The five buttons all
	 * act on the same entry, txt.
	 */
	public void showSelectTools(final BookSelectTxt selectTxt)
	{
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
        final LinearLayout LL4Layout = (LinearLayout)Reader.Instance.findViewById(R.id.ll4);
        LL4Layout.setBackgroundResource(0);
        BookSelectTxt st;
        if (selectTxt==null) {
        	st=	createBookSelectTxt(readerapp.BookTextView.getSelectTxt(), null);
		}else {
			st=selectTxt;
		}
        
        if (st!=null)
        {
            Button save=(Button)LL4Layout.findViewById(R.id.button1);
            final BookSelectTxt txt=st;
            save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// The panel is hidden before the dialog opens so it does not stay over the page
				// while the remark is edited.
				LL4Layout.setVisibility(View.GONE);
				EditPostil(txt,selectTxt);
				LL4Layout.setVisibility(View.GONE);

				}
			});
           Button share=(Button)LL4Layout.findViewById(R.id.button2);
           share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Intent intent =new Intent();  
		            intent.putExtra(Intent.EXTRA_SUBJECT, ZLResource.resource("public").getResource("shareTitle").getValue());  
		            intent.setType("text/plain");
		            intent.putExtra("filtrate", ZLResource.resource("public").getResource("share3").getValue());
		            // The shared text is share4, the selected text, "#批注：" plus the remark only
		            // when one was given, then a line break, share5, the book title and share6.
		            intent.putExtra(Intent.EXTRA_TEXT, ZLResource.resource("public").getResource("share4").getValue()+txt.getText()+(txt.getRemark().equals("无")?"":"#批注："+txt.getRemark())+
		            		"\n"+ZLResource.resource("public").getResource("share5").getValue()+readerapp.Model.Book.getTitle()
		            		+ZLResource.resource("public").getResource("share6").getValue()); 
		            intent.setClass(Reader.Instance, ShareDialog.class);
		            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            Reader.Instance.startActivity(intent);
		            clearSelectData(readerapp);
		            isNeedOpenSelectEnabled=true;
				}
			});
           Button message=(Button)LL4Layout.findViewById(R.id.button3);
           message.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        List<ResolveInfo> mApps;
					mApps = new ArrayList<ResolveInfo>();
					// The list is replaced by the installed share targets; the first whose label
					// contains the share7 or share8 string is used, and if none does a share9
					// toast is shown instead.
					mApps = ShareActivity.getShareApps(ZLAndroidApplication.Instance());
			        ResolveInfo resolveinfo=null;
			        PackageManager pManager = ZLAndroidApplication.Instance().getPackageManager();
			        for(int i=0;i<mApps.size();i++){
			        	ResolveInfo candidate=mApps.get(i);
			            
			            if(candidate.loadLabel(pManager).toString().indexOf(ZLResource.resource("public").getResource("share7").getValue())!=-1||candidate.loadLabel(pManager).toString().indexOf(ZLResource.resource("public").getResource("share8").getValue())!=-1){
			               resolveinfo=candidate;
			               break;
			            }
			        }
			        if (resolveinfo!=null) {
						Intent intent = new Intent(Intent.ACTION_SEND);  
						intent.putExtra(Intent.EXTRA_SUBJECT, ZLResource.resource("public").getResource("shareTitle").getValue());
						// setPackage sends the ACTION_SEND intent straight to the matched app,
						// with no chooser.
						intent.setPackage(resolveinfo.activityInfo.packageName);
						intent.putExtra(Intent.EXTRA_TEXT,ZLResource.resource("public").getResource("share4").getValue()+txt.getText()+
								(txt.getRemark().equals("无")?"":"#批注："+txt.getRemark())+
		            		"\n"+ZLResource.resource("public").getResource("share5").getValue()+readerapp.Model.Book.getTitle()
		            		+ZLResource.resource("public").getResource("share6").getValue()); // 分享的内容
						intent.setType("text/plain");
						Reader.Instance.startActivity(intent);
					}else {
						Toast.makeText(Reader.Instance, ZLResource.resource("public").getResource("share9").getValue(), Toast.LENGTH_SHORT).show();
					}
			        

			        clearSelectData(readerapp);
			        isNeedOpenSelectEnabled=true;
				}
			});
           Button copy=(Button)LL4Layout.findViewById(R.id.button4);
           copy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				LL4Layout.setVisibility(View.GONE);
	            // This is the older android.text.ClipboardManager, which takes plain text through
	            // setText.
	            ClipboardManager clip=(ClipboardManager)Reader.Instance.getSystemService(Context.CLIPBOARD_SERVICE);
	            clip.setText(txt.getText());
				clearSelectData(readerapp);
                readerapp.repaintView();
	            Toast.makeText(Reader.Instance, myResource.getResource("copyOK").getValue(), Toast.LENGTH_SHORT).show();

				}
	
			});
           Button delete=(Button)LL4Layout.findViewById(R.id.button5);
           delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				LL4Layout.setVisibility(View.GONE);
				// When the view has no selected text, the panel came from tapping a stored entry.
				// The entry is then deleted along with every bookmark of this book whose text ends
				// with the entry's text. With a live selection, only the selection is cleared.
				if (readerapp.BookTextView.getSelectTxt().length()<=0) {
				
					for (Bookmark bookmark : Bookmark.bookmarks()) {
						if (bookmark.getBookId()==readerapp.Model.Book.getId()&&bookmark.getText().endsWith(txt.getText())) {
							bookmark.delete();
						}
					}
					txt.delete();
					readerapp.BookTextView.reGetSelectTxtData();
				}else {
					readerapp.BookTextView.SelectionClear();
				}

				readerapp.repaintView();

				}
			});
           ZLTextSelectionModel.Location location =st.getStartPositionLocation();
        	if (location!=null) {
            
				// Places the panel one text line plus 40 dp above the selection's first line,
				// clamped to the top edge. Example: startY 300 and endY 340 with dip2px(40) giving
				// 80 yields 300 - 40 - 80 = 180; a startY of 50 gives a negative value and so 0.
				int y=location.startY-(location.endY-location.startY)-ReaderApp.dip2px(40);
				
				if (y<0) {
					y=0;
				}
			LL4Layout.setPadding(readerapp.BookTextView.getLeftMargin(),y,readerapp.BookTextView.getRightMargin(), 0);
			LL4Layout.setVisibility(View.VISIBLE);
			isOpenSelectTools=true;
			// The start marker is hidden once the action panel is up.
			showAnim(false, 0,0);
            
        	}

        }
    
	}
	
	/**
	 * Shows or hides the ll5 start marker. When showing, it uses the selection's start location,
	 * or the text element under (pointX, pointY) if there is none. The marker is drawn only when
	 * that point lies in the text area.
	 */
	public void showAnim(boolean show,int pointX,int pointY)
	{
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
		imageLayoutStart = (LinearLayout)Reader.Instance.findViewById(R.id.ll5);
		imageViewStart = (ImageView)Reader.Instance.findViewById(R.id.startgif);
		imageLayoutStart.setBackgroundResource(0);
		
		if (show) {
			
		ZLTextSelectionModel.Location location =readerapp.BookTextView.mySelectionModel.getStartPositionLocation();
		if (location==null) {
			location=getStartPositionLocation(pointX, pointY);
		}
		if (location!=null) {
			if (checkInclude(location.startX, location.startY, readerapp.BookTextView.getLeftMargin(), readerapp.BookTextView.getTopMargin(), readerapp.BookTextView.getTextAreaWidth(), readerapp.BookTextView.getTextAreaHeight())) {
				// Centres a 50 dp marker on the element and lifts it 50 dp above it. With startX
				// 100, endX 140 and dip2px(50) giving 100, the left padding is 100 + 20 - 50 = 70
				// and the top is startY - 100.
				imageLayoutStart.setPadding(location.startX+(location.endX-location.startX)/2-ReaderApp.dip2px(50)/2,location.startY-ReaderApp.dip2px(50) , 0, 0);
				imageLayoutStart.setVisibility(View.VISIBLE);
				
			}else {
				imageLayoutStart.setVisibility(View.GONE);
			}
			
		}
		}else {
			imageLayoutStart.setVisibility(View.GONE);
		}
		
		
	}

	
	/**
	 * Scans every element area on the current page and returns the bounds of the last one
	 * containing (x, y), since the loop does not stop at a match. It returns null when none
	 * matches, the page is empty, or an exception is caught and printed.
	 */
	public ZLTextSelectionModel.Location getStartPositionLocation( int x, int y) {
    	ZLTextSelectionModel.Location rs=null;
    	try {
        final ReaderApp readerapp=(ReaderApp)ZLApplication.Instance();
    	ZLTextElementAreaVector area=readerapp.BookTextView.myCurrentPage.TextElementMap;
		if (!area.isEmpty()) {
			int areaSize=area.size();
			for (int i = 0; i < areaSize; i++) {
				ZLTextElementArea area0=area.get(i);
				if (checkInclude(x,y, area0.XStart, area0.YStart, area0.XEnd-area0.XStart, area0.YEnd-area0.YStart))
				{
					rs=new ZLTextSelectionModel.Location();
					rs.startX=area0.XStart;
					rs.startY=area0.YStart;
					rs.endX=area0.XEnd;
					rs.endY=area0.YEnd;
				}
			}

		}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return rs;
    }
	
	/**
	 * Edges count as inside, so a point on the right or bottom border, such as x == s1X + s1Width,
	 * still matches; neighbouring areas can both match a shared border point.
	 */
	private boolean checkInclude(int x,int y,int s1X,int s1Y,int s1Width,int s1Height)
	{
		if (x>=s1X&&x<=s1X+s1Width&&y>=s1Y&&y<=s1Y+s1Height) {
			return true;
		}
		return false;
	}
}
