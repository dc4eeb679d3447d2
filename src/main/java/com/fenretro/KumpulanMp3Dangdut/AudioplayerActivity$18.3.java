package com.fenretro.KumpulanMp3Dangdut;

/**
 * Same outcome as a null TrackInfo in AudioplayerActivity$17: only title and location come from
 * the item.
 */
final class AudioplayerActivity$18 implements Runnable
{

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioitem)
    {
        audioPlayer = activity;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        AudioplayerActivity.access$5300(audioPlayer);
        // Unlike AudioplayerActivity$17, this call runs before the fields are set.
        AudioplayerActivity.access$5500(audioPlayer);
        audioPlayer.trackTitle = val$item.title;
        audioPlayer.trackArtist = "";
        audioPlayer.trackAlbum = "";
        audioPlayer.trackGenre = "";
        audioPlayer.trackComment = "";
        audioPlayer.trackLocation = val$item.location;
        AudioplayerActivity.access$5100(audioPlayer);
        audioPlayer.trackInfoShown = true;
        audioPlayer.showDialog(2);
    }

    final AudioplayerActivity audioPlayer;
    final AudioItem val$item;
}
