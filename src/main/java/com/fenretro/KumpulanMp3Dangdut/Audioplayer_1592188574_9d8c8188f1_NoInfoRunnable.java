/*
 * Runnable that opens dialog 2 for an item when no track info came back, filling the info fields
 * from the item alone.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Shows the track info dialog with only the item's own title and location.
 */
final class Audioplayer_1592188574_9d8c8188f1_NoInfoRunnable implements Runnable {
	final Audioplayer_1592188574_9d8c8188f1 outer;
	final AudioItem item;

	Audioplayer_1592188574_9d8c8188f1_NoInfoRunnable(Audioplayer_1592188574_9d8c8188f1 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Like the track info callback, but nothing was fetched, so the artist, album, year and
        // comment are always blank.
        outer.removeDialog(3);
        Audioplayer_1592188574_9d8c8188f1.endInfoLookup(outer);
        // Here restorePlayerState runs before the fields are set. The callback calls it after
        // fillInfoDialog.
        Audioplayer_1592188574_9d8c8188f1.restorePlayerState(outer);
        // Title and URL come from the item, so a track with no info still shows its own title in
        // the dialog.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1592188574_9d8c8188f1.fillInfoDialog(outer);
        // trackInfoShown is set after fillInfoDialog and just before showDialog(2), in the same
        // order as the callback.
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
