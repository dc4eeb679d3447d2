/*
 * Callback that turns a TrackInfo for one captured AudioItem into the info dialog of
 * Audioplayer_1592188088_c02a38e3bc. It writes the activity's info fields directly, then calls
 * fillInfoDialog, restorePlayerState and showDialog(2), in that order. This variant copies genre,
 * not year.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188088_c02a38e3bc_InfoCallback implements InfoCallback
{
    final Audioplayer_1592188088_c02a38e3bc activity;
    final AudioItem item;
    
    Audioplayer_1592188088_c02a38e3bc_InfoCallback(final Audioplayer_1592188088_c02a38e3bc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    /**
     * Dialog 3 is removed before dialog 2 is shown. Title and url always come from the item.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1592188088_c02a38e3bc.endInfoLookup(this.activity);
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        }
        else {
            // With no track info, artist, album and genre are blanked so values from an earlier
            // track are not shown.
            this.activity.infoGenre = (this.activity.infoArtist = (this.activity.infoAlbum = ""));
        }
        // The comment is cleared in both branches.
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audioplayer_1592188088_c02a38e3bc.fillInfoDialog(this.activity);
        this.activity.trackInfoShown = true;
        Audioplayer_1592188088_c02a38e3bc.restorePlayerState(this.activity);
        this.activity.showDialog(2);
    }
}
