/*
 * Shows dialog 2 for one item on the 1592188461_20072baf32 activity when no track info is
 * available, using the same static helpers as the info callback and fixed empty values.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188461_20072baf32_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188461_20072baf32 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1592188461_20072baf32_NoInfoRunnable(Audioplayer_1592188461_20072baf32 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first, then endInfoLookup, before anything else changes.
        this.audioplayer.removeDialog(3);
        Audioplayer_1592188461_20072baf32.endInfoLookup(this.audioplayer);
        // Unlike the info-received path, restorePlayerState runs here before the track fields are filled.
        // Artist, album, genre and comment are all cleared to empty strings.
        Audioplayer_1592188461_20072baf32.restorePlayerState(this.audioplayer);
        this.audioplayer.infoTitle = this.audioItem.title;
        this.audioplayer.infoArtist = "";
        this.audioplayer.infoAlbum = "";
        this.audioplayer.infoGenre = "";
        this.audioplayer.infoComment = "";
        this.audioplayer.infoUrl = this.audioItem.url;
        Audioplayer_1592188461_20072baf32.fillInfoDialog(this.audioplayer);
        // The flag follows fillInfoDialog and precedes showDialog(2).
        this.audioplayer.trackInfoShown = true;
        this.audioplayer.showDialog(2);
    }
}
