/*
 * Runs the no-info branch for one AudioItem on Audioplayer_1592188292_16142153da. Title and URL
 * come from the item, and artist, album, genre and comment are blanked before dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188292_16142153da_NoInfoRunnable implements Runnable {

    final AudioItem item;
    final Audioplayer_1592188292_16142153da owner;

    Audioplayer_1592188292_16142153da_NoInfoRunnable(Audioplayer_1592188292_16142153da owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1592188292_16142153da.endInfoLookup(owner);
        // Player state is restored before any field is written, unlike the info callback.
        Audioplayer_1592188292_16142153da.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        // fillInfoDialog runs only after all six fields are set.
        Audioplayer_1592188292_16142153da.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
