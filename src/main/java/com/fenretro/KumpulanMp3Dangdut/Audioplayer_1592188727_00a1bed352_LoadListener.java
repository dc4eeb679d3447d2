/*
 * Load listener bound to one AudioItem of this player. A finished load moves on to the track-info
 * lookup with that same item. An error can at most record its message in player.errorMessage and
 * starts nothing else.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188727_00a1bed352_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188727_00a1bed352 player;
	final AudioItem item;
	Audioplayer_1592188727_00a1bed352_LoadListener(
		final Audioplayer_1592188727_00a1bed352 player,
		final AudioItem item
	) {
		this.player = player;
		this.item = item;
	}
	@Override
	public final void onLoaded(final LoadResult loadResult) {
		// Hands the result for this item back to the player.
		Audioplayer_1592188727_00a1bed352.lookUpTrackInfo(player, item, loadResult);
	}
	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 and -1 store the message. All other codes are ignored.
		if (code == -3 || code == -1)
			player.errorMessage = message;
	}
}
