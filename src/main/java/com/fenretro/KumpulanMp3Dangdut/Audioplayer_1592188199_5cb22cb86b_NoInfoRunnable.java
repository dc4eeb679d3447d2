/*
 * Runs the no-info branch for one AudioItem on Audioplayer_1592188199_5cb22cb86b. It ends the
 * lookup and restores player state, then writes the item's title and URL and blanks the other four
 * fields.
 */
package com.fenretro.KumpulanMp3Dangdut;

	// Shows the track info dialog without retrieved details.
final class Audioplayer_1592188199_5cb22cb86b_NoInfoRunnable
	implements Runnable
{

	final Audioplayer_1592188199_5cb22cb86b owner;
	final AudioItem item;

	Audioplayer_1592188199_5cb22cb86b_NoInfoRunnable(Audioplayer_1592188199_5cb22cb86b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
    public final void run()
    {
		owner.removeDialog(3);
		Audioplayer_1592188199_5cb22cb86b.endInfoLookup(owner);
		// Unlike the info callback, restorePlayerState comes before the fields are written.
		Audioplayer_1592188199_5cb22cb86b.restorePlayerState(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		// All six fields are set before fillInfoDialog runs, and trackInfoShown is set before
		// showDialog(2).
		Audioplayer_1592188199_5cb22cb86b.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
    }
}
