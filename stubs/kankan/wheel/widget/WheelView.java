// Stand-in for android-wheel's kankan.wheel.widget.WheelView.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical picker showing visibleItems rows of its adapter, the current item in the middle row
 * between two lines. A vertical drag moves the current item one row for each row height dragged.
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	/**
	 * Three rows by default, where the library's WheelView shows five.
	 */
	private int visibleItems = 3;
	private int currentItem = 0;
	private int[] shadowColors = { 0, 0, 0 };
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint linePaint = new Paint();
	private int touchSlop;
	private float downY, lastY;
	private boolean scrolling = false;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xFF888888);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fillItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		fillItems();
	}

	/** Colours of the shadows above and below the current row, from the edge inwards. */
	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index and tells the changing listeners; an index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		fillItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** One row per visible item; rows outside the adapter hold an invisible item so all rows match. */
	private void fillItems() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			boolean valid = i >= 0 && i < viewAdapter.getItemsCount();
			View item = viewAdapter.getItem(valid ? i : 0, null, this);
			if (!valid) {
				item.setVisibility(INVISIBLE);
			} else if (i != currentItem) {
				item.setAlpha(0.5f);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View middle = getChildAt(visibleItems / 2);
		if (middle == null) {
			return;
		}
		GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		top.setBounds(0, 0, getWidth(), middle.getTop());
		top.draw(canvas);
		GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		bottom.setBounds(0, middle.getBottom(), getWidth(), getHeight());
		bottom.draw(canvas);
		canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), linePaint);
		canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), linePaint);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(y - downY) > touchSlop) {
				scrolling = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// The current item jumps one whole row at a time with no animation, and no fling goes
			// on after the finger lifts, unlike the library's WheelView, which scrolls smoothly
			// and flings.
			if (scrolling) {
				// Dragging down brings the items above into the middle.
				int rowHeight = Math.max(getHeight() / visibleItems, 1);
				while (y - lastY >= rowHeight) {
					lastY += rowHeight;
					setCurrentItem(currentItem - 1);
				}
				while (lastY - y >= rowHeight) {
					lastY -= rowHeight;
					setCurrentItem(currentItem + 1);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
