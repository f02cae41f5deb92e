package com.miverel.pop;

/**
 * These ids also serve as indexes into PopupManager's list, so they must stay 0, 1 and 2 in this
 * order.
 */
public interface PopupThInterface {
	/**0,字体
	   1,亮度
	   2,背景
	*/
	public static final int P_FONTS=0;
	public static final int P_LIGHT=1;
	public static final int P_BK=2;
	/**显示弹出窗口 */
	void show();

	/**销毁/隐藏弹出窗口 */
	void dismiss();

	/**获取窗口是否正在显示*/
	boolean isShow();
	
	/**比较此弹出窗口是否是 ref_id 对应的窗口*/
	boolean isPopId(int ref_id);
	
}
