package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerNoInfoRunnable implements Runnable {
    final AudioItem val$item;
    final AudioplayerActivity owner;

    AudioplayerNoInfoRunnable(final AudioplayerActivity owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.endInfoLookup(owner);
        AudioplayerActivity.restorePlayerState(owner);
        owner.infoTitle = this.val$item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = this.val$item.url;
        AudioplayerActivity.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
