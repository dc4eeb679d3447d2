package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills track details from the item and, when present, the returned info.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback
{

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioitem)
    {
        audioPlayer = activity;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        audioPlayer.removeDialog(3);
        AudioplayerActivity.access$5300(audioPlayer);
        audioPlayer.trackTitle = val$item.title;
        if(trackinfo != null)
        {
            audioPlayer.trackArtist = trackinfo.artist;
            audioPlayer.trackAlbum = trackinfo.album;
            audioPlayer.trackGenre = trackinfo.genre;
        } else
        {
            audioPlayer.trackGenre = "";
            audioPlayer.trackAlbum = "";
            audioPlayer.trackArtist = "";
        }
        // The comment is always empty here.
        audioPlayer.trackComment = "";
        audioPlayer.trackLocation = val$item.location;
        AudioplayerActivity.access$5100(audioPlayer);
        audioPlayer.trackInfoShown = true;
        AudioplayerActivity.access$5500(audioPlayer);
        audioPlayer.showDialog(2);
    }

    final AudioplayerActivity audioPlayer;
    final AudioItem val$item;
}
