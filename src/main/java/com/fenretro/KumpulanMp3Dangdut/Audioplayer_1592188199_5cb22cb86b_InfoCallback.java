package com.fenretro.KumpulanMp3Dangdut;

	//	Callback used after track info is retrieved.
final class Audioplayer_1592188199_5cb22cb86b_InfoCallback
	implements InfoCallback
{

	final Audioplayer_1592188199_5cb22cb86b this$0;
	final AudioItem item;

	Audioplayer_1592188199_5cb22cb86b_InfoCallback(Audioplayer_1592188199_5cb22cb86b activity, AudioItem audioitem)
	{
		this$0 = activity;
		item = audioitem;
	}

	@Override
    public final void onTrackInfo(TrackInfo theTrackInfo)
    {
		this$0.removeDialog(3);
		Audioplayer_1592188199_5cb22cb86b.endInfoLookup(this$0);
		this$0.infoTitle = item.title;
		// Without info, the three fields become empty strings, never null.
		if (theTrackInfo != null)
		{
			this$0.infoArtist = theTrackInfo.artist;
			this$0.infoAlbum = theTrackInfo.album;
			this$0.infoGenre = theTrackInfo.genre;
		}
		else
		{
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		// The comment is always cleared, even when info was found.
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		Audioplayer_1592188199_5cb22cb86b.fillInfoDialog(this$0);
		// Every field is filled before trackInfoShown is set and dialog 2 is shown.
		this$0.trackInfoShown = true;
		Audioplayer_1592188199_5cb22cb86b.restorePlayerState(this$0);
		this$0.showDialog(2);
    }
}
