/*
 * Built by the activity's createErrorRunnable; running it removes dialog 3 and shows a long toast,
 * leaving the info fields and trackInfoShown unchanged.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and shows a toast telling that the track
 * info could not be retrieved.
 */
final class Audioplayer_1592188555_21d880747c_ErrorRunnable implements Runnable
{
  final Audioplayer_1592188555_21d880747c outer;

  Audioplayer_1592188555_21d880747c_ErrorRunnable(final Audioplayer_1592188555_21d880747c outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }
}
