/*
 * Opens dialog 2 for the captured item without using any TrackInfo. Dialog 3 is removed and
 * endInfoLookup runs. The info fields are then filled from the item, with artist, album, year and
 * comment left empty, and trackInfoShown is set before showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_NoInfoRunnable implements Runnable {

    final Audioplayer_1592188109_cdabf554d9 owner;
    final AudioItem item;

    Audioplayer_1592188109_cdabf554d9_NoInfoRunnable(final Audioplayer_1592188109_cdabf554d9 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Only title and URL come from the item, and the other fields are emptied. restorePlayerState
        // runs here before the fields are set, unlike the info callback.
        owner.removeDialog(3);
        Audioplayer_1592188109_cdabf554d9.endInfoLookup(owner);
        Audioplayer_1592188109_cdabf554d9.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188109_cdabf554d9.fillInfoDialog(owner);
        // Set after fillInfoDialog, as in the info callback.
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
