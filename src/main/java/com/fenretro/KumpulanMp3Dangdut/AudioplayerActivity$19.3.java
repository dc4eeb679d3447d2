package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast; duration 1 is Toast.LENGTH_LONG.
 */
final class AudioplayerActivity$19 implements Runnable
{

    AudioplayerActivity$19(AudioplayerActivity activity)
    {
        audioPlayer = activity;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity audioPlayer;
}
