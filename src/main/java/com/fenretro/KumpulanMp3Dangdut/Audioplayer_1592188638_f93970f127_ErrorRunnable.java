/*
 * Built by the activity's createErrorRunnable. It keeps only the activity, which hosts dialog 3
 * and supplies the context for the long toast.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188638_f93970f127_ErrorRunnable implements Runnable {

    final Audioplayer_1592188638_f93970f127 outer;
    
    @Override
	public final void run() {
    	// Dialog 3 is removed first so it does not stay open behind the toast.
    	outer.removeDialog(3);
    	Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
    
    Audioplayer_1592188638_f93970f127_ErrorRunnable(final Audioplayer_1592188638_f93970f127 outer) {
        this.outer = outer;
    }

}
