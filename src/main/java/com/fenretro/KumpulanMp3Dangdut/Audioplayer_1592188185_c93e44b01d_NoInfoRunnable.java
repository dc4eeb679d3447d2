/*
 * Runs the no-info branch for one AudioItem on the outer player. It follows the same steps as the
 * info callback: close the dialog, end the lookup, fill the fields and show dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188185_c93e44b01d_NoInfoRunnable implements Runnable {
    Audioplayer_1592188185_c93e44b01d_NoInfoRunnable(Audioplayer_1592188185_c93e44b01d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Path taken when no track info is available. Only title and URL come from the item; the
        // other fields are blanked before dialog 2 opens.
        this.outer.removeDialog(3);
        Audioplayer_1592188185_c93e44b01d.endInfoLookup(this.outer);
        // Player state is restored before any field is written, whereas the info callback restores
        // it only after trackInfoShown is set.
        Audioplayer_1592188185_c93e44b01d.restorePlayerState(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        // fillInfoDialog is called only once all six info fields hold this item's values.
        Audioplayer_1592188185_c93e44b01d.fillInfoDialog(this.outer);
        this.outer.trackInfoShown = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1592188185_c93e44b01d outer;
    final AudioItem item;
}
