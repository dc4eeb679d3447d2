/*
 * Run when no tags are available. It removes dialog 3, ends the lookup and restores the player
 * state first. Then it blanks artist, album, genre and comment, so dialog 2, filled by
 * fillInfoDialog, shows nothing left from an earlier item.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills the track-info fields with only the item's title and uri, leaving the rest empty.
 */
final class Audioplayer_1592188774_faa43777a6_NoInfoRunnable implements Runnable {
	final Audioplayer_1592188774_faa43777a6 outer;
	final AudioItem item;

	Audioplayer_1592188774_faa43777a6_NoInfoRunnable(Audioplayer_1592188774_faa43777a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1592188774_faa43777a6.endInfoLookup(outer);
		Audioplayer_1592188774_faa43777a6.restorePlayerState(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1592188774_faa43777a6.fillInfoDialog(outer);
		outer.trackInfoShown = true;
	    // The flag is set before dialog 2 is shown, just as when TrackInfo arrives.
	    outer.showDialog(2);
	}
}
