/*
 * Load listener bound to one activity and one item: a loaded result goes to the activity's static
 * lookUpTrackInfo, and errors may set its errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188393_e6aa8e8347_LoadListener implements Callbacks.LoadListener {
   final Audioplayer_1592188393_e6aa8e8347 owner;
   final AudioItem item;

   Audioplayer_1592188393_e6aa8e8347_LoadListener(Audioplayer_1592188393_e6aa8e8347 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onLoaded(LoadResult result) {
      // The item passed along is the one given when this listener was built, not one read from the
      // result.
      Audioplayer_1592188393_e6aa8e8347.lookUpTrackInfo(this.owner, this.item, result);
   }

   @Override
   public final void onError(String message, int code) {
      // Only codes -3 and -1 record the message. Other codes leave errorMessage unchanged.
      if(code == -3 || code == -1) {
         this.owner.errorMessage = message;
      }

   }
}
