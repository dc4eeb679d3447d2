/*
 * Ends a track-info lookup for an Audioplayer_1592188408_1915e110bf owner. It closes the progress
 * dialog, releases the Wi-Fi lock, fills the info fields and dialog text, restores the player
 * state and shows dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Once track info arrives, fills the owner's info fields and opens dialog 2. With null info,
 * artist, album and year stay empty.
 */
final class AudioItemInfoListener implements InfoCallback {
  final Audioplayer_1592188408_1915e110bf owner;
  final AudioItem item;

  AudioItemInfoListener(Audioplayer_1592188408_1915e110bf owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 shows the loading progress, dialog 2 the track info
    owner.removeDialog(3);
    // Released before restorePlayerState, which takes the lock again only if a network stream is
    // playing.
    Audioplayer_1592188408_1915e110bf.endInfoLookup(owner);
    owner.infoTitle = item.title;
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoYear = trackInfo.year;
    } else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
    }
    // The comment is always cleared; infoGenre is not set here, so it keeps its earlier value.
    owner.infoComment = "";
    owner.infoUrl = item.url;
    // Must follow the field assignments, since it formats them into the dialog text.
    Audioplayer_1592188408_1915e110bf.fillInfoDialog(owner);
    owner.trackInfoShown = true;
    Audioplayer_1592188408_1915e110bf.restorePlayerState(owner);
    owner.showDialog(2);
  }
}
