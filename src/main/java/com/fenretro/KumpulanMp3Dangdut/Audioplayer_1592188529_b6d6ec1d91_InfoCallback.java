/*
 * Turns the result of a track info lookup for one item into the outer activity's info fields, then
 * shows dialog 2. The steps run in a fixed order: dialog 3 is removed and the lookup ended, the
 * fields are set before fillInfoDialog is called, and trackInfoShown and the restored player state
 * are in place before showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188529_b6d6ec1d91_InfoCallback implements InfoCallback
{
	final Audioplayer_1592188529_b6d6ec1d91 outer;
	final AudioItem item;

	Audioplayer_1592188529_b6d6ec1d91_InfoCallback(Audioplayer_1592188529_b6d6ec1d91 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Removes dialog 3 before dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1592188529_b6d6ec1d91.endInfoLookup(outer);
		// The title always comes from the item, even when trackInfo is present.
		outer.infoTitle = item.title;

		// Without track info, artist, album and year are blanked rather than kept from an earlier
		// item. The comment is always cleared.
		if (trackInfo != null)
		{
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoYear = trackInfo.year;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1592188529_b6d6ec1d91.fillInfoDialog(outer);
		outer.trackInfoShown = true;
		Audioplayer_1592188529_b6d6ec1d91.restorePlayerState(outer);
		outer.showDialog(2);
	}
}
