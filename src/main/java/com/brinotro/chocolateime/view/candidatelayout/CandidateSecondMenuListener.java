/*
 * Forwards picks in the second menu to candidateView only while secondMenuActive is set. It sends
 * the host's candidate text at that index rather than the item argument.
 */
package com.brinotro.chocolateime.view.candidatelayout;

/**
 * 候选子菜单
 */
class CandidateSecondMenuListener implements CandidateSecondMenuRegionView.OnItemSelectedListener {
    protected final CandidateLayout layout;

    CandidateSecondMenuListener(CandidateLayout candidateLayout) {
		super();
		layout = candidateLayout;
	}

	public void onItemSelected(int index, CharSequence item) {

		if (layout.secondMenuActive) {
			layout.candidateView
					.selectCandidate(index, layout.imeHost.getCandidates()
							.get(index).toString(), true);
		}
	}
}
