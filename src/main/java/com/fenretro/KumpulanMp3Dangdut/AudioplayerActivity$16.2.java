package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$16 implements Callbacks.LoadListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Only codes -3 and -1 keep the message on the owner; other errors are ignored here.
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = errorMessage;
		}
	}

	/**
	 * Hands the result for this item back to the owning activity.
	 */
	@Override
	public final void onResult(LoadResult source) {
		AudioplayerActivity.access$3300(owner, item, source);
	}
}
