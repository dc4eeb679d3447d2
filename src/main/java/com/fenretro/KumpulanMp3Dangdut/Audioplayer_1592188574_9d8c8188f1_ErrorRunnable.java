/*
 * Runnable made by createErrorRunnable; it only removes dialog 3 and shows a toast, so the info
 * fields, trackInfoShown and dialog 2 are left untouched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Reports that the track info could not be fetched.
 */
final class Audioplayer_1592188574_9d8c8188f1_ErrorRunnable implements Runnable {
	final Audioplayer_1592188574_9d8c8188f1 outer;

	Audioplayer_1592188574_9d8c8188f1_ErrorRunnable(Audioplayer_1592188574_9d8c8188f1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows a long toast instead of the track info dialog.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
