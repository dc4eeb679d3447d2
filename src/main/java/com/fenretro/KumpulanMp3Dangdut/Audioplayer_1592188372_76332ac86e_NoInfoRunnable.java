/*
 * Runs on the owner activity to show dialog 2 for one item without track details, through the same
 * static helpers as the info callback.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills only the title and path from the item and leaves the other info fields empty. Unlike
 * Audioplayer_1592188372_76332ac86e_InfoCallback, it calls restorePlayerState before setting the fields.
 */
final class Audioplayer_1592188372_76332ac86e_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188372_76332ac86e owner;
    final AudioItem item;
    
    Audioplayer_1592188372_76332ac86e_NoInfoRunnable(final Audioplayer_1592188372_76332ac86e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Dialog 3 is removed before anything else, including endInfoLookup.
        this.owner.removeDialog(3);
        Audioplayer_1592188372_76332ac86e.endInfoLookup(this.owner);
        Audioplayer_1592188372_76332ac86e.restorePlayerState(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1592188372_76332ac86e.fillInfoDialog(this.owner);
        
        // The flag is set after fillInfoDialog and before dialog 2 is shown, as in the info
        // callback.
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
