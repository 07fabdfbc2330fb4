/*
 * Draws a horizontal slider whose one knob picks an off delay on the left half, an on delay on the
 * right half, or cancel at the center, and reports the choice to a Handler when the finger lifts.
 * onMeasure sizes the view and places the knob point. onDraw paints the stretched background
 * bitmap, three labels and the knob circle with its text. onTouchEvent moves the knob and rewrites
 * the shared fields percent, color and type. A Handler must be supplied through CPinitView before
 * the first ACTION_UP, because that case posts a message on it.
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

public class SeekBarDelay extends View {
	
	/** 画笔 */	 
	private Paint mRightPaint;
	private Paint mBitmapPaint;
	/**
	 * init reads resources from this context, so the constructor sets it before calling init;
	 * CPinitView can replace it later.
	 */
	private Context mContext;
	
	/**
	 * Receives the result message on ACTION_UP and stays null until CPinitView is called.
	 */
	Handler handler;
	private Bitmap bitmapTemp;
	/** View宽度  */
	private int mWidth;
	/** View高度 */
	private int mHeight;
	
	/** 左侧宽度 */
	private int LEFT_WIDTH;
	
	/**
	 * Knob x that survives re-measuring: onMeasure rebuilds mLeftSelectPoint from it, and a value
	 * of 0 makes it fall back to the center.
	 */
	private float initX;
	
	private float myrecordX;
	
	/**
	 * True while a finger drags in a middle band; onDraw then draws a larger circle. Reaching
	 * either end zone clears it, so the knob is drawn at rest size there.
	 */
	private boolean mLeftMove = false;
	
	/** 是否被点到终点*/
	private boolean isTotheEnd = false;
	
	/** 取色区域 */
	private Bitmap mLeftBitmap, mLeftBitmap2, mGradualChangeBitmap;
	/** 取色图标的半径 */
	private float mLeftBitmapRadius;
	
	private PointF mLeftSelectPoint;   /** 左侧, 渐变取值点  */
	public String hexColor ="";
	/**
	 * Text drawn inside the knob and sent on release: a time such as "1:40", "2:00" at an end
	 * zone, or "取消".
	 */
	public String percent="取消";
	
	private int type=100;//100表示初始状态 0表示关闭状态 3表示取消状态 1表示开启
	/**
	 * Sent unchanged as arg2 of the release message.
	 */
	private int arg2_deley=2000;
	/**
	 * Knob fill: red on the left half, green on the right half, blue for cancel.
	 */
	int color=Color.BLUE;
	
	/**
	 * Read from the application object and used for the label positions in onDraw and for the
	 * white-knob clamp on release, rather than the measured width.
	 */
	private int displayWidth;
	
	public SeekBarDelay(Context context) {
		this(context, null);
	}
	/*
	 * 重置显示的点、圆及文字
	 * */
	public void setRsetView(float myx,String mypercent,int mycolor) {
		if(mLeftSelectPoint == null){
			mLeftSelectPoint = new PointF();

		}
		initX = myx;
		mLeftSelectPoint.x=myx;
		percent=mypercent;
		color=mycolor;
		invalidate();

	}
	public SeekBarDelay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The application context must be a MyApplication, or this cast throws.
		displayWidth = ((MyApplication) mContext.getApplicationContext()).getDisplayWidth();
		init();
	}
	public void CPinitView(Context context,Handler handler){
		mContext = context;
		this.handler=handler;
		
	}
	/**
	 * Loads the background and knob bitmaps and records the piccolor drawable's size, which
	 * onMeasure uses when a dimension is not EXACTLY.
	 */
	private void init() {
        bitmapTemp=BitmapFactory.decodeResource(getResources(), R.drawable.seekbarlight);

        mRightPaint = new Paint();
        mRightPaint.setStyle(Paint.Style.FILL);
        mRightPaint.setStrokeWidth(1);
        
        mBitmapPaint = new Paint();

        mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reading__color_view__button);
        mLeftBitmap2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reading__color_view__button_press);
        mLeftBitmapRadius = mLeftBitmap.getWidth() / 2;

        Log.i("info", "初始高度  " + mHeight / 2f);

        
        newWidgth = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor).getWidth();
    	newHeigh  = BitmapFactory.decodeResource(getResources(), R.drawable.piccolor).getHeight();
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
	          //这里是画渐变
				canvas.drawBitmap(getGradual(), null, new Rect(0, 0, LEFT_WIDTH, mHeight), mBitmapPaint);

						// Once measured, mLeftSelectPoint.y is mHeight/2, so the label text size
						// is mHeight/6 and the baselines sit at six sevenths of the height;
						// mHeight 140 gives a size of about 23 and a baseline of 120.
						Paint paint_string = new Paint();
						paint_string.setColor(Color.BLACK);
						paint_string.setAntiAlias(true);
						paint_string.setTextSize(mLeftSelectPoint.y/3);
			            canvas.drawText("关",displayWidth/10f, mHeight/7f*6, paint_string);
			            canvas.drawText("开",displayWidth-displayWidth/10f-mLeftSelectPoint.y/3, mHeight/7f*6, paint_string);
			            canvas.drawText("取消",displayWidth/2f-mLeftSelectPoint.y/3, mHeight/7f*6, paint_string);
				//画选中点的圆圈
				if(mLeftMove){
					Paint paint_circle = new Paint();
					paint_circle.setColor(color);
					paint_circle.setStrokeWidth(2);
					paint_circle.setAntiAlias(true);
					Paint paint_text = new Paint();
					paint_text.setColor(Color.WHITE);
					paint_text.setAntiAlias(true);
					paint_text.setTextSize(mLeftSelectPoint.y/5);
					// While dragging the radius is 1.5 * mHeight/7, which is 30 for mHeight 140;
					// at rest it is mHeight/7, which is 20.
					canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mHeight/7f*1.5f, paint_circle);
					canvas.drawText(percent,mLeftSelectPoint.x-mLeftSelectPoint.y/5, mLeftSelectPoint.y+mLeftSelectPoint.y/15, paint_text);
				}else{
					 try{
						Paint paint_circle = new Paint();
						paint_circle.setColor(color);
						paint_circle.setStrokeWidth(2);
						paint_circle.setAntiAlias(true);
						Paint paint_text = new Paint();
						paint_text.setColor(Color.WHITE);
						paint_text.setAntiAlias(true);
						paint_text.setTextSize(mLeftSelectPoint.y/6);
						if(percent.equals("取消")&&myrecordX!=0){		
							canvas.drawCircle(myrecordX, mLeftSelectPoint.y, mHeight/7f, paint_circle);
							canvas.drawText(percent,myrecordX-mLeftSelectPoint.y/6, mLeftSelectPoint.y+mLeftSelectPoint.y/15, paint_text);
							
						}else{
							// At rest the text starts one sixth of y left of the knob center,
							// which roughly centers short labels inside the circle.
							canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mHeight/7f, paint_circle);
							canvas.drawText(percent,mLeftSelectPoint.x-mLeftSelectPoint.y/6, mLeftSelectPoint.y+mLeftSelectPoint.y/15, paint_text);
							
						}
						
					}catch(Exception e){
						
					}
					
					
				}
	}
    
    int newWidgth;
    int newHeigh;
 
	@SuppressLint("DrawAllocation")
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY covers match_parent and fixed sizes; for every other mode the view uses the
        // piccolor drawable's pixel size.
        if (widthMode == MeasureSpec.EXACTLY) {// match_parent , accurate
            mWidth = width;
        } else {
            mWidth = newWidgth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = height;
        } else {
            mHeight = newHeigh;
        }
     
        LEFT_WIDTH=mWidth;
        if(initX==0){
        	initX = LEFT_WIDTH / 2f;
        }
		// Each measure pass makes a fresh point at the vertical center, so any y set earlier is
		// reset.
		mLeftSelectPoint = new PointF(initX, mHeight / 2f);
        setMeasuredDimension(mWidth,     mHeight);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only x follows the finger; y is pinned to the vertical center of the view.
		float x = event.getX();
		float y = mHeight/2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mLeftMove = true;
			
			proofLeft(x, y);
			// End zones are the outer tenth on each side: with mWidth 1000, x below 100 snaps to
			// 100 as a full 2:00 off delay, and x above 900 snaps to 900 as 2:00 on.
			if(x<mWidth/10f){
        		type = 0;
        		mLeftSelectPoint.x=mWidth/10f;
        		percent="2:00";
        		color=Color.RED;
        		invalidate();
        		mLeftMove = false;


        	}
        	if(x>mWidth-mWidth/10f){
        		color=Color.GREEN;
        		type = 1;
        		mLeftSelectPoint.x=mWidth-mWidth/10f;
        		percent="2:00";
        		invalidate();
        		mLeftMove = false;

        	}
			if(x==mWidth/2f){
    	    	type = 3;
    	    	percent="取消";
    	    	color=Color.BLUE;
    	    	invalidate();

        	}
        	// The left band from mWidth/10 to the center is split into 125 steps. The first 120
        	// give times counting down toward the center and the last five mean cancel. With
        	// mWidth 1000 each step is 3.2 px, so x up to 484 is timed and x from 484 to 500 is
        	// cancel.
        	if(x>mWidth/10f&&x<mWidth/2f){
        		color=Color.RED;
        		float length_close_onepiece=(mWidth/2f-mWidth/10f)/125f;
        		if(x==mWidth/10f){
            		type = 0;
            		percent="2:00";
            		invalidate();
            		mLeftMove = false;
            		
            	}else if(x>mWidth/10f&&x<mWidth/10f+120*length_close_onepiece){
            		type = 0;
            		// The step index counts from the left edge zone. With mWidth 1000 and x 164,
            		// step = 64 / 3.2 = 20, and timeInt_to_String(21, false) gives "1:40".
            		int step=(int)((mLeftSelectPoint.x-mWidth/10f)/length_close_onepiece);
            		Log.i("seekbardelay",step+"");
            		percent=timeInt_to_String(step+1,false);
            		invalidate();
            		
            	}else if(x>mWidth/2f-120*length_close_onepiece&&x<mWidth/2f){
            		type = 3;
            		percent="取消";
            		color=Color.BLUE;
            		invalidate();
            		
            	}
        	}
        	// The right band mirrors the left one: the first five steps past the center mean
        	// cancel, and the other 120 count up from 0:01 to 2:00. With mWidth 1000, cancel
        	// covers 500 to 516 and timed values run from 516 to 900.
        	if(x>mWidth/2f&&x<mWidth-mWidth/10f){
        		color=Color.GREEN;
        		float length_open_onepiece=(mWidth-mWidth/10f-mWidth/2f)/125f;
        		if(x==mWidth-mWidth/10f){
            		type = 1;
            		percent="2:00";
            		invalidate();
            		mLeftMove = false;
            		
            	}else if(x<mWidth-mWidth/10f&&x>mWidth/2f+5*length_open_onepiece){
            		type = 1;
            		// The open side starts counting five steps past the center, which mirrors the
            		// left side's five-step cancel band. With mWidth 1000 and x 708, step = (708 -
            		// 516) / 3.2 = 60, and timeInt_to_String(61, true) gives "1:01".
            		int step=(int)((mLeftSelectPoint.x-(mWidth/2f+5*length_open_onepiece))/length_open_onepiece);
            		Log.i("seekbardelay",step+"");
            		timeInt_to_String(step+1,true);
            		percent=timeInt_to_String(step+1,true);
            		invalidate();
            		
            	}else if(x<mWidth/2f+5*length_open_onepiece&&x>mWidth/2f){
            		type = 3;
            		percent="取消";
            		color=Color.BLUE;
            		invalidate();
            		
            	}
        	}

        	

        	break;
        // On release a cancel choice snaps the knob back to the exact center. A color of -1, which
        // is Color.WHITE, skips the redraw unless x lies in an end zone measured with
        // displayWidth, where the knob is clamped to that zone's edge.
        case MotionEvent.ACTION_UP:{
        	mLeftMove = false;
        	if(percent.equals("取消")){
        		mLeftSelectPoint.x=mWidth/2f;
        	};
        	if(color!=-1){
        		invalidate();
        	}
        	if(color==-1){
        		if(x<displayWidth/10f){
            		mLeftSelectPoint.x=displayWidth/10f;
            		invalidate();
            	}else if(x>mWidth-displayWidth/10f){
            		mLeftSelectPoint.x=mWidth-displayWidth/10f;
            		invalidate();
            	}
        	}
        	// handler must be non-null here. The message carries {percent, knob x} in obj, type in
        	// arg1 and arg2_deley in arg2, and is delivered after 300 ms.
        	Message msg=handler.obtainMessage();
        	Object[] obj={percent,mLeftSelectPoint.x};
        	msg.obj=obj;
        	msg.arg1=type;
        	msg.arg2=arg2_deley;
        	handler.sendMessageDelayed(msg,300);
        }
        break;
        case MotionEvent.ACTION_CANCEL:
        	break;

		}
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Nulling the gradient bitmap lets getGradual rebuild it if the view is attached and drawn
		// again; the knob bitmaps are only recycled.
		if (null != mGradualChangeBitmap && !mGradualChangeBitmap.isRecycled()) {
			mGradualChangeBitmap.recycle();
			mGradualChangeBitmap = null;
		}
		if (null != mLeftBitmap && !mLeftBitmap.isRecycled()) {
			mLeftBitmap.recycle();
		}
		if (null != mLeftBitmap2 && !mLeftBitmap2.isRecycled()) {
			mLeftBitmap2.recycle();
		}
		super.onDetachedFromWindow();
	}
	/**
	 * Formats a step count from 1 to 120 as m:ss. With isopen the count is shown directly: 7 gives
	 * "0:07", 65 gives "1:05" and 120 gives "2:00". Otherwise it shows 121 - time, so the left
	 * band counts down toward the center: time 1 gives "2:00", 56 gives "1:05", 111 gives "0:10"
	 * and 120 gives "0:01".
	 */
	public String timeInt_to_String(int time,boolean isopen){
		String time_string = "";
		if(isopen){
			if(time<60){
        		if(time<10){
        			time_string = "0:";
        			time_string +="0"+time;
        		}else if(time>=10){
        			time_string = "0:";
        			time_string +=time;
        		}
        	}else if(time>=60){
        		if(time==60){  			
        			time_string = "1:00";
        		}else if(time-60<10){
        			
        			time_string = "1:";
        			time_string +="0"+(time-60);
        		}else if(time-60>=10){
        			if(time==120){
        				time_string = "2:00";
        			}else{
        				time_string = "1:";
            			time_string +=time-60;
        			}
        			
        		}
        	}
		}else{
			if(121-time==10){
        		
        			time_string = "0:";
        			time_string +="10";
        		
        	}else if(121-time<10){
        		
        			time_string = "0:";
        			time_string +="0"+(121-time);
        		
        		
        	}else if(121-time>10&&121-time<=60){
        		
        		if(121-time==60){
        			time_string = "1:00";
        		}
        		else{
        			
        				time_string = "0:";
            			time_string +=121-time;
        		}
        	}else if(121-time>60&&121-time<=70){
        		
        		if(121-time==70){
        			time_string = "1:10";
        		}
        		else{
        			
        				time_string = "1:0";
            			time_string +=121-time-60;
        		}
        	}else if(121-time>70&&121-time<=120){
        		
        		if(121-time==120){
        			time_string = "2:00";
        		}else{
        			
        				time_string = "1:";
        				time_string += 121-time-60;       			
        			
        		}	
        	}
		}
		
		return time_string;
	}
	/**  渐变图  */
	private Bitmap getGradual() {
		if (null == mGradualChangeBitmap) {
			Paint p = new Paint();
			p.setStrokeWidth(1);
			// This bitmap is built at the size current on the first draw, and again after a detach
			// recycled it. Later size changes reuse it, and the destination Rect in onDraw stretches it.
			mGradualChangeBitmap = Bitmap.createBitmap(LEFT_WIDTH, mHeight, Bitmap.Config.ARGB_8888);
			mGradualChangeBitmap.eraseColor(Color.TRANSPARENT); // 设置背景为透明
			Canvas canvas = new Canvas(mGradualChangeBitmap);

			// bitmapTemp is scaled to fill the whole bitmap, so while the size is unchanged,
			// onDraw draws it back at the same scale.
			canvas.drawBitmap(bitmapTemp, null, new Rect(0, 0, LEFT_WIDTH, mHeight), mBitmapPaint);
			
		}
		return mGradualChangeBitmap;
	}

	/**
	 * 检查边界
	 * 
	 * @param x
	 * @param y
	 */
	private void proofLeft(float x, float y) {
        // Clamps x to 0..LEFT_WIDTH and y to 0..mHeight before storing them in mLeftSelectPoint; a
        // drag to x -20 stores 0.
        if (x < 00) {
            mLeftSelectPoint.x = 0;
        } else if (x > LEFT_WIDTH) {
            mLeftSelectPoint.x = LEFT_WIDTH;
        } else {
            mLeftSelectPoint.x = x;
        }
        if (y < 0) {
            mLeftSelectPoint.y = 0;
        } else if (y > mHeight + 0) {
            mLeftSelectPoint.y = mHeight + 0;
        } else {
            mLeftSelectPoint.y = y;
        }
    }
	
	
	
	/** 根据像素取色  */
	private int getLeftColor(float x, float y) {
		
		
		
		Bitmap temp = getGradual();
		int intX = (int) x;
		int intY = (int) y;
		
		
		// Clamps to the bitmap's pixel bounds so getPixel stays in range: x -5 reads column 0, and
		// x equal to the width reads the last column.
		if (intX < 0) intX = 0;
		if (intY < 0) intY = 0;
		if (intX >= temp.getWidth()) intX = temp.getWidth() - 1;
		if (intY >= temp.getHeight()) intY = temp.getHeight() - 1;
	
		return temp.getPixel(intX, intY);
	}
	
}
