/*
 * Shows the reader's menu as a full-window grid of icon-and-label cells and runs the action the
 * user picks. onCreate inflates the layout and calls initMenu. initMenu reads the main window's
 * MenuItem-to-PlainItem map and marks each MenuItem visible only when ReaderApp reports its action
 * both visible and enabled. It then turns each visible item into a row for a SimpleAdapter. A grid
 * click runs the action through ReaderApp.doAction, recomputes visibility, and then either
 * rebuilds the grid in place or closes the activity; touches outside the grid and the options-menu
 * callback also close it.
 */
package com.miverel.reader.android.fbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.reader.fbreader.fbreader.LightAction;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.fbreader.fbreader.SleepAction;
import com.miverel.reader.fbreader.fbreader.autoTurnPageAction;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.application.ZLApplication.Menubar;
import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuActivity extends Activity{
    GridView gridview;
    /**
     * Rows for the grid adapter, one per visible menu item, keyed by PlainItem, MenuItem, ItemText
     * and ItemImage; null until initMenu first runs.
     */
    ArrayList<HashMap<String, Object>> lstImageItem;

    int screenHeight = 0;
    int screenWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because requestWindowFeature has to be
        // called before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_menu_dialog);

        // A new activity instance starts with both fields null, so both branches run on each
        // creation; the grid must be found first because initMenu installs its adapter on it.
        if(gridview==null)
        {
            gridview = (GridView) findViewById(R.id.gridview);
        }
        if(lstImageItem==null)
        {
            initMenu();
        }
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Builds one grid cell per visible menu item and installs a fresh adapter. Each call replaces
     * lstImageItem, so calling it again after an action redraws labels and icons in place. Grid
     * order follows the map's iteration order, which is menu order.
     */
    private void initMenu() {
        this.lstImageItem = new ArrayList<HashMap<String, Object>>();
        // This map belongs to the main window, so visibility set on its MenuItems here is shared
        // state that the click listener also rewrites.
        HashMap<MenuItem, Menubar.PlainItem> mens = ((ZLAndroidApplication) getApplication()).myMainWindow.getMenuItems();
        ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
        //设置状态
        for (Map.Entry<MenuItem, Menubar.PlainItem> entry
                : mens.entrySet()) {
            String actionId = entry.getValue().getActionId();
            // An item shows only when its action is both visible and enabled, so a disabled action
            // is hidden rather than greyed out.
            entry.getKey().setVisible(readerapp.isActionVisible(actionId)
                    && readerapp.isActionEnabled(actionId));
        }

        for (Map.Entry<MenuItem, Menubar.PlainItem> entry
                : mens.entrySet()) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            Menubar.PlainItem pi = entry.getValue();
            MenuItem pm = entry.getKey();
            // Hidden items are skipped, and the row map already created for them is dropped.
            if (entry.getKey().isVisible()) {
                map.put("PlainItem", entry.getValue());
                map.put("MenuItem", entry.getKey());
                //一些特殊处理
                if (pi.getActionId().equals("fun_11_0")) {
                    if(autoTurnPageAction.TurnPageTimeOption.getValue() == 0)
                    {
                        map.put("ItemText", "10秒翻页");
                    }
                    else if(autoTurnPageAction.TurnPageTimeOption.getValue() == 10000)
                    {
                        map.put("ItemText", "20秒翻页");
                    }
                    else if(autoTurnPageAction.TurnPageTimeOption.getValue() == 20000)
                    {
                        map.put("ItemText", "30秒翻页");
                    }
                    else if(autoTurnPageAction.TurnPageTimeOption.getValue() == 30000)
                    {
                        map.put("ItemText", "手动翻页");
                    }
                } else {
                    map.put("ItemText", pm.getTitle());
                }

                // Icon resource names are "ic_menu_" plus the lowercased action id, and some ids
                // get an option-dependent suffix.
                String fieldName = "ic_menu_" + pi.getActionId().toLowerCase();
                // For fun_16 the break-reminder option value is appended; for example, a value of
                // 2 yields ic_menu_fun_16_2.
                if (pi.getActionId().equals("fun_16")) {
                    fieldName = "ic_menu_" + pi.getActionId().toLowerCase() + "_"
                            + SleepAction.breakreminderOption.getValue();
                }
                // When the interval is 0, fun_11_0 takes the fun_11_1 icon instead of its own.
                if (pi.getActionId().equals("fun_11_0") && autoTurnPageAction.TurnPageTimeOption.getValue() == 0) {
                    fieldName = "ic_menu_fun_11_1";
                }
                // fun_15 appends the background-light option value; for example, a value of 0
                // yields ic_menu_fun_15_0.
                if (pi.getActionId().equals("fun_15")) {
                    fieldName = "ic_menu_" + pi.getActionId().toLowerCase() + "_" + LightAction.bgLightOption.getValue();
                }

                int icon = 0;
                // Known names map straight to R.drawable constants. Any other name is looked up by
                // reflection as a static field of R.drawable, and a missing or inaccessible field
                // leaves icon at 0.
                try {
                    if (fieldName.equals("ic_menu_quit")){
                        icon = R.drawable.ic_menu_quit;
                    } else if (fieldName.equals("ic_menu_rotate")) {
                        // The rotate icon follows the reader activity's requested orientation:
                        // portrait selects ic_menu_rotate, and anything else selects
                        // ic_menu_rotate_1.
                        if (Reader.Instance.getRequestedOrientation()
                                == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                            icon = R.drawable.ic_menu_rotate;
                        } else {
                            icon = R.drawable.ic_menu_rotate_1;
                        }
                    } else if (fieldName.equals("ic_menu_more")) {
                        icon = R.drawable.ic_menu_more;
                    } else if (fieldName.equals("ic_menu_fun_041")) {
                        icon = R.drawable.ic_menu_fun_041;
                    } else if (fieldName.equals("ic_menu_fun_18_01")) {
                        icon = R.drawable.ic_menu_fun_18_01;
                    } else if (fieldName.equals("ic_menu_autorotate")) {
                        icon = R.drawable.ic_menu_autorotate;
                    } else if (fieldName.equals("ic_menu_fun_00")) {
                        icon = R.drawable.ic_menu_fun_00;
                    } else if (fieldName.equals("ic_menu_fun_01")) {
                        icon = R.drawable.ic_menu_fun_01;
                    } else if (fieldName.equals("ic_menu_fun_02_0")) {
                        icon = R.drawable.ic_menu_fun_02_0;
                    } else if (fieldName.equals("ic_menu_fun_02_1")) {
                        icon = R.drawable.ic_menu_fun_02_1;
                    } else if (fieldName.equals("ic_menu_fun_03")) {
                        icon = R.drawable.ic_menu_fun_03;
                    } else if (fieldName.equals("ic_menu_fun_04")) {
                        icon = R.drawable.ic_menu_fun_04;
                    } else if (fieldName.equals("ic_menu_fun_05")) {
                        icon = R.drawable.ic_menu_fun_05;
                    } else if (fieldName.equals("ic_menu_fun_06")) {
                        icon = R.drawable.ic_menu_fun_06;
                    } else if (fieldName.equals("ic_menu_fun_07")) {
                        icon = R.drawable.ic_menu_fun_07;
                    } else if (fieldName.equals("ic_menu_fun_08")) {
                        icon = R.drawable.ic_menu_fun_08;
                    } else if (fieldName.equals("ic_menu_fun_09")) {
                        icon = R.drawable.ic_menu_fun_09;
                    } else if (fieldName.equals("ic_menu_fun_10_0")) {
                        icon = R.drawable.ic_menu_fun_10_0;
                    } else if (fieldName.equals("ic_menu_fun_10_1")) {
                        icon = R.drawable.ic_menu_fun_10_1;
                    } else if (fieldName.equals("ic_menu_fun_11_0")) {
                        icon = R.drawable.ic_menu_fun_11_0;
                    } else if (fieldName.equals("ic_menu_fun_11_1")) {
                        icon = R.drawable.ic_menu_fun_11_1;
                    } else if (fieldName.equals("ic_menu_fun_12_0")) {
                        icon = R.drawable.ic_menu_fun_12_0;
                    } else if (fieldName.equals("ic_menu_fun_12_1")) {
                        icon = R.drawable.ic_menu_fun_12_1;
                    } else if (fieldName.equals("ic_menu_fun_13")) {
                        icon = R.drawable.ic_menu_fun_13;
                    } else if (fieldName.equals("ic_menu_fun_14_0")) {
                        icon = R.drawable.ic_menu_fun_14_0;
                    } else if (fieldName.equals("ic_menu_fun_14_1")) {
                        icon = R.drawable.ic_menu_fun_14_1;
                    } else if (fieldName.equals("ic_menu_fun_15")) {
                        icon = R.drawable.ic_menu_fun_15;
                    } else if (fieldName.equals("ic_menu_fun_15_0")) {
                        icon = R.drawable.ic_menu_fun_15_0;
                    } else if (fieldName.equals("ic_menu_fun_15_1")) {
                        icon = R.drawable.ic_menu_fun_15_1;
                    } else if (fieldName.equals("ic_menu_fun_15_2")) {
                        icon = R.drawable.ic_menu_fun_15_2;
                    } else if (fieldName.equals("ic_menu_fun_15_3")) {
                        icon = R.drawable.ic_menu_fun_15_3;
                    } else if (fieldName.equals("ic_menu_fun_16")) {
                        icon = R.drawable.ic_menu_fun_16;
                    } else if (fieldName.equals("ic_menu_fun_16_0")) {
                        icon = R.drawable.ic_menu_fun_16_0;
                    } else if (fieldName.equals("ic_menu_fun_16_1")) {
                        icon = R.drawable.ic_menu_fun_16_1;
                    } else if (fieldName.equals("ic_menu_fun_16_2")) {
                        icon = R.drawable.ic_menu_fun_16_2;
                    } else if (fieldName.equals("ic_menu_fun_16_3")) {
                        icon = R.drawable.ic_menu_fun_16_3;
                    } else if (fieldName.equals("ic_menu_fun_16_4")) {
                        icon = R.drawable.ic_menu_fun_16_4;
                    } else if (fieldName.equals("ic_menu_fun_17_0")) {
                        icon = R.drawable.ic_menu_fun_17_0;
                    } else if (fieldName.equals("ic_menu_fun_17_1")) {
                        icon = R.drawable.ic_menu_fun_17_1;
                    } else if (fieldName.equals("ic_menu_fun_18_0")) {
                        icon = R.drawable.ic_menu_fun_18_0;
                    }else if (fieldName.equals("ic_menu_fun_18_1")) {
                        icon = R.drawable.ic_menu_fun_18_1;
                    }else {
                        icon = R.drawable.class.getField(fieldName).getInt(null);
                    }
                } catch (IllegalAccessException e) {
                } catch (NoSuchFieldException e) {
                }

                // A MenuItem without its own icon, or a name that resolved to nothing, falls back
                // to ic_menu_fun_00, so every cell carries a drawable id.
                if (pm.getIcon() == null || icon == 0) {
                    icon = R.drawable.ic_menu_fun_00;
                }

                map.put("ItemImage", icon);
                lstImageItem.add(map);
            }
        }
        // The adapter binds ItemImage to the cell's image view and ItemText to its text view;
        // PlainItem and MenuItem stay in each row for the click listener to read.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem, R.layout.reader_menu_item, new String[]{
                "ItemImage", "ItemText"}, new int[]{R.id.ItemImage,
                R.id.ItemText});
        gridview.setAdapter(saImageItems);
        // Each rebuild attaches a new listener, which replaces the previous one.
        gridview.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * The activity closes instead of showing an options menu, and returning false means no menu is
     * displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        finish();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches the grid does not consume reach this method. The first down event closes
        // the menu, and returning true consumes every event.
        if(event.getAction()==MotionEvent.ACTION_DOWN)
        {
            finish();
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        gridview.clearFocus();
        // When the option is set, FLAG_FORCE_NOT_FULLSCREEN is cleared on the Reader activity's
        // window, so Reader.Instance must still exist when this activity stops.
        if (ZLAndroidApplication.Instance().ShowStatusBarWhenMenuIsActiveOption.getValue()) {
            Window window = Reader.Instance.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Runs the clicked cell's action and decides whether the menu stays open.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent,//The AdapterView where the click happened
                                View view,//The view within the AdapterView that was clicked
                                int position,//The position of the view in the adapter
                                long id//The row id of the item that was clicked
        ) {
            //在本例中position=id
            HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
            // The action id comes from the PlainItem stored in the row map by initMenu, not from
            // the MenuItem.
            Menubar.PlainItem plainItem = (Menubar.PlainItem) item.get("PlainItem");
            ReaderApp readerapp = (ReaderApp)ZLApplication.Instance();
            // The action runs before visibility is recomputed, so any state it changes shows up in
            // the rebuilt grid.
            readerapp.doAction(plainItem.getActionId());
            //设置状态
            for (Map.Entry<MenuItem, Menubar.PlainItem> entry
                    : ((ZLAndroidApplication) getApplication()).myMainWindow.getMenuItems().entrySet()) {
                String actionId = entry.getValue().getActionId();
                entry.getKey().setVisible(readerapp.isActionVisible(actionId)
                        && readerapp.isActionEnabled(actionId));
            }

            // These actions keep the menu open and call initMenu, so labels and icons show the
            // changed state; any other action closes the menu.
            if (plainItem.getActionId().equals("fun_09")
                    || plainItem.getActionId().equals("fun_12_0")
                    || plainItem.getActionId().equals("fun_12_1")
                    || plainItem.getActionId().equals("fun_04")
                    || plainItem.getActionId().equals("fun_05")
                    || plainItem.getActionId().equals("fun_06")
                    || plainItem.getActionId().equals("fun_07")
                    || plainItem.getActionId().equals("fun_08"))
            {
                initMenu();
            }
            else
            {
                finish();
            }

        }
    }


}
