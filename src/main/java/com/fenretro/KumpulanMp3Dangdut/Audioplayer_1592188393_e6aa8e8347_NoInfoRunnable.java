package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188393_e6aa8e8347_NoInfoRunnable implements Runnable {
   final Audioplayer_1592188393_e6aa8e8347 this$0;
   final AudioItem val$a;

   Audioplayer_1592188393_e6aa8e8347_NoInfoRunnable(Audioplayer_1592188393_e6aa8e8347 activity, AudioItem item) {
      this.this$0 = activity;
      this.val$a = item;
   }

   @Override
   public final void run() {
      // Same outcome as a null TrackInfo: title and URL come from the item and the other
      // fields are empty. Unlike the info callback, restorePlayerState runs before the fields are set.
      this.this$0.removeDialog(3);
      Audioplayer_1592188393_e6aa8e8347.endInfoLookup(this.this$0);
      Audioplayer_1592188393_e6aa8e8347.restorePlayerState(this.this$0);
      String title = this.val$a.title;
      this.this$0.infoTitle = title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoYear = "";
      this.this$0.infoComment = "";
      String url = this.val$a.url;
      this.this$0.infoUrl = url;
      Audioplayer_1592188393_e6aa8e8347.fillInfoDialog(this.this$0);
      this.this$0.trackInfoShown = true;
      this.this$0.showDialog(2);
   }
}
