/*
 * Opens dialog 2 for an item without track info, taking only the URL from the item.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills the activity's fields for an audio item without track info, leaving
 * the track info fields empty, and shows the track dialog.
 */
final class Audioplayer_1592188555_21d880747c_NoInfoRunnable implements Runnable
{
  final Audioplayer_1592188555_21d880747c outer;
  final AudioItem item;

  Audioplayer_1592188555_21d880747c_NoInfoRunnable(final Audioplayer_1592188555_21d880747c outer, final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Audioplayer_1592188555_21d880747c.endInfoLookup(outer);
    // Player state is restored before the fields are set, whereas the info callback restores it
    // after fillInfoDialog.
    Audioplayer_1592188555_21d880747c.restorePlayerState(outer);
    outer.infoUrl = item.url;
    // The title is blank here rather than the item's title, and infoYear is left as it was.
    outer.infoTitle = "";
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoComment = "";
    Audioplayer_1592188555_21d880747c.fillInfoDialog(outer);
    outer.trackInfoShown = true;
    outer.showDialog(2);
  }
}
