package com.brinotro.chocolateime.update;

import com.umeng.update.UpdateResponse;

/**
 * Receives the result of an app update check, on the main thread.
 */
public abstract class UpdateResultListener {

	/** updateStatus: 0 a newer version (info holds it), 1 none, any other value a network error. */
	public abstract void onUpdateResult(int updateStatus, UpdateResponse info);
}
