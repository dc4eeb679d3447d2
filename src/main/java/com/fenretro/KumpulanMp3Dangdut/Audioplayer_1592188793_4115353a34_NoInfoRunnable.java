/*
 * Tag-less path for the item captured at construction. Unlike the tag path, endInfoLookup and
 * restorePlayerState both run before the fields are written. After that, title and url come from
 * the item, fillInfoDialog reads the blanked fields, trackInfoShown is set and dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fallback that shows dialog 2 with only the title and path known. Artist, album, year and comment
 * are blanked.
 */
final class Audioplayer_1592188793_4115353a34_NoInfoRunnable implements Runnable
{
    Audioplayer_1592188793_4115353a34_NoInfoRunnable(Audioplayer_1592188793_4115353a34 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

	@Override
    public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1592188793_4115353a34.endInfoLookup(owner);
		Audioplayer_1592188793_4115353a34.restorePlayerState(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188793_4115353a34.fillInfoDialog(owner);
        owner.trackInfoShown = true;
		owner.showDialog(2);
	}

    private final AudioItem item;
    private final Audioplayer_1592188793_4115353a34 owner;
}
