/*
 * Receives load outcomes for one item on behalf of its activity: a loaded result is forwarded to
 * the activity's static lookUpTrackInfo, and an error may be recorded in the activity's
 * errorMessage field.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Callbacks.LoadListener for receiving loaded track results that calls a separate method for carrying out post-load
 *    processing on the loaded track as well as receiving messages.
 */
final class Audioplayer_1592188372_76332ac86e_LoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188372_76332ac86e owner;
    final AudioItem item;

    Audioplayer_1592188372_76332ac86e_LoadListener(final Audioplayer_1592188372_76332ac86e owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        // The result is passed on together with the item captured when the listener was created.
        Audioplayer_1592188372_76332ac86e.lookUpTrackInfo(this.owner, this.item, loadResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // Only codes -3 and -1 keep the message in errorMessage. Messages with any other code
        // are dropped.
        if (code == -3 || code == -1) {
        	// A later qualifying error replaces any earlier message; nothing in this listener
        	// clears the field.
        	this.owner.errorMessage = message;
        }
    }
}
