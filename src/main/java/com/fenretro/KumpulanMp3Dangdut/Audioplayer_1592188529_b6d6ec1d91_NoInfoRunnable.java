/*
 * Opens dialog 2 for an item when no track info is available, so the dialog shows only the item's
 * title and URL and every other info field is blank.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188529_b6d6ec1d91_NoInfoRunnable
	implements Runnable
{

	final Audioplayer_1592188529_b6d6ec1d91 outer;
	final AudioItem item;

	Audioplayer_1592188529_b6d6ec1d91_NoInfoRunnable(Audioplayer_1592188529_b6d6ec1d91 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Same result as the track-info callback with no info: only the title and url are filled
		// in.
		outer.removeDialog(3);
		Audioplayer_1592188529_b6d6ec1d91.endInfoLookup(outer);
		// Unlike that callback, restorePlayerState runs here before the info fields are set.
		Audioplayer_1592188529_b6d6ec1d91.restorePlayerState(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1592188529_b6d6ec1d91.fillInfoDialog(outer);
		// trackInfoShown is set after fillInfoDialog and before dialog 2 is shown, in the same
		// order as the callback path.
		outer.trackInfoShown = true;
		outer.showDialog(2);
	}
}
