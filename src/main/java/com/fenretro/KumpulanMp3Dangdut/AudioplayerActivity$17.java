package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioItem val$item;
    final AudioplayerActivity owner;

    AudioplayerActivity$17(final AudioplayerActivity owner, final AudioItem val$item) {
        this.owner = owner;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackInfo leaves artist, album and
        // year empty instead of null.
        owner.removeDialog(3);
        AudioplayerActivity.clearTrackInfo(owner);
        owner.trackTitle = val$item.title;
        if (trackInfo != null) {
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackYear = trackInfo.year;
        }
        else {
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
        }
        owner.trackComment = "";
        owner.trackUrl = val$item.url;
        AudioplayerActivity.updateTrackView(owner);
        // trackInfoLoaded is set after updateTrackView and before refreshPlayback.
        owner.trackInfoLoaded = true;
        AudioplayerActivity.refreshPlayback(owner);
        owner.showDialog(2);
    }
}
