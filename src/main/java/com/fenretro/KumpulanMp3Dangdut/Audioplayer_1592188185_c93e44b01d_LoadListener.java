/*
 * Receives the load outcome for one AudioItem. A successful LoadResult goes with that item to the
 * outer class's static lookUpTrackInfo, and some failures set the outer errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Listener bound to one AudioItem. Results go to the outer object together with that item.
 */
final class Audioplayer_1592188185_c93e44b01d_LoadListener implements Callbacks.LoadListener {
    Audioplayer_1592188185_c93e44b01d_LoadListener(Audioplayer_1592188185_c93e44b01d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // The item passed is the one fixed at construction, not anything read from result.
        Audioplayer_1592188185_c93e44b01d.lookUpTrackInfo(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. All other errors are ignored here.
        if(code == -3 || code == -1) {
            // A later -3 or -1 error overwrites an earlier message.
            this.outer.errorMessage = message;
        }

    }

    final Audioplayer_1592188185_c93e44b01d outer;
    final AudioItem item;
}
