/*
 * Failure runnable made by createErrorRunnable. It neither calls endInfoLookup nor opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188185_c93e44b01d_ErrorRunnable implements Runnable {
    Audioplayer_1592188185_c93e44b01d_ErrorRunnable(Audioplayer_1592188185_c93e44b01d outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows a long toast.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Activity that loses dialog 3 and serves as the toast's Context; it is assigned once, in the
     * constructor.
     */
    final Audioplayer_1592188185_c93e44b01d outer;
}
