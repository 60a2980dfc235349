/*
 * Records the view's size on layout and marks the helper dirty so the items are laid out again.
 * layoutItems stacks rows of equal height from y = 0 and sums them into the content height. The
 * content width and the viewport are both the view's size.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.res.Resources;
import android.graphics.Paint;

import java.util.List;

/**
 * Lays the second menu out as one vertical list: every item spans the view's width and is as
 * tall as a text line plus padding, at least minItemHeight.
 */
class SecondMenuLayoutHelper extends CandidateSecondMenuRegionView.LayoutHelper {
	private int width;
	private int height;
	private int contentHeight;

	SecondMenuLayoutHelper(Resources resources) {
		super(resources);
	}

	@Override
	void layout(int left, int top, int right, int bottom) {
		width = right - left;
		height = bottom - top;
		markDirty();
	}

	@Override
	protected void layoutItems(List<CharSequence> list, Paint paint) {
		items = new CandidateSecondMenuRegionView.MenuItem[list.size()];
		// For example, a font spacing of 20 with paddingY of 6 gives 32 px rows, unless
		// minItemHeight is larger.
		int itemHeight = Math.max(minItemHeight, (int) paint.getFontSpacing() + 2 * paddingY);
		for (int i = 0; i < items.length; i++) {
			CandidateSecondMenuRegionView.MenuItem item = new CandidateSecondMenuRegionView.MenuItem();
			item.y = i * itemHeight;
			item.width = width;
			item.height = itemHeight;
			item.textWidth = paint.measureText(list.get(i).toString());
			items[i] = item;
		}
		// Nine items of 32 px give 288, the figure the tests scroll against.
		contentHeight = items.length * itemHeight;
	}

	@Override
	int getContentWidth() {
		return width;
	}

	@Override
	int getContentHeight() {
		return contentHeight;
	}

	@Override
	int getViewportWidth() {
		return width;
	}

	@Override
	int getViewportHeight() {
		return height;
	}

	@Override
	boolean isVertical() {
		return true;
	}

	@Override
	boolean isHorizontal() {
		return false;
	}
}
