/*
 * Writes straight into the menu's package fields (pressedIndex, selectedIndex, scrolling,
 * targetScrollY, scroller) rather than calling its methods, so the menu and this listener must
 * change together. A press records the item hit in content coordinates. A tap with that item still
 * pressed selects it and notifies the menu's listener. Any scroll or fling marks the menu as
 * scrolling and clears the press.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns gestures on the second menu into presses, selection, drag scrolling and flings. The
 * menu's onTouchEvent settles a drag on ACTION_UP and its computeScroll runs the fling.
 */
class SecondMenuGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final CandidateSecondMenuRegionView menu;

	SecondMenuGestureListener(CandidateSecondMenuRegionView view) {
		menu = view;
	}

	/** Returns false so the menu's own ACTION_DOWN branch still clears scrolling. */
	@Override
	public boolean onDown(MotionEvent e) {
		if (menu.items.size() > 0) {
			// The touch point is shifted by the scroll offset, because calculateHelper works in
			// content coordinates.
			menu.pressedIndex = menu.calculateHelper.indexAt((int) e.getX() + menu.getScrollX(),
					(int) e.getY() + menu.getScrollY());
		} else {
			menu.pressedIndex = -1;
			menu.selectedIndex = -1;
		}
		return false;
	}

	/** Drags may overshoot by half a viewport at either end, as a fling may. */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		menu.scrolling = true;
		menu.pressedIndex = -1;
		if (!menu.calculateHelper.isVertical()) {
			return false;
		}
		int viewport = menu.calculateHelper.getViewportHeight();
		int y = (int) (menu.getScrollY() + distanceY);
		// For example, a viewport of 168 and content of 288 allow y from -84 to 204.
		y = Math.max(-viewport / 2, Math.min(y, menu.calculateHelper.getContentHeight() - viewport / 2));
		menu.targetScrollY = y;
		menu.scrollTo(menu.getScrollX(), y);
		menu.invalidate();
		return true;
	}

	/** Velocity is capped at maxFlingSpeed and negated, as the content moves against the finger. */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!menu.calculateHelper.isVertical() || Math.abs(velocityY) <= CandidateSecondMenuRegionView.minFlingSpeed) {
			return false;
		}
		float max = CandidateSecondMenuRegionView.maxFlingSpeed;
		// The speed is clamped to plus or minus max before it is negated, so a downward swipe
		// (positive velocityY) scrolls toward the top.
		int velocity = -(int) Math.max(-max, Math.min(velocityY, max));
		menu.scrolling = true;
		menu.scroller.fling(0, menu.getScrollY(), 0, velocity, 0, 0,
				-menu.calculateHelper.getViewportHeight() / 2, menu.calculateHelper.getContentHeight());
		menu.invalidate();
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		int index = menu.pressedIndex;
		menu.pressedIndex = -1;
		// The range check also covers a list that has shrunk since the press.
		if (index >= 0 && index < menu.items.size()) {
			menu.selectedIndex = index;
			if (menu.onItemSelectedListener != null) {
				menu.onItemSelectedListener.onItemSelected(index, menu.items.get(index));
			}
		}
		menu.invalidate();
		return true;
	}
}
