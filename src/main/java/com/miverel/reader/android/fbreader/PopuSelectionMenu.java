/*
 * Provides one popup with save and share buttons for the current text selection in the book view.
 * Each show call rebuilds the PopupWindow from the reader_selection_menu layout, binds both
 * buttons to one click listener, and shows the popup at the bottom of the main view or at a
 * clamped point. It then posts a message to a Handler that changes the layout's visibility, with
 * or without animation. Button clicks, touches outside the popup and dismissal all go through
 * finish and hideSelectionMenu. On dismiss the selection is saved through SelectionTools and
 * cleared from the book view.
 */
package com.miverel.reader.android.fbreader;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidLibrary;

public final class PopuSelectionMenu {
    private PopupWindow popuSelectionMenu;

    /**
     * The instance is created when the class loads, and the constructor inflates through
     * Reader.Instance, so that activity must exist before the first getInstance call.
     */
    private static PopuSelectionMenu ourInstance = new PopuSelectionMenu();
    Button save;
    Button share;
    private LinearLayout baseLayout;
    private PopuSelectionMenu() {
        initBasePopuWindow();
    }

    /**
     * Must run after initBasePopuWindow, since it looks up the buttons in the newly inflated
     * baseLayout; onClick compares clicks against these fields, so they must point at the current
     * popup's buttons.
     */
    private void initBaseMenuData() {
        save = (Button) baseLayout.findViewById(R.id.button1);
        save.setOnClickListener(onClickListener);
        share = (Button) baseLayout.findViewById(R.id.button2);
        share.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
            ((ZLAndroidLibrary)
                    ZLibrary
                            .Instance()).getWidget();
            // The selection is turned into a BookSelectTxt before the pressed button is known, and
            // a null result means nothing is saved.
            BookSelectTxt st = SelectionTools.getInstance().createBookSelectTxt(
                    readerapp.BookTextView.getSelectTxt(),
                    null);
            if (v.equals(save)) {
                if(st!=null)
                {
                    SelectionTools.getInstance().saveSelectTxt
                            (st,st.getRemark());
                }
                finish();
            } else if (v.equals(share)) {
                readerapp.BookTextView.SelectionClear();
                readerapp.repaintView();
                finish();
            }
        }
    };

    public void finish() {
        hideSelectionMenu(false);
    }

    public static PopuSelectionMenu getInstance() {
        return ourInstance;
    }

    public PopupWindow getSelectionMenu() {
        return this.popuSelectionMenu;
    }

    /**
     * Inflates a new layout and PopupWindow and replaces the previous instances held in the
     * fields.
     */
    private void initBasePopuWindow() {
        baseLayout = (LinearLayout) Reader.Instance.getLayoutInflater().inflate(R.layout
                .reader_selection_menu, null);
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        popuSelectionMenu = new PopupWindow(baseLayout, ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popuSelectionMenu.setOutsideTouchable(false);
        popuSelectionMenu.setBackgroundDrawable(Reader.Instance.getResources()
                .getDrawable(R.drawable.reader_selection_menu_bg));
        // Being focusable lets the popup receive touch and key input while it is shown.
        popuSelectionMenu.setFocusable(true);

        // The interceptor sees touches in the popup view's own coordinates, so negative values or
        // values past its width or height lie outside it. Returning false lets the event continue
        // through normal handling.
        popuSelectionMenu.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent ev) {

                // close the menu on any touch outside the popup's bounds
                if (ev.getY() < 0.0f || ev.getX() < 0.0f) {
                    finish();
                } else if (ev.getY() > v.getHeight() || ev.getX() > v.getWidth()) {
                    finish();
                }
                return false;
            }
        });
        // However the popup is dismissed, the selection is saved and then cleared. The later
        // finish call only posts a hide message, because the popup no longer reports isShowing.
        popuSelectionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                SelectionTools.getInstance().saveSelectTxtnoExit();
                final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
                readerapp.BookTextView.SelectionClear();
                finish();
            }
        });
        popuSelectionMenu.update();
    }

    /**
     * Shows the popup centred at the bottom of the main view; the Handler applies the visibility
     * change only after this call returns.
     */
    public void showSelectionMenu(boolean animate) {
        initBasePopuWindow();
        initBaseMenuData();
        popuSelectionMenu.showAtLocation(Reader.Instance.findViewById(R.id.main_view), Gravity
                .BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (animate) {
            baseVisibilityHandler.sendEmptyMessage(VisibilityAction.SHOW_ANIMATED_ALPHA);
        } else {
            baseVisibilityHandler.sendEmptyMessage(VisibilityAction.SHOW_INSTANTLY);
        }
    }

    /**
     * Shows the popup with its top-left corner at (x, y), with y clamped between the book view's
     * top margin and its height minus that margin minus 25. For example, with a margin of 40 and a
     * height of 800, y = 10 becomes 40 and y = 900 becomes 735.
     */
    public void showSelectionMenu(boolean animate,
                                  int x,
                                  int y) {
        ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        initBasePopuWindow();
        initBaseMenuData();
        int Top = readerapp.BookTextView.getTopMargin();
        if (y < Top) {
            y = Top;
        }
        int bottom = readerapp.BookTextView.getContext().getHeight();
        bottom = bottom - Top - 25;
        if (y > bottom) {
            y = bottom;
        }
        popuSelectionMenu.showAtLocation(Reader.Instance.findViewById(R.id.main_view), Gravity
                .TOP | Gravity.LEFT, x, y);
        if (animate) {
            baseVisibilityHandler.sendEmptyMessage(VisibilityAction.SHOW_ANIMATED_ALPHA);
        } else {
            baseVisibilityHandler.sendEmptyMessage(VisibilityAction.SHOW_INSTANTLY);
        }
    }

    /**
     * Also resets the Reader's book-end panel flag. If anything here throws, for instance because
     * the popup was never built, a fresh popup is built.
     */
    public void hideSelectionMenu(boolean animate) {
        try {
            Reader.Instance.isShowBookEndControlPanel = false;

            if (animate) {
                baseVisibilityHandler.sendEmptyMessage(VisibilityAction.HIDE_ANIMATED_ALPHA);
            } else {
                baseVisibilityHandler.sendEmptyMessage(VisibilityAction.HIDE_INSTANTLY);
            }

            if (popuSelectionMenu.isShowing())
                popuSelectionMenu.dismiss();
        } catch (Exception e) {
            initBasePopuWindow();
        }
    }


    /**
     * Length in milliseconds of the fade and slide animations.
     */
    private int mAnimationDuration = 500;

    /**
     * Message codes understood by baseVisibilityHandler.
     */
    private interface VisibilityAction {
        int SHOW_ANIMATED_ALPHA = 0;
        int SHOW_INSTANTLY = 1;
        int HIDE_ANIMATED_ALPHA = 2;
        int HIDE_INSTANTLY = 3;
        int SHOW_ANIMATED_TRANSLATE = 4;
        int HIDE_ANIMATED_TRANSLATE = 5;
    }

    /**
     * The no-argument Handler constructor ties this handler to the Looper of the thread that loads
     * the class, and messages are handled there after the posting call returns. Exceptions thrown
     * while handling a message are printed and dropped.
     */
    private Handler baseVisibilityHandler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case VisibilityAction.SHOW_ANIMATED_ALPHA:
                        fade(baseLayout, View.VISIBLE, 0.0f, 1.0f);
                        break;

                    case VisibilityAction.SHOW_INSTANTLY:
                        baseLayout.setVisibility(View.VISIBLE);
                        break;

                    case VisibilityAction.HIDE_ANIMATED_ALPHA:
                        fade(baseLayout, View.GONE, 1.0f, 0.0f);
                        break;

                    case VisibilityAction.HIDE_INSTANTLY:
                        baseLayout.setVisibility(View.GONE);
                        break;
                    // SHOW_ANIMATED_TRANSLATE starts baseLayout one display width to the right and
                    // slides it into place.
                    case VisibilityAction.SHOW_ANIMATED_TRANSLATE:
                        slide(baseLayout,
                                View.VISIBLE,
                                Reader.Instance.getWindowManager().getDefaultDisplay().getWidth
                                        (),
                                0);
                        break;
                    case VisibilityAction.HIDE_ANIMATED_TRANSLATE:
                        slide(baseLayout,
                                View.GONE,
                                0,
                                Reader.Instance.getWindowManager().getDefaultDisplay().getWidth
                                        ());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Animates the view from the given offsets back to its laid-out position, since both end
     * values are 0. The new visibility is set as soon as the animation starts.
     */
    private void slide(View v,
                       int state,
                       float fromXDelta,
                       float fromYDelta) {
        // both offsets animate to 0
        TranslateAnimation translate = new TranslateAnimation(fromXDelta, 0, fromYDelta, 0);
        translate.setDuration(mAnimationDuration);
        v.startAnimation(translate);
        v.setVisibility(state);
    }

    /**
     * Runs an alpha animation between the two values over mAnimationDuration and applies the new
     * visibility at once, without waiting for the animation to end.
     */
    private void fade(View v, int state, float fromAlpha, float toAlpha) {
        Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(mAnimationDuration);
        v.startAnimation(alpha);
        v.setVisibility(state);
    }

}
