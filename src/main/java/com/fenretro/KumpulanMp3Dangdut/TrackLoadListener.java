/*
 * Listens for an AudioItem's load. On success it hands the LoadResult and the item to the owner's
 * track info lookup. On error it only stores the message on the owner, and only for codes -3 and
 * -1.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class TrackLoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188239_a2fe9cc06f owner;
    final AudioItem item;
    
    TrackLoadListener(Audioplayer_1592188239_a2fe9cc06f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Other codes are ignored.
        if (code == -3) {
            owner.errorMessage = message;
        } else if (code == -1) {
            owner.errorMessage = message;
        }
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1592188239_a2fe9cc06f.lookUpTrackInfo(owner, item, loadResult);
    }

}
