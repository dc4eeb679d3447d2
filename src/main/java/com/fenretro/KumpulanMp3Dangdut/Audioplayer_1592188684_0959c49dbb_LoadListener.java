package com.fenretro.KumpulanMp3Dangdut;

/**
 * Forwards each load result to the outer activity together with the item captured when the
 * listener was made.
 */
final class Audioplayer_1592188684_0959c49dbb_LoadListener implements com.fenretro.KumpulanMp3Dangdut.Callbacks.LoadListener {
	@Override
	public void onLoaded(com.fenretro.KumpulanMp3Dangdut.LoadResult result) {
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.lookUpTrackInfo(owner, item, result);
	}

	@Override
	public void onError(java.lang.String message, int errorCode) {
		// Only these two codes keep the message; errors with any other code are dropped here.
		if ((errorCode == (-3)) || (errorCode == (-1))) {
			owner.errorMessage = message;
		}
	}

	final com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb owner;
	final com.fenretro.KumpulanMp3Dangdut.AudioItem item;

	Audioplayer_1592188684_0959c49dbb_LoadListener(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb owner, com.fenretro.KumpulanMp3Dangdut.AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

}
