/*
 * Writes a track info result for one item into the owner activity's info fields, with title and
 * URL from the item and artist, album and year from the result, then fills the dialog, restores
 * player state and shows dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188393_e6aa8e8347_InfoCallback implements InfoCallback {
   final Audioplayer_1592188393_e6aa8e8347 owner;
   final AudioItem item;

   Audioplayer_1592188393_e6aa8e8347_InfoCallback(Audioplayer_1592188393_e6aa8e8347 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 is removed before dialog 2 is shown with the fetched details.
      this.owner.removeDialog(3);
      Audioplayer_1592188393_e6aa8e8347.endInfoLookup(this.owner);
      this.owner.infoTitle = this.item.title;
      if(trackInfo != null) {
         this.owner.infoArtist = trackInfo.artist;
         this.owner.infoAlbum = trackInfo.album;
         this.owner.infoYear = trackInfo.year;
      } else {
         // A null trackInfo clears artist, album and year, so values from an earlier track are not shown.
         this.owner.infoArtist = "";
         this.owner.infoAlbum = "";
         this.owner.infoYear = "";
      }

      // The comment is always emptied, whatever the result holds.
      this.owner.infoComment = "";
      this.owner.infoUrl = this.item.url;
      Audioplayer_1592188393_e6aa8e8347.fillInfoDialog(this.owner);
      // Set only after every track field is filled.
      this.owner.trackInfoShown = true;
      // restorePlayerState runs after trackInfoShown is true, so any read of the flag inside it
      // sees true.
      Audioplayer_1592188393_e6aa8e8347.restorePlayerState(this.owner);
      this.owner.showDialog(2);
   }
}
