package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188684_0959c49dbb_ErrorRunnable implements Runnable {
	@Override
	public void run() {
		owner.removeDialog(3);
		// The duration argument 1 is Toast.LENGTH_LONG.
		android.widget.Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
	}

	final Audioplayer_1592188684_0959c49dbb owner;

	Audioplayer_1592188684_0959c49dbb_ErrorRunnable(Audioplayer_1592188684_0959c49dbb owner) {
		this.owner = owner;
	}

}
