/*
 * Draws the scanner overlay: a translucent mask outside a scan rectangle, corner brackets on the
 * rectangle and a moving scan line. Each onDraw draws, advances the line and schedules a delayed
 * redraw of the rectangle, so the animation keeps itself going while the view is drawn. The
 * rectangle is computed on each size change from the configured size. mapScanRect converts it into
 * preview coordinates for cropped decoding. Settings come from defaults, then XML attributes, then
 * setters.
 */
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.syvoria.unica.R;
import util.ScannerUtils;

/**
 * 扫描View，负责绘制边线、线条等样式
 */
public class ScannerStyleView extends View {
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The mask is drawn first so the corners and the line are painted over it.
		drawMask(canvas);// 绘制遮罩层
		drawCorners(canvas);// 绘制矩形框
		drawScanLine(canvas);// 绘制扫描线条
		moveScanLine();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// scanRect is built only here, and onDraw reads it.
		updateScanRect();
	}

	/**
	 * Pixels added to scanLineY per step. In reverse mode its sign flips so the line moves back
	 * up.
	 */
	private float scanLineSpeed; // 扫描线移动速度
	/**
	 * Delay in milliseconds between redraw steps, derived in init.
	 */
	private int scanStep; // 扫描线刷新间隔
	private Drawable scanLineDrawable;// 扫描线条的drawable图片
	private Bitmap scanLineBitmap;
	private Rect scanRect; // 扫描矩形框
	private Paint paint;
	private TextPaint textPaint;
	private boolean scanRectInCenter = true; // 是否垂直居中
	private boolean gridScanLineMode = false; // 网格模式扫描线条绘制，默认是全图模式，即图片全采样
	private boolean scanLineNeedReverse = true; // 线条上下边碰到有效区域是否颠倒，默认是颠倒

	private int scanRectWidth;
	private int scanRectHeight;
	private int scanRectMarginTop;

	private int cornerColor;
	private int cornerStrokeSize;
	private int cornerLength;

	private int maskColor;

	private int scanLineColor;
	private int scanLineStrokeSize;
	private int scanTime;
	private boolean scanLineVisible = true;

	/**
	 * Half the corner stroke width. It aligns the corner arms and keeps the scan line inside the
	 * corner strokes.
	 */
	private float cornerOffset;
	private float inset;
	private float scanLineY;

	private void initDefaults(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);

		this.maskColor = Color.parseColor("#33FFFFFF");
		this.cornerColor = Color.parseColor("#0000FF");
		this.scanLineColor = Color.parseColor("#0000FF");
		this.cornerStrokeSize = ScannerUtils.dp2px(context, 3.0f);
		this.cornerLength = ScannerUtils.dp2px(context, 20.0f);
		this.scanLineStrokeSize = ScannerUtils.dp2px(context, 1.0f);
		this.scanLineSpeed = ScannerUtils.dp2px(context, 2.0f);
		this.scanRectMarginTop = ScannerUtils.dp2px(context, 150.0f);

		this.scanRectHeight = 500;
		this.scanRectWidth = 500;

		this.scanTime = 2000;
	}

	private void parseAttribute(int attr, TypedArray typedArray) {
		if (attr == R.styleable.ScannerStyleView_dhscanner_scanRectWidth) {
			scanRectWidth = typedArray.getDimensionPixelSize(attr, scanRectWidth);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanRectHeight) {
			scanRectHeight = typedArray.getDimensionPixelSize(attr, scanRectHeight);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanRectMarginTop) {
			scanRectMarginTop = typedArray.getDimensionPixelSize(attr, scanRectMarginTop);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanRectInCenter) {
			scanRectInCenter = typedArray.getBoolean(attr, scanRectInCenter);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_cornerColor) {
			cornerColor = typedArray.getColor(attr, cornerColor);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_cornerStrokeSize) {
			cornerStrokeSize = typedArray.getDimensionPixelSize(attr, cornerStrokeSize);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_cornerLineLength) {
			cornerLength = typedArray.getDimensionPixelSize(attr, cornerLength);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanMaskColor) {
			maskColor = typedArray.getColor(attr, maskColor);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineColor) {
			scanLineColor = typedArray.getColor(attr, scanLineColor);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineStrokeSize) {
			scanLineStrokeSize = typedArray.getDimensionPixelSize(attr, scanLineStrokeSize);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineMoveTime) {
			scanTime = typedArray.getInteger(attr, scanTime);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineDrawable) {
			scanLineDrawable = typedArray.getDrawable(attr);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineNeedReverse) {
			scanLineNeedReverse = typedArray.getBoolean(attr, scanLineNeedReverse);
		} else if (attr == R.styleable.ScannerStyleView_dhscanner_scanLineIsGrid) {
			gridScanLineMode = typedArray.getBoolean(attr, gridScanLineMode);
		}

		// This runs after every attribute, and the drawable must be a BitmapDrawable or the cast
		// throws.
		if (scanLineDrawable != null) {
			BitmapDrawable drawable = (BitmapDrawable) scanLineDrawable;
			scanLineBitmap = drawable.getBitmap();
		}
	}

	public void init(Context context, AttributeSet attrs) {
		initDefaults(context);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScannerStyleView);
		int indexCount = typedArray.getIndexCount();
		// Only attributes present in the XML are visited, so each absent one keeps its value from
		// initDefaults.
		for (int i = 0; i < indexCount; i++) {
			parseAttribute(typedArray.getIndex(i), typedArray);
		}
		// This makes scanTime the time the line takes to cross the rect height. With scanTime
		// 2000, speed 6 and height 500, the step is 24 ms, and 500/6 steps of 24 ms take about
		// 2000 ms.
		scanStep = (int) ((scanTime * 1f * scanLineSpeed) / scanRectHeight);
		cornerOffset = cornerStrokeSize / 2.0f;
		typedArray.recycle(); 
	}

	public ScannerStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void drawCorners(Canvas canvas) {
		// A stroke size of 0 gives an offset of 0, which skips the corners.
		if (cornerOffset <= 0) {
			return;
		}
		// Each corner is two arms of cornerLength. Each arm starts cornerOffset outside the edge
		// it meets, so it covers the outer half of the other arm's stroke and fills the corner
		// square.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(cornerColor);
		paint.setStrokeWidth(cornerStrokeSize);
		// 左上角
		canvas.drawLine(scanRect.left - cornerOffset, scanRect.top, scanRect.left - cornerOffset + cornerLength, scanRect.top,
				paint);
		canvas.drawLine(scanRect.left, scanRect.top - cornerOffset, scanRect.left, scanRect.top - cornerOffset + cornerLength,
				paint);
		// 右上角
		canvas.drawLine(scanRect.right + cornerOffset, scanRect.top, scanRect.right + cornerOffset - cornerLength, scanRect.top,
				paint);
		canvas.drawLine(scanRect.right, scanRect.top - cornerOffset, scanRect.right, scanRect.top - cornerOffset + cornerLength,
				paint);
		// 左下角
		canvas.drawLine(scanRect.left - cornerOffset, scanRect.bottom, scanRect.left - cornerOffset + cornerLength,
				scanRect.bottom, paint);
		canvas.drawLine(scanRect.left, scanRect.bottom + cornerOffset, scanRect.left,
				scanRect.bottom + cornerOffset - cornerLength, paint);
		// 右下角
		canvas.drawLine(scanRect.right + cornerOffset, scanRect.bottom, scanRect.right + cornerOffset - cornerLength,
				scanRect.bottom, paint);
		canvas.drawLine(scanRect.right, scanRect.bottom + cornerOffset, scanRect.right,
				scanRect.bottom + cornerOffset - cornerLength, paint);
	}

	private void drawMask(Canvas canvas) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// A mask color of 0 skips the mask. The four bands sit above, left of, right of and below
		// scanRect, and the right and bottom ones start one pixel past the rectangle's edge.
		if (maskColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(maskColor);
			canvas.drawRect(0, 0, width, scanRect.top, paint);
			canvas.drawRect(0, scanRect.top, scanRect.left, scanRect.bottom + 1, paint);
			canvas.drawRect(scanRect.right + 1, scanRect.top, width, scanRect.bottom + 1, paint);
			canvas.drawRect(0, scanRect.bottom + 1, width, height, paint);
		}
	}

	/**
	 * 绘制扫描线条
	 * 
	 * @param canvas
	 */
	private void drawScanLine(Canvas canvas) {
		if (scanLineBitmap != null) {
			// Grid mode fills from the rect top down to scanLineY with the bottom rows of the
			// bitmap, so the pattern grows downward as the line moves.
			if (gridScanLineMode) {
				RectF dstRect = new RectF(scanRect.left + cornerOffset + inset, scanRect.top + cornerOffset + 0.5f,
						scanRect.right - cornerOffset - inset, scanLineY);
				Rect srcRect = new Rect(0, (int) (scanLineBitmap.getHeight() - dstRect.height()), scanLineBitmap.getWidth(),
						scanLineBitmap.getHeight());
				// If the area is taller than the bitmap, the whole bitmap is drawn at its own
				// height, ending at scanLineY. For example, a 200 px bitmap in a 300 px area gives
				// srcRect.top -100, which is clamped to 0, and dstRect.top moves to the bottom
				// minus 200.
				if (srcRect.top < 0) {
					srcRect.top = 0;
					dstRect.top = dstRect.bottom - srcRect.height();
				}
				canvas.drawBitmap(scanLineBitmap, srcRect, dstRect, paint);
			} else {
				// The bitmap is stretched to the rect's inner width, keeps its own height, and has
				// its top at scanLineY.
				RectF dstRect = new RectF(scanRect.left + cornerOffset + inset, scanLineY,
						scanRect.right - cornerOffset - inset, scanLineY + scanLineBitmap.getHeight());
				canvas.drawBitmap(scanLineBitmap, null, dstRect, paint);
			}
		} else {
			// Without a bitmap, the line is a solid bar scanLineStrokeSize tall.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(scanLineColor);
			canvas.drawRect(scanRect.left + cornerOffset + inset, scanLineY, scanRect.right - cornerOffset - inset,
					scanLineY + scanLineStrokeSize, paint);
		}

	}

	private void updateScanRect() {
		// With a 1080x1600 view and a 500x500 rect, left is 290 and, when centered, the top is
		// 550.
		int left = (getWidth() - scanRectWidth) / 2;
		if (scanRectInCenter) {
			// Centering overwrites the stored margin, so turning centering off later keeps this
			// computed value.
			scanRectMarginTop = (getHeight() - scanRectHeight) / 2;
		}
		scanRect = new Rect(left, scanRectMarginTop, left + scanRectWidth, scanRectMarginTop + scanRectHeight);
		// Each size change restarts the line at the top, half a pixel inside the corner stroke.
		scanLineY = scanRect.top + cornerOffset + 0.5f;
	}

	/**
	 * 将扫描边框矩形映射为预览图的边框矩形
	 * 
	 * @param previewSize
	 *            预览分辨率
	 * @param screenSize
	 *            屏幕尺寸，按宽大于高来计算
	 * @return 映射后的矩形
	 */
	public Rect mapScanRect(Point previewSize, Point screenSize) {
		// This works on a copy, so scanRect itself is left unchanged.
		Rect mappedScanRect = new Rect(scanRect);
		// previewSize is taken as landscape, so view x is scaled by preview height over view width
		// and view y by preview width over view height. Example: view 1080x1600, preview 1920x1080:
		// x ratio 1.0, y ratio 1.2, top 550 becomes 660 (truncated).
		float ratioHeight = previewSize.y * 1.0f / getWidth();
		float ratioWidth = previewSize.x * 1.0f / getHeight();
		mappedScanRect.left = (int) (mappedScanRect.left * ratioHeight);
		mappedScanRect.right = (int) (mappedScanRect.right * ratioHeight);
		mappedScanRect.top = (int) (mappedScanRect.top * ratioWidth);
		mappedScanRect.bottom = (int) (mappedScanRect.bottom * ratioWidth);
		return mappedScanRect;
	}

	/**
	 * Setters only store values. scanStep is not recomputed, size, margin and centering changes
	 * reach scanRect only at the next size change, and none of the setters triggers a redraw.
	 */
	public void setMaskColor(int maskColor) {
		this.maskColor = maskColor;
	}

	public void setCornerColor(int cornerColor) {
		this.cornerColor = cornerColor;
	}

	public void setCornerStrokeSize(int cornerStrokeSize) {
		this.cornerStrokeSize = cornerStrokeSize;
	}

	public void setCornerlength(int cornerlength) {
		this.cornerLength = cornerlength;
	}

	public void setScanLineNeedReverse(boolean scanLineNeedReverse) {
		this.scanLineNeedReverse = scanLineNeedReverse;
	}

	public void setGridScanLineMode(boolean gridScanLineMode) {
		this.gridScanLineMode = gridScanLineMode;
	}

	public void setScanTime(int time) {
		this.scanTime = time;
	}

	public void setScanLineColor(int scanLineColor) {
		this.scanLineColor = scanLineColor;
	}

	public void setScanLineStrokeSize(int scanLineStrokeSize) {
		this.scanLineStrokeSize = scanLineStrokeSize;
	}

	public void setScanRectMarginTop(int scanRectMarginTop) {
		this.scanRectMarginTop = scanRectMarginTop;
	}

	public void setScanRectHeight(int scanRectHeight) {
		this.scanRectHeight = scanRectHeight;
	}

	public void setScanRectWidth(int scanRectWidth) {
		this.scanRectWidth = scanRectWidth;
	}

	public void setScanLineDrawable(Drawable scanLineDrawable) {
		this.scanLineDrawable = scanLineDrawable;
	}

	public void setScanRectCenter(boolean scanRectInCenter) {
		this.scanRectInCenter = scanRectInCenter;
	}

	public int getCornerColor() {
		return cornerColor;
	}

	public int getCornerStrokeSize() {
		return cornerStrokeSize;
	}

	public int getCornerlength() {
		return cornerLength;
	}

	public int getMaskColor() {
		return maskColor;
	}

	public int getScanLineColor() {
		return scanLineColor;
	}

	public int getScanLineStrokeSize() {
		return scanLineStrokeSize;
	}

	public int getScanTime() {
		return scanTime;
	}

	public int getScanRectMarginTop() {
		return scanRectMarginTop;
	}

	public int getScanRectHeight() {
		return scanRectHeight;
	}

	public int getScanRectWidth() {
		return scanRectWidth;
	}

	public Drawable getScanLineDrawable() {
		return scanLineDrawable;
	}

	private void moveScanLine() {
		// Grid mode adds the speed and jumps back to the top once scanLineY passes the inner
		// bottom edge.
		if (gridScanLineMode) {
			scanLineY += scanLineSpeed;
			if (scanLineY > scanRect.bottom - cornerOffset) {
				scanLineY = scanRect.top + cornerOffset + 0.5f;
			}
		} else {
			scanLineY += scanLineSpeed;
			// 判断是否需要颠倒上移动动画
			int bmpHeight = scanLineBitmap != null ? scanLineBitmap.getHeight() : scanLineStrokeSize;

			if (scanLineNeedReverse) {
				// Only the sign of the speed flips. The position is not clamped, and the next step
				// carries the line back inside.
				if ((scanLineY + bmpHeight) > (scanRect.bottom - cornerOffset) ||
						scanLineY < (scanRect.top + cornerOffset)) {
					scanLineSpeed = -scanLineSpeed;
				}
			} else {
				// Without reversing, the line jumps back to the top once its bottom edge passes
				// the inner bottom edge.
				if (scanLineY + bmpHeight > (scanRect.bottom -cornerOffset )) {
					scanLineY = scanRect.top + cornerOffset + 0.5f;
				}
			}
		}
		// Only the rect's area is invalidated, after scanStep ms. The next onDraw calls this
		// method again, which keeps the loop alive.
		postInvalidateDelayed(scanStep, scanRect.left, scanRect.top, scanRect.right, scanRect.bottom);
	}
}
