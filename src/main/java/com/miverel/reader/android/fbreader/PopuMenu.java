/*
 * Builds and drives the reading screen's pop-up menu. It has a bottom panel with a seek bar row
 * and a grid of up to five action cells, and a top bar with close, bookmark and book-city buttons.
 * One eagerly created instance owns both PopupWindows. showBaseMenu rebuilds the grid, the seek
 * bar and the top bar, applies the colour profile, records the current reading position and shows
 * both windows. Dismissing the bottom window also dismisses the top one through its dismiss
 * listener. Taps run actions by id on the ReaderApp, the seek bar either jumps between pages or
 * sets brightness depending on seekBarFun, and show and hide changes go through Handler messages
 * coded by VisibilityAction.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.LightAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.SleepAction;
import com.miverel.reader.fbreader.fbreader.autoTurnPageAction;
import com.miverel.reader.fbreader.library.BookSelectTxt;
import com.miverel.reader.fbreader.library.Bookmark;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.library.ZLibrary;
import com.miverel.reader.zlibrary.core.resources.ZLResource;
import com.miverel.reader.zlibrary.core.view.ZLView;
import com.miverel.reader.zlibrary.text.view.ZLTextFixedPosition;
import com.miverel.reader.zlibrary.text.view.ZLTextView;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;
import com.miverel.singlebook.tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton whose constructor inflates layouts from Reader.Instance and reads the current
 * ZLTextView. The class must therefore first be touched after the reader activity exists and a
 * text view is current. Its Handlers are built during that construction, so they bind to the
 * Looper of the thread that loads the class.
 */
public final class PopuMenu {
    /**
     * Page start recorded by showBaseMenu. The navigation mode's right button returns to it, so it
     * only holds a position after the menu has been shown once.
     */
    ZLTextFixedPosition cursor;
    private static final int FIRST_PAGE_ROW_NUM = 1;
    /**
     * Sets both the grid's column count and the cap on how many cells initBaseMenuData adds, so
     * all shown actions fit in one row.
     */
    private static final int FIRST_PAGE_COLUMNS_NUM = 5;
    /**
     * Created during class initialisation rather than on the first getInstance call, so any setup
     * failure surfaces when the class loads.
     */
    private static PopuMenu ourInstance = new PopuMenu();
    private PopupWindow basePopuMenu;
    private GridView baseGridView;
    private LinearLayout topLayout, baseLayout, subLayout;
    private PopupWindow topPopuMenu;
    private TextView title1, title2, title3, bookname;
    private Button topBottom0, topBottom1, topBottom2, topBottom3;
    private int titleIndex = 0;
    public static final String LIGHT = "LIGHT";
    public static final String NAVIGATION = "NAVIGATION";
    /**
     * Key handling attached to the grid. Every event is consumed (returns true), including key-up,
     * so keys do not reach the activity while the grid has focus. Only a Back or Menu press closes
     * the bottom window, and only while it is showing.
     */
    private View.OnKeyListener onkeybase = new View.OnKeyListener() {

        @Override
        public boolean onKey(View arg0, int key, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {// 只处理按下的事件
                return true;
            }
            switch (key) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_MENU:
                    if (basePopuMenu.isShowing()) {
                        hideBaseMenu(false);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Vertical offset for the top bar. It is measured once in showBaseMenu and cached; 0 means it
     * has not been measured yet.
     */
    private int notificationBarHeight = 0;

    public static PopuMenu getInstance() {
        return ourInstance;
    }

    private PopuMenu() {
        initBasePopuWindow();
        initTopPopuWindow();
    }

    public PopupWindow getBasePopuMenu() {
        return basePopuMenu;
    }

    public PopupWindow getSubPopuMenu() {
        return null;
    }

    /**
     * Inflates a fresh top bar and builds a new PopupWindow on each call. showBaseMenu calls it on
     * every show, so the book name and the bookmark button's look and action reflect the page
     * shown when the menu opens.
     */
    private void initTopPopuWindow() {
        topLayout = (LinearLayout) Reader.Instance.getLayoutInflater().inflate(R.layout.reader_popumenu_top, null);
        topLayout.setBackgroundColor(0xF0F0F4ED);
        topBottom0 = (Button) (topLayout.findViewById(R.id.close));
        topBottom1 = (Button) (topLayout.findViewById(R.id.addboommark));
        topBottom2 = (Button) (topLayout.findViewById(R.id.toclistbot));
        topBottom3 = (Button) (topLayout.findViewById(R.id.openselect));
        topBottom3.setVisibility(View.GONE);
        bookname = (TextView) (topLayout.findViewById(R.id.bookname));
        topPopuMenu = new PopupWindow(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topPopuMenu.setOutsideTouchable(false);
        final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        bookname.setText(tools.getInstance(Reader.Instance).getBookName());
        topBottom0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBaseMenu(false);
                readerapp.doAction("quit");

            }
        });
        // For the book file named iydbiji.txt the bookmark button is hidden. For any other book
        // its icon and action depend on whether the current page already has bookmarks.
        if (!readerapp.Model.Book.File.getName(false).equals("iydbiji.txt")) {
            // Captured once here, so the delete handler removes exactly the bookmarks found when
            // this bar was built.
            final List<Bookmark> marklist = readerapp.BookTextView.myCurrentPage.getPageBookmark();
            if (marklist.size() > 0) {
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_markdel_btn);
                topBottom1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes the menu first, then deletes each bookmark on the page and each
                        // selection record. getPageSelectTxtData is called before the loop reads
                        // selectTxtslist.
                        hideBaseMenu(false);
                        finish();
                        for (Bookmark bookmark : marklist) {
                            bookmark.delete();
                        }
                        readerapp.BookTextView.myCurrentPage.getPageSelectTxtData();
                        for (BookSelectTxt selectTxt : readerapp.BookTextView.myCurrentPage.selectTxtslist) {
                            selectTxt.delete();
                        }
                        // Repaints so the deleted marks no longer appear on the page.
                        readerapp.repaintView();
                    }
                });
            } else {
                // Page has no bookmark: the button runs the fun_00 action instead of deleting
                // anything.
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_mark_btn);
                topBottom1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hideBaseMenu(false);
                        finish();
                        readerapp.doAction("fun_00");
                    }
                });
            }
            topBottom1.setVisibility(Button.VISIBLE);
        } else {
            topBottom1.setVisibility(Button.GONE);
        }
        // Like the other buttons, it closes the menu before running its action so the popup is
        // gone when the target screen or action takes over.
        topBottom2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBaseMenu(false);
                finish();
                readerapp.GoToBookCity(1);

            }
        });
        // The button is set GONE above, but it still gets a listener that opens the file selection
        // tools if it is ever made visible.
        topBottom3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBaseMenu(false);
                finish();
                readerapp.openFileSelectTools();
            }
        });
        topPopuMenu.update();
    }

    /**
     * Recolours both bars for the active colour profile: the profile named defaultDark selects
     * night backgrounds and grey text, and any other profile selects the day set. It must run
     * after initTopPopuWindow and intiseekdata, since it restyles the views those calls just
     * built. The seek bar buttons are restyled only for the mode in seekBarFun, with the left
     * button touched only in LIGHT.
     */
    public void updateColorProfile() {
        final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        Button left = ((Button) baseLayout.findViewById(R.id.left_button));
        Button right = ((Button) baseLayout.findViewById(R.id.right_button));
        TextView lefttext = (TextView) baseLayout.findViewById(R.id.lefttext);
        TextView centertext = (TextView) (baseLayout.findViewById(R.id.centertext));
        TextView righttext = (TextView) (baseLayout.findViewById(R.id.righttext));
        SeekBar slider = (SeekBar) (baseLayout.findViewById(R.id.progress));

        if (readerapp.getColorProfileName().equals("defaultDark")) {
            topLayout.setBackgroundColor(0xF0424242);
            topBottom0.setBackgroundResource(R.drawable.reader_top_back_night);
            topBottom2.setBackgroundResource(R.drawable.ic_menu_fun_bookcity_night);

            bookname.setTextColor(0xff848484);
            // Repeats the page bookmark check so the night icon matches the add or delete action
            // that initTopPopuWindow wired.
            final List<Bookmark> marklist = readerapp.BookTextView.myCurrentPage.getPageBookmark();
            if (marklist.size() > 0) {
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_markdel_night_btn);
            } else {
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_mark_night_btn);
            }
            baseLayout.setBackgroundColor(0xF0424242);
            if (seekBarFun.equals(LIGHT)) {
                left.setBackgroundResource(R.drawable.light_button_night_left);
                right.setBackgroundResource(R.drawable.light_button_night_right);
            }
            if (seekBarFun.equals(NAVIGATION)) {
                right.setBackgroundResource(R.drawable.reader_bottom_night_rightbutton);
            }
            // The grid selector is swapped together with the background so the pressed-cell
            // highlight matches the profile.
            baseGridView.setSelector(R.drawable.reader_menu_grid_select_night_bg);
            lefttext.setTextColor(0xff848484);
            centertext.setTextColor(0xff848484);
            righttext.setTextColor(0xff848484);
        } else {
            topLayout.setBackgroundColor(0xF0F0F4ED);
            topBottom0.setBackgroundResource(R.drawable.reader_top_back);
            topBottom2.setBackgroundResource(R.drawable.ic_menu_fun_bookcity);

            bookname.setTextColor(0xff000000);
            final List<Bookmark> marklist = readerapp.BookTextView.myCurrentPage.getPageBookmark();
            if (marklist.size() > 0) {
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_markdel_btn);
            } else {
                topBottom1.setBackgroundResource(R.drawable.reader_topmenu_mark_btn);
            }

            baseLayout.setBackgroundColor(0xF0F0F4ED);
            baseGridView.setSelector(R.drawable.reader_menu_grid_select_bg);
            if (seekBarFun.equals(LIGHT)) {
                left.setBackgroundResource(R.drawable.light_button_left);
                right.setBackgroundResource(R.drawable.light_button_right);
            }
            if (seekBarFun.equals(NAVIGATION)) {
                right.setBackgroundResource(R.drawable.reader_bottom_rightbutton);
            }
            lefttext.setTextColor(0xff000000);
            centertext.setTextColor(0xff000000);
            righttext.setTextColor(0xff000000);
        }
    }

    /**
     * Seek bar mode, LIGHT or NAVIGATION; any other value leaves the row's buttons and listeners
     * as they were. This initializer runs before the constructor body, so the first intiseekdata
     * call from the constructor sees NAVIGATION.
     */
    private String seekBarFun = NAVIGATION;

    /**
     * Switches the mode and rewires the seek bar at once. Colours for the new mode come only from
     * a later updateColorProfile call.
     */
    public void setSeekBarFun(String fun) {
        seekBarFun = fun;
        intiseekdata();
    }

    /**
     * Inflates the bottom panel and wires its seek bar, grid and window. intiseekdata can run
     * before the grid is looked up because it only touches the seek bar row.
     */
    private void initBasePopuWindow() {
        final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        LayoutInflater inflater = (LayoutInflater) Reader.Instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        baseLayout = (LinearLayout) inflater.inflate(R.layout.reader_popumenu_bottom, null);
        intiseekdata();
        baseGridView = (GridView) baseLayout.findViewById(R.id.GridView01);
        baseGridView.setNumColumns(FIRST_PAGE_COLUMNS_NUM);
        baseGridView.setGravity(Gravity.CENTER);
        baseGridView.setVerticalSpacing(10);
        baseGridView.setHorizontalSpacing(10);
        baseGridView.setOnKeyListener(onkeybase);
        initBaseMenuData();
        basePopuMenu = new PopupWindow(baseLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        basePopuMenu.setOutsideTouchable(false);
        // A background drawable is set because PopupWindow needs one to close on Back. Focus lets
        // the grid's key listener receive keys.
        basePopuMenu.setBackgroundDrawable(new BitmapDrawable());
        basePopuMenu.setFocusable(true);
        // A touch with y below 0 lies above the window's top edge, so tapping the page above the
        // panel closes the menu. Returning false lets the window still handle the event.
        basePopuMenu.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getY() < 0) {
                    finish();
                }
                return false;
            }
        });
        // This listener is where the top bar gets hidden and dismissed, so any path that closes
        // the bottom window closes the top one too. It also clears the forced non-fullscreen flag
        // that showBaseMenu adds when the same option is on.
        basePopuMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (ZLAndroidApplication.Instance().ShowStatusBarWhenMenuIsActiveOption.getValue()) {
                    Reader.Instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }

                topVisibilityHandler.sendEmptyMessage(VisibilityAction.HIDE_ANIMATED);
                if (topPopuMenu.isShowing()) {
                    topPopuMenu.dismiss();
                }
            }
        });
        basePopuMenu.update();
    }

    /**
     * Configures the seek bar row for seekBarFun. In NAVIGATION, slider positions map to pages
     * (progress = page - 1, max = pages - 1), the row shows the chapter name and a percentage, and
     * the right button returns to cursor. In LIGHT, the slider covers brightness 0 to 100 and the
     * left and right buttons step it by 10. Listeners are replaced on each call, so repeated calls
     * do not stack handlers.
     */
    private void intiseekdata() {
        final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        Button left = ((Button) baseLayout.findViewById(R.id.left_button));
        Button right = ((Button) baseLayout.findViewById(R.id.right_button));
        TextView lefttext = (TextView) baseLayout.findViewById(R.id.lefttext);
        TextView centertext = (TextView) (baseLayout.findViewById(R.id.centertext));
        TextView righttext = (TextView) (baseLayout.findViewById(R.id.righttext));
        final SeekBar slider = (SeekBar) (baseLayout.findViewById(R.id.progress));


        if (seekBarFun.equals(NAVIGATION)) {
                left.setVisibility(Button.GONE);
                right.setVisibility(Button.VISIBLE);
                centertext.setVisibility(Button.GONE);
                lefttext.setVisibility(Button.VISIBLE);
                righttext.setVisibility(Button.VISIBLE);
                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Page 1 uses gotoHome rather than gotoPage. Nothing moves if the current view
                    // is not a ZLTextView.
                    private void gotoPage(int page) {
                        ZLView view = ZLApplication.Instance().getCurrentView();
                        if (view instanceof ZLTextView) {
                            final ZLTextView textView = (ZLTextView) view;
                            if (page == 1) {
                                textView.gotoHome();
                            } else {
                                textView.gotoPage(page);
                            }
                            ZLApplication.Instance().repaintView();
                        }
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int rawProgress, boolean fromUser) {
                        if (fromUser) {
                            final int page = seekBar.getProgress() + 1;
                            final int pagesNumber = seekBar.getMax() + 1;
                            // Percentage at the selected page. For example, max 199 (200 pages)
                            // and progress 49 give page 50 and 50*100/200 = 25.00. Page 1 is
                            // forced to 0.00 instead of 0.50.
                            double p = (double) page * 100 / (double) pagesNumber;
                            DecimalFormat df = new DecimalFormat("##0.00");
                            String s1 = page == 1 ? "0.00" : df.format(p);
                            lefttext.setText(readerapp.getTocName());
                            righttext.setText(
                                (ZLResource.resource("PopuMenu").getResource("allBook")
                                    .getValue())
                                    + s1 + "%");
                            right.setEnabled(true);

                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, jumps to the selected page first and then refreshes the
                        // chapter label, so it names the chapter of the new position.
                        final int page = seekBar.getProgress() + 1;
                        final int pagesNumber = seekBar.getMax() + 1;
                        double p = (double) page * 100 / (double) pagesNumber;
                        DecimalFormat df = new DecimalFormat("##0.00");
                        String s1 = page == 1 ? "0.00" : df.format(p);
                        gotoPage(page);
                        lefttext.setText(readerapp.getTocName());
                        righttext.setText(
                            (ZLResource.resource("PopuMenu").getResource("allBook")
                                .getValue())
                                + s1 + "%");
                        right.setEnabled(true);


                    }
                });
                // Cast without a check, so setting up NAVIGATION requires the current view to be a
                // ZLTextView. The slider is seeded from the current page, e.g. page 12 of 300
                // gives max 299 and progress 11.
                final ZLTextView textView = (ZLTextView) ZLApplication.Instance().getCurrentView();
                int page = textView.computeCurrentPage();
                int pagesNumber = textView.computePageNumber();
                slider.setMax(pagesNumber - 1);
                slider.setProgress(page - 1);
                DecimalFormat df = new DecimalFormat("##0.00");
                double p = ((double) page * 100) / (double) pagesNumber;
                final String s = page == 1 ? "0.00" : df.format(p);
                lefttext.setText(readerapp.getTocName());
                righttext.setText((ZLResource.resource("PopuMenu").getResource("allBook")
                    .getValue())
                    + s + "%");
                right.setText("");
                // 记录进入的位置，退出按钮返回次位置
                right.setEnabled(false);
                // Return button: restores the position recorded in showBaseMenu and repaints. It
                // then rebuilds this row, which re-seeds the slider from the restored page and
                // disables the button again. With a null cursor it only repaints and rebuilds.
                right.setOnClickListener(new View.OnClickListener() {
                    private void gotoBack(ZLTextFixedPosition cursor) {
                        ZLView view = ZLApplication.Instance().getCurrentView();
                        if (view instanceof ZLTextView) {
                            final ZLTextView textView = (ZLTextView) view;
                            if (cursor != null) {
                                textView.gotoPosition(cursor);
                            }
                            ZLApplication.Instance().repaintView();
                            intiseekdata();
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        gotoBack(cursor);
                    }
                });
        }
        if (seekBarFun.equals(LIGHT)) {
            centertext.setVisibility(Button.VISIBLE);
            left.setVisibility(Button.VISIBLE);
            right.setVisibility(Button.VISIBLE);
            // LIGHT sets the day right-button background here; updateColorProfile replaces it with
            // the night one when needed.
            right.setBackgroundResource(R.drawable.light_button_right);
            right.setText("");
            right.setEnabled(true);
            lefttext.setVisibility(Button.GONE);
            righttext.setVisibility(Button.GONE);
            // A range of 0 to 100 matches the brightness value read and written through ZLibrary,
            // so progress equals brightness.
            slider.setMax(100);
            slider.setProgress(ZLibrary.Instance().getScreenBrightness());
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int rawProgress, boolean fromUser) {
                    if (fromUser) {
                        // The slider is set back to the stored brightness rather than left at the
                        // raw drag position, so it shows whatever value ZLibrary keeps after the
                        // write.
                        ZLibrary.Instance().setScreenBrightness(rawProgress);
                        slider.setProgress(ZLibrary.Instance().getScreenBrightness());
                        centertext.setText((ZLResource.resource("PopuMenu").getResource("brightness")
                            .getValue())
                            + ZLibrary.Instance().getScreenBrightness() + "");

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            centertext.setText(
                (ZLResource.resource("PopuMenu").getResource("brightness").getValue())
                    + ZLibrary.Instance().getScreenBrightness() + "");
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps down by 10; for example, 55 requests 45. The label and slider are then
                    // re-read from ZLibrary, so they follow the stored value rather than the
                    // request.
                    ZLibrary.Instance().setScreenBrightness(ZLibrary.Instance().getScreenBrightness() - 10);
                    centertext.setText((ZLResource.resource("PopuMenu").getResource("brightness")
                        .getValue())
                        + ZLibrary.Instance().getScreenBrightness() + "");
                    slider.setProgress(ZLibrary.Instance().getScreenBrightness());

                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps up by 10, with the same read-back as the left button.
                    ZLibrary.Instance().setScreenBrightness(ZLibrary.Instance().getScreenBrightness() + 10);
                    centertext.setText((ZLResource.resource("PopuMenu").getResource("brightness")
                        .getValue())
                        + ZLibrary.Instance().getScreenBrightness() + "");
                    slider.setProgress(ZLibrary.Instance().getScreenBrightness());
                }
            });
        }
    }

    // 底部九宫格图标文字数据
    private void initBaseMenuData() {
        // Builds one map per grid cell with keys PlainItem, MenuItem, ItemText and ItemImage.
        // MenuAdapter reads the text and image, and ItemClickListener reads PlainItem.
        ArrayList<HashMap<String, Object>> baseImageItem = new ArrayList<HashMap<String, Object>>();
        HashMap<MenuItem, ZLApplication.Menubar.PlainItem> mens = ((ZLAndroidApplication) Reader.Instance.getApplication()).myMainWindow
            .getMenuItems();
        ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        boolean isneight = readerapp.getColorProfileName().equals("defaultDark");
        // Refreshes each MenuItem's visibility first: an item is visible only if its action is
        // both visible and enabled. The next loop skips every item this leaves hidden.
        for (HashMap.Entry<MenuItem, ZLApplication.Menubar.PlainItem> ent : mens.entrySet()) {
            final String actionId = ent.getValue().getActionId();
            ent.getKey().setVisible(readerapp.isActionVisible(actionId) && readerapp.isActionEnabled(actionId));
        }
        int index = 0;
        // The grid follows the map's iteration order, the order the items were added in. The
        // first five visible entries met are the ones shown.
        for (HashMap.Entry<MenuItem, ZLApplication.Menubar.PlainItem> ent : mens.entrySet()) {
            // 添加一个元素
            HashMap<String, Object> map = new HashMap<String, Object>();
            final ZLApplication.Menubar.PlainItem pi = ent.getValue();
            final MenuItem pm = ent.getKey();
            if (!ent.getKey().isVisible()) {
                continue;
            }
            map.put("PlainItem", ent.getValue());
            map.put("MenuItem", ent.getKey());
            // The autorotate label is chosen from the current AutoOrientationOption value.
            if (pi.getActionId().equals("autorotate")) {
                if (ZLAndroidApplication.Instance().AutoOrientationOption.getValue()) {
                    map.put("ItemText", "关闭转屏");
                } else {
                    map.put("ItemText", "自动转屏");
                }
            } else if (pi.getActionId().equals("fun_11_0")) {

                // The fun_11_0 label is chosen by TurnPageTimeOption from 0, 10000, 20000 and
                // 30000. Any other value puts no ItemText into the map.
                if (autoTurnPageAction.TurnPageTimeOption.getValue() == 0) {
                    map.put("ItemText", "10秒翻页");
                } else if (autoTurnPageAction.TurnPageTimeOption.getValue() == 10000) {
                    map.put("ItemText", "20秒翻页");

                } else if (autoTurnPageAction.TurnPageTimeOption.getValue() == 20000) {
                    map.put("ItemText", "30秒翻页");
                } else if (autoTurnPageAction.TurnPageTimeOption.getValue() == 30000) {
                    map.put("ItemText", "手动翻页");
                }

            } else {
                map.put("ItemText", pm.getTitle());
            }
            int icon = 0;
            // Icon name derived from the action id, e.g. fun_02_1 gives ic_menu_fun_02_1, which
            // the chain below maps to a drawable.
            String title = "ic_menu_" + pi.getActionId().toLowerCase();
            // 带参数的图标
            if (pi.getActionId().equals("fun_16")) {
                // fun_16 appends SleepAction.breakreminderOption, e.g. a value of 2 gives
                // ic_menu_fun_16_2.
                title = "ic_menu_" + pi.getActionId().toLowerCase() + "_"
                    + SleepAction.breakreminderOption.getValue();
            }
            // 带参数的图标
            if (pi.getActionId().equals("fun_11_0")) {
                // With TurnPageTimeOption at 0, the fun_11_0 cell uses the ic_menu_fun_11_1 image
                // instead of its own.
                if (autoTurnPageAction.TurnPageTimeOption.getValue() == 0) {
                    title = "ic_menu_fun_11_1";
                }
            }
            // 带参数的图标
            if (pi.getActionId().equals("fun_15")) {
                // fun_15 appends LightAction.bgLightOption, e.g. 1 gives ic_menu_fun_15_1, which
                // has a night variant below.
                title = "ic_menu_" + pi.getActionId().toLowerCase() + "_"
                    + LightAction.bgLightOption.getValue();
            }
            try {
                if (title.equals("ic_menu_rotate")) {

                    // The rotate icon follows the current screen shape. Portrait or square (height
                    // >= width) picks ic_menu_rotate and landscape picks ic_menu_rotate_1, each
                    // with a night variant.
                    Display localDisplay = Reader.Instance.getWindow().getWindowManager().getDefaultDisplay();
                    int heightPixels = localDisplay.getHeight();
                    int widthPixels = localDisplay.getWidth();

                    if (heightPixels >= widthPixels) {
                        if (isneight) {
                            icon = R.drawable.ic_menu_rotate_night;

                        } else {
                            icon = R.drawable.ic_menu_rotate;
                        }

                    } else {
                        if (isneight) {
                            icon = R.drawable.ic_menu_rotate_1_night;

                        } else {
                            icon = R.drawable.ic_menu_rotate_1;
                        }
                    }
                } else if (title.equals("ic_menu_more")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_more_night;
                    } else {
                        icon = R.drawable.ic_menu_more;
                    }

                } else if (title.equals("ic_menu_fun_041")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_fun_041_night;
                    } else {
                        icon = R.drawable.ic_menu_fun_041;
                    }

                } else if (title.equals("ic_menu_fun_18_01")) {
                    icon = R.drawable.ic_menu_fun_18_01;
                } else if (title.equals("ic_menu_autorotate")) {
                    icon = R.drawable.ic_menu_autorotate;
                } else if (title.equals("ic_menu_quit")) {
                    icon = R.drawable.ic_menu_quit;
                } else if (title.equals("ic_menu_fun_00")) {
                    icon = R.drawable.ic_menu_fun_00;
                } else if (title.equals("ic_menu_fun_01")) {
                    icon = R.drawable.ic_menu_fun_01;
                } else if (title.equals("ic_menu_fun_02_0")) {
                    icon = R.drawable.ic_menu_fun_02_0;
                } else if (title.equals("ic_menu_fun_02_1")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_fun_02_1_night;
                    } else {
                        icon = R.drawable.ic_menu_fun_02_1;
                    }
                } else if (title.equals("ic_menu_fun_03")) {
                    icon = R.drawable.ic_menu_fun_03;
                } else if (title.equals("ic_menu_fun_04")) {
                    icon = R.drawable.ic_menu_fun_04;
                } else if (title.equals("ic_menu_fun_05")) {
                    icon = R.drawable.ic_menu_fun_05;
                } else if (title.equals("ic_menu_fun_06")) {
                    icon = R.drawable.ic_menu_fun_06;
                } else if (title.equals("ic_menu_fun_07")) {
                    icon = R.drawable.ic_menu_fun_07;
                } else if (title.equals("ic_menu_fun_08")) {
                    icon = R.drawable.ic_menu_fun_08;
                } else if (title.equals("ic_menu_fun_09")) {
                    icon = R.drawable.ic_menu_fun_09;
                } else if (title.equals("ic_menu_fun_10_0")) {
                    icon = R.drawable.ic_menu_fun_10_0;
                } else if (title.equals("ic_menu_fun_10_1")) {
                    icon = R.drawable.ic_menu_fun_10_1;
                } else if (title.equals("ic_menu_fun_11_0")) {
                    icon = R.drawable.ic_menu_fun_11_0;
                } else if (title.equals("ic_menu_fun_11_1")) {
                    icon = R.drawable.ic_menu_fun_11_1;
                } else if (title.equals("ic_menu_fun_12_0")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_fun_12_0_night;
                    } else {
                        icon = R.drawable.ic_menu_fun_12_0;
                    }
                } else if (title.equals("ic_menu_fun_12_1")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_fun_12_1_night;
                    } else {
                        icon = R.drawable.ic_menu_fun_12_1;
                    }
                } else if (title.equals("ic_menu_fun_13")) {
                    icon = R.drawable.ic_menu_fun_13;
                } else if (title.equals("ic_menu_fun_14_0")) {
                    icon = R.drawable.ic_menu_fun_14_0;
                } else if (title.equals("ic_menu_fun_14_1")) {
                    icon = R.drawable.ic_menu_fun_14_1;
                } else if (title.equals("ic_menu_fun_15")) {
                    icon = R.drawable.ic_menu_fun_15;
                } else if (title.equals("ic_menu_fun_15_0")) {
                    icon = R.drawable.ic_menu_fun_15_0;
                } else if (title.equals("ic_menu_fun_15_1")) {
                    if (isneight) {
                        icon = R.drawable.ic_menu_fun_15_1_night;
                    } else {
                        icon = R.drawable.ic_menu_fun_15_1;
                    }
                } else if (title.equals("ic_menu_fun_15_2")) {
                    icon = R.drawable.ic_menu_fun_15_2;
                } else if (title.equals("ic_menu_fun_15_3")) {
                    icon = R.drawable.ic_menu_fun_15_3;
                } else if (title.equals("ic_menu_fun_16")) {
                    icon = R.drawable.ic_menu_fun_16;
                } else if (title.equals("ic_menu_fun_16_0")) {
                    icon = R.drawable.ic_menu_fun_16_0;
                } else if (title.equals("ic_menu_fun_16_1")) {
                    icon = R.drawable.ic_menu_fun_16_1;
                } else if (title.equals("ic_menu_fun_16_2")) {
                    icon = R.drawable.ic_menu_fun_16_2;
                } else if (title.equals("ic_menu_fun_16_3")) {
                    icon = R.drawable.ic_menu_fun_16_3;
                } else if (title.equals("ic_menu_fun_16_4")) {
                    icon = R.drawable.ic_menu_fun_16_4;
                } else if (title.equals("ic_menu_fun_17_0")) {
                    icon = R.drawable.ic_menu_fun_17_0;
                } else if (title.equals("ic_menu_fun_17_1")) {
                    icon = R.drawable.ic_menu_fun_17_1;
                } else if (title.equals("ic_menu_fun_18_0")) {
                    icon = R.drawable.ic_menu_fun_18_0;
                } else if (title.equals("ic_menu_fun_18_1")) {
                    icon = R.drawable.ic_menu_fun_18_1;
                } else {
                    // Names not listed above are resolved by reflection on R.drawable. A missing
                    // field throws NoSuchFieldException, which is caught below and leaves icon at
                    // 0.
                    icon = R.drawable.class.getField(title).getInt(null);
                }
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
            // Fallback: icon 0 from a failed lookup, or a MenuItem with no icon, shows
            // ic_menu_fun_00 so that no cell is left without an image.
            if (pm.getIcon() == null || icon == 0) {
                icon = R.drawable.ic_menu_fun_00;
            }
            map.put("ItemImage", icon);// 添加图像资源的ID
            baseImageItem.add(map);
            // Only cells actually added are counted, because hidden items continue before this
            // point. With fewer than five visible items the row has fewer cells.
            index++;
            // 只显示5个功能，不加分页效果
            if (index >= FIRST_PAGE_COLUMNS_NUM) {
                break;
            }
        }
        // A new adapter on each call replaces the grid's contents, and the click listener is
        // replaced with it.
        baseGridView.setAdapter(new MenuAdapter(baseImageItem));
        baseGridView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * Adapter over the cell maps built by initBaseMenuData. A null list leaves it with the empty
     * default list, so getCount returns 0.
     */
    private  final class MenuAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public MenuAdapter(ArrayList<HashMap<String, Object>> baseImageItem) {
            if (baseImageItem != null) {
                list = baseImageItem;
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when one is given and inflates only for new cells. Colours
            // are set on every bind, so a recycled cell picks up the current profile.
            View itemView = null;
            if (convertView != null) {
                itemView = convertView;
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_popumenu_item, parent,
                    false);

            }
            ImageView image = (ImageView) itemView.findViewById(R.id.ItemImage);
            TextView txt = (TextView) itemView.findViewById(R.id.ItemText);
            ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
            boolean isneight = readerapp.getColorProfileName().equals("defaultDark");
            HashMap<String, Object> currentData = (HashMap<String, Object>) getItem(position);
            txt.setText((String) currentData.get("ItemText"));
            image.setBackgroundResource((Integer) currentData.get("ItemImage"));
            if (isneight) {
                txt.setTextColor(0xff848484);
            } else {
                txt.setTextColor(0xff8cc74a);
            }
            return itemView;
        }

    }

    /**
     * Runs the tapped cell's action, then refreshes visibility for all menu items. For the listed
     * ids (font size and several fun_ ids) the menu stays open and the grid is rebuilt so labels
     * and icons reflect the changed option. fun_12_0, fun_12_1 and fun_15 also recolour both bars,
     * and any other action closes the menu.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 获取Item项的内容
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            ZLApplication.Menubar.PlainItem menuitem = (ZLApplication.Menubar.PlainItem) item.get("PlainItem");
            ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
            readerapp.doAction(menuitem.getActionId());

            // 设置可用与否
            HashMap<MenuItem, ZLApplication.Menubar.PlainItem> mens = ((ZLAndroidApplication) Reader.Instance.getApplication()).myMainWindow
                .getMenuItems();
            for (HashMap.Entry<MenuItem, ZLApplication.Menubar.PlainItem> ent : mens.entrySet()) {
                final String actionId = ent.getValue().getActionId();
                ent.getKey().setVisible(readerapp.isActionVisible(actionId) && readerapp.isActionEnabled(actionId));
            }
            if (menuitem.getActionId().equals("increaseFont") || menuitem.getActionId().equals("decreaseFont")
                || menuitem.getActionId().equals("fun_09") || menuitem.getActionId().equals("fun_12_0")
                || menuitem.getActionId().equals("fun_12_1") || menuitem.getActionId().equals("fun_04")
                || menuitem.getActionId().equals("fun_05") || menuitem.getActionId().equals("fun_06")
                || menuitem.getActionId().equals("fun_07") || menuitem.getActionId().equals("fun_08")
                || menuitem.getActionId().equals("fun_15")) {
                if (basePopuMenu.isShowing()) {
                    initBaseMenuData();
                }
                if (menuitem.getActionId().equals("fun_12_0") || menuitem.getActionId().equals("fun_12_1")
                    || menuitem.getActionId().equals("fun_15")) {
                    updateColorProfile();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Closes without animation; the bottom window's dismiss listener then hides the top bar.
     */
    public void finish() {
        hideBaseMenu(false);
    }

    /**
     * Order matters. The grid and seek bar are rebuilt, then the top bar is rebuilt, and only then
     * are they recoloured, since updateColorProfile styles the views those steps create. The page
     * start is recorded before showing so the navigation return button can go back to where
     * reading was when the menu opened. The animated flag only selects which visibility messages
     * are sent; both windows are shown either way.
     */
    public void showBaseMenu(boolean animated) {
       
        // When the option is set, the status bar is forced visible while the menu is up; the
        // dismiss listener clears the flag.
        if (ZLAndroidApplication.Instance().ShowStatusBarWhenMenuIsActiveOption.getValue()) {
            Reader.Instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
       
        initBaseMenuData();
        setSeekBarFun(NAVIGATION);
        intiseekdata();
        initTopPopuWindow();
        updateColorProfile();
        final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
        // Records the current page start as a ZLTextFixedPosition for the return button in the
        // seek bar row.
        cursor = new ZLTextFixedPosition(readerapp.BookTextView.getStartCursor());
        basePopuMenu.showAtLocation(Reader.Instance.findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Measured on the first show only: the intrinsic height of a system status icon is used as
		// the top bar's offset from the top, minus 3 pixels.
		if(notificationBarHeight == 0){
			Drawable d = Reader.Instance.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
			notificationBarHeight = d.getIntrinsicHeight();
		}
		topPopuMenu.showAtLocation(Reader.Instance.findViewById(R.id.main_view), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, notificationBarHeight - 3);

        // Visibility messages are sent after both windows are shown, so any fade runs on views
        // that are already attached.
        baseVisibilityHandler.sendEmptyMessage(animated ? VisibilityAction.SHOW_ANIMATED : VisibilityAction.SHOW_INSTANTLY);
        topVisibilityHandler.sendEmptyMessage(animated ? VisibilityAction.SHOW_ANIMATED : VisibilityAction.SHOW_INSTANTLY);
    }

    /**
     * Sends the hide message and dismisses the bottom panel only; the top bar is closed by the
     * dismiss listener. If anything throws, both windows are rebuilt from scratch so the next show
     * works on fresh views.
     */
    public void hideBaseMenu(boolean animated) {
        try {
            baseVisibilityHandler.sendEmptyMessage(
                animated ? VisibilityAction.HIDE_ANIMATED : VisibilityAction.HIDE_INSTANTLY);
            if (basePopuMenu.isShowing()) {
                basePopuMenu.dismiss();
            }
        } catch (Exception e) {
            initBasePopuWindow();
            initTopPopuWindow();
        }
    }

/**
 * Maps VisibilityAction codes to either a fade or an instant visibility change of the top bar.
 * Exceptions are printed and swallowed. It is built with the no-argument constructor, so it runs
 * on the Looper of the thread that created the singleton.
 */
private Handler topVisibilityHandler = new Handler() {
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case VisibilityAction.SHOW_ANIMATED:
                    fade(topLayout, View.VISIBLE, 0, 1);
                    break;
                case VisibilityAction.SHOW_INSTANTLY:
                    topLayout.setVisibility(View.VISIBLE);
                    break;
                case VisibilityAction.HIDE_ANIMATED:
                    fade(topLayout, View.GONE, 1, 0);
                    break;
                case VisibilityAction.HIDE_INSTANTLY:
                    topLayout.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
};
    /**
     * Same mapping for the bottom panel, driven by the messages that showBaseMenu and hideBaseMenu
     * send.
     */
    private Handler baseVisibilityHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case VisibilityAction.SHOW_ANIMATED:
                        fade(baseLayout, View.VISIBLE, 0, 1);
                        break;
                    case VisibilityAction.SHOW_INSTANTLY:
                        baseLayout.setVisibility(View.VISIBLE);
                        break;
                    case VisibilityAction.HIDE_ANIMATED:
                        fade(baseLayout, View.GONE, 1, 0);
                        break;
                    case VisibilityAction.HIDE_INSTANTLY:
                        baseLayout.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private Handler subVisibilityHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case VisibilityAction.SHOW_ANIMATED:
                        fade(subLayout, View.VISIBLE, 0, 1);
                        break;
                    case VisibilityAction.SHOW_INSTANTLY:
                        subLayout.setVisibility(View.VISIBLE);
                        break;
                    case VisibilityAction.HIDE_ANIMATED:
                        fade(subLayout, View.GONE, 1, 0);
                        break;
                    case VisibilityAction.HIDE_INSTANTLY:
                        subLayout.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Starts a 500 ms alpha animation and sets the final visibility at once, instead of waiting
     * for the animation to end.
     */
    private void fade(View view, final int vis, float fromAlfa, float toAlfa) {
        AlphaAnimation aa = new AlphaAnimation(fromAlfa, toAlfa);
        aa.setDuration(500);
        view.startAnimation(aa);
        view.setVisibility(vis);
    }

    /**
     * These values are used as Message.what in the visibility handlers.
     */
    private interface VisibilityAction {
        int SHOW_INSTANTLY = 1;
        int SHOW_ANIMATED = 0;
        int HIDE_INSTANTLY = 3;
        int HIDE_ANIMATED = 2;
    }
}
