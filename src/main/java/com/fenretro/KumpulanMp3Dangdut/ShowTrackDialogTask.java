/*
 * Replaces the owner's progress dialog with the track-info dialog, filling in only the item's
 * title and URL after ending the info lookup and restoring the player state.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class ShowTrackDialogTask implements Runnable {
  final Audioplayer_1592188408_1915e110bf owner;
  final AudioItem item;

  ShowTrackDialogTask(Audioplayer_1592188408_1915e110bf owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void run() {
    // Dialog 3 shows the loading progress, dialog 2 the track info
    owner.removeDialog(3);
    Audioplayer_1592188408_1915e110bf.endInfoLookup(owner);
    Audioplayer_1592188408_1915e110bf.restorePlayerState(owner);
    owner.infoTitle = item.title;
    // The other fields are blanked so values left from an earlier track do not appear.
    owner.infoAlbum = "";
    owner.infoArtist = "";
    owner.infoYear = "";
    owner.infoComment = "";
    owner.infoUrl = item.url;
    Audioplayer_1592188408_1915e110bf.fillInfoDialog(owner);
    owner.trackInfoShown = true;
    owner.showDialog(2);
  }
}
