/*
 * Opens dialog 2 for one AudioItem without any TrackInfo. It fills only title and url from the
 * item and blanks artist, album, year and comment.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerNoInfoRunnable implements Runnable {
    final AudioItem item;
    final AudioplayerActivity owner;

    AudioplayerNoInfoRunnable(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.endInfoLookup(owner);
        // restorePlayerState runs here before any info field is set, while the info callback calls
        // it after fillInfoDialog.
        AudioplayerActivity.restorePlayerState(owner);
        owner.infoTitle = this.item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = this.item.url;
        AudioplayerActivity.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
