/*
 * Fallback for when no track info is available. It closes dialog 3, ends the lookup and opens
 * dialog 2 with only the item's title and url set.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class  Audioplayer_1592188591_c3f46c4a07_NoInfoRunnable implements Runnable {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	final AudioItem item;

	 Audioplayer_1592188591_c3f46c4a07_NoInfoRunnable(Audioplayer_1592188591_c3f46c4a07 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Sets the same fields as the info callback does for null info, but calls restorePlayerState
		// before filling them.
		owner.removeDialog(3);
		Audioplayer_1592188591_c3f46c4a07.endInfoLookup(owner);
		Audioplayer_1592188591_c3f46c4a07.restorePlayerState(owner);

		owner.infoTitle = item.title;
		owner.infoAlbum = "";
		owner.infoArtist = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;

		// fillInfoDialog runs after every field is assigned, so it reads the values set just
		// above.
		Audioplayer_1592188591_c3f46c4a07.fillInfoDialog(owner);
		owner.trackInfoShown = true;

		owner.showDialog(2);
	}
}
