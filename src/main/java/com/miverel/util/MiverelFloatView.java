/*
 * Makes an image view float in its own window: dragging moves the window, a short tap may open
 * MenuFloatActivity, and a long press goes to the view's long-click handling. onTouchEvent sorts
 * each gesture into press, drag or release using the touch slop and the long-press timeout. It
 * passes the pieces to the inner ZLImageView, whose methods call back here to move the window or
 * show the menu. All gesture state sits in shared fields that ACTION_UP resets.
 */
package com.miverel.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miverel.reader.zlibrary.ui.android.library.ZLAndroidApplication;

import java.util.List;

public class MiverelFloatView extends ImageView {

    public static MiverelFloatView ins = null;

    private ZLImageView view = null;
    Context context;

    /**
     * Field initialisers run after the ImageView constructor, so getContext() already works here;
     * updateViewPosition writes into the layout params the application hands out.
     */
    private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    /** WindowManager.LayoutParams变量 */
    private  WindowManager.LayoutParams wmParams = ((ZLAndroidApplication)getContext().getApplicationContext()).getSenskywmParams();

    /** 操作时候，按下屏幕的坐标 */
    private float mTouchStartX;
    private float mTouchStartY;

    /** 操作时候，移动时候的坐标*/
    private float x;
    private float y;

    /**
     * 构造方法
     * @param context
     */
    public MiverelFloatView(Context context) {
        super(context);
        this.context = context;
        view = new ZLImageView(context);
        ins = this;
    }

    /**
     * Starts MenuFloatActivity only when none is alive and the first running task's base activity
     * class name contains "launcher"; FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * non-Activity context.
     */
    private void showMenu(){
        ActivityManager.RunningTaskInfo currentTaskInfo = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(30);
        currentTaskInfo = taskList.get(0);
        if(MenuFloatActivity.Instance ==null&&currentTaskInfo.baseActivity.getClassName().indexOf("launcher")!=-1) {
            Intent intent = new Intent();
            intent.setClass(context, MenuFloatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The fields x and y hold raw screen coordinates, with 25 subtracted from y, for placing
        // the window; the shadowing locals are view-relative and drive the slop and tap checks.
        this.x=event.getRawX();
        this.y=event.getRawY() - 25.0F;
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is set only while it is zero, and only a tap clears it, so after
                // a drag the next press is still measured against the earlier start.
                if (myStartX==0&&myStartY ==0){
                    myStartX = x;
                    myStartY = y;
                }
                postLongClickRunnable();
                myScreenIsTouched = true;
                myPendingPress = true;
                myPressedX = x;
                myPressedY = y;
                // The finger's offset inside the view keeps the window under the finger: a press
                // at (20, 30) and a move to raw (300, 525) give params x = 280 and y = 500 - 30 =
                // 470.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!myLongClickPerformed) {
                    if (myPendingPress) {
                        final ViewConfiguration config = ViewConfiguration.get(getContext());
                        final int touchSlop = config.getScaledTouchSlop();
                        // The first move past the slop on either axis makes the gesture a drag:
                        // the long click is cancelled, the held-back press is delivered, and later
                        // moves reposition the window.
                        if (Math.abs(myPressedX - x) > touchSlop || Math.abs(myPressedY - y) > touchSlop) {
                            if (myPendingLongClickRunnable != null) {
                                removeCallbacks(myPendingLongClickRunnable);
                            }
                            view.onStylusPress(myPressedX, myPressedY);
                            myPendingPress = false;
                        }
                    }
                    if (!myPendingPress) {
                        view.onStylusMovePressed(x, y);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (!myLongClickPerformed) {
                    if (myPendingLongClickRunnable != null) {
                        removeCallbacks(myPendingLongClickRunnable);
                    }
                    // A press that never left the slop is still pending, so it is delivered before
                    // the release that checks for a tap.
                    if (myPendingPress) {
                        view.onStylusPress(myPressedX, myPressedY);
                    }
                    view.onStylusRelease(x, y);
                }
                myPendingPress = false;
                myScreenIsTouched = false;

                mTouchStartY = 0;
                mTouchStartX = 0;
                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
            case MotionEvent.ACTION_CANCEL:

                break;
        }
        return true;
    }


    /**
     * 更新小悬浮窗在屏幕中的位置
     */
    private void updateViewPosition(int x1,int y1){
        //更新浮动窗口位置参数

        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(this, wmParams);  //刷新显示
    }

    private class ZLImageView extends View {
        public ZLImageView(Context context) {
            super(context);
        }

        public boolean onStylusPress(int x, int y) {

            return true;
        }

        public boolean onStylusRelease(int x, int y) {
            // A release under 9 px from the start on both axes is a tap: start (10, 10) and
            // release (15, 18) open the menu and clear the start.
            int dx = x - myStartX;
            int dy = y - myStartY;
            if (Math.abs(dx) < 9 && Math.abs(dy) < 9) {
                showMenu();
                myStartY = myStartX = 0;
            }

            return true;
        }

        public boolean onStylusMovePressed(int x, int y) {
            updateViewPosition(x,y);
            return true;
        }

    }
    private boolean myPendingPress;
    private int myPressedX, myPressedY;
    private boolean myScreenIsTouched;
    private LongClickRunnable myPendingLongClickRunnable;
    private boolean myLongClickPerformed;
    private int myStartX, myStartY;
    /**
     * Sets the flag only when performLongClick reports the click was handled, which makes MOVE and
     * UP skip the rest of the gesture.
     */
    private class LongClickRunnable implements Runnable {
        public void run() {
            if (performLongClick()) {
                myLongClickPerformed = true;
            }
        }
    }
    private void postLongClickRunnable() {
        myLongClickPerformed = false;
        if (myPendingLongClickRunnable == null) {
            myPendingLongClickRunnable = new LongClickRunnable();
        }
        postDelayed(myPendingLongClickRunnable, ViewConfiguration.getLongPressTimeout());
    }

}
