package com.fenretro.KumpulanMp3Dangdut;

/**
 * Forwards each load result to the outer activity together with the item captured when the
 * listener was made.
 */
final class Audioplayer_1592188684_0959c49dbb_LoadListener implements com.fenretro.KumpulanMp3Dangdut.Callbacks.LoadListener {
	@Override
	public void onLoaded(com.fenretro.KumpulanMp3Dangdut.LoadResult _loadResult) {
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.lookUpTrackInfo(owner, item, _loadResult);
	}

	@Override
	public void onError(java.lang.String logMessage, int errorCode) {
		// Only these two codes keep the log message; errors with any other code are dropped here.
		if ((errorCode == (-3)) || (errorCode == (-1))) {
			owner.errorMessage = logMessage;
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
