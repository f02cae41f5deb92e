/*
 * Lets the user pick a custom background color and text color from a palette bitmap scaled into a
 * square view whose side is 4/5 of the screen's shorter edge. Two markers sit on the palette.
 * ACTION_DOWN chooses which marker to drag. ACTION_MOVE moves it, when it stays far enough from
 * the other marker, and writes the RGB of the pixel under it into the reader's color profile.
 * ACTION_UP saves positions and colors to the "customstyle" preferences under keys suffixed with
 * PopupThChangeBackground.customStyleButtonNum. temp* fields hold drag candidates, while pos*
 * fields hold the positions that are drawn and sampled.
 */
package com.miverel.reader.android.fbreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.velvinor.reader.readingjoy_43962.R;
import com.miverel.pop.PopupThChangeBackground;
import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.reader.zlibrary.core.options.ZLColorOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;

public class ColorPickerView extends View{
	private static String TAG = "ColorPickerView";
	Context mContext;
	private Paint mPaint;
	/**
	 * Taken once at construction from the application singleton and cast; each touch reads its
	 * current color profile options through it.
	 */
	final ReaderApp readerapp = (ReaderApp) ZLApplication.Instance();
	//控件尺寸，取屏幕较短边的4/5
	private int screenWidth;
	private int screenHeight;
	//原始图片的大小
	private int height ;
	private int width ;
	/**
	 * Kept equal to scale so the palette is resized without changing its aspect ratio.
	 */
	private float scaleY;
	//图片显示大小的边框
	private int left;
	private int top;
	private int startXForRect;
	private int startYForRect;
	private int startXForCircle;
	private int startYForCircle;
	
	//原始图片bitmap
	private Bitmap bmp;
	//缩放后的图片的bitmap
	private Bitmap dstbmp;
	//背景的选中图
	private Bitmap colorPicker_bg_sel;
	//字体的选中图
	private Bitmap colorPicker_font_sel;
	//背景颜色跟选中图位置
	private float posRX , posRY;
	//字体颜色跟选中图位置
	private float posCX , posCY;

	private int pixelValueBgColor;
	private int pixelValueFontColor;
	
	//背景缩放比例
	private float scale;
	/**
	 * Candidate marker positions: updated by every in-frame move, copied into pos* only when the
	 * markers stay far enough apart, and reset to pos* on touch up.
	 */
	private float tempRX , tempRY;
	private float tempCX , tempCY;
	
	private int moveCount;
	
	private int RXcoordinatePre;
	private int RYcoordinatePre;
	private int CXcoordinatePre;
	private int CYcoordinatePre;
	
	/**
	 * Set by startRect or startCircle on touch down and cleared on touch up; they decide which
	 * marker ACTION_MOVE drags.
	 */
	private boolean inRect = false;
	private boolean inCircle = false;
	private int isInRectOrCirle;
	
	/**
	 * Squared distance, so it is compared against a squared threshold without taking a root.
	 */
	private double distanceTotalOfRectAndCircle;
	
	
	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public ColorPickerView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFF292B29);
		//图片
		canvas.drawBitmap(dstbmp, left, top, null);
		// Each marker is drawn with its top-left corner offset by (left, top) up and to the left
		// of its stored point.
		canvas.drawBitmap(colorPicker_bg_sel, posRX - left, posRY - top, null);
		canvas.drawBitmap(colorPicker_font_sel, posCX - left, posCY - top, null);
	}
	
	
	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(0);
		
		// Must run before the scale below, which depends on screenWidth.
		getScreenInfo();
		
		//加载图片
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.colorpicker400);
		//背景的选中图
		colorPicker_bg_sel= BitmapFactory.decodeResource(getResources(), R.drawable.colorpicker_bg);
		//字体的选中图
		colorPicker_font_sel= BitmapFactory.decodeResource(getResources(), R.drawable.colorpicker_font);
		//设置新的边框参数
		left = 25;
		top = 25;
		// Example: a 1080x1920 screen gives screenWidth 864, so scale = (864 - 50) / 400 = 2.035.
		// The scaled width equals the 814-pixel inner area only when the decoded bitmap is 400
		// pixels wide.
		scale = (screenWidth - left * 2) / 400f;
		scaleY = scale;
		
		Matrix matrix = new Matrix();
		width = bmp.getWidth();
		height = bmp.getHeight();   
		matrix.postScale(scale, scaleY);
		dstbmp = Bitmap.createBitmap(bmp, 0, 0, width , height, matrix, true);
		
		
		// Default marker points lie on the diagonal at one third and two thirds of the inner area.
		// With 814 inner pixels that is (296, 296) for the background marker and (567, 567) for
		// the text marker.
		startXForRect = left + (screenWidth - left * 2) / 3;
		startYForRect = startXForRect;
		startXForCircle = left + (screenWidth - left * 2) * 2 / 3;
		startYForCircle = startXForCircle;
		
		
		//先找到上一次自定义的数据
		SharedPreferences preferences = Reader.Instance.getSharedPreferences(
				"customstyle", Context.MODE_WORLD_READABLE);
		// Coordinates fall back in two steps: first to the current slot's saved value, then to the
		// previously used slot's value, then to the default diagonal points.
		RXcoordinatePre = preferences.getInt("RXcoordinate" + PopupThChangeBackground.customStyleButtonNumPre , startXForRect);
		RYcoordinatePre = preferences.getInt("RYcoordinate" + PopupThChangeBackground.customStyleButtonNumPre , startYForRect);
		CXcoordinatePre = preferences.getInt("CXcoordinate" + PopupThChangeBackground.customStyleButtonNumPre , startXForCircle);
		CYcoordinatePre = preferences.getInt("CYcoordinate" + PopupThChangeBackground.customStyleButtonNumPre , startYForCircle);

		//读取本次自定义的数据
		int RXcoordinate = preferences.getInt("RXcoordinate" + PopupThChangeBackground.customStyleButtonNum , RXcoordinatePre);
		int RYcoordinate = preferences.getInt("RYcoordinate" + PopupThChangeBackground.customStyleButtonNum , RYcoordinatePre);
		int CXcoordinate = preferences.getInt("CXcoordinate" + PopupThChangeBackground.customStyleButtonNum , CXcoordinatePre);
		int CYcoordinate = preferences.getInt("CYcoordinate" + PopupThChangeBackground.customStyleButtonNum , CYcoordinatePre);
		
		//通过坐标映射到bitmap的索引，取bitmap对应的颜色值
		int nx = RXcoordinate - left;
		int ny = RYcoordinate - top;
		// A background point at or beyond the scaled bitmap's right or bottom edge falls back to
		// the bitmap's middle on that axis.
		if(nx >= dstbmp.getWidth()){
			nx = dstbmp.getWidth()/2;
		}
		if(ny >= dstbmp.getHeight()){
			ny = dstbmp.getHeight()/2;
		}
		pixelValueBgColor = dstbmp.getPixel(nx , ny);
		pixelValueFontColor = dstbmp.getPixel(CXcoordinate - left , CYcoordinate - top);
		
		//获取上次点击
		SharedPreferences preference = Reader.Instance.getSharedPreferences("customstyle", Context.MODE_WORLD_READABLE);
		isInRectOrCirle = preference.getInt("isInRectOrCirle", 0);
		//取值不合法时默认为1
		if(isInRectOrCirle != 0 && isInRectOrCirle != 1){
			isInRectOrCirle = 1;
		}
		
		//写入当前的背景和字体颜色
		SharedPreferences.Editor ed = preference.edit();
		ed.putInt("bgColor" + PopupThChangeBackground.customStyleButtonNum, pixelValueBgColor);
		ed.putInt("fontColor" + PopupThChangeBackground.customStyleButtonNum, pixelValueFontColor);
		ed.commit();
		
		tempRX = RXcoordinate;
		tempRY = RYcoordinate;
		tempCX = CXcoordinate;
		tempCY = CYcoordinate;
		
		// temp* and pos* start equal, so the first touch tests against the drawn markers.
		posRX = tempRX;
		posRY = tempRY;
		posCX = tempCX;
		posCY = tempCY;
		

	}
	
	
	//计算两点之间的距离
	private double pointTopoint(float cx, float cy, float x, float y){  
	        // Euclidean distance, for example (0,0) to (3,4) gives 5.
	        return Math.sqrt(Math.abs(cx - x) * Math.abs(cx - x) + Math.abs(cy - y) * Math.abs(cy - y));  
	}   
	
	
	/**
	 * Always returns true so that the view keeps receiving the move and up events of a gesture it
	 * started.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			// Squared distance from the touch to the text marker's point, compared below with
			// left*left = 625, which is a radius of 25 pixels.
			double distanceX = Math.pow(x - tempCX, 2);
			double distanceY = Math.pow(y - tempCY, 2);
			double distanceTotal = distanceX + distanceY;
			ZLColorOption option_font_color = readerapp
					.getColorProfile().RegularTextOption;
			ZLColorOption option_background_color = readerapp
					.getColorProfile().BackgroundOption;
			
			double rtxy = pointTopoint(posRX, posRY, x, y);
			double ctxy = pointTopoint(posCX, posCY, x, y);
			// A hit box 25 pixels either side of the background point on each axis. Example: a
			// touch at (300, 300) with the point at (296, 296) is within 4 pixels on both axes, so
			// the background marker is grabbed.
			if((int)x > (tempRX - left) && (int)x < (tempRX + left) && (int)y > (tempRY - top) && (int)y < (tempRY + top)){
				//这个判断一定要放在第一个
				startRect(option_background_color);
			} else if( distanceTotal < left * left){//是否在圆圈范围内
				startCircle(option_font_color);
			} else if(rtxy < ctxy){
				startRect(option_background_color);
			} else{
				startCircle(option_font_color);
			}
			// Each branch has already written a sampled color into its option. The popup, reader
			// view and this view are then refreshed.
			PopupThChangeBackground.instance.changeBottomBG();
			readerapp.repaintView();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			
			SharedPreferences preference = Reader.Instance.getSharedPreferences("customstyle", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor ed = preference.edit();
			if(inRect){
				inRect = false;
				// Copying pos* back drops any candidate rejected for being too close, so the next
				// drag starts from where the marker is drawn.
				tempRX = posRX;
				tempRY = posRY;
				ed.putInt("isInRectOrCirle", 0);
				ed.putBoolean("isPicBg" + PopupThChangeBackground.customStyleButtonNum, false);
				ed.putInt("bgColor" + PopupThChangeBackground.customStyleButtonNum, pixelValueBgColor);
			}
			if(inCircle){
				inCircle = false;
				tempCX = posCX;
				tempCY = posCY;
				ed.putInt("isInRectOrCirle", 1);
				ed.putInt("fontColor" + PopupThChangeBackground.customStyleButtonNum, pixelValueFontColor);
			}
			
			ed.putInt("buttonSelectedIndex" , PopupThChangeBackground.customStyleButtonNum + 5);
			ed.putBoolean("isSet" + PopupThChangeBackground.customStyleButtonNum, true);
			ed.commit();
			PopupThChangeBackground.instance.updateStyleButtons();
			//保存上一次的自定义项ID
			PopupThChangeBackground.customStyleButtonNumPre = PopupThChangeBackground.customStyleButtonNum;
			SharedPreferences preferences = Reader.Instance.getSharedPreferences(
					"customstyle", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor edit = preferences.edit();
			// Coordinates are truncated when stored, for example 296.8 becomes 296.
			edit.putInt("RXcoordinate" + PopupThChangeBackground.customStyleButtonNum , (int)posRX);
			edit.putInt("RYcoordinate" + PopupThChangeBackground.customStyleButtonNum , (int)posRY);
			edit.putInt("CXcoordinate" + PopupThChangeBackground.customStyleButtonNum , (int)posCX);
			edit.putInt("CYcoordinate" + PopupThChangeBackground.customStyleButtonNum , (int)posCY);
			edit.commit();
			
			PopupThChangeBackground.instance.changeBottomBG();

			invalidate();
		    break;
		case MotionEvent.ACTION_MOVE:
			// The test uses screenWidth for both axes because the view is square. A move outside
			// the inner frame leaves the candidate at its last in-frame point.
			if (x > left && x < (screenWidth - left) && y > top && y < (screenWidth - top)) {
				if(inRect){
					tempRX = x;
					tempRY = y;
				}
				if(inCircle){
					tempCX = x;
					tempCY = y;
				}
			}
			//背景和字体的选中图靠得太近时不更新位置，避免两者重叠
			double distanceXOfRectAndCircle = Math.pow((tempRX + left) - tempCX, 2);
			double distanceYOfRectAndCircle = Math.pow((tempRY + top) - tempCY, 2);
			
			distanceTotalOfRectAndCircle = distanceXOfRectAndCircle + distanceYOfRectAndCircle;
			
			ZLColorOption option_font_color_move = readerapp
			.getColorProfile().RegularTextOption;
			ZLColorOption option_background_color_move = readerapp
			.getColorProfile().BackgroundOption;
			
			if(distanceTotalOfRectAndCircle >= 3643){
				moveCount++;
				if(inRect){
					posRX = tempRX;
					posRY = tempRY;
					// dstbmp is drawn at (left, top), so subtracting them samples the pixel shown
					// under the pointer.
					pixelValueBgColor = dstbmp.getPixel((int)posRX - left, (int)posRY - top);
					color colorPiexl = argb2rgb(pixelValueBgColor);
					option_background_color_move.setValue(new ZLColor(colorPiexl.red,
							colorPiexl.green, colorPiexl.blue));
				}
				if(inCircle){
					posCX = tempCX;
					posCY = tempCY;
					pixelValueFontColor = dstbmp.getPixel((int)posCX - left, (int)posCY - top);
					color colorPiexl = argb2rgb(pixelValueFontColor);
					option_font_color_move.setValue(new ZLColor(colorPiexl.red,
							colorPiexl.green, colorPiexl.blue));
				}
				
				//防止move方法过于频繁，拖住UI
				if(moveCount == 1){
					PopupThChangeBackground.instance.changeBottomBG();
					readerapp.repaintView();
					invalidate();
					moveCount = 0;
				}
			}

			break;
		}
		return true;
	}
	
	/**
	 * Flags the background drag, samples the pixel at the background candidate point, writes its
	 * RGB into the given option, and leaves alpha out. A coordinate past the right or bottom edge
	 * is clamped to the last column or row.
	 */
	private void startRect(ZLColorOption option) {
		inRect = true;
		isInRectOrCirle = 0;
		//防止坐标超出图片范围
		int x = (int)tempRX - left , y = (int)tempRY - top;
		if(x > dstbmp.getWidth()){
			x = dstbmp.getWidth() - 1;
		}
		if(y > dstbmp.getHeight()){
			y = dstbmp.getHeight() - 1;
		}
		pixelValueBgColor = dstbmp.getPixel(x, y);
		color colorPiexl = argb2rgb(pixelValueBgColor);
		option.setValue(new ZLColor(colorPiexl.red,
				colorPiexl.green, colorPiexl.blue));
	}
	/**
	 * Same as startRect, but for the text marker and its color.
	 */
	private void startCircle(ZLColorOption option) {
		inCircle = true;
		isInRectOrCirle = 1;
		//防止坐标超出图片范围
		int x = (int)tempCX - left , y = (int)tempCY - top;
		if(x > dstbmp.getWidth()){
			x = dstbmp.getWidth() - 1;
		}
		if(y > dstbmp.getHeight()){
			y = dstbmp.getHeight() - 1;
		}
		pixelValueFontColor = dstbmp.getPixel(x, y);
		color colorPiexl = argb2rgb(pixelValueFontColor);
		option.setValue(new ZLColor(colorPiexl.red,
				colorPiexl.green, colorPiexl.blue));

	}
	//颜色的RGB分量
	class color {
		int red;
		int green;
		int blue;
	}
	
	/**
	 * The OR mask sets every bit outside the wanted byte, then the shift and the & 0xFF keep only
	 * that byte, so alpha is dropped. Example: 0xFF336699 gives red 0x33, green 0x66 and blue
	 * 0x99.
	 */
	private color argb2rgb(int argbValue){
		color c = new color();
		c.red = (argbValue | 0xFF00FFFF) >> 16 & 0xFF;
		c.green = (argbValue | 0xFFFF00FF) >> 8 & 0xFF;
		c.blue = (argbValue | 0xFFFFFF00) & 0xFF;
		return c;
		
	}
	
	public void getScreenInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Integer division runs before the multiply, for example 1080 gives 216 * 4 = 864 and 1079
		// gives 215 * 4 = 860.
		screenWidth = (dm.widthPixels < dm.heightPixels)?(dm.widthPixels / 5 * 4):(dm.heightPixels / 5 * 4);
		screenHeight = (dm.widthPixels < dm.heightPixels)?(dm.widthPixels / 5 * 4):(dm.heightPixels / 5 * 4);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and always asks for a square of screenWidth pixels.
		setMeasuredDimension(screenWidth, screenWidth);
	}
}
