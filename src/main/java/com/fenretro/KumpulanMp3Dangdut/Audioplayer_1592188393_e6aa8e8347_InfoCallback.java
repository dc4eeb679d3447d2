package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188393_e6aa8e8347_InfoCallback implements InfoCallback {
   final Audioplayer_1592188393_e6aa8e8347 this$0;
   final AudioItem val$a;

   Audioplayer_1592188393_e6aa8e8347_InfoCallback(Audioplayer_1592188393_e6aa8e8347 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      // Dialog 3 is removed before dialog 2 is shown with the fetched details.
      this.this$0.removeDialog(3);
      Audioplayer_1592188393_e6aa8e8347.endInfoLookup(this.this$0);
      String title = this.val$a.title;
      this.this$0.infoTitle = title;
      if(info != null) {
         String artist = info.artist;
         this.this$0.infoArtist = artist;
         String album = info.album;
         this.this$0.infoAlbum = album;
         String year = info.year;
         this.this$0.infoYear = year;
      } else {
         // Null info clears artist, album and year, so values from an earlier track are not shown.
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoYear = "";
      }

      this.this$0.infoComment = "";
      String url = this.val$a.url;
      this.this$0.infoUrl = url;
      Audioplayer_1592188393_e6aa8e8347.fillInfoDialog(this.this$0);
      // Set only after every track field is filled.
      this.this$0.trackInfoShown = true;
      Audioplayer_1592188393_e6aa8e8347.restorePlayerState(this.this$0);
      this.this$0.showDialog(2);
   }
}
