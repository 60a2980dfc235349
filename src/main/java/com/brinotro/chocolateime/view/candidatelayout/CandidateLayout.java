/*
 * Builds the candidate view tree in the constructor: a vertical layout with the CandidateView row
 * on top and, below it, a row holding the second menu beside a column of control keys.
 * CandidateView passes each candidate list through updateMenu. refreshState then derives every
 * visibility, the display status and the menu key's label from secondMenuActive and from whether
 * the menu has entries. The page keys scroll the menu by one viewport and show only while
 * scrolling that way can still move. They are checked again after every draw, because the menu's
 * heights are only settled once it has laid itself out.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.octopusime.R;

import java.util.List;

/**
 * The candidates view of the input method: the CandidateView row (strip and menu key) above the
 * second menu, which lists the host's candidates vertically beside the control keys (previous
 * and next page, close). Display status 0 shows the strip, 1 the second menu.
 */
public class CandidateLayout extends LinearLayout {
	/**
	 * Ids given to ControllerKeyView and handed back by its click listener; any id other than
	 * KEY_CLOSE is treated as a page key.
	 */
	static final int KEY_PREV_PAGE = 1;
	static final int KEY_NEXT_PAGE = 2;
	static final int KEY_CLOSE = 3;

	final LatinIME imeHost;
	public final CandidateView candidateView;
	final CandidateSecondMenuRegionView secondMenuView;
	final ControllerKeyView controllerKeyView;
	private final LinearLayout menuRow;
	/**
	 * The menu state that was asked for; refreshState forces it to false whenever the menu has no
	 * entries.
	 */
	boolean secondMenuActive;
	boolean secondMenuPending;
	boolean showEmojiHint = true;
	final DisplayStatus displayStatus = new DisplayStatus();

	/** Message 101: lays the strip and the menu out again. */
	public final Runnable layoutRunnable = new Runnable() {
		// Both views cache their item layouts, so a change of text size or bar size needs the
		// re-measure before the state refresh and the new layout pass.
		public void run() {
			candidateView.regionView.relayout();
			secondMenuView.calculateHelper.markDirty();
			refreshState();
			requestLayout();
		}
	};

	public CandidateLayout(LatinIME ime) {
		super(ime);
		imeHost = ime;
		setOrientation(VERTICAL);
		setBackground(Theme.candidateViewBackground);
		Resources res = getResources();
		candidateView = new CandidateView(this);
		candidateView.regionView.candidateListener = new CandidateRegionListener(this);
		candidateView.menuToggle.setOnClickListener(new MenuToggleClickListener(this));
		secondMenuView = new CandidateSecondMenuRegionView(ime);
		secondMenuView.setCalculateHelper(new SecondMenuLayoutHelper(res));
		secondMenuView.setService(ime);
		secondMenuView.setOnItemSelectedListener(new CandidateSecondMenuListener(this));
		controllerKeyView = new ControllerKeyView(ime);
		controllerKeyView.setOrientation(VERTICAL);
		controllerKeyView.addLabelKey(KEY_PREV_PAGE, res.getString(R.string.candidate_prev_page));
		controllerKeyView.addLabelKey(KEY_NEXT_PAGE, res.getString(R.string.candidate_next_page));
		controllerKeyView.addIconKey(KEY_CLOSE, res.getDrawable(R.drawable.ic_close_candidate_default));
		controllerKeyView.setOnKeyClickListener(new ControllerKeyView.OnKeyClickListener() {
			public boolean onKeyClick(int keyId) {
				// Close goes through CandidateView so the kept suggestions come back; both page
				// keys share the other branch, and the id picks the direction.
				if (keyId == KEY_CLOSE) {
					candidateView.hideSecondMenu();
				} else {
					turnPage(keyId == KEY_NEXT_PAGE ? 1 : -1);
				}
				return true;
			}
		});
		menuRow = new LinearLayout(ime);
		// The menu takes all the width left over after the fixed-width column of control keys.
		menuRow.addView(secondMenuView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		menuRow.addView(controllerKeyView, new LayoutParams(res.getDimensionPixelSize(R.dimen.candidate_key_width),
				LayoutParams.MATCH_PARENT));
		addView(candidateView, new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.candidate_bar_height)));
		addView(menuRow, new LayoutParams(LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.candidate_menu_height)));
		// With no entries yet, this leaves the menu row gone and the menu key invisible.
		refreshState();
	}

	/** A re-layout also refreshes the hints of an empty bar (update check, network state). */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs before measuring so the strip lays out the hint list that applies now; it does
		// nothing while candidates are shown.
		candidateView.refreshHint();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The menu lays its entries out as it draws; the page keys then follow its new height. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		updatePageKeys();
	}

	/** Takes the loaded theme: the background, and the control keys' and menu key's look. */
	public void applyTheme() {
		setBackground(Theme.candidateViewBackground);
		// Each control key gets a freshly wrapped key background and the theme's text colour.
		for (int i = 0; i < controllerKeyView.getChildCount(); i++) {
			KeyView key = (KeyView) controllerKeyView.getChildAt(i);
			key.setBackground(PopupUtils.wrapDrawable(Theme.keyBackground));
			key.setTextColor(Theme.keyTextColor);
		}
		candidateView.menuToggle.setTextColor(Theme.keyTextColor);
	}

	public void refreshHint() {
		candidateView.refreshHint();
	}

	/** Gives the menu the host's candidates, without the trailing entry that opens the menu. */
	void updateMenu(List<CharSequence> list, int highlight) {
		int n = list.size();
		// For example, five candidates whose last one equals candidate_menu_entry give the menu
		// four items; an empty list passes through with n = 0.
		if (n > 0 && list.get(n - 1).toString().equals(getContext().getString(R.string.candidate_menu_entry))) {
			n--;
		}
		secondMenuView.setSecondMenuItems(list.subList(0, n));
		// The highlight index is passed on unchanged, so it points at the same position in the
		// trimmed list.
		secondMenuView.setSelectedIndex(highlight, true);
		refreshState();
	}

	/** Opens the second menu at its top with the given entry selected. */
	public void openSecondMenu(int selected) {
		// Reset and scroll come first, so the menu opens at its top even if it was scrolled when
		// it was last closed.
		secondMenuView.reset();
		secondMenuView.scrollTo(0, 0);
		secondMenuActive = true;
		refreshState();
		secondMenuView.setSelectedIndex(selected, true);
	}

	/** Shows the menu while it is active and has entries, else the strip; keys follow. */
	void refreshState() {
		// For example, openSecondMenu on an empty menu leaves secondMenuActive false, so the strip
		// stays up.
		secondMenuActive = secondMenuActive && !secondMenuView.items.isEmpty();
		displayStatus.setCurDisplayStatus(secondMenuActive ? 1 : 0);
		menuRow.setVisibility(secondMenuActive ? VISIBLE : GONE);
		secondMenuView.setVisibility(secondMenuActive ? VISIBLE : GONE);
		// The strip is made INVISIBLE rather than GONE, so the bar row keeps its layout and the
		// menu key stays where it is.
		candidateView.regionView.setVisibility(secondMenuActive ? INVISIBLE : VISIBLE);
		// The menu key is hidden, while still taking its space, when there is nothing to open.
		candidateView.menuToggle.setVisibility(secondMenuView.items.isEmpty() ? INVISIBLE : VISIBLE);
		candidateView.menuToggle.setLabel(getContext().getString(secondMenuActive ? R.string.candidate_menu_close
				: R.string.candidate_menu_open));
		updatePageKeys();
	}

	/** Scrolls the menu by a page (direction -1 or 1) within its content. */
	void turnPage(int direction) {
		int viewport = secondMenuView.calculateHelper.getViewportHeight();
		// max is 0 when the content fits in the viewport, which pins the target at 0.
		int max = Math.max(0, secondMenuView.calculateHelper.getContentHeight() - viewport);
		// For example, with a viewport of 168 and content of 288, the next page from 0 targets
		// min(168, 120) = 120, and the previous page from 120 targets max(0, -48) = 0.
		secondMenuView.targetScrollY = Math.max(0, Math.min(secondMenuView.targetScrollY + direction * viewport, max));
		secondMenuView.scrollTowardTarget();
		updatePageKeys();
	}

	/** A page key that leads nowhere is hidden. */
	private void updatePageKeys() {
		int viewport = secondMenuView.calculateHelper.getViewportHeight();
		// Previous shows once the target is below the top. Next shows while the viewport ends
		// short of the content: 120 + 168 = 288 is not below 288, so next hides on the last page.
		controllerKeyView.setKeyVisibility(KEY_PREV_PAGE, secondMenuView.targetScrollY > 0 ? VISIBLE : INVISIBLE);
		controllerKeyView.setKeyVisibility(KEY_NEXT_PAGE,
				secondMenuView.targetScrollY + viewport < secondMenuView.calculateHelper.getContentHeight() ? VISIBLE : INVISIBLE);
	}

	/** Redraws the strip and the menu; relayout measures their items again first. */
	public void redraw(boolean relayout) {
		if (relayout) {
			candidateView.regionView.relayout();
			secondMenuView.calculateHelper.markDirty();
		}
		// Both views are invalidated whether or not they are visible.
		candidateView.regionView.invalidate();
		secondMenuView.invalidate();
	}
}
