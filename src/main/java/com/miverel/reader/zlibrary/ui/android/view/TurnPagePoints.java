/*
 * Computes and draws a page-curl turn for a reading view. touch_start clamps the touch point and,
 * on the first touch of a gesture, picks the corner being turned through initDirector. It then
 * builds crease geometry from Line objects: the midpoint of the finger-to-corner segment, the
 * crease through it, lines offset from the crease, and their crossing points. These become three
 * paths: mPath0 for the part of the current page that stays flat, mPath for the lifted flap, and
 * mPath2 for the strip of the next page shown along the crease. Callers run touch_start, then
 * touch_move repeatedly, with paintTurnPage after each update, and touch_up to end the gesture.
 */
package com.miverel.reader.zlibrary.ui.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import com.miverel.reader.fbreader.fbreader.ReaderApp;
import com.miverel.reader.zlibrary.core.application.ZLApplication;
import com.miverel.user.system;
import com.miverel.util.Line;

/**
 * 翻页动画
 */
public class TurnPagePoints {

	/**
	 * Assigned only in initDirector. In single-page mode a left-half touch is shifted right, so
	 * director becomes 1 or 0 while director_temp keeps 3 or 2.
	 */
	public int director; // 翻页的起始角 0: 右下角; 1: 右上角; 2: 左下角; 3: 左上角
	// 页面宽度
	private float width;
	// 页面高度
	private float height;
	/**
	 * A quarter of the width in double-page mode and half in single-page mode. touch_start uses it
	 * as the deepest the flap may reach from the corner's edge, scaled by 0.51 in double-page
	 * mode.
	 */
	private float width02;
	/**
	 * The x distance from a page side where the clamp in touch_start changes from a flat limit to
	 * a sloped Line.
	 */
	private float width03;
	// 上一次位置的X,Y坐标
	public float mX;
	public float mY;

	private Path mPath;
	private Path mPath0;

	private Path mPath2;

	/**
	 * One cached flap image per corner, filled by getPic or getPic2 and recycled by setPicNull.
	 */
	private Bitmap cachedBitmap1 = null;
	private Bitmap cachedBitmap2 = null;
	private Bitmap cachedBitmap3 = null;

	// 背景
	private Paint mPaint;
	/**
	 * mPaint02 paints the crease gradients, mPaint03 the mirrored flap image (alpha 40 in
	 * single-page mode), and mPaint04 a transparent stroke whose shadow layer forms the flap's
	 * drop shadow.
	 */
	private Paint mPaint02;
	private Paint mPaint03;
	private Paint mPaint04;

	/**
	 * Static, so it is shared by every instance. touch_start sets it and touch_up clears it, and
	 * only while it is set does paintTurnPage draw the flap shadow.
	 */
	private static boolean pressed = false;

	/**
	 * Moves of less than 4 px on both axes are ignored by touch_move.
	 */
	private final float TOUCH_TOLERANCE = 4;

	/**
	 * line_x and line_y hold the corner being turned; line_x2 and line_y2 hold the diagonally
	 * opposite corner.
	 */
	private float line_x = 0;

	private float line_y = 0;

	private float line_x2 = 0;
	private float line_y2 = 0;

	private double pageGapWidth;

	private float[] point00; // 中线切点
	private float[] point01; // 底部快贴图折线点
	private float[] point02; // 侧边快贴图折线点
	private float[] point04; // 中线上切点
	private float[] point05; // 中线下切点
	private float[] point06; // 底部慢贴图折线点
	private float[] point07; // 侧边慢贴图折线点
	private float[] point08; // 底部慢贴图曲线控制点
	private float[] point09; // 侧边慢贴图曲线控制点
	private float[] point11; // 当前页渐变阴影的各顶点
	private float[] point12; // 当前页渐变阴影的各顶点
	private float[] point13; // 当前页渐变阴影的各顶点
	private float[] point14; // 当前页渐变阴影的各顶点

	private Line line01; // 中轴线和手指到翻页边缘的直线
	private Line line02; // 折痕线
	private Line line03; // 底部快贴图平行于中轴线的直线
	private Line line04; // 侧边快贴图平行于中轴线的直线
	private Line line05; // 中线上直线
	private Line line06; // 中线下直线
	private Line line07; // 手指点到底部折线点的直线
	private Line line08; // 手指点到侧边折线点的直线
	private Line line100; // 底部翻页启示线
	private Line line101; // 侧边翻页启示线
	private Line line102;
	private Line line103;

	private Line line100b;
	private Line line101b;
	private Line line102b;
	private Line line103b;

	private Rect rect;

	private LinearGradient gradient;
	/**
	 * Recomputed in touch_start by line01.getDistance between point00 and the corner, then used to
	 * size gradientWidth and the shadow.
	 */
	private double foldDistance = 0.1; // 折痕直线距离直线的轴长度
	private boolean start_first = true; // 如果没有拖动一直保持默认状态

	/**
	 * True when width > height. Both halves of the page are then shown, and width/2 acts as the
	 * spine that the curve points are clamped to.
	 */
	private boolean doublePage = true;
	private boolean night = false; // 是否为夜
	public boolean backward = false;
	/**
	 * True when the first touch lands in the middle third of the height. touch_start then pins y
	 * 10 px from the top or bottom edge.
	 */
	private boolean temp_middle = false;
	/**
	 * 按下时实际触点所在的角 0: 右下角 1: 右上角 2: 左下角 3: 左上角
	 */
	private int director_temp = 0;

	/**
	 * The offset of line05 from the crease; line06 sits at twice this offset, held in
	 * doubleGradientWidth.
	 */
	private double gradientWidth = 0;
	private double doubleGradientWidth = 0;

	/**
	 * Builds a new object on every call; synchronized only serializes the construction.
	 */
	public static synchronized TurnPagePoints getInstance(float width,
			float height) {
		return new TurnPagePoints(width, height);
	}

	private TurnPagePoints(float width, float height) {
		setinit(width, height);
	}

	/**
	 * Example: 1200 x 800 gives doublePage true, width02 300 and width03 200. The night flag is
	 * true when the app's color profile name equals "defaultDark". The paints and paths are
	 * replaced, but line100 through line103b keep any values already built.
	 */
	public void setinit(float width, float height) {
		if (width > height) {
			doublePage = true;
		} else {
			doublePage = false;
		}
		this.width = width;
		this.height = height;
		if (doublePage) {
			this.width02 = width / 4;
			this.width03 = width / 6;
		} else {
			this.width02 = width / 2;
			this.width03 = width / 3;
		}
		pageGapWidth = width / 8;
		mPaint = new Paint();
		mPaint02 = new Paint();

		mPaint03 = new Paint();
		if (!doublePage) {
			pageGapWidth = width / 12;
			mPaint03.setAlpha(40);
		}

		mPaint04 = new Paint();
		mPaint04.setColor(Color.TRANSPARENT);
		mPaint04.setStyle(Paint.Style.STROKE);
		rect = new Rect(0, 0, (int) width, (int) height);
		mPath = new Path();
		mPath0 = new Path();
		mPath2 = new Path();

		night = ((ReaderApp) ZLApplication.Instance()).getColorProfileName()
				.equals("defaultDark");
	}

	/**
	 * Rebuilds the mirrored image on every call for corners 1 to 3. Corner 0 returns flipBitmap as passed.
	 */
	private Bitmap getPic(Bitmap myMainBitmap, Bitmap flipBitmap) {
		if (director == 1) {
			// Each call replaces the cache by calling creatflipImage, which returns null when
			// isUseNullBitmap is set.
			cachedBitmap1 = creatflipImage(myMainBitmap, director);
			flipBitmap = cachedBitmap1;
		} else if (director == 2) {
			cachedBitmap2 = creatflipImage(myMainBitmap, director);
			flipBitmap = cachedBitmap2;
		} else if (director == 3) {
			cachedBitmap3 = creatflipImage(myMainBitmap, director);
			flipBitmap = cachedBitmap3;
		}
		return flipBitmap;
	}

	/**
	 * Builds the rotated image once per corner (90, 180 or -90 degrees for corners 0, 2 and 3) and
	 * reuses it until it is recycled. Corner 1 returns the argument unchanged.
	 */
	private Bitmap getPic2(Bitmap bitmap) {
		if (director == 0) {
			if (cachedBitmap1 == null || cachedBitmap1.isRecycled()) {
				cachedBitmap1 = rotateImage(bitmap, 90);
			}
			bitmap = cachedBitmap1;
		} else if (director == 2) {
			if (cachedBitmap2 == null || cachedBitmap2.isRecycled()) {
				cachedBitmap2 = rotateImage(bitmap, 180);
			}
			bitmap = cachedBitmap2;
		} else if (director == 3) {
			if (cachedBitmap3 == null || cachedBitmap3.isRecycled()) {
				cachedBitmap3 = rotateImage(bitmap, -90);
			}
			bitmap = cachedBitmap3;
		}
		return bitmap;
	}

	/**
	 * The caches are recycled but not nulled. getPic2 checks isRecycled, so it rebuilds them on
	 * next use. The night flag is read again here.
	 */
	public void setPicNull() {
		if (cachedBitmap1 != null) {
			cachedBitmap1.recycle();
		}
		if (cachedBitmap2 != null) {
			cachedBitmap2.recycle();
		}
		if (cachedBitmap3 != null) {
			cachedBitmap3.recycle();
		}
		night = ((ReaderApp) ZLApplication.Instance()).getColorProfileName()
				.equals("defaultDark");
	}

	/**
	 * Example in single-page mode, 600 x 1000, touch at (100, 900): temp_middle is false because
	 * 900 is beyond 666. x becomes 301 and backward is set. The lower-right branch gives director
	 * 0 with corner (600, 1000), and director_temp is 2 from the original x.
	 */
	public void initDirector(float x, float y) {
		backward = false;
		if (y > height / 3 && y < height / 3 * 2) {
			temp_middle = true;
		} else {
			temp_middle = false;
		}
		float tempx = x;
		if (!doublePage && x < width / 2) {
			x = width / 2 + 1;
			backward = true;
		}

		if (y < height / 2) {
			if (x < width / 2) {
				this.line_x = 0;
				this.line_y = 0;
				this.line_x2 = width;
				this.line_y2 = height;
				director = 3;
			} else {
				this.line_x = width;
				this.line_y = 0;
				this.line_x2 = 0;
				this.line_y2 = height;
				director = 1;
			}
			if (tempx < width / 2) {
				director_temp = 3;
			} else {
				director_temp = 1;
			}
		} else {
			if (x < width / 2) {
				this.line_x = 0;
				this.line_y = height;
				this.line_x2 = width;
				this.line_y2 = 0;
				director = 2;
			} else {
				this.line_x = width;
				this.line_y = height;
				this.line_x2 = 0;
				this.line_y2 = 0;
				director = 0;
			}
			if (tempx < width / 2) {
				director_temp = 2;
			} else {
				director_temp = 0;
			}
		}
		start_first = false;
	}

	/**
	 * Keeps y strictly inside the height, moves x off 0 and width, and limits x to between -width
	 * and 2*width before any geometry is built.
	 */
	public void touch_start(float x, float y, boolean myScrollingInProgress) {
		if (y >= height) {
			y = height - 1;
		}
		if (y <= 0) {
			y = 1;
		}
		if (x == 0) {
			x = 1;
		}
		if (x == width) {
			x = width - 1;
		}
		if (x <= -width) {
			x = -width + 1;
		}
		if (x >= width * 2) {
			x = 2 * width - 1;
		}

		// Only the first touch of a gesture picks the corner. For a backward turn x is pushed
		// further left, for example 301 - 0.3 * 299 = 211.3.
		if (start_first && !myScrollingInProgress) {
			initDirector(x, y);
			if (backward) {
				x -= 0.3f * (width - x);
			}
		}
		// For each corner, y is kept within a band next to that corner's edge. The band is flat in
		// the middle and follows a sloped Line near the page sides. Example, single page 600 wide,
		// director 1: for x = 300 (below 400), a y of 450 is capped at 300.
		if (director == 1) {
			if (doublePage) {
				if (line101 == null) {
					line101 = new Line(width - width03, width02 * 0.51f, width,
							0);
				}

				if (line101b == null) {
					line101b = new Line(width03, width02 * 0.51f, 0, 0);
				}

				if (x < width03 && x > 0) {
					float yy = line101b.getY(x);
					if (y > yy)
						y = yy;
				} else {
					if (x < width - width03) {
						if (y > width02 * 0.51f) {
							y = width02 * 0.51f;
						}

					} else {
						float yy = line101.getY(x);
						if (y > yy)
							y = yy;
					}
				}
			} else {
				if (line101 == null) {
					line101 = new Line(width03 * 2, width02, width, 0);
				}
				if (x < width03 * 2) {
					if (y > width02) {
						y = width02;
					}
				} else {
					float yy = line101.getY(x);
					if (y > yy)
						y = yy;
				}
			}
		} else if (director == 0) {
			if (doublePage) {
				if (line100 == null) {
					line100 = new Line(width - width03, height - width02
							* 0.51f, width, height);
				}
				if (line100b == null) {
					line100b = new Line(width03, height - width02 * 0.51f, 0,
							height);
				}

				if (x < width03 && x > 0) {
					float yy = line100b.getY(x);
					if (y < yy)
						y = yy;
				} else {
					if (x < width - width03) {
						if (y < height - width02 * 0.51f) {
							y = height - width02 * 0.51f;
						}

					} else {
						float yy = line100.getY(x);
						if (y < yy)
							y = yy;
					}
				}
			} else {
				if (line100 == null) {
					line100 = new Line(width03 * 2, height - width02, width,
							height);
				}
				if (x < width03 * 2) {
					if (y < height - width02) {
						y = height - width02;
					}
				} else {
					float yy = line100.getY(x);
					if (y < yy)
						y = yy;
				}

			}
		} else if (director == 2) {
			if (doublePage) {
				if (line102 == null) {
					line102 = new Line(width03, height - width02 * 0.51f, 0,
							height);
				}
				if (line102b == null) {
					line102b = new Line(width - width03, height - width02
							* 0.51f, width, height);
				}

				if (x < width03) {
					float yy = line102.getY(x);
					if (y < yy)
						y = yy;

				} else {
					if (x < width - width03) {
						if (y < height - width02 * 0.51f) {
							y = height - width02 * 0.51f;
						}

					} else {
						float yy = line102b.getY(x);
						if (y < yy)
							y = yy;
					}

				}

			} else {
				if (line102 == null) {
					line102 = new Line(width03, height - width02, 0, height);
				}
				if (x < width03) {
					float yy = line102.getY(x);
					if (y < yy)
						y = yy;

				} else {
					if (y < height - width02) {
						y = height - width02;
					}
				}
			}

		} else if (director == 3) {
			if (doublePage) {

				if (line103 == null) {
					line103 = new Line(width - width03, width02 * 0.51f, width,
							0);
				}
				if (line103b == null) {
					line103b = new Line(width03, width02 * 0.51f, 0, 0);
				}

				if (x < width03 && x > 0) {
					float yy = line103b.getY(x);
					if (y > yy)
						y = yy;
				} else {
					if (x < width - width03) {
						if (y > width02 * 0.51f) {
							y = width02 * 0.51f;
						}

					} else {
						float yy = line103.getY(x);
						if (y > yy)
							y = yy;
					}
				}
			} else {
				if (line103 == null) {
					line103 = new Line(width03, width02, 0, 0);
				}
				if (x < width03) {
					float yy = line103.getY(x);
					if (y > yy)
						y = yy;
				} else {
					if (y > width02) {
						y = width02;
					}
				}
			}
		}

		// A middle-third start overrides the clamped y completely, giving an almost horizontal
		// turn.
		if (temp_middle) {
			if (director == 0 || director == 2) {
				y = height - 10;
			} else if (director == 1 || director == 3) {
				y = 10;
			}
		}
		pressed = true;
		// point00 is the midpoint between finger and corner. For corners on x = 0 or y = 0 the
		// formula reduces to halving. Example: corner (600, 1000) and finger (200, 800) give (400,
		// 900).
		if (director == 0) {
			point00 = new float[] { (line_x - x) / 2 + x, (line_y - y) / 2 + y };
		} else if (director == 1) {
			point00 = new float[] { (line_x - x) / 2 + x, y / 2 };
		} else if (director == 2) {
			point00 = new float[] { x / 2, (line_y - y) / 2 + y };
		} else if (director == 3) {
			point00 = new float[] { x / 2, y / 2 };
		}
		line01 = new Line(x, y, line_x, line_y);
		// line02, the crease, comes from line01 at point00 via getChuiZhi. point01 lies where it
		// meets the corner's horizontal edge, and point02 where it meets the vertical edge.
		line02 = line01.getChuiZhi(point00[0], point00[1]);
		point01 = new float[] { line02.getX(line_y), line_y };
		point02 = new float[] { line_x, line02.getY(line_x) };

		foldDistance = line01.getDistance(point00[0], point00[1], line_x,
				line_y);
		// In double-page mode the gradient follows whichever distance is shorter to the spine
		// side. Example with width 1200 and foldDistance 150: director 0 at x = 700 gives 50, and
		// at x = 500 gives (600 - 150) / 3 = 150.
		if (doublePage) {
			if (director == 0 || director == 1) {
				if (x > width / 2) {
					gradientWidth = foldDistance / 3;
				} else {
					gradientWidth = (width / 2 - foldDistance) / 3;
				}
			} else {
				if (x > width / 2) {
					gradientWidth = (width / 2 - foldDistance) / 3;
				} else {
					gradientWidth = foldDistance / 3;
				}
			}
		} else {
			gradientWidth = foldDistance / 3;
		}

		doubleGradientWidth = 2 * gradientWidth;

		// getPingXing receives false for the bottom corners and true for the top corners.
		if (director == 0 || director == 2) {
			line05 = line02.getPingXing(gradientWidth, false);
			line06 = line02.getPingXing(doubleGradientWidth, false);
		} else if (director == 1 || director == 3) {
			line05 = line02.getPingXing(gradientWidth, true);
			line06 = line02.getPingXing(doubleGradientWidth, true);
		}
		// line03 and line04 reuse line01's slope through point01 and point02. Their crossings with
		// line05 give the flap's curve endpoints point04 and point05.
		line03 = new Line(line01.k, point01[0], point01[1]);
		line04 = new Line(line01.k, point02[0], point02[1]);
		point04 = Line.getCrossPoint(line03, line05);
		point05 = Line.getCrossPoint(line04, line05);
		point06 = new float[] { line06.getX(line_y), line_y };
		point07 = new float[] { line_x, line06.getY(line_x) };

		// These clamps keep the curve points from crossing the spine at width/2, so the flap never
		// spills onto the other half. For director 2 the clamp applies to point05 instead of
		// point04, and the clamped points sit 2 px inside the edge.
		if (doublePage) {
			if (director == 0) {
				if (point06[0] < width / 2) {
					point06[0] = width / 2;
					point06[1] = height;
				}

				if (point04[0] < width / 2) {
					point04[0] = width / 2;
					point04[1] = height - 2;
				}
			} else if (director == 1) {
				if (point06[0] < width / 2) {
					point06[0] = width / 2;
					point06[1] = 0;
				}

				if (point04[0] < width / 2) {
					point04[0] = width / 2;
					point04[1] = 2;
				}
			} else if (director == 2) {
				if (point06[0] > width / 2) {
					point06[0] = width / 2;
					point06[1] = height;
				}

				if (point05[0] > width / 2) {
					point05[0] = width / 2;
					point05[1] = height - 2;
				}
			} else if (director == 3) {
				if (point06[0] > width / 2) {
					point06[0] = width / 2;
					point06[1] = 0;
				}

				if (point04[0] > width / 2) {
					point04[0] = width / 2;
					point04[1] = 2;
				}
			}
		}
		point08 = new float[] { line05.getX(line_y), line_y };
		point09 = new float[] { line_x, line05.getY(line_x) };
		line07 = new Line(x, y, point01[0], point01[1]);
		line08 = new Line(x, y, point02[0], point02[1]);

		point11 = Line.getCrossPoint(line07, line05);
		point12 = Line.getCrossPoint(line08, line05);
		point13 = Line.getCrossPoint(line07, line06);
		point14 = Line.getCrossPoint(line08, line06);

		// All three paths are rebuilt on every touch. mPath0 runs from the opposite corner along
		// the edges and cuts off the triangle formed by point01, the finger and point02.
		mPath0.reset();
		mPath.reset();
		mPath2.reset();
		mPath0.moveTo(line_x2, line_y2);
		mPath0.lineTo(line_x2, line_y);
		mPath0.lineTo(point01[0], line_y);
		mPath0.lineTo(x, y);
		mPath0.lineTo(line_x, point02[1]);
		mPath0.lineTo(line_x, line_y2);
		mPath0.close();

		mPath.moveTo(x, y);
		mPath.lineTo(point13[0], point13[1]);
		mPath.quadTo(point11[0], point11[1], point04[0], point04[1]);
		mPath.lineTo(point05[0], point05[1]);
		mPath.quadTo(point12[0], point12[1], point14[0], point14[1]);
		mPath.close();

		mPath2.moveTo(point04[0], point04[1]);
		mPath2.quadTo(point08[0], point08[1], point06[0], point06[1]);
		mPath2.lineTo(point06[0], line_y);
		mPath2.lineTo(line_x, line_y);
		mPath2.lineTo(point07[0], point07[1]);
		mPath2.quadTo(point09[0], point09[1], point05[0], point05[1]);
		mPath2.close();

		// These hold the clamped, shifted point, not the raw touch.
		mX = x;
		mY = y;
	}

	public void touch_move(float x, float y) {
		// touch_start applies the backward shift only on the first touch, so each later raw x must
		// be shifted here.
		if (backward) {
			x -= 0.3f * (width - x);
		}
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			touch_start(x, y, false);
		}
	}

	/**
	 * Resetting start_first makes the next touch_start choose a corner again.
	 */
	public void touch_up() {
		pressed = false;
		start_first = true;
	}

	private Bitmap swapBitmap;

	/**
	 * Painting order: the current page, then the flap shadow clipped to mPath0, the flap back in
	 * mPath, the crease shading, and finally the next page in mPath2. The method returns without
	 * drawing if either page bitmap is null, and any exception is printed rather than thrown.
	 */
	public void paintTurnPage(Canvas canvas, Bitmap myMainBitmap, Bitmap flipBitmap,
			Bitmap mySecondaryBitmap) {
		if (mySecondaryBitmap == null || myMainBitmap == null)
			return;

		try {
			// In a backward turn the secondary page is drawn as the flat page and the main page is
			// revealed under the crease.
			if (backward) {
				swapBitmap = myMainBitmap;
				myMainBitmap = mySecondaryBitmap;
				mySecondaryBitmap = swapBitmap;
			}

			// Bitmap filtering and anti-aliasing are enabled only when the width exceeds 320.
			if (width > 320) {
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.FILTER_BITMAP_FLAG
								| Paint.ANTI_ALIAS_FLAG));
			}

			// The rotation angles are the slopes of line08 and line02 in degrees, or 0.01 before
			// any geometry exists. Corners 1 and 3 add 180 degrees.
			float jiao01 = 0.01f;
			float jiao02 = 0.01f;
			if (line08 != null) {
				double hujiao = Math.atan(line08.k);
				jiao01 = (float) Math.toDegrees(hujiao);
			}
			if (line02 != null) {
				double hujiao = Math.atan(line02.k);
				jiao02 = (float) Math.toDegrees(hujiao);
			}
			if (director == 1) {
				jiao01 += 180;
				jiao02 += 180;
			} else if (director == 2) {

			} else if (director == 3) {
				jiao01 += 180;
				jiao02 += 180;
			}

			canvas.save();
			canvas.drawBitmap(myMainBitmap, 0, 0, mPaint);

			// The shadow offset is one sixth of foldDistance, or one sixth of (width/2 -
			// foldDistance) once a double-page fold passes a quarter of the width. Example:
			// foldDistance 120 gives a radius of 20 and an offset of (-20, -20).
			if (pressed) {
				canvas.clipPath(mPath0);
				canvas.rotate(jiao01, mX, mY);
				if (doublePage && foldDistance > width / 4) {
					mPaint04
							.setShadowLayer((float) (width / 2 - foldDistance) / 6,
									(float) -(width / 2 - foldDistance) / 6,
									(float) -(width / 2 - foldDistance) / 6,
									0x33000000);
				} else {
					mPaint04.setShadowLayer((float) foldDistance / 6,
							(float) -foldDistance / 6,
							(float) -foldDistance / 6, 0x33000000);
				}

				if (director == 0) {
					canvas.drawRect(mX, mY, 5 + (mX + height), 5 + (mY + width),
							mPaint04);
				} else if (director == 1) {
					canvas.rotate(90, mX, mY);
					canvas.drawRect(mX, mY, 5 + (mX + width), 5 + (mY + height),
							mPaint04);
				} else if (director == 2) {
					canvas.rotate(90, mX, mY);
					canvas.drawRect(mX, mY, 5 + (mX + width), 5 + (mY + height),
							mPaint04);
				} else if (director == 3) {
					canvas.drawRect(mX, mY, 5 + (mX + height), 5 + (mY + width),
							mPaint04);
				}
			}

			canvas.restore();

			canvas.save();
			canvas.clipPath(mPath);
			canvas.rotate(jiao01, mX, mY);

			// The flap back is filled with the main bitmap's pixel at (width/4, 11). A bitmap
			// smaller than that makes getPixel throw, which the outer catch absorbs.
			int col = (int) width / 4;
			canvas.drawColor(myMainBitmap.getPixel(col, 11));

			if (director == 1 || director == 2) {
				canvas.rotate(90, mX, mY);
			}

			// The mirrored page image goes on the flap back only when flipBitmap is non-null and
			// system.getVersion_date() exceeds 3.
			if (flipBitmap != null && system.getVersion_date() > 3) {
				if (doublePage) {
					canvas.drawBitmap(getPic2(mySecondaryBitmap), mX, mY,
							mPaint03);
				} else {
					try {
						canvas.drawBitmap(getPic(myMainBitmap, flipBitmap), mX, mY,
								mPaint03);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			canvas.restore();

			canvas.save();
			canvas.clipPath(mPath);

			// Rotating around point11 by 90 plus the crease angle makes the gradient run across
			// the crease. Night mode replaces the gradient with a flat near-black fill.
			canvas.rotate(90 + jiao02, point11[0], point11[1]);

			if (night) {
				mPaint02.setColor(0xFF080808);
				canvas.drawPaint(mPaint02);
			} else {
				gradient = new LinearGradient(point11[0], point11[1],
						point11[0] - (float) gradientWidth, point11[1],
						Color.argb(100, 0, 0, 0), Color.TRANSPARENT,
						Shader.TileMode.CLAMP);
				mPaint02.setShader(gradient);
				canvas.drawPaint(mPaint02);
				if (doublePage) {
					if (director == 0 || director == 1) {
						gradient = new LinearGradient(mX, mY, mX
								+ (float) gradientWidth * 3, mY, Color.argb(
								50, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP);
					} else {
						gradient = new LinearGradient(mX, mY, mX
								- (float) gradientWidth * 3, mY, Color.argb(
								50, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP);
					}
					mPaint02.setShader(gradient);
					// For corners 0 and 1, the spine gradient fades in as the fold shrinks below a
					// tenth of the width. Example with width 1200 and foldDistance 60: 255 * 60 /
					// 120 = 127. Alpha is set back to 255 afterwards so later draws are
					// unaffected.
					if ((director == 0 || director == 1) && foldDistance < width / 10) {
						mPaint02.setAlpha((int) (255.0 * (width / 10 - foldDistance)
								/ (width / 10)));
					} else if ((director == 2 || director == 3)
							&& foldDistance > width / 10) {
						mPaint02.setAlpha((int) (255.0 * (width / 10 - foldDistance)
								/ width / 10));
					} else {
						mPaint02.setAlpha(255);
					}
					canvas.drawPaint(mPaint02);
					mPaint02.setAlpha(255);
				}
				mPaint02.setShader(null);
			}
			canvas.restore();

			canvas.save();
			canvas.clipPath(mPath2);
			// The next page is scaled into rect. Its shadow then runs gradientWidth pixels from
			// point08, from alpha 130 down to transparent.
			canvas.drawBitmap(mySecondaryBitmap, null, rect, mPaint);
			canvas.rotate(90 + jiao02, point08[0], point08[1]);
			gradient = new LinearGradient(point08[0], point08[1], point08[0]
					+ (float) gradientWidth, point08[1], Color.argb(130, 0, 0,
					0), Color.TRANSPARENT, Shader.TileMode.CLAMP);
			mPaint02.setShader(gradient);
			canvas.drawPaint(mPaint02);
			mPaint02.setShader(null);
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recycles whatever resizeBitmap held before, so a bitmap returned earlier by this method or
	 * by creatflipImage becomes unusable.
	 */
	public Bitmap rotateImage(Bitmap bmp, float angle) {
		int widthOrig = bmp.getWidth();
		int heightOrig = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		if (resizeBitmap != null) {
			resizeBitmap.recycle();
		}
		resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, widthOrig, heightOrig,
				matrix, false);
		return resizeBitmap;
	}

	/**
	 * Corner 1 mirrors horizontally and corner 2 vertically. Corners 0 and 3 mirror and then
	 * rotate 90 degrees. The result is null when bmp is null or isUseNullBitmap is set.
	 */
	public Bitmap creatflipImage(Bitmap bmp, int corner) {
		if (bmp == null)
			return null;
		if (isUseNullBitmap)
			return null;
		int widthOrig = bmp.getWidth();
		int heightOrig = bmp.getHeight();
		Matrix matrix = new Matrix();
		if (corner == 0) {
			matrix.postScale(-1, 1);
			matrix.postTranslate(widthOrig, 0);
			matrix.postRotate(90);
		} else if (corner == 3) {
			matrix.postScale(1, -1);
			matrix.postTranslate(0, heightOrig);
			matrix.postRotate(90);
		} else if (corner == 1) {
			matrix.postScale(-1, 1);
			matrix.postTranslate(widthOrig, 0);
		} else if (corner == 2) {
			matrix.postScale(1, -1);
			matrix.postTranslate(0, heightOrig);
		}
		if (resizeBitmap != null) {
			resizeBitmap.recycle();
		}
		System.gc();
		resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, widthOrig, heightOrig,
				matrix, false);
		return resizeBitmap;
	}
	public boolean isUseNullBitmap;
	/**
	 * The single output bitmap shared by rotateImage and creatflipImage; each of them recycles it
	 * before building a new one.
	 */
	private Bitmap resizeBitmap;

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
