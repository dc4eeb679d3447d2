/*
 * Runs on the owner activity to show dialog 2 for one item when there is no track info, using the
 * activity's static endInfoLookup, restorePlayerState and fillInfoDialog helpers.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188393_e6aa8e8347_NoInfoRunnable implements Runnable {
   final Audioplayer_1592188393_e6aa8e8347 owner;
   final AudioItem item;

   Audioplayer_1592188393_e6aa8e8347_NoInfoRunnable(Audioplayer_1592188393_e6aa8e8347 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run() {
      // Same outcome as a null TrackInfo: title and URL come from the item and the other
      // fields are empty. Unlike the info callback, restorePlayerState runs before the fields are set.
      this.owner.removeDialog(3);
      // endInfoLookup comes right after dialog 3 goes, before any field is touched.
      Audioplayer_1592188393_e6aa8e8347.endInfoLookup(this.owner);
      Audioplayer_1592188393_e6aa8e8347.restorePlayerState(this.owner);
      this.owner.infoTitle = this.item.title;
      this.owner.infoArtist = "";
      this.owner.infoAlbum = "";
      this.owner.infoYear = "";
      this.owner.infoComment = "";
      this.owner.infoUrl = this.item.url;
      Audioplayer_1592188393_e6aa8e8347.fillInfoDialog(this.owner);
      // trackInfoShown goes true only after fillInfoDialog has run with the new values.
      this.owner.trackInfoShown = true;
      this.owner.showDialog(2);
   }
}
