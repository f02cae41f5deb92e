/*
 * Builds menu entries from menubar items and remembers which item each entry came from. The shared
 * click listener looks the clicked entry up in that map and runs its action id through the
 * application. Entries are only ever added, so the map grows with every addMenuItem call.
 */
package com.miverel.reader.zlibrary.ui.android.library;

import android.app.Application;
import android.view.Menu;
import android.view.MenuItem;

import com.miverel.reader.zlibrary.core.application.ZLApplication;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** The reader's menu: each Android menu item with the menubar item it was made from. */
public final class ZLAndroidApplicationWindow {
	private final Application myApplication;
	/** Linked, so the menus list the items in menubar order. */
	private final HashMap<MenuItem, ZLApplication.Menubar.PlainItem> myMenuItemMap =
		new LinkedHashMap<MenuItem, ZLApplication.Menubar.PlainItem>();

	private final MenuItem.OnMenuItemClickListener myMenuListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			ZLApplication.Instance().doAction(myMenuItemMap.get(item).getActionId());
			return true;
		}
	};

	ZLAndroidApplicationWindow(Application application) {
		myApplication = application;
	}

	public HashMap<MenuItem, ZLApplication.Menubar.PlainItem> getMenuItems() {
		return myMenuItemMap;
	}

	/** Adds an item with the icon "ic_menu_" + lower-cased action id when there is one. */
	public MenuItem addMenuItem(Menu menu, ZLApplication.Menubar.PlainItem item) {
		final String id = item.getActionId();
		final MenuItem menuItem = menu.add(item.getName());
		// getIdentifier returns 0 when no drawable of that name exists, and such items get no
		// icon; e.g. action id "Search" looks for ic_menu_search.
		final int icon = myApplication.getResources().getIdentifier(
			"ic_menu_" + id.toLowerCase(), "drawable", myApplication.getPackageName());
		if (icon != 0) {
			menuItem.setIcon(icon);
		}
		menuItem.setOnMenuItemClickListener(myMenuListener);
		myMenuItemMap.put(menuItem, item);
		return menuItem;
	}
}
