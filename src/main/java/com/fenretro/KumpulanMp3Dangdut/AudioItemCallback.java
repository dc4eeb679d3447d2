package com.fenretro.KumpulanMp3Dangdut;

/**
 * Forwards a load result for one item to its owner.
 */
final class AudioItemCallback implements Callbacks.LoadListener {
	final Audioplayer_1592188275_294007ffc5 owner;
	final AudioItem item;

	AudioItemCallback(Audioplayer_1592188275_294007ffc5 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1592188275_294007ffc5.lookUpTrackInfo(owner, item, result);
	}

	@Override
	public final void onError(String message, int progress) {
		// Only progress values -3 and -1 update the owner's status message. Other values are
		// ignored.
		if (progress == -3 || progress == -1)
			owner.errorMessage = message;
	}
}
