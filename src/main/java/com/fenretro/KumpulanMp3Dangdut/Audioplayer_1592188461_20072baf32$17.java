package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188461_20072baf32$17 implements InfoCallback {
    final Audioplayer_1592188461_20072baf32 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1592188461_20072baf32$17(Audioplayer_1592188461_20072baf32 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onInfoReceived(TrackInfo result) {
        // Dialog 3 is removed first on every result path: info received, no info, or failure.
        this.audioplayer.removeDialog(3);
        Audioplayer_1592188461_20072baf32.access$5300(this.audioplayer);
        this.audioplayer.trackTitle = this.audioItem.title;
        // A null result clears artist, album and genre to empty strings, so values from an earlier
        // track are not shown. Title and description always come from the audio item.
        if (result != null) {
            this.audioplayer.trackArtist = result.artist;
            this.audioplayer.trackAlbum = result.album;
            this.audioplayer.trackGenre = result.genre;
        } else {
            this.audioplayer.trackArtist = "";
            this.audioplayer.trackAlbum = "";
            this.audioplayer.trackGenre = "";
        }
        this.audioplayer.trackComment = "";
        this.audioplayer.trackDescription = this.audioItem.description;
        Audioplayer_1592188461_20072baf32.access$5100(this.audioplayer);
        this.audioplayer.trackInfoShown = true;
        Audioplayer_1592188461_20072baf32.access$5500(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
