package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fallback that shows dialog 2 with only the title and path known. Artist, album, year and comment
 * are blanked.
 */
final class Audioplayer_1592188793_4115353a34_NoInfoRunnable implements Runnable
{
    Audioplayer_1592188793_4115353a34_NoInfoRunnable(Audioplayer_1592188793_4115353a34 audioplayer_1592188793_4115353a34, final AudioItem item)
    {
        super();
        owner = audioplayer_1592188793_4115353a34;
        this.item = item;
    }

	@Override
    public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1592188793_4115353a34.access$5300(owner);
		Audioplayer_1592188793_4115353a34.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188793_4115353a34.access$5100(owner);
        owner.trackInfoShown = true;
		owner.showDialog(2);
	}

    private final AudioItem item;
    private final Audioplayer_1592188793_4115353a34 owner;
}
