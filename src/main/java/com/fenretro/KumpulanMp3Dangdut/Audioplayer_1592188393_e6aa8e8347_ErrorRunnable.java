/*
 * Error action of the 1592188393_e6aa8e8347 player: it removes dialog 3 from the held activity and
 * shows a long toast, changing none of the info fields.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188393_e6aa8e8347_ErrorRunnable implements Runnable {
   final Audioplayer_1592188393_e6aa8e8347 owner;

   Audioplayer_1592188393_e6aa8e8347_ErrorRunnable(Audioplayer_1592188393_e6aa8e8347 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      // Dialog 3 is removed first so it does not stay up after the failure.
      Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
