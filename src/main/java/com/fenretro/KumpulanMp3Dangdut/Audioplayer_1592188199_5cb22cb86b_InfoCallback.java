/*
 * Applies a track-info result for one AudioItem to Audioplayer_1592188199_5cb22cb86b. Dialog 3
 * closes, the lookup ends, and the six info fields are written from the item and trackInfo.
 * fillInfoDialog then runs and dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

	//	Callback used after track info is retrieved.
final class Audioplayer_1592188199_5cb22cb86b_InfoCallback
	implements InfoCallback
{

	final Audioplayer_1592188199_5cb22cb86b owner;
	final AudioItem item;

	Audioplayer_1592188199_5cb22cb86b_InfoCallback(Audioplayer_1592188199_5cb22cb86b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
		owner.removeDialog(3);
		// endInfoLookup runs before any field is written.
		Audioplayer_1592188199_5cb22cb86b.endInfoLookup(owner);
		owner.infoTitle = item.title;
		// Without info, the three fields become empty strings, never null.
		if (trackInfo != null)
		{
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// The comment is always cleared, even when info was found.
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1592188199_5cb22cb86b.fillInfoDialog(owner);
		// Every field is filled before trackInfoShown is set and dialog 2 is shown.
		owner.trackInfoShown = true;
		// Player state is restored only after trackInfoShown is true and just before dialog 2
		// opens.
		Audioplayer_1592188199_5cb22cb86b.restorePlayerState(owner);
		owner.showDialog(2);
    }
}
