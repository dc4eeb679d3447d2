/*
 * Listener bound to one activity and one AudioItem. A successful load is forwarded with that item
 * to AudioplayerActivity.lookUpTrackInfo; an error can only update the activity's errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerLoadListener implements Callbacks.LoadListener {
    final AudioItem item;
    final AudioplayerActivity owner;

    AudioplayerLoadListener(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        AudioplayerActivity.lookUpTrackInfo(owner, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only status codes -3 and -1 record the message as errorMessage; any other code is ignored.
        if (code == -3 || code == -1) {
            // Overwrites any earlier message and changes nothing else on the activity.
            owner.errorMessage = message;
        }
    }
}
