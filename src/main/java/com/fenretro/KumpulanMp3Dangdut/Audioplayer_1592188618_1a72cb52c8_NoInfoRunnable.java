/*
 * Made per item by createNoInfoRunnable. It runs when no track info is available and follows the
 * same close, fill and show steps as the info callback.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fallback that shows dialog 2 with only the item's title and URL. Artist, album, year and
 * comment are always left empty.
 */
final class Audioplayer_1592188618_1a72cb52c8_NoInfoRunnable implements Runnable
{
    final Audioplayer_1592188618_1a72cb52c8 owner;
    final AudioItem item;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1592188618_1a72cb52c8.endInfoLookup(owner);
        // Here restorePlayerState runs before the fields are set, whereas the info callback calls
        // it after fillInfoDialog.
        Audioplayer_1592188618_1a72cb52c8.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188618_1a72cb52c8.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }

    Audioplayer_1592188618_1a72cb52c8_NoInfoRunnable(Audioplayer_1592188618_1a72cb52c8 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
}
