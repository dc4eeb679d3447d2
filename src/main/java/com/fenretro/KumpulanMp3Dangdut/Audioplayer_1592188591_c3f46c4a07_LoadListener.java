package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188591_c3f46c4a07_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	final AudioItem item;

	 Audioplayer_1592188591_c3f46c4a07_LoadListener(Audioplayer_1592188591_c3f46c4a07 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult res) {
		Audioplayer_1592188591_c3f46c4a07.lookUpTrackInfo(owner, item, res);
	}

	@Override
	public final void onError(String errorMsg, int errorId) {
		// Only error ids -3 and -1 record the message; all other errors are ignored.
		if (errorId == -3
				|| errorId == -1)
			owner.errorMessage = errorMsg;
	}
}
