/*
 * Writes one track info result into the 1592188461_20072baf32 activity: the item supplies title
 * and URL, the result supplies artist, album and genre, and the activity's static endInfoLookup,
 * fillInfoDialog and restorePlayerState run around that before dialog 2 is shown. The activity and
 * item are fixed when the callback is built.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188461_20072baf32_InfoCallback implements InfoCallback {
    final Audioplayer_1592188461_20072baf32 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1592188461_20072baf32_InfoCallback(Audioplayer_1592188461_20072baf32 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first on every result path: info received, no info, or failure.
        this.audioplayer.removeDialog(3);
        Audioplayer_1592188461_20072baf32.endInfoLookup(this.audioplayer);
        this.audioplayer.infoTitle = this.audioItem.title;
        // A null trackInfo clears artist, album and genre to empty strings, so values from an earlier
        // track are not shown. Title and URL always come from the audio item.
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoAlbum = trackInfo.album;
            this.audioplayer.infoGenre = trackInfo.genre;
        } else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoAlbum = "";
            this.audioplayer.infoGenre = "";
        }
        // The comment is emptied on both branches; the result never supplies it.
        this.audioplayer.infoComment = "";
        this.audioplayer.infoUrl = this.audioItem.url;
        Audioplayer_1592188461_20072baf32.fillInfoDialog(this.audioplayer);
        // Set before restorePlayerState, so any read of the flag there sees true.
        this.audioplayer.trackInfoShown = true;
        Audioplayer_1592188461_20072baf32.restorePlayerState(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
