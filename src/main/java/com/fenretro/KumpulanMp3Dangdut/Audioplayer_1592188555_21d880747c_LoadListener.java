/*
 * Connects one item's load to the activity: onLoaded forwards the result with the item to
 * lookUpTrackInfo, and onError may record a message.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Listener for the result of loading an audio item. Errors with code -3 or -1
 * are stored in the activity.
 */
final class Audioplayer_1592188555_21d880747c_LoadListener implements Callbacks.LoadListener
{
  final Audioplayer_1592188555_21d880747c outer;
  final AudioItem item;

  Audioplayer_1592188555_21d880747c_LoadListener(
    final Audioplayer_1592188555_21d880747c outer, final AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onLoaded(final LoadResult result)
  {
    // The item fixed at construction is passed along, so the lookup always concerns the item this
    // listener was made for.
    Audioplayer_1592188555_21d880747c.lookUpTrackInfo(outer, item, result);
  }

  /**
   * Codes other than -3 and -1 are dropped. A later error overwrites the one stored before.
   */
  @Override
  public final void onError(final String error, final int errorCode)
  {
    switch (errorCode) {
      case -3:
      case -1:
        outer.errorMessage = error;
        break;
    }
  }
}
