package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
  final AudioplayerActivity owner;

  AudioplayerActivity$19(AudioplayerActivity paramPlayer)
  {
    this.owner = paramPlayer;
  }

  @Override
  public final void run()
  {
    this.owner.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
  }
}
