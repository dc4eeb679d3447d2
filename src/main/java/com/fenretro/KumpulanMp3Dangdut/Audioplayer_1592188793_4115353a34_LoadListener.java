/*
 * createLoadListener builds one per item, holding that item and the owner screen in final fields.
 * onLoaded forwards the result without inspecting it, so a result whose source is null reaches
 * lookUpTrackInfo as is. onError is written as a switch, where -2 shares the default branch and so
 * acts like any other code that is not kept.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load listener tied to one item. It hands the load result back to the owner together with that
 * item.
 */
final class Audioplayer_1592188793_4115353a34_LoadListener implements Callbacks.LoadListener
{
    Audioplayer_1592188793_4115353a34_LoadListener(Audioplayer_1592188793_4115353a34 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(final LoadResult loadResult)
    {
        Audioplayer_1592188793_4115353a34.lookUpTrackInfo(owner, item, loadResult);
    }

    @Override
    public final void onError(final String message, int code)
    {
        // Only codes -3 and -1 keep the message
        switch (code)
        {
            case -3:
            case -1:
                // A later -3 or -1 message overwrites an earlier one. -2 and every other code
                // leave errorMessage unchanged.
                owner.errorMessage = message;
                return;

            case -2:
            default:
                return;
        }
    }

    private final AudioItem item;
    private final Audioplayer_1592188793_4115353a34 owner;
}
