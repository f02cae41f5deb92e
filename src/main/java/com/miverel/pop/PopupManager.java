/*
 * Keeps one shared manager that owns the reader's settings popups and remembers the last one
 * shown, so opening a popup first dismisses the visible one and pressing the same button again
 * closes it.
 */
package com.miverel.pop;

import com.miverel.reader.android.fbreader.Reader;

import java.util.ArrayList;

public class PopupManager {
	/**
	 * Must be set before any popup is shown; popups use it to inflate layouts and to find their
	 * anchor view.
	 */
	public static Reader ac;
	private static PopupManager pm = null;

	private ArrayList<PopupThAbstract> pop_list;//弹出窗口列表
	private PopupThAbstract pop_now;//当前显示的弹出窗口

	private PopupManager() {
		pop_list = new ArrayList<PopupThAbstract>();
		pop_now = null;

		// List positions must match the P_ ids 0, 1 and 2, since showPopupById indexes by id.
		pop_list.add(new PopupThFonts(PopupThAbstract.P_FONTS));
		pop_list.add(new PopupThLight(PopupThAbstract.P_LIGHT));
		pop_list.add(new PopupThChangeBackground(PopupThAbstract.P_BK));

	}

	public static PopupManager getInstance() {
		if (pm == null) {
			pm = new PopupManager();
		}
		return pm;
	}

	/**
	 * @return 如果窗口在显示,将退出显示,并返回 true;
	 * 		   如果窗口没显示,将什么也不做,返回 false;
	 */
	public boolean dismissAll() {
		boolean dismissed = false;
		if (pop_now != null) {
			if (pop_now.isShow()) {
				pop_now.dismiss();
				dismissed = true;
			}
		}
		return dismissed;
	}

	public void showPopupById(int id) {
		/*当前窗口存在且正在显示,点击它对应的按钮,就会关闭该窗口*/
		if (pop_now != null && pop_now.isShow() && pop_now.isPopId(id)) {
			pop_now.dismiss();
		} else {
			dismissAll();
			pop_now = pop_list.get(id);
			pop_now.show();
		}
	}
	/**
	 *取消显示所有的pop_now
	 */
	public void dismissAndClear(){
		pop_now.mPopupWindow.dismiss();
		pop_now = null;
		
	}
	/**
	 * 判断是否有弹出窗口
	 */
	public boolean isAnyPop(){
		return pop_now!=null;
	}
	
	


}
