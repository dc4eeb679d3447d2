/*
 * Takes the result of a track info lookup for one item and writes it into the owner activity's
 * info fields, calling the activity's static endInfoLookup, fillInfoDialog and restorePlayerState
 * around that work before showing dialog 2. Owner and item are fixed at construction, so the title
 * and URL always describe the item the callback was made for.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * InfoCallback implementation that fills in the track info
 *    fields and shows the track info dialog.
 */
final class Audioplayer_1592188372_76332ac86e_InfoCallback implements InfoCallback {
    final Audioplayer_1592188372_76332ac86e owner;
    final AudioItem item;
    
    Audioplayer_1592188372_76332ac86e_InfoCallback(final Audioplayer_1592188372_76332ac86e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 goes before endInfoLookup runs, the same first step as in the no-info and error
        // runnables.
        this.owner.removeDialog(3);
        Audioplayer_1592188372_76332ac86e.endInfoLookup(this.owner);
        this.owner.infoTitle = this.item.title;
        // When trackInfo is null, artist, album and year become empty strings rather than null. Title
        // and path always come from the item.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        // The comment is blanked on both branches; nothing from TrackInfo is ever copied into it.
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1592188372_76332ac86e.fillInfoDialog(this.owner);
        
        // trackInfoShown is set only after all the fields are filled, and before restorePlayerState and
        // showDialog(2).
        this.owner.trackInfoShown = true;
        Audioplayer_1592188372_76332ac86e.restorePlayerState(this.owner);
        this.owner.showDialog(2);
    }
}
