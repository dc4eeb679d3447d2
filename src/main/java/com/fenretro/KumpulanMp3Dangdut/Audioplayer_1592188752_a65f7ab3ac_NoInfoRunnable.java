/*
 * Fallback for when no tags arrive for the captured item. It removes dialog 3, ends the lookup and
 * calls restorePlayerState before any info field is written. Then it fills the dialog from title
 * and url alone, raises trackInfoShown and shows dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188752_a65f7ab3ac_NoInfoRunnable
    implements Runnable
{

    final Audioplayer_1592188752_a65f7ab3ac owner;
    final AudioItem item;

    Audioplayer_1592188752_a65f7ab3ac_NoInfoRunnable(Audioplayer_1592188752_a65f7ab3ac owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // This path sets only title and location. Every other field is emptied so nothing from a
        // previously shown item remains in dialog 2.
        owner.removeDialog(3);
        Audioplayer_1592188752_a65f7ab3ac.endInfoLookup(owner);
        Audioplayer_1592188752_a65f7ab3ac.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188752_a65f7ab3ac.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
