/*
 * Opens dialog 2 for the captured AudioItem without consulting any TrackInfo. Dialog 3 is removed,
 * endInfoLookup and restorePlayerState run, and the info fields are set before fillInfoDialog and
 * showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188071_52f3c7f1a8_NoInfoRunnable implements Runnable
{
    final Audioplayer_1592188071_52f3c7f1a8 outer;
    final AudioItem item;

    Audioplayer_1592188071_52f3c7f1a8_NoInfoRunnable(Audioplayer_1592188071_52f3c7f1a8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // This is the same flow as the track-info callback, but only the title and path are
        // filled; every other field is empty.
        outer.removeDialog(3);
        Audioplayer_1592188071_52f3c7f1a8.endInfoLookup(outer);
        // restorePlayerState is called before any info field is written, whereas the info callback
        // calls it after fillInfoDialog.
        Audioplayer_1592188071_52f3c7f1a8.restorePlayerState(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1592188071_52f3c7f1a8.fillInfoDialog(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
