package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load callback bound to one item; results go to the activity.
 */
final class AudioplayerActivity$16 implements TrackLoader.LoadListener
{

    AudioplayerActivity$16(AudioplayerActivity activity, AudioItem audioitem)
    {
        audioPlayer = activity;
        val$item = audioitem;
    }

    @Override
    public final void onLoadResult(LoadResult loadresult)
    {
        AudioplayerActivity.access$3300(audioPlayer, val$item, loadresult);
    }

    @Override
    public final void onLoadFailed(String s, int i)
    {
        // Only codes -3 and -1 keep the message; other codes leave lastErrorMessage unchanged.
        if(i == -3 || i == -1)
            audioPlayer.lastErrorMessage = s;
    }

    final AudioplayerActivity audioPlayer;
    final AudioItem val$item;
}
