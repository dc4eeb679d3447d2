/*
 * Bridges the load callbacks for one AudioItem to Audioplayer_1592188199_5cb22cb86b. A success
 * triggers lookUpTrackInfo, and two failure codes set errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Receives the load result for an item and keeps the message of failed loads.
 */
final class Audioplayer_1592188199_5cb22cb86b_LoadListener implements Callbacks.LoadListener
{
	/**
	 * Both fields are final and set once, so a listener always reports for the same owner and
	 * item.
	 */
	final Audioplayer_1592188199_5cb22cb86b owner;
	final AudioItem item;

	Audioplayer_1592188199_5cb22cb86b_LoadListener(Audioplayer_1592188199_5cb22cb86b owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult result)
	{
		// Forwards the result together with the item captured at construction.
		Audioplayer_1592188199_5cb22cb86b.lookUpTrackInfo(owner, item, result);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 store the message. Other codes leave any earlier message in
		// place.
		if (code == -3 || code == -1)
		{
			// Repeated -3 or -1 errors overwrite each other, so the latest message wins.
			owner.errorMessage = message;
		}
	}
}
