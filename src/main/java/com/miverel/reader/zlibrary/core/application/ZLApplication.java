/*
 * Holds the shared application instance, a registry of actions keyed by string id, a menubar whose
 * items refer to those ids, and the current view. Callers run an action by id through doAction,
 * which checks visibility and enablement first, so menu items carry only an id and a name.
 */
package com.miverel.reader.zlibrary.core.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.miverel.reader.zlibrary.core.view.ZLView;

public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	/**
	 * Adding an action under an existing id replaces the earlier one.
	 */
	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final Menubar myMenubar = new Menubar();
	private ZLView myView;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final boolean isActionVisible(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		// An unknown id counts as invisible, and the check below treats it as disabled.
		return action != null && action.isVisible();
	}

	public final boolean isActionEnabled(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		return action != null && action.isEnabled();
	}

	public final void doAction(String actionId) {
		final ZLAction action = myIdToActionMap.get(actionId);
		// Runs only actions that are both visible and enabled; an unknown id does nothing.
		if (action != null && action.isVisible() && action.isEnabled()) {
			action.run();
		}
	}

	public ZLView getCurrentView() {
		return myView;
	}

	protected void setView(ZLView view) {
		myView = view;
		// Every view change triggers repaintView, which does nothing here unless a subclass
		// overrides it.
		repaintView();
	}

	public void repaintView() {
	}

	public final Menubar getMenubar() {
		return myMenubar;
	}

	public static abstract class ZLAction {
		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			// By default an action is enabled exactly when it is visible.
			return isVisible();
		}

		protected abstract void run();
	}

	public static class Menubar {
		private final ArrayList<PlainItem> myItems = new ArrayList<PlainItem>();

		public PlainItem addItem(String actionId, String name) {
			final PlainItem item = new PlainItem(actionId, name);
			myItems.add(item);
			return item;
		}

		public List<PlainItem> items() {
			// Returns the live list, so changes the caller makes to it affect the menubar.
			return myItems;
		}

		public static class PlainItem {
			private final String myActionId;
			private final String myName;

			public PlainItem(String actionId, String name) {
				myActionId = actionId;
				myName = name;
			}

			public String getActionId() {
				return myActionId;
			}

			public String getName() {
				return myName;
			}
		}
	}
}
