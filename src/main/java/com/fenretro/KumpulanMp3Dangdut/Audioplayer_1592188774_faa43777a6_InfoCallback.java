/*
 * Turns the tags for one captured item into the owner's info fields, then shows dialog 2 in place
 * of dialog 3. This album records genre where the other players record year. Title and url always
 * come from the item, and infoComment is emptied whatever the tags hold. restorePlayerState runs
 * after trackInfoShown is set and before dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188774_faa43777a6_InfoCallback implements InfoCallback {
	final Audioplayer_1592188774_faa43777a6 outer;
	final AudioItem item;

	Audioplayer_1592188774_faa43777a6_InfoCallback(Audioplayer_1592188774_faa43777a6 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		Audioplayer_1592188774_faa43777a6.endInfoLookup(outer);
		outer.infoTitle = item.title;
		// A null TrackInfo clears artist, album and genre, so values from an earlier item never
		// show.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1592188774_faa43777a6.fillInfoDialog(outer);
		// Every track-info field is assigned before the flag is set and dialog 2 is shown.
		outer.trackInfoShown = true;
		Audioplayer_1592188774_faa43777a6.restorePlayerState(outer);
		outer.showDialog(2);
	}
}
