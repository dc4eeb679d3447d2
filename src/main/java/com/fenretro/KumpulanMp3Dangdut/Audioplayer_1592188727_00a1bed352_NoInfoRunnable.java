/*
 * Fallback run when no tags are available for the captured item. It closes dialog 3, ends the
 * lookup, fills the info fields from the item's title and url alone, and opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188727_00a1bed352_NoInfoRunnable implements Runnable {
	final Audioplayer_1592188727_00a1bed352 player;
	final AudioItem item;
	Audioplayer_1592188727_00a1bed352_NoInfoRunnable(
		final Audioplayer_1592188727_00a1bed352 player,
		final AudioItem item
	) {
		this.player = player;
		this.item = item;
	}
	@Override
	public final void run() {
		player.removeDialog(3);
		Audioplayer_1592188727_00a1bed352.endInfoLookup(player);
		// Here restorePlayerState runs before any field is written, whereas the tag path calls it
		// after fillInfoDialog.
		Audioplayer_1592188727_00a1bed352.restorePlayerState(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoUrl = item.url;
		Audioplayer_1592188727_00a1bed352.fillInfoDialog(player);
		player.trackInfoShown = true;
		player.showDialog(2);
	}
}
