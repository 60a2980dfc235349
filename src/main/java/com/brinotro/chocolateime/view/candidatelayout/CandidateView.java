/*
 * Builds a horizontal row of a CandidateRegionView, which takes the spare width, and a fixed-width
 * KeyView. It routes candidate lists and picks between the strip, the owning CandidateLayout and
 * LatinIME. setCandidates chooses the state, then either fills the strip or rebuilds the hint
 * list, and always passes the list on to the menu. Hint kinds are stored in the same order as
 * their strip entries, so a selected index maps back to its kind. A debug line of text can be
 * painted over the row after the children have drawn.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.brinotro.chocolateime.theme.Theme;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The candidate bar's row: the candidate strip and the key that opens or closes the second menu.
 * With candidates it is in state 1; without, in state 0, where the strip offers the hint entries
 * that apply (update, network activation) and a tap on one runs its action.
 */
public class CandidateView extends LinearLayout {
	final CandidateLayout layout;
	final CandidateRegionView regionView;
	final KeyView menuToggle;
	private int candidateState;
	private String logText;
	/** The kinds of the hint entries shown: 0 update, 1 network activation. */
	private final List<Integer> hints = new ArrayList<Integer>();
	private final Paint logPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CandidateView(CandidateLayout owner) {
		super(owner.getContext());
		layout = owner;
		regionView = new CandidateRegionView(getContext());
		regionView.imeHost = owner.imeHost;
		menuToggle = new KeyView(getContext());
		menuToggle.setTextColor(Theme.keyTextColor);
		logPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.key_text_size_medium_small));
		addView(regionView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		addView(menuToggle, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.candidate_key_width),
				LayoutParams.MATCH_PARENT));
	}

	/** 0 without candidates (hints may show; the layout must be re-laid out), 1 with. */
	public int getCandidateState() {
		return candidateState;
	}

	/** Debug text drawn over the bar; null clears it. */
	public void setLogText(String text) {
		logText = text;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (logText != null) {
			logPaint.setColor(Theme.keyTextColor);
			canvas.drawText(logText, 0, logPaint.getTextSize(), logPaint);
		}
	}

	public void setOnCandidateLongPressListener(CandidateRegionView.OnCandidateLongPressListener listener) {
		regionView.longPressListener = listener;
	}

	/**
	 * Shows the list with one entry highlighted, or the hints when it is empty (holding a hint
	 * is a tap on it); the menu follows.
	 */
	public void setCandidates(List<CharSequence> list, int highlight, boolean resetScroll) {
		candidateState = list.isEmpty() ? 0 : 1;
		regionView.gestureDetector.setIsLongpressEnabled(candidateState != 0);
		if (candidateState == 0) {
			refreshHint();
		} else {
			regionView.setCandidates(list, highlight, resetScroll);
		}
		// The empty list is passed on too, so the menu empties and refreshState closes it when the
		// candidates run out.
		layout.updateMenu(list, highlight);
	}

	/** In state 0, puts the hint entries that apply now into the strip. */
	void refreshHint() {
		if (candidateState != 0) {
			return;
		}
		hints.clear();
		List<CharSequence> texts = new ArrayList<CharSequence>();
		// The order of these checks fixes the order of the entries: the update hint first, then
		// the network hint.
		if (layout.imeHost.hasCandidateHint(0)) {
			hints.add(0);
			texts.add(getContext().getString(R.string.candidate_update_hint));
		}
		if (layout.imeHost.hasCandidateHint(1)) {
			hints.add(1);
			texts.add(getContext().getString(R.string.candidate_network_hint));
		}
		// Every refresh clears the highlight and scrolls the strip back to its start.
		regionView.setCandidates(texts, -1, true);
	}

	/**
	 * A hint entry runs its action; from the second menu the candidate becomes the highlighted
	 * one; from the strip it is picked.
	 */
	void selectCandidate(int index, String text, boolean fromSecondMenu) {
		if (candidateState == 0) {
			// A tap past the last hint runs nothing but still rebuilds the list, whose hints may
			// have changed since it was shown.
			if (index < hints.size()) {
				layout.imeHost.onCandidateHintClicked(hints.get(index));
			}
			refreshHint();
		} else if (fromSecondMenu) {
			layout.imeHost.highlightCandidate(index);
		} else {
			layout.imeHost.pickCandidate(index);
		}
	}

	/** Hides the second menu and shows the kept list in the strip again. */
	void hideSecondMenu() {
		// The menu is marked closed before refreshState, so the strip shows again; only then is
		// the host asked for the kept suggestions.
		layout.secondMenuActive = false;
		layout.refreshState();
		layout.imeHost.updateOldSuggestions(false);
	}

	/** Closes the strip, which gives way to the second menu: stops its motion and hides it. */
	public void closeStrip() {
		// Stopping the fling keeps computeScroll from moving a strip that is hidden.
		regionView.flinger.forceFinished(true);
		regionView.flingActive = false;
		regionView.setVisibility(INVISIBLE);
	}
}
