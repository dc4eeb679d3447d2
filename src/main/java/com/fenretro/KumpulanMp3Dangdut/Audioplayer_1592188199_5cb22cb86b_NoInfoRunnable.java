package com.fenretro.KumpulanMp3Dangdut;

	// Shows the track info dialog without retrieved details.
final class Audioplayer_1592188199_5cb22cb86b_NoInfoRunnable
	implements Runnable
{

	final Audioplayer_1592188199_5cb22cb86b this$0;
	final AudioItem item;

	Audioplayer_1592188199_5cb22cb86b_NoInfoRunnable(Audioplayer_1592188199_5cb22cb86b activity, AudioItem audioitem)
	{
		this$0 = activity;
		item = audioitem;
	}

	@Override
    public final void run()
    {
		this$0.removeDialog(3);
		Audioplayer_1592188199_5cb22cb86b.endInfoLookup(this$0);
		Audioplayer_1592188199_5cb22cb86b.restorePlayerState(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		Audioplayer_1592188199_5cb22cb86b.fillInfoDialog(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
    }
}
