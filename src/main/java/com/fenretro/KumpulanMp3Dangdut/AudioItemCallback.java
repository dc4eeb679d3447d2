/*
 * Handles load outcomes for one AudioItem on behalf of its owner player. A successful result goes,
 * with the item, to the owner's static lookUpTrackInfo. A failure may record its message on the
 * owner.
 */
package com.fenretro.KumpulanMp3Dangdut;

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
	public final void onError(String message, int code) {
		// Only codes -3 and -1 update the owner's errorMessage. Other codes are ignored.
		if (code == -3 || code == -1)
			owner.errorMessage = message;
	}
}
