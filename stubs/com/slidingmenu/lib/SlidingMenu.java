// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content and, over its left part, the menu, which is hidden until shown.
 * The content stays visible behindOffset pixels to the right of the open menu; touching it there
 * closes the menu. In TOUCHMODE_FULLSCREEN a swipe right on the content opens the menu.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View menu;
	private boolean showing = false;
	private int behindOffset = 0;
	private int touchModeAbove = 0;
	private int touchSlop;
	private float downX, downY;
	private boolean tapToClose;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Only LEFT is supported. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
			menu.requestLayout();
		}
	}

	/** The menu is either shut or open, never sliding, so there is nothing to fade. */
	public void setFadeDegree(float degree) {
	}

	/** Moves the views of the activity's content into this, and puts this in their place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		int i = 0;
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child, i++);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		// Clickable, so touches on the menu do not reach the content under it.
		menu.setClickable(true);
		menu.setVisibility(showing ? VISIBLE : GONE);
		addView(menu, lp);
	}

	public void toggle() {
		showing = !showing;
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);
		return true;
	}

	/** Returns true once the gesture is the menu's: a tap beside the open menu, or a swipe that opened it. */
	private boolean handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapToClose = showing && downX >= menu.getRight();
			return tapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!showing && touchModeAbove == TOUCHMODE_FULLSCREEN && dx > touchSlop
					&& dx > Math.abs(event.getY() - downY)) {
				toggle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapToClose) {
				tapToClose = false;
				toggle();
			}
			break;
		}
		return false;
	}
}
