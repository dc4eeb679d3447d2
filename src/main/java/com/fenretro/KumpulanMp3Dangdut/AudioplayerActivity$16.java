package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$16 implements TrackLoader.LoadListener {
    final AudioItem val$item;
    final AudioplayerActivity owner;

    AudioplayerActivity$16(final AudioplayerActivity owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        AudioplayerActivity.showTrackLoad(owner, val$item, loadResult);
    }

    @Override
    public final void onStatus(String s, int n) {
        // Only status codes -3 and -1 record the message as loadError; any other code is ignored.
        if (n == -3 || n == -1) {
            owner.loadError = s;
        }
    }
}
