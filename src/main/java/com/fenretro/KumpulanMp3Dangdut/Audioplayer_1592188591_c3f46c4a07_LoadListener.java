/*
 * Made per item by the activity's createLoadListener. A successful load is passed with that item
 * to lookUpTrackInfo, and failures only touch errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188591_c3f46c4a07_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	final AudioItem item;

	 Audioplayer_1592188591_c3f46c4a07_LoadListener(Audioplayer_1592188591_c3f46c4a07 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		// The item passed on is the one captured at construction, not one read from the result.
		Audioplayer_1592188591_c3f46c4a07.lookUpTrackInfo(owner, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only error codes -3 and -1 record the message; all other errors are ignored.
		if (code == -3
				|| code == -1)
			owner.errorMessage = message;
	}
}
