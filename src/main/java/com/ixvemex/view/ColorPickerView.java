/*
 * Draws a horizontal colour strip from the piccolor drawable and lets the user pick a colour by
 * touching along it. onMeasure sets the size and the selector point that onDraw and the touch
 * handling use. A touch is always sampled at mid-height: the pixel under the finger becomes the
 * colour of the selector circle. On down and move, the red, green and blue values are posted to
 * the handler given through CPinitView; on lift, a second message follows 300 ms later. A touch
 * within displayWidth/10 of either end snaps the selector to that margin and resets the colour to
 * red.
 */
package com.ixvemex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

import java.util.ArrayList;

@SuppressLint("DrawAllocation")
public class ColorPickerView extends View {
	// 左边滑块部分的长度(就是颜色条)
	private int LEFT_WIDTH;
	private Paint mBitmapPaint;
	// 左边的颜色渐变bitmap
	private Bitmap mGradualChangeBitmap;
	// 长度
	private int mHeight;
	private int mWidth;
	// 滑块的原图
	private Bitmap mLeftBitmap;
	// 按下的滑块
	private Bitmap mLeftBitmap2;
	// 滑块的半径
	private float mLeftBitmapRadius;
	// 滑块圆心点
	private PointF mLeftSelectPoint;
	private Paint mRightPaint;
	// 坐标点是否在滑块上
	private boolean mLeftMove = false;

	private boolean isTotheEnd = false;

	private Context mContext;

	public String hexColor = "";

	int displayWidth = 0;

	private Bitmap bitmapTemp;

	/**
	 * Sent as arg2 on every posted message, so the receiving handler can tell these colour
	 * messages apart.
	 */
	private int arg2_color = 3000;

	/**
	 * A new list is built for each message, so a message still queued keeps its own values instead
	 * of sharing a list that a later touch refills.
	 */
	ArrayList<Integer> color_int = new ArrayList<Integer>();

	int red, green, blue;

	Handler handler;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// The application context must be a MyApplication, because the cast fails otherwise; the
		// screen width sets the snapping margins in onTouchEvent.
		displayWidth = ((MyApplication) mContext.getApplicationContext())
				.getDisplayWidth();

		init();

	}

	public ColorPickerView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化一些必要的变量值
	 * 
	 * @param context
	 * @param handler
	 */
	public void CPinitView(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
	}

	/**
	 * 初始化一些必要的变量值
	 */
	private void init() {
		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.piccolor);

		mRightPaint = new Paint();
		mRightPaint.setStyle(Paint.Style.FILL);
		mRightPaint.setStrokeWidth(1f);

		mBitmapPaint = new Paint();
		mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.reading__color_view__button);
		mLeftBitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.reading__color_view__button_press);

		mLeftBitmapRadius = (float) (mLeftBitmap.getWidth() / 2);
		// The drawable's decoded pixel size becomes the view's size when the parent does not give
		// an exact size.
		newWidgth = BitmapFactory.decodeResource(getResources(),
				R.drawable.piccolor).getWidth();
		newHeigh = BitmapFactory.decodeResource(getResources(),
				R.drawable.piccolor).getHeight();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(getGradual(), null, new Rect(0, 0, LEFT_WIDTH,
				mHeight), mBitmapPaint);
		// The circle is drawn in the picked colour, with a radius of one seventh of the height, or
		// 1.5 times that while dragging; for a height of 70 that is 10 and 15.
		if (mLeftMove) {
			Paint p_circle = new Paint();
			p_circle.setColor(color);
			p_circle.setStrokeWidth(2);
			p_circle.setAntiAlias(true);
			Paint p_white = new Paint();
			p_white.setColor(Color.WHITE);
			p_white.setStrokeWidth(5);
			p_white.setAntiAlias(true);
			canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y,
					mHeight / 7f * 1.5f, p_circle);
		} else {
			try {
				Paint p_circle = new Paint();
				p_circle.setColor(color);
				p_circle.setStrokeWidth(2);
				p_circle.setAntiAlias(true);
				canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y,
						mHeight / 7f, p_circle);
			} catch (Exception e) {

			}
		}

	}

	int newWidgth;
	int newHeigh;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Both AT_MOST and UNSPECIFIED fall back to the drawable's own size, so a wrap_content
		// strip takes its natural size.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			mWidth = widthSpecSize;
		} else {
			mWidth = newWidgth;
		}
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			mHeight = heightSpecSize;
		} else {
			mHeight = newHeigh;
		}

		LEFT_WIDTH = mWidth;

		// The point is recreated on every measure, so each layout pass moves the selector back to
		// one tenth of the width at mid-height.
		mLeftSelectPoint = new PointF(mWidth / 10f, mHeight / 2f);

		setMeasuredDimension(mWidth, mHeight);
	}

	int color = Color.RED;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// y is pinned to the middle row, so only horizontal finger movement affects the sampled
		// colour.
		float y = mHeight / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mLeftMove = true;
			// 修正左边位置
			proofLeft(x, y);
			// 获取当前所选的颜色
			color = getLeftColor(x, y);
			if (color == 0) {
				if (color == 0 && x > (100)) {
					color = Color.RED;

				}
				else if (color == 0 && x < (100)) {
					color = Color.RED;

				}

			}
			// With displayWidth 1080 and mWidth 1080, the margin is 108, so only 108 < x < 972
			// keeps the sampled colour. x = 50 snaps the selector to 108 and sets red.
			if ((displayWidth / 10f) < x && x < (mWidth - displayWidth / 10f)) {
				invalidate();
			} else {
				if (x < displayWidth / 10f) {
					mLeftSelectPoint.x = displayWidth / 10f;
					color = Color.RED;
					invalidate();
					// Clearing the drag flag at a margin makes onDraw use the smaller circle.
					mLeftMove = false;
				} else {
					if (x > (mWidth - displayWidth / 10f)) {
						mLeftSelectPoint.x = mWidth - displayWidth / 10f;
						color = Color.RED;
						invalidate();
						mLeftMove = false;
					}
				}
			}

			red = Color.red(color);
			green = Color.green(color);
			blue = Color.blue(color);

			Message msg = handler.obtainMessage();
			color_int = new ArrayList<Integer>();
			color_int.add(0, red);
			color_int.add(1, green);
			color_int.add(2, blue);
			msg.obj = color_int;
			msg.arg2 = arg2_color;
			handler.sendMessage(msg);

			break;
		case MotionEvent.ACTION_UP:
			mLeftMove = false;
			if (x < displayWidth / 10f) {
				mLeftSelectPoint.x = displayWidth / 10f;
				color = Color.RED;
				invalidate();
			} else {
				if (x > (mWidth - displayWidth / 10f)) {
					mLeftSelectPoint.x = mWidth - displayWidth / 10f;
					color = Color.RED;
					invalidate();
				} else if ((displayWidth / 10f) < x && x < (mWidth - displayWidth / 10f)) {

					color = getLeftColor(x, y);
					if (color == 0) {
						if (color == 0 && x > 100) {

							color = Color.RED;

						}
						else if (color == 0 && x < 100) {

							color = Color.RED;

						}
					}
					invalidate();
				}
			}
			Message msg2 = handler.obtainMessage();
			color_int = new ArrayList<Integer>();
			color_int.add(0, red);
			color_int.add(1, green);
			color_int.add(2, blue);
			msg2.obj = color_int;
			msg2.arg2 = arg2_color;
			// The delay means this final message reaches the handler 300 ms after the lift, after
			// any messages already posted by move events.
			handler.sendMessageDelayed(msg2, 300);

			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		if ((mGradualChangeBitmap != null)
				&& (!(mGradualChangeBitmap.isRecycled()))) {
			mGradualChangeBitmap.recycle();
			// Setting the reference to null lets getGradual build a new bitmap if the view is
			// attached again.
			mGradualChangeBitmap = null;
		}

		if ((mLeftBitmap != null) && (!(mLeftBitmap.isRecycled())))
			mLeftBitmap.recycle();

		if ((mLeftBitmap2 != null) && (!(mLeftBitmap2.isRecycled())))
			mLeftBitmap2.recycle();

		super.onDetachedFromWindow();
	}

	/**
	 * 获取左边颜色渐变的bitmap {@link #mGradualChangeBitmap}
	 */
	private Bitmap getGradual() {
		// Built once and cached with the LEFT_WIDTH and mHeight of the first draw or pick (and again
		// after a detach recycled it). It must run after onMeasure, since createBitmap throws for a
		// width or height of 0.
		if (mGradualChangeBitmap == null) {

			Paint paint = new Paint();
			paint.setStrokeWidth(1f);
			mGradualChangeBitmap = Bitmap.createBitmap(LEFT_WIDTH, mHeight,
					Bitmap.Config.ARGB_8888);
			mGradualChangeBitmap.eraseColor(Color.TRANSPARENT);

			Canvas canvas = new Canvas(mGradualChangeBitmap);
			canvas.drawBitmap(bitmapTemp, null, new Rect(0, 0, LEFT_WIDTH,
					mHeight), mBitmapPaint);
		}

		return mGradualChangeBitmap;
	}

	/**
	 * 
	 * @param x
	 * @param y
	 */
	private void proofLeft(float x, float y) {
		// 滑块范围
		if (x < 0) {
			mLeftSelectPoint.x = 0;
		} else if (x > LEFT_WIDTH) {
			mLeftSelectPoint.x = LEFT_WIDTH;
		} else {
			mLeftSelectPoint.x = x;
		}

		// y
		if (y < 0) {
			mLeftSelectPoint.y = 0 + 0;
		} else if (y > mHeight + 0) {
			mLeftSelectPoint.y = mHeight + 0;
		} else {
			mLeftSelectPoint.y = y;
		}
	}

	/**
	 * 返回当前所选的颜色
	 * 
	 * @param x
	 * @param y
	 */
	private int getLeftColor(float x, float y) {

		// 获取左边的渐变bitmap
		Bitmap temp = getGradual();
		// Casting truncates, and the clamps below keep the index inside the bitmap; x = -3 reads
		// column 0, and x equal to the width reads the last column.
		int intX = (int) x;
		int intY = (int) y;
		if (intX < 0) {
			intX = 0;
		}
		if (intY < 0) {
			intY = 0;
		}
		if (intX >= temp.getWidth()) {
			intX = temp.getWidth() - 1;
		}
		if (intY >= temp.getHeight()) {
			intY = temp.getHeight() - 1;
		}

		return temp.getPixel(intX, intY);
	}

	/**
	 * 设置从颜色控件外传来的颜色值
	 * 
	 * @param newcolor
	 */
	public void setcolor(int newcolor) {
		// No redraw is requested here, so the new colour appears on the next draw.
		color = newcolor;
	}

}
