/*
 * Converts a finished track info lookup into the activity's info fields and shows dialog 2. Dialog
 * 3 is removed and endInfoLookup is called first. Then the fields are set and fillInfoDialog runs,
 * and trackInfoShown and restorePlayerState both come before showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Callback receiving the track info of an audio item. It dismisses the
 * progress dialog, fills the activity's fields from the item and the track
 * info and shows the track dialog.
 */
final class Audioplayer_1592188555_21d880747c_InfoCallback implements InfoCallback
{
  final Audioplayer_1592188555_21d880747c outer;
  final AudioItem item;

  Audioplayer_1592188555_21d880747c_InfoCallback(final Audioplayer_1592188555_21d880747c outer,
      final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo)
  {
    outer.removeDialog(3);
    Audioplayer_1592188555_21d880747c.endInfoLookup(outer);
    outer.infoUrl = item.url;
    // A null trackInfo still opens the dialog, with empty strings rather than nulls for title, artist
    // and album.
    if (trackInfo != null) {
      // The title here comes from the track info, not from item.title.
      outer.infoTitle = trackInfo.title;
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
    }
    else {
      // Initialise fields with empty strings
      outer.infoTitle = "";
      outer.infoArtist = "";
      outer.infoAlbum = "";
    }
    // The comment is always blanked and never taken from the track info.
    outer.infoComment = "";
    // infoYear is not assigned on either branch, so it keeps whatever value the activity already
    // held.
    Audioplayer_1592188555_21d880747c.fillInfoDialog(outer);
    // trackInfoShown is set after fillInfoDialog and before showDialog(2).
    outer.trackInfoShown = true;
    Audioplayer_1592188555_21d880747c.restorePlayerState(outer);
    outer.showDialog(2);
  }
}
