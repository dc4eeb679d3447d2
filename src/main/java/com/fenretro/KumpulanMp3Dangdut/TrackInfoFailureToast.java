/*
 * Runnable for a failed track info lookup: it removes the player's dialog 3 and shows a long toast
 * with the unable_to_get_track_info text, using the player as the context.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable
{
    /*---------------------------------------- INSTANCE FIELDS ----------------------------------------*/
    final Audioplayer_1592190448_2bbd07ca91 player;

    /*---------------------------------------- CONSTRUCTORS ----------------------------------------*/
    TrackInfoFailureToast(Audioplayer_1592190448_2bbd07ca91 player)
    {
        this.player = player;
    }

    /*---------------------------------------- LISTENER METHODS ----------------------------------------*/
    @Override
    public final void run()
    {
        // The dialog is removed before the toast appears, so the toast is not shown over it.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
