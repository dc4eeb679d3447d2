/*
 * Receives the outcome of loading one item: a result goes to lookUpTrackInfo together with that
 * item, while an error only stores its message on the activity.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188529_b6d6ec1d91_LoadListener implements Callbacks.LoadListener
{
	final Audioplayer_1592188529_b6d6ec1d91 outer;
	final AudioItem item;

	Audioplayer_1592188529_b6d6ec1d91_LoadListener(Audioplayer_1592188529_b6d6ec1d91 outer, AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result)
	{
		// Hands the result and the item this listener was created for back to the outer activity.
		Audioplayer_1592188529_b6d6ec1d91.lookUpTrackInfo(outer, item, result);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only status codes -3 and -1 record the message. All other codes are ignored.
		if (code == -3 || code == -1)
		{
			// A later matching error overwrites the earlier message, and nothing is shown to the
			// user here.
			outer.errorMessage = message;
		}
	}
}
