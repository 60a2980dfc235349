/*
 * Handles a pick on the main candidate strip by updating the owning CandidateLayout. Picking the
 * "拉丁文" entry resets and opens the second menu and selects its first entry. Any other pick hides
 * the second menu and passes the choice to candidateView, first showing a one-time long toast when
 * the emoji hint is pending and the item is "^_^".
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.settings.PopupUtils;
import com.brinotro.octopusime.R;

/*
 * 点击候选项
 */
class CandidateRegionListener implements CandidateRegionView.OnCandidateSelectedListener {
	
	protected final CandidateLayout layout;

    CandidateRegionListener(CandidateLayout candidateLayout) {
		super();
		layout = candidateLayout;
	}

	public void onCandidateSelected(int index, CharSequence item) {
		layout.secondMenuPending = false;
		// The item must be non-null, because its text is compared before anything else.
		if (!item.toString().equals("拉丁文")) {
			if (layout.showEmojiHint) {
                if(item.toString().equals("^_^")){
				layout.showEmojiHint = false;
				PopupUtils.showToast(ChocolateIME.instance,ChocolateIME.instance.getResources().getString(R.string.more_emoji_word_text), Toast.LENGTH_LONG);
                  }
			}
			layout.secondMenuActive = false;
			layout.secondMenuView.setVisibility(View.GONE);
			layout.candidateView.selectCandidate(index, item.toString(), false);
		} else {
			layout.secondMenuView.reset();
			layout.secondMenuView.scrollTo(0, 0);
			layout.secondMenuView.setVisibility(View.VISIBLE);
			layout.secondMenuActive = true;
			layout.refreshState();
			// Index 0 is forced into the menu's selection, and the host's first candidate is
			// selected with the true flag, the same flag the second-menu listener uses.
			layout.secondMenuView.setSelectedIndex(0, true);
			layout.candidateView.selectCandidate(0,
					layout.imeHost.getCandidates().get(0).toString(), true);
		}
	}
}
