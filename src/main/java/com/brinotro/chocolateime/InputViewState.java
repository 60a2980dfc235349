/*
 * Wraps the keyboard view so that callers only ask whether it is obscured; that is true whenever
 * isShown is false, which includes a hidden ancestor or a detached view.
 */
package com.brinotro.chocolateime;

import android.view.View;

/**
 * Whether the keyboard view can be seen: it is obscured while it is not shown on screen (hidden,
 * or its window gone), and then key popups are not put up over it.
 */
class InputViewState {

	private final View inputView;

	InputViewState(View inputView) {
		this.inputView = inputView;
	}

	boolean isObscured() {
		return !inputView.isShown();
	}
}
