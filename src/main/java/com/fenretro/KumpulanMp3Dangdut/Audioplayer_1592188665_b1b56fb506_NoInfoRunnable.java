/*
 * Fallback task built per item by createNoInfoRunnable. It ends the lookup and opens dialog 2 even
 * when no tag data exists.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188665_b1b56fb506_NoInfoRunnable implements Runnable {
	final Audioplayer_1592188665_b1b56fb506 owner;
	final AudioItem audioItem;

	Audioplayer_1592188665_b1b56fb506_NoInfoRunnable(Audioplayer_1592188665_b1b56fb506 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	/**
	 * Fills the same fields as the track-info callback but uses no tag data. Only the title and
	 * path come from the item and the rest stay blank before dialog 2 is shown.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1592188665_b1b56fb506.endInfoLookup(owner);
		// restorePlayerState runs here before the fields are written, while the info callback
		// calls it after fillInfoDialog.
		Audioplayer_1592188665_b1b56fb506.restorePlayerState(owner);
		owner.infoTitle = audioItem.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = audioItem.url;
		Audioplayer_1592188665_b1b56fb506.fillInfoDialog(owner);
		// trackInfoShown is set after the dialog is filled and before showDialog.
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
