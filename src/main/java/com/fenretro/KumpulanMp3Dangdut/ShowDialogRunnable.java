/*
 * Shows the owner's info dialog using only the AudioItem: it fills in the title and URL, leaves
 * artist, album, genre and comment blank, marks the info as shown, and opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class ShowDialogRunnable implements Runnable {
    final Audioplayer_1592188239_a2fe9cc06f owner;
    final AudioItem item;
    
    ShowDialogRunnable(Audioplayer_1592188239_a2fe9cc06f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // This matches TrackInfoHandler given no track info, except that restorePlayerState runs before
        // the fields are set.
        owner.removeDialog(3);
        Audioplayer_1592188239_a2fe9cc06f.endInfoLookup(owner);
        Audioplayer_1592188239_a2fe9cc06f.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188239_a2fe9cc06f.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }

}
