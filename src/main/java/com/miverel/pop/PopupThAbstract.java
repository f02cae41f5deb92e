/*
 * Holds what every settings popup shares: its id, the reader application and a window that
 * subclasses create lazily; dismiss and isShow both treat a missing window as hidden.
 */
package com.miverel.pop;

import android.widget.PopupWindow;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;

public abstract class PopupThAbstract implements PopupThInterface{
	public ReaderApp reader_app;
	/**0,字体
	   1,亮度
	   2,背景

	 */
	public int id;

	public PopupWindow mPopupWindow;

	public PopupThAbstract(int id) {
		// The cast requires the running application to be a ReaderApp.
		reader_app = (ReaderApp) ZLApplication.Instance();
		mPopupWindow = null;
		this.id = id;
	}

	@Override
	public abstract void show();

	/**销毁/隐藏弹出窗口 */
	@Override
	public void dismiss(){
		if ((mPopupWindow != null) && mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	/**获取窗口是否正在显示*/
	@Override
	public boolean isShow() {

		return mPopupWindow == null ? false : mPopupWindow.isShowing();
	}
	
	/**比较此弹出窗口是否是 ref_id 对应的窗口*/
	@Override
	public boolean isPopId(int ref_id) {
		return (this.id == ref_id);
	}
}
