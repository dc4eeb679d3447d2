package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188292_16142153da_ErrorRunnable implements Runnable {

    final Audioplayer_1592188292_16142153da this$0;

    Audioplayer_1592188292_16142153da_ErrorRunnable(Audioplayer_1592188292_16142153da executor)
    {
        this$0 = executor;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
