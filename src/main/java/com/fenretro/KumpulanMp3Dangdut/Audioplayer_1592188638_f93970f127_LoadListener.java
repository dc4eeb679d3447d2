/*
 * Made per item by createLoadListener. onLoaded passes the result and the captured item to
 * lookUpTrackInfo, and onError records selected messages on the activity.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188638_f93970f127_LoadListener implements Callbacks.LoadListener {

	final Audioplayer_1592188638_f93970f127 outer;
	
	final AudioItem item;
	
	Audioplayer_1592188638_f93970f127_LoadListener(final Audioplayer_1592188638_f93970f127 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(final LoadResult loadResult) {
		// The result is not checked here, and any handling is left to lookUpTrackInfo.
		Audioplayer_1592188638_f93970f127.lookUpTrackInfo(outer, item, loadResult);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only these two codes store the message in errorMessage; any other code leaves the
		// previous message in place.
		if (code == -3 || code == -1) {
	        outer.errorMessage = message;
		}
	}
	
}
