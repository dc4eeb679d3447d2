/*
 * Closes the owner's progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class UnableToGetTrackInfoTask implements Runnable {
  final Audioplayer_1592188408_1915e110bf owner;

  UnableToGetTrackInfoTask(Audioplayer_1592188408_1915e110bf owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Dialog 3 shows the loading progress
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
