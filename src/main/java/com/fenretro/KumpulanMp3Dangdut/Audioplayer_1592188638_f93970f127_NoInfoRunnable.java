/*
 * Fallback for an item with no track info. It closes dialog 3, ends the lookup and restores player
 * state. It then shows dialog 2 with only the item's title and url, and with artist, album, genre
 * and comment blanked.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188638_f93970f127_NoInfoRunnable implements Runnable {

	final Audioplayer_1592188638_f93970f127 outer;
	final AudioItem item;
	
	@Override
	public final void run() {
    	outer.removeDialog(3);
        Audioplayer_1592188638_f93970f127.endInfoLookup(outer);
        Audioplayer_1592188638_f93970f127.restorePlayerState(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1592188638_f93970f127.fillInfoDialog(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
	}

	Audioplayer_1592188638_f93970f127_NoInfoRunnable(final Audioplayer_1592188638_f93970f127 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
}
