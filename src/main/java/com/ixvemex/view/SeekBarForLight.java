/*
 * A horizontal percentage slider: it stretches a drawable across its measured bounds as a track,
 * draws a blue round thumb at mid-height with the current percentage as text, and reports that
 * percentage to a Handler as the user drags. onMeasure creates the thumb point and sets the width
 * that the track bitmap, the clamping and the percentage formula all read, so drawing and touch
 * handling depend on it having run. onTouchEvent posts to the Handler given to CPinitView, so that
 * call has to come before the first touch. On each touch, proofLeft places the thumb, the margin
 * checks snap it and rebuild the percent string, and messages carry that string out.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixvemex.MyApplication;
import com.ixvemex.R;

public class SeekBarForLight extends View {

	private Paint mRightPaint;

	private int mHeight;
	private int mWidth;

	/**
	 * Thumb centre in view pixels; onMeasure recreates it at the left margin and mid-height, so
	 * each re-measure moves the thumb back to the start while percent keeps its old text.
	 */
	private PointF mLeftSelectPoint;
	private Bitmap mLeftBitmap;
	private Bitmap mLeftBitmap2;

	/**
	 * True during a drag, when onDraw draws the thumb and its text 1.5 times larger; cleared on
	 * ACTION_UP and when a touch snaps to a margin.
	 */
	private boolean mLeftMove = false; // 移动标志位
	private boolean isTotheEnd = false;


	
	/**
	 * Track image scaled to LEFT_WIDTH by mHeight, built lazily by getGradual and dropped on
	 * detach.
	 */
	private Bitmap mGradualChangeBitmap; // 渐变色
	private Bitmap bitmapTemp; // 新建的bitmap，用于将图片缩放后填充到控件上
	private Paint mBitmapPaint; // 画笔

	private float mLeftBitmapRadius; // 按钮图半径

	/**
	 * Always equal to mWidth after onMeasure; proofLeft clamps the thumb to it.
	 */
	private int LEFT_WIDTH; // 渐变图宽度
	public String hexColor = ""; // 颜色
	/**
	 * Text drawn inside the thumb and sent as msg.obj with every percentage message.
	 */
	public String percent = "1%"; // 百分比文本
	/**
	 * Sent unchanged as msg.arg2 in every percentage message.
	 */
	private int arg2 = 1000;
	Handler handler;
	private Context mContext;

	public SeekBarForLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The thumb keeps a margin of one tenth of this display width on each side of the view, and
		// the percentage is measured between those margins, not against the whole view width.
		displayWidth = ((MyApplication) mContext.getApplicationContext())
				.getDisplayWidth();
		init();
	}

	public SeekBarForLight(Context context) {
		this(context, null);
	}

	
	/**
	 * Only this method sets handler; it also replaces mContext.
	 */
	public void CPinitView(Context context, Handler handler) {
		mContext = context;
		this.handler = handler;
	}

	
	/**
	 * Runs from the constructor before any measure pass, so mHeight is still 0 when logged here;
	 * piccolor is decoded only to take the size used for wrap_content.
	 */
	private void init() {
		bitmapTemp = BitmapFactory.decodeResource(getResources(),
				R.drawable.seekbarlight);

		mRightPaint = new Paint();
		mRightPaint.setStyle(Paint.Style.FILL);
		mRightPaint.setStrokeWidth(1);

		mBitmapPaint = new Paint();
		mLeftBitmap = BitmapFactory.decodeResource(
				mContext.getResources(),
				R.drawable.reading__color_view__button);
		mLeftBitmap2 = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.reading__color_view__button_press);
		mLeftBitmapRadius = mLeftBitmap.getWidth() / 2;
		Log.i("info", "初始高度  " + mHeight / 2.0f);

		newWidgth = BitmapFactory.decodeResource(getResources(),
				R.drawable.piccolor).getWidth();

		newHeigh = BitmapFactory.decodeResource(getResources(),
				R.drawable.piccolor).getHeight();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制渲染图

		canvas.drawBitmap(getGradual(), null, new Rect(0, 0, LEFT_WIDTH,
				mHeight), mBitmapPaint);

		Paint paintText = new Paint();
		paintText.setColor(Color.BLACK);
		paintText.setAntiAlias(true);
		paintText.setTextSize(mLeftSelectPoint.y / 3);

		if (mLeftMove) {
			Paint paint1 = new Paint(); // 笔刷大小是2的蓝色画笔
			paint1.setColor(Color.BLUE);
			paint1.setStrokeWidth(2);
			paint1.setAntiAlias(true);

			Paint paintText1 = new Paint();
			paintText1.setColor(Color.WHITE);
			paintText1.setAntiAlias(true);
			paintText1.setTextSize(mLeftSelectPoint.y / 5);
			// 使用blue画笔绘制一个实心原点
			canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mHeight
					/ 7.0f * 1.5f, paint1);
			canvas.drawText(percent, mLeftSelectPoint.x - mHeight / 14.0f * 1.5f,
					mLeftSelectPoint.y + mHeight / 70.0f * 1.5f, paintText1);

		} else {

			try {
				Paint paint1 = new Paint(); // 笔刷大小是2的蓝色画笔
				paint1.setColor(Color.BLUE);
				paint1.setStrokeWidth(2);
				paint1.setAntiAlias(true);

				Paint paintText1 = new Paint();
				paintText1.setColor(Color.WHITE);
				paintText1.setAntiAlias(true);
				paintText1.setTextSize(mLeftSelectPoint.y / 6);
				// 使用blue画笔绘制一个实心原点
				canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y,
						mHeight / 7.0f, paint1);
				canvas.drawText(percent, mLeftSelectPoint.x - mHeight / 14.0f,
						mLeftSelectPoint.y + mHeight / 70.0f, paintText1);
			} catch (Exception e) {
			}

		}

	}

	int newWidgth ;

	int newHeigh;
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Any mode other than EXACTLY, AT_MOST included, ignores the given size and uses the
		// piccolor image size.
		if (widthMode == MeasureSpec.EXACTLY) {
			// 具体的值和match_parent
			mWidth = widthSize;
		} else {
			// wrap_content
			mWidth = newWidgth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			// 具体的值和match_parent
			mHeight = heightSize;
		} else {
			// wrap_content
			mHeight = newHeigh;
		}

		LEFT_WIDTH = mWidth;

		mLeftSelectPoint = new PointF(displayWidth / 10.0f, mHeight / 2.0f);
		setMeasuredDimension(mWidth, mHeight); // 设置view的宽和高

	}

	int displayWidth = 0;
	int color = Color.BLUE;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// The y used is always mid-height, so vertical finger movement never moves the thumb.
		float y = mHeight / 2;

		Log.i("info", "触碰的x: " + x + "触碰的y  " + y);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mLeftMove = true;
			// proofLeft clamps x to 0..LEFT_WIDTH; the margin checks below then narrow it to the
			// span between the two margins.
			proofLeft(x, y);

			color = Color.BLUE;

			if (color != -1) {

				// Example: with a display and view width of 1080 the margin is 108 and the span is
				// 864, so x = 540 gives (540 - 108) / 864 * 100 = "50%". A touch on or past a margin
				// snaps the thumb to it, giving "0%" or "100%".
				if (x > displayWidth / 10.0f && x < mWidth - displayWidth / 10.0f) {
					// 准备传的数据
					percent = ((int) ((mLeftSelectPoint.x - displayWidth / 10.0f)
							/ ((float) mWidth - (((float) displayWidth / 5))) * 100))
							+ "%";

					// 更新界面
					invalidate();
				} else if (x <= displayWidth / 10.0f) {
					// 设置X轴的值到最小值
					mLeftSelectPoint.x = displayWidth / 10.0f;
					color = Color.BLUE;
					// 准备传的数据
					percent = ((int) ((mLeftSelectPoint.x - displayWidth / 10.0f)
							/ ((float) mWidth - (((float) displayWidth / 5))) * 100))
							+ "%";


					invalidate();
					mLeftMove = false;
				} else if (x >= mWidth - displayWidth / 10.0f) {
					// 设置X轴的值到最大值
					mLeftSelectPoint.x = mWidth - displayWidth / 10.0f;
					color = Color.BLUE;

					// 准备传的数据
					percent = ((int) ((mLeftSelectPoint.x - displayWidth / 10.0f)
							/ ((float) mWidth - (((float) displayWidth / 5))) * 100))
							+ "%";

					invalidate();
					mLeftMove = false;
				}

				// Sent on every down and move event, so a drag posts one message per event.
				Message msg = handler.obtainMessage();
				msg.obj = percent;
				msg.arg2 = arg2;
				handler.sendMessage(msg);

				Log.i("info", "移动时横坐标F" + mLeftSelectPoint.x);
				Log.i("info", "移动时横坐标计算后的"
						+ ((mLeftSelectPoint.x - 20) / 155 * 100));
				// 准备想要延时操作
				handler.sendEmptyMessageDelayed((int) mLeftSelectPoint.x, 300);

			}
			break;
		case MotionEvent.ACTION_UP:

			// Release returns the thumb to its resting size and posts the last percent again after
			// 300 ms.
			mLeftMove = false;

			color = Color.BLUE;
			if (color != -1) {

				invalidate();
			} else if (color == -1) {
				if (x < displayWidth / 10.0f) {
					// 设置X轴的值到最小值
					mLeftSelectPoint.x = displayWidth / 10.0f;
					color = Color.BLUE;
					invalidate();
				} else if (x > ((float) displayWidth - (((float) displayWidth / 5)))) {
					// 设置X轴的值到最大值
					mLeftSelectPoint.x = (float) mWidth - (((float) displayWidth / 5));
					color = Color.BLUE;
					invalidate();
				}
			}

			Message msg2 = handler.obtainMessage();
			msg2.obj = percent;
			msg2.arg2 = arg2;
			handler.sendMessageDelayed(msg2, 300);

			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * mGradualChangeBitmap is set to null so getGradual can rebuild it from bitmapTemp if the view
	 * draws again; the button bitmaps are only recycled.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (mGradualChangeBitmap != null && !mGradualChangeBitmap.isRecycled()) {
			mGradualChangeBitmap.recycle();
			mGradualChangeBitmap = null;
		}
		if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
			mLeftBitmap.recycle();
		}
		if (mLeftBitmap2 != null && !mLeftBitmap2.isRecycled()) {
			mLeftBitmap2.recycle();
		}
		super.onDetachedFromWindow();
	}

	// 获取渲染图
	private Bitmap getGradual() {
		// The bitmap is built at the size measured before the first draw (and again after a detach
		// recycled it), and each draw scales it into the current bounds.
		if (mGradualChangeBitmap == null) {
			Paint pBitmap = new Paint();// 设置画笔
			pBitmap.setStrokeWidth(1);

			// Bitmap.createBitmap throws if either measured dimension is 0, so the view needs a
			// non-zero size before its first draw.
			mGradualChangeBitmap = Bitmap.createBitmap(LEFT_WIDTH, mHeight,
					Bitmap.Config.ARGB_8888);// 创建ARGB_8888的bitmap渐变图
			mGradualChangeBitmap.eraseColor(Color.TRANSPARENT);
			Canvas gCanvas = new Canvas(mGradualChangeBitmap);

			gCanvas.drawBitmap(bitmapTemp, null, new Rect(0, 0, LEFT_WIDTH,
					mHeight), mBitmapPaint);
		}
		return mGradualChangeBitmap;
	}

	// 矫正左选择框
	private void proofLeft(float x, float y) {
		// Clamps the thumb into the track; unlike onTouchEvent it ignores the display-width
		// margins.
		if (x < 0) { // 最左边不能超过左边框
			mLeftSelectPoint.x = 0;
		} else if (x > LEFT_WIDTH) { // 最右边不能超过渲染图
			mLeftSelectPoint.x = (float) (LEFT_WIDTH);
		} else {
			mLeftSelectPoint.x = x;
		}
		if (y < 0) { // 最下面不能超过控件上
			mLeftSelectPoint.y = 0;
		} else if (y > mHeight + 0) { // 最上面不能超过控件下
			mLeftSelectPoint.y = mHeight + 0;
		} else {
			mLeftSelectPoint.y = y;
		}
	}

	// 获取左边选择框颜色
	private int getLeftColor(float x, float y) {
		Bitmap gradual = getGradual();
		int xx = (int) x;
		int yy = (int) y;
		if (xx < 0) {
			xx = 0;
		}
		if (yy < 0) {
			yy = 0;
		}
		if (xx >= gradual.getWidth()) {
			xx = gradual.getWidth() - 1;
		}
		if (yy >= gradual.getHeight()) {
			yy = gradual.getHeight() - 1;
		}
		return gradual.getPixel(xx, yy);
	}
}
