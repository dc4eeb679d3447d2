/*
 * Both callbacks act on the owner screen captured at construction. onLoaded does no work of its
 * own and forwards the result unchanged to lookUpTrackInfo, while onError only ever writes
 * errorMessage and never starts the lookup.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load callback bound to one AudioItem, passed along with each result.
 */
final class Audioplayer_1592188774_faa43777a6_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188774_faa43777a6 outer;
	final AudioItem item;

	Audioplayer_1592188774_faa43777a6_LoadListener(Audioplayer_1592188774_faa43777a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
	  Audioplayer_1592188774_faa43777a6.lookUpTrackInfo(outer, item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 are kept. Each replaces the previous errorMessage, and other
		// codes are ignored.
		if (code == -3 || code == -1) {
		  outer.errorMessage = message;
		}
	}
}
