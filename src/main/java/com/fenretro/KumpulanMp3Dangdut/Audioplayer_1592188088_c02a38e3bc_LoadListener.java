/*
 * Forwards a finished load for its captured item to the activity's static lookUpTrackInfo, which
 * receives activity, item and result together. Errors never reach lookUpTrackInfo and can at most
 * set errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load callback bound to one activity and item.
 */
final class Audioplayer_1592188088_c02a38e3bc_LoadListener implements Callbacks.LoadListener
{
    final Audioplayer_1592188088_c02a38e3bc activity;
    final AudioItem item;
    
    Audioplayer_1592188088_c02a38e3bc_LoadListener(final Audioplayer_1592188088_c02a38e3bc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        Audioplayer_1592188088_c02a38e3bc.lookUpTrackInfo(this.activity, this.item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep the message as the activity's errorMessage. Other codes are
        // dropped.
        if (code == -3 || code == -1) {
            // Replaces any message stored by an earlier -3 or -1 error.
            this.activity.errorMessage = message;
        }
    }
}
