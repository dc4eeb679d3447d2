package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        AudioplayerActivity.access$5500(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        AudioplayerActivity.access$5100(owner);
        owner.trackInfoVisible = true;
        // Fields are set before the dialog opens so it reads current values.
        owner.showDialog(2);
    }
}
