/*
 * Listener built by createLoadListener for one item. Success goes to lookUpTrackInfo, while
 * onError records the message on the activity only for the codes checked below.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Forwards each load result to the outer activity together with the item captured when the
 * listener was made.
 */
final class Audioplayer_1592188684_0959c49dbb_LoadListener implements Callbacks.LoadListener {
	@Override
	public void onLoaded(LoadResult result) {
		Audioplayer_1592188684_0959c49dbb.lookUpTrackInfo(owner, item, result);
	}

	@Override
	public void onError(String message, int errorCode) {
		// Only these two codes keep the message; errors with any other code are dropped here.
		if ((errorCode == -3) || (errorCode == -1)) {
			// errorMessage is overwritten, not appended, so only the latest matching message is
			// kept.
			owner.errorMessage = message;
		}
	}

	final Audioplayer_1592188684_0959c49dbb owner;
	final AudioItem item;

	Audioplayer_1592188684_0959c49dbb_LoadListener(Audioplayer_1592188684_0959c49dbb owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

}
