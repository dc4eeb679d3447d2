/*
 * Alternative to the info callback for the captured AudioItem. It runs the same removeDialog(3),
 * endInfoLookup and fillInfoDialog steps but fills the fields without any TrackInfo.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Opens dialog 2 with only the title and file name. Unlike in the info callback,
 * restorePlayerState runs before the info fields are filled.
 */
final class Audioplayer_1592188159_f0a276fb14_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188159_f0a276fb14 owner;
    final AudioItem item;

    Audioplayer_1592188159_f0a276fb14_NoInfoRunnable(Audioplayer_1592188159_f0a276fb14 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {

        owner.removeDialog(3);

        Audioplayer_1592188159_f0a276fb14.endInfoLookup(owner);

        Audioplayer_1592188159_f0a276fb14.restorePlayerState(owner);

        owner.infoTitle = item.title;

        // No track info is available, so the info fields stay empty.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        // The url comes from the item, as in the info callback, so the dialog still shows the
        // item's url.
        owner.infoUrl = item.url;

        Audioplayer_1592188159_f0a276fb14.fillInfoDialog(owner);

        // Set after fillInfoDialog and just before showDialog(2), as in the info callback.
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
