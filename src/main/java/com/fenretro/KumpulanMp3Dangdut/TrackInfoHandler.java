/*
 * Receives the result of a track info lookup, closes dialog 3, ends the lookup and shows the
 * details in dialog 2. The title and URL always come from the AudioItem. Artist, album and genre
 * come from the TrackInfo, or are blank when it is null, and the comment is always blank.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class TrackInfoHandler implements InfoCallback {
    final Audioplayer_1592188239_a2fe9cc06f owner;
    final AudioItem item;
    
    TrackInfoHandler(Audioplayer_1592188239_a2fe9cc06f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer_1592188239_a2fe9cc06f.endInfoLookup(owner);
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188239_a2fe9cc06f.fillInfoDialog(owner);
        // The flag is set before restorePlayerState and showDialog(2) run.
        owner.trackInfoShown = true;
        Audioplayer_1592188239_a2fe9cc06f.restorePlayerState(owner);
        owner.showDialog(2);
    }

}
