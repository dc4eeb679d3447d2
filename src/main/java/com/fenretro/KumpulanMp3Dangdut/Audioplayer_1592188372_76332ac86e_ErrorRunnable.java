package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. No info fields are changed.
 */
final class Audioplayer_1592188372_76332ac86e_ErrorRunnable implements Runnable {
    final Audioplayer_1592188372_76332ac86e this$0;
    
    Audioplayer_1592188372_76332ac86e_ErrorRunnable(final Audioplayer_1592188372_76332ac86e this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
