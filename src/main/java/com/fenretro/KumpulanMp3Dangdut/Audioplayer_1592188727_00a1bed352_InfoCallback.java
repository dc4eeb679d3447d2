/*
 * Receives the tags for the one AudioItem captured at construction and turns them into the
 * player's info fields. It ends the lookup through endInfoLookup, then takes title and url from
 * the item and artist, album and year from the tags, and always clears the comment. It then fills
 * the dialog, raises trackInfoShown and calls restorePlayerState before dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188727_00a1bed352_InfoCallback implements InfoCallback {
	final Audioplayer_1592188727_00a1bed352 player;
	final AudioItem item;
	Audioplayer_1592188727_00a1bed352_InfoCallback(
		final Audioplayer_1592188727_00a1bed352 player,
		final AudioItem item
	) {
		this.player = player;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		player.removeDialog(3);
		Audioplayer_1592188727_00a1bed352.endInfoLookup(player);
		player.infoTitle = item.title;
		// A null trackInfo leaves artist, album and year empty instead of keeping values from the
		// previous item.
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoYear = trackInfo.year;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoUrl = item.url;
		Audioplayer_1592188727_00a1bed352.fillInfoDialog(player);
		player.trackInfoShown = true;
		Audioplayer_1592188727_00a1bed352.restorePlayerState(player);
		// All info fields are set before this, so the dialog gets this item's values.
		player.showDialog(2);
	}
}
