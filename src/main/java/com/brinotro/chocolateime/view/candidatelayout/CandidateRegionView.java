/*
 * Holds the candidate list, the index under the finger, the highlighted index and the scroll
 * target. CandidateGestureListener reads and writes these package fields directly. LayoutHelper
 * places the items in content coordinates; hit tests add the scroll offset, and drawing relies on
 * the canvas being translated by the scroll. A new list or a new size lays the items out again.
 * Motion has two modes. One is a running Scroller fling, clamped to half an item padding past
 * either end. The other is a move of scrollStep pixels per frame until targetScrollX, itself
 * clamped to the content, is reached.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The horizontal candidate strip: lays the candidates out in a row (LayoutHelper), draws them
 * with the selected one highlighted, and feeds its touches to a CandidateGestureListener, which
 * selects, drags and flings. computeScroll runs the fling and the step-wise scroll to targetScrollX.
 */
public class CandidateRegionView extends View {
	/**
	 * Speeds and steps are scaled by the display density; fling speeds are in pixels per second
	 * and are truncated to whole pixels.
	 */
	private static final float unitDp = PopupUtils.dp(1.0F);
	static final float maxFlingSpeed = (int) (2000 * unitDp);
	static final float minFlingSpeed = (int) (300 * unitDp);
	/**
	 * Pixels moved per frame toward the target; a target 100 px away takes four frames (26, 26,
	 * 26, 22).
	 */
	private static final int scrollStep = (int) (26 * unitDp);

	List<CharSequence> candidates = new ArrayList<CharSequence>();
	/** A second list the strip could show instead; nothing fills it here. */
	List<CharSequence> secondaryCandidates = new ArrayList<CharSequence>();
	boolean useSecondaryCandidates;
	/**
	 * -1 while no finger is on an entry; it is cleared on every lift or cancel and whenever a new
	 * list arrives.
	 */
	int touchedIndex = -1;
	int selectedIndex = -1;
	boolean pendingScroll;
	boolean scrollStarted;
	boolean flingActive;
	boolean autoAlign = true;
	/**
	 * The wanted horizontal scroll; scrollToTarget clamps it to the range from 0 to the content
	 * width minus the view width before using it.
	 */
	int targetScrollX;
	int targetScrollY;
	int itemPadding;
	Scroller flinger;
	LayoutHelper layoutHelper = new LayoutHelper();
	LatinIME imeHost;
	OnCandidateLongPressListener longPressListener;
	OnCandidateSelectedListener candidateListener;
	final GestureDetector gestureDetector;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int textSize;

	public CandidateRegionView(Context context) {
		super(context);
		flinger = new Scroller(context);
		gestureDetector = new GestureDetector(context, new CandidateGestureListener(this));
		// No double tap here: a quick second tap is a tap of its own.
		gestureDetector.setOnDoubleTapListener(null);
		itemPadding = getResources().getDimensionPixelSize(R.dimen.candidate_item_padding);
		textSize = getResources().getDimensionPixelSize(R.dimen.candidate_text_size);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Shows a new list with the given entry highlighted, from the start when resetScroll. */
	void setCandidates(List<CharSequence> list, int selected, boolean resetScroll) {
		// Copies the list, so later changes to the caller's list do not reach the drawn items.
		candidates = new ArrayList<CharSequence>(list);
		selectedIndex = selected;
		touchedIndex = -1;
		if (resetScroll) {
			// A running fling is stopped as well; otherwise computeScroll would carry the old
			// motion into the new list.
			flinger.forceFinished(true);
			flingActive = false;
			pendingScroll = false;
			targetScrollX = 0;
			scrollTo(0, 0);
		}
		relayout();
	}

	/** Lays the items out again for the current text size and view size. */
	void relayout() {
		paint.setTextSize(LatinIME.scaleTextSize(textSize));
		// Uses the view's current size. Before the first layout both sizes are 0, so items have
		// height 0 until onSizeChanged lays them out again.
		layoutHelper.layout(candidates, paint, itemPadding, getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		relayout();
	}

	/** True when the touched index is a valid entry of the list in use. */
	boolean hasActiveCandidates() {
		int size = useSecondaryCandidates ? secondaryCandidates.size() : candidates.size();
		// touchedIndex is -1 between touches, so this is false then.
		return touchedIndex >= 0 && touchedIndex < size;
	}

	private int maxScrollX() {
		// 0 when the items fit in the view, in which case no scrolling is possible.
		return Math.max(0, layoutHelper.getContentWidth() - getWidth());
	}

	/** Moves one step toward targetScrollX (kept within the content); pendingScroll while short of it. */
	void scrollToTarget() {
		targetScrollX = Math.max(0, Math.min(targetScrollX, maxScrollX()));
		int x = getScrollX();
		// For example, from x 0 with a target of 60, successive frames move to 26, then 52, then
		// 60, where pendingScroll turns false.
		x = x < targetScrollX ? Math.min(x + scrollStep, targetScrollX) : Math.max(x - scrollStep, targetScrollX);
		scrollTo(x, getScrollY());
		pendingScroll = x != targetScrollX;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// Each new touch stops a running fling and forgets the previous drag before the
			// detector sees the down.
			scrollStarted = false;
			flinger.forceFinished(true);
			flingActive = false;
		}
		gestureDetector.onTouchEvent(event);
		// Applies only after a drag whose lift did not start a fling; a fling settles in
		// computeScroll instead. The detector runs first, so onFling can set flingActive for this
		// same lift.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollStarted && !flingActive) {
			// A drag that overshot springs back into the content.
			targetScrollX = getScrollX();
			// Using the current position as the target lets the clamp in scrollToTarget pick the
			// nearest end; inside the content the strip stays where it is.
			scrollToTarget();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchedIndex = -1;
			invalidate();
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * Runs the fling within the drag's overshoot (half the item padding), and when it ends
	 * brings the strip back inside the content; otherwise continues a pending scroll.
	 */
	@Override
	public void computeScroll() {
		if (flingActive) {
			if (flinger.computeScrollOffset()) {
				// For example, an item padding of 12 allows x from -6 up to the content width
				// minus the view width plus 6.
				int min = -itemPadding / 2;
				int max = layoutHelper.getContentWidth() - getWidth() + itemPadding / 2;
				int x = Math.max(min, Math.min(flinger.getCurrX(), max));
				// Reaching a bound ends the fling at once; the next frame then takes the else
				// branch and springs back into the content.
				if (x != flinger.getCurrX()) {
					flinger.forceFinished(true);
				}
				scrollTo(x, getScrollY());
				// Asks for another frame, so computeScroll runs again while the fling lasts.
				postInvalidate();
			} else {
				flingActive = false;
				targetScrollX = getScrollX();
				scrollToTarget();
			}
		} else if (pendingScroll) {
			scrollToTarget();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < candidates.size(); i++) {
			Item item = layoutHelper.getItem(i);
			// Guards against the item array being shorter than the list.
			if (item == null) {
				break;
			}
			// The touched entry gets the highlight background as press feedback, but only the
			// selected one gets the highlight text colour.
			if (i == selectedIndex || i == touchedIndex) {
				paint.setColor(PopupUtils.getColor(Theme.selectedBgColor));
				canvas.drawRect(item.x, item.y, item.x + item.width, item.y + item.height, paint);
			}
			paint.setColor(i == selectedIndex ? Theme.horizonCandidateHighlightTextColor : Theme.horizonCandidateTextColor);
			// Centres the text roughly in the item's height: the baseline sits (height + textSize
			// - descent) / 2 below the item's top.
			float baseline = item.y + (item.height + paint.getTextSize() - paint.descent()) / 2;
			canvas.drawText(candidates.get(i).toString(), item.x + item.width / 2f, baseline, paint);
		}
	}

	/** Places the strip's items in one row, each as wide as its text plus the item padding. */
	static class LayoutHelper {
		private Item[] items = new Item[0];
		private int contentWidth;
		private int viewportWidth;
		private int viewportHeight;

		/**
		 * Items start at x = 0, with y 0 and the full view height; text 24 px wide with a padding
		 * of 12 gives an item 48 px wide, the text width truncated first.
		 */
		void layout(List<CharSequence> list, Paint paint, int padding, int width, int height) {
			items = new Item[list.size()];
			int x = 0;
			for (int i = 0; i < items.length; i++) {
				Item item = new Item();
				item.textWidth = paint.measureText(list.get(i).toString());
				item.x = x;
				item.width = (int) item.textWidth + 2 * padding;
				item.height = height;
				items[i] = item;
				x += item.width;
			}
			contentWidth = x;
			viewportWidth = width;
			viewportHeight = height;
		}

		/** The item under a point of the content (scroll included), or -1; edges are half-open. */
		int indexAt(int x, int y) {
			for (int i = 0; i < items.length; i++) {
				Item item = items[i];
				// Half-open bounds: x equal to item.x + width belongs to the next item, and y
				// equal to the view height is outside every item.
				if (x >= item.x && x < item.x + item.width && y >= item.y && y < item.y + item.height) {
					return i;
				}
			}
			return -1;
		}

		Item getItem(int index) {
			return index < 0 || index >= items.length ? null : items[index];
		}

		/**
		 * Constant answers: the strip only ever scrolls horizontally, and its content height is
		 * the view height.
		 */
		boolean isVertical() {
			return false;
		}

		boolean isHorizontal() {
			return true;
		}

		int getContentWidth() {
			return contentWidth;
		}

		int getContentHeight() {
			return viewportHeight;
		}

		int getViewportWidth() {
			return viewportWidth;
		}

		int getViewportHeight() {
			return viewportHeight;
		}
	}

	/** Bounds of one entry in content coordinates. */
	public static class Item {
		public int x;
		public int y;
		public int width;
		public int height;
		public float textWidth;
	}

	public interface OnCandidateSelectedListener {
		void onCandidateSelected(int index, CharSequence item);
	}

	public interface OnCandidateLongPressListener {
		void onCandidateLongPressed(int index, String item);
	}
}
