/*
 * Callback for loading an audio item for its owning player: a successful result goes with the item
 * to the owner's track-info lookup, and some errors store their message on the owner.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class AudioItemLoadListener implements Callbacks.LoadListener {
  final Audioplayer_1592188408_1915e110bf owner;
  final AudioItem item;

  AudioItemLoadListener(Audioplayer_1592188408_1915e110bf owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onLoaded(LoadResult result) {
    Audioplayer_1592188408_1915e110bf.lookUpTrackInfo(owner, item, result);
  }

  @Override
  public void onError(String message, int code) {
    // Only the messages of error codes -3 and -1 are kept
    if (code == -3 ||
        code == -1) {
      owner.errorMessage = message;
    }
  }
}
