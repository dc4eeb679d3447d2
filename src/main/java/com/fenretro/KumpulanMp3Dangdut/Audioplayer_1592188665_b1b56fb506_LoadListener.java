/*
 * Made per item by createLoadListener. onLoaded hands the activity, the captured audioItem and the
 * result to lookUpTrackInfo.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load callback bound to one audio item. The result is passed to the owner together with that
 * item.
 */
final class Audioplayer_1592188665_b1b56fb506_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188665_b1b56fb506 owner;
	final AudioItem audioItem;

	Audioplayer_1592188665_b1b56fb506_LoadListener(Audioplayer_1592188665_b1b56fb506 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		// audioItem is the one bound at construction, so each result is paired with the item this
		// listener was made for.
		Audioplayer_1592188665_b1b56fb506.lookUpTrackInfo(owner, audioItem, result);
	}

	@Override
	public final void onError(String message, int loadCode) {
		// Only codes -3 and -1 record the message; other codes leave errorMessage unchanged.
		if (loadCode == -3 || loadCode == -1) {	
			owner.errorMessage = message;
		}
	}
}
