package com.fenretro.KumpulanMp3Dangdut;

final class TrackLoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188239_a2fe9cc06f owner;
    final AudioItem item;
    
    TrackLoadListener(Audioplayer_1592188239_a2fe9cc06f owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onError(String url, int errType) {
        // Only error types -3 and -1 record the URL. Other types are ignored.
        if (errType == -3) {
            owner.errorMessage = url;
        } else if (errType == -1) {
            owner.errorMessage = url;
        }
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1592188239_a2fe9cc06f.lookUpTrackInfo(owner, item, loadResult);
    }

}
