/*
 * Handles a back press in the reader, doing one thing per press in priority order: hide the
 * help-hint overlay, reopen a stored previous book path, stop text selection, return from another
 * view to the book text, or, unless the activity's backReader() consumes it, shut reading down.
 * Shutting down closes a showing end-page popup, stops the rest reminder and auto page turning,
 * and asks the launcher for a shortcut while ShowAddShortcut is true. The window is closed in the
 * finally block. After the first shortcut request the option is false, so later calls through
 * run() or exit() skip it.
 */
package com.miverel.reader.fbreader.fbreader;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.android.fbreader.PopuSingleEndPage;
import com.miverel.reader.android.fbreader.Reader;
import com.miverel.reader.android.fbreader.SelectionTools;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.text.view.ZLTextWordCursor;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.user.system;

class CancelAction extends FBAction {
	CancelAction(ReaderApp fbreader) {
		super(fbreader);
	}
	
	private final static String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	/**
	 * Persistent option, true until a shortcut request has been sent.
	 */
	public final ZLBooleanOption ShowAddShortcut = new ZLBooleanOption("Option", "ShowAddShortcut", true);
	@Override
	public void run() {
		
		// This branch runs while the hint counter differs from its maximum or a hint is showing.
		// Each pass hides the overlay, records the app version and adds one to the counter.
		if (readerapp.showHelpHintAnimNum.getValue() != readerapp.showHelpHintAnimNum.MaxValue||readerapp.isShowHintAnim) {
			((LinearLayout)Reader.Instance.findViewById(R.id.ll1)).setVisibility(View.GONE);
		
			String ver = system
					.getVersionName(ZLAndroidApplication.Instance().getApplicationContext());
			readerapp.appversion.setValue(ver);
			
			readerapp.showHelpHintAnimNum.setValue(readerapp.showHelpHintAnimNum.getValue()+1);
			readerapp.isShowHintAnim=false;
		} else {
			// A stored non-empty path is reopened and then cleared, so the next press moves on to
			// the later branches.
			if(!ReaderApp.prebook.getValue().equals("")){
				readerapp.openFile(ZLFile.createFileByPath(ReaderApp.prebook
						.getValue()));
				ReaderApp.prebook.setValue("");
				readerapp.showButtom();
			}else{
				if (readerapp.SelectionEnabledOption.getValue()) {
					SelectionTools.getInstance().stopDraw();
				}else if(readerapp.getCurrentView()!=readerapp.BookTextView){
					readerapp.showBookTextView();
				}else{
					// If the activity handles the press itself, nothing below runs, including
					// closeWindow().
					if((Reader.Instance).backReader()){
						return;
					}
					try {
						ZLTextWordCursor endCursor=readerapp.BookTextView.getEndCursor();
						// For a non-local book whose last page is on screen while the end panel is
						// not up, the end-page state is left as it is. In every other case the
						// panel flag is cleared and a showing popup end page is closed.
						if(!readerapp.Model.Book.isLocalBook()
								&&!Reader.Instance.isShowBookEndControlPanel
								&&endCursor.isEndOfParagraph()
								&&endCursor.getParagraphCursor().isLast()

						){
							
						}else{
							Reader.Instance.isShowBookEndControlPanel=false;
							if(Reader.Instance.useNewEndPage){
								if (PopuSingleEndPage.getInstance().getPopuEndPage().isShowing()) {
									PopuSingleEndPage.getInstance().finish();
								}
                            }
						}
						
						
						// 休息一下控件等待状态事件处理
						if(SleepAction.breakreminderOption.getValue() != 0){
							SleepAction.stopSleepTask();
						}
						
						// Auto page turning is switched off, its time is zeroed, and the timer and
						// its task are cancelled together. A failure here is only logged, so
						// shutdown continues.
						if (readerapp.autoTurnPageOption.getValue()) {
							try {
								readerapp.autoTurnPageOption.setValue(false);
								autoTurnPageAction.TurnPageTimeOption
										.setValue(0);
								if (autoTurnPageAction.timer != null) {
									autoTurnPageAction.timer.cancel();
									autoTurnPageAction.task.cancel();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (ShowAddShortcut.getValue()) {
							setupSingleShortcut(false);
							ShowAddShortcut.setValue(false);
						}
					} catch(Exception e){
						e.printStackTrace();
					} finally{
						// Runs even when a step above threw, so the window always closes on this
						// path.
						readerapp.closeWindow();
						BookNull();
					}
				}
				
			}
		}
		
	}
	public void BookNull() {
		System.gc();
	}
	
	public void exit(){
		if (ShowAddShortcut.getValue()) {
			setupSingleShortcut(false);
			ShowAddShortcut.setValue(false);
		}
	}
	/**
	 * Sends a launcher install-shortcut broadcast named after the app, using the app icon and
	 * targeting the Reader activity as a MAIN/LAUNCHER intent. The duplicate flag tells the
	 * launcher whether a second copy is allowed.
	 */
	public void setupSingleShortcut(Boolean duplicate) {
	    Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
	    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
	    		Reader.Instance.getString(R.string.app_name));
	    shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, duplicate);
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.setComponent(new ComponentName(
	    		Reader.Instance.getPackageName(),
	    		"com.miverel.reader.android.fbreader.Reader"));
	    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
	    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
	    		Intent.ShortcutIconResource.fromContext(
	    				Reader.Instance, R.drawable.icon));
	    Reader.Instance.sendBroadcast(shortcutIntent);
	}
}
