package com.fenretro.KumpulanMp3Dangdut;

/**
 * Callback receiving the track info of an audio item. It dismisses the
 * progress dialog, fills the activity's fields from the item and the track
 * info and shows the track dialog.
 */
final class Audioplayer_1592188555_21d880747c$17 implements InfoCallback
{
  final Audioplayer_1592188555_21d880747c outer;
  final AudioItem item;

  Audioplayer_1592188555_21d880747c$17(final Audioplayer_1592188555_21d880747c outer,
      final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onInfo(final TrackInfo info)
  {
    outer.removeDialog(3);
    outer.clearTrackInfo();
    outer.editLocation = item.location;
    // A null info still opens the dialog, with empty strings rather than nulls for title, artist
    // and album.
    if (info != null) {
      outer.editTitle = info.title;
      outer.editArtist = info.artist;
      outer.editAlbum = info.album;
    }
    else {
      // Initialise fields with empty strings
      outer.editTitle = "";
      outer.editArtist = "";
      outer.editAlbum = "";
    }
    // The comment is always blanked and never taken from the track info.
    outer.editComment = "";
    outer.editDetails = item.details;
    outer.initTrackDataAndInput();
    // haveMetadata is set after initTrackDataAndInput and before showDialog(2).
    outer.haveMetadata = true;
    outer.clearAudioBufferingAndLoadingInfo();
    outer.showDialog(2);
  }
}
