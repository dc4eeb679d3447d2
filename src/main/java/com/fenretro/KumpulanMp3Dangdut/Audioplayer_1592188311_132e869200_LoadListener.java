/*
 * Receives the load callbacks for one AudioItem on behalf of Audioplayer_1592188311_132e869200.
 * Successes go to lookUpTrackInfo, and a switch on the error code decides whether the message is
 * stored.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200_LoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188311_132e869200 owner;
    final AudioItem item;
    
    Audioplayer_1592188311_132e869200_LoadListener(final Audioplayer_1592188311_132e869200 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onError(final String message, final int code) {
        // keepMessage is an int flag, 1 to store and 0 to skip. The switch assigns it for every
        // code, so this initial 0 is never what decides.
        int keepMessage = 0;
        // Only error codes -3 and -1 keep the message; any other code leaves errorMessage
        // unchanged.
        switch (code) {
            default:
                keepMessage = 0;
                break;
            case -3:
            case -1:
                keepMessage = 1;
                break;
        }
        // For example, code -2 hits default, keepMessage stays 0 and errorMessage keeps its
        // earlier value.
        if (keepMessage != 0) {
            this.owner.errorMessage = message;
        }
    }
    
    @Override
    public final void onLoaded(final LoadResult loadResult) {
        // A successful load is handed on together with the item this listener was created for.
        Audioplayer_1592188311_132e869200.lookUpTrackInfo(this.owner, this.item, loadResult);
    }
}
