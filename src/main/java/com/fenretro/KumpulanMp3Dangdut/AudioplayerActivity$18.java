package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$18 implements Runnable {
    final AudioItem val$item;
    final AudioplayerActivity owner;

    AudioplayerActivity$18(final AudioplayerActivity owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(owner);
        AudioplayerActivity.refreshPlayback(owner);
        owner.trackTitle = this.val$item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackComment = "";
        owner.trackUrl = this.val$item.url;
        AudioplayerActivity.updateTrackView(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}
