package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerLoadListener implements Callbacks.LoadListener {
    final AudioItem item;
    final AudioplayerActivity owner;

    AudioplayerLoadListener(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        AudioplayerActivity.lookUpTrackInfo(owner, item, loadResult);
    }

    @Override
    public final void onError(String s, int n) {
        // Only status codes -3 and -1 record the message as errorMessage; any other code is ignored.
        if (n == -3 || n == -1) {
            owner.errorMessage = s;
        }
    }
}
